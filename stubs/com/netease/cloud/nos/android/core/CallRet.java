/* Stand-in for the NOS cloud upload SDK com.netease.cloud.nos.android (not served here): an upload's result. */
package com.netease.cloud.nos.android.core;

public class CallRet {

    private final int httpCode;
    private final String response;

    CallRet(int httpCode, String response) {
        this.httpCode = httpCode;
        this.response = response;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }
}
