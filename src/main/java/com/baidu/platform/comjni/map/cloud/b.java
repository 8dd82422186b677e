/*
 * Receives the HTTP outcome of one a_2 request: failures become empty results carrying a status,
 * and successful bodies are kept in lastReply, then handled on the main thread.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {

    final a_2 center;

    b(a_2 center) {
        this.center = center;
    }


    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        // NETWORK_ERROR maps to status -3, every other error to 1.
        if (error == HttpClient.HttpStateError.NETWORK_ERROR) {
            this.center.reportEmpty(-3);
        } else {
            this.center.reportEmpty(1);
        }

    }

    @Override
    public void onSuccess(String res) {
        this.center.lastReply = res;
        // Handled directly only on the main thread; otherwise work is posted to the handler tied
        // to the main looper.
        if (this.center.isMainThread()) {
            this.center.reportReply(res);
        } else {
            this.center.handler.post(new c(this, res));
        }
    }

}
