/*
 * Defines the callback for a share request, which receives the parsed reply or an error without
 * details.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.ShareBean;

public interface ShareToCallBack {

    void onShareSuccess(ShareBean shareBean);

    void onShareError();
}
