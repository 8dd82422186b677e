package com.baidu.platform.comjni.map.cloud;

/**
 * Hands a reply that came in off the main thread to the center, once posted to the main looper.
 */
class c implements Runnable {

    final b callback;
    final String res;

    c(b callback, String res) {
        this.callback = callback;
        this.res = res;
    }

    @Override
    public void run() {
        // Runs after being posted to the main looper, not on the thread that received res.
        this.callback.center.reportReply(res);
    }
}
