/*
 * Resets a forgotten password with a phone number and an SMS code. The send-code button checks the
 * phone number and posts it; on success it disables itself and starts a countdown timer, whose
 * messages to mCodeHandler update the button text and enable it again at the end. The confirm
 * button checks the phone number, the code and the new password, then posts all three. On success
 * it returns the phone number, the new password and the caller's "type" extra as an OK result and
 * closes the screen.
 */
package com.zenvenor.finddoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.RegisterCodeTimer;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends BaseActivity {

    @ViewInject(R.id.phone_et)
    private EditText phone_et;

    @ViewInject(R.id.pwd_et)
    private EditText pwdEt;

    @ViewInject(R.id.code_et)
    private EditText codeEt;

    @ViewInject(R.id.send_code_btn)
    private TextView sendCodeBtn;

    @ViewInject(R.id.top_ic)
    private ImageView topIv;

    @ViewInject(R.id.title)
    private TextView titleTv;
    /**
     * The countdown is created once in initView and reused for every send, and it is cancelled in
     * onDestroy.
     */
    private RegisterCodeTimer mCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        loadingDialog = createLoadingDialog(context, null);
        // Passes 60 * 1000 = 60000 and 1000, plus the handler that turns the timer's messages into
        // button text.
        mCodeTimer = new RegisterCodeTimer(60 * 1000, 1000, mCodeHandler);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.login_btn, R.id.send_code_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            // Checks run in a fixed order and only the first failure is shown: empty phone,
            // invalid phone, empty code, empty password.
            case R.id.login_btn:
                String phone = phone_et.getText().toString().trim();
                String password = pwdEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号码");
                } else if (!Tool.isMobileNO(phone)) {
                    ToastUtils.showToast("手机号码输入有误");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入验证码");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("请输入密码");
                } else {
                    forgetPassword(phone, password, code);
                }

                break;
            // Asking for a code needs only a valid phone number, not the code or the password.
            case R.id.send_code_btn:
                phone = phone_et.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号码");
                } else if (!Tool.isMobileNO(phone)) {
                    ToastUtils.showToast("手机号码输入有误");
                } else {
                    sendCode(phone);
                }
                break;
        }
    }

    private void sendCode(String phone) {
        // When offline, it returns before showing the dialog, so there is nothing to dismiss.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);

        RequestParams requestParams = Tool.getRequestParams(context, params, "http://203.0.113.10:17001/code/sms");

        Log.e(TAG, "here is request==>" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    ToastUtils.showToast(bean.getMessage());
                    // The countdown starts only when the server reports success. A failure only
                    // shows the server's message, and a response that cannot be parsed shows
                    // nothing.
                    if (bean.isSuccess()) {
                        sendCodeBtn.setEnabled(false);
                        mCodeTimer.start();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpError(ex);
                // The dialog is dismissed here and again in onFinished, which runs after the error
                // callback as well.
                dialogDismiss();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    private void forgetPassword(String phone, String password, String code) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        // The server gets the new password and the SMS code together with the phone number in one
        // request.
        params.put("newPassword", password);
        params.put("smsCode", code);
        RequestParams requestParams = Tool.getRequestParams(context, params, "http://203.0.113.10:17001/forget/mobile");

        // only the address is logged, the body carries the new password
        Log.e(TAG, "here is request==>" + requestParams.getUri());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    ToastUtils.showToast(bean.getMessage());
                    // The phone number and the new password go back to the calling screen.
                    if (bean.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        intent.putExtra("password", password);
                        // Passes the caller's own "type" extra back unchanged, or 0 if the caller
                        // sent none.
                        intent.putExtra("type", getIntent().getIntExtra("type", 0));
                        setResult(Activity.RESULT_OK, intent);
                        // The result is set before the screen closes, so the caller receives
                        // RESULT_OK with this data.
                        exitActivity();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpError(ex);
                dialogDismiss();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it sends no more messages to the handler after the screen is
        // gone.
        mCodeTimer.cancel();
    }

    /**
     * Gets the countdown's messages on the thread that created the handler. While it is running,
     * only the text changes; the button stays disabled until END_RUNNING arrives, which blocks a
     * second send in the meantime.
     */
    Handler mCodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                // The timer supplies the display text in msg.obj.
                sendCodeBtn.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                // The end message enables the button again and sets its final text.
                sendCodeBtn.setEnabled(true);
                sendCodeBtn.setText(msg.obj.toString());
            }
        }
    };

}
