/*
 * Lets the user bind a mobile number to the account, or change the bound one, by requesting an SMS
 * code and submitting it with the number. initView reads the mode from the "type" extra, the
 * "phone" extra and the account id; the click handler and the network callbacks then read these
 * fields. sendCode posts the number, and on success disables the send button for the current mode
 * and starts mCodeTimer; mCodeHandler turns the timer's messages into button text until the end
 * message re-enables the button. updatePhone submits number, code and id, and in mode 1 a success
 * chains into getUserInfo, which replaces the stored user and opens the next screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.RegisterCodeTimer;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定手机号码
 */
@ContentView(R.layout.activity_tie_phone)
public class TiePhoneActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.old_phone_layout)
    private LinearLayout oldPhoneLayout;

    @ViewInject(R.id.new_phone_layout)
    private LinearLayout newPhoneLayout;

    /**
     * Mode from the "type" extra: 0 for changing an existing binding, 1 for a first binding. It
     * picks the title text, which send button the countdown drives, and whether a successful
     * update exits or refreshes the user.
     */
    private int type = 0;

    /**
     * Filled with the stored user's mobile, though its layout is set to GONE in both modes.
     */
    @ViewInject(R.id.old_phone_et)
    private TextView oldPhoneTv;

    @ViewInject(R.id.new_phone_et)
    private EditText newPhoneEt;

    @ViewInject(R.id.pwd_et)
    private EditText pwdEt;

    /**
     * Code field read by next_btn; codeEt1 is the one read by commit_btn.
     */
    @ViewInject(R.id.code_et)
    private EditText codeEt;

    @ViewInject(R.id.code_et_1)
    private EditText codeEt1;

    @ViewInject(R.id.send_code_btn)
    private TextView sendCodeBtn;

    @ViewInject(R.id.send_code_btn_1)
    private TextView sendCodeBtn1;

    /**
     * Created in initView, started only after a successful code request, and cancelled in
     * onDestroy.
     */
    private RegisterCodeTimer mCodeTimer;

    private UserBean userBean;

    /**
     * Account id sent by updatePhone. It comes from the locally stored user, or from the "id"
     * extra when no user is stored.
     */
    private String id;

    /**
     * Number from the "phone" extra. getUserInfo writes this value into the saved user, not the
     * number typed into newPhoneEt.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing "type" extra defaults to 0, the change-binding mode.
        type = getIntent().getIntExtra("type", 0);
        // getExtras() is dereferenced directly, so the launching intent must carry at least one
        // extra.
        phone = getIntent().getExtras().getString("phone");
        // Passes 60 * 1000 = 60000 and 1000 together with the handler that receives the timer's
        // IN_RUNNING and END_RUNNING messages.
        mCodeTimer = new RegisterCodeTimer(60 * 1000, 1000, mCodeHandler);
        if (type == 0) {
            titleTv.setText("修改手机绑定");
            oldPhoneLayout.setVisibility(View.GONE);
            newPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            titleTv.setText("手机绑定");
            oldPhoneLayout.setVisibility(View.GONE);
            newPhoneLayout.setVisibility(View.VISIBLE);
        }
        // When no user is stored locally, the id must be supplied by the intent instead.
        userBean = SqlUtil.getUser();
        if (userBean != null) {
            id = userBean.getId();
            oldPhoneTv.setText(userBean.getMobile());
        } else {
            id = getIntent().getExtras().getString("id");
        }


    }

    @Event(type = View.OnClickListener.class, value = {R.id.back,
            R.id.commit_btn, R.id.next_btn, R.id.send_code_btn, R.id.send_code_btn_1
    })
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.send_code_btn:
                sendCode(newPhoneEt.getText().toString());
                break;
            case R.id.send_code_btn_1:
                if (TextUtils.isEmpty(newPhoneEt.getText())){
                    ToastUtils.showToast("请输入手机号");
                    break;
                }
                sendCode(newPhoneEt.getText().toString());
                break;
            // The code is checked before the number, so with both fields empty only the code
            // prompt appears.
            case R.id.commit_btn:
                if (TextUtils.isEmpty(codeEt1.getText())) {
                    ToastUtils.showToast("请输入验证码");
                    break;
                }
                if (TextUtils.isEmpty(newPhoneEt.getText())) {
                    ToastUtils.showToast("请输入手机号");
                    break;
                }
                updatePhone(newPhoneEt.getText().toString(), codeEt1.getText().toString());
                break;
            case R.id.next_btn:
                // Only the code is validated here; the number is passed exactly as typed, even
                // when it is empty.
                if (!TextUtils.isEmpty(codeEt.getText())) {
                    updatePhone(newPhoneEt.getText().toString(), codeEt.getText().toString());
                    break;
                }else{
                    ToastUtils.showToast("请输入验证码");
                }
                break;
        }
    }

    /**
     * The phone parameter shadows the field of the same name, so the request carries the typed
     * number and not the intent's number.
     */
    private void updatePhone(String phone,String smsCode){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("mobile", phone);
            map.put("smsCode", smsCode);
            map.put("id",id);
            // Tool.getRequestParams builds the POST from the map and the endpoint; the map carries
            // mobile, smsCode and id.
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:17001/user/updateMobile");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean response = BaseBean.praseJSONObject(result);
                    if (response != null) {
                        if (response.isSuccess()) {
                            // Mode 1 goes on to reload the user and navigate, while mode 0 just
                            // closes the screen.
                            ToastUtils.showToast(type  == 1 ? "绑定成功" : "修改成功");
                            if (type == 1){
                                getUserInfo();
                            }else{
                                exitActivity();
                            }
                        } else {
                            ToastUtils.showToast(response.getMessage());
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // httpError reports the failure; the dialog is dismissed here and again in
                    // onFinished.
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

    /**
     * Called only after a successful first binding. It posts an empty map, so the request has no
     * fields beyond what Tool.getRequestParams adds.
     */
    private void getUserInfo(){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/doctorUser/currentUser");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean response = BaseBean.praseJSONObject(result);
                    if (response != null) {
                        if (response.isSuccess()) {
                            Gson gson = new Gson();
                            // The response's data payload is mapped onto UserBean; if that yields
                            // null, nothing happens apart from onFinished dismissing the dialog.
                            userBean = gson.fromJson(response.getData(), UserBean.class);
                            if (userBean != null) {
                                try {
                                    // Dropping the table first leaves the fetched user as the only
                                    // stored user. A DbException is only printed, and navigation
                                    // still goes ahead.
                                    SqlUtil.db.dropTable(UserBean.class);
                                    userBean.setPhone(phone);
                                    SqlUtil.db.save(userBean);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // A user type of 1 opens MainActivity and any other value opens
                                // PatientChooseFunctionActivity. finish() removes this screen so
                                // Back does not return to it.
                                Intent intent = new Intent(context, userBean.getType() == 1 ? MainActivity.class : PatientChooseFunctionActivity.class);
                                enterActivity(intent);
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(response.getMessage());
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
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

    /**
     * Requests an SMS code for the given number. On a failed response or a null parse result, the
     * button stays enabled and no countdown starts.
     */
    private void sendCode(String phone) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("mobile", phone);
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:17001/code/sms");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean response = BaseBean.praseJSONObject(result);
                    if (response != null) {
                        // The server message is shown whether or not the request succeeded.
                        ToastUtils.showToast(response.getMessage());
                        if (response.isSuccess()) {
                            // Disables the send button that belongs to the current mode, which is
                            // the same button mCodeHandler later updates.
                            if (type == 0) {
                                sendCodeBtn.setEnabled(false);
                            } else {
                                sendCodeBtn1.setEnabled(false);
                            }
                            mCodeTimer.start();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep posting messages to mCodeHandler after the
        // screen is gone.
        mCodeTimer.cancel();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, which
     * is the main thread, so handleMessage may touch views.
     */
    Handler mCodeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // While the timer runs, msg.obj supplies the text shown on the disabled button.
                case RegisterCodeTimer.IN_RUNNING:
                    if (type == 0) {
                        sendCodeBtn.setText(msg.obj.toString());
                    } else {
                        sendCodeBtn1.setText(msg.obj.toString());
                    }

                    break;
                // At the end the button becomes clickable again and takes its final text from
                // msg.obj.
                case RegisterCodeTimer.END_RUNNING:
                    if (type == 0) {
                        sendCodeBtn.setEnabled(true);
                        sendCodeBtn.setText(msg.obj.toString());
                    } else {
                        sendCodeBtn1.setEnabled(true);
                        sendCodeBtn1.setText(msg.obj.toString());
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
