/*
 * Defines the callback for returning a bike, which receives either the parsed reply or an error
 * without details.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.ReturnBikeBean;

public interface ReturnBikeCallBack {

    void onReturnBikeSuccess(ReturnBikeBean returnBikeBean);

    void onReturnBikeError();
}
