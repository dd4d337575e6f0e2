/*
 * Reports a feedback post: the raw response body, or a bare error.
 */
package net.dorlazo.smartbike.network.callBack;

import okhttp3.ResponseBody;

public interface FeedBackCallBack {

    void onFeedBackSuccess(ResponseBody responseBody);

    void onFeedBackError();
}
