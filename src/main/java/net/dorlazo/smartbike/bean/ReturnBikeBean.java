/*
 * Gson model of the return-bike answer. Its detail holds the order money, the total ride time, the
 * money left, and the used and remaining free-ride counts. Both classes implement Serializable so
 * the whole answer fits in a Bundle. BikingStateBean's detail extends ReturnBikeDetail, so an
 * ended ride is read with the same getters.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Description 还车结果; travels to MainActivity in a Bundle, hence Serializable.
 */
public class ReturnBikeBean extends CommonBean implements Serializable {

    @SerializedName("data")
    private ReturnBikeDetail returnBikeDetail;

    public ReturnBikeDetail getReturnBikeDetail() {
        return returnBikeDetail;
    }

    public static class ReturnBikeDetail implements Serializable {
        @SerializedName("order_money")
        private String orderMoney;
        @SerializedName("end_total_time")
        private String endTotalTime;
        @SerializedName("remain_money")
        private String remainMoney;
        /**
         * These counts are ints, so absent free-time fields read as 0 rather than null.
         */
        @SerializedName("used_free_time")
        private int usedFreeTime;
        @SerializedName("left_free_time")
        private int leftFreeTime;

        public String getOrderMoney() {
            return orderMoney;
        }

        public String getEndTotalTime() {
            return endTotalTime;
        }

        public String getRemainMoney() {
            return remainMoney;
        }

        public int getUsedFreeTime() {
            return usedFreeTime;
        }

        public int getLeftFreeTime() {
            return leftFreeTime;
        }
    }
}
