/* Stand-in for the NOS cloud upload SDK com.netease.cloud.nos.android (not served here): a bad upload request. */
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {

    public InvalidParameterException(String message) {
        super(message);
    }
}
