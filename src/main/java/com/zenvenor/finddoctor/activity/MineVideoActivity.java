/*
 * Shows a doctor's profile header and a three-column grid of video thumbnails. The grid holds
 * either the doctor's own videos or the videos that doctor's user account has liked, chosen by two
 * radio buttons. initView wires the grid, the paging and the tab listeners, then getInfo fetches
 * the profile into doctor. onResume, each tab switch and each scroll to the bottom call getData,
 * which pages the chosen list into the shared list behind the adapter. page, totalPage and type
 * are shared by the listeners and getData's callbacks, and the liked tab, follow button and
 * consultation button all need doctor to be loaded first.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.FollowVideoBean;
import com.zenvenor.finddoctor.bean.FollowVideoListBean;
import com.zenvenor.finddoctor.bean.VideoDoctorInfoBaseBean;
import com.zenvenor.finddoctor.bean.VideoDoctorInfoBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.GlideRoundTransform;
import com.zenvenor.finddoctor.util.GridSpacingItemDecoration;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.github.bririlix.commonadapter.CommonRecyclerAdapter;
import com.github.bririlix.commonadapter.ViewHolder;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_video)
public class MineVideoActivity extends BaseActivity {
    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.zhuzhi_tv)
    private TextView zhuzhiTv;
    @ViewInject(R.id.address_tv)
    private TextView addressTv;
    @ViewInject(R.id.zan_num_tv)
    private TextView zanNumTv;
    @ViewInject(R.id.follow_num_tv)
    private TextView followNumTv;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.nested_sv)
    private NestedScrollView nestedScrollView;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.radio_1)
    private RadioButton radioButton1;
    @ViewInject(R.id.radio_2)
    private RadioButton radioButton2;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.warning_iv)
    private ImageView warningIv;
    @ViewInject(R.id.follow_btn)
    private Button followBrn;
    @ViewInject(R.id.opention_layout)
    private LinearLayout optionLayout;
    @ViewInject(R.id.status_tv)
    private TextView statusTv;
    private int type = 0;//0 是看的作品，1是看的我点赞过的视频
    private CommonRecyclerAdapter<FollowVideoBean> adapter;// 适配器
    /**
     * Backing store for the adapter, and the whole of it is handed to the player on tap; a
     * response for page 1 replaces its contents and any later page is appended.
     */
    private List<FollowVideoBean> list = new ArrayList<>();
    /**
     * Holds the most recent successful page response and is overwritten on each one.
     */
    private FollowVideoListBean listBean;
    /**
     * Stays null until getInfo succeeds. The liked-videos tab, the consultation button and the
     * follow toggle all read it, and each of them checks it first.
     */
    private VideoDoctorInfoBean doctor;
    /**
     * One-based page to request. The scroll listener increments it before calling getData,
     * failures roll it back, and a successful response overwrites it with the server's page
     * number.
     */
    private int page = 1;
    /**
     * Taken from the server's page count; it starts at 1, so a bottom scroll before any response
     * only shows the no-more toast.
     */
    private int totalPage = 1;
    /**
     * Read from the "id" extra. It is sent as doctorId for the profile, own-video and follow
     * requests, and passed on as "id" to the payment screen.
     */
    private String doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler; this must run before
        // initView, which uses those views at once.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("医生视频");
        doctorId = getIntent().getStringExtra("id");

        warningIv.setImageResource(R.mipmap.video_tousu_ic);
        warningIv.setVisibility(View.VISIBLE);
        warningIv.setScaleType(ImageView.ScaleType.CENTER);

        // A tab change resets page to 1, so the response takes the page-1 branch in getData and
        // replaces the grid instead of appending to it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_1:
                        page = 1;
                        type = 0;
                        getData();
                        break;

                    case R.id.radio_2:
                        page = 1;
                        type = 1;
                        getData();
                        break;
                }
            }
        });

        adapter = new CommonRecyclerAdapter<FollowVideoBean>(this, R.layout.mine_video_item, list) {
            @Override
            public void bindData(ViewHolder holder, FollowVideoBean mineVideoBean, int position) {
                RelativeLayout view = (RelativeLayout) holder.viewBinder().getView(R.id.content_layout);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Each cell is a third of the window width less 60dp of spacing, and is 16:9 tall.
                // Example: if the window is 1080px and 60dp converts to 180px, the width is
                // (1080-180)/3 = 300 and the height is 300*16/9 = 533 with integer division.
                lp.width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 60)) / 3;
                lp.height = (lp.width * 16) / 9;
                view.setLayoutParams(lp);
                TextView zanTv = (TextView) view.findViewById(R.id.zan_num_tv);
                ImageView videoIv = (ImageView) view.findViewById(R.id.video_iv);
                zanTv.setText(mineVideoBean.getCollectTimes());
                // Loads the thumbnail with corners rounded by GlideRoundTransform; the same
                // default image serves as placeholder and error image.
                Glide.with(context)
                        .load(mineVideoBean.getThumbnail())
                        .placeholder(R.mipmap.video_default_ic)
                        .error(R.mipmap.video_default_ic)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(videoIv);
            }
        };
        adapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                Intent intent = new Intent(context,VideoPlayActivity.class);
                intent.putExtra("index",position);
                // list is an ArrayList, so the cast holds; the player gets every item loaded so
                // far plus the tapped index.
                intent.putExtra("paths", (Serializable) list);
                enterActivity(intent);
            }
        });
        // Paging does not come from the adapter's own load-more; the scroll listener below drives
        // it instead.
        adapter.setIsHasLoadMore(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, Tool.dip2px(context, 15), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the NestedScrollView scrolls the header and the grid as one.
        // That is why the bottom check is attached to the scroll view rather than to the
        // RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);

        // load the next page when scrolled to the bottom
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height, tested by exact equality. Example: with 3000px of content and an 1800px
                // viewport, it fires at scrollY 1200.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (page < totalPage) {
                        page += 1;
                        getData();
                    } else {
                        ToastUtils.showToast("没有更多了");
                    }
                }
            }
        });

        // The profile is fetched only once, here; onResume reloads only the video list.
        getInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the current type and page. On first start this is the initial list load,
        // because the radio listener fires only when the checked button changes.
        getData();

    }

    /**
     * Binds one click handler to the back, follow, consultation and report views through the
     * annotation.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.back,R.id.follow_btn,R.id.wenzhen_btn, R.id.warning_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.follow_btn:
                // The user is read again from local storage on each click, so a login done on
                // another screen is picked up.
                userBean = SqlUtil.getUser();
                if(userBean == null){
                    goLogin1();
                }else
                    AddRelation();
                break;
            case R.id.wenzhen_btn:
                // Does nothing until getInfo has filled doctor.
                if (doctor != null)
                    createOrder(doctor);
                break;
            case R.id.warning_iv:
                Intent intent = new Intent(context, FeedBackActivity.class);
                enterActivity(intent);
                break;
        }
    }

    /**
     * Needs a network connection and a stored user, otherwise it shows the no-network or login
     * path. It sends memberId and doctorId, parses the data into VideoDoctorInfoBaseBean, keeps
     * its doctor and fills the header. The progress dialog is dismissed in onError and onFinished.
     */
    private void getInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            userBean = SqlUtil.getUser();
            if (userBean == null) {
                goLogin1();
            } else {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                map.put("memberId", userBean.getId());
                map.put("doctorId", doctorId);
                RequestParams params = Tool.getRequestParams(context, map, Constants.DOCTOR_VIDEO_INFO_URL);
                Log.e(TAG, "here is request==>" + params.toString());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("请求成功", "成功" + result);
                        // A response that does not parse into a BaseBean leaves the header
                        // unchanged and shows no message.
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.isSuccess()) {
                                VideoDoctorInfoBaseBean detailBean = new Gson().fromJson(baseBean.getData(), VideoDoctorInfoBaseBean.class);
                                doctor = detailBean.getDoctor();
                                setView(doctor);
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
                    public void onCancelled(Callback.CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
        }
    }

    private void setView(VideoDoctorInfoBean doctor) {
        titleTv.setText(doctor.getName());
        Glide.with(context)
                .load(doctor.getAvatar())
                .placeholder(R.mipmap.doctor_default_head_ic)
                .error(R.mipmap.doctor_default_head_ic)
                .transform(new GlideCircleTransform(context))
                .into(headIv);
        // For these two fixed mobile values the option row is hidden with INVISIBLE, so it keeps
        // its space in the layout.
        if("10000000001".equals(doctor.getMobile()) || "10000000002".equals(doctor.getMobile()))
            optionLayout.setVisibility(View.INVISIBLE);
        nameTv.setText(doctor.getName());
        // Only the value "1" shows as online; any other value shows as offline.
        statusTv.setText(doctor.getOnlineStatus().equals("1") ? "在线" : "离线");
        if (TextUtils.isEmpty(doctor.getSpecialty())) {
            zhuzhiTv.setText("主治: 未设置");
        } else {
            zhuzhiTv.setText("主治:" + doctor.getSpecialty());
        }
        // Joins the area and the street address with a space. Area "A" and address "B" give "A B";
        // only an address "B" gives " B", with a leading space.
        String address = "";
        if (!TextUtils.isEmpty(doctor.getAreaName())) {
            address = doctor.getAreaName();
        }
        if (!TextUtils.isEmpty(doctor.getAddress())) {
            address += " " + doctor.getAddress();
        }
        addressTv.setText(address);
        followNumTv.setText(doctor.getFllowCount());
        zanNumTv.setText(doctor.getThumbsCount());
        // "0" means not followed, so the button offers to follow; any other value offers to
        // unfollow. The follow callbacks flip this same flag.
        if(doctor.getIsNotFllow().equals("0")){
            followBrn.setText("关注");
        }else
            followBrn.setText("取消关注");
        // Removes the option row entirely when the signed-in user is this doctor or has type 1.
        // userBean was set by getInfo just before this runs.
        if(doctor.getUserId().equals(userBean.getId()) || userBean.getType() == 1)
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * Requests one page of the list chosen by type and merges it into list. A failure before or
     * during the request undoes the scroll listener's increment.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            // Rolling back lets the next bottom scroll retry the same page.
            if (page > 1) page--;
        } else {
            userBean = SqlUtil.getUser();
            if (userBean == null) {
                goLogin1();
            } else {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                String url;
                if (type == 0) {
                    url = "http://203.0.113.1:18000/attachment/doctor/index/video";
                    map.put("doctorId", doctorId);
                }else {
                    // The liked tab queries by the doctor's user id. Without a loaded profile it
                    // dismisses the dialog and sends nothing.
                    if (doctor == null) { dialogDismiss(); return; }
                    url = "http://203.0.113.1:18000/attachment/like/video";
                    map.put("userId", doctor.getUserId());
                }
                // Newest first by creation time; the page number is sent as a string.
                map.put("pageSort", "a.create_time");
                map.put("pageOrder", "desc");
                map.put("pageNumber", page + "");
                RequestParams params = Tool.getRequestParams(context, map, url);
                Log.e("patientListFragment", params.toString());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("请求成功", "成功" + result);
                        dialogDismiss();
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.isSuccess()) {
                                listBean = new Gson().fromJson(baseBean.getData(), FollowVideoListBean.class);
                                totalPage = listBean.getPageCount();
                                // The server's page number decides replace or append. Example:
                                // with totalPage 3, scrolling from page 1 requests page 2, the
                                // response reports 2, and its items are appended.
                                page = listBean.getPageNumber();
                                if (page == 1) {
                                    list.clear();
                                    list.addAll(listBean.getData());
                                } else {
                                    list.addAll(listBean.getData());
                                }
                                // A full refresh is used because the list was either replaced or
                                // extended.
                                adapter.notifyDataSetChanged();
                                Log.e("VIDEO_VIEW", "list size==>" + list.size());
                            } else {
                                ToastUtils.showToast(baseBean.getMessage());
                            }
                        } else {
                            httpDataError();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        httpError(ex);
                        // Same rollback as the offline case, so the failed page is requested again
                        // on the next bottom scroll.
                        if (page > 1) page--;
                        dialogDismiss();
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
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
     * Posts id, userId, type and usage to the video endpoint. On success it flips the doctor's
     * follow flag and the button label in the same way as AddRelation.
     */
    private void fav(String id, String userId, String type, String usage) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("userId", userId);
            map.put("type", type);
            map.put("usage", usage);

            RequestParams params = Tool.getRequestParams(this, map, "http://203.0.113.1:18000/attachment/video/add");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    dialogDismiss();
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if (baseBean != null) {
                        if (baseBean.isSuccess()) {
                            // Reads doctor's flag to choose the direction of the toggle: "0"
                            // becomes followed, anything else becomes unfollowed.
                            if(doctor.getIsNotFllow().equals("0")){
                                doctor.setIsNotFllow("1");
                                followBrn.setText("取消关注");
                                ToastUtils.showToast("已关注");
                            }else {
                                doctor.setIsNotFllow("0");
                                followBrn.setText("关注");
                                ToastUtils.showToast("已取关");
                            }
                        } else {
                            ToastUtils.showToast(baseBean.getMsg());
                        }
                    } else {
                        httpDataError();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    httpError(ex);
                    dialogDismiss();
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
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
     * The parameter shadows the field. The screen's doctorId goes as "id", the doctor's user id as
     * "doctorId", and the level is always the fixed doctor label.
     */
    private void createOrder(final VideoDoctorInfoBean doctor) {
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            goLogin1();
        } else {
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("id", doctorId);
            intent.putExtra("doctorId", doctor.getUserId());
            intent.putExtra("name", doctor.getName());
            intent.putExtra("level", "医生");
            startActivity(intent);
        }
    }

    /**
     * One request serves both follow and unfollow: it posts doctorId, memberId and type "30". Only
     * the local flag decides which label and toast follow a success.
     */
    private void AddRelation() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            userBean = SqlUtil.getUser();
            if (userBean == null) {
                goLogin1();
            } else {
                dialogShow();
                Map<String, Object> map = new HashMap<>();
                map.put("doctorId", doctorId);
                map.put("memberId", userBean.getId());
                map.put("type", "30");
                RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.1:18000/member/add_relation");
                Log.e(TAG, "here is request==>" + params.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("请求成功", "成功" + result);
                        // Unlike the failure branch, success has no explicit dialog dismiss;
                        // onFinished handles it.
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            if (baseBean.isSuccess()) {
                                ToastUtils.showToast("请求已提交");
                                // Without a loaded profile only the submitted toast shows, and the
                                // button label is left unchanged.
                                if (doctor == null) return;
                                if(doctor.getIsNotFllow().equals("0")){
                                    doctor.setIsNotFllow("1");
                                    followBrn.setText("取消关注");
                                    ToastUtils.showToast("已关注");
                                }else {
                                    doctor.setIsNotFllow("0");
                                    followBrn.setText("关注");
                                    ToastUtils.showToast("已取关");
                                }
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
                    public void onCancelled(Callback.CancelledException e) {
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
     * A message with what 1 refreshes the whole adapter on the thread that built the Handler,
     * which for an activity field is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

}
