/*
 * Wraps the result map that the Alipay SDK returns: the constructor copies its resultStatus,
 * result and memo entries, and a key absent from the map leaves its field null. The result is read
 * by comparing resultStatus with the codes above.
 */
package net.dorlazo.smartbike.bean;

import java.util.Map;

/**
 * @Description 支付宝支付结果: resultStatus "9000" paid, "6001" cancelled, "4000" failed.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
