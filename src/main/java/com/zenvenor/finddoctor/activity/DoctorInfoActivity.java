/*
 * Shows a doctor's profile page. On every resume it loads the doctor's details and the patients'
 * comments, and, for a logged-in user, the consultation price, then fills the views from each
 * response. The id from the launching intent keys every request. The parsed DoctorInfoBean is
 * shared state: click handlers read it, and the follow and direct-doctor calls change its flags
 * locally once the server accepts a change. One switch in onClick handles sharing via ShareSDK,
 * the map, complaints, the full comment list, payment, and the follow and direct-doctor toggles.
 */
package com.zenvenor.finddoctor.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.DoctorCommentBaseBean;
import com.zenvenor.finddoctor.bean.DoctorInfoBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.MyListView;
import com.zenvenor.finddoctor.view.SharePop;
import com.zenvenor.finddoctor.view.SuccessWindow;
import com.zenvenor.finddoctor.view.flowlayout.FlowLayout;
import com.zenvenor.finddoctor.view.flowlayout.TagAdapter;
import com.zenvenor.finddoctor.view.flowlayout.TagFlowLayout;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.easeui.ui.EaseBaiduMapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 医生信息页面
 * */
public class DoctorInfoActivity extends BaseActivity{
    private TextView wenzhen_tv;
    private TextView comment_number_tv;
    private TextView impression_tv;
    private TextView description_tv;
    private TextView set_ztdoctor;
    private TextView attention_tv;
    private TextView check_all_tv;
    /**
     * Adapter attached to myListView; getCommentData replaces its rows with each freshly loaded
     * page of comments.
     */
    private AAComAdapter<DoctorCommentBaseBean.DoctorCommentBean> adapter;
    private TextView mName;
    private ImageView headIv;
    private TextView levelTv;
    private TextView onlineTv;
    private MyListView myListView;
    private ScrollView scrollView;
    private AAComAdapter commentAdapter;
    private TextView mDoctorTitle, ageTv;
    private TextView mAddress;
    private TextView mWenZhenNum;
    /**
     * Backs the tag layout; getCommentData clears it and then adds exactly one entry, either the
     * specialty or a placeholder when that is empty.
     */
    private List<String> tagList = new ArrayList<>();
    private TagFlowLayout mTagLayout;
    private TextView distanceTv;
    private RatingBar ratingBar;//评分
    /**
     * Read from the "doctorId" extra in initView and only forwarded to PayActivity; the requests
     * use id instead.
     */
    private String doctorId;
    /**
     * Doctor key from the "id" extra; every request on this page uses it, and the comment list and
     * payment screens receive it.
     */
    private String id;
    private TextView zhuanzhi;
    /**
     * Null until the first successful getData; the follow and direct-doctor clicks return early
     * while it is null, and their success callbacks edit its flags so the buttons match without
     * reloading.
     */
    private DoctorInfoBean doctorInfoBean;
    private UserBean userBean;
    private TextView mWenZhen;
    private SharePop sharePop;
    /**
     * Set by a platform click just before goShare reads it, so it names the platform last tapped.
     */
    private String platformString;
    /**
     * Anchor view for the success popup shown after a direct-doctor request.
     */
    private View mainView;
    private SuccessWindow successWindow;
    /**
     * Sent as the type parameter of getData; onCreate overwrites this default with the "type"
     * extra, which Bundle.getInt returns as 0 when absent.
     */
    private int type=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        // getExtras() must be non-null, so the activity has to be started with extras; the id read
        // here keys every request.
        id = getIntent().getExtras().getString("id");
        type = getIntent().getExtras().getInt("type");
        // Must run before the adapter setup below, because it binds myListView and scrollView.
        initView();
        commentAdapter = new AAComAdapter<String>(this, R.layout.doctor_info_comment_item, tagList) {
            @Override
            public void convert(AAViewHolder holder, String mt) {

            }
        };
        // Each row shows the commenter name, the comment text and a star rating.
        adapter = new AAComAdapter<DoctorCommentBaseBean.DoctorCommentBean>(context,R.layout.doctor_info_comment_item) {
            @Override
            public void convert(AAViewHolder holder, DoctorCommentBaseBean.DoctorCommentBean mt) {
                holder.setText(R.id.patient_name_tv,mt.getUserName());
                holder.setText(R.id.comment_tv,mt.getContent());
                RatingBar ratingBar = holder.getConvertView().findViewById(R.id.ratingbar);
                // The star string is parsed as an integer and multiplied by five, so "1" becomes a
                // rating of 5; a non-numeric value throws NumberFormatException.
                ratingBar.setRating(Integer.valueOf(mt.getCommentStar())*5);
            }
        };
        myListView.setAdapter(adapter);
        scrollView.smoothScrollTo(0,0);
    }
    /**
     * Reloads details, comments and price each time the page returns to the front, so changes made
     * elsewhere, such as logging in, show up; the price is fetched only for a logged-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userBean = SqlUtil.getUser();
        getData();//获取数据
        getCommentData();
        if (userBean!=null)
            getPrice();
    }
    @Override
    protected void initView() {
        super.initView();
        // Reads the cached user from local storage; onResume and each request read it again before
        // use.
        userBean = SqlUtil.getUser();
        successWindow = new SuccessWindow(context);
        mainView = findViewById(R.id.foot);
        loadingDialog = createLoadingDialog(DoctorInfoActivity.this,"");
        // The popup that the share case shows; the copy and platform ids handled in onClick are
        // not bound in this method.
        sharePop = new SharePop(this, this);
        doctorId = getIntent().getStringExtra("doctorId");
        ImageView back = (ImageView) findViewById(R.id.back);
        ImageView tousu = (ImageView) findViewById(R.id.tousu);
        distanceTv = (TextView) findViewById(R.id.distance_tv);
        comment_number_tv = (TextView) findViewById(R.id.comment_number_tv);
        description_tv = (TextView) findViewById(R.id.description_tv);
        impression_tv = (TextView) findViewById(R.id.impression_tv);
        check_all_tv = (TextView) findViewById(R.id.check_all_tv);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        levelTv = (TextView) findViewById(R.id.level);
        headIv = (ImageView) findViewById(R.id.head_iv);
        onlineTv = (TextView) findViewById(R.id.online);
        ageTv = (TextView) findViewById(R.id.age_tv);
        attention_tv = (TextView) findViewById(R.id.attention_tv);
        mName = (TextView) findViewById(R.id.name);
        // Binds the same view as levelTv, so both title setters in getData write one TextView.
        mDoctorTitle = (TextView) findViewById(R.id.level);
        mAddress = (TextView) findViewById(R.id.address);
        zhuanzhi = (TextView) findViewById(R.id.zhuanzhi);
        mWenZhenNum = (TextView) findViewById(R.id.wenzhen_num);
        mTagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        myListView = (MyListView) findViewById(R.id.listview);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        set_ztdoctor = (TextView) findViewById(R.id.set_ztdoctor);
        // Every clickable view bound here reports to this activity's onClick.
        back.setOnClickListener(this);
        tousu.setOnClickListener(this);
        distanceTv.setOnClickListener(this);
        set_ztdoctor.setOnClickListener(this);
        mWenZhen = (TextView) findViewById(R.id.wenzhen);
        mWenZhen.setOnClickListener(this);
        attention_tv.setOnClickListener(this);
        check_all_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's handler runs first, then the switch below.
        super.onClick(view);
        switch (view.getId()){
            // This id and the share and platform ids are not bound in initView; their clicks reach
            // here only from other views that use this activity as listener.
            case R.id.copy_tv:{
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the share link constant to the clipboard as plain text.
                ClipData mClipData = ClipData.newPlainText("Label", Constants.SHARE_URL);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtils.showToast("已成功复制到粘贴板");
                break;
            }
            case R.id.back:
                finish();
                break;
            case R.id.share://分享
                // Shown with no gravity at window offset 0,0, using the footer view as parent.
                sharePop.showAtLocation((View) findViewById(R.id.foot),Gravity.NO_GRAVITY,0,0);
                break;
            case R.id.qq_tv://qq
                platformString = QQ.NAME;
                goShare();
                break;
            case R.id.qzone_tv://qq空间
                platformString = QZone.NAME;
                goShare();
                break;
            case R.id.wx_tv: //微信
                // WeChat and Moments shares proceed only when Tool.isWeixinAvilible reports the
                // client present; otherwise a toast explains.
                if (Tool.isWeixinAvilible(context))  {
                    platformString = Wechat.NAME;
                    goShare();
                } else {
                    Toast.makeText(context, context.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pyq_tv: //朋友圈
                if (Tool.isWeixinAvilible(context)) {
                    platformString = WechatMoments.NAME;
                    goShare();
                } else {
                    Toast.makeText(context, context.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wb_tv://微博
                ToastUtils.showToast("未注册微博分享，无法邀请");
                break;
            case R.id.wenzhen:
                createOrder();
                break;
            case R.id.distance_tv:

                // Opens the map screen at the doctor's coordinates; Double.parseDouble needs
                // doctorInfoBean loaded and both coordinate strings numeric, and getData shows
                // this view only when both are non-empty.
                Intent intent=new Intent(this, EaseBaiduMapActivity.class);
                intent.putExtra("latitude", Double.parseDouble(doctorInfoBean.getLatitude()));
                intent.putExtra("longitude",Double.parseDouble(doctorInfoBean.getLongitude()));
                intent.putExtra("address",doctorInfoBean.getAddress());
                startActivity(intent);

                break;
            case R.id.tousu://投诉医生
                // Starts the complaint screen without passing any doctor data.
                Intent tousu = new Intent();
                tousu.setClass(this,TouSuActivity.class);
                startActivity(tousu);
                break;
            case R.id.check_all_tv://查看全部评价
                // Passes the doctor id so the full comment list loads the same doctor.
                Intent intent1 = new Intent(context, DoctorInfoCommentListActivity.class);
                intent1.putExtra("id",id);
                enterActivity(intent1);
                break;
            case R.id.attention_tv://关注医生
                // Ignored until getData has loaded the doctor, because AddRelation's callback
                // reads and edits doctorInfoBean.
                if (doctorInfoBean == null) break;
                AddRelation(30);
                break;
            case R.id.set_ztdoctor://成为直通医生
                //  31 直通医生  30 关注
                if (doctorInfoBean == null) break;
                // Status "3" goes through reAddRelation to resubmit the earlier request; null and
                // every other status post a new type 31 relation.
                if (doctorInfoBean.getIsDirect() != null && doctorInfoBean.getIsDirect().equals("3")){
                    reAddRelation();
                }else{
                    AddRelation(31);
                }
                break;
        }
    }

    //分享
    private void goShare() {
        // Uses the doctor's avatar as the share image when loaded, else null, which share turns
        // into an empty image URL.
        share(platformString, Constants.SHARE_URL, doctorInfoBean == null ? null : doctorInfoBean.getAvatar());
    }

    /**
     * 获取数据
     */
    private void getData(){
        // Without network it only reports the error and leaves the views unchanged.
        if (!HttpUtil.isNetworkConnected(this)){
            noNetError();
        }else{
            // The user is optional here; userId is only added when someone is logged in.
            userBean = SqlUtil.getUser();
            dialogShow();
            Map<String,Object> map = new HashMap<>();
            map.put("id",id);
            if (userBean!=null)
            map.put("userId",userBean.getId());
            map.put("type",""+type);
            RequestParams params = Tool.getRequestParams(1, this, map, "http://203.0.113.10:18000/customer/getDoctorInfo");
            Log.e("请求数据","request"+params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功","成功"+result);
                    // Dismissed at once on success; onFinished dismisses again after any outcome.
                    dialogDismiss();
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean!=null){
                        if (bean.isSuccess()){
                            Gson gson = new Gson();
                            // Gson parses the data string; this bean becomes the shared state read
                            // by the click handlers.
                            doctorInfoBean = gson.fromJson(bean.getData(), DoctorInfoBean.class);
                            // The name falls back from nickname to real name to mobile number,
                            // taking the first non-empty one.
                            if (!TextUtils.isEmpty(doctorInfoBean.getNickName())) {
                                mName.setText(doctorInfoBean.getNickName());
                            }else  if (!TextUtils.isEmpty(doctorInfoBean.getName())) {
                                mName.setText(doctorInfoBean.getName());
                            }else{
                                mName.setText(doctorInfoBean.getMobile());
                            }
                            mDoctorTitle.setText(doctorInfoBean.getTitle());
                            mAddress.setText(doctorInfoBean.getSpecialty());
                            mWenZhenNum.setText("问诊量   "+doctorInfoBean.getOrderCount());
                            //在线
                            Tool.getOnOffLine(doctorInfoBean.getOnline(),onlineTv);
                            //年龄
                            Tool.setAge(ageTv,doctorInfoBean.getAge());
                            levelTv.setText(doctorInfoBean.getTitle());
                            // An empty description leaves the layout's default text in place.
                            if (!TextUtils.isEmpty(doctorInfoBean.getDescription())){
                                description_tv.setText(doctorInfoBean.getDescription());
                            }
                            comment_number_tv.setText("问诊评价（"+doctorInfoBean.getCommentCount()+"条）");
                            // goodNumber is read as a percentage: 80 gives 80/100*5 = 4 stars.
                            ratingBar.setRating(doctorInfoBean.getGoodNumber()/100.0f*5);
                            //设置头像
                            Glide.with(context)
                                    .load(doctorInfoBean.getAvatar())
                                    .placeholder(R.mipmap.doctor_default_head_ic)
                                    .error(R.mipmap.doctor_default_head_ic)
                                    .transform(new GlideCircleTransform(context))
                                    .into(headIv);
                            //直通医生状态   3 未同意
                            if (doctorInfoBean.getIsDirect() == null){
                                // Direct-doctor status: null or "0" offers the request, "1" is
                                // pending and not clickable, "2" offers cancelling, and "3" means
                                // not agreed; any other value leaves the button as it was.
                                set_ztdoctor.setText("成为我的直通医生");
                                set_ztdoctor.setClickable(true);
                            }else if (doctorInfoBean.getIsDirect().equals("1")) {
                                set_ztdoctor.setText("直通车医生申请中");
                                set_ztdoctor.setClickable(false);
                            }else if (doctorInfoBean.getIsDirect().equals("0")){
                                set_ztdoctor.setText("成为我的直通医生");
                                set_ztdoctor.setClickable(true);
                            }else if (doctorInfoBean.getIsDirect().equals("2")){
                                set_ztdoctor.setText("取消我的直通车医生");
                                set_ztdoctor.setClickable(true);
                            }else if (doctorInfoBean.getIsDirect().equals("3")){
                                set_ztdoctor.setText("直通车医生未同意");
                                set_ztdoctor.setClickable(true);
                            }
                            //是否已经关注
                            if (doctorInfoBean.getIsNotCollect()!=null){
                                // "2" means already followed; any other value or null shows the
                                // follow button.
                                if (doctorInfoBean.getIsNotCollect().equals("2")){
                                    attention_tv.setText("取消关注");
                                    attention_tv.setBackgroundResource(R.drawable.gray_round_btn_bg_30);
                                }else{
                                    attention_tv.setText("关   注");
                                    attention_tv.setBackgroundResource(R.drawable.blue_light_round_bg_30);
                                }
                            }else {
                                attention_tv.setText("关   注");
                                attention_tv.setBackgroundResource(R.drawable.blue_light_round_bg_30);
                            }
                            //   计算距离
                            try {
                                // Distance needs the user's saved coordinates under the shared
                                // preference keys latitude and longitude, plus the doctor's; if
                                // either pair is empty the distance view is hidden.
                                if (   !TextUtils.isEmpty(Tool.getStringShared(context,"latitude"))
                                        &&!TextUtils.isEmpty(Tool.getStringShared(context,"longitude"))){
                                    LatLng mLagLng = new LatLng(
                                            Double.valueOf(Tool.getStringShared(context,"latitude")),
                                            Double.valueOf(Tool.getStringShared(context,"longitude")));
                                    if (   !TextUtils.isEmpty(doctorInfoBean.getLatitude())
                                            &&!TextUtils.isEmpty(doctorInfoBean.getLongitude())){
                                        LatLng doctorLagLng = new LatLng(
                                                Double.valueOf(doctorInfoBean.getLatitude()),
                                                Double.valueOf(doctorInfoBean.getLongitude()));
                                        // DistanceUtil gives the straight-line distance between
                                        // the two points, which Tool.getDistance2 formats for
                                        // display.
                                        double distance = DistanceUtil.getDistance(mLagLng,doctorLagLng);
                                        distanceTv.setVisibility(View.VISIBLE);
                                        distanceTv.setText(Tool.getDistance2(distance));
                                    }else {
                                        distanceTv.setVisibility(View.GONE);
                                    }
                                }else {
                                    distanceTv.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // A non-numeric coordinate lands here, and the view keeps whatever
                                // visibility it had.
                                e.printStackTrace();
                            }
                        }else {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    }else{
                        // An unparseable response is reported as a data error.
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // onFinished still runs after this and dismisses the dialog.
                    httpError(ex);
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    // Called after success, error or cancel, so the dialog is closed here on each
                    // path.
                    dialogDismiss();
                }
            });

        }
    }
    /**
     * 问诊评论
     */
    private void getCommentData(){
        // Loads the doctor's comments with targetId set to the doctor id and type 32.
        if (!HttpUtil.isNetworkConnected(this)){
            noNetError();
        }else{
            dialogShow();
            Map<String,Object> map = new HashMap<>();
            map.put("targetId",id);
            map.put("type","32");
            RequestParams params = Tool.getRequestParams(1, context, map, "http://203.0.113.10:18000/inquiry/order/doctor/list");
            Log.e("getPrice","here is request==>"+params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功","成功"+result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean!=null){
                        if (bean.isSuccess()){
                            Gson gson = new Gson();
                            DoctorCommentBaseBean doctorCommentBaseBean = gson.fromJson(bean.getData(),DoctorCommentBaseBean.class);
                            // A null parsed bean ends silently, leaving the old list in place.
                            if (doctorCommentBaseBean == null)
                                return;
                            // Overwrites the count getData set, so whichever response arrives last
                            // decides the label.
                            comment_number_tv.setText("问诊评价（"+doctorCommentBaseBean.getCommentInfo().getCommentCount()+"条）");
                            impression_tv.setText(doctorCommentBaseBean.getCommentInfo().getDeImpression());
                            if (tagList.size()!=0)
                                tagList.clear();
                            if (TextUtils.isEmpty(doctorCommentBaseBean.getCommentInfo().getSpecialty()))
                                tagList.add("暂未设置");
                            else
                                tagList.add(doctorCommentBaseBean.getCommentInfo().getSpecialty());
                            // A new TagAdapter is built on every load; each tag inflates
                            // hot_search_item and shows its string in the name view.
                            mTagLayout.setAdapter(new TagAdapter<String>(tagList) {
                                @Override
                                public View getView(FlowLayout parent, int position, String s) {
                                    View view = LayoutInflater.from(DoctorInfoActivity.this).inflate(R.layout.hot_search_item,null);
                                    TextView tv = (TextView) view.findViewById(R.id.name);
                                    tv.setText(s);
                                    return view;
                                }
                            });
                            // Replaces the rows rather than appending, so repeated resumes do not
                            // duplicate comments.
                            adapter.resetData(doctorCommentBaseBean.getList().getData());
                            adapter.notifyDataSetChanged();
                        }else {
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
                    // Returns the page to the top once the list has been refilled.
                    scrollView.smoothScrollTo(0,0);
                }
            });

        }
    }
    //添加关注
    private void AddRelation(final int type){
        // Posts a relation of the given type, 30 for following and 31 for the direct-doctor
        // request; the parameter shadows the type field, so getData's type is not sent here.
        if (!HttpUtil.isNetworkConnected(this)){
            noNetError();
        }else{
            userBean = SqlUtil.getUser();
            // Without a logged-in user it opens login and posts nothing.
            if (userBean==null){
                goLogin1();
            }else{
                dialogShow();
                Map<String,Object> map = new HashMap<>();
                // doctorId carries the page id and memberId the user.
                map.put("doctorId",id);
                map.put("memberId",userBean.getId());
                map.put("type",""+type);
                RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/member/add_relation");
                Log.e(TAG,"here is request==>"+params.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("请求成功","成功"+result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean!=null){
                            if (bean.isSuccess()){
                                ToastUtils.showToast("请求已提交");
                                // On success the local flags are flipped to mirror the change,
                                // without reloading the page.
                                if (type==31){
                                    // Null, "0" or "3" become pending "1" with the button disabled
                                    // and the success popup shown; "2" becomes "0", so the button
                                    // again offers the request; "1" changes nothing.
                                    if (doctorInfoBean.getIsDirect() == null
                                            || doctorInfoBean.getIsDirect().equals("0")
                                            || doctorInfoBean.getIsDirect().equals("3")){
                                        doctorInfoBean.setIsDirect("1");
                                        set_ztdoctor.setText("直通医生申请中");
                                        set_ztdoctor.setClickable(false);
                                        successWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                                    }else if (doctorInfoBean.getIsDirect().equals("2")){
                                        doctorInfoBean.setIsDirect("0");
                                        set_ztdoctor.setText("成为我的直通医生");
                                        set_ztdoctor.setClickable(true);
                                    }
                                }else{
                                    //30  关注和取消关注
                                    if (doctorInfoBean.getIsNotCollect()==null||doctorInfoBean.getIsNotCollect().equals("0")){
                                        // Follow toggle: null or "0" becomes "2" (followed) and
                                        // the button turns gray to offer unfollowing; "2" or any
                                        // other value becomes "0".
                                        doctorInfoBean.setIsNotCollect("2");
                                        attention_tv.setText("取消关注");
                                        attention_tv.setBackgroundResource(R.drawable.gray_round_btn_bg_30);
                                    }else{
                                        doctorInfoBean.setIsNotCollect("0");
                                        attention_tv.setText("关  注");
                                        attention_tv.setBackgroundResource(R.drawable.blue_light_round_bg_30);
                                    }
                                }
                            }else {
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
    /**
     * Resubmits a direct-doctor request whose status is "3" by posting type 31 with status "1",
     * with the doctor as sourceId and the user as targetId, the reverse of the keys AddRelation
     * uses.
     */
    private void reAddRelation(){
        if (!HttpUtil.isNetworkConnected(this)){
            noNetError();
        }else{
            userBean = SqlUtil.getUser();
            if (userBean==null){
                goLogin1();
            }else{
                dialogShow();
                Map<String,Object> map = new HashMap<>();
                map.put("sourceId",id);
                map.put("targetId",userBean.getId());
                map.put("type","31");
                map.put("status","1");
                RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/doctor/updateStatusByCondition");
                Log.e(TAG,"here is request==>"+params.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("请求成功","成功"+result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean!=null){
                            if (bean.isSuccess()){
                                // A success envelope can still carry the string "false" as data,
                                // which counts as a failed application; bean.getData() must be
                                // non-null for this comparison.
                                if (bean.getData().equals("false")){
                                    ToastUtils.showToast("申请失败");
                                }else{
                                    ToastUtils.showToast("提交成功");
                                    // Same state change as in AddRelation; since this path starts
                                    // from status "3", it ends as pending "1".
                                    if (doctorInfoBean.getIsDirect() == null
                                            || doctorInfoBean.getIsDirect().equals("0")
                                            || doctorInfoBean.getIsDirect().equals("3")){
                                        doctorInfoBean.setIsDirect("1");
                                        set_ztdoctor.setText("直通车医生申请中");
                                        set_ztdoctor.setClickable(false);
                                        successWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                                    }else if (doctorInfoBean.getIsDirect().equals("2")){
                                        doctorInfoBean.setIsDirect("0");
                                        set_ztdoctor.setText("成为我的直通车医生");
                                        set_ztdoctor.setClickable(true);
                                    }
                                }
                            }else {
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
    //创建订单
    private void createOrder(){
        // Re-reads the user so that a login made since the last resume counts.
        userBean = SqlUtil.getUser();
        if (userBean==null){
            goLogin1();
        }else{
            Intent intent = new Intent(context,PayActivity.class);
            intent.putExtra("id",id);
            // doctorId may be null if the launcher gave no such extra; the name is whatever the
            // name view shows, which is the layout default before getData has filled it.
            intent.putExtra("doctorId",doctorId);
            intent.putExtra("name",mName.getText().toString());
            intent.putExtra("level","医生");
            startActivity(intent);
        }

    }

    /**
     * 获取问诊价格
     */
    private void getPrice(){
        // Fetches the graphic consultation price setting by fixed code and owner keys.
        if (!HttpUtil.isNetworkConnected(context)){
            noNetError();
        }else{
            userBean = SqlUtil.getUser();
            if (userBean!=null){
                dialogShow();
                Map<String,Object> map = new HashMap<>();
                map.put("code","Inquiry_graphic");
                map.put("ownerId","doctor");
                RequestParams params = Tool.getRequestParams(1,context, map, Constants.GET_DOCTOR_PRICE);
                Log.e("DoctorFragment","here is request==>"+params.toString());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("GET_DOCTOR_PRICE","成功"+result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean!=null){
                            if (bean.isSuccess()){
                                try {
                                    // data must be a JSON object; when it has value, that string
                                    // is formatted by Tool.MoneyFormate into the consult button
                                    // label, otherwise the label stays as it was.
                                    JSONObject object = new JSONObject(bean.getData());
                                    if (object.has("value")){
                                        mWenZhen.setText("立即问诊(¥"+Tool.MoneyFormate(object.getString("value"))+")");
                                    }
                                } catch (JSONException e) {
                                    // A malformed data string is only logged.
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            // A non-success response is ignored in this method; only an
                            // unparseable one reports a data error.
                            httpDataError();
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

    /**
     * Builds ShareSDK parameters for the named platform and shares straight through that platform,
     * toasting on completion or error; a cancel does nothing.
     */
    private void share(String platform, String videoUrl,String imagePath) {
        String content = "找健康就来蜜蜂找医生";
        String title = "我在这里遇到一位医术厉害的医生，分享给大家";
        Platform.ShareParams sp = new Platform.ShareParams();
		// An empty path or the literal text "null" yields an empty image URL; a value starting
		// with http is sent as a remote image URL, and anything else, such as /sdcard/a.png, as a
		// local file path.
		if (TextUtils.isEmpty(imagePath)||imagePath.equals("null")){
			sp.setImageUrl("");
		}else {
			if (imagePath.startsWith("http"))
				sp.setImageUrl(imagePath);
			else
				sp.setImagePath(imagePath);
		}
        sp.setText(content);
        sp.setTitle(title);
        // videoUrl is the share link passed in, and it becomes the title link on every platform.
        sp.setTitleUrl(videoUrl);
        // site是分享此内容的网站名称
        if (platform.equals(QQ.NAME)) {
            // QQ also receives the title as site name and the link as site URL.
            sp.setSite(title);
            sp.setSiteUrl(videoUrl);
        }
        if (platform.equals(Wechat.NAME) || platform.equals(WechatMoments.NAME)) {
            // WeChat and Moments share as a web page pointing at the link.
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(videoUrl);
            sp.setExtInfo("extInfo");
        }
        if (platform.equals(SinaWeibo.NAME)) {
            // Weibo gets the link as file path, with title and text set again.
            sp.setFilePath(videoUrl);
            sp.setTitle(title);
            sp.setText(content);
        }
        // Looks up the platform by the name set from the click.
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showToast("分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showToast("分享失败,请重新分享");
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // Starts the share; results arrive in the listener above.
        plat.share(sp);
    }
}
