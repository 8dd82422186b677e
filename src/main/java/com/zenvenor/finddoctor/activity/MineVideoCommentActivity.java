/*
 * Shows a paged list of video comments with pull-to-refresh and load-more. initView builds the row
 * adapter, sets the refresh listener and starts a refresh, which resets page to 1 and calls
 * getData. Load-more moves page forward only while it is below totalPage. getData sends the page
 * number in a GET request and, on success, stores the server's page count in totalPage and either
 * replaces the list (page 1) or appends to it before handing it to the adapter. page, totalPage
 * and list are shared by the listener and the request callbacks.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.MineVideoCommentBean;
import com.zenvenor.finddoctor.bean.MineVideoCommentListBean;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.GlideRoundTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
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

@ContentView(R.layout.activity_mine_video_comment)
public class MineVideoCommentActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Backing list for the adapter; on page 1 it is replaced by the list object from the response
     * rather than cleared, so later pages append to that object.
     */
    private List<MineVideoCommentBean> list = new ArrayList<>();
    private AAComAdapter<MineVideoCommentBean> adapter;

    private MineVideoCommentListBean listBean;

    /**
     * One-based page to request; load-more moves it forward, and it is moved back when a load-more
     * request cannot be sent or fails, so the next attempt asks for the same page.
     */
    private int page = 1;
    /**
     * Page count from the last successful response; it starts at 1, so load-more only shows the
     * no-more toast until a first page has arrived.
     */
    private int totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handlers; this must run before initView, which
        // uses those fields.
        x.view().inject(this);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("视频评论");


        // Fills one row per comment with name, time and text, a circular avatar and a video
        // thumbnail that is center-cropped, then rounded; both images show a default drawable
        // while loading or on error.
        adapter = new AAComAdapter<MineVideoCommentBean>(context, R.layout.doctor_video_comment_item) {
            @Override
            public void convert(AAViewHolder holder, MineVideoCommentBean mt) {
                holder.setText(R.id.name_tv, mt.getName());
                holder.setText(R.id.time_tv, mt.getCommentTime());
                holder.setText(R.id.content_tv, mt.getCommentContent());

                Glide.with(context).load(mt.getAvatar())
                        .placeholder(R.mipmap.patient_default_head_ic)
                        .error(R.mipmap.patient_default_head_ic)
                        .transform(new GlideCircleTransform(context))
                        .into(holder.getImage(R.id.head_iv));
                Glide.with(context).load(mt.getThumbnail())
                        .placeholder(R.mipmap.video_default_ic)
                        .error(R.mipmap.video_default_ic)
                        .transform(new CenterCrop(context),new GlideRoundTransform(context,10))
                        .into(holder.getImage(R.id.video_iv));


            }
        };
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh always starts again from the first page, which getData treats as
                // a replace rather than an append.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3, load-more on page 2 requests page 3; on page 3 it
                // only shows the toast and closes the load-more indicator itself, since no request
                // will close it.
                if (page < totalPage) {
                    page += 1;
                    getData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });


        // getUserBean is called before startRefresh, which fires onRefresh and so the first
        // getData call.
        getUserBean();
        refreshLayout.startRefresh();
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;

            default:
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With no network the page step is undone (page 3 goes back to 2 after a load-more) and
        // both indicators are closed here, because no request callback will run to close them.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) page--;
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<>();
        map.put("pageNumber", "" + page);
        RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/attachment/mine/comment/list");
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if (baseBean.isSuccess()) {
                        Gson gson = new Gson();
                        // The data field of the response is parsed again with Gson into the page
                        // wrapper, which carries the page count and the comment list.
                        listBean = gson.fromJson(baseBean.getData(), MineVideoCommentListBean.class);
                        if (listBean != null) {
                            totalPage = listBean.getPageCount();
                            if (page == 1) {
                                list = listBean.getData();
                            } else {
                                list.addAll(listBean.getData());
                            }

                            // The adapter gets the current list and the rows are redrawn; when
                            // listBean is null the shown rows stay as they were.
                            adapter.resetData(list);
                            adapter.notifyDataSetChanged();
                        }


                    } else {
                        ToastUtils.showToast(baseBean.getMessage());
                        doFaileHttp(baseBean);
                    }

                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                httpError(throwable);
                // A failed load-more rolls page back so the next load-more asks for the same page
                // again.
                if (page > 1) page--;
                dialogDismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialogDismiss();
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });


    }

}
