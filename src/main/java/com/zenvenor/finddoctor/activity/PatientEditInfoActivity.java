/*
 * Lets a patient view and edit their profile: nickname, avatar, gender, birthday and region.
 * initView loads the stored user from the local database, fills the views, builds the gender popup
 * and gallery config, and starts an async fetch of the region tree that later builds the city
 * popup. Each edit sets the shared type field and then calls commit, which sends that one field to
 * the edit endpoint and, on success, updates userBean and saves it locally. An avatar goes through
 * a chain: gallery callback, handler message 101, goUpLoad for a token, message 102, upLoad to
 * object storage, message 104, then commit with the remote URL.
 */
package com.zenvenor.finddoctor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.AreaBean;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.loader.GlideImageLoader;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.ChooseCityWindow;
import com.zenvenor.finddoctor.view.ChooseGenderWindow;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 编辑资料页面
 */
@ContentView(R.layout.activity_patient_edit_info)
public class PatientEditInfoActivity extends BaseActivity {
    /**
     * These views are filled when x.view().inject(this) runs in onCreate, so initView and every
     * handler must run after that call.
     */
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.nick_tv)
    private TextView nickTv;
    @ViewInject(R.id.main)
    private View mainView;
    @ViewInject(R.id.account_tv)
    private TextView accountTv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.age_tv)
    private TextView ageTv;
    @ViewInject(R.id.gender_tv)
    private TextView genderTv;
    @ViewInject(R.id.area_tv)
    private TextView areaTv;
    @ViewInject(R.id.auth_status_tv)
    private TextView authStatusTv;

    /**
     * Both the storage and the camera permission requests use this one code, so
     * onRequestPermissionsResult can't tell which permission a result belongs to.
     */
    private final int PERMISSIONS_REQUEST_GALLERY = 8;
    /**
     * Local copy of the signed-in user, read in initView; commit's success callback changes one
     * field on it and writes it back with saveOrUpdate.
     */
    private UserBean userBean;
    /**
     * Built in initView with whatever iHandlerCallBack holds at that moment, so initGallery has to
     * run first.
     */
    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;
    /**
     * Stays null until the region tree request succeeds and initAreaWindow runs; the area click
     * checks for null.
     */
    private ChooseCityWindow chooseCityWindow;
    private ChooseGenderWindow chooseGenderWindow;

    /**
     * Handed to the gallery builder as the selected-path list; onSuccess clears it and adds the
     * newly picked path.
     */
    private List<String> path = new ArrayList<String>();
    /**
     * Holds the picked local file path during the upload, then is replaced in upLoad's onSuccess
     * by the remote URL, which commit sends as the avatar.
     */
    private String imagePath1 = "";
    /**
     * commit reads this both when building the request and again in its success callback, so it
     * must still hold the same value when the response arrives.
     */
    private int type = 0;  //0：昵称，1：头像，2：性别，3：生日，4：地区

    /**
     * Defaults only; onYearMonthDayPicker overwrites all three from the device clock each time the
     * picker opens, and the age calculation compares against them.
     */
    private int currentYear = 2019;
    private int currentMonth = 1;
    private int currentDay = 1;
    /**
     * Whole years computed from the picked birthday; shown in ageTv but never sent to the server.
     */
    private int age = 0;

    /**
     * The picker's year, month and day strings joined with no separator; this exact string is what
     * commit sends as the birthday.
     */
    private String birthday;
    /**
     * Region tree parsed from the server response and handed to ChooseCityWindow.
     */
    private List<AreaBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initGallery must come before initView, because the gallery config captures
        // iHandlerCallBack when it is built; reversing them would build it with a null callback.
        initGallery();
        initView();
    }


    @Override
    protected void initView() {
        super.initView();
        title.setText("编辑资料");
        // Later lines read this object without a null check, so a stored user is required when
        // this screen opens.
        userBean = SqlUtil.getUser();
        if (TextUtils.isEmpty(userBean.getNickName())) {
            nickTv.setText("暂无");
        } else {
            nickTv.setText(userBean.getNickName());
        }
        nameTv.setText(userBean.getName());
        accountTv.setText(Tool.getPhoneNumber2(userBean.getMobile()));
        ageTv.setText(Tool.getAge(userBean.getBirthday()));
        genderTv.setText(Tool.getSex(userBean.getSex()));
        areaTv.setText(userBean.getAreaName());
        // Verification status mapping: 0 or 3 shows unverified, 1 shows in progress, and any other
        // value shows verified; the auth_layout click uses the same mapping.
        if (userBean.getNameVerified() == 0 || userBean.getNameVerified() == 3) {
            authStatusTv.setText("未认证");
        } else if (userBean.getNameVerified() == 1) {
            authStatusTv.setText("认证中");
        } else {
            authStatusTv.setText("已认证");
        }
        // Avatar is drawn circular, and the default head icon shows both while loading and when
        // the URL fails.
        Glide.with(context)
                .load(userBean.getAvatar())
                .placeholder(R.mipmap.patient_default_head_ic)
                .error(R.mipmap.patient_default_head_ic)
                .transform(new GlideCircleTransform(context))
                .into(headIv);
        // The gender popup reports its choice through message codes: 102 means male and sends "1",
        // 103 means female and sends "2"; the label changes before the server replies.
        chooseGenderWindow = new ChooseGenderWindow(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 102:
                        genderTv.setText("男");
                        type = 2;
                        commit("1");
                        break;

                    case 103:
                        genderTv.setText("女");
                        type = 2;
                        commit("2");
                        break;
                }
            }
        });
        // Single image only, cropped to 1:1 at 500x500, with a camera button; the head click
        // rebuilds this with isOpenCamera(false) before opening.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .provider("com.zenvenor.finddoctor.fileProvider")   // provider
                .pathList(path)                         // 记录已选的图片
                .multiSelect(false)                      // 是否多选
                .multiSelect(false, 3)    // 配置是否多选的同时 配置多选数量
                .maxSize(3)                             // 配置多选时 的多选数量
                .crop(true)                             // 开启裁剪功能
                .crop(true, 1, 1, 500, 500)   // 配置裁剪功能的参数，裁剪比例 1:1
                .isShowCamera(true)                     // 是否显示相机按钮
                .filePath("/Gallery/Pictures")          // 图片存放路径
                .build();
        // Runs asynchronously, so the area popup only exists once this request has succeeded.
        getArea();
    }


    /**
     * xUtils binds this method as the click listener for every id in the list during injection.
     */
    @Event(value = {R.id.back, R.id.age_layout, R.id.nick_name_layout,
            R.id.gender_layout, R.id.area_layout, R.id.head_iv, R.id.auth_layout}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;

            case R.id.age_layout:
                onYearMonthDayPicker(mainView);
                break;

            case R.id.gender_layout:
                chooseGenderWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.area_layout:
                // Before the region tree has loaded, or if its request failed, tapping the area
                // row does nothing.
                if (chooseCityWindow != null) {
                    chooseCityWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.nick_name_layout:
                // Opens the text editor with type 0; the new nickname comes back in
                // onActivityResult under request code 101.
                Intent intent = new Intent(context, EditActivity.class);
                intent.putExtra("type", 0);
                enterActivity(intent, 101);
                break;

            case R.id.head_iv:
                // Reconfigures the shared builder before the permission check, since that check
                // may open the gallery immediately or only after a grant.
                galleryConfig.getBuilder().isOpenCamera(false).build();
                initPermissions();
                break;

            case R.id.auth_layout:
                // Only the unverified statuses 0 and 3 may open the verification screen; its
                // result code 103 is not handled in onActivityResult.
                if (userBean.getNameVerified() == 0 || userBean.getNameVerified() == 3) {
                    Intent intent3 = new Intent(context, PatientAuthActivity.class);
                    enterActivity(intent3, 103);
                } else if (userBean.getNameVerified() == 1) {
                    ToastUtils.showToast("认证中，请耐心等待");
                } else {
                    ToastUtils.showToast("已认证，无法再次认证");
                }
                break;
        }
    }

    /**
     * 初始化图库
     */
    private void initGallery() {
        //选择图片的回调方法
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // path is cleared on each pass, so it ends up holding only the last entry; each
                // entry is shown in headIv and posts message 101, which starts the token request.
                for (String s : photoList) {
                    path.clear();
                    path.add(s);
                    imagePath1 = s;
                    Glide.with(context)
                            .load(imagePath1)
                            .override(500, 500)
                            .transform(new GlideCircleTransform(context))
                            .into(headIv);
                    // Message 101 makes the handler call goUpLoad(imagePath1).
                    handler.sendEmptyMessage(101);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
                ToastUtils.showLongToast("选择图片出错");
            }
        };
    }

    /**
     * 判断文件及相机权限
     */
    private void initPermissions() {
        // Storage is checked first and camera second, and each request asks for just one
        // permission; both rationale branches make the same request.
        if (ContextCompat.checkSelfPermission(PatientEditInfoActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(PatientEditInfoActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(PatientEditInfoActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_GALLERY);
            } else {
                ActivityCompat.requestPermissions(PatientEditInfoActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_GALLERY);
            }
        } else if (ContextCompat.checkSelfPermission(PatientEditInfoActivity.this,
                Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(PatientEditInfoActivity.this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(PatientEditInfoActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_GALLERY);
            } else {
                ActivityCompat.requestPermissions(PatientEditInfoActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_GALLERY);
            }
        } else {
            // Reached only when both permissions are already granted.
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(PatientEditInfoActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_GALLERY: {
                // Only the first result is checked, and granting it opens the gallery directly
                // without checking the other permission again; a denial is only logged.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "同意授权");
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(PatientEditInfoActivity.this);
                } else {
                    Log.e(TAG, "拒绝授权");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 101 matches the nickname editor; its "data" extra holds the new name, which
            // commit sends with type 0.
            case 101:
                if (resultCode == RESULT_OK) {
                    String nickName = data.getStringExtra("data");
                    type = 0;
                    commit(nickName);
                }
                break;
        }
    }

    public void onYearMonthDayPicker(View view) {
        // The picker's range ends today, so a birthday in the future can't be chosen.
        final Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar 的月份从 0 开始，选择器的月份从 1 开始
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setDividerRatio(0f);
        picker.setShadowColor(0, 1);
        picker.setCycleDisable(true);
        picker.setTextSize(16);
        picker.setHalfScreen(true);
        picker.setLineSpaceMultiplier(3); // 设置间距的倍数
        picker.setCancelTextColor(getResources().getColor(R.color.main_text_black));
        picker.setSubmitTextColor(getResources().getColor(R.color.blue_deep_2));
        picker.setTextColor(getResources().getColor(R.color.blue_light_1));
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 10));
        picker.setRangeEnd(currentYear, currentMonth, currentDay);
        // Allowed range is 1900-01-01 through today, and the wheels start on today.
        picker.setRangeStart(1900, 1, 1);
        picker.setSelectedItem(currentYear, currentMonth, currentDay);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Age drops by one when this year's birthday is still ahead: with today at month 6
                // day 15, picking month 6 day 20 gives currentYear - year - 1, while month 6 day
                // 15 gives currentYear - year.
                birthday = year + month + day;
                if (Integer.valueOf(month) < currentMonth) {
                    age = currentYear - Integer.valueOf(year);
                } else if (Integer.valueOf(month) == currentMonth) {
                    if (Integer.valueOf(day) <= currentDay) {
                        age = currentYear - Integer.valueOf(year);
                    } else {
                        age = currentYear - Integer.valueOf(year) - 1;
                    }
                } else {
                    age = currentYear - Integer.valueOf(year) - 1;
                }
                // The age label changes before the server replies; commit is given the joined
                // birthday string, not the age.
                ageTv.setText("" + age);
                type = 3;
                commit(birthday);
            }
        });
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                // Each wheel listener rebuilds the title from the changed value and the picker's
                // other two current selections.
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }

    /**
     * 获取地区三级联动
     */
    private void getArea() {
        // Without a network the tree is never fetched, so the area popup stays unavailable for
        // this screen's lifetime.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // The region tree request carries no extra parameters beyond what
            // Tool.getRequestParams adds.
            final RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/region/tree");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    // A response that can't be parsed goes to httpDataError; a parsed failure
                    // shows the server message and goes to doFaileHttp.
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if (baseBean != null) {
                        if (baseBean.isSuccess()) {
                            Gson gson = new Gson();
                            // The response's data string is parsed as a list of AreaBean, and only
                            // then is the city popup created.
                            list = gson.fromJson(baseBean.getData(), new TypeToken<List<AreaBean>>() {
                            }.getType());
                            initAreaWindow();
                        } else {
                            ToastUtils.showToast(baseBean.getMessage());
                            doFaileHttp(baseBean);
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                    // The dialog is dismissed in both onError and onFinished.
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

    private void initAreaWindow() {
        // The popup's message 101 carries the chosen names under address1 to address3 and the id
        // under areaId in its Bundle.
        chooseCityWindow = new ChooseCityWindow(context, list, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                        String province = msg.getData().getString("address1");
                        String city = msg.getData().getString("address2");
                        String area = msg.getData().getString("address3");
                        String areaId = msg.getData().getString("areaId");
                        // The label joins however many levels were chosen: all three names,
                        // province and city, or the province alone.
                        if (area != null) {
                            areaTv.setText(province + " " + city + " " + area);
                        } else {
                            if (city != null) {
                                areaTv.setText(province + " " + city);
                            } else {
                                areaTv.setText(province);
                            }
                        }
                        type = 4;
                        // Only the id is sent; on success commit stores the label text as the area
                        // name.
                        commit(areaId);
                        break;
                }
            }
        }, 101, 102);
    }

    /**
     * 修改信息
     *
     * @param info
     */
    private void commit(final String info) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            // Replaces the shared loading dialog with one captioned for this upload; onError and
            // onFinished dismiss it.
            loadingDialog = createLoadingDialog(context, "正在上传认证信息，请稍后···");
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // type picks the single key sent; any other value sends an empty map.
            if (type == 0) {
                //昵称
                map.put("nickName", info);
            } else if (type == 1) {
                //头像
                map.put("avatar", info);
            } else if (type == 2) {
                //性别
                map.put("sex", info);
            } else if (type == 3) {
                //生日
                map.put("birthday", info);
            } else if (type == 4) {
                map.put("areaId", info);
            }
            final RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/member/editMembers");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    // When the response can't be parsed, nothing is shown apart from onFinished
                    // closing the dialog.
                    if (baseBean != null) {
                        if (baseBean.isSuccess()) {
                            // Only the nickname label is set here; the gender, age and area labels
                            // were already changed before commit, and the avatar was shown when
                            // picked.
                            if (type == 0) {
                                userBean.setNickName(info);
                                nickTv.setText(info);
                            } else if (type == 1) {
                                userBean.setAvatar(info);
                            } else if (type == 2) {
                                userBean.setSex(info);
                            } else if (type == 3) {
                                userBean.setBirthday(info);
                            } else if (type == 4) {
                                // The area is stored by the label text built in initAreaWindow,
                                // not by the areaId that was sent.
                                userBean.setAreaName(areaTv.getText().toString());
                            }
                            try {
                                // A database error is only printed, so the success toast still
                                // shows and the local copy may lag behind the server.
                                SqlUtil.db.saveOrUpdate(userBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            ToastUtils.showToast("修改成功");
                        } else {
                            ToastUtils.showToast(baseBean.getMessage());
                            doFaileHttp(baseBean);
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
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }


    /**
     * 获取图片上传凭证
     *
     * @param filePath
     */
    private void goUpLoad(String filePath) {
        // The token is requested for this file name; the handler reuses the same name as the
        // stored object's name.
        final String fileName = Tool.getFileName(filePath);
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // The bucket must match the one set on the WanNOSObject in handler case 102.
            map.put("bucket", "finddoctor");
            map.put("fileName", fileName);
            final RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/util/wyy/getToken");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if (baseBean != null) {
                        // The server message is shown whether or not the request succeeded.
                        ToastUtils.showToast(baseBean.getMessage());
                        if (baseBean.isSuccess()) {
                            Message msg = new Message();
                            // On success the data string is the upload token, passed to handler
                            // case 102 in msg.obj.
                            msg.obj = baseBean.getData();
                            msg.what = 102;
                            handler.sendMessage(msg);
                        } else {
                            doFaileHttp(baseBean);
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
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }

    /**
     * Runs the avatar chain on the main thread: 101 requests a token, 102 uploads the file with
     * it, and 104 records the new avatar through commit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    //获取上传凭证
                    goUpLoad(imagePath1);
                    break;

                case 102: //上传头像到服务器
                    // msg.obj holds the token set by goUpLoad's success callback.
                    String uploadToken = msg.obj.toString();
                    final WanNOSObject object = new WanNOSObject();
                    object.setNosBucketName("finddoctor");
                    //设置要上传的文件名
                    object.setNosObjectName(Tool.getFileName(imagePath1));
                    object.setContentType("image/jpeg");
                    object.setUploadToken(uploadToken);
                    try {
                        // Upload callbacks dismiss this dialog on success or failure; on an
                        // InvalidParameterException the stack trace is only printed.
                        loadingDialog = createLoadingDialog(context, "正在上传图片，请稍后··· ");
                        dialogShow();
                        upLoad(new File(imagePath1), object);
                    } catch (InvalidParameterException e) {
                        e.printStackTrace();
                    }
                    break;

                case 104:
                    //上传头像成功
                    type = 1;
                    commit(imagePath1);
                    break;
            }
        }
    };

    /**
     * 上传文件
     *
     * @param object
     * @param file
     * @throws InvalidParameterException
     */
    private void upLoad(final File file, WanNOSObject object) throws InvalidParameterException {
        // A non-empty upload context stored under this file's absolute path is passed to
        // putFileByHttps; otherwise null is passed.
        String uploadContext = null;
        if (Util.getData(this, file.getAbsolutePath()) != null
                && !Util.getData(this, file.getAbsolutePath()).equals("")) {
            uploadContext = Util.getData(this, file.getAbsolutePath());
        }
        final UploadTaskExecutor task = WanAccelerator.putFileByHttps(getBaseContext(),
                file, file.getAbsolutePath(), uploadContext, object,
                new com.netease.cloud.nos.android.core.Callback() {

                    public void onUploadContextCreate(Object file, String uploadKey,
                                                      String uploadContext) {
                        System.out.println("onUploadContextCreate.......");
                        // Stores the context the upload reports, keyed by the callback's file
                        // object, for the lookup above to find.
                        Util.setData(context, file.toString(), uploadContext);
                    }

                    public void onProcess(Object file, long current, long amount) {
                        System.out.println("onProcess.......current = " + current + ", total = " + amount);
                    }

                    public void onSuccess(CallRet ret) {
                        System.out.println("onSuccess......." + ret.getResponse());
                        // Resets the stored context to an empty string, which the check above
                        // treats the same as none.
                        Util.setData(context, file.getAbsolutePath(), "");
                        dialogDismiss();
                        // The avatar URL is built from the local file's own name, which commit
                        // then saves as the avatar.
                        imagePath1 = "http://203.0.113.10/upload/" + file.getName();
                        // Message 104 sends the new URL to the server through commit with type 1.
                        handler.sendEmptyMessage(104);
                    }

                    public void onFailure(CallRet ret) {
                        System.out.println("onFailure......." + ret.getResponse());
                        ToastUtils.showToast("上传失败 错误码: " + ret.getHttpCode());
                        dialogDismiss();
                    }

                    public void onCanceled(CallRet ret) {
                        System.out.println("onCanceled.......");
                    }
                });
        // task.get() runs on a separate thread so the main thread isn't held while it waits; its
        // result is only logged, and completion is handled by the callbacks above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallRet httpsRet =  task.get();
                LogUtil.e(TAG,"https get code: " + httpsRet.getHttpCode() +
                        ", https get method resut: " + httpsRet.getResponse());
            }
        }).start();
    }

}
