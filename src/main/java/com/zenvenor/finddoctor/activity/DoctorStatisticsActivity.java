/*
 * Shows a doctor's income summary above a paged list of income records. initView reads the account
 * id and today's figure from the launching intent, builds the list adapter and the refresh
 * listener, then calls getTotal. When the totals parse, getTotal starts a refresh, and the refresh
 * handler resets page to 1 and calls getData, so the list loads only after the totals arrive.
 * getData and the load-more handler share page and totalPage: load-more advances page only while
 * it is below totalPage, and the failure paths in getData step it back. The buttons open the
 * withdrawal screen with the displayed withdrawable amount, or the bank-card list.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.IncomeRecordBean;
import com.zenvenor.finddoctor.bean.IncomeRecordListBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.MyListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 医生收益统计
 */
@ContentView(R.layout.activity_doctor_statistics)
public class DoctorStatisticsActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.share)
    private ImageView bankIv;
    @ViewInject(R.id.title2)
    private TextView title2;
    @ViewInject(R.id.listview)
    private MyListView listView;
    /**
     * Its mDatas is reassigned after each successful page load, because a first-page response
     * replaces the list object instead of filling it.
     */
    private AAComAdapter<IncomeRecordBean> adapter;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.today_income_tv)
    private TextView todayIncomeTv;
    @ViewInject(R.id.total_income_tv)
    private TextView totalIncomeTv;
    @ViewInject(R.id.withdraw_cash_tv)
    private TextView withdrawCashTv;
    @ViewInject(R.id.freeze_income_tv)
    private TextView freezeIncomeTv;

    /**
     * Backing data for the adapter: a first-page response replaces it, and later pages are
     * appended to it.
     */
    private List<IncomeRecordBean> list = new ArrayList<>();
    private IncomeRecordListBean listBean;
    /**
     * One-based number of the page most recently requested or about to be requested.
     */
    private int page = 1;
    /**
     * Set from the server's page count on each successful load. It starts at 1, so load-more
     * before any response only shows the "no more" toast.
     */
    private int totalPage = 1;
    /**
     * Read from the "id" extra. It is sent with both requests and passed on to the withdrawal
     * screen.
     */
    private String accountId = "";
    private String todayIncome = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("我的收益");
        // Type 1 shows today, 2 this month and 3 cumulative. Any other value, including the
        // default 0 when the extra is absent, leaves title2 as the layout sets it.
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 1:
                title2.setText("今日收益");
                break;
            case 2:
                title2.setText("本月收益");
                break;
            case 3:
                title2.setText("累计收益");
                break;
            default:
                break;
        }
        accountId = getIntent().getStringExtra("id");
        todayIncome = getIntent().getStringExtra("today");
        // Today's figure is shown exactly as the caller passed it; the totals request does not
        // write to this view.
        todayIncomeTv.setText(todayIncome);
        // The title bar's share icon is reused as a bank-card button. Clicks on R.id.share open
        // BankCardListActivity.
        bankIv.setImageResource(R.mipmap.income_bank_ic);
        bankIv.setScaleType(ImageView.ScaleType.CENTER);
        bankIv.setVisibility(View.VISIBLE);
        adapter = new AAComAdapter<IncomeRecordBean>(context, R.layout.income_record_list_item, list) {
            @Override
            public void convert(AAViewHolder holder, IncomeRecordBean mt) {
                holder.setText(R.id.income_time_tv, mt.getRecordTime());
                // Divides the record's money by 100.0, so 1250 shows as ¥12.5 and 1200 as ¥12.0.
                // The double is printed with no fixed number of decimals.
                holder.setText(R.id.income_tv, "¥" + mt.getMoney() / 100.0);
                Glide.with(DoctorStatisticsActivity.this).load(mt.getAvatar()).into(holder.getImage(R.id.head_img));
                holder.setText(R.id.age, mt.getAge());
                // Falls back to the username when the nickname is null or empty.
                if (TextUtils.isEmpty(mt.getNick_name())) {
                    holder.setText(R.id.name, mt.getUsername());
                } else {
                    holder.setText(R.id.name, mt.getNick_name());
                }
                // The reward is shown as received, without the division by 100 or a currency sign.
                holder.setText(R.id.income_tv2, "" + mt.getRewardMoney());
                // Sex 1 maps to male and 2 to female; any other value shows as undisclosed.
                if (mt.getSex() == 1) {
                    holder.setText(R.id.status, "男");
                } else if (mt.getSex() == 2) {
                    holder.setText(R.id.status, "女");
                } else {
                    holder.setText(R.id.status, "保密");
                }
            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh returns to the first page, so the response replaces the list
                // instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With totalPage 3, successive load-mores request pages 2 and 3 and then show the
                // toast. The loading indicator must be closed here, because no request is made
                // whose onFinished would close it.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });
        // Only a successful totals response starts the first list load. If it fails, the list
        // stays empty until the user pulls to refresh.
        getTotal();
    }

    /**
     * Order type 0 maps to text consultation, and any other value to video consultation.
     */
    private String getType(int orderType) {
        if (orderType == 0) {
            return "图文问诊";
        } else {
            return "视频问诊";
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.commit_btn, R.id.share})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                exitActivity();
                break;
            }
            case R.id.commit_btn: {
                Intent intent1 = new Intent(context, TiXianActivity.class);
                // Sends the text currently shown in withdrawCashTv as the amount. That is the raw
                // totalMoney string once getTotal has succeeded, or the layout's text before then.
                intent1.putExtra("money", withdrawCashTv.getText().toString());
                intent1.putExtra("accountId", accountId);
                enterActivity(intent1);
                break;
            }
            case R.id.share: {
                Intent intent = new Intent(context, BankCardListActivity.class);
                enterActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Requests page `page` of billing records for accountId and merges them into the list.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            // When offline, closes both indicators and undoes the increment made by load-more, so
            // the next attempt asks for the same page again.
            if (page > 1) page--;
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("accountId", accountId);
        map.put("day", "365");
        RequestParams params = Tool.getRequestParams(context, map, Constants.GET_DOCTOR_BILLING_URL);
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        Gson gson = new Gson();
                        // The data string is parsed with Gson. A null result leaves the list and
                        // totalPage unchanged.
                        listBean = gson.fromJson(bean.getData(), IncomeRecordListBean.class);
                        if (listBean != null) {
                            totalPage = listBean.getPageCount();
                            // Page 1 replaces the list, and later pages append to it.
                            if (page == 1) {
                                list = listBean.getData();
                            } else {
                                list.addAll(listBean.getData());
                            }
                            adapter.mDatas = list;
                            adapter.notifyDataSetChanged();
                            if (page == 1) {
                                // After a first-page load the scroll view returns to the top, so a
                                // refreshed list starts at its first record.
                                scrollView.scrollTo(0, 0);
                            }
                        }
                    } else {
                        // A server-reported failure undoes the page increment, so paging does not
                        // skip that page.
                        if (page > 1) page--;
                        ToastUtils.showToast(bean.getMessage());
                        doFaileHttp(bean);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (page > 1) page--;
                httpError(ex);
                dialogDismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog and both refresh indicators once the request has ended.
                dialogDismiss();
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Requests the summary figures for accountId. On success it fills the frozen, withdrawable and
     * total views, then starts the list refresh.
     */
    private void getTotal() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        RequestParams params = Tool.getRequestParams(context, map, Constants.GET_DOCTOR_PROFIT_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        try {
                            JSONObject object = new JSONObject(bean.getData());
                            if (object.has("foreignMoney")) {
                                // Frozen income is formatted through Tool.MoneyFormate and
                                // prefixed with ¥.
                                freezeIncomeTv.setText("¥" + Tool.MoneyFormate(object.get("foreignMoney").toString()));
                            }
                            if (object.has("todayProfitMoney")) {
                            }
                            if (object.has("totalMoney")) {
                                // The withdrawable amount is shown as the raw string without ¥.
                                // This exact text is later handed to the withdrawal screen.
                                withdrawCashTv.setText(object.get("totalMoney").toString());
                            }
                            if (object.has("totalReceiveMoney")) {
                                // Divides by 100.0, so 50000 shows as ¥500.0.
                                totalIncomeTv.setText("¥" + object.getDouble("totalReceiveMoney") / 100.0);
                            }
                            // Triggers onRefresh, which loads page 1. This request's own
                            // onFinished does nothing, so on success the loading dialog is left
                            // for getData's callbacks to dismiss.
                            refreshLayout.startRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure reports a data error and dismisses the dialog, and
                            // no list load is started.
                            httpDataError();
                            dialogDismiss();
                        }
                    } else {
                        doFaileHttp(bean);
                        ToastUtils.showToast(bean.getMessage());
                    }
                } else {
                    // An unparseable response body is reported as a data error.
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
