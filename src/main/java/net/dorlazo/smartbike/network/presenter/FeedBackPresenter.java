/*
 * Builds one multipart form for a feedback report, sends it, and passes the raw response body or a
 * failure on to the FeedBackCallBack. The form is built in this order: the signed identity fields,
 * the ids and bike number, the location when it is known, then every part of the caller's own
 * multipart body. Nothing is kept between calls.
 */
package net.dorlazo.smartbike.network.presenter;

import net.dorlazo.smartbike.network.RetrofitClient;
import net.dorlazo.smartbike.network.callBack.FeedBackCallBack;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FeedBackPresenter {

    private final FeedBackCallBack callBack;

    public FeedBackPresenter(FeedBackCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Sends one multipart form: the signed fields, then the parts of the screen's form (remarks
     * and the optional photo). A null location is left out.
     */
    public void doFeedBack(String userId, String sign, String timeStamp, String ids, String bikeNumber,
                           RequestBody body, String lon, String lat) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", userId)
                .addFormDataPart("sign", sign)
                .addFormDataPart("timestamp", timeStamp)
                .addFormDataPart("ids", ids)
                .addFormDataPart("bike_number", bikeNumber);
        // Both coordinates must be present; if either one is null, neither is added.
        if (lon != null && lat != null) {
            builder.addFormDataPart("lon", lon).addFormDataPart("lat", lat);
        }
        // body must really be a MultipartBody, or the cast throws ClassCastException. Its parts
        // are copied after the fields above, so they always come last in the form.
        for (MultipartBody.Part part : ((MultipartBody) body).parts()) {
            builder.addPart(part);
        }
        RetrofitClient.enqueue(RetrofitClient.api().feedBack(builder.build()), new RetrofitClient.Result<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                callBack.onFeedBackSuccess(responseBody);
            }

            @Override
            public void onError() {
                callBack.onFeedBackError();
            }
        });
    }
}
