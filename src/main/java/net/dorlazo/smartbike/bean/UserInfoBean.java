/*
 * Gson model of the user info answer. Its data object holds profile fields (nick name, avatar
 * address) and account state: the certification, deposit and admin flags, balance, deposit amount,
 * riding state and free riding time. Everything except the free time is kept as the server's
 * string, so flags and amounts are compared as texts, not numbers, and a missing field is null.
 * freeBikingTime is an int and reads 0 when absent.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 用户信息: account state under "data"; flags and amounts come as text.
 */
public class UserInfoBean extends CommonBean {

    @SerializedName("data")
    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    public static class UserData {
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("avatar_url")
        private String avatarUrl;
        @SerializedName("is_cert")
        private String isCert;
        @SerializedName("deposit_state")
        private String depositState;
        @SerializedName("is_pass_admin")
        private String isPassAdmin;
        @SerializedName("money")
        private String money;
        @SerializedName("deposit")
        private String deposit;
        /** "0" idle, "1" riding, "2" the server is unlocking. */
        @SerializedName("biking_state")
        private String bikingState;
        @SerializedName("free_biking_time")
        private int freeBikingTime;

        public String getNickName() {
            return nickName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getIsCert() {
            return isCert;
        }

        public String getDepositState() {
            return depositState;
        }

        public String getIsPassAdmin() {
            return isPassAdmin;
        }

        public String getMoney() {
            return money;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getBikingState() {
            return bikingState;
        }

        public int getFreeBikingTime() {
            return freeBikingTime;
        }
    }
}
