/*
 * Defines the callback for the user-info request, which receives the parsed reply or an error
 * without details.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.UserInfoBean;

public interface UpdateUserInfoCallBack {

    void onUpdateUserInfoSuccess(UserInfoBean userInfoBean);

    void onUpdateUserInfoError();
}
