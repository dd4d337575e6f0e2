/*
 * Gson model for a response whose "data" object describes the merchant. That object carries the
 * name, deposit, minimum balance, charging mode, fee, ID-card and admin check flags, download URL,
 * splash push settings and a card URL. The outer bean extends CommonBean and holds one TradeInfo
 * parsed from "data". TradeInfo maps each JSON key through @SerializedName to a field with a
 * different Java name. All values are kept as strings, so callers must parse numbers and flags
 * themselves.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Description 商家信息
 */

public class TradeInfoBean extends CommonBean implements Serializable{


    /**
     * Filled from the "data" key; Gson leaves it null when the response lacks that key.
     */
    @Expose
    @SerializedName("data")
    private TradeInfo tradeInfo;


    /**
     * May return null, so check it before reading its fields.
     */
    public TradeInfo getTradeInfo() {
        return tradeInfo;
    }

    public void setTradeInfo(TradeInfo tradeInfo) {
        this.tradeInfo = tradeInfo;
    }


    /**
     * Embeds TradeInfo's own toString, so logging this bean prints every inner field.
     */
    @Override
    public String toString() {
        return "TradeInfoBean{" +
                "tradeInfo=" + tradeInfo +
                '}';
    }

    /**
     * Non-static inner class, so creating one in code requires an outer TradeInfoBean instance.
     */
    public class TradeInfo {

        @Expose
        @SerializedName("name")
        private String tradeName;
        /**
         * The JSON key is "deposit"; renaming the Java field is harmless, but changing the
         * annotation value stops this field from being parsed.
         */
        @Expose
        @SerializedName("deposit")
        private String depositAccount;
        @Expose
        @SerializedName("balance")
        private String minimumBalance;
        /**
         * Holds the raw "mode_id" value as text, not a parsed number.
         */
        @Expose
        @SerializedName("mode_id")
        private String chargingMode;
        @Expose
        @SerializedName("fee")
        private String feeUnit;
        /**
         * The check_idcard and check_admin flags arrive as strings, so comparisons must use string
         * values, not booleans.
         */
        @Expose
        @SerializedName("check_idcard")
        private String checkIsVerification;
        @Expose
        @SerializedName("check_admin")
        private String checkIsAdmin;
        @Expose
        @SerializedName("down_url")
        private String downUrl;

        /**
         * The four push_ fields configure the splash push; push_show is the display flag and is
         * kept as a string.
         */
        @Expose
        @SerializedName("push_show")
        private String isShowSplashPush;
        @Expose
        @SerializedName("push_title")
        private String splashPushTitle;
        @Expose
        @SerializedName("push_img")
        private String splashPushImageUrl;
        @Expose
        @SerializedName("push_url")
        private String splashClickUrl;


        private String card_url;

        public String getCard_url() {
            return card_url;
        }

        public void setCard_url(String card_url) {
            this.card_url = card_url;
        }

        public String getTradeName() {
            return tradeName;
        }

        public void setTradeName(String tradeName) {
            this.tradeName = tradeName;
        }

        public String getDepositAccount() {
            return depositAccount;
        }

        public void setDepositAccount(String depositAccount) {
            this.depositAccount = depositAccount;
        }

        public String getMinimumBalance() {
            return minimumBalance;
        }

        public void setMinimumBalance(String minimumBalance) {
            this.minimumBalance = minimumBalance;
        }

        public String getChargingMode() {
            return chargingMode;
        }

        public void setChargingMode(String chargingMode) {
            this.chargingMode = chargingMode;
        }

        public String getFeeUnit() {
            return feeUnit;
        }

        public void setFeeUnit(String feeUnit) {
            this.feeUnit = feeUnit;
        }

        public String getCheckIsVerification() {
            return checkIsVerification;
        }

        public void setCheckIsVerification(String checkIsVerification) {
            this.checkIsVerification = checkIsVerification;
        }

        public String getCheckIsAdmin() {
            return checkIsAdmin;
        }

        public void setCheckIsAdmin(String checkIsAdmin) {
            this.checkIsAdmin = checkIsAdmin;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getSplashPushTitle() {
            return splashPushTitle;
        }

        public void setSplashPushTitle(String splashPushTitle) {
            this.splashPushTitle = splashPushTitle;
        }

        public String getSplashPushImageUrl() {
            return splashPushImageUrl;
        }

        public void setSplashPushImageUrl(String splashPushImageUrl) {
            this.splashPushImageUrl = splashPushImageUrl;
        }

        public String getSplashClickUrl() {
            return splashClickUrl;
        }

        public void setSplashClickUrl(String splashClickUrl) {
            this.splashClickUrl = splashClickUrl;
        }

        /**
         * Reads the push_show flag, so callers decide whether to show the splash push by comparing
         * its string value.
         */
        public String getIsShowSplashPush() {
            return isShowSplashPush;
        }

        public void setIsShowSplashPush(String isShowSplashPush) {
            this.isShowSplashPush = isShowSplashPush;
        }

        /**
         * Lists fields in declaration order with card_url last; add any new field here too so logs
         * stay complete.
         */
        @Override
        public String toString() {
            return "TradeInfo{" +
                    "tradeName='" + tradeName + '\'' +
                    ", depositAccount='" + depositAccount + '\'' +
                    ", minimumBalance='" + minimumBalance + '\'' +
                    ", chargingMode='" + chargingMode + '\'' +
                    ", feeUnit='" + feeUnit + '\'' +
                    ", checkIsVerification='" + checkIsVerification + '\'' +
                    ", checkIsAdmin='" + checkIsAdmin + '\'' +
                    ", downUrl='" + downUrl + '\'' +
                    ", isShowSplashPush='" + isShowSplashPush + '\'' +
                    ", splashPushTitle='" + splashPushTitle + '\'' +
                    ", splashPushImageUrl='" + splashPushImageUrl + '\'' +
                    ", splashClickUrl='" + splashClickUrl + '\'' +
                    ", card_url='" + card_url + '\'' +
                    '}';
        }
    }
}
