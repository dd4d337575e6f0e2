package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 骑行状态: ride status "0" unlocking, "1" riding, "2" ended, "3" broken lock.
 */
public class BikingStateBean extends CommonBean {

    @SerializedName("data")
    private BikingStateDetail bikingStateDetail;

    public BikingStateDetail getBikingStateDetail() {
        return bikingStateDetail;
    }

    public static class BikingStateDetail {
        /** "1" smart lock, "0" hardware (password) lock. */
        @SerializedName("lock_type")
        private String lockType;
        @SerializedName("ride_status")
        private String rideStatus;
        @SerializedName("bike_number")
        private String bikeNumber;
        @SerializedName("ride_time")
        private String rideTime;
        @SerializedName("order_money")
        private String orderMoney;
        @SerializedName("end_total_time")
        private String endTotalTime;
        @SerializedName("remain_money")
        private String remainMoney;
        @SerializedName("used_free_time")
        private int usedFreeTime;
        @SerializedName("left_free_time")
        private int leftFreeTime;

        public String getLockType() {
            return lockType;
        }

        public String getRideStatus() {
            return rideStatus;
        }

        public String getBikeNumber() {
            return bikeNumber;
        }

        public String getRideTime() {
            return rideTime;
        }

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
