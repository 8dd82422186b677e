/*
 * Counts down and reports each tick and the finish to a Handler as messages, with what set to
 * IN_RUNNING or END_RUNNING and obj set to the button text.
 */
package com.zenvenor.finddoctor.util;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 验证码倒计时：每秒发 IN_RUNNING（剩余秒数），结束时发 END_RUNNING
 */
public class RegisterCodeTimer extends CountDownTimer {

    public static final int IN_RUNNING = 1001;
    public static final int END_RUNNING = 1002;
    private final Handler handler;

    public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the remaining time, so 59400 ms left shows as 59 followed by the
        // seconds suffix.
        handler.obtainMessage(IN_RUNNING, (millisUntilFinished / 1000) + "秒").sendToTarget();
    }

    @Override
    public void onFinish() {
        // Sent once at the end, carrying the resend text for the button.
        handler.obtainMessage(END_RUNNING, "重新发送").sendToTarget();
    }
}
