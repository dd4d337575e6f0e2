/*
 * Fetches the user's info with the signed user id, sign and timestamp, and passes the parsed
 * UserInfoBean or a failure on to the UpdateUserInfoCallBack. Nothing is kept between calls.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.UserInfoBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.UpdateUserInfoCallBack;

public class UpdateUserInfoPresenter {

    private final UpdateUserInfoCallBack callBack;

    public UpdateUserInfoPresenter(UpdateUserInfoCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateUserInfo(String userId, String sign, String timeStamp) {
        RetrofitClient.enqueue(RetrofitClient.api().userInfo(userId, sign, timeStamp), new RetrofitClient.Result<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean body) {
                callBack.onUpdateUserInfoSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onUpdateUserInfoError();
            }
        });
    }
}
