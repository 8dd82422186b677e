/* Stand-in for the NOS cloud upload SDK com.netease.cloud.nos.android (not served here): a running upload. */
package com.netease.cloud.nos.android.core;

import java.util.concurrent.Future;

public class UploadTaskExecutor {

    private final Future<CallRet> task;

    UploadTaskExecutor(Future<CallRet> task) {
        this.task = task;
    }

    /** waits for the upload and returns its result */
    public CallRet get() {
        try {
            return task.get();
        } catch (Exception e) {
            return new CallRet(0, String.valueOf(e));
        }
    }
}
