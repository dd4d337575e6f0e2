/*
 * Gson model of the share answer: data carries the link, title and description for a share card.
 * If the answer has no data object, getShareDetail returns null and none of the three can be read.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 分享内容
 */
public class ShareBean extends CommonBean {

    @SerializedName("data")
    private ShareDetail shareDetail;

    public ShareDetail getShareDetail() {
        return shareDetail;
    }

    public static class ShareDetail {
        @SerializedName("share_url")
        private String shareUrl;
        @SerializedName("share_title")
        private String shareTitle;
        @SerializedName("share_description")
        private String shareDescription;

        public String getShareUrl() {
            return shareUrl;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public String getShareDescription() {
            return shareDescription;
        }
    }
}
