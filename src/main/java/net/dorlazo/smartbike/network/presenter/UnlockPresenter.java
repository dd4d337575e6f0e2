/*
 * Sends a signed unlock request for a bike number at a position, and passes the parsed reply or a
 * failure on to the UnlockCallBack. Each call is one independent request, and nothing is kept.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.UnlockBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.UnlockCallBack;

public class UnlockPresenter {

    private final UnlockCallBack callBack;

    public UnlockPresenter(UnlockCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * All six values are sent unchanged, in the order user, sign, timestamp, bike, longitude,
     * latitude.
     */
    public void doUnlock(String userId, String sign, String timeStamp, String bikeNumber,
                         String lon, String lat) {
        RetrofitClient.enqueue(RetrofitClient.api().unlock(userId, sign, timeStamp, bikeNumber, lon, lat), new RetrofitClient.Result<UnlockBean>() {
            @Override
            public void onSuccess(UnlockBean body) {
                callBack.onUnlockSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onUnlockError();
            }
        });
    }
}
