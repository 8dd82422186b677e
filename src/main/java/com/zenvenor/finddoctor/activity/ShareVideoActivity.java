/*
 * Shows a paged grid of shared videos fetched with type "5", loaded one page at a time through a
 * pull-to-refresh layout. A refresh resets page to 1 and replaces the list, while load-more
 * advances page while it is below totalPage and appends to the list. Both paths go through
 * getData, which steps page back when a request cannot be sent or fails. The list, the page
 * counters and the parallel playPaths list are state shared between the refresh callbacks and the
 * response handler. Tapping a tile opens VideoPlayActivity at that tile's index.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.FollowVideoBean;
import com.zenvenor.finddoctor.bean.FollowVideoListBean;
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

@ContentView(R.layout.activity_follow_video)
public class ShareVideoActivity extends BaseActivity {
    @ViewInject(R.id.gridview) private GridView gridView;
    @ViewInject(R.id.refresh) private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.title) private TextView titleTv;
    @ViewInject(R.id.null_layout) private LinearLayout nullLayout;
    private AAComAdapter<FollowVideoBean> adapter;
    /**
     * Rows shown by the adapter: page 1 replaces this with the response's own list, and later
     * pages append to it.
     */
    private List<FollowVideoBean> list = new ArrayList<>();
    private FollowVideoListBean listBean;
    /**
     * page is the last page requested, counting from 1; totalPage is the latest response's page
     * count and caps load-more.
     */
    private int page = 1, totalPage = 1;
    /**
     * File paths in the same order as list, rebuilt on page 1 and extended on later pages.
     */
    private List<String> playPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Sends only the tapped index; the tile view's own listener set in convert also sends the
        // list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ShareVideoActivity.this, VideoPlayActivity.class);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("分享视频");
        adapter = new AAComAdapter<FollowVideoBean>(context, R.layout.follow_video_item) {
            @Override
            public void convert(AAViewHolder holder, FollowVideoBean video) {
                ImageView videoIv = (ImageView) holder.getConvertView().findViewById(R.id.video_iv);
                ViewGroup.LayoutParams lp = videoIv.getLayoutParams();
                // Square tile at half the width left after 30dp. For example, if Tool.dip2px gives
                // 90px on a 1080px-wide screen, each side is (1080 - 90) / 2 = 495px.
                lp.width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
                lp.height = lp.width;
                videoIv.setLayoutParams(lp);
                // The thumbnail is center-cropped and then rounded with GlideRoundTransform at 15;
                // the default image covers both loading and failure.
                Glide.with(context).load(video.getThumbnail())
                        .placeholder(R.mipmap.video_default_ic)
                        .error(R.mipmap.video_default_ic)
                        .transform(new CenterCrop(context),
                                new GlideRoundTransform(context, 15))
                        .into(videoIv);
                Glide.with(context).load(video.getAvatar())
                        .placeholder(R.mipmap.doctor_default_head_ic)
                        .error(R.mipmap.doctor_default_head_ic)
                        .transform(new GlideCircleTransform(context))
                        .into(holder.getImage(R.id.doctor_head_iv));
                holder.setText(R.id.doctor_name_tv, video.getPublisher());
                holder.setText(R.id.title_tv, video.getVideoName());
                holder.setImgResourceId(R.id.type_iv, R.mipmap.video_share_del_ic);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        // Passes the whole list so the player can move between videos, with the
                        // tapped position as the start index.
                        intent.putExtra("index", holder.getPosition());
                        intent.putExtra("paths",(Serializable) ShareVideoActivity.this.list);
                        intent.putExtra("isVideoname", true);
                        enterActivity(intent);
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting at page 1 makes getData replace the list instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With totalPage 3, pulls on pages 1 and 2 fetch pages 2 and 3. On page 3 only the
                // toast shows, and the indicator is closed here because getData is not called.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });
       // Fires onRefresh, which loads the first page.
       refreshLayout.startRefresh();
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.back})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    /**
     * Requests the current page. Every path ends by closing both refresh indicators, either
     * directly when offline or in onFinished.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // onLoadMore has already incremented page, so stepping back lets the next pull ask for
            // the same page again.
            if (page > 1) page--;
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("pageNumber", page + "");
            map.put("type", "5");
            String url ="http://203.0.113.10:18000/attachment/video/list";
            RequestParams requestParams = Tool.getRequestParams(context,map,url);
            Log.e(TAG,"here is request==>"+requestParams.toString());
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功","成功"+result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if(bean!=null){
                        if(bean.isSuccess()){
                            Gson gson = new Gson();
                            listBean = gson.fromJson(bean.getData(),FollowVideoListBean.class);
                            if(listBean!=null){
                                // Updated on every response, so a change in the server's page
                                // count takes effect on the next load-more.
                                totalPage = listBean.getPageCount();
                                if (page == 1) {
                                    // Takes the response list itself; a null or empty list shows
                                    // the empty-state layout.
                                    list = listBean.getData();
                                    playPaths.clear();
                                    for (int i = 0; list != null && i < list.size(); i++) {
                                        playPaths.add(list.get(i).getFilepath());
                                    }
                                    if(list == null || list.size() == 0){
                                        nullLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        nullLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Later pages append both the rows and their file paths,
                                    // keeping the two lists aligned by index.
                                    list.addAll(listBean.getData());
                                    for (int i = 0; i < listBean.getData().size(); i++) {
                                        playPaths.add(listBean.getData().get(i).getFilepath());
                                    }
                                }
                                // The adapter gets the full accumulated list each time, not just
                                // the new page.
                                adapter.setNotShowNoData();
                                adapter.resetData(list);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    }else{
                        httpDataError();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                    // Same rollback as the offline case, so a failed load-more can be retried for
                    // the same page.
                    if (page > 1) page--;
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs on every outcome, closing the dialog and both indicators.
                    dialogDismiss();
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }
    }
}
