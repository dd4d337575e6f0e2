/*
 * Gson model of the recharge order answer: data names the payment channel and carries the
 * parameters for starting that channel's payment. A missing data object leaves getRechargeData
 * null.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 充值订单: the channel ("alipay" or "wxpay") and its payment parameters.
 */
public class RechargeBean extends CommonBean {

    @SerializedName("data")
    private RechargeData rechargeData;

    public RechargeData getRechargeData() {
        return rechargeData;
    }

    /** Also the deposit order's payload (DepositRequestBean). */
    public static class RechargeData {
        /**
         * pay_src decides which fields of recharge_param are meaningful.
         */
        @SerializedName("pay_src")
        private String paySrc;
        /** For Alipay only sign is set: it holds the whole order string. */
        @SerializedName("recharge_param")
        private CommonPayBillParamsBean rechargeParam;

        public String getPaySrc() {
            return paySrc;
        }

        public CommonPayBillParamsBean getRechargeParam() {
            return rechargeParam;
        }
    }
}
