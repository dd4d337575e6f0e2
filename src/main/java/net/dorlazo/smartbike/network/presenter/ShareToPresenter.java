/*
 * Sends a signed share request and passes the parsed reply or a failure on to the ShareToCallBack
 * given at construction. Each call is one independent request.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.ShareBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.ShareToCallBack;

public class ShareToPresenter {

    private final ShareToCallBack callBack;

    public ShareToPresenter(ShareToCallBack callBack) {
        this.callBack = callBack;
    }

    public void shareTo(String userId, String sign, String timeStamp) {
        RetrofitClient.enqueue(RetrofitClient.api().share(userId, sign, timeStamp), new RetrofitClient.Result<ShareBean>() {
            @Override
            public void onSuccess(ShareBean body) {
                callBack.onShareSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onShareError();
            }
        });
    }
}
