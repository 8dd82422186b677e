/*
 * Settings screen for a signed-in user: it shows the stored mobile number, the cache size, the app
 * version and a notice switch, and routes row taps to other screens or to local actions. Three
 * server calls run from here through xUtils: a version check that can open an update dialog whose
 * confirm button hands a download link to a browser, an online-status update, and a logout request
 * whose response clears the local user table, login flags and chat session before the login screen
 * opens. The version name and stored user are read in onCreate and initView, and the click
 * handlers use them later, so those two steps must run first.
 */
package com.zenvenor.finddoctor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.bean.VersionBean;
import com.zenvenor.finddoctor.util.DataCleanManager;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.mobile_tv)private TextView mobileTv;
    @ViewInject(R.id.cache_size_tv)private TextView cacheSizeTv;
    @ViewInject(R.id.title)private TextView titleTv;
    @ViewInject(R.id.version)private TextView version;
    @ViewInject(R.id.getverison_layout)private RelativeLayout getverison_layout;
    @ViewInject(R.id.notice_tragger_iv)private ImageView noticeTraggerIv;

    /**
     * Mirrors the "isNotice" shared preference: initView overwrites this default with the stored
     * value, and each toggle writes the new value back before redrawing the switch icon.
     */
    private boolean isNotice=true;
    /**
     * User row read from the local database in initView; the tie-phone click takes the id from
     * here.
     */
    private UserBean userBean;
    /**
     * Installed version name, compared as a plain string with the server's latest version; it is
     * null if the package lookup failed.
     */
    private  String versionName;
    /**
     * Latest version from the last successful check; the dialog's confirm button reads its url, so
     * it is set before that dialog is first shown.
     */
    private VersionBean versionBean;
    /**
     * Created on the first check that finds a different version and reused after that, so later
     * checks show the release notes from the first one.
     */
    private Dialog mCheckVersionDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Read before initView because initView puts it into the version label.
        versionName = this.getVersionName();
        initView();
    }

    @Override
    protected void initView() {
        TAG = "SettingActivity";
        titleTv.setText("设置");
        // The stored flag is read before setNoticeTragger so that the icon matches the saved state
        // on entry.
        isNotice=Tool.getBooleanShared(context,"isNotice");
        setNoticeTragger();
        setCacheSize();
        // initView needs a stored user row: the next line uses userBean without a null check.
        userBean= SqlUtil.getUser();
        mobileTv.setText(userBean.getMobile());
        version.setText(versionName);
    }

    private void setNoticeTragger(){
        if(isNotice){
            noticeTraggerIv.setImageResource(R.mipmap.tragger_open_ic);
        }else{
            noticeTraggerIv.setImageResource(R.mipmap.tragger_closed_ic);
        }
    }
    /**
     * Any failure while measuring the cache is only printed, and the label keeps its previous
     * text.
     */
    private void setCacheSize(){
        try {
            cacheSizeTv.setText(DataCleanManager.getTotalCacheSize(context));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * xUtils binds this method as the click handler for all eight listed views; the version
     * dialog's buttons go through onClick instead.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.modify_pwd_layout,R.id.notice_tragger_iv,
                    R.id.address_layout,R.id.clear_storage_layout,
                    R.id.tie_phone_layout,R.id.logout_btn,
                    R.id.getverison_layout,R.id.back})
    private void onBtnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.modify_pwd_layout:
                intent = new Intent(context, ModifyPwdActivity.class);
                enterActivity(intent);
                break;
            case R.id.notice_tragger_iv:
                // Flip, persist, then redraw, so the stored preference and the icon stay in step.
                isNotice=!isNotice;
                Tool.setBooleanShared(context,"isNotice",isNotice);
                setNoticeTragger();
                break;
            case R.id.address_layout:
                intent = new Intent(context, AddressListActivity.class);
                enterActivity(intent);
                break;
            case R.id.clear_storage_layout:
                clearStorage();
                break;
            case R.id.tie_phone_layout:
                intent = new Intent(context, TiePhoneActivity.class);
                // The phone is read fresh from the database, while the id comes from the row
                // loaded in initView.
                intent.putExtra("phone", SqlUtil.getUser().getPhone());
                intent.putExtra("id", userBean.getId());
                enterActivity(intent);
                break;
            case R.id.logout_btn:
                // Both requests start back to back and run independently; nothing waits for the
                // status update before the logout request goes out.
                onlineUpdate();
                commit();
                break;
            case R.id.getverison_layout:
                getVersion();
                break;
            case R.id.back:
                exitActivity();
                break;

        }

    }

    /**
     * Handles the two buttons of the version dialog, which createVersionDialog wires to this
     * activity; the base class sees every click first.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.cancel_dialog:
                mCheckVersionDialog.dismiss();
                break;
            case R.id.sure_dialog: //更新
                mCheckVersionDialog.dismiss();
                // The server file path from versionBean is appended as the path query value of the
                // download address.
                openBrowser("http://203.0.113.10:18000/video/upload/download?path="+versionBean.getUrl());
                break;
        }
    }
    /**
     * Opens the url through a chooser. When resolveActivity returns null, no app can view it, so a
     * toast is shown instead of starting an activity that would throw.
     */
    public void openBrowser(String url) { //用浏览器打开指定链接
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        if(intent.resolveActivity(getPackageManager()) != null) {
            intent.resolveActivity(getPackageManager());
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(getApplicationContext(),"请下载浏览器",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends the logout request behind a loading dialog; without a network only the base error
     * handler runs and the user stays signed in.
     */
    private void commit() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            loadingDialog = createLoadingDialog(context, "正在请求，请稍后···");
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            String url ="http://203.0.113.10:17001/logout";
            RequestParams requestParams = Tool.getRequestParams(0,context,map,url);
            Log.e(TAG,"here is request==>"+requestParams.toString());
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e(TAG,"成功"+result);
                    // Any response that parses, whether it reports success or not, leads to the
                    // local logout; a response that cannot be parsed leaves the user signed in.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if(bean!=null){
                        logout();
                    }
                }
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
                    // Runs after both success and error, so the loading dialog closes on every
                    // outcome.
                    dialogDismiss();
                }
            });

        }

    }

    /**
     * Clears local sign-in state first (user table, login flag, token), then signs out of the chat
     * client; the login screen opens only when that sign-out succeeds.
     */
    private void logout() {
        try {
            SqlUtil.db.dropTable(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Tool.setBooleanShared(context, "isLogin", false);
        Tool.setStringShared(context,"token","");
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                Intent intent = new Intent(context, LoginActivity.class);
                enterActivity(intent);
                // Broadcast carrying msg "logout" on this action, for any receiver registered for
                // it.
                Intent logoutMsg = new Intent("com.zenvenor.finddoctor");
                logoutMsg.putExtra("msg", "logout");
                sendBroadcast(logoutMsg);
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "code" + code + " msg: " + message);

            }
        });

    }


    /**
     * Reports the user as offline (status "0"). A parsed failure goes to doFaileHttp, and a
     * success shows nothing.
     */
    private void onlineUpdate() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("id", SqlUtil.getUser().getId());
            map.put("status", "0");
            String url = "http://203.0.113.10:18000/doctorUser/online/updateById";
            RequestParams requestParams = Tool.getRequestParams(context,map,url);
            Log.e(TAG, "here is request==>" + requestParams.toString());
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e(TAG, "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (!bean.isSuccess()) {
                            doFaileHttp(bean);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }
    /**
     * The cache is cleared at once, then a dialog stays up for one second before the toast and the
     * refreshed size. The Handler binds to the calling thread's looper, which is the main thread
     * for a click.
     */
    private void clearStorage() {
        DataCleanManager.clearAllCache(context);
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ToastUtils.showToast("清理成功");
                dialogDismiss();
                setCacheSize();
                super.handleMessage(msg);
            }
        };
        dialogShow();

        handler.sendEmptyMessageDelayed(1,1000);

    }

    /**
     * Returns null when the package lookup fails.
     */
    public String getVersionName() {
        PackageManager manager = this.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
            name = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
    private void getVersion() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("type", "0");
            String url = "http://203.0.113.10:18000/doctor/getnewversion";
            RequestParams requestParams = Tool.getRequestParams(context,map,url);
            Log.e(TAG, "here is request==>" + requestParams.toString());
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e(TAG, "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            versionBean = gson.fromJson(bean.getData(), VersionBean.class);
                            // Any difference from the local name, including a null local name, is
                            // treated as an available update.
                            if (versionBean.getVersion().equals(versionName)){
                                ToastUtils.showToast("已是最新版本");
                            }else {
                                if (mCheckVersionDialog == null) {
                                    mCheckVersionDialog = createVersionDialog(versionBean.getContent());
                                    if (!mCheckVersionDialog.isShowing())
                                        mCheckVersionDialog.show();
                                } else {
                                    if (!mCheckVersionDialog.isShowing())
                                        mCheckVersionDialog.show();
                                }
                            }
                        } else {
                            doFaileHttp(bean);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
    /**
     * Builds the update dialog, which shows the release notes and stretches to screen width. It
     * cannot be cancelled by back or an outside touch, so only its two buttons close it.
     */
    private Dialog createVersionDialog(String str) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(this);
        v = inflater.inflate(R.layout.check_version_dialog, null);
        TextView contentTv = (TextView) v.findViewById(R.id.content_tv);
        contentTv.setText(str);
        TextView cancel = (TextView) v.findViewById(R.id.cancel_dialog);
        TextView sure = (TextView) v.findViewById(R.id.sure_dialog);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

        Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setContentView(v);
        return dialog;
    }
}
