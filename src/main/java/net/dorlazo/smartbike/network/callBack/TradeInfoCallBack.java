/*
 * Defines the callback for the trade-info request, which receives the parsed reply or an error
 * without details.
 */
package net.dorlazo.smartbike.network.callBack;

import net.dorlazo.smartbike.bean.TradeInfoBean;

public interface TradeInfoCallBack {

    void onGetTradeInfoSuccess(TradeInfoBean tradeInfoBean);

    void onGetTradeInfoError();
}
