/*
 * Defines the callback that receives a refund request's parsed reply, or an error without details.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.RefundBean;

public interface RefundCallBack {

    void onRefundSuccess(RefundBean refundBean);

    void onRefundError();
}
