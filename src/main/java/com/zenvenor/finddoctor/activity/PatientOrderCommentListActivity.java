/*
 * Shows the signed-in patient's order comments as a paged, pull-to-refresh list, filtered by a
 * three-way radio group, with taps leading to order detail, the comment form or the comment
 * detail. Every load goes through the refresh layout: a refresh resets page to 1, load-more
 * advances page while it is below totalPage, and both call getData. getData sends a GET with page
 * and filter, then either replaces or extends the shared list and rebinds the adapter. The fields
 * page, totalPage, type and list are shared between the listeners and the HTTP callback. On
 * failure the page is rolled back so the same page is asked for again.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.CommentOrderBean;
import com.zenvenor.finddoctor.bean.CommentOrderListBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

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

@ContentView(R.layout.activity_custom_service)
public class PatientOrderCommentListActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;

    private UserBean userBean;
    private CommentOrderListBean listBean;
    private AAComAdapter<CommentOrderBean> adapter;
    /**
     * Holds the rows shown by the adapter; page 1 swaps in the response's list and later pages
     * append to it.
     */
    private List<CommentOrderBean> list =new ArrayList<>();
    /**
     * page is the 1-based page last requested and totalPage the page count from the last
     * successful response; type 0 means no filter, and types 1 and 2 are sent as status 0 and 1.
     */
    private int page =1,totalPage =1,type =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the @ViewInject fields stay null until injection binds
        // them to the layout.
        x.view().inject(this);
        userBean =SqlUtil.getUser();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen becomes visible again, so a comment just
        // written elsewhere shows up on return.
        refreshLayout.startRefresh();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("我的评价");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed here leaves type unchanged, but the list is still refreshed
                // below.
                switch (checkedId){
                    case R.id.radio_1:
                        type=0;
                        break;
                    case R.id.radio_2:
                        type=1;
                        break;
                    case R.id.radio_3:
                        type=2;
                        break;
                }
                refreshLayout.startRefresh();
            }
        });
        adapter=new AAComAdapter<CommentOrderBean>(context, R.layout.patient_comment_order_list_item) {
            @Override
            public void convert(AAViewHolder holder, final CommentOrderBean comment) {
                RelativeLayout doctorLayout=(RelativeLayout) holder.getView(R.id.doctor_layout);
                // A status of "0" shows the not-yet-commented layout (top banner, bottom action
                // bar, transparent doctor block); any other value shows the commented layout with
                // time, content and a grey rounded block.
                if(comment.getCommentStatus().equals("0")) {
                    holder.setVisiable(R.id.uncomment_top_layout,View.VISIBLE);
                    holder.setVisiable(R.id.commented_time_tv,View.GONE);
                    holder.setVisiable(R.id.content_tv,View.GONE);
                    doctorLayout.setBackgroundResource(R.drawable.transparent);
                    holder.setVisiable(R.id.uncomment_bottom_layout,View.VISIBLE);
                    holder.setVisiable(R.id.commented_bottom_layout,View.GONE);
                }else {
                    holder.setVisiable(R.id.uncomment_top_layout,View.GONE);
                    holder.setVisiable(R.id.commented_time_tv,View.VISIBLE);
                    holder.setVisiable(R.id.content_tv,View.VISIBLE);
                    doctorLayout.setBackgroundResource(R.drawable.gray_round_bg);
                    holder.setVisiable(R.id.uncomment_bottom_layout,View.GONE);
                    holder.setVisiable(R.id.commented_bottom_layout,View.VISIBLE);
                }
                // TextUtils.isEmpty treats null and "" alike, so a missing nickname falls back to
                // the username.
                if(!TextUtils.isEmpty(comment.getNickNames())) {
                    holder.setText(R.id.name_tv, comment.getNickNames());
                }else {
                    holder.setText(R.id.name_tv, comment.getUsernames());
                }
                Tool.setAge(holder.getTextView(R.id.age_tv),comment.getAges());
                holder.setText(R.id.order_num_tv,comment.getOrderCode());
                holder.setText(R.id.price_tv,"¥"+ Tool.MoneyFormate(comment.getInquiryMoney()));
                Tool.getOnOffLine(comment.getOnline(),holder.getTextView(R.id.on_off_line_tv));
                // Both time views get the same creation time; only one of them is visible,
                // depending on comment status.
                holder.setText(R.id.time_tv,comment.getCreateTime());
                holder.setText(R.id.commented_time_tv,comment.getCreateTime());
                // Loads the avatar as a circle, using the default doctor head while loading and
                // when loading fails.
                Glide.with(context).load(comment.getAvatars()).placeholder(R.mipmap.doctor_default_head_ic).error(R.mipmap.doctor_default_head_ic).transform(new GlideCircleTransform(context)).into(holder.getImage(R.id.head_iv));
                holder.setText(R.id.content_tv,comment.getCommentContent());
                // Each layout variant has its own detail button, so both are wired to the same
                // order-detail screen.
                holder.getBtn(R.id.go_detail_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goOrderDetail(comment.getOrderId());
                    }
                });
                holder.getBtn(R.id.go_detail_btn1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goOrderDetail(comment.getOrderId());
                    }
                });
                // Opens the comment form with the target name, avatar, order id, and this item's
                // id under the "doctorId" key.
                holder.getBtn(R.id.comment_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,OrderCommentActivity.class);
                        intent.putExtra("name",comment.getTargetName());
                        intent.putExtra("avatar",comment.getAvatar());
                        intent.putExtra("id",comment.getOrderId());
                        intent.putExtra("doctorId",comment.getId());
                        enterActivity(intent);
                    }
                });
                // A tap on the whole row follows the same status split: uncommented rows open the
                // order detail, and commented rows hand the whole bean to the comment-detail
                // screen. putExtra accepts the bean only as Serializable or Parcelable.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(comment.getCommentStatus().equals("0")){
                            goOrderDetail(comment.getOrderId());
                        }else {
                            Intent intent=new Intent(context,OrderCommentDetailActivity.class);
                            intent.putExtra("bean",comment);
                            enterActivity(intent);
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts at page 1, so the response replaces the list instead
                // of appending.
                page=1;
                getData();
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Only fetches while pages remain: with page 2 and totalPage 3 it requests page 3,
                // and with page 3 it shows a toast and stops the load-more animation without a
                // request.
                if(page<totalPage) {
                    page++;
                    getData();
                }else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });
        // Triggers the first load through the refresh listener rather than calling getData
        // directly.
        refreshLayout.startRefresh();
    }

    /**
     * Shared by both detail buttons and by uncommented row taps; the order id is passed under
     * "id".
     */
    private void goOrderDetail(String id){
        Intent intent=new Intent(context,PatientOrderDetailActivity.class);
        intent.putExtra("id",id);
        enterActivity(intent);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back})
    private void onBtnClick(View view) {
        switch (view.getId()){
            case R.id.back:
                exitActivity();
                break;
        }
    }

    private void getData(){
        // Offline, no callback will arrive, so the page bump from load-more is undone here and
        // both refresh animations are stopped by hand.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) page--;
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // Values are sent as strings, built by concatenation.
            map.put("pageNumber",""+page);
            // Filter mapping: type 1 sends status "0", type 2 sends status "1", and type 0 sends
            // no status, which asks for all comments.
            if(type!=0) {
                map.put("status", "" + (type - 1));
            }
            // Sent with every request regardless of page or filter.
            map.put("mark","2");
            RequestParams params= Tool.getRequestParams(context,map, "http://203.0.113.10:18000/inquiry/order/comment/list");
            Log.e(TAG,"here is request==>"+params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功","成功"+result);
                    // A null parse result is treated as malformed data, while a parsed but
                    // unsuccessful response shows the server message and goes to the shared
                    // failure handler.
                    BaseBean bean= BaseBean.praseJSONObject(result);
                    if(bean!=null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            listBean = gson.fromJson(bean.getData(), CommentOrderListBean.class);
                            if (listBean != null) {
                                // totalPage is refreshed on every success, so the load-more guard
                                // always uses the latest page count.
                                totalPage=listBean.getPageCount();
                                // On page 1, list becomes the response's own list object, and
                                // later pages are added into that same object.
                                if(page==1) {
                                    list = listBean.getData();
                                }else {
                                    list.addAll(listBean.getData());
                                }
                                // The adapter is handed the current list reference and then told
                                // to redraw.
                                adapter.resetData(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    }else{
                        httpDataError();
                    }
                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Undoes the load-more increment so that the next load-more asks for the same
                    // failed page again.
                    if (page > 1) page--;
                    ex.printStackTrace();
                    httpError(ex);
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // xUtils calls this after success, error or cancel, so the loading dialog and
                    // both refresh animations are always stopped here.
                    dialogDismiss();
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }
    }

}
