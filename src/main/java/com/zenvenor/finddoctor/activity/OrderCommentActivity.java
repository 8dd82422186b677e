/*
 * Page for rating a consultation. The header shows the doctor's name and avatar from the intent.
 * On submit, the text must not be blank. commit then checks the network and the stored user,
 * builds a JSON body from the intent extras, the text, the satisfaction choice and the user id,
 * and posts it to the comment endpoint. Success shows a toast and closes the page. A failed reply
 * shows the server's message and is passed to doFaileHttp. The loading dialog closes when the
 * request finishes.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 评价订单（id）的医生（doctorId）：满意与否和评价内容，发到评论接口（targetType 1 为问诊订单）
 */
@ContentView(R.layout.activity_order_comment)
public class OrderCommentActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.star_group)
    private RadioGroup starGroup;
    @ViewInject(R.id.content_et)
    private EditText contentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("评价");
        nameTv.setText(getIntent().getStringExtra("name"));
        Glide.with(context).load(getIntent().getStringExtra("avatar")).placeholder(R.mipmap.doctor_default_head_ic)
                .error(R.mipmap.doctor_default_head_ic).transform(new GlideCircleTransform(context)).into(headIv);
    }

    @Event(value = {R.id.back, R.id.commit_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.commit_btn:
                // The text is trimmed, so input made only of spaces is rejected, and the trimmed
                // text is what gets sent.
                String content = contentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("请输入评价内容");
                } else {
                    commit(content);
                }
                break;
        }
    }

    private void commit(String content) {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        // The user is read again here instead of reusing the value from initView, so if no user is
        // stored the page goes to login instead of failing on getId.
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            goLogin1();
            return;
        }
        dialogShow();
        // All values are put as strings, for example targetType "1", and the order id, doctor id
        // and name come from the intent extras.
        JSONObject object = new JSONObject();
        try {
            object.put("targetType", "1");
            object.put("targetId", getIntent().getStringExtra("doctorId"));
            object.put("targetName", getIntent().getStringExtra("name"));
            object.put("orderId", getIntent().getStringExtra("id"));
            object.put("commentContent", content);
            // The star is "1" only when radio_good is checked. Any other choice, or no choice
            // (getCheckedRadioButtonId returns -1), gives "0".
            object.put("commentStar", starGroup.getCheckedRadioButtonId() == R.id.radio_good ? "1" : "0");
            object.put("mchId", userBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The comment goes as a raw JSON body through setBodyContent, so the parameter map passed
        // to getRequestParams is empty.
        RequestParams params = Tool.getRequestParams(context, new HashMap<String, Object>(), Constants.GO_COMMENT_ORDER_URL);
        params.setBodyContent(object.toString());
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                // A null bean means the reply could not be parsed, and only the parse-error toast
                // is shown.
                if (bean == null) {
                    httpDataError();
                } else if (bean.isSuccess()) {
                    ToastUtils.showToast("评价成功");
                    exitActivity();
                } else {
                    ToastUtils.showToast(bean.getMessage());
                    doFaileHttp(bean);
                }
            }

            // onFinished also dismisses the dialog; because dialogDismiss checks isShowing first,
            // the second call does nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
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
