/*
 * Sends a signed deposit request with the chosen pay type and passes the reply or a failure on to
 * the DepositCallBack given at construction. Each call is one independent request.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.DepositRequestBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.DepositCallBack;

public class DepositPresenter {

    private final DepositCallBack callBack;

    public DepositPresenter(DepositCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * payType is sent as given, with no check here; the server reply decides the outcome.
     */
    public void doDeposit(String userId, String sign, String timeStamp, String payType) {
        RetrofitClient.enqueue(RetrofitClient.api().deposit(userId, sign, timeStamp, payType), new RetrofitClient.Result<DepositRequestBean>() {
            @Override
            public void onSuccess(DepositRequestBean body) {
                callBack.onDepositSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onDepositError();
            }
        });
    }
}
