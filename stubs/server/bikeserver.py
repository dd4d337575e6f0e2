#!/usr/bin/env python3
"""Stand-in for the bike-share server (the real one commands the locks): not a rebuild of it.
Serves the app's requests from memory, seeded from data.json beside this file.
Run: python3 stubs/server/bikeserver.py [port]   (default 8090, on 127.0.0.1)
Point the app at it with -Dsmartbike.server=http://127.0.0.1:8090/
The lock's part: POST /lock/close?bike_number=N ends that bike's ride.
"""
import hashlib, json, math, os, re, secrets, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
USERS = {u['user_id']: u for u in DATA['users']}
BIKES = {b['bike_number']: b for b in DATA['bikes']}
RIDES, ORDERS, FEEDBACK = {}, {}, []  # user id -> ride; order id -> order; forms received
LOCK = threading.Lock()
SIGNED = ('user/info', 'bike/unlock', 'bike/state', 'bike/return', 'pay/recharge', 'pay/deposit', 'pay/refund',
          'share', 'feedback')


def md5(s):
    return hashlib.md5(s.encode('utf-8')).hexdigest()


def money(x):
    return '%.2f' % x


def ok(data=None, msg='ok'):
    r = {'status': '1', 'msg': msg}
    if data is not None:
        r['data'] = data
    return r


def fail(msg):
    return {'status': '0', 'msg': msg}


def signed_user(f):
    """The user whose current token matches the sign (MD5 rule of the app), else None."""
    u = USERS.get(f.get('user_id'))
    owner = f.get('owner_id') or DATA['owner_id']
    if u and f.get('sign') == md5('user_id=%s|timestamp=%s|token=%s|owner_id=%s'
                                  % (u['user_id'], f.get('timestamp'), u['token'], owner)):
        return u
    return None


def gcj02(lat, lon):
    """The map's (GCJ-02) point of a GPS one, as the app's CoordinateConverter stand-in makes it."""
    if lon < 72.004 or lon > 137.8347 or lat < 0.8293 or lat > 55.8271:
        return lat, lon
    a, ee, x, y = 6378245.0, 0.00669342162296594323, lon - 105.0, lat - 35.0
    sin_pi = lambda v: math.sin(v * math.pi)
    wave = (20.0 * sin_pi(6.0 * x) + 20.0 * sin_pi(2.0 * x)) * 2.0 / 3.0
    d_lat = (-100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * math.sqrt(abs(x)) + wave
             + (20.0 * sin_pi(y) + 40.0 * sin_pi(y / 3.0)) * 2.0 / 3.0
             + (160.0 * sin_pi(y / 12.0) + 320.0 * sin_pi(y / 30.0)) * 2.0 / 3.0)
    d_lon = (300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * math.sqrt(abs(x)) + wave
             + (20.0 * sin_pi(x) + 40.0 * sin_pi(x / 3.0)) * 2.0 / 3.0
             + (150.0 * sin_pi(x / 12.0) + 300.0 * sin_pi(x / 30.0)) * 2.0 / 3.0)
    magic = 1 - ee * math.sin(math.radians(lat)) ** 2
    return (lat + d_lat * 180.0 / ((a * (1 - ee)) / (magic * math.sqrt(magic)) * math.pi),
            lon + d_lon * 180.0 / (a / math.sqrt(magic) * math.cos(math.radians(lat)) * math.pi))


def on_map(b):
    """Where the app draws the bike: a GPS entry (coords_type "1") at its converted point."""
    return gcj02(b['lat'], b['lon']) if b['coords_type'] == '1' else (b['lat'], b['lon'])


def ride_of(uid):
    """The user's last ride, its unlock finished once unlock_seconds have passed."""
    r = RIDES.get(uid)
    if r and r['status'] == '0' and time.time() - r['start'] >= DATA['unlock_seconds']:
        bike = BIKES[r['bike']]
        r['status'] = '3' if bike.get('broken') else '1'
        if bike.get('broken'):
            bike.pop('rider', None)
            r['result'] = {}
    return r


