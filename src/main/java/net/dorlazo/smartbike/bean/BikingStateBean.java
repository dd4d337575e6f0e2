/*
 * Gson model of the ride state answer. Its data object extends the returned-bike detail, so one
 * parse gives both the live ride fields (lock type, ride status, bike number, ride time) and, once
 * the ride has ended, the order money, total time, remaining money and free-time counts.
 */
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

    /** The ride's state; an ended ride carries the same finish fields as a returned bike. */
    public static class BikingStateDetail extends ReturnBikeBean.ReturnBikeDetail {
        /** "1" smart lock, "0" hardware (password) lock. */
        @SerializedName("lock_type")
        private String lockType;
        @SerializedName("ride_status")
        private String rideStatus;
        @SerializedName("bike_number")
        private String bikeNumber;
        /**
         * ride_time is kept as the server's text; no unit or format is applied here.
         */
        @SerializedName("ride_time")
        private String rideTime;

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
    }
}
