/*
 * Declares the server endpoints for Retrofit: each method becomes a POST to its path, with its
 * @Field arguments form-encoded, and Gson parses the JSON answer into the bean named in the Call
 * type. RetrofitClient.api() builds the implementation. The extra fields of each request follow
 * the user_id, sign and timestamp trio.
 */
package net.dorlazo.smartbike.network;

import net.dorlazo.smartbike.bean.BikeBean;
import net.dorlazo.smartbike.bean.BikingStateBean;
import net.dorlazo.smartbike.bean.DepositRequestBean;
import net.dorlazo.smartbike.bean.LoginBean;
import net.dorlazo.smartbike.bean.RechargeBean;
import net.dorlazo.smartbike.bean.RefundBean;
import net.dorlazo.smartbike.bean.ReturnBikeBean;
import net.dorlazo.smartbike.bean.ShareBean;
import net.dorlazo.smartbike.bean.TradeInfoBean;
import net.dorlazo.smartbike.bean.UnlockBean;
import net.dorlazo.smartbike.bean.UserInfoBean;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's requests: form posts signed with user_id, sign and timestamp (the server takes the
 * owner id from its own settings). Paths are relative to Constants.getServerUrl().
 */
public interface ApiService {

    /**
     * The only request without user_id or sign: it sends just the phone number, and its answer
     * supplies the user id the other requests need.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginBean> login(@Field("phone") String phone);

    /**
     * Like the signed requests, with the app's version name as an extra field.
     */
    @FormUrlEncoded
    @POST("trade/info")
    Call<TradeInfoBean> tradeInfo(@Field("user_id") String userId, @Field("sign") String sign,
                                  @Field("timestamp") String timeStamp, @Field("version") String versionName);

    @FormUrlEncoded
    @POST("user/info")
    Call<UserInfoBean> userInfo(@Field("user_id") String userId, @Field("sign") String sign,
                                @Field("timestamp") String timeStamp);

    /**
     * The search box is given by two corners, lon1/lat1 and lon2/lat2, all sent as strings.
     */
    @FormUrlEncoded
    @POST("bike/search")
    Call<BikeBean> searchBike(@Field("user_id") String userId, @Field("sign") String sign,
                              @Field("timestamp") String timeStamp, @Field("lon1") String lon1, @Field("lat1") String lat1,
                              @Field("lon2") String lon2, @Field("lat2") String lat2);

    /**
     * Sends the bike number with the rider's current lon and lat, all as text.
     */
    @FormUrlEncoded
    @POST("bike/unlock")
    Call<UnlockBean> unlock(@Field("user_id") String userId, @Field("sign") String sign,
                            @Field("timestamp") String timeStamp, @Field("bike_number") String bikeNumber,
                            @Field("lon") String lon, @Field("lat") String lat);

    /**
     * Sends no bike number, so the ride is identified only through user_id.
     */
    @FormUrlEncoded
    @POST("bike/state")
    Call<BikingStateBean> bikingState(@Field("user_id") String userId, @Field("sign") String sign,
                                      @Field("timestamp") String timeStamp);

    /**
     * Takes the same fields as unlock; the answer is a ReturnBikeBean, which can be put in a
     * Bundle.
     */
    @FormUrlEncoded
    @POST("bike/return")
    Call<ReturnBikeBean> returnBike(@Field("user_id") String userId, @Field("sign") String sign,
                                    @Field("timestamp") String timeStamp, @Field("bike_number") String bikeNumber,
                                    @Field("lon") String lon, @Field("lat") String lat);

    /**
     * pay_type names the channel and sum the amount, both as text; the answer is the order to pay.
     */
    @FormUrlEncoded
    @POST("pay/recharge")
    Call<RechargeBean> recharge(@Field("user_id") String userId, @Field("sign") String sign,
                                @Field("timestamp") String timeStamp, @Field("pay_type") String payType,
                                @Field("sum") String sum);

    /**
     * Like recharge but without a sum, so the amount is set by the server; the answer has the
     * recharge order's shape.
     */
    @FormUrlEncoded
    @POST("pay/deposit")
    Call<DepositRequestBean> deposit(@Field("user_id") String userId, @Field("sign") String sign,
                                     @Field("timestamp") String timeStamp, @Field("pay_type") String payType);

    /**
     * Sends only the common fields; whether money came back is in the answer's state.
     */
    @FormUrlEncoded
    @POST("pay/refund")
    Call<RefundBean> refund(@Field("user_id") String userId, @Field("sign") String sign,
                            @Field("timestamp") String timeStamp);

    @FormUrlEncoded
    @POST("share")
    Call<ShareBean> share(@Field("user_id") String userId, @Field("sign") String sign,
                          @Field("timestamp") String timeStamp);

    /** A multipart form that FeedBackPresenter assembles. */
    @POST("feedback")
    Call<ResponseBody> feedBack(@Body RequestBody form);
}
