/*
 * Sends a signed return-bike request with the bike number and the rider's position, and passes the
 * reply or a failure on to the ReturnBikeCallBack. BikingFragment is the caller shown.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.ReturnBikeBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.ReturnBikeCallBack;

public class ReturnBikePresenter {

    private final ReturnBikeCallBack callBack;

    public ReturnBikePresenter(ReturnBikeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * lon and lat are strings sent as given; BikingFragment passes "0" for both when no location
     * is known.
     */
    public void returnBike(String userId, String sign, String timeStamp, String bikeNumber,
                           String lon, String lat) {
        RetrofitClient.enqueue(RetrofitClient.api().returnBike(userId, sign, timeStamp, bikeNumber, lon, lat), new RetrofitClient.Result<ReturnBikeBean>() {
            @Override
            public void onSuccess(ReturnBikeBean body) {
                callBack.onReturnBikeSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onReturnBikeError();
            }
        });
    }
}
