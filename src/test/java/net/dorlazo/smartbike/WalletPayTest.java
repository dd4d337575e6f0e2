/*
 * Drives the wallet, recharge and deposit verification screens under Robolectric and checks what
 * they show, the intents they start, the forms they post to the pay endpoints and the toasts they
 * raise. Each test sets server answers with answer before the click that sends the request. It
 * then polls with waitUntil, because the screens finish their work after the click returns. Alipay
 * results come from the PayTask stub, primed for one payment by setNextResultForTest. WeChat needs
 * weChat to install a matching WeChat package first, and its result is delivered by starting
 * WXPayEntryActivity through payResult, while SPUtils preferences such as pay_type,
 * deposit_account and check_is_admin carry state between the screens.
 */
package net.dorlazo.smartbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.calderia.smartbike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.Map;

import net.dorlazo.smartbike.app.BaseApplication;
import net.dorlazo.smartbike.bean.Constants;
import net.dorlazo.smartbike.ui.activity.*;
import net.dorlazo.smartbike.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WalletPayTest extends AppTestBase {
    /**
     * Server answer for a WeChat payment; the prepayid P1 is what weChatGot expects to find in the
     * intent sent to WeChat.
     */
    static final String WX = "{\"status\":\"1\",\"data\":{\"pay_src\":\"wxpay\",\"recharge_param\":{\"appid\":\"A\",\"partnerid\":\"B\","
            + "\"prepayid\":\"P1\",\"package\":\"Sign=WXPay\",\"noncestr\":\"N\",\"timestamp\":\"9\",\"sign\":\"S\"}}}";
    /**
     * Server answer for an Alipay payment; the PayTask stub ignores the order string it is handed.
     */
    static final String ALI = "{\"status\":\"1\",\"data\":{\"pay_src\":\"alipay\",\"recharge_param\":{\"sign\":\"ORDER\"}}}";

    /**
     * Polls until nextStarted yields an intent, so an activity started after an asynchronous reply
     * is awaited rather than checked at once.
     */
    private Intent started(Activity a) throws Exception {
        // A one-element array, because the lambda can capture only effectively final locals but
        // must hand the intent back.
        Intent[] i = {null};
        waitUntil(() -> (i[0] = nextStarted(a)) != null);
        return i[0];
    }

    private static void is(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Installs a package under WeChat's package name so the WeChat SDK finds WeChat present; call
     * it before opening a screen that pays by WeChat.
     */
    private void weChat() throws Exception {
        // The signature is read by reflection from this non-public static field, so the installed
        // package carries exactly the value the SDK itself holds.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /**
     * Builds the extras WeChat would send back and starts WXPayEntryActivity with them, returning
     * it so callers can see whether it finished; errStr is always "E".
     */
    private WXPayEntryActivity payResult(int code) {
        PayResp r = new PayResp();
        r.errCode = code;
        r.errStr = "E";
        Bundle b = new Bundle();
        r.toBundle(b);
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        b.putString(ConstantsAPI.APP_PACKAGE, "com.tencent.mm");
        // The checksum comes from the SDK's own routine for the package com.tencent.mm instead of
        // being written by hand.
        b.putByteArray(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        return Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(b)).setup().get();
    }

    private Intent weChatGot(Activity a) throws Exception {
        Intent i = started(a);
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        assertEquals("P1", i.getStringExtra("_wxapi_payreq_prepayid"));
        return i;
    }

    /** Wallet shows the account, coupons, detail, recharge; deposit refund opens the result page. */
    @Test
    public void walletShowsAccountAndRefundsDeposit() throws Exception {
        // The balance given here is what tv_balance_number must show once the wallet's refresh
        // completes.
        signIn("20.00");
        SPUtils.putString(app, "card_url", "http://c/");
        WalletActivity w = open(WalletActivity.class);
        waitUntil(() -> text(w, R.id.tv_balance_number).getText().toString().equals("20.00"));
        // The deposit 99.00 comes from the user/info answer; walletBranches swaps that figure for
        // 0.00 to reach the unpaid case.
        assertEquals("押金 99.00>", text(w, R.id.tv_deposit).getText().toString());
        assertEquals("我的优惠券1>", text(w, R.id.tv_free_biking_time).getText().toString());
        click(w, R.id.tv_free_biking_time);
        assertEquals("http://c/", started(w).getStringExtra("web_url"));
        ((Toolbar) w.findViewById(R.id.toolbar_wallet)).getMenu().performIdentifierAction(R.id.action_description, 0);
        is(WalletDetailActivity.class, started(w));
        click(w, R.id.btn_wallet_recharge);
        is(RechargeActivity.class, started(w));
        answer("pay/refund", "{\"status\":\"1\",\"data\":{\"state\":\"1\"}}");
        click(w, R.id.tv_deposit);
        positive();
        Intent i = started(w);
        is(NotificationActivity.class, i);
        assertEquals("99.00元", i.getStringExtra("notification_sum"));
        assertEquals("7", form("pay/refund").get("user_id"));
    }

    /** Refresh error, no deposit -> verification, site user without deposit, refund failures. */
    @Test
    public void walletBranches() throws Exception {
        // Built before signIn, so the first refresh is expected to end in the network-error toast;
        // the controller is kept to pause and resume this same wallet later.
        ActivityController<WalletActivity> c = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity w = c.get();
        waitUntil(() -> "更新钱包信息出错，请检查网络".equals(toast()));
        signIn("0.00");
        // With 0.00 in place of 99.00 the user has no deposit; pause and resume then run the
        // refresh again.
        answer("user/info", answers.get("user/info").replace("99.00", "0.00"));
        c.pause().resume();
        waitUntil(() -> text(w, R.id.tv_deposit).getText().toString().equals("未缴押金"));
        click(w, R.id.tv_deposit);
        positive();
        is(VerificationActivity.class, started(w));
        // An admin with deposit_account 0.00 gets a dialog instead of the recharge screen, and a
        // newly opened wallet hides the deposit line.
        SPUtils.putString(app, "check_is_admin", "1");
        SPUtils.putString(app, "deposit_account", "0.00");
        click(w, R.id.btn_wallet_recharge);
        assertEquals("请前往办公室充值", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertNull(nextStarted(w));
        assertEquals(View.GONE, open(WalletActivity.class).findViewById(R.id.tv_deposit).getVisibility());
        signIn("0.00");
        c.pause().resume();
        waitUntil(() -> text(w, R.id.tv_deposit).getText().toString().startsWith("押金"));
        // State "0" is a server-side refusal and gives the contact-support toast; removing the
        // answer then gives the network toast, and neither starts a page.
        answer("pay/refund", "{\"status\":\"1\",\"data\":{\"state\":\"0\"}}");
        click(w, R.id.tv_deposit);
        positive();
        waitUntil(() -> "退款出错，请重试或联系客服".equals(toast()));
        answers.remove("pay/refund");
        click(w, R.id.tv_deposit);
        positive();
        waitUntil(() -> "退款出错，请重试或检查网络设置".equals(toast()));
        assertNull(nextStarted(w));
    }

    /** Amount 50 by Alipay, paid -> result page; protocol link. */
    @Test
    public void rechargeByAlipay() throws Exception {
        signIn("1.00");
        RechargeActivity r = open(RechargeActivity.class);
        TextView p = text(r, R.id.tv_recharge_protocol);
        ((Spanned) p.getText()).getSpans(0, p.length(), ClickableSpan.class)[0].onClick(p);
        assertTrue(started(r).getStringExtra("web_url").contains("/recharge?ownerid="));
        // Runs pending main-looper work so the tag list is laid out and has view holders before
        // one is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) r.findViewById(R.id.rv_recharge_tags)).findViewHolderForAdapterPosition(2).itemView.performClick();
        answer("pay/recharge", ALI);
        // Primed just before the click because the stub uses this status for one payV2 call only;
        // the app is expected to treat "9000" as paid.
        PayTask.setNextResultForTest("9000");
        click(r, R.id.btn_recharge_now);
        Map<String, String> f = form("pay/recharge");
        // In the form, pay_type "1" means Alipay and "2" means WeChat.
        assertEquals("1", f.get("pay_type"));
        assertEquals("50.0", f.get("sum"));
        Intent i = started(r);
        is(NotificationActivity.class, i);
        assertEquals("50.0元", i.getStringExtra("notification_sum"));
        assertTrue(r.isFinishing());
    }

    /** WeChat recharge reaches WeChat; its success (pay_type "2") closes the recharge screen. */
    @Test
    public void rechargeByWeChat() throws Exception {
        signIn("1.00");
        weChat();
        RechargeActivity r = open(RechargeActivity.class);
        click(r, R.id.rb_wechat_pay);
        answer("pay/recharge", WX);
        click(r, R.id.btn_recharge_now);
        assertEquals("2", form("pay/recharge").get("pay_type"));
        weChatGot(r);
        // The pay_type preference differs from the form field: "2" here marks a recharge and "1"
        // in depositByWeChat marks a deposit, deciding which screen a WeChat success closes.
        assertEquals("2", SPUtils.getString(app, "pay_type"));
        // The recharge screen stays open until WeChat's result arrives; errCode 0 then closes the
        // entry activity, toasts success and closes the recharge screen.
        assertFalse(r.isFinishing());
        assertTrue(payResult(0).isFinishing());
        assertEquals("支付成功", toast());
        assertTrue(r.isFinishing());
    }

    /** The deposit is shown and paid by Alipay; verification finishes. */
    @Test
    public void depositByAlipay() throws Exception {
        signIn("1.00");
        SPUtils.putString(app, "deposit_account", "99.00");
        VerificationActivity v = open(VerificationActivity.class);
        assertEquals("99.00元", text(v, R.id.tv_deposit_veri_account).getText().toString());
        answer("pay/deposit", ALI);
        PayTask.setNextResultForTest("9000");
        click(v, R.id.btn_deposit);
        assertEquals("1", form("pay/deposit").get("pay_type"));
        // Waits, since the app calls payV2 off the main thread and finishes only after the answer
        // comes back.
        waitUntil(v::isFinishing);
        assertEquals("99.00", SPUtils.getString(app, "user_deposit"));
    }

    /** WeChat deposit; success with pay_type "1" finishes verification, not the recharge screen. */
    @Test
    public void depositByWeChat() throws Exception {
        signIn("1.00");
        weChat();
        RechargeActivity r = open(RechargeActivity.class);
        VerificationActivity v = open(VerificationActivity.class);
        click(v, R.id.rb_wechat_pay);
        answer("pay/deposit", WX);
        click(v, R.id.btn_deposit);
        assertEquals("2", form("pay/deposit").get("pay_type"));
        weChatGot(v);
        assertEquals("1", SPUtils.getString(app, "pay_type"));
        payResult(0);
        assertTrue(v.isFinishing());
        assertFalse(r.isFinishing());
    }

    /** Failure, cancel and unknown codes; payment error callbacks. */
    @Test
    public void paymentFailures() throws Exception {
        // Each errCode has its own toast: -1 and -5 append errStr, so -1 shows "支付失败E", while -2
        // shows the cancel text alone.
        int[] codes = {-1, -2, -5};
        String[] says = {"支付失败E", "用户取消支付", "未知错误E"};
        for (int k = 0; k < 3; k++) {
            assertTrue(payResult(codes[k]).isFinishing());
            assertEquals(says[k], toast());
        }
        signIn("1.00");
        RechargeActivity r = open(RechargeActivity.class);
        // No pay/recharge answer is set yet, so the request itself fails with the network toast.
        click(r, R.id.btn_recharge_now);
        waitUntil(() -> "请求支付失败, 请重试或检查网络设置".equals(toast()));
        // With an answer but no primed status, the stub answers 6001, which the app reports as a
        // user cancel, opening nothing and keeping the screen.
        answer("pay/recharge", ALI);
        click(r, R.id.btn_recharge_now);
        waitUntil(() -> "用户取消支付".equals(toast()));
        assertNull(nextStarted(r));
        assertFalse(r.isFinishing());
        click(open(VerificationActivity.class), R.id.btn_deposit);
        waitUntil(() -> "支付失败,请重试".equals(toast()));
    }

    /** WeChat's refresh broadcast reaches AppRegister, which registers the app id with WeChat again, making the API if the app started offline. */
    @Test
    public void refreshBroadcastRegistersAgain() throws Exception {
        weChat();
        BaseApplication.wxApi = null; // as when the app started offline
        app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        // Scans the app's broadcasts for the register request; the first one with that action
        // decides the result.
        waitUntil(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(i.getAction())) {
                    return ("weixin://registerapp?appid=" + Constants.WX_APP_ID).equals(i.getStringExtra(ConstantsAPI.CONTENT));
                }
            }
            return false;
        });
    }
}
