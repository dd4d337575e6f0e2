/*
 * Gson model of the deposit order answer; its data reuses RechargeData, so the pay channel and
 * payment parameters are read as for a recharge.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 押金订单, shaped like a recharge order.
 */
public class DepositRequestBean extends CommonBean {

    @SerializedName("data")
    private RechargeBean.RechargeData depositRequest;

    public RechargeBean.RechargeData getDepositRequest() {
        return depositRequest;
    }
}
