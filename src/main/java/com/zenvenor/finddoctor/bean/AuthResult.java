/*
 * Parses a raw result map into resultStatus and the result_code value taken from the &-separated
 * result string. A missing map or missing keys leave the fields null.
 */
package com.zenvenor.finddoctor.bean;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus，以及 result 里的 result_code（200 成功）
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result != null) {
            // For example, "success=true&result_code=200" gives "200", and with removeBrackets,
            // result_code="200" also gives 200 without quotes. A later duplicate pair overwrites
            // an earlier one.
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = pair.substring("result_code=".length());
                    if (removeBrackets) {
                        resultCode = resultCode.replace("\"", "").replace("{", "").replace("}", "");
                    }
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
