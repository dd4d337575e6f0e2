/*
 * Reports a login request: the parsed answer, or a bare error.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.LoginBean;

public interface LoginCallBack {

    void onLoginSuccess(LoginBean loginBean);

    void onLoginError();
}
