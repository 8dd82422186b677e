/*
 * Collects a complaint text and a contact handle and posts them as a JSON body to the feedback
 * endpoint. onBtnClick validates both fields and only then calls commit, whose callback closes the
 * screen on success or shows the server's message on failure.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 在线投诉
 */
@ContentView(R.layout.activity_tousu)
public class TouSuActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.content_et)
    private EditText contentEt;

    @ViewInject(R.id.connect_et)
    private EditText connectEt;

    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("在线投诉");
        userBean = SqlUtil.getUser();
        // Assigns the inherited loadingDialog field during initView, before any submit can happen.
        loadingDialog = createLoadingDialog(context, null);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.commit_btn})
    private void onBtnClick(View view){
        switch (view.getId()){
            case R.id.back:
                exitActivity();
                break;
            case R.id.commit_btn:
                // The content is checked before the contact field, so with both empty only the
                // content prompt shows.
                if (TextUtils.isEmpty(contentEt.getText())){
                    ToastUtils.showToast("请输入您的意见或建议");
                    break;
                }
                if (TextUtils.isEmpty(connectEt.getText())){
                    ToastUtils.showToast("请留下您的QQ或微信，方便我们与您联系");
                    break;
                }
                commit();
                break;

        }
    }

    private void commit(){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            // The map stays empty; every field travels in the JSON body set on the request below.
            Map<String, Object> map = new HashMap<>();
            JSONObject object = new JSONObject();
            try {
                // type is always 1. userMobile carries whatever the contact field holds, which the
                // prompt asks to be a QQ or WeChat id.
                object.put("type",1);
                object.put("content",contentEt.getText().toString());
                object.put("userMobile",connectEt.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/feedback/add");
            // The JSON text becomes the request body, while the URL and any defaults come from
            // Tool.getRequestParams.
            params.setBodyContent(object.toString());
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean response = BaseBean.praseJSONObject(result);
                    if (response != null) {
                        if (response.isSuccess()) {
                            ToastUtils.showToast("提交成功");
                            exitActivity();
                        } else {
                            ToastUtils.showToast(response.getMessage());
                            // On a server-side failure, the message is shown first and then the
                            // response is passed to doFaileHttp.
                            doFaileHttp(response);
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                    // The dialog is dismissed here and again in onFinished, which runs after
                    // either outcome.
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
