/*
 * Shows the user's wallet (balance, deposit state and free-ride count) and routes taps to
 * recharge, the coupon web page, wallet details, deposit refund or deposit payment. Every onResume
 * asks UpdateUserInfoPresenter for fresh user data. onUpdateUserInfoSuccess caches money and
 * deposit in SPUtils and redraws the labels through initUserWalletData, which also sets
 * isDeposited. Tapping the deposit label reads that flag to choose between a refund dialog and a
 * pay-deposit dialog. Confirming a refund shows a progress dialog and calls RefundPresenter, whose
 * callbacks both call disMissDialog and then open a result screen or show a toast.
 */
package net.dorlazo.smartbike.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.bean.RefundBean;
import net.dorlazo.smartbike.bean.UserInfoBean;
import net.dorlazo.smartbike.network.callBack.RefundCallBack;
import net.dorlazo.smartbike.network.callBack.UpdateUserInfoCallBack;
import net.dorlazo.smartbike.network.presenter.RefundPresenter;
import net.dorlazo.smartbike.network.presenter.UpdateUserInfoPresenter;
import net.dorlazo.smartbike.utils.SPUtils;

/**
 * Implements both presenter callback interfaces, so the presenters built with `this` report their
 * results back to this activity.
 */
public class WalletActivity extends BaseActivity implements UpdateUserInfoCallBack, RefundCallBack {

    @BindView(R.id.toolbar_wallet)
    Toolbar toolbar;
    @BindView(R.id.btn_wallet_recharge)
    Button btnRecharge;
    @BindView(R.id.tv_deposit)
    TextView tvDeposit;
    @BindView(R.id.tv_free_biking_time)
    TextView tvFreeBikingTime;
    @BindView(R.id.tv_balance_number)
    TextView tvBalanceNumber;
    private MaterialDialog dialog;

