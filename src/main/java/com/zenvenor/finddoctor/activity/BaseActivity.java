/*
 * Base class for the app's pages. onCreate sets context and TAG, and subclasses call initView
 * after injecting their views so the stored user gets loaded. It provides a loading dialog that
 * shows only when loadingDialog is set and the page is not finishing, plus navigation wrappers and
 * toasts for no network, a failed request and a parse error. doFaileHttp handles a 401 reply by
 * clearing the saved login and opening the login page. onDestroy closes any dialog that is still
 * open.
 */
package com.zenvenor.finddoctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;

/**
 * 所有页面的基类：上下文、登录用户、加载框和网络错误提示
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    protected Context context;
    /**
     * Set to the subclass's simple name, for example "ChatActivity", and used as the tag in that
     * page's log lines.
     */
    protected String TAG;
    protected UserBean userBean;
    protected Dialog loadingDialog;
    /** 加载框里的文字（createLoadingDialog 之后可改，如下载进度） */
    protected TextView tipTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        TAG = getClass().getSimpleName();
    }

    /**
     * Subclasses override this and call super first, so userBean is loaded from SqlUtil before
     * they use it.
     */
    protected void initView() {
        userBean = SqlUtil.getUser();
    }

    protected void getUserBean() {
        userBean = SqlUtil.getUser();
    }

    /** 收起软键盘 */
    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Returns a new dialog that the user can cancel, without assigning it to loadingDialog; the
     * caller must store it there. It also replaces tipTextView, so text updates go to the most
     * recently created dialog. An empty msg keeps the layout's default text.
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        tipTextView = (TextView) view.findViewById(R.id.tip_tv);
        if (!TextUtils.isEmpty(msg)) {
            tipTextView.setText(msg);
        }
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        return dialog;
    }

    protected void dialogShow() {
        // The isFinishing check keeps a dialog from being shown over a page that is already
        // closing.
        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void dialogDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void enterActivity(Intent intent) {
        startActivity(intent);
    }

    protected void enterActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    protected void exitActivity() {
        finish();
    }

    /** 页面用 setOnClickListener(this) 时在子类里处理点击 */
    @Override
    public void onClick(View v) {
    }

    protected void noNetError() {
        ToastUtils.showToast("网络未连接，请检查网络");
    }

    protected void httpError(Throwable ex) {
        ToastUtils.showToast("网络请求失败，请稍后再试");
    }

    protected void httpDataError() {
        ToastUtils.showToast("数据解析出错");
    }

    protected void goLogin() {
        goLogin1();
    }

    /** 登录失效（401）时清除登录状态并回到登录页 */
    protected void doFaileHttp(BaseBean bean) {
        // Only code 401 is handled; any other failure code does nothing here, and callers show the
        // message themselves. FLAG_ACTIVITY_CLEAR_TOP brings back an existing LoginActivity in the
        // task and closes the pages above it, instead of stacking another copy.
        if (bean.getCode() == 401) {
            Tool.setBooleanShared(context, "isLogin", false);
            Tool.setStringShared(context, "token", "");
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            enterActivity(intent);
        }
    }

    /** 未登录时去登录页 */
    protected void goLogin1() {
        enterActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not stay attached after the
        // page's window is gone.
        dialogDismiss();
        super.onDestroy();
    }
}
