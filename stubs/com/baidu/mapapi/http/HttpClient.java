/*
 * Stand-in for the Baidu map SDK's HTTP client (not served here): the auth token the SDK holds
 * (none until setAuthToken gives one, as the SDK's key check would), the phone info sent along, and
 * the callback a request answers.
 */
package com.baidu.mapapi.http;

import android.os.Build;

import com.baidu.mapsdkplatform.comjni.util.AppMD5;

public class HttpClient {

    public enum HttpStateError {
        NETWORK_ERROR,
        SERVER_ERROR
    }

    public static abstract class ProtoResultCallback {
        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }

    private static String authToken;

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }

    /** url parameters that tell the server about the device */
    public static String getPhoneInfo() {
        return "&os=android&sv=" + Build.VERSION.SDK_INT + "&mb=" + AppMD5.encodeUrlParamsValue(Build.MODEL);
    }
}
