/*
 * Runs the balance top-up flow: the user picks an amount from a two-column grid and a payment
 * method, the presenter requests an order from the server, and the reply is handed to the Alipay
 * or WeChat SDK. The RechargeCallBack answers arrive in onRechargeRequestSuccess or
 * onRechargeRequestError, and both dismiss the progress dialog opened before the request. Alipay's
 * blocking payV2 runs on a worker thread and posts its result map to payHandler on the main
 * thread, which shows a toast and, on success, opens the notification screen. WeChat results come
 * back through the static listener field, and onWXPaySuccess closes the screen.
 */
package net.dorlazo.smartbike.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calderia.smartbike.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.adapter.RechargeRVAdapter;
import net.dorlazo.smartbike.app.BaseApplication;
import net.dorlazo.smartbike.bean.CommonPayBillParamsBean;
import net.dorlazo.smartbike.bean.PayResult;
import net.dorlazo.smartbike.bean.RechargeBean;
import net.dorlazo.smartbike.network.callBack.RechargeCallBack;
import net.dorlazo.smartbike.network.presenter.RechargePresenter;
import net.dorlazo.smartbike.utils.AppUtils;
import net.dorlazo.smartbike.utils.SPUtils;

public class RechargeActivity extends BaseActivity implements RechargeCallBack,WXPayEntryActivity.OnWXPayResultListener{
    @BindView(R.id.toolbar_recharge)
    Toolbar toolbar;
    @BindView(R.id.rb_wechat_pay)
    RadioButton rbWechatPay;
    @BindView(R.id.rb_alipay)
    RadioButton rbAliPay;
    @BindView(R.id.rg_payment)
    RadioGroup rgPayment;
    @BindView(R.id.btn_recharge_now)
    Button btnRecharge;
    @BindView(R.id.tv_recharge_protocol)
    TextView tvRechargeProtocol;
    @BindView(R.id.rv_recharge_tags)
    RecyclerView rvRechargeTags;

    private MaterialDialog dialog;
    /**
     * Amount sent with the order. The default of 200 matches grid position 0 before any tap.
     */
    private float selectedRechargeSum = 200;
    private static final String RECHARGE_PROTOCOL_URL =  "http://www.bikeshare.example/share/app/recharge";

    private static final int SDK_ALIPAY_FLAG = 1;
    private static final int SDK_WXPAY_FLAG = 2;

    /**
     * Method codes sent to the server. The server's reply names the method again as "alipay" or
     * "wxpay".
     */
    private static final String TYPE_ALIPAY = "1";
    private static final String TYPE_WECHATPAY = "2";
    /**
     * Holds the checked radio button's view id, not a payment type. An id matching neither button
     * starts no payment.
     */
    private int paymentID;

    /**
     * Alipay order string taken from the server reply and read later by aliPayRunnable on its
     * worker thread.
     */
    private String orderInfoParam;

    /**
     * 需要微信支付回调的实例对象初始化
     */
    public static WXPayEntryActivity.OnWXPayResultListener onWXPayResultListener = null;

