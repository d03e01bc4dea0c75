/*
 * Pulls resultStatus and result out of the raw result map; a null map or a missing key leaves the
 * matching field null.
 */
package com.mellebex.xiaomi.ailpay;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回的结果（键 resultStatus、result）。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
