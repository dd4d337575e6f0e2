/*
 * Signs the user in by phone number. A tap checks the input, shows a blocking progress dialog and
 * starts a LoginPresenter request; both callbacks close the dialog first. A reply with status "1"
 * stores the login flag, user id and token in the preferences and closes the screen; any other
 * reply or failure shows a toast and leaves the screen open for a retry.
 */
package net.dorlazo.smartbike.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.bean.LoginBean;
import net.dorlazo.smartbike.network.callBack.LoginCallBack;
import net.dorlazo.smartbike.network.presenter.LoginPresenter;
import net.dorlazo.smartbike.utils.SPUtils;

/**
 * Signs in by phone number; on success the login state, user id and token are stored and the
 * screen closes.
 */
public class PhoneVerifyActivity extends BaseActivity implements LoginCallBack {

    @BindView(R.id.toolbar_phone_verify)
    Toolbar toolbar;
    @BindView(R.id.et_phone_number)
    EditText etPhone;
    @BindView(R.id.btn_phone_verify)
    Button btnVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar, "手机验证");
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a number typed with spaces at either end still counts
                // and is sent without them.
                String phone = etPhone.getText().toString().trim();
                // An empty entry returns before the dialog opens, so no dialog is left without a
                // request to close it.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PhoneVerifyActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is opened before the request so that either callback can close it.
                showProgressDialog(PhoneVerifyActivity.this, "提示", "正在登录...");
                new LoginPresenter(PhoneVerifyActivity.this).login(phone);
            }
        });
    }

    @Override
    public void onLoginSuccess(LoginBean loginBean) {
        disMissDialog();
        // Only the status "1" counts as a login; a body with any other status is a refusal whose
        // message is shown.
        if ("1".equals(loginBean.getStatus())) {
            SPUtils.putInt(this, "user_is_login", 1);
            // user_id saved here is what initUserData reads later to sign requests.
            SPUtils.putString(this, "user_id", String.valueOf(loginBean.getData().getUserId()));
            SPUtils.putString(this, "user_token", String.valueOf(loginBean.getData().getToken()));
            // The screen closes only after all three values are stored.
            finish();
        } else {
            Toast.makeText(this, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginError() {
        disMissDialog();
        Toast.makeText(this, "登录失败,请重试", Toast.LENGTH_SHORT).show();
    }
}
