/* Stand-in for the NOS cloud upload SDK com.netease.cloud.nos.android (not served here): its log. */
package com.netease.cloud.nos.android.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
