/*
 * Reports a recharge order request: the parsed order, or a bare error.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.RechargeBean;

public interface RechargeCallBack {

    void onRechargeRequestSuccess(RechargeBean rechargeBean);

    void onRechargeRequestError();
}
