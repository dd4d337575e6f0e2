/*
 * Asks the server for a user's current ride state and passes the answer on to the callback given
 * at construction. A parsed body goes to onGetStateSuccess, and any failure goes to
 * onGetStateError. Each call starts one request, and the presenter keeps no state apart from the
 * callback.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.BikingStateBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.BikingStateCallBack;

public class BikingStatePresenter {

    private final BikingStateCallBack callBack;

    public BikingStatePresenter(BikingStateCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The three values belong together, because initUserData builds the sign from this user id and
     * timestamp.
     */
    public void getBikingState(String userId, String sign, String timeStamp) {
        RetrofitClient.enqueue(RetrofitClient.api().bikingState(userId, sign, timeStamp), new RetrofitClient.Result<BikingStateBean>() {
            @Override
            public void onSuccess(BikingStateBean body) {
                callBack.onGetStateSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onGetStateError();
            }
        });
    }
}
