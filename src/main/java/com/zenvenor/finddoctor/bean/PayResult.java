/*
 * Copies the resultStatus and result entries out of a raw payment-result map into read-only
 * strings. A key missing from the map leaves that field null.
 */
package com.zenvenor.finddoctor.bean;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus（9000 成功）、result、memo
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null instead of throwing, so callers must null-check
        // resultStatus before comparing it.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
