/*
 * Shows an account's withdrawal records as a paged list. initView wires the refresh layout so
 * pull-to-refresh resets page to 1 and load-more increments it, both calling getData, and starts a
 * refresh at once so the first page loads on open. getData requests the current page for
 * accountId; page 1 replaces allList while later pages are appended, and the adapter is created on
 * the first successful load and refreshed afterwards. When a request fails, page is stepped back
 * so the next load-more asks for the same page again.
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
import com.zenvenor.finddoctor.bean.TiXianLogItem;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TiXianLogActivity extends BaseActivity {

    private TwinklingRefreshLayout mRefresh;
    private ListView mListView;
    private List<TiXianLogItem> allList = new ArrayList<>();
    private AAComAdapter adapter;
    /**
     * 1-based number of the page being requested; the refresh listener sets it before each getData
     * call.
     */
    private int page = 1;

    /**
     * Taken from the "accountId" extra and sent as the "id" query parameter.
     */
    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_log);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        // The activity itself is the listener; onClick closes the screen for the back button.
        back.setOnClickListener(this);
        TextView topTitle = (TextView) findViewById(R.id.title);
        topTitle.setText("提现记录");
        mListView = (ListView) findViewById(R.id.listview);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        accountId = getIntent().getStringExtra("accountId");

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                getData();
            }
        });
        // Starting a refresh triggers onRefresh, so page 1 is loaded without a separate getData
        // call.
        mRefresh.startRefresh();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Both indicators are stopped because this path can be reached from either refresh or
            // load-more.
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            // Rolls back the increment made by load-more, e.g. a failed request for page 3 leaves
            // page at 2; page never drops below 1.
            if (page > 1) page--;
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("id", accountId);
            map.put("pageNumber", "" + page);
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/doctor/account/findwithDrawRecord");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    // Indicators stop as soon as a response arrives, before the body is parsed.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    //{"success":true,"status":200,"message":"错误信息","data":""}
                    BaseBean base = BaseBean.praseJSONObject(result);
                    if (base != null) {
                        if (base.isSuccess()) {
                            Gson gson = new Gson();
                            try {
                                // The envelope's data is itself a JSON object whose "data" field
                                // holds the array of records.
                                JSONObject jsonObject = new JSONObject(base.getData());
                                List<TiXianLogItem> list = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<TiXianLogItem>>() {
                                }.getType());
                                // A refresh discards earlier pages; later pages accumulate, e.g.
                                // 10 records on page 1 plus 10 on page 2 show 20 rows.
                                if (page == 1) {
                                    allList = list;
                                } else {
                                    allList.addAll(list);
                                }

                                // The adapter is built once; afterwards mDatas is reassigned
                                // because a refresh may have replaced allList with a new list
                                // object.
                                if (adapter == null) {
                                    adapter = new AAComAdapter<TiXianLogItem>(TiXianLogActivity.this, R.layout.tixian_log_item, allList) {
                                        @Override
                                        public void convert(AAViewHolder holder, TiXianLogItem mt) {
                                            TextView name = holder.getTextView(R.id.name);
                                            TextView time = holder.getTextView(R.id.time);
                                            TextView status = holder.getTextView(R.id.status);
                                            TextView money = holder.getTextView(R.id.money);
                                            // Row title shows the bank name and the last four
                                            // digits of the card number.
                                            name.setText("提现-到" + mt.getBindBank() + "(" + mt.getBindNumber().substring(mt.getBindNumber().length() - 4) + ")");
                                            time.setText(mt.getFinishTime());
                                            money.setText(mt.getMoney());
                                            // Status codes -1 to 3 map to cancelled, not
                                            // submitted, in progress, succeeded and failed; any
                                            // other code leaves the TextView's text unchanged.
                                            switch (mt.getStatus()) {
                                                case -1:
                                                    status.setText("已取消");
                                                    break;
                                                case 0:
                                                    status.setText("未提交");
                                                    break;
                                                case 1:
                                                    status.setText("提现中");
                                                    break;
                                                case 2:
                                                    status.setText("提现成功");
                                                    break;
                                                case 3:
                                                    status.setText("提现失败");
                                                    break;
                                            }

                                        }
                                    };
                                    mListView.setAdapter(adapter);
                                } else {
                                    adapter.mDatas = allList;
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                // A malformed data object is only printed; the list and page
                                // number stay as they were.
                                e.printStackTrace();
                            }
                        } else {
                            // A failure reported by the server rolls page back, as the offline
                            // path does.
                            if (page > 1) page--;
                            ToastUtils.showToast(base.getMessage());
                            doFaileHttp(base);
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // A transport error rolls page back the same way before reporting it.
                    if (page > 1) page--;
                    httpError(ex);
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    // Cancellation only stops the indicators; page is left as it was.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onFinished() {
                    // Runs after every outcome, so the indicators are stopped even if an earlier
                    // branch skipped it.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });

        }
    }

}
