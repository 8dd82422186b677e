/*
 * Shows a paged list of point-earning records together with the user's running point total.
 * initView builds the row adapter, connects pull-to-refresh and load-more to getData, and then
 * loads the first page. getData sends a GET request for 10 records of the current page. On
 * success, page 1 replaces the list, later pages are appended, and the total is read from the
 * first record. The shared fields page and totalPage decide whether load-more may ask for another
 * page; page is stepped back when a request fails so the same page is asked for again.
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
import com.zenvenor.finddoctor.bean.PointBean;
import com.zenvenor.finddoctor.bean.PointListBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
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

@ContentView(R.layout.activity_points)
public class PointsActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.points_tv)
    private TextView pointsTv;
    private AAComAdapter<PointBean> adapter;
    private PointListBean listBean;
    /**
     * Holds every record loaded so far; a page-1 response replaces it with the server's list
     * instead of clearing it.
     */
    private List<PointBean> list = new ArrayList<PointBean>();
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * 1-based number of the page being requested or last loaded; onLoadMore raises it before
     * requesting, and failure paths lower it again.
     */
    private int page = 1;
    /**
     * Page count from the last successful response; it starts at 1, so load-more refuses until a
     * response reports more pages.
     */
    private int totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, null);

        // convert fills one row: the score with a leading plus sign, the record time, and the
        // reason text that Tool.getPointType derives from the record's numeric type.
        adapter = new AAComAdapter<PointBean>(context, R.layout.point_item_layout) {
            @Override
            public void convert(AAViewHolder holder, PointBean mt) {
                holder.setText(R.id.score_tv, "+" + mt.getScore());
                holder.setText(R.id.time_tv, mt.getRecordTime());
                holder.setText(R.id.reson_tv, Tool.getPointType(mt.getType()));
            }
        };
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the success handler replace the list rather than
                // append to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With totalPage 3 and page 2, page becomes 3 and is requested; at page 3 nothing
                // is sent, so the load-more animation must be stopped here because no onFinished
                // will come.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });
        getData();
    }

    @Event(value = {R.id.back},
            type = View.OnClickListener.class)

    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    private void getData() {
        // Offline: no request callback will fire, so both animations are stopped here, and the
        // page raised by onLoadMore is undone so the next attempt asks for the same page.
        if (!HttpUtil.isNetworkConnected(this)) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            if (page > 1) page--;
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<String, Object>();
            // The page number is sent as a string; the page size is fixed at 10.
            map.put("pageNumber", "" + page);
            map.put("pageSize", "10");
            map.put("condition", "desc");
            RequestParams params = Tool.getRequestParams(context, map,
                    "http://203.0.113.10:18000/score/listRecord");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();

                            // The envelope's data part carries the page JSON, which Gson maps to
                            // the page count and the record list.
                            listBean = gson.fromJson(bean.getData(), PointListBean.class);
                            if (null != listBean) {
                                totalPage = listBean.getPageCount();
                                // Example: after pull-down page is 1 and the list is replaced;
                                // after load-more with page 2 the ten new records are appended to
                                // the existing ones.
                                if (page == 1) {
                                    list = listBean.getData();
                                } else {
                                    list.addAll(listBean.getData());
                                }
                                adapter.resetData(list);
                                adapter.notifyDataSetChanged();

                                //总积分取自第一条记录
                                if (list.size() != 0) {
                                    pointsTv.setText(list.get(0).getTotalScore());
                                } else {
                                    pointsTv.setText("0");
                                }
                            }

                        } else {
                            // The server refused the page, so the page counter is rolled back
                            // before the message is shown and the bean is passed to doFaileHttp.
                            if (page > 1) page--;
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // Rolls back the page for the same reason as the offline and refused cases.
                    if (page > 1) page--;
                    httpError(ex);
                    dialogDismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after either success or error, closing the dialog and stopping both
                    // refresh animations whichever one started the request.
                    dialogDismiss();
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefreshing();
                }
            });
        }
    }
}
