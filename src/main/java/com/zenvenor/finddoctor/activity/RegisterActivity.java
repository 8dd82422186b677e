/*
 * Registers an account with a mobile number, an SMS code, a password and a role chosen in a radio
 * group. The send-code button checks the number and posts it to the SMS endpoint. On success it
 * disables itself and starts a 60-second RegisterCodeTimer, whose messages to mCodeHandler update
 * the button text and re-enable it at the end. The register button checks the inputs and posts
 * them. On success it returns the phone, password and role to the calling activity through
 * setResult and closes. initView must run before onDestroy, which cancels the timer.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {


    @ViewInject(R.id.phone_et)
    private EditText phone_et;

    @ViewInject(R.id.pwd_et)
    private EditText pwdEt;

    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;

    /**
     * 0 when radio1 is checked and 1 for radio2; goRegister sends it as "1" or "3", and the result
     * intent carries the raw int.
     */
    private int type = 0;

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.top_ic)
    private ImageView topIv;

    @ViewInject(R.id.send_code_btn)
    private TextView sendCodeBtn;//发送验证码
    @ViewInject(R.id.code_et)
    private EditText codeEt;

    @ViewInject(R.id.register_tv)
    private TextView register_tv;


    /**
     * Built in initView and cancelled in onDestroy, so it must exist before the activity is
     * destroyed.
     */
    private RegisterCodeTimer mCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCodeTimer.cancel();
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * timer messages are handled there and may touch views. IN_RUNNING only updates the button
     * text; END_RUNNING also re-enables the button.
     */
    Handler mCodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                sendCodeBtn.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                sendCodeBtn.setEnabled(true);
                sendCodeBtn.setText(msg.obj.toString());
            }
        }
    };


    @Override
    protected void initView() {
        super.initView();

        loadingDialog = createLoadingDialog(context, null);
        //创建于1分钟的倒计时
        mCodeTimer = new RegisterCodeTimer(60000L, 1000L, mCodeHandler);


        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other id leaves type unchanged.
                switch (i) {
                    case R.id.radio1:
                        type = 0;
                        break;
                    case R.id.radio2:
                        type = 1;
                        break;
                }
            }
        });
    }

    @Event(value = {R.id.back, R.id.login_btn, R.id.register_tv, R.id.send_code_btn},
            type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            // Checks run in order: empty phone, phone format, empty code, empty password. The
            // first failure shows a toast and returns without sending anything.
            case R.id.login_btn:                //注册
                String phone = phone_et.getText().toString().trim();
                String password = pwdEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号码");
                    return;
                }
                if (!Tool.isMobileNO(phone)) {
                    ToastUtils.showToast("手机号码输入有误");
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入验证码");
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("请输入密码");
                    return;
                }
                goRegister(phone, password, code);
                break;
            case R.id.register_tv:
                // Opens RegisterXieYiActivity on top of this screen; the form keeps its contents.
                Intent intent = new Intent(this, RegisterXieYiActivity.class);
                startActivity(intent);
                break;

            case R.id.send_code_btn:
                // Only the phone number is needed to request a code, and it is checked the same
                // way as for registration.
                String phoneToCode = phone_et.getText().toString().trim();
                if (TextUtils.isEmpty(phoneToCode)) {
                    ToastUtils.showToast("请输入手机号码");
                    return;
                }

                if (!Tool.isMobileNO(phoneToCode)) {
                    ToastUtils.showToast("手机号码输入有误");
                    return;
                }
                sendCode(phoneToCode);
                break;
        }
    }

    private void sendCode(String phone) {
        // Offline: nothing is sent and the button stays enabled.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("mobile", phone);
            RequestParams params = Tool.getRequestParams(context, map,
                    "http://203.0.113.10:17001/code/sms");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if (baseBean != null) {
                        // The server message is shown for both success and refusal.
                        ToastUtils.showToast(baseBean.getMessage());
                        if (baseBean.isSuccess()) {
                            // The button is disabled only after the server accepts, so a failed
                            // send can be retried at once; END_RUNNING from the timer re-enables
                            // it.
                            sendCodeBtn.setEnabled(false);
                            mCodeTimer.start();//开始倒计时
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
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }

    private void goRegister(final String phone, final String password, final String code) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("mobile", phone);
            map.put("password", password);
            // Example: radio2 gives type 1, which is sent as "1"; radio1, or no change from the
            // default 0, is sent as "3".
            map.put("type", type == 1 ? "1" : "3");
            map.put("smsCode", code);
            RequestParams params = Tool.getRequestParams(context, map,
                    "http://203.0.113.10:17001/register/ajax/mobile");
            // 参数里含有密码，只记录地址
            Log.e(TAG, "here is request==>" + params.getUri());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.isSuccess()) {
                            ToastUtils.showToast("注册成功");
                            // The caller receives RESULT_OK with the extras "phone", "password"
                            // and "type" (the int 0 or 1).
                            Intent intent = new Intent();
                            intent.putExtra("phone", phone);
                            intent.putExtra("password", password);
                            intent.putExtra("type", type);
                            setResult(RESULT_OK, intent);
                            exitActivity();
                        } else {
                            // On refusal the screen stays open with the inputs kept, so the user
                            // can correct them and try again.
                            ToastUtils.showToast(bean.getMessage());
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
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }
}