    /**
     * These three fields hold the last values taken from onUpdateUserInfoSuccess and are used only
     * to feed initUserWalletData.
     */
    private String userBalance;
    private String depositAccount;
    private String freeBikingTimes;
    /**
     * Starts false, so a tap on the deposit label before the first successful update offers the
     * pay-deposit dialog rather than a refund.
     */
    private boolean isDeposited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ButterKnife.bind(this);
        initToolBar();
        initActions();
    }

    public void initToolBar() {
        initToolBarWithBackAction(toolbar, getResources().getString(R.string.text_toolbar_my_wallet));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_description:
                        jumpTo(WalletDetailActivity.class);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Only the exact text "0.00" counts as no deposit. For example, "199.00" gives the label "押金
     * 199.00>" and sets isDeposited to true, while any other spelling of zero also counts as
     * deposited.
     */
    public void initUserWalletData(String balanceNumber, String depositAccount, String freeBikingTimes) {
        tvBalanceNumber.setText(balanceNumber);
        if (depositAccount.equals("0.00")) {
            isDeposited = false;
            tvDeposit.setText("未缴押金");
        } else {
            tvDeposit.setText("押金 " + depositAccount + ">");
            isDeposited = true;
        }
        tvFreeBikingTime.setText("我的优惠券" + freeBikingTimes + ">");
    }

    /**
     * Each call runs initUserData and then builds a new presenter bound to this activity. Callers
     * use it for one request and drop it.
     */
    public UpdateUserInfoPresenter getUpdatePresenter() {
        initUserData();
        return new UpdateUserInfoPresenter(this);
    }

    /**
     * Built the same way as getUpdatePresenter. Its result arrives in onRefundSuccess or
     * onRefundError.
     */
    public RefundPresenter getRefundPresenter() {
        initUserData();
        return new RefundPresenter(this);
    }


    /**
     * Replaces the `dialog` field reference. The dialog has only a positive button and no
     * callback, so pressing it just closes the dialog.
     */
    public void showContentDialog(Activity context, String title, String content) {
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .positiveText("确定")
                .content(content)
                .show();
    }

    public void initActions() {

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rechecked on every click from SPUtils. When "check_is_admin" is "1" and the
                // cached "deposit_account" is "0.00", a notice is shown instead of
                // RechargeActivity.
                if (SPUtils.getString(WalletActivity.this, "check_is_admin")
                        .equals("1") && SPUtils.getString(WalletActivity.this, "deposit_account")
                        .equals("0.00")) {
                    showContentDialog(WalletActivity.this, "提示", "请前往办公室充值");
                } else {
                    jumpTo(RechargeActivity.class);
                }
            }
        });

        // The same condition hides the deposit label, but it is read only once here at setup, so a
        // later change in the cached values does not show the label again until the activity is
        // recreated.
        if (SPUtils.getString(WalletActivity.this, "check_is_admin")
                .equals("1") && SPUtils.getString(WalletActivity.this, "deposit_account")
                .equals("0.00")) {
            tvDeposit.setVisibility(View.GONE);
        }

        tvDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the flag as it stands at tap time, which is why the label must be
                // refreshed by onUpdateUserInfoSuccess first for the right dialog to appear.
                showDepositDialog(isDeposited);
            }
        });

        tvFreeBikingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coupon page URL comes from the "card_url" value cached in SPUtils.
                jumpToWebView("我的用车券", SPUtils.getString(WalletActivity.this, "card_url"));
            }
        });

    }

    /**
     * Sends the title and URL to WebViewActivity as extras under these two keys.
     */
    public void jumpToWebView(String title, String webUrl) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("tool_bar_title", title);
        intent.putExtra("web_url", webUrl);
        startActivity(intent);
    }

    private void jumpTo(Class activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }


    /**
     * The refund branch sends the request with the user id, sign and timestamp right after the
     * progress dialog opens. The other branch only opens VerificationActivity and does not refresh
     * anything itself; the refresh happens in onResume when the user returns.
     */
    private void showDepositDialog(Boolean isDeposited) {
        if (isDeposited) {
            dialog = new MaterialDialog.Builder(this)
                    .title(getResources().getString(R.string.text_dialog_title))
                    .content(getResources().getString(R.string.text_dialog_title_return_deposit))
                    .positiveText(getResources().getString(R.string.text_positive))
                    .negativeText(getResources().getString(R.string.text_negative))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            disMissDialog();
                            showProgressDialog(WalletActivity.this, "提示", "正在退还押金...");
                            getRefundPresenter().doRefund(
                                    getRequestUserId(),
                                    getSign(),
                                    getTimeStamp()
                            );
                        }
                    })
                    .show();
        } else {
            dialog = new MaterialDialog.Builder(this)
                    .title(R.string.text_dialog_title)
                    .content(getResources().getString(R.string.text_dialog_title_not_deposit))
                    .positiveText(getResources().getString(R.string.text_dialog_title_not_deposit_go_to))
                    .negativeText(getResources().getString(R.string.text_negative))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(WalletActivity.this, VerificationActivity.class);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }


    /**
     * Supplies the menu that holds the action_description item handled by the toolbar listener in
     * initToolBar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallet, menu);
        return true;
    }

    /**
     * 跳转至通知页
     */
    private void jumpToResultActivity() {
        // Reads "user_deposit" as cached by the last onUpdateUserInfoSuccess, so the amount shown
        // is the deposit before the refund. For example, "199.00" becomes "199.00元".
        String depositAccount = SPUtils.getString(this, "user_deposit");
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("toolbar_title", "押金退还");
        intent.putExtra("notification_title", "押金退还成功");
        intent.putExtra("notification_sum", depositAccount + "元");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from recharge, payment or refund screens shows
        // current values.
        getUpdatePresenter().updateUserInfo(getRequestUserId(), getSign(), getTimeStamp());
    }

    @Override
    public void onUpdateUserInfoSuccess(UserInfoBean userInfoBean) {
        // A null bean is ignored, so the labels keep whatever they showed before.
        if (userInfoBean != null) {

            SPUtils.putString(this, "user_money", userInfoBean.getUserData().getMoney());
            SPUtils.putString(this, "user_deposit", userInfoBean.getUserData().getDeposit());

            userBalance = userInfoBean.getUserData().getMoney();
            depositAccount = userInfoBean.getUserData().getDeposit();

            // Counts below 1 are shown as "0". For example, 3 gives "3", and 0 or a negative count
            // gives "0".
            if (userInfoBean.getUserData().getFreeBikingTime() >= 1) {
                freeBikingTimes = String.valueOf(userInfoBean.getUserData().getFreeBikingTime());
            } else {
                freeBikingTimes = String.valueOf(0);
            }
            initUserWalletData(userBalance, depositAccount, freeBikingTimes);
        }
    }

    @Override
    public void onUpdateUserInfoError() {
        Toast.makeText(getApplicationContext(), "更新钱包信息出错，请检查网络", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefundSuccess(RefundBean refundBean) {
        disMissDialog();
        // Only the state "1" opens the result screen. Any other state shows an error toast and
        // leaves the wallet unchanged until the next resume.
        if (refundBean.getRefund().getState().equals("1")) {
            jumpToResultActivity();
        } else {
            Toast.makeText(getApplicationContext(), "退款出错，请重试或联系客服", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRefundError() {
        disMissDialog();
        Toast.makeText(getApplicationContext(), "退款出错，请重试或检查网络设置", Toast.LENGTH_SHORT).show();
    }


}
