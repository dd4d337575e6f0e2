/*
 * Sends a phone number to the login endpoint and passes the parsed reply or a failure on to the
 * LoginCallBack. Here "success" only means that a body arrived; PhoneVerifyActivity checks the
 * reply's status itself.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.LoginBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.LoginCallBack;

public class LoginPresenter {

    private final LoginCallBack callBack;

    public LoginPresenter(LoginCallBack callBack) {
        this.callBack = callBack;
    }

    public void login(String phone) {
        RetrofitClient.enqueue(RetrofitClient.api().login(phone), new RetrofitClient.Result<LoginBean>() {
            @Override
            public void onSuccess(LoginBean body) {
                callBack.onLoginSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onLoginError();
            }
        });
    }
}