    /**
     * WeChat order fields from the server reply. They are set before wechatPayRunnable starts and
     * read by wechatPay.
     */
    private CommonPayBillParamsBean payBillParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);
        // The most recently created instance replaces any earlier one as the static WeChat result
        // listener.
        onWXPayResultListener = this;
        initToolBarWithBackAction(toolbar, getResources().getString(R.string.text_toolbar_recharge));

        initActions();

        initRVRecharge();
    }
    public RechargePresenter getPresenter(){
        // Java evaluates the call target before the arguments, so in doRecharge calls initUserData
        // runs before getRequestUserId, getSign and getTimeStamp. Every call also builds a new
        // presenter.
        initUserData();
        return new RechargePresenter(RechargeActivity.this);
    }
    public void initActions() {
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentID = rgPayment.getCheckedRadioButtonId();
                // With neither button checked the id is -1, and no case matches.
                switch (paymentID) {
                    case R.id.rb_alipay:
                        startAliPayProgress(selectedRechargeSum);
                        break;
                    case R.id.rb_wechat_pay:
                        startWeChatPayProgress(selectedRechargeSum);
                        break;
                }

            }
        });
        // The last six characters, 《充值协议》 with both brackets, are the only clickable span. Editing
        // the sentence means checking that offset.
        SpannableString str = new SpannableString("*点击充值即表示阅读并同意《充值协议》");
        str.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(AppUtils.dip2px(getApplicationContext(), 13));
                ds.setFakeBoldText(true);
                ds.setColor(getResources().getColor(R.color.theme_light_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                // The owner id is appended as a query parameter to the protocol page address.
                jumpToWebView(getResources().getString(R.string.text_toolbar_user_protocol),RECHARGE_PROTOCOL_URL + "?ownerid=" + getOwnerId());
            }
        }, str.length()-6, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRechargeProtocol.append(str);
        tvRechargeProtocol.setText(str);
        // 使协议链接可点击
        tvRechargeProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        //去掉点击事件后文本的高亮颜色
        tvRechargeProtocol.setHighlightColor(Color.TRANSPARENT);
    }

    //start ali pay progress
    private void startAliPayProgress(float sum) {
        showProgressDialog(this, "提示", "正在请求支付...");
        // The amount goes out as the float's string, so 200 is sent as "200.0".
        getPresenter().doRecharge(getRequestUserId(), getSign(), getTimeStamp(),TYPE_ALIPAY,String.valueOf(sum));
        Log.v("rb","-----------> rb_ali_pay progress..."+sum+"元");

    }

    //start wechat pay progress
    private void startWeChatPayProgress(float sum) {

        showProgressDialog(this, "提示", "正在请求支付...");
        getPresenter().doRecharge(getRequestUserId(), getSign(), getTimeStamp(),TYPE_WECHATPAY,String.valueOf(sum));
        Log.v("rb","-----------> rb_wechat_pay progress..."+sum+"元");
    }

    /**
     * The click handler maps grid positions to fixed amounts and ignores the strings taken from
     * R.array.recharge_amount, so reordering that array requires changing the switch as well.
     */
    public void initRVRecharge() {
        String[] rechargeAmount = getResources().getStringArray(R.array.recharge_amount);
        List<String> rechargeSums = new ArrayList<>();
        Collections.addAll(rechargeSums, rechargeAmount);
        RechargeRVAdapter adapter = new RechargeRVAdapter(this, rechargeSums);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvRechargeTags.setLayoutManager(layoutManager);
        rvRechargeTags.setAdapter(adapter);
        adapter.setOnItemClickListener(new RechargeRVAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String data, int position) {
                // Positions 0 to 3 give 200, 100, 50 and 10. Any other position keeps the previous
                // amount.
                switch (position) {
                    case 0:
                        selectedRechargeSum = 200;
                        break;
                    case 1:
                        selectedRechargeSum = 100;
                        break;
                    case 2:
                        selectedRechargeSum = 50;
                        break;
                    case 3:
                        selectedRechargeSum = 10;

                        break;
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_ALIPAY_FLAG is acted on. The SDK_WXPAY_FLAG message sent after a WeChat
            // request falls to default and does nothing.
            switch (msg.what) {
                case SDK_ALIPAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getApplicationContext(), "充值成功", Toast.LENGTH_SHORT).show();
                        jumpToNotificationActivity();
                    } else if(TextUtils.equals(resultStatus, "6001")){
                        Toast.makeText(getApplicationContext(), "用户取消支付", Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.equals(resultStatus, "4000")){
                        Toast.makeText(getApplicationContext(), "充值失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    // start thread
    Runnable  aliPayRunnable = new Runnable() {
        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask  alipay = new PayTask(RechargeActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfoParam,true);
            Message msg = new Message();
            msg.what = SDK_ALIPAY_FLAG;
            msg.obj = result;
            payHandler.sendMessage(msg);
        }
    };
    // start thread
    Runnable  wechatPayRunnable = new Runnable() {
        @Override
        public void run() {
            // sendReq only hands the request to WeChat. The payment outcome arrives later through
            // the listener, not through this message.
            wechatPay(payBillParams);
            Message msg = new Message();
            msg.what = SDK_WXPAY_FLAG;
            payHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public void jumpToNotificationActivity() {
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("toolbar_title", "充值结果");
        intent.putExtra("notification_title", "充值成功");
        // String.valueOf on a float gives, for 50, the text "50.0元".
        intent.putExtra("notification_sum", String.valueOf(selectedRechargeSum)+"元");
        startActivity(intent);
        finish();
    }
    /**
     * payBillParams must be non-null, and only the "wxpay" branch of onRechargeRequestSuccess sets
     * it before this runs.
     */
    private void wechatPay(CommonPayBillParamsBean payBillParams){
        PayReq req = new PayReq();
        req.appId			= payBillParams.getAppId();
        req.partnerId		= payBillParams.getPartnerId();
        req.prepayId		= payBillParams.getPrepayId();
        req.packageValue	= payBillParams.getPackageValue();
        req.nonceStr		= payBillParams.getNoncestr();
        req.timeStamp		= payBillParams.getTimestamp();
        req.sign			= payBillParams.getSign();
        BaseApplication.getWXApi().sendReq(req);

    }
    @Override
    public void showProgressDialog(Activity context, String title, String content) {
        // Non-cancelable indeterminate spinner that stays up until one of the request callbacks
        // calls disMissDialog.
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .cancelable(false)
                .content(content)
                .progress(true, 0)
                .show();
    }

    @Override
    public void disMissDialog() {
        // Depends on showProgressDialog having run, since dialog starts out null.
        dialog.dismiss();
    }

    public void jumpToWebView(String title,String webUrl) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url", webUrl);
        intent.putExtra("tool_bar_title", title);
        startActivity(intent);
    }

    @Override
    public void onRechargeRequestSuccess(RechargeBean rechargeBean) {
        disMissDialog();
        // A pay source other than "alipay" or "wxpay" only dismisses the dialog.
        String payType=rechargeBean.getRechargeData().getPaySrc();
        if(payType.equals("alipay")){
            // For Alipay, the sign field of the recharge parameters carries the whole order string
            // passed to payV2.
            orderInfoParam =  rechargeBean.getRechargeData().getRechargeParam().getSign();
            Thread aliPayThread = new Thread(aliPayRunnable);
            aliPayThread.start();
        } else if(payType.equals("wxpay")){
            payBillParams = rechargeBean.getRechargeData().getRechargeParam();
            Thread wxPay = new Thread(wechatPayRunnable);
            wxPay.start();
            // Stores "2", the same code as TYPE_WECHATPAY, under the "pay_type" key.
            SPUtils.putString(this,"pay_type","2");
        }
    }

    @Override
    public void onRechargeRequestError() {
        disMissDialog();
        Toast.makeText(getApplicationContext(),"请求支付失败, 请重试或检查网络设置",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWXPaySuccess() {
        finish();
    }
}
