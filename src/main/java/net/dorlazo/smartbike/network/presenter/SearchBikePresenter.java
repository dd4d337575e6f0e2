/*
 * Sends a signed request for bikes by position with two coordinate pairs, and passes the parsed
 * BikeBean or a failure on to the SearchBikeCallBack. Nothing is kept between calls.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.BikeBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.SearchBikeCallBack;

public class SearchBikePresenter {

    private final SearchBikeCallBack callBack;

    public SearchBikePresenter(SearchBikeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The pairs are sent in the order lon1, lat1, lon2, lat2, unchanged, so swapping arguments
     * here swaps them in the request.
     */
    public void searchBikeByPosition(String userId, String sign, String timeStamp,
                                     String lon1, String lat1, String lon2, String lat2) {
        RetrofitClient.enqueue(RetrofitClient.api().searchBike(userId, sign, timeStamp, lon1, lat1, lon2, lat2), new RetrofitClient.Result<BikeBean>() {
            @Override
            public void onSuccess(BikeBean body) {
                callBack.onSearchSuccessResult(body);
            }

            @Override
            public void onError() {
                callBack.onSearchError();
            }
        });
    }
}
