/*
 * Sends a signed deposit-refund request and passes the parsed reply or a failure on to the
 * RefundCallBack given at construction. Each call is one independent request.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.bean.RefundBean;
import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.RefundCallBack;

public class RefundPresenter {

    private final RefundCallBack callBack;

    public RefundPresenter(RefundCallBack callBack) {
        this.callBack = callBack;
    }

    public void doRefund(String userId, String sign, String timeStamp) {
        RetrofitClient.enqueue(RetrofitClient.api().refund(userId, sign, timeStamp), new RetrofitClient.Result<RefundBean>() {
            @Override
            public void onSuccess(RefundBean body) {
                callBack.onRefundSuccess(body);
            }

            @Override
            public void onError() {
                callBack.onRefundError();
            }
        });
    }
}
