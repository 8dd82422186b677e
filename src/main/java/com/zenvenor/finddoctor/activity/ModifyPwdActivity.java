/*
 * Changes the user's password: the commit button checks that all three fields are filled and that
 * the two new entries match, then commit posts the stored user's id with the old and new
 * passwords. The response message is shown; on success the screen closes, otherwise the response
 * goes to doFaileHttp. userBean is read in initView and used by commit, so initView must run
 * before any commit.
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_pwd)
public class ModifyPwdActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.old_pwd_et)
    private EditText oldPwdEt;
    @ViewInject(R.id.new_pwd_et)
    private EditText newPwdEt;
    @ViewInject(R.id.sure_pwd_et)
    private EditText surePwdEt;

    /**
     * Current user, read once from SqlUtil in initView; commit uses only its id.
     */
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
        titleTv.setText("修改密码");

        userBean = SqlUtil.getUser();

    }

    @Event(value = {R.id.back, R.id.commit_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.commit_btn:

                // The checks run in order and stop at the first failure, so only one toast
                // appears; for example, an empty old password is reported even when the two new
                // entries also differ.
                if (TextUtils.isEmpty(oldPwdEt.getText())) {
                    ToastUtils.showToast("请输入旧密码");
                    return;
                }
                if (TextUtils.isEmpty(newPwdEt.getText())) {
                    ToastUtils.showToast("请输入新密码");
                    return;
                }
                if (TextUtils.isEmpty(surePwdEt.getText())) {
                    ToastUtils.showToast("请再次输入新密码");
                    return;
                }
                // The entries are compared as exact strings, so case and spaces count: "abc" and
                // "abc " do not match.
                if (!surePwdEt.getText().toString().equals(newPwdEt.getText().toString())) {
                    ToastUtils.showToast("新密码两次输入不一致");
                    return;
                }

                commit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交
     */
    private void commit() {
        // With no network nothing is sent and no dialog has been shown yet, so there is nothing to
        // close.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<>();
        map.put("id", userBean.getId());
        map.put("oldPassword", oldPwdEt.getText().toString());
        map.put("newPassword", newPwdEt.getText().toString());
        RequestParams params = Tool.getRequestParams(1, context, map, "http://203.0.113.10:17001/user/updatePassword");
        // Only the URI is logged so the passwords stay out of the log
        Log.e(TAG, "here is request==>" + params.getUri());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("请求成功", "成功" + s);
                BaseBean baseBean = BaseBean.praseJSONObject(s);
                // If the response cannot be parsed, no toast is shown and only the dialog is
                // closed, in onFinished.
                if (baseBean != null) {
                    ToastUtils.showToast(baseBean.getMessage());
                    if (baseBean.isSuccess()) {
                        // The screen closes only on success, so after a failure the typed
                        // passwords stay in place for another try.
                        exitActivity();
                    } else {
                        doFaileHttp(baseBean);
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
                dialogDismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // Runs after success or error, so the dialog opened in commit is closed in either
            // case.
            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });

    }
}