def fee_of(r):
    units = max(1, math.ceil((time.time() - r['start']) / (DATA['fee_unit_minutes'] * 60)))
    return units * float(DATA['trade']['fee'])


def minutes(r):
    return '%d分钟' % max(1, math.ceil((time.time() - r['start']) / 60))


def finish(r, f):
    """Ends a ride: fee by started fee unit, a free ride used first when one is left."""
    u, bike = USERS[r['user']], BIKES[r['bike']]
    fee, used = fee_of(r), 0
    if u['free_biking_time'] > 0:
        u['free_biking_time'] -= 1
        fee, used = 0, 1
    u['money'] = money(float(u['money']) - fee)
    if float(f.get('lat') or 0) and float(f.get('lon') or 0):
        bike.update(lat=float(f['lat']), lon=float(f['lon']), coords_type='0')  # the app's map coordinates
    bike.pop('rider', None)
    r['status'] = '2'
    r['result'] = {'order_money': money(fee), 'end_total_time': minutes(r), 'remain_money': u['money'],
                   'used_free_time': used, 'left_free_time': u['free_biking_time']}
    return r['result']


def order(u, f, kind, amount):
    src = {'1': 'alipay', '2': 'wxpay'}.get(f.get('pay_type'))
    if not src or amount <= 0:
        return fail('支付方式或金额无效')
    oid = '%s%d' % (kind[0].upper(), len(ORDERS) + 1001)
    ORDERS[oid] = {'user': u['user_id'], 'kind': kind, 'amount': amount}
    if src == 'alipay':
        param = {'sign': 'out_trade_no=%s&total_amount=%s&subject=%s' % (oid, money(amount), kind)}
    else:
        param = {'appid': DATA['wx_app_id'], 'partnerid': DATA['wx_partner_id'], 'prepayid': oid,
                 'package': 'Sign=WXPay', 'noncestr': secrets.token_hex(8), 'timestamp': str(int(time.time()))}
        param['sign'] = md5('&'.join('%s=%s' % kv for kv in sorted(param.items()))).upper()
    return ok({'pay_src': src, 'recharge_param': param})


