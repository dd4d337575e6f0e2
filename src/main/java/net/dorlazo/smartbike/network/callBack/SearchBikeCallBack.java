/*
 * Defines the callback for a bike search by position, which receives the parsed reply or a bare
 * error.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.BikeBean;

public interface SearchBikeCallBack {

    void onSearchSuccessResult(BikeBean bikeBean);

    void onSearchError();
}
