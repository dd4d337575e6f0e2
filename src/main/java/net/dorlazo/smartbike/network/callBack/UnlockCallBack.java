/*
 * Defines the callback for an unlock request, which receives the parsed reply or an error without
 * details.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.UnlockBean;

public interface UnlockCallBack {

    void onUnlockSuccess(UnlockBean unlockBean);

    void onUnlockError();
}
