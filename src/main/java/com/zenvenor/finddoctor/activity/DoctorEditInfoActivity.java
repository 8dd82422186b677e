/*
 * Lets a doctor view and edit their profile one field at a time: nickname, avatar, age from a
 * birthday, years of practice, work unit, professional level, areas of expertise, and two on/off
 * switches. Each edit sets the shared type field to a code and calls commit, which sends only that
 * field, with the owner's id and name, to the edit endpoint. On success, commit updates the cached
 * userBean and saves it to the local database. Values come from EditActivity results, wheel
 * pickers, or the gallery; a picked image is first sent through goUpLoad, and the URL it returns
 * is then committed as the avatar. Professional level options and tag names are fetched once when
 * the screen is created.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.zenvenor.finddoctor.DemoHelper;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.TagBean;
import com.zenvenor.finddoctor.bean.UploadBean;
import com.zenvenor.finddoctor.loader.GlideImageLoader;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils annotations bind the layout and the views below, and route the click handler, once
 * x.view().inject(this) runs in onCreate.
 */
@ContentView(R.layout.activity_doctor_edit_info)
public class DoctorEditInfoActivity extends BaseActivity {

    @ViewInject(R.id.main)
    private View mainView;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.nick_tv)
    private TextView nickTv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.auth_status_tv)
    private TextView authStatusTv;
    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.straight_in_tragger_iv)
    private ImageView straightInTraggerIv;
    @ViewInject(R.id.location_tragger_iv)
    private ImageView locationTraggerIv;
    /**
     * Local copies of the two switch states, loaded from shared preferences in initView. They flip
     * only after the server accepts a change.
     */
    private boolean isStraight = true;
    private boolean isLocation = true;
    @ViewInject(R.id.age_tv)
    private TextView ageTv;
    /**
     * Today's date, refreshed each time the date picker opens. It is the end of the picker's range
     * and the reference date for the age calculation.
     */
    private int currentYear = 2019, currentMonth = 1, currentDay = 1;
    private String birthday;
    private int age = 0;
    /**
     * Options for the years-of-practice picker, filled in initView so that index i holds i + 1,
     * which gives "1" through "101".
     */
    private String[] ages = new String[101];
    @ViewInject(R.id.work_year_tv)
    private TextView workYearTv;
    @ViewInject(R.id.work_unit_tv)
    private TextView workUnitTv;
    @ViewInject(R.id.doctor_level_tv)
    private TextView doctorLevelTv;
    @ViewInject(R.id.indications_tv)
    private TextView indicationsTv;
    /**
     * 获取图片
     * 权限
     */
    private final int PERMISSIONS_REQUEST_GALLERY = 8;
    /**
     * Gallery callback, created in initGallery. It must exist before initView builds
     * galleryConfig, which keeps a reference to it.
     */
    private IHandlerCallBack iHandlerCallBack;
    private GalleryConfig galleryConfig;
    /**
     * Holds at most the one most recently picked image path and is handed to the gallery config as
     * its current selection.
     */
    private List<String> path = new ArrayList<>();
    /**
     * Local path of the picked image, later overwritten with the full uploaded URL before the
     * avatar commit.
     */
    private String imagePath1 = "";

    /**
     * Code for the field being edited, shared between the UI handlers and both network callbacks:
     * 0 nickname, 1 avatar, 2 birthday, 3 years of practice, 4 area, 5 direct-access switch, 6
     * location switch, 7 professional level, 8 expertise, 9 work unit. commit reads it again when
     * the response arrives, so the branch taken depends on its value at that moment.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initGallery must run before initView, otherwise the gallery config would be built with a
        // null callback.
        initGallery();
        initView();
        getDoctorLevel();
        getTag();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("编辑资料");
        // Restore the two switch states saved by earlier successful commits, and draw their icons
        // to match.
        isStraight = Tool.getBooleanShared1(context, "isStraight");
        setStraightTragger();
        isLocation = Tool.getBooleanShared1(context, "isLocation");
        setLocationTragger();
        // ages[0] = "1" and ages[100] = "101"; the array length of 101 fixes the upper bound.
        for (int i = 0; i < 101; i++) {
            ages[i] = i + 1 + "";
        }
        // Single-select, crop to a 1:1 square of 500 x 500, camera shown. The path list is shared,
        // so later picks update the selection the gallery sees.
        galleryConfig = new GalleryConfig.Builder().imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack).provider("com.zenvenor.finddoctor.fileProvider").pathList(path)
                .multiSelect(false).multiSelect(false, 3).maxSize(3).crop(true).crop(true, 1, 1, 500, 500)
                .isShowCamera(true).filePath("/Gallery/Pictures").build();
        // With no stored user the screen sends the user to login and leaves every field unfilled.
        // Later handlers that read userBean assume this branch was not taken.
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            goLogin1();
        } else {
            if (TextUtils.isEmpty(userBean.getNickName())) {
                nickTv.setText("暂无");
            } else {
                nickTv.setText(userBean.getNickName());
            }
            nameTv.setText(userBean.getName());
            // Verification code 0 or 3 shows "not verified", 1 shows "in progress", and any other
            // value shows "verified". The auth_layout click uses the same grouping.
            if (userBean.getNameVerified() == 0 || userBean.getNameVerified() == 3) {
                authStatusTv.setText("未认证");
            } else if (userBean.getNameVerified() == 1) {
                authStatusTv.setText("认证中");
            } else {
                authStatusTv.setText("已认证");
            }
            // A circular avatar, with one image as the placeholder while loading and a different
            // one if loading fails.
            Glide.with(context).load(userBean.getAvatar())
                    .placeholder(R.mipmap.patient_default_head_ic)
                    .error(R.mipmap.doctor_default_head_ic)
                    .transform(new GlideCircleTransform(context))
                    .into(headIv);
            doctorLevelTv.setText(userBean.getProfessional());
            workYearTv.setText(userBean.getDoctorAge());
            workUnitTv.setText(userBean.getEmploymentUnit());
            ageTv.setText(Tool.getAge(userBean.getBirthday()));
            indicationsTv.setText(userBean.getGoodDisease());
        }
    }

    /**
     * Both switch icons are redrawn from their boolean fields only, so call these after changing
     * isStraight or isLocation.
     */
    private void setStraightTragger() {
        if (isStraight) {
            straightInTraggerIv.setImageResource(R.mipmap.tragger_open_ic);
        } else {
            straightInTraggerIv.setImageResource(R.mipmap.tragger_closed_ic);
        }
    }

    private void setLocationTragger() {
        if (isLocation) {
            locationTraggerIv.setImageResource(R.mipmap.tragger_open_ic);
        } else {
            locationTraggerIv.setImageResource(R.mipmap.tragger_closed_ic);
        }
    }

    /**
     * One xUtils click handler for every tappable row. Text rows open EditActivity with a type
     * extra and a request code that onActivityResult maps back to a field; picker rows set type
     * before opening the picker.
     */
    @Event(value = {R.id.head_iv, R.id.back, R.id.straight_in_tragger_iv, R.id.age_layout, R.id.auth_layout,
            R.id.location_tragger_iv, R.id.doctor_level_layout, R.id.work_year_layout, R.id.nick_name_layout,
            R.id.work_unit_tv, R.id.indications_layout})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.indications_layout:
                // The request codes 108, 101 and 102 are matched in onActivityResult, which sets
                // type again before committing.
                type = 8;
                Intent intent = new Intent(context, EditActivity.class);
                intent.putExtra("type", type);
                enterActivity(intent, 108);
                break;
            case R.id.nick_name_layout:
                Intent intent1 = new Intent(context, EditActivity.class);
                intent1.putExtra("type", 0);
                enterActivity(intent1, 101);
                break;
            case R.id.back:
                exitActivity();
                break;
            case R.id.head_iv:
                // Rebuilds the existing config with the camera-first option turned off, then
                // checks permissions before the gallery opens.
                galleryConfig.getBuilder().isOpenCamera(false).build();
                initPermissions();
                break;
            case R.id.straight_in_tragger_iv:
                // The switches send no value; commit builds the body from isStraight or isLocation
                // and flips the flag only on success.
                type = 5;
                commit("");
                break;
            case R.id.location_tragger_iv:
                type = 6;
                commit("");
                break;
            case R.id.age_layout:
                onYearMonthDayPicker(mainView);
                break;
            case R.id.auth_layout:
                // Only unverified users (0 or 3) can open the verification screen. In-progress and
                // verified users just get a message.
                if (userBean.getNameVerified() == 0 || userBean.getNameVerified() == 3) {
                    Intent intent4 = new Intent(context, DoctorAuthActivity.class);
                    enterActivity(intent4, 103);
                } else if (userBean.getNameVerified() == 1) {
                    ToastUtils.showToast("认证中，请耐心等待");
                } else {
                    ToastUtils.showToast("已认证，无法再次认证");
                }
                break;
            case R.id.work_year_layout:
                // Years of practice reuse the ages list, so the choice is a string from "1" to
                // "101".
                type = 3;
                onOptionPicker(mainView, ages);
                break;
            case R.id.work_unit_tv:
                Intent intent2 = new Intent(context, EditActivity.class);
                intent2.putExtra("type", 9);
                enterActivity(intent2, 102);
                break;
            // doctorLevels is filled only after getDoctorLevel succeeds; until then the tap does nothing.
            case R.id.doctor_level_layout:
                if (doctorLevels == null) {
                    break;
                }
                type = 7;
                onOptionPicker(mainView, doctorLevels);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads one local image as the multipart part "file". On success it reads the returned
     * relative url, joins it to the upload host base, and commits it with type 1, so an avatar
     * change makes two requests in a row.
     */
    private void goUpLoad(String filePath) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/upload");
            params.setMultipart(true);
            // Marks the request multipart, so the file is sent as a form part rather than as a
            // JSON body.
            params.addBodyParameter("file", new File(filePath));
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        ToastUtils.showToast(bean.getMessage());
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            // The data field of the response is parsed with Gson into UploadBean;
                            // only its url is used.
                            UploadBean uploadBean = gson.fromJson(bean.getData(), UploadBean.class);
                            type = 1;
                            // imagePath1 now holds the full remote URL rather than the local path,
                            // and that URL is what gets saved as the avatar.
                            imagePath1 = "http://203.0.113.10/upload/" + uploadBean.getUrl();
                            commit(imagePath1);
                        } else {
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
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success or error, so the dialog is dismissed here even
                    // when onError has already dismissed it.
                    dialogDismiss();
                }
            });
        }
    }

    /**
     * Sends one profile change as a JSON body holding ownerId, ownerName and the single key chosen
     * by type. On success it copies the value into userBean, or flips a switch, then saves
     * userBean with saveOrUpdate. A failed local save is only printed; the success toast still
     * shows.
     */
    private void commit(final String info) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            loadingDialog = createLoadingDialog(context, "正在上传认证信息，请稍后···");
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            JSONObject object = new JSONObject();
            try {
                object.put("ownerId", userBean.getOwnerId());
                object.put("ownerName", userBean.getName());
                // Only one key is added per request. A type with no branch here sends just the
                // owner fields.
                if (type == 0) {
                    object.put("nickName", info);
                } else if (type == 1) {
                    object.put("avatar", info);
                } else if (type == 3) {
                    object.put("doctorAge", info);
                } else if (type == 2) {
                    object.put("birthday", info);
                } else if (type == 4) {
                    object.put("areaId", info);
                } else if (type == 5) {
                    // The switch key carries "0" while the local flag is true and "1" while it is
                    // false. The flag itself changes only in the success branch.
                    object.put("through", isStraight ? "0" : "1");
                } else if (type == 6) {
                    object.put("displayPositoon", isLocation ? "0" : "1");
                } else if (type == 7) {
                    object.put("professional", info);
                } else if (type == 8) {
                    object.put("goodDisease", info);
                } else if (type == 9) {
                    object.put("employmentUnit", info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestParams params = Tool.getRequestParams(context, map, Constants.DOCTOR_EDIT_URL);
            // The JSON goes in the raw request body; the empty map only feeds
            // Tool.getRequestParams.
            params.setBodyContent(object.toString());
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // No success branch for 3, 7 or 9 updates the visible text, because the
                        // picker listener or onActivityResult has already set it before commit.
                        if (bean.isSuccess()) {
                            if (type == 0) {
                                userBean.setNickName(info);
                                nickTv.setText(info);
                            } else if (type == 1) {
                                userBean.setAvatar(info);
                                // After an avatar change, the chat-side profile is refreshed with
                                // the current nickname and the new avatar, the current user name
                                // is set to the user's id, and groups and conversations are
                                // reloaded.
                                DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(userBean.getNickName());
                                DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(userBean.getAvatar());
                                DemoHelper.getInstance().setCurrentUserName(userBean.getId());
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                            } else if (type == 3) {
                                userBean.setDoctorAge(info);
                            } else if (type == 2) {
                                userBean.setBirthday(info);
                            } else if (type == 4) {
                                userBean.setEmploymentUnit(workUnitTv.getText().toString());
                            } else if (type == 5) {
                                // Flip, then save the new state to preferences, then redraw, so
                                // the icon and the value stored for the next launch stay the same
                                // as what the server accepted.
                                isStraight = isStraight ? false : true;
                                Tool.setBooleanShared(context, "isStraight", isStraight);
                                setStraightTragger();
                            } else if (type == 6) {
                                isLocation = isLocation ? false : true;
                                Tool.setBooleanShared(context, "isLocation", isLocation);
                                setLocationTragger();
                            } else if (type == 7) {
                                userBean.setProfessional(info);
                            } else if (type == 8) {
                                userBean.setGoodDisease(info);
                            } else if (type == 9) {
                                userBean.setEmploymentUnit(info);
                            }
                            try {
                                // Save the updated userBean so SqlUtil.getUser returns the new
                                // values the next time this screen opens.
                                SqlUtil.db.saveOrUpdate(userBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            ToastUtils.showToast("修改成功");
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
     * Builds the gallery callback. Only onSuccess and onError act; start, cancel and finish are
     * ignored.
     */
    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                // path is cleared on every pass, so after the loop it holds only the last photo.
                // With single select there is one, which is shown at once as a circular preview.
                for (String s : photoList) {
                    path.clear();
                    path.add(s);
                    imagePath1 = s;
                    Glide.with(context).load(imagePath1).override(500, 500)
                            .transform(new GlideCircleTransform(context)).into(headIv);
                    // The upload is posted as message 101 to the handler, which calls goUpLoad
                    // with imagePath1.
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
     * Asks for storage first and, once that is granted, camera on a later tap, one permission per
     * request, both with PERMISSIONS_REQUEST_GALLERY. The gallery opens directly only when both
     * are already granted.
     */
    private void initPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Whether or not a rationale should be shown, the same request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_GALLERY);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_GALLERY);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_GALLERY);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_GALLERY);
            }
        } else {
            // Both permissions are present, so the gallery opens with the current config and its
            // result goes to iHandlerCallBack.
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
        }
    }

    /**
     * Only the first grant result is checked, and on a grant the gallery opens without checking
     * the other permission again. On a denial it only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_GALLERY) {
            // An empty grantResults, such as from an interrupted request, is treated as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //处理同意权限事件
                Log.e(TAG, "同意授权");
                GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
            } else {
                Log.e(TAG, "拒绝授权");
            }
        }
    }

    /**
     * Runs on the main thread. 101 uploads the picked image; 104 commits imagePath1 directly as
     * the avatar with type 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    goUpLoad(imagePath1);
                    break;
                // Sets type here because commit's body and success branch both read it.
                case 104:
                    type = 1;
                    commit(imagePath1);
                    break;
            }
        }
    };

    /**
     * Handles the EditActivity results from request codes 101 (nickname, type 0), 102 (work unit,
     * type 9) and 108 (expertise, type 8). Each reads the "data" extra and commits it; cancelled
     * results and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            //昵称
            String nickName = data.getStringExtra("data");
            type = 0;
            commit(nickName);
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            //工作单位
            String workUnit = data.getStringExtra("data");
            // Work unit and expertise update their text before the request, but the nickname text
            // changes only in commit's success branch.
            type = 9;
            workUnitTv.setText(workUnit);
            commit(workUnit);
        } else if (requestCode == 108 && resultCode == RESULT_OK) {
            //擅长科室
            String goodDisease = data.getStringExtra("data");
            type = 8;
            indicationsTv.setText(goodDisease);
            commit(goodDisease);
        }
    }

    /**
     * Shows a half-screen, non-cycling single-column wheel over the given strings. The pick is
     * committed under whatever type the caller set before opening it.
     */
    public void onOptionPicker(View view, String[] strings) {
        OptionPicker picker = new OptionPicker(this, strings);
        picker.setCanceledOnTouchOutside(true);
        picker.setDividerRatio(0.0F);
        picker.setShadowColor(0, 1);
        picker.setCycleDisable(true);
        picker.setTextSize(16);
        picker.setHalfScreen(true);
        picker.setLineSpaceMultiplier(3f);
        picker.setCancelTextColor(getResources().getColor(R.color.main_text_black));
        picker.setSubmitTextColor(getResources().getColor(R.color.blue_deep_2));
        picker.setTextColor(getResources().getColor(R.color.blue_light_1));
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 10));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // The picked item is shown before the commit, so a failed request leaves the new
                // text on screen while userBean keeps its old value.
                if (type == 3) {
                    workYearTv.setText(item.trim());
                } else if (type == 7) {
                    doctorLevelTv.setText(item);
                } else if (type == 8) {
                    indicationsTv.setText(item);
                }
                // The item is sent as-is; only the years-of-practice text is trimmed for display.
                commit(item);
            }
        });
        picker.show();
    }

    /**
     * Shows a date wheel from 1900-1-1 up to today, with today preselected. On a pick it works out
     * the age against today, shows it, and commits the picked digits as the birthday with type 2.
     */
    public void onYearMonthDayPicker(View view) {
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, the picker's are one-based
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setDividerRatio(0.0F);
        picker.setShadowColor(0, 1);
        picker.setCycleDisable(true);
        picker.setTextSize(16);
        picker.setHalfScreen(true);
        picker.setLineSpaceMultiplier(3f);
        picker.setCancelTextColor(getResources().getColor(R.color.main_text_black));
        picker.setSubmitTextColor(getResources().getColor(R.color.blue_deep_2));
        picker.setTextColor(getResources().getColor(R.color.blue_light_1));
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 10));
        // Dates after today cannot be picked, so the age computed below is never negative.
        picker.setRangeEnd(currentYear, currentMonth, currentDay);
        picker.setRangeStart(1900, 1, 1);
        picker.setSelectedItem(currentYear, currentMonth, currentDay);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The three strings are joined with no separators, year then month then day, so
                // the stored format is whatever the picker returns for each part.
                birthday = year + month + day;
                // The age is the difference in years, less one if this year's birthday has not
                // come yet. For example, with currentMonth 3 and a picked month of 5, the result
                // is currentYear - year - 1; with the same month it depends on whether the picked
                // day is at most currentDay.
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
                ageTv.setText("" + age);
                type = 2;
                commit(birthday);
            }
        });
        // Keeps the picker title as year-month-day while any wheel moves.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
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
     * Filled by getDoctorLevel and null until its request succeeds; the level row checks for null
     * before opening the picker.
     */
    private String[] doctorLevels;

    /**
     * Fetches the list of professional levels with GET. The data field is parsed as a JSON string
     * array.
     */
    private void getDoctorLevel() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            RequestParams params = Tool.getRequestParams(context, map, Constants.GET_DOCTOR_LEVEL_URL);
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            // A failed request or a bean that does not parse leaves doctorLevels
                            // null, so the level row stays inert.
                            doctorLevels = gson.fromJson(bean.getData(), String[].class);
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
     * Tag names filled by getTag, in the order the server returns them.
     */
    private String[] tags;

    /**
     * Fetches tags with GET, passing usage "16", parses the data as a list of TagBean, and keeps
     * each tag's name.
     */
    private void getTag() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // The query value is sent as the string "16".
            map.put("usage", "16");
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/content/tag/getList");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            List<TagBean> rs = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<TagBean>>() {
                            }.getType();
                            rs = gson.fromJson(bean.getData(), type);
                            // The array is sized to the parsed list, so an empty list gives an
                            // empty array.
                            tags = new String[rs.size()];
                            for (int i = 0; i < rs.size(); i++) {
                                tags[i] = rs.get(i).getName();
                            }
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
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }

}
