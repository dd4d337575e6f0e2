/*
 * Gson model of the unlock answer. When the server accepts, data carries the bike number and, for
 * a password lock, the code that opens it.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 开锁结果: no data when the unlock is refused (msg says why).
 */
public class UnlockBean extends CommonBean {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** Empty for a smart lock, which the server opens itself. */
        @SerializedName("bike_pswd")
        private String bikePswd;
        @SerializedName("bike_number")
        private String bikeNumber;

        public String getBikePswd() {
            return bikePswd;
        }

        public String getBikeNumber() {
            return bikeNumber;
        }
    }
}
