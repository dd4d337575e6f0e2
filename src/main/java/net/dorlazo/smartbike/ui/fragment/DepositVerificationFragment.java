/*
 * Lets the user pay the cached deposit amount with either Alipay or WeChat Pay, and tells the host
 * activity when payment succeeds. The button shows a non-cancelable progress dialog and asks
 * DepositPresenter for a payment order. onDepositSuccess closes the dialog and uses the server's
 * paySrc to choose the payment path. The Alipay path runs PayTask.payV2 on a worker thread and
 * posts the result map to mHandler on the main thread. The WeChat path sends a PayReq through the
 * application's WeChat API, and its result returns through the static onWXPayResultListener. Both
 * success paths end in OnFinishDepositVerificationListener, which the host activity must
 * implement.
 */
package net.dorlazo.smartbike.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calderia.smartbike.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.app.BaseApplication;
import net.dorlazo.smartbike.bean.CommonPayBillParamsBean;
import net.dorlazo.smartbike.bean.DepositRequestBean;
import net.dorlazo.smartbike.bean.PayResult;
import net.dorlazo.smartbike.network.callBack.DepositCallBack;
import net.dorlazo.smartbike.network.presenter.DepositPresenter;
import net.dorlazo.smartbike.utils.SPUtils;

public class DepositVerificationFragment extends BaseFragment implements DepositCallBack
        , WXPayEntryActivity.OnWXPayResultListener {

    @BindView(R.id.tv_deposit_veri_account)
    TextView tvDepositAccount;
    @BindView(R.id.rb_wechat_pay)
    RadioButton rbWechatPay;
    @BindView(R.id.rb_alipay)
    RadioButton rbAliPay;
    @BindView(R.id.rg_payment)
    RadioGroup rgPayment;
    @BindView(R.id.btn_deposit)
    Button btnDeposit;
    private Unbinder unbinder;
    private String orderInfoParam;
    private String depositAccount;
    /**
     * Changed only by the radio group listener and sent to the server as the payment type: "1" for
     * Alipay and "2" for WeChat.
     */
    private String paymentName = TYPE_ALI_PAY; // 默认为支付宝支付
    private MaterialDialog dialog;
    /**
     * Tags Alipay result messages so mHandler can recognise them.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set in onDepositSuccess just before the WeChat thread starts, and read by wechatPayRunnable.
     */
    private CommonPayBillParamsBean payBillParams = null;
    private static final String TYPE_ALI_PAY = "1";
    private static final String TYPE_WECHAT_PAY = "2";


    /**
     * Static so it can be reached without a fragment reference. Each onViewCreated overwrites it
     * with the newest instance.
     */
    public static WXPayEntryActivity.OnWXPayResultListener onWXPayResultListener;

    private OnFinishDepositVerificationListener onFinishDepositVerificationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_fragment_verification_deposit, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        onWXPayResultListener = this;

        initActions();
        initDepositData();
    }

    public DepositPresenter getPresenter() {
        initUserData();
        return new DepositPresenter(this);
    }

    public void initActions() {
        rgPayment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
                switch (radioButtonID) {
                    case R.id.rb_alipay:
                        paymentName = TYPE_ALI_PAY;
                        Log.v("rb", "-----------> rb_ali_pay");
                        break;
                    case R.id.rb_wechat_pay:
                        paymentName = TYPE_WECHAT_PAY;
                        Log.v("rb", "-----------> rb_wechat_pay");
                        break;
                }
            }
        });


        btnDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches do the same thing, because the server request uses paymentName.
                // The checked id only decides whether any request is sent at all; with nothing
                // checked, the button does nothing.
                int paymentID = rgPayment.getCheckedRadioButtonId();
                switch (paymentID) {
                    case R.id.rb_alipay:
                        showProgressDialog(getActivity(),
                                getResources().getString(R.string.text_dialog_title),
                                getResources().getString(R.string.text_progress_dialog_request_pay));
                        getPresenter().doDeposit(
                                getUserId(),
                                getSign(),
                                getTimeStamp(),
                                paymentName);
                        break;
                    case R.id.rb_wechat_pay:
                        showProgressDialog(getActivity(),
                                getResources().getString(R.string.text_dialog_title),
                                getResources().getString(R.string.text_progress_dialog_request_pay));
                        getPresenter().doDeposit(
                                getUserId(),
                                getSign(),
                                getTimeStamp(),
                                paymentName);
                        break;
                }
            }
        });
    }

    public void initDepositData() {
        // Read from the "deposit_account" cache and shown through the text_yuan format. The same
        // value is written back as "user_deposit" after an Alipay success.
        depositAccount = SPUtils.getString(getActivity().getApplication(), "deposit_account");
        tvDepositAccount.setText(String.format(getResources().getString(R.string.text_yuan), depositAccount));
    }

    /**
     * A host that does not implement the interface fails here, at attach time, with a message
     * naming it, instead of failing later when payment succeeds.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onFinishDepositVerificationListener = (OnFinishDepositVerificationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFinishDepositVerificationListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onViewCreated. The Alipay handler and the callbacks can
        // still arrive after this point.
        unbinder.unbind();
    }

    /**
     * 微信支付
     */
    private void wechatPay(CommonPayBillParamsBean payBillParams) {
        // Every field is copied one-to-one from the server's bill and nothing is computed here, so
        // the signature must already match these exact values.
        PayReq payReq = new PayReq();
        payReq.appId = payBillParams.getAppId();
        payReq.partnerId = payBillParams.getPartnerId();
        payReq.prepayId = payBillParams.getPrepayId();
        payReq.packageValue = payBillParams.getPackageValue();
        payReq.nonceStr = payBillParams.getNoncestr();
        payReq.timeStamp = payBillParams.getTimestamp();
        payReq.sign = payBillParams.getSign();
        BaseApplication.getWXApi().sendReq(payReq);
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so the user waits for a presenter
     * callback. Stored in `dialog` so that disMissDialog can close it.
     */
    private void showProgressDialog(Activity context, String title, String content) {
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .cancelable(false)
                .content(content)
                .progress(true, 0)
                .show();
    }


    /**
     * 在主线程中处理支付宝支付的异步结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The result map is wrapped in PayResult and checked by status. "9000" shows a success
            // toast, caches the deposit as "user_deposit" and notifies the host. "6001" and "4000"
            // show cancel and failure toasts. Any other status gives no feedback.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity().getApplicationContext()
                                , "支付成功", Toast.LENGTH_SHORT).show();

                        SPUtils.putString(getActivity(), "user_deposit", depositAccount);
                        onFinishDepositVerificationListener.onFinishDepositVerification();

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(getActivity().getApplicationContext()
                                , "用户取消支付", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        Toast.makeText(getActivity().getApplicationContext()
                                , "充值失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Closes the dialog most recently stored by showProgressDialog. It is called from both
     * presenter callbacks.
     */
    public void disMissDialog() {
        dialog.dismiss();
    }

    /**
     * payV2 blocks until Alipay finishes, so it runs off the main thread; passing true asks the
     * SDK to show its loading view. The result goes through a Message so that toasts and the
     * listener run on the main thread.
     */
    Runnable aliPayRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(getActivity());
            // 调用支付接口
            Map<String, String> result = alipay.payV2(orderInfoParam, true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    Runnable wechatPayRunnable = new Runnable() {

        @Override
        public void run() {
            // Reads the payBillParams field as it stands when the thread runs.
            wechatPay(payBillParams);
        }
    };

    @Override
    public void onDepositSuccess(DepositRequestBean depositRequestBean) {
        disMissDialog();
        // paySrc decides the payment path. A value other than "alipay" or "wxpay" just leaves the
        // progress dialog closed with no message.
        String payType = depositRequestBean.getDepositRequest().getPaySrc();

        if (payType.equals("alipay")) {
            // The whole signed order string for Alipay is carried in the sign field of the
            // recharge parameters.
            orderInfoParam = depositRequestBean.getDepositRequest().getRechargeParam().getSign();
            Thread aliPayThread = new Thread(aliPayRunnable);
            aliPayThread.start();
        } else if (payType.equals("wxpay")) {
            payBillParams = depositRequestBean.getDepositRequest().getRechargeParam();
            Thread wxPay = new Thread(wechatPayRunnable);
            wxPay.start();
            SPUtils.putString(getActivity(), "pay_type", "1");// 充值/押金 支付状态
        }
    }

    @Override
    public void onDepositError() {
        disMissDialog();
        Toast.makeText(getActivity().getApplicationContext(),
                "支付失败,请重试", Toast.LENGTH_SHORT).show();

    }

    /**
     * Forwards WeChat success to the host directly. Unlike the Alipay path, this does not show a
     * toast or write "user_deposit".
     */
    @Override
    public void onWXPaySuccess() {
        onFinishDepositVerificationListener.onFinishDepositVerification();
    }


    /**
     * The host activity implements this interface to move on once the deposit is paid.
     */
    public interface OnFinishDepositVerificationListener {

        void onFinishDepositVerification();
    }

}
