/*
 * Runs the doctor verification screen: it collects a real name, an ID number and four photos (ID
 * front, ID back, certificate, license), uploads the photos one at a time, then sends their server
 * URLs with the name and ID in one request. Tapping a photo area sets photoType, walks the storage
 * and camera permission checks and opens the picker, whose callback stores the local path and
 * posts UPDATE_IMAGEVIEW so the handler shows a preview. The commit button validates input, resets
 * uploadIndex to 0 and calls goUpLoad. Each successful upload stores a URL and posts
 * CHANGE_DIALOG, which starts the next upload or, after the fourth, calls commit.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.UploadBean;
import com.zenvenor.finddoctor.loader.GlideImageLoader;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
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
 * 文件名：DoctorAuthActivity
 * 描    述：医生认证
 */
@ContentView(R.layout.activity_doctor_auth)
public class DoctorAuthActivity extends BaseActivity {

    /**
     * Message codes for the handler: UPDATE_IMAGEVIEW refreshes the preview for the current
     * photoType, and CHANGE_DIALOG advances the upload chain by one photo.
     */
    private static final int UPDATE_IMAGEVIEW = 101;
    private static final int CHANGE_DIALOG = 104;

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.card_face_iv)
    private ImageView cardFaceIv;

    @ViewInject(R.id.card_back_iv)
    private ImageView cardBackIv;

    @ViewInject(R.id.medical_license_face_iv)
    private ImageView medicalLicenseFaceIv;

    @ViewInject(R.id.medical_license_back_iv)
    private ImageView medicalLicenseBackIv;

    @ViewInject(R.id.card_face_tv)
    private TextView cardFaceTv;

    @ViewInject(R.id.card_back_tv)
    private TextView cardBackTv;

    @ViewInject(R.id.medical_license_face_tv)
    private TextView medicalLicenseFaceTv;

    @ViewInject(R.id.medical_license_back_tv)
    private TextView medicalLicenseBackTv;

    @ViewInject(R.id.name_et)
    private EditText nameEt;

    @ViewInject(R.id.card_id_et)
    private EditText cardIdEt;

    @ViewInject(R.id.commit_btn)
    private Button commitBtn;

    /**
     * Read from the "type" intent extra in initView. 0 (the default) closes the screen after a
     * successful commit, 1 opens the bank card screen instead, and any other nonzero value does
     * neither. Every nonzero value relabels the button.
     */
    private int type = 0;

    /**
     * Request codes matched in onRequestPermissionsResult to tell which permission prompt was
     * answered.
     */
    private final int PERMISSIONS_REQUEST_STORAGE = 8;
    private final int PERMISSIONS_REQUEST_CAMERA = 9;

    private GalleryConfig galleryConfig;

    private IHandlerCallBack iHandlerCallBack;

    /**
     * Handed to the gallery config as its selected-path list. The picker callback clears it and
     * adds the picked path, so after a pick it holds at most the last one.
     */
    private List<String> path = new ArrayList<>();

    /**
     * Local file paths for slots 1 to 4, matching photoType. An empty string means the slot has
     * not been picked yet, which the commit button checks.
     */
    private String imagePath1 = "";
    private String imagePath2 = "";
    private String imagePath3 = "";
    private String imagePath4 = "";
    /**
     * Server URLs for the four photos, filled in upload order by uploadIndex (0 to imageUrl1, 3 to
     * imageUrl4) and sent by commit.
     */
    private String imageUrl1 = "", imageUrl2 = "", imageUrl3 = "", imageUrl4 = "";

    /**
     * The slot (1 to 4) that the next picker result goes to. It is set before the picker opens and
     * read later by both the picker callback and the handler.
     */
    private int photoType =1;

    /**
     * The index (0 to 3) of the photo currently being uploaded, shared by goUpLoad's callback, the
     * handler and getImagePath.
     */
    private int uploadIndex = 0;

    /**
     * Maps an upload index to its local path, so index 0 gives imagePath1 and getImagePath(2)
     * gives imagePath3. Any index outside 0 to 3 returns an empty string.
     */
    private String getImagePath(int index) {
        String imagePath = "";
        switch (index) {
            case 0:
                imagePath = imagePath1;
                break;
            case 1:
                imagePath = imagePath2;
                break;
            case 2:
                imagePath = imagePath3;
                break;
            case 3:
                imagePath = imagePath4;
                break;
        }
        return imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView touches titleTv. initGallery must also run before
        // initView, because the builder stores iHandlerCallBack when built and would otherwise get
        // null.
        x.view().inject(this);
        initGallery();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("医生认证");
        // A missing extra yields 0, which keeps the default button text and closes the screen
        // after a commit.
        type = getIntent().getIntExtra("type",0);
        if(type!=0){
            commitBtn.setText("下一步");
        }

        // Built once and reused for every photo slot. It passes the shared path list and the
        // picker callback, and sets single selection, no cropping and a camera button.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .provider("com.zenvenor.finddoctor.fileProvider")   // provider
                .pathList(path)                         // 记录已选的图片
                .multiSelect(false)                      // 是否多选
                .multiSelect(false, 3)   // 配置是否多选的同时 配置多选数量
                .maxSize(3)                             // 配置多选时 的多选数量
                .crop(false)                             // 快捷开启裁剪功能
                .crop(false, 666f, 389f, 666, 389)    // 配置裁剪功能的参数
                .isShowCamera(true)                     // 是否显示相机按钮
                .filePath("/Gallery/Pictures")          // 图片存放路径
                .build();
    }

    /**
     * xUtils binds this method as the click listener for every id listed.
     */
    @Event(value={R.id.back,R.id.card_face_layout,R.id.card_back_layout,R.id.medical_license_face_layout,R.id.medical_license_back_layout,R.id.commit_btn},
            type = View.OnClickListener.class)
    private void onBtnClick(View view){
        switch (view.getId()){
            case R.id.back:
                exitActivity();
                break;
            case R.id.card_face_layout:
                // Each photo area first records its slot, then rebuilds the config with direct
                // camera launch off so the picker opens on the gallery view. It then runs the
                // permission chain, which opens the picker once both permissions are held.
                photoType = 1;
                galleryConfig.getBuilder()
                        .isOpenCamera(false)     // 是否开启相机
                        .build();
                initPermissions();
                break;
            case R.id.card_back_layout:
                photoType = 2;
                galleryConfig.getBuilder()
                        .isOpenCamera(false)     // 是否开启相机
                        .build();
                initPermissions();
                break;
            case R.id.medical_license_face_layout:
                photoType = 3;
                galleryConfig.getBuilder()
                        .isOpenCamera(false)     // 是否开启相机
                        .build();
                initPermissions();
                break;
            case R.id.medical_license_back_layout:
                photoType = 4;
                galleryConfig.getBuilder()
                        .isOpenCamera(false)     // 是否开启相机
                        .build();
                initPermissions();
                break;
            case R.id.commit_btn:
                // Reloads the logged-in user from the local database into the userBean field,
                // which commit's success callback later updates and saves.
                userBean = SqlUtil.getUser();
                if(userBean==null){
                    goLogin1();
                }else {
                    // Checks run in this order: name, ID number, ID format, then the four photos.
                    // The first failure shows its toast and the break skips the upload.
                    if(TextUtils.isEmpty(nameEt.getText())){
                        ToastUtils.showToast("请输入您的真实姓名");
                        break;
                    }
                    if(TextUtils.isEmpty(cardIdEt.getText())){
                        ToastUtils.showToast("请输入身份证号");
                        break;
                    }
                    if(!Tool.isCardId(cardIdEt.getText().toString())){
                        ToastUtils.showToast("请输入正确的身份证号");
                        break;
                    }
                    if(TextUtils.isEmpty(imagePath1)){
                        ToastUtils.showToast("请上传身份证正面照");
                        break;
                    }
                    if(TextUtils.isEmpty(imagePath2)){
                        ToastUtils.showToast("请上传身份证反面照");
                        break;
                    }
                    if(TextUtils.isEmpty(imagePath3)){
                        ToastUtils.showToast("请上传从医资格证正面照");
                        break;
                    }
                    if(TextUtils.isEmpty(imagePath4)){
                        ToastUtils.showToast("请上传营业执照");
                        break;
                    }
                    // Starts the chain at the first photo, so the dialog reads "第1张".
                    uploadIndex = 0;
                    loadingDialog = createLoadingDialog(context,"正在上传第"+(uploadIndex+1)+"张图片，请稍后··· ");
                    dialogShow();
                    goUpLoad(getImagePath(uploadIndex));

                }
                break;
        }
    }

    /**
     * Uploads one local file as a multipart POST under the "file" field. The map is empty, so only
     * what Tool.getRequestParams adds is sent besides the file. When offline it reports noNetError
     * and the chain stops at this photo.
     */
    private void goUpLoad(String filePath){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            RequestParams params = Tool.getRequestParams(context,map,"http://203.0.113.10:18000/upload");
            Log.e(TAG, "here is request==>" + params.toString());
            params.setMultipart(true);
            params.addBodyParameter("file", new File(filePath));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    // If the response cannot be parsed into a BaseBean, nothing further happens
                    // here and onFinished only dismisses the dialog.
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if(baseBean!=null){
                        ToastUtils.showToast(baseBean.getMessage());
                        if(baseBean.isSuccess()){
                            // The data field is parsed into UploadBean, and its relative url is
                            // prefixed with the server base and stored in the slot chosen by
                            // uploadIndex. For example, at uploadIndex 2 it lands in imageUrl3.
                            UploadBean uploadBean = new Gson().fromJson(baseBean.getData(),UploadBean.class);
                            dialogDismiss();
                            if(uploadIndex==0){
                                imageUrl1 = "http://203.0.113.10/upload/"+uploadBean.getUrl();
                            }else if(uploadIndex==1){
                                imageUrl2 = "http://203.0.113.10/upload/"+uploadBean.getUrl();
                            }else if(uploadIndex==2){
                                imageUrl3 = "http://203.0.113.10/upload/"+uploadBean.getUrl();
                            }else if(uploadIndex==3){
                                imageUrl4 = "http://203.0.113.10/upload/"+uploadBean.getUrl();
                            }
                            // Advancing is done through the handler rather than by calling
                            // goUpLoad directly. A failed upload goes to doFaileHttp instead and
                            // posts nothing, so the chain stops and a new commit tap restarts it
                            // from index 0.
                            handler.sendEmptyMessage(CHANGE_DIALOG);
                        }else {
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
                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    // Runs after every request whatever its outcome, so the dialog is always
                    // closed once the request ends.
                    dialogDismiss();
                }
            });
        }
    }

    private void initGallery() {
        // Picker results arrive here and are written into whichever slot photoType named when the
        // picker was opened.
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // For each returned path, the list is cleared and refilled with that one path. Any
                // photoType other than 1, 2 or 3 falls through to imagePath4.
                for (String s : photoList) {
                    path.clear();
                    path.add(s);
                    if(photoType==1){
                        imagePath1 = s;
                    }else if(photoType==2){
                        imagePath2 = s;
                    }else if(photoType==3){
                        imagePath3 = s;
                    }else {
                        imagePath4  = s;
                    }
                    // The preview update is posted to the handler rather than drawn here.
                    handler.sendEmptyMessage(UPDATE_IMAGEVIEW);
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
     * Created without a Looper argument, so it runs on the thread that builds the activity. Both
     * preview updates and the upload chain's next step run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_IMAGEVIEW:
                    // Loads the stored path for the current slot, scaled to 666 by 389, and hides
                    // that slot's placeholder text.
                    if(photoType==1){
                        Glide.with(context).load(imagePath1).override(666, 389).into(cardFaceIv);
                        cardFaceTv.setVisibility(View.GONE);
                    }else if(photoType==2){
                        Glide.with(context).load(imagePath2).override(666, 389).into(cardBackIv);
                        cardBackTv.setVisibility(View.GONE);
                    }else if(photoType==3){
                        Glide.with(context).load(imagePath3).override(666, 389).into(medicalLicenseFaceIv);
                        medicalLicenseFaceTv.setVisibility(View.GONE);
                    }else if(photoType ==4){
                        Glide.with(context).load(imagePath4).override(666, 389).into(medicalLicenseBackIv);
                        medicalLicenseBackTv.setVisibility(View.GONE);
                    }
                    break;
                case CHANGE_DIALOG:
                    // 上传下一张图片，全部上传完后提交认证信息
                    if(uploadIndex<3){
                        uploadIndex++;
                        loadingDialog = createLoadingDialog(context,"正在上传第"+(uploadIndex+1)+"张图片，请稍后··· ");
                        dialogShow();
                        goUpLoad(getImagePath(uploadIndex));
                    }else {
                        commit();
                    }
                    break;
            }
        }
    };

    /**
     * Used after a successful commit when type is 1.
     */
    private void goAddCard() {
        Intent intent = new Intent(context, AddBankCardActivity.class);
        enterActivity(intent);
    }

    /**
     * Checks storage permission first, then camera, and only opens the picker when both are
     * granted. When one is missing it requests it in both the rationale and non-rationale
     * branches, and onRequestPermissionsResult continues the chain.
     */
    private void initPermissions() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_STORAGE);
            }else{

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_STORAGE);
            }
        }else {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)){

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSIONS_REQUEST_CAMERA);
                }else{

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSIONS_REQUEST_CAMERA);
                }
            }else {
                GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // An empty grantResults counts as a denial. A granted storage request re-enters
        // initPermissions so the camera check runs next.
        if (requestCode == PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG,"同意授权");
                initPermissions();
            }
            else {
                Log.e(TAG,"拒绝授权");
                Toast.makeText(this, "请在 设置-应用管理 中开启此应用的文档读写授权。",
                        Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == PERMISSIONS_REQUEST_CAMERA){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG,"同意授权");
                // Camera is asked for only after storage is held, so a camera grant here opens the
                // picker directly.
                GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
            }
            else {
                Log.e(TAG,"拒绝授权");
                Toast.makeText(this, "请在 设置-应用管理 中开启此应用的相机授权。",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the name, ID number and the four uploaded URLs as parameters of a GET to
     * Constants.DOCTOR_AUTH_URL. It relies on the upload chain having filled imageUrl1 to
     * imageUrl4 first.
     */
    private void commit(){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            loadingDialog = createLoadingDialog(context,"正在上传认证信息，请稍后···");
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("idNo",cardIdEt.getText().toString());
            map.put("idFront",imageUrl1);
            map.put("idBack",imageUrl2);
            map.put("doctorCretificateFace",imageUrl3);
            map.put("license",imageUrl4);
            map.put("name",nameEt.getText().toString());
            RequestParams params = Tool.getRequestParams(context,map,Constants.DOCTOR_AUTH_URL);
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if(baseBean!=null){
                        ToastUtils.showToast(baseBean.getMessage());
                        if(baseBean.isSuccess()){
                            // On success, the local user gets the entered name and nameVerified
                            // set to 1 and is saved to the database. A DbException is only
                            // printed, and navigation still proceeds.
                            userBean.setName(nameEt.getText().toString());
                            userBean.setNameVerified(1);
                            try {
                                SqlUtil.db.saveOrUpdate(userBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Type 0 closes the screen and type 1 goes on to add a bank card.
                            // Other values stay on this screen.
                            if(type==0){
                                exitActivity();
                            }else if(type==1){
                                goAddCard();
                            }

                        }else {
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

                // Nothing is done on cancel, because onFinished still dismisses the dialog.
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
