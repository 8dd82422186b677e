/*
 * Collects a patient's real name, ID card number and photos of both sides of the ID card, uploads
 * the two photos one after the other, then submits everything for name verification. The two
 * photos are picked through GalleryPick after storage and camera permissions are granted, and
 * photoType decides which slot a picked photo fills. On commit, goUpLoad sends the front image and
 * then the back image, with uploadIndex and handler message 104 linking the two steps, and
 * commit() then sends the fields and both returned URLs. A successful verification marks the
 * locally stored user as verified, then either closes the screen or moves on to adding a bank
 * card, depending on type.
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
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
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

@ContentView(R.layout.activity_patient_auth)
public class PatientAuthActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.name_et)
    private EditText nameEt;
    @ViewInject(R.id.card_id_et)
    private EditText cardIdEt;
    @ViewInject(R.id.card_face_iv)
    private ImageView cardFaceIv;
    @ViewInject(R.id.card_back_iv)
    private ImageView cardBackIv;
    @ViewInject(R.id.card_face_tv)
    private TextView cardFaceTv;
    @ViewInject(R.id.card_back_tv)
    private TextView cardBackTv;
    @ViewInject(R.id.commit_btn)
    private Button commitBtn;
    /**
     * Read from the launching intent in initView. Any non-zero value relabels the commit button,
     * but commit() only acts on 0 and 1, so any other value leaves the screen open after success.
     */
    private int type=0;  //0：认证完成后返回，1：认证完成后继续添加银行卡

    private IHandlerCallBack iHandlerCallBack;
    private GalleryConfig galleryConfig;
    /**
     * These two request codes let onRequestPermissionsResult tell the storage prompt from the
     * camera prompt.
     */
    private final int PERMISSIONS_REQUEST_STORAGE = 8;
    private final int PERMISSIONS_REQUEST_CAMERA = 9 ;
    /**
     * This list is passed to the gallery config as its path list. The pick callback resets it to
     * hold only the latest photo.
     */
    private List<String> path = new ArrayList<>();
    /**
     * Local file paths of the front and back photos. An empty string means that side has not been
     * picked yet, and the commit validation checks for that.
     */
    private String imagePath1 = "";
    private String imagePath2 = "";
    /**
     * Remote URLs filled in by the upload callbacks and sent as idFront and idBack in commit().
     */
    private String imageUrl1 = "", imageUrl2 = "";

    /**
     * 1 means the front side and 2 means the back side. It is set before the picker opens, so the
     * pick callback and handler message 101 know which path and ImageView to update.
     */
    private int photoType = 1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initGallery must run before initView, because the builder in initView reads the
        // iHandlerCallBack field when it runs. In the reverse order the config would get null.
        initGallery();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("个人认证");
        // Falls back to 0 (return after verification) when the launcher passes no "type" extra.
        type=getIntent().getIntExtra("type",0);
        if(type!=0) commitBtn.setText("下一步");

        // Single selection without cropping, with a camera entry in the picker, sharing the path
        // list so the picker receives the current selection.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .provider("com.zenvenor.finddoctor.fileProvider")
                .pathList(path)
                .multiSelect(false)
                .multiSelect(false, 3)
                .maxSize(3)
                .crop(false)
                .crop(false, 666,389, 666,389)
                .isShowCamera(true)
                .filePath("/Gallery/Pictures")
                .build();
    }

    @Event(type = View.OnClickListener.class,
            value = {
                    R.id.back,
                    R.id.card_face_layout,
                    R.id.card_back_layout,
                    R.id.commit_btn
            }
    )
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.card_face_layout:
                // photoType is set before the picker opens, so a photo chosen from this tap fills
                // the front slot.
                photoType=1;
                galleryConfig.getBuilder()
                        .isOpenCamera(false)
                        .build();
                // The picker opens at once only if both permissions are already granted. Otherwise
                // the request and result handlers finish the chain and then open it.
                initPermissions();
                break;
            case R.id.card_back_layout:
                photoType=2;
                galleryConfig.getBuilder()
                        .isOpenCamera(false)
                        .build();
                initPermissions();
                break;
            case R.id.commit_btn:
                // The user is reloaded from the local database on every commit. With no stored
                // user, the login flow starts and nothing is validated.
                userBean=SqlUtil.getUser();
                if (userBean==null){
                    goLogin1();
                }else{
                    // Checks run in order: name, ID number present, ID number format, front photo,
                    // back photo. Only the first failure is shown as a toast.
                    if(TextUtils.isEmpty(nameEt.getText())){
                        ToastUtils.showToast("请输入您的真实姓名");
                    }else if(TextUtils.isEmpty(cardIdEt.getText())){
                        ToastUtils.showToast("请输入身份证号");
                    }else if(!Tool.isCardId(cardIdEt.getText().toString())){
                        ToastUtils.showToast("请输入正确的身份证号");
                    }else if(TextUtils.isEmpty(imagePath1)){
                        ToastUtils.showToast("请上传身份证正面照");
                    }else if(TextUtils.isEmpty(imagePath2)){
                        ToastUtils.showToast("请上传身份证反面照");
                    }else {
                        // Resets to the front image, so every commit restarts the whole sequence
                        // even if an earlier attempt stopped after the first upload.
                        uploadIndex=0;
                        goUpLoad(imagePath1);
                    }
                }
                break;
        }
    }

    /**
     * 0 while the front image is uploading and 1 while the back image is. Upload callbacks read it
     * to choose which URL to set, and message 104 reads it to choose the next step.
     */
    private int uploadIndex = 0;
    /**
     * Sends one file as a multipart POST. On success the URL is stored and 104 is posted. A failed
     * or unparsable response posts nothing, so the chain stops until the user commits again.
     */
    private void goUpLoad(String filePath){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // The map is empty here. Only what Tool.getRequestParams adds, plus the file part
            // below, goes in the request.
            RequestParams requestParams = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/upload");
            requestParams.setMultipart(true);
            requestParams.addBodyParameter("file", new File(filePath));
            Log.e(TAG, "here is request==>" + requestParams.toString());
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    // A null parse result skips both the toast and the next step. The dialog is
                    // still closed by onFinished.
                    if (baseBean != null) {
                        ToastUtils.showToast(baseBean.getMessage());
                        if (baseBean.isSuccess()) {
                            UploadBean uploadBean = new Gson().fromJson(baseBean.getData(), UploadBean.class);
                            if(uploadIndex==0){
                                // The returned relative url is appended to the upload host's
                                // /upload/ prefix. For example, a returned "a.jpg" becomes that
                                // prefix followed by a.jpg.
                                imageUrl1="http://203.0.113.10/upload/"+uploadBean.getUrl();
                            }else{
                                imageUrl2="http://203.0.113.10/upload/"+uploadBean.getUrl();
                            }
                            // Posting the message instead of calling the next step directly lets
                            // this callback return before the back image upload or the submit
                            // starts.
                            handler.sendEmptyMessage(104);

                        } else {
                            doFaileHttp(baseBean);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    throwable.printStackTrace();
                    // A network error ends the chain. uploadIndex is reset on the next commit, so
                    // a retry uploads both images again.
                    httpError(throwable);
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException e) {
                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }

    /**
     * An alternative upload of one file to NOS storage with a given token. It can resume from an
     * upload context saved under the file's absolute path.
     */
    private void upLoad(File file,WanNOSObject object) throws InvalidParameterException{
        String token = null;
        // A stored, non-empty context for this path is reused as the token. Otherwise the token
        // stays null.
        if(Util.getData(this,file.getAbsolutePath())!=null && !Util.getData(this,file.getAbsolutePath()).equals("")){
            token = Util.getData(this,file.getAbsolutePath());//有时就需要从文件中读取了
        }
        UploadTaskExecutor uploadExecutor = WanAccelerator.putFileByHttps(
                PatientAuthActivity.this.getBaseContext(), file, file.getAbsolutePath(), token, object, new com.netease.cloud.nos.android.core.Callback() {
                    @Override
                    public void onUploadContextCreate(Object fileParam, String oldUploadContext, String newUploadContext) {
                        System.out.println("onUploadContextCreate.......");
                        // Saves the new upload context under the file parameter, so a later
                        // attempt on the same path can pick it up at the check above.
                        Util.setData(context,fileParam.toString(),newUploadContext);//保存token以便出现异常再次提交时使用
                    }
                    @Override
                    public void onProcess(Object fileParam, long current, long total) {
                        System.out.println("onProcess.......current = " + current + ", total = " + total );
                    }
                    @Override
                    public void onSuccess(CallRet ret) {
                        System.out.println("onSuccess......." + ret.getResponse());
                        // The saved context for this path is cleared once the upload succeeds, so
                        // a later upload of the same path starts fresh.
                        Util.setData(context,file.getAbsolutePath(),"");
                        dialogDismiss();

                        if(uploadIndex==0){
                            // Here the URL comes from the local file name, not from a name
                            // returned by the server as in goUpLoad.
                            imageUrl1="http://203.0.113.10/upload/"+file.getName();
                        }else{
                            imageUrl2="http://203.0.113.10/upload/"+file.getName();
                        }
                        // Posts the same 104 step as goUpLoad, so both upload paths feed the same
                        // front-then-back sequence.
                        handler.sendEmptyMessage(104);
                    }

                    @Override
                    public void onFailure(CallRet ret) {
                        System.out.println("onFailure......." + ret.getResponse());
                        ToastUtils.showToast("上传失败 错误码: "+ret.getHttpCode());
                        dialogDismiss();
                    }

                    @Override
                    public void onCanceled(CallRet ret) {
                        System.out.println("onCanceled.......");
                    }
                });

        CallRet ret = uploadExecutor.get();
        LogUtil.e(TAG,"https get code: "+ret.getHttpCode()+", https get method resut: "+ret.getResponse());
    }
    /**
     * Checks storage first, then camera, and opens the picker only when both are granted. Each
     * missing permission is requested alone, and onRequestPermissionsResult continues the chain.
     */
    private void initPermissions() {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                     != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PatientAuthActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(PatientAuthActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(PatientAuthActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_STORAGE);
                    }
                }else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA )
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PatientAuthActivity.this,
                            Manifest.permission.CAMERA )) {
                        ActivityCompat.requestPermissions(PatientAuthActivity.this,
                                new String[]{Manifest.permission.CAMERA },
                                PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        ActivityCompat.requestPermissions(PatientAuthActivity.this,
                                new String[]{Manifest.permission.CAMERA },
                                PERMISSIONS_REQUEST_CAMERA);
                    }
                } else {
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(PatientAuthActivity.this);

                }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==PERMISSIONS_REQUEST_STORAGE){
            // An empty result array, as when the prompt is dismissed, is treated as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                Log.e(TAG, "同意授权");
                // Calls initPermissions again after storage is granted, so the camera permission
                // is checked before the picker opens.
                initPermissions();
            } else {

                Log.e(TAG, "拒绝授权");

                Toast.makeText(PatientAuthActivity.this, "请在 设置-应用管理 中开启此应用的文档读写授权。",
                        Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==PERMISSIONS_REQUEST_CAMERA){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                Log.e(TAG, "同意授权");
                // The camera is the last permission in the chain, so storage is already granted
                // here and the picker can open directly.
                GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(PatientAuthActivity.this);

            } else {

                Log.e(TAG, "拒绝授权");
                Toast.makeText(PatientAuthActivity.this, "请在 设置-应用管理 中开启此应用的相机授权。",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reached only from a successful commit() when type is 1.
     */
    private void goAddCard(){
        Intent intent=new Intent(context,AddBankCardActivity.class);
        enterActivity(intent);
    }

    /**
     * Three message codes run on the main thread: 101 shows the picked photo, 102 starts a NOS
     * upload with the token in msg.obj, and 104 advances the upload sequence.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 101:
                    // photoType picks the ImageView. 666x389 matches the crop size in the gallery
                    // config, and hiding the hint text marks that side as filled.
                    if(photoType==1){
                        Glide.with(context)
                                .load(imagePath1)
                                .override(666,389)
                                .into(cardFaceIv);
                        cardFaceTv.setVisibility(View.GONE);
                    }else{
                        Glide.with(context)
                                .load(imagePath2)
                                .override(666,389)
                                .into(cardBackIv);
                        cardBackTv.setVisibility(View.GONE);
                    }
                    break;
                case 102:
                    // msg.obj must carry the token. A null obj makes toString throw a
                    // NullPointerException.
                    String uploadToken = msg.obj.toString();
                    WanNOSObject object = new WanNOSObject();
                    object.setNosBucketName("finddoctor");
                    // The object name is taken from the current image's file name, and uploadIndex
                    // picks the front or back path.
                    object.setNosObjectName(Tool.getFileName(uploadIndex== 0?imagePath1:imagePath2));
                    object.setContentType("image/jpeg");
                    object.setUploadToken(uploadToken);
                    try {
                        // The dialog text numbers the image as uploadIndex+1, so it reads 1 for
                        // the front and 2 for the back.
                        loadingDialog = createLoadingDialog(context, "正在上传第"+(uploadIndex+1)+"张图片，请稍后··· ");
                        dialogShow();
                        upLoad(new File(uploadIndex== 0?imagePath1:imagePath2),object);
                    } catch (InvalidParameterException e) {
                        e.printStackTrace();
                    }

                    break;
                case 104:
                    // After the front image it switches to index 1 and uploads the back image.
                    // After the back image both URLs are set, so the form is submitted.
                    if(uploadIndex==0){
                        uploadIndex=1;
                        goUpLoad(imagePath2);
                    }else{
                        commit();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void initGallery(){
        // Only onSuccess and onError act. Start, cancel and finish are ignored.
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // For each returned photo, the shared path list is replaced by that one path and
                // the slot chosen by photoType is filled. With single selection there is one
                // photo, and if several came back the last would win.
                for(String s:photoList){
                    path.clear();
                    path.add(s);
                    if(photoType==1){
                        imagePath1=s;
                    }else{
                        imagePath2=s;
                    }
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
     * Sends the ID number, both photo URLs and the name as a GET to the name verification
     * endpoint.
     */
    private void commit(){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            loadingDialog=createLoadingDialog(context,"正在上传认证信息，请稍后···");
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("idNo",cardIdEt.getText().toString());
            map.put("idFront",imageUrl1);
            map.put("idBack",imageUrl2);
            map.put("name",nameEt.getText().toString());

            RequestParams requestParams = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/member/nameVerified");
            Log.e(TAG, "here is request==>" + requestParams.toString());
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if (baseBean != null) {
                        ToastUtils.showToast(baseBean.getMessage());
                        if (baseBean.isSuccess()) {
                            // Updates the stored user so the local record shows the new name and
                            // verified status.
                            userBean.setName(nameEt.getText().toString());
                            userBean.setNameVerified(1);
                            try {
                                SqlUtil.db.saveOrUpdate(userBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // type 0 closes the screen and 1 opens AddBankCardActivity. Any other
                            // value stays on this screen.
                            if(type==0) exitActivity();
                            else if(type==1) goAddCard();
                        } else {
                            doFaileHttp(baseBean);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    throwable.printStackTrace();
                    httpError(throwable);
                    dialogDismiss();
                }

                // Nothing is done on cancel because onFinished still dismisses the dialog.
                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }


}
