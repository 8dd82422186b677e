package com.baidu.platform.comjni.map.cloud;

/**
 * Hands a reply that came in off the main thread to the center, once posted to the main looper.
 */
class c implements Runnable {

    final b a;
    final String res;

    c(b callback, String res) {
        this.a = callback;
        this.res = res;
    }

    @Override
    public void run() {
        this.a.a.f(res);
    }
}
