/*
 * Shows a paged list of video comment entries fetched from a server, each with a thumbnail,
 * comment text, time and a delete button, inside a pull-to-refresh layout. Pull-down and the
 * initial startRefresh reset the page to 1 and call getData, while pull-up asks for the next page
 * until totalPage is reached. getData shares the page, totalPage and list fields with the refresh
 * listener: page 1 replaces the list and later pages append to it. A delete click calls delet,
 * which restarts the refresh when it succeeds, so the list is reloaded from page 1.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.FollowVideoBean;
import com.zenvenor.finddoctor.bean.FollowVideoListBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.RoundRectImageView;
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

@ContentView(R.layout.activity_patient_video_comment)
public class PatientVideoCommentActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private ListView listView;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Built in initView. Its convert callback binds one FollowVideoBean to one recycled row view.
     */
    private AAComAdapter<FollowVideoBean> adapter;
    /**
     * Holds every page loaded so far. A page-1 response swaps in the response's own list object
     * instead of clearing this one, and later pages call addAll on that object.
     */
    private List<FollowVideoBean> list = new ArrayList<>();
    private FollowVideoListBean listBean;
    /**
     * The 1-based page to request next. Failure paths roll it back by one so a retry asks for the
     * same page again.
     */
    private int page = 1;
    /**
     * Starts at 1, so a load-more gesture before the first response finishes at once with the
     * no-more toast.
     */
    private int totalPage = 1;
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because the injected views stay null until this runs.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("视频评论");
        // Reuses the inherited loading dialog field. delet shows this dialog and the request
        // callbacks dismiss it.
        loadingDialog = createLoadingDialog(this, "");
        userBean = SqlUtil.getUser();
        adapter = new AAComAdapter<FollowVideoBean>(context, R.layout.patient_video_comment_item) {
            @Override
            public void convert(AAViewHolder holder, FollowVideoBean mt) {
                View view = holder.getConvertView();
                RoundRectImageView imageView = (RoundRectImageView) view.findViewById(R.id.video_iv);
                holder.setText(R.id.video_comment_tv, mt.getCommentContent());
                ImageView delete = holder.getImage(R.id.delete_iv);
                // The tag is set again on every bind, so a recycled row's delete button always
                // points at the bean it currently shows.
                delete.setTag(mt);
                Glide.with(context).load(mt.getThumbnail()).asBitmap().placeholder(R.mipmap.video_default_ic).
                        error(R.mipmap.video_default_ic).centerCrop().into(imageView);
                holder.setText(R.id.time_tv, mt.getCommentTime());

                //删除
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean is read from the tag at click time, not captured from convert's
                        // parameter.
                        FollowVideoBean followVideoBean = (FollowVideoBean) v.getTag();
                        delet(followVideoBean.getCommentId());
                    }
                });
                // Item clicks are consumed without any action
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts from the first page, and totalPage is refreshed from
                // that response.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3 and page 2, load-more raises page to 3 and fetches it.
                // With page 3, it shows the toast and only closes the footer.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });
        // Sets off onRefresh programmatically, which performs the first page-1 load.
        refreshLayout.startRefresh();
    }

    /**
     * xUtils binds this private method to the back view's click during inject.
     */
    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            default:

                break;
        }
    }

    /**
     * @description 获取视频列表
     * @name getData
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(PatientVideoCommentActivity.this)) {
            noNetError();
            // A load-more has already incremented page, so going back keeps the counter on the
            // last page actually shown. For example, an offline pull-up from page 2 moves page to
            // 3 and then back to 2.
            if (page > 1) page--;
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("type", "6");
            map.put("pageNumber", page + "");
            // The parameters carry only the type and page number given here, and
            // Tool.getRequestParams builds the final request from them.
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/attachment/video/list");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    // Both the header and the footer are closed because the same method serves
                    // refresh and load-more.
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            // The data field of the envelope is parsed a second time into the page
                            // wrapper, which supplies the rows and the page count.
                            listBean = gson.fromJson(bean.getData(), FollowVideoListBean.class);
                            if (listBean != null) {
                                totalPage = listBean.getPageCount();
                                if (page == 1) {
                                    list = listBean.getData();
                                } else {
                                    list.addAll(listBean.getData());
                                }
                                // resetData is given the accumulated list, so the adapter shows
                                // every page loaded so far, not just the latest one.
                                adapter.resetData(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                    // Same rollback as the offline branch, so the next pull-up requests the failed
                    // page again.
                    if (page > 1) page--;
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the dialog and
                    // both refresh indicators are closed on every outcome.
                    dialogDismiss();
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }
    }

    /**
     * @description 删除
     * @name delet
     */
    private void delet(String id) {
        // With no network, no request is sent and the dialog is never shown.
        if (!HttpUtil.isNetworkConnected(PatientVideoCommentActivity.this)) {
            noNetError();
        } else {
            // The dialog covers the whole delete request and is dismissed in each callback.
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // The comment id from the tapped row's bean is the only parameter sent.
            map.put("id", id);
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/content/comment/delete");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    dialogDismiss();
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            // After a successful delete the list reloads from page 1 through
                            // onRefresh, so the removed row disappears and paging starts over.
                            refreshLayout.startRefresh();
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    } else {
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
                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    // Runs after the other callbacks, so the dialog is dismissed even if an
                    // earlier dismiss was skipped.
                    dialogDismiss();
                }
            });
        }
    }
}