def handle(path, f):
    if path == 'login':
        phone = f.get('phone', '')
        if not phone:
            return fail('请输入手机号')
        u = next((u for u in DATA['users'] if u['phone'] == phone), None)
        if u is None:  # a new number opens a new account with nothing paid
            u = dict(USERS['0'], user_id=str(len(DATA['users'])), phone=phone, nick_name=phone[-4:])
            DATA['users'].append(u)
            USERS[u['user_id']] = u
        u['token'] = secrets.token_hex(16)  # an older sign no longer matches
        return ok({'user_id': u['user_id'], 'token': u['token']})
    if path == 'trade/info':
        ver = lambda v: [int(x) for x in re.findall(r'\d+', v or '0')]
        old = ver(f.get('version')) < ver(DATA['app_version'])
        return ok(dict(DATA['trade'], down_url=DATA['down_url'] if old else ''))
    if path == 'bike/search':
        lons = sorted(float(f.get(k) or 0) for k in ('lon1', 'lon2'))
        lats = sorted(float(f.get(k) or 0) for k in ('lat1', 'lat2'))
        bikes = [{k: b[k] for k in ('bike_number', 'lat', 'lon', 'coords_type')} for b in DATA['bikes']
                 for lat, lon in [on_map(b)]
                 if 'rider' not in b and lons[0] <= lon <= lons[1] and lats[0] <= lat <= lats[1]]
        return ok({'bike_list': bikes})
    if path == 'lock/close':
        r = RIDES.get(BIKES.get(f.get('bike_number'), {}).get('rider'))
        return ok(finish(r, f)) if r and ride_of(r['user'])['status'] == '1' else fail('该车没有进行中的行程')
    if path not in SIGNED:
        return None
    u = signed_user(f)
    if u is None:
        return fail('签名无效, 请重新登录')
    uid, r = u['user_id'], ride_of(u['user_id'])
    active = r is not None and r['status'] in ('0', '1')
    if path == 'user/info':
        state = {'0': '2', '1': '1'}.get(r['status'], '0') if r else '0'
        return ok(dict({k: v for k, v in u.items() if k not in ('token', 'user_id')}, biking_state=state))
    if path == 'bike/unlock':
        bike = BIKES.get(f.get('bike_number'))
        if uid == '0':
            return fail('请先登录')
        if active:
            return fail('您有未结束的行程')
        if bike is None:
            return fail('车辆不存在')
        if 'rider' in bike:
            return fail('车辆使用中')
        smart = bike['lock_type'] == '1' or bike.get('broken')
        bike['rider'] = uid
        RIDES[uid] = {'user': uid, 'bike': bike['bike_number'], 'start': time.time(), 'status': '0' if smart else '1'}
        return ok({'bike_number': bike['bike_number'], 'bike_pswd': bike.get('pswd', '')})
    if path == 'bike/state':
        if r is None:
            return ok({'lock_type': '0', 'ride_status': '2', 'order_money': '0.00', 'end_total_time': '0分钟',
                       'remain_money': u['money'], 'used_free_time': 0, 'left_free_time': u['free_biking_time']})
        d = {'lock_type': BIKES[r['bike']]['lock_type'], 'ride_status': r['status'], 'bike_number': r['bike']}
        if active:
            d.update(ride_time=minutes(r), order_money=money(fee_of(r)), remain_money=u['money'])
        return ok(dict(d, **r.get('result', {})))
    if path == 'bike/return':
        if not active or r['status'] != '1' or r['bike'] != f.get('bike_number'):
            return fail('没有进行中的行程')
        if BIKES[r['bike']]['lock_type'] == '1':
            return fail('智能锁请关锁还车')
        return ok(finish(r, f))
    if path == 'pay/recharge':
        return order(u, f, 'recharge', float(f.get('sum') or 0))
    if path == 'pay/deposit':
        return order(u, f, 'deposit', float(DATA['trade']['deposit']))
    if path == 'pay/refund':
        if u['deposit_state'] != '1' or active:
            return ok({'state': '0'}, '没有可退还的押金或行程未结束')
        u['deposit_state'], u['deposit'] = '0', '0.00'
        return ok({'state': '1'})
    if path == 'share':
        return ok(DATA['share'])
    if path == 'feedback':
        FEEDBACK.append(f)
        print('feedback %d: %s' % (len(FEEDBACK), {k: (v['filename'], v['size']) if isinstance(v, dict) else v
                                                    for k, v in f.items() if k != 'sign'}), flush=True)
        return ok({'id': str(len(FEEDBACK))}, '反馈成功')
    return None


def multipart(ctype, body):
    """Fields of a multipart form; a file part is kept as its name, type and bytes."""
    fields, sep = {}, b'--' + re.search(r'boundary="?([^";]+)', ctype).group(1).encode()
    for chunk in body.split(sep)[1:-1]:
        head, _, data = chunk[2:-2].partition(b'\r\n\r\n')
        head = head.decode('utf-8', 'replace')
        name, fn = re.search(r' name="([^"]*)"', head), re.search(r'filename="([^"]*)"', head)
        fields[name.group(1)] = {'filename': fn.group(1), 'size': len(data), 'data': data} if fn \
            else data.decode('utf-8', 'replace')
    return fields


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ctype = self.headers.get('Content-Type', '')
        f = dict(parse_qsl(url.query))
        if ctype.startswith('multipart/'):
            f.update(multipart(ctype, body))
        else:
            f.update(parse_qsl(body.decode('utf-8')))
        with LOCK:
            answer = handle(url.path.strip('/'), f)
        out = json.dumps(answer if answer is not None else fail('no such request'),
                         ensure_ascii=False).encode('utf-8')
        self.send_response(200 if answer is not None else 404)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('bike server stand-in on http://127.0.0.1:%d/' % port, flush=True)
    server.serve_forever()
