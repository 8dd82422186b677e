/*
 * Stand-in for the Alipay SDK's PayTask (billing, not to be had here). Every payment answers unpaid
 * (resultStatus 6001, cancelled by the user); only a test's own call to payNext() makes the next
 * payment, that one alone, answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean payNext;

    public PayTask(Activity activity) {
    }

    /** for tests: the next payV2 call answers paid */
    public static synchronized void payNext() {
        payNext = true;
    }

    /**
     * Shows no payment screen, unlike the Alipay SDK's payV2.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = payNext;
            payNext = false;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}
