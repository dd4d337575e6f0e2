/*
 * Requests the trade info with the signed triple plus the app's version name, and passes the
 * parsed reply or a failure on to the TradeInfoCallBack. Nothing is kept between calls.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.TradeInfoBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.TradeInfoCallBack;

public class TradeInfoPresenter {

    private final TradeInfoCallBack callBack;

    public TradeInfoPresenter(TradeInfoCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * versionName is an extra request field sent unchanged next to the signed user id, sign and
     * timestamp.
     */
    public void getTradeInfo(String userId, String sign, String timeStamp, String versionName) {
        RetrofitClient.enqueue(RetrofitClient.api().tradeInfo(userId, sign, timeStamp, versionName), new RetrofitClient.Result<TradeInfoBean>() {
            @Override
            public void onSuccess(TradeInfoBean body) {
                callBack.onGetTradeInfoSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onGetTradeInfoError();
            }
        });
    }
}
