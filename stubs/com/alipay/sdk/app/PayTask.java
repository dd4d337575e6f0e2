// Stand-in for the Alipay SDK's PayTask (not served by any registry here): a billing stand-in that
// always answers unpaid (resultStatus "6001"), unless a test's own call to setNextResultForTest
// sets the status of the next payV2 answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 answers this status once, then answers unpaid again. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResult = resultStatus;
    }

    private static synchronized String takeNextResult() {
        String status = nextResult;
        nextResult = null;
        return status;
    }

    /** Called off the main thread by the app; answers at once. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored here, while the real SDK uses the order string to
        // open its payment screen.
        String status = takeNextResult();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status != null ? status : "6001");
        result.put("result", "");
        result.put("memo", status != null ? "set by test" : "payment service is a stand-in here; not paid");
        return result;
    }
}
