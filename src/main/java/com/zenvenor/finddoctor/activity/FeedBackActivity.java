/*
 * Collects feedback text and a contact, and posts them to a feedback endpoint as a JSON body. The
 * commit button checks that both fields are non-empty, then calls commit. commit checks
 * connectivity, shows the loading dialog, builds the JSON and posts it. On success it toasts and
 * closes the screen; on a server failure it toasts the message and passes the bean to doFaileHttp.
 * onFinished dismisses the dialog.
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
 * 意见反馈
 */
@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {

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
        titleTv.setText("意见反馈");
        userBean = SqlUtil.getUser();
        // Creates the loading dialog up front, so that dialogShow in commit has a dialog to show.
        loadingDialog = createLoadingDialog(context, null);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.commit_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                exitActivity();
                break;
            }
            case R.id.commit_btn: {
                // Returns instead of breaking, so an empty field stops before commit and no
                // request is sent.
                if (TextUtils.isEmpty(contentEt.getText())) {
                    ToastUtils.showToast("请输入您的意见或建议");
                    return;
                }
                if (TextUtils.isEmpty(connectEt.getText())) {
                    ToastUtils.showToast("请留下您的QQ或微信，方便我们与您联系");
                    return;
                }
                commit();
                break;
            }
            default:
                break;
        }
    }

    private void commit() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        // The map stays empty because every field travels in the JSON body set below.
        Map<String, Object> map = new HashMap<>();
        JSONObject object = new JSONObject();
        try {
            object.put("type", 0);
            object.put("content", contentEt.getText().toString());
            // The contact text goes under userMobile, even though the prompt asks for a QQ or
            // WeChat id.
            object.put("userMobile", connectEt.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/feedback/add");
        params.setBodyContent(object.toString());
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        ToastUtils.showToast("提交成功");
                        // Closes the screen on success; onFinished still runs afterwards and
                        // dismisses the dialog.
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
                // Dismisses the dialog here and again in onFinished, so both paths close it.
                dialogDismiss();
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
}
