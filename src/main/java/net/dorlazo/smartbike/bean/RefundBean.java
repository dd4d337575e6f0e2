/*
 * Gson model of the deposit refund answer. data holds a single state text, and a missing data
 * object leaves getRefund null.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 押金退还: state "1" when the deposit was returned.
 */
public class RefundBean extends CommonBean {

    @SerializedName("data")
    private Refund refund;

    public Refund getRefund() {
        return refund;
    }

    public static class Refund {
        @SerializedName("state")
        private String state;

        public String getState() {
            return state;
        }
    }
}
