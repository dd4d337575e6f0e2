/*
 * Sends a signed recharge request with a pay type and a sum, and passes the parsed reply or a
 * failure on to the RechargeCallBack. Nothing is kept between calls.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.RechargeBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.RechargeCallBack;

public class RechargePresenter {

    private final RechargeCallBack callBack;

    public RechargePresenter(RechargeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * sum is a string that is sent without any parsing or range check; any validation has to
     * happen before this call.
     */
    public void doRecharge(String userId, String sign, String timeStamp, String payType, String sum) {
        RetrofitClient.enqueue(RetrofitClient.api().recharge(userId, sign, timeStamp, payType, sum), new RetrofitClient.Result<RechargeBean>() {
            @Override
            public void onSuccess(RechargeBean body) {
                callBack.onRechargeRequestSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onRechargeRequestError();
            }
        });
    }
}
