/*
 * Runs the payment screen for a consultation order: it makes sure an order id exists, shows the
 * price and a countdown, then charges the order through one of two payment SDKs and marks it paid
 * on the server. initView reads the launch extras and, when no orderId was passed, calls
 * createOrder, whose response fills orderId later; onCreate then starts getPrice and getTime
 * alongside it. The pay button sends orderId and the selected type to payOrder, which starts the
 * Alipay SDK on a worker thread, with the result posted back to mHandler, or hands a request to
 * the WeChat SDK. A 9000 status in mHandler or a code 0 broadcast caught by MyBroadCastReciver
 * both lead to goPay, which posts the new order status and opens PaySuccessActivity. orderId and
 * type are shared between the UI callbacks and the network callbacks.
 */
package com.zenvenor.finddoctor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.AuthResult;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.PayResult;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Uses userBean, context, loadingDialog, TAG and the dialog, navigation and error helpers, none of
 * which are declared in this class.
 */
public class PayActivity extends BaseActivity{
    /**
     * Values for Message.what that select a branch in mHandler; the pay branch is posted by the
     * Alipay worker thread in payOrder.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private RadioButton radio_zfb;
    private RadioButton radio_wx;
    /**
     * Sent as payType and re-checked in payOrder's callback: 4 takes the PayTask branch and 3
     * takes the PayReq branch. The initial 4 holds until radio_wx is checked.
     */
    private int type = 4;
    /**
     * Doctor id from the launch intent, sent as doctorId by createOrder and AddRelation; doctorId
     * below is only forwarded to PaySuccessActivity.
     */
    private String id;
    private String doctorId;
    private TextView price;
    private TextView price2;
    private TextView jifen;
    private TextView name;
    private IWXAPI api;
    private MyBroadCastReciver myBroadCastReciver;
    private CountdownView time;
    /**
     * Comes from the launch intent or from the createOrder response. Staying empty makes the pay
     * button close the screen instead of paying.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();

        // The two radios are kept mutually exclusive by hand. Unchecking the other one fires its
        // listener with isChecked false, which returns at once, so there is no loop and type keeps
        // the last checked choice.
        radio_zfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    type = 4;
                    radio_wx.setChecked(false);
                }
            }
        });
        radio_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    type = 3;
                    radio_zfb.setChecked(false);
                }
            }
        });
        // Both requests run alongside createOrder, which initView may already have started, and
        // each one shows and dismisses the shared loading dialog on its own.
        getPrice();
        getTime();

    }
    @Override
    protected void initView() {
        super.initView();
        // Built before createOrder runs at the end of this method, because that request calls
        // dialogShow.
        loadingDialog = createLoadingDialog(this, "");
        // Used only by the type 3 branch of payOrder to send the PayReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        id = getIntent().getStringExtra("id");
        doctorId = getIntent().getStringExtra("doctorId");
        orderId = getIntent().getStringExtra("orderId");
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        radio_zfb = (RadioButton) findViewById(R.id.radio_zfb);
        radio_wx = (RadioButton) findViewById(R.id.radio_wx);
        time = (CountdownView) findViewById(R.id.time);
        price = (TextView) findViewById(R.id.price);
        price2 = (TextView) findViewById(R.id.price2);
        jifen = (TextView) findViewById(R.id.jifen);
        name = (TextView) findViewById(R.id.name);
        // The same "name" extra is read again in goPay and forwarded to PaySuccessActivity.
        name.setText(getIntent().getExtras().getString("name"));
        title.setText("支付方式");
        back.setOnClickListener(this);
        Button pay = (Button) findViewById(R.id.pay);
        pay.setOnClickListener(this);
        // The order is created only when the caller did not pass one. Its id arrives
        // asynchronously, so a pay click before the response arrives sees an empty orderId and
        // leaves.
        if(TextUtils.isEmpty(orderId)){
            createOrder();
        }

        // This receiver carries the WeChat-side success signal into goPay. It is registered here
        // and unregistered in onDestroy, so it stays live for the activity's whole lifetime.
        IntentFilter intentFilter = new IntentFilter("pay_result_weixin");
        myBroadCastReciver = new MyBroadCastReciver();
        registerReceiver(myBroadCastReciver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                exitActivity();
                break;
            case R.id.pay:
                // An empty id means createOrder failed, found no "id" in its data, or has not
                // answered yet. In each case the user gets a toast and the screen closes.
                if(TextUtils.isEmpty(orderId)){
                    ToastUtils.showToast("生成订单失败！");
                    exitActivity();
                }else{
                    payOrder(orderId);
                }
                break;
        }
    }
    /**
     * Reads an int extra with the same key as the action. Only 0 continues to goPay; any other
     * code is ignored and leaves the user on this screen to try again.
     */
    private class MyBroadCastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras() is dereferenced directly, so the broadcast is expected to carry an
            // extras bundle.
            int code = intent.getExtras().getInt("pay_result_weixin");
            if (code == 0) {
               goPay();
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadCastReciver);
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * no-arg Handler binds to the main looper. handleMessage can therefore touch views and start
     * requests even when the message comes from the Alipay worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status decides the outcome; any value other than the one checked
                    // below falls through silently, so the user can press pay again.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        goPay();

                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Posts doctorId, memberId and the literal type and status values as request parameters, and
     * on success continues to goPay. A null parsed bean is not reported to the user here.
     */
    private void AddRelation(){
        if (!HttpUtil.isNetworkConnected(PayActivity.this)) {
            noNetError();
        } else {
            userBean = SqlUtil.getUser();
            if (userBean == null) {
                goLogin1();
            } else {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                map.put("doctorId", id);
                map.put("memberId", userBean.getId());
                // The "30" and "1" values are sent unchanged.
                map.put("type", "30");
                map.put("status", "1");
                RequestParams params = Tool
                        .getRequestParams(context, map,
                                "http://203.0.113.10:18000/member/add_relation");
                Log.e(TAG, "here is request==>"
                        + params.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("请求成功", "成功" + result);
                        BaseBean bean = BaseBean
                                .praseJSONObject(result);
                        if (bean != null) {
                            if (bean.isSuccess()) {
                                goPay();

                            } else {
                                ToastUtils.showToast(bean.getMessage());
                                doFaileHttp(bean);
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                        dialogDismiss();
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
    /**
     * Finishes a payment on the server side: it sends orderId with orderStatus "5" as a JSON body,
     * and on success replaces this screen with PaySuccessActivity. Both the Alipay path through
     * mHandler and the WeChat path through the receiver end here.
     */
    private void goPay(){
        if (!HttpUtil.isNetworkConnected(PayActivity.this)) {
            noNetError();
        } else {
            userBean = SqlUtil.getUser();
            if (userBean == null) {
                // Without a stored user the status change is not sent; the login screen opens
                // instead and this screen stays behind it.
                Intent intent = new Intent(context, LoginActivity.class);
                enterActivity(intent);
            } else {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                JSONObject object = new JSONObject();
                try {
                    // put only throws for a null key or a non-finite number, so with these literal
                    // keys and strings the catch is not reached.
                    object.put("id", orderId);
                    object.put("orderStatus", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestParams params = Tool
                        .getRequestParams(context, map,
                                "http://203.0.113.10:18000/inquiry/order/editOrderStatus");
                // The parameter map is empty, so the order id and status travel only in this JSON
                // body.
                params.setBodyContent(object.toString());

                Log.e("DoctorFragment", "here is request==>"
                        + params.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("请求成功", "成功" + result);
                        dialogDismiss();
                        BaseBean bean = BaseBean
                                .praseJSONObject(result);
                        if (bean != null) {
                            if (bean.isSuccess()) {
                                // The "name" and "level" extras are copied straight from the
                                // launching intent; exitActivity then removes this screen so that
                                // back does not return to a paid order.
                                Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                                intent.putExtra("doctorId",doctorId);
                                intent.putExtra("name",getIntent().getStringExtra("name"));
                                intent.putExtra("level",getIntent().getStringExtra("level"));
                                enterActivity(intent);
                                exitActivity();
                            } else {
                                ToastUtils.showToast(bean.getMessage());
                                doFaileHttp(bean);
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
        }
    }

    /**
     * Asks the server to open an order for doctor id and the current member, and stores the
     * returned id in orderId. orderType and the IP and memo fields are sent as fixed literals.
     */
    private void createOrder() {
        if (!HttpUtil.isNetworkConnected(PayActivity.this)) {
            noNetError();
        } else {
            userBean = SqlUtil.getUser();
            if (userBean == null) {
                Intent intent = new Intent(context, LoginActivity.class);
                enterActivity(intent);
            } else {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                JSONObject object = new JSONObject();
                try {
                    object.put("orderType", "0");
                    object.put("doctorId", id);
                    object.put("memberId", userBean.getId());
                    object.put("memberIpAddress", "127.0.0.1");
                    object.put("memberMemo", "test");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestParams params = Tool
                        .getRequestParams(context, map,
                                "http://203.0.113.10:18000/inquiry/order/initiateOrder");
                // All order fields go in the JSON body; the map passed to getRequestParams is
                // empty.
                params.setBodyContent(object.toString());

                Log.e("PayActivity", "here is request==>"
                        + object.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("PayActivity", "成功" + result);
                        dialogDismiss();
                        BaseBean bean = BaseBean
                                .praseJSONObject(result);
                        if (bean != null) {
                            if (bean.isSuccess()) {
                                try {
                                    // The response data is parsed as a JSON object string. If it
                                    // does not parse, or has no "id", orderId stays empty and a
                                    // later pay click ends the screen.
                                    JSONObject object = new JSONObject(bean.getData());
                                    if(object.has("id")){
                                        orderId = object.getString("id");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(bean.getMessage());
                                doFaileHttp(bean);
                            }
                        } else {
                             httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
        }
    }
    /**
     * Asks the server to prepare a payment for order id with the current type. The response is
     * read according to type: an Alipay order string under "result", or the fields of a WeChat
     * PayReq.
     */
    private void payOrder(String id) {
        if (!HttpUtil.isNetworkConnected(PayActivity.this)) {
            noNetError();
        } else {
            userBean = SqlUtil.getUser();
            if (userBean == null) {
                Intent intent = new Intent(context, LoginActivity.class);
                enterActivity(intent);
            } else {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                map.put("id", id);
                // The int becomes a query string, for example type 4 gives payType "4".
                map.put("payType", type + "");
                RequestParams params = Tool
                        .getRequestParams(context, map,
                                "http://203.0.113.10:18000/doctor/pay/payOrder");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("PayActivity", "成功" + result);
                        dialogDismiss();
                        BaseBean bean = BaseBean
                                .praseJSONObject(result);
                        if (bean != null) {
                            if (bean.isSuccess()) {
                                try {
                                    JSONObject object = new JSONObject(bean.getData());
                                    // type is read when the response arrives, not when the request
                                    // was sent, so the branch follows whichever radio is checked
                                    // at that moment.
                                    if(type == 4){
                                        // Without a "result" field nothing is started and no
                                        // message is shown.
                                        if(object.has("result")){
                                            final String orderInfo = object.getString("result");   // 订单信息

                                            Runnable payRunnable = new Runnable() {

                                                @Override
                                                public void run() {
                                                    // payV2 blocks until the Alipay flow returns, which
                                                    // is why it runs on payThread. Its result map is
                                                    // posted to mHandler so the check and goPay run back
                                                    // on the main thread.
                                                    PayTask alipay = new PayTask(PayActivity.this);
                                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                                    Message msg = new Message();
                                                    msg.what = SDK_PAY_FLAG;
                                                    msg.obj = result;
                                                    mHandler.sendMessage(msg);
                                                }
                                            };

                                            // 必须异步调用
                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();
                                        }
                                    }else if(type == 3){
                                        // Each field is copied from its lowercase key in the
                                        // response. One missing key throws JSONException into the
                                        // catch below, and then no request is sent.
                                        PayReq req = new PayReq();
                                        req.appId = object.getString("appid");
                                        req.partnerId = object.getString("partnerid");
                                        req.prepayId = object.getString("prepayid");
                                        req.nonceStr = object.getString("noncestr");
                                        req.timeStamp = object.getString("timestamp");
                                        req.packageValue = object.getString("package");
                                        req.sign = object.getString("sign");
                                        req.extData = "app data"; // optional
                                        // Nothing here waits on sendReq; the only success signal
                                        // handled afterwards is the pay_result_weixin broadcast
                                        // caught by MyBroadCastReciver.
                                        api.sendReq(req);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(bean.getMessage());
                                doFaileHttp(bean);
                            }
                        } else {
                             httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
        }
    }
    /**
     * Reads the "Inquiry_graphic" value owned by "doctor" and shows it, formatted by
     * Tool.MoneyFormate, in the price, price2 and jifen views. It runs only when a user is stored;
     * otherwise the views keep their layout text and no login is forced.
     */
    private void getPrice() {
        if (!HttpUtil.isNetworkConnected(PayActivity.this)) {
            noNetError();
        } else {
            userBean = SqlUtil.getUser();
            if (userBean != null) {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                map.put("code", "Inquiry_graphic");
                map.put("ownerId", "doctor");
                RequestParams params = Tool
                        .getRequestParams(context, map,
                                Constants.GET_DOCTOR_PRICE);
                Log.e("DoctorFragment", "here is request==>"
                        + params.toString());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("GET_DOCTOR_PRICE", "成功" + result);
                        dialogDismiss();
                        BaseBean bean = BaseBean
                                .praseJSONObject(result);
                        if (bean != null) {
                            // An unsuccessful bean is dropped without a toast, and a missing
                            // "value" key leaves the three views unchanged.
                            if (bean.isSuccess()) {

                                try {
                                    JSONObject object = new JSONObject(bean.getData());
                                    if(object.has("value")){
                                        price.setText(Tool.MoneyFormate(object.getString("value")));
                                        price2.setText(Tool.MoneyFormate(object.getString("value")));
                                        jifen.setText(Tool.MoneyFormate(object.getString("value")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
        }
    }
    /**
     * Uses the same endpoint as getPrice but asks for the "pay_timeOut" value, which starts the
     * CountdownView. As in getPrice, it does nothing without a stored user.
     */
    private void getTime() {
        if (!HttpUtil.isNetworkConnected(PayActivity.this)) {
            noNetError();
        } else {
            userBean = SqlUtil.getUser();
            if (userBean != null) {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                map.put("code", "pay_timeOut");
                map.put("ownerId", "doctor");
                RequestParams params = Tool
                        .getRequestParams(context, map,
                                Constants.GET_DOCTOR_PRICE);
                Log.e("DoctorFragment", "here is request==>"
                        + params.toString());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("GET_DOCTOR_PRICE", "成功" + result);
                        dialogDismiss();
                        BaseBean bean = BaseBean
                                .praseJSONObject(result);
                        if (bean != null) {
                            if (bean.isSuccess()) {

                                try {
                                    JSONObject object = new JSONObject(bean.getData());
                                    if(object.has("value")){
                                        // value is in minutes
                                        int t = object.getInt("value") * 60 * 1000;
                                        // The countdown starts only after this response arrives,
                                        // so its start lags the screen opening by the request
                                        // time.
                                        time.start(t);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        httpError(ex);
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
        }
    }
}
