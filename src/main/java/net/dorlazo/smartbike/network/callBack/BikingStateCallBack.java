/*
 * Reports a ride state request: the parsed answer, or a bare error.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.BikingStateBean;

public interface BikingStateCallBack {

    void onGetStateSuccess(BikingStateBean bikingStateBean);

    void onGetStateError();
}
