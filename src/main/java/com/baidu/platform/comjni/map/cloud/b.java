package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {

    final a_2 a;

    b(a_2 center) {
        this.a = center;
    }


    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        // A network error is reported as -3, and every other failure as 1. Both go out as an empty
        // result of the current type.
        if (error == HttpClient.HttpStateError.NETWORK_ERROR) {
            this.a.a(-3);
        } else {
            this.a.a(1);
        }

    }

    @Override
    public void onSuccess(String res) {
        this.a.h = res;
        // If the reply arrives off the main thread, it is posted to the main-looper handler.
        if (this.a.a()) {
            this.a.f(res);
        } else {
            this.a.g.post(new c(this, res));
        }
    }

}
