/*
 * Shows one doctor's consultation reviews: a header with the total review count, an impression
 * sentence and a specialty tag, above a paged list of patient comments. initView reads the doctor
 * id from the launching intent, binds the list adapter, wires the pull-to-refresh listener and
 * starts a refresh at once. Every refresh or load-more goes through getCommentData, which requests
 * one page and, on success, rewrites the header and either replaces or extends the shared comment
 * list. The fields page and totalPage are shared between the listener and the HTTP callback: the
 * listener moves page forward before a request, and the failure paths move it back.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.DoctorCommentBaseBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.MyListView;
import com.zenvenor.finddoctor.view.flowlayout.FlowLayout;
import com.zenvenor.finddoctor.view.flowlayout.TagAdapter;
import com.zenvenor.finddoctor.view.flowlayout.TagFlowLayout;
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
 * 医生的评论和印象
 */
@ContentView(R.layout.activity_doctor_info_comment_list)
public class DoctorInfoCommentListActivity extends BaseActivity
{

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private MyListView myListView;
    private AAComAdapter<DoctorCommentBaseBean.DoctorCommentBean> adapter;
    /**
     * Specialty tags for the flow layout; cleared and refilled on every successful response, so it
     * holds a single entry.
     */
    private List<String> tagList = new ArrayList<>();
    @ViewInject(R.id.scroll_view)
    private ScrollView scrollView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * 1-based page number sent as pageNumber; load-more raises it before the request, and a
     * request that cannot be sent or fails lowers it again, so a failed load-more leaves it on the
     * last page loaded.
     */
    private int page = 1;
    /**
     * Page count from the last successful response; starting at 1 means a load-more before any
     * data arrives only shows the no-more toast.
     */
    private int totalPage = 1;
    /**
     * Doctor id taken from the intent extra "id" and sent as targetId.
     */
    private String id = "";
    /**
     * Rows shown in the list; the server's list replaces it on page 1, and later pages are
     * appended to it.
     */
    private List<DoctorCommentBaseBean.DoctorCommentBean> commentBeans = new ArrayList<>();
    @ViewInject(R.id.comment_number_tv)
    private TextView comment_number_tv;//医生的总评价数
    @ViewInject(R.id.impression_tv)
    private TextView impression_tv;//医生的印象=一句话
    @ViewInject(R.id.id_flowlayout)
    private TagFlowLayout mTagLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout and the @ViewInject fields; initView dereferences those
        // fields, so this must run first.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView()
    {
        super.initView();
        titleTv.setText("问诊评价");
        id = getIntent().getStringExtra("id");
        adapter = new AAComAdapter<DoctorCommentBaseBean.DoctorCommentBean>(context, R.layout.doctor_info_comment_item)
        {

            @Override
            public void convert(AAViewHolder holder, DoctorCommentBaseBean.DoctorCommentBean item)
            {
                holder.setText(R.id.patient_name_tv, item.getUserName());
                holder.setText(R.id.comment_tv, item.getContent());
                RatingBar ratingBar = (RatingBar) holder.getConvertView().findViewById(R.id.ratingbar);
                // The star value arrives as a string, so "1" gives a rating of 5 and "0" gives 0;
                // a non-numeric string makes Integer.valueOf throw NumberFormatException.
                ratingBar.setRating(Integer.valueOf(item.getCommentStar()) * 5);
            }
        };

        myListView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
        {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout)
            {
                super.onRefresh(refreshLayout);
                // Pull-down always restarts at page 1 so the success handler replaces the list
                // rather than appending to it.
                page = 1;
                getCommentData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout)
            {
                super.onLoadMore(refreshLayout);
                // Example: with page 2 and totalPage 3 the next request asks for page 3; with page
                // 3 no request is made and the indicator is closed here instead.
                if (page < totalPage)
                {
                    page += 1;
                    getCommentData();
                } else
                {
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast("没有更多了");
                }
            }
        });

        // Triggering the refresh from code runs onRefresh, so page 1 loads as soon as the screen
        // opens.
        refreshLayout.startRefresh();

    }


    @Event(
            type = View.OnClickListener.class,
            value = {R.id.back
            }
    )
    private void onBtnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                exitActivity();
                break;
        }
    }


    private void getCommentData()
    {
        Map<String, Object> map;
        RequestParams params;
        // With no network no callback will run, so the load-more increment is undone and both
        // indicators are closed here.
        if (!HttpUtil.isNetworkConnected(DoctorInfoCommentListActivity.this))
        {
            noNetError();
            if (page > 1) page--;
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else
        {
            dialogShow();
            map = new HashMap<String, Object>();
            map.put("targetId", id);
            map.put("type", "32");
            // The page travels as a decimal string, e.g. page 3 becomes "3".
            map.put("pageNumber", page + "");
            params = Tool.getRequestParams(1, context, map, "http://203.0.113.10:18000/inquiry/order/doctor/list");
            Log.e("getPrice", "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null)
                    {
                        if (bean.isSuccess())
                        {
                            Gson gson = new Gson();

                            DoctorCommentBaseBean doctorCommentBaseBean = gson.fromJson(bean.getData(), DoctorCommentBaseBean.class);
                            if (doctorCommentBaseBean != null)
                            {
                                // Refreshed on every success so later load-more checks use the
                                // server's latest page count.
                                totalPage = doctorCommentBaseBean.getList().getPageCount();
                                comment_number_tv.setText("问诊评价（"+doctorCommentBaseBean.getCommentInfo().getCommentCount()+"条）");
                                impression_tv.setText(doctorCommentBaseBean.getCommentInfo().getDeImpression());//对他的印象
                                //标签
                                if (tagList.size() != 0)
                                {
                                    tagList.clear();
                                }
                                // The single tag is the specialty, or placeholder text when the
                                // specialty is null or empty.
                                if (TextUtils.isEmpty(doctorCommentBaseBean.getCommentInfo().getSpecialty()))
                                {
                                    tagList.add("暂未设置");
                                } else
                                {
                                    tagList.add(doctorCommentBaseBean.getCommentInfo().getSpecialty());
                                }
                                // A new TagAdapter is set each time so the flow layout rebuilds
                                // its tag views from the current list.
                                mTagLayout.setAdapter(new TagAdapter<String>(tagList)
                                {
                                    @Override
                                    public View getView(FlowLayout parent, int position, String s)
                                    {
                                        View view = LayoutInflater.from(context).inflate(R.layout.hot_search_item, null);
                                        TextView tv = (TextView) view.findViewById(R.id.name);
                                        tv.setText(s);
                                        return view;
                                    }
                                });

                                // Page 1 adopts the server's list object as the backing list;
                                // later pages append to it, so loading page 2 after page 1 shows
                                // both pages' rows in order.
                                if (page == 1)//第一页
                                {
                                    commentBeans = doctorCommentBaseBean.getList().getData();

                                } else
                                {
                                    commentBeans.addAll(doctorCommentBaseBean.getList().getData());
                                }
                                // The adapter is handed the accumulated list before it is told to
                                // redraw.
                                adapter.resetData(commentBeans);
                                adapter.notifyDataSetChanged();
                            }

                        } else
                        {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    // Undoes the load-more increment so the next load-more asks for the same page
                    // again; page 1 is never lowered.
                    if (page > 1) page--;
                    ex.printStackTrace();
                    httpError(ex);
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException cex)
                {

                }

                @Override
                public void onFinished()
                {
                    // onFinished runs after success and after error, so the dialog and both
                    // refresh indicators are closed here for either outcome.
                    dialogDismiss();
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }

    }
}
