/*
 * Lists order comments in a pull-to-refresh list, showing each commenter's name, comment time,
 * text and a circular avatar. initView binds the adapter and the refresh listener and starts a
 * refresh at once. Each refresh or load-more calls getData, which requests one page with fixed
 * mark and status values and then either replaces or extends the list. page and totalPage are
 * shared between the listener and the HTTP callback: page moves forward before a load-more request
 * and moves back when that request cannot be sent or fails.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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

/**
 * 评论列表
 */
@ContentView(R.layout.activity_doctor_order_comment)
public class DoctorOrderCommentActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    private UserBean userBean;
    /**
     * Last parsed page response, overwritten by each successful request.
     */
    private CommentOrderListBean listBean;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private ListView listView;
    /**
     * Rows bound to the adapter; the server's list replaces it on page 1, and later pages are
     * appended to it.
     */
    private List<CommentOrderBean> list = new ArrayList<>();
    /**
     * 1-based page number sent as pageNumber; load-more raises it before the request, and the
     * failure paths lower it again.
     */
    private int page = 1;
    /**
     * Page count from the last successful response; starting at 1 means a load-more before any
     * data arrives only shows the no-more toast.
     */
    private int totalPage = 1;
    private AAComAdapter<CommentOrderBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout and the injected views that initView dereferences, so it must run
        // before initView.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("订单评论");
        userBean = SqlUtil.getUser();
        adapter = new AAComAdapter<CommentOrderBean>(context, R.layout.doctor_order_comment_list_item) {
            @Override
            public void convert(AAViewHolder holder, CommentOrderBean item) {
                // Falls back to the username when the nickname is null or empty.
                if (!TextUtils.isEmpty(item.getNickName())) {
                    holder.setText(R.id.name_tv, item.getNickName());
                } else {
                    holder.setText(R.id.name_tv, item.getUsername());
                }
                holder.setText(R.id.time_tv, item.getCreateTime());
                holder.setText(R.id.content_tv, item.getCommentContent());
                // The avatar is cropped to a circle, and the default head image shows while it
                // loads and if the load fails.
                Glide.with(context)
                        .load(item.getAvatar())
                        .placeholder(R.mipmap.patient_default_head_ic)
                        .error(R.mipmap.patient_default_head_ic)
                        .transform(new GlideCircleTransform(context))
                        .into(holder.getImage(R.id.head_iv));
            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
             @Override
             public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                 super.onRefresh(refreshLayout);
                 // Pull-down always restarts at page 1 so the success handler replaces the list
                 // instead of appending.
                 page = 1;
                 getData();
             }
             @Override
             public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                 super.onLoadMore(refreshLayout);
                 // Example: with page 1 and totalPage 2 the next request asks for page 2; once
                 // page equals totalPage no request is made and the indicator is closed here.
                 if (page < totalPage) {
                     page += 1;
                     getData();
                 } else {
                     ToastUtils.showToast("没有更多了");
                     refreshLayout.finishLoadmore();
                 }
             }
         }

        );
        // Triggering the refresh from code runs onRefresh, so page 1 loads when the screen opens.
        refreshLayout.startRefresh();
    }

    @Event(
            type = View.OnClickListener.class,
            value = {R.id.back
            }
    )
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, Object> map;
        RequestParams params;
        // With no network no callback will run, so the load-more increment is undone and both
        // indicators are closed here.
        if (!HttpUtil.isNetworkConnected(DoctorOrderCommentActivity.this)) {
            noNetError();
            if (page > 1) page--;
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else {
            dialogShow();
            map = new HashMap<>();
            map.put("pageNumber", page + "");
            // mark and status are fixed at "1" for every page; only pageNumber changes between
            // requests.
            map.put("mark", "1");
            map.put("status", "1");
            params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/inquiry/order/comment/list");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            listBean = gson.fromJson(bean.getData(), CommentOrderListBean.class);
                            if (listBean != null) {
                                // Refreshed on each success so later load-more checks use the
                                // server's latest page count.
                                totalPage = listBean.getPageCount();
                                // Page 1 adopts the server's list object; later pages append to
                                // it, so loading page 2 after page 1 shows both pages' rows in
                                // order.
                                if (page == 1) {
                                    list = listBean.getData();
                                } else {
                                    list.addAll(listBean.getData());
                                }
                                adapter.resetData(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    } else {
                        // A body that fails to parse is reported as a data error; onFinished still
                        // closes the dialog and indicators.
                        httpDataError();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Undoes the load-more increment so the next load-more asks for the same page
                    // again; page 1 is never lowered.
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
                    // onFinished runs after success and after error, so the dialog and both
                    // indicators are closed here for either outcome.
                    dialogDismiss();
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }

    }

}
