/*
 * Reports a deposit order request: the parsed order, or a bare error.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.DepositRequestBean;

public interface DepositCallBack {

    void onDepositSuccess(DepositRequestBean depositRequestBean);

    void onDepositError();
}
