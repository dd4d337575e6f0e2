/*
 * Gson model of the phone login answer: besides status and msg, data carries the user id, which
 * ApiService's other requests send as user_id, and a token.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 手机号登录: the user id and a new token.
 */
public class LoginBean extends CommonBean {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("token")
        private String token;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}
