/* Stand-in for the chat service's callback (com.hyphenate, not served here). */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String message);
}
