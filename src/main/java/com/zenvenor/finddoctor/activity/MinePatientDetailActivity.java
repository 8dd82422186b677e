/*
 * Shows one patient, passed in as the "bean" extra, with agree/refuse buttons for a pending
 * request and a paged, pull-to-refresh list of that patient's orders. initView fills the header
 * from the bean and uses getIsNotDirect to decide whether the status label or the two buttons are
 * visible, then starts a refresh. getData sends a GET with the page, the patient id and the user's
 * owner id. It records the page count and either replaces or extends the shared list. The buttons
 * call commit with "2" or "3". A reply whose data is "true" hides the buttons and shows the label
 * that initView would derive for that code.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.DoctorPatientsBean;
import com.zenvenor.finddoctor.bean.OrderItemBean;
import com.zenvenor.finddoctor.bean.OrderListBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 患者详情页面
 */
@ContentView(R.layout.activity_mine_patient_detail)
public class MinePatientDetailActivity extends BaseActivity {
    @ViewInject(R.id.agree_btn)
    private Button agreeBtn;
    @ViewInject(R.id.refused_btn)
    private Button refusedBtn;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.share)
    private ImageView rightIv;
    @ViewInject(R.id.number_tv)
    private TextView numberTv;
    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.age_tv)
    private TextView ageTv;
    @ViewInject(R.id.online)
    private TextView sexTv;
    @ViewInject(R.id.last_time_tv)
    private TextView last_time_tv;
    @ViewInject(R.id.status_tv)
    private TextView statusTv;

    private AAComAdapter<OrderItemBean> adapter;
    @ViewInject(R.id.listview)
    private MyListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;

    private OrderListBean listBean;
    private List<OrderItemBean> list = new ArrayList<>();
    /**
     * More pages are requested only while page is below totalPage, which getData sets from the
     * server's page count.
     */
    private int page = 1;
    private int totalPage = 1;
    /**
     * Set once in initView from the intent and reused by every request as memberId.
     */
    private DoctorPatientsBean patientsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("患者详情");
        rightIv.setImageResource(R.mipmap.tousu_ic);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setScaleType(ImageView.ScaleType.CENTER);

        // The extra must be present: the next line dereferences the bean, so a missing or wrongly
        // typed extra fails here. MinePatientActivity rows put it under "bean".
        patientsBean = (DoctorPatientsBean) getIntent().getSerializableExtra("bean");
        Glide.with(context).load(patientsBean.getAvatar()).placeholder(R.mipmap.patient_default_head_ic)
                .error(R.mipmap.patient_default_head_ic).transform(new GlideCircleTransform(context)).into(headIv);
        if(!TextUtils.isEmpty(patientsBean.getName())){
            nameTv.setText(patientsBean.getName());
        } else {
            nameTv.setText(patientsBean.getMobile());
        }
        Tool.setAge(ageTv, patientsBean.getAge());
        sexTv.setText(Tool.getSex(patientsBean.getSex()));
        last_time_tv.setText(patientsBean.getCreateTime());

        // By default the buttons are hidden and the label is shown; only code "1" swaps them.
        agreeBtn.setVisibility(View.GONE);
        refusedBtn.setVisibility(View.GONE);
        statusTv.setVisibility(View.VISIBLE);

        // Null or empty means "未申请", "1" pending, "2" passed and "3" refused. Any other value
        // leaves the label with the layout's own text.
        if (patientsBean.getIsNotDirect() == null || TextUtils.isEmpty(patientsBean.getIsNotDirect())) {
            statusTv.setText("未申请");
        } else {
            if (patientsBean.getIsNotDirect().equals("1")) {
                statusTv.setText("审核中");
                agreeBtn.setVisibility(View.VISIBLE);
                refusedBtn.setVisibility(View.VISIBLE);
                statusTv.setVisibility(View.GONE);
            } else if (patientsBean.getIsNotDirect().equals("2")) {
                statusTv.setText("已通过");
            } else if (patientsBean.getIsNotDirect().equals("3")) {
                statusTv.setText("已拒绝");
            }
        }
        // The count comes from the passed bean, not from the rows loaded below.
        numberTv.setText("问诊记录(" + patientsBean.getMineOrderCount() + ")");
        adapter = new AAComAdapter<OrderItemBean>(context, R.layout.mine_patient_order_list_item) {
            @Override
            public void convert(AAViewHolder holder, final OrderItemBean mt) {
                holder.setText(R.id.order_num_tv, mt.getOrderCode());
                holder.setText(R.id.price_tv, "¥" + Tool.MoneyFormate(mt.getOrderMoney()));
                holder.setText(R.id.time_tv, mt.getCreateTime());
                // The listener is set on every bind so a recycled row opens the order it currently
                // shows, passed by its id under the "id" extra.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PatientOrderDetailActivity.class);
                        intent.putExtra("id", mt.getId());
                        enterActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With pageCount 3, a refresh loads page 1, two load-more pulls load pages 2 and
                // 3, and the next pull only shows the toast and closes the spinner.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });
        // Starting a refresh calls onRefresh, which performs the initial load of page 1.
        refreshLayout.startRefresh();

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.agree_btn, R.id.refused_btn, R.id.share})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.agree_btn:
                // "2" and "3" are the same codes that initView and commit's success branch map to
                // "已通过" and "已拒绝".
                commit("2");
                break;
            case R.id.refused_btn:
                commit("3");
                break;
            case R.id.share:
                Intent intent = new Intent(context, FeedBackActivity.class);
                enterActivity(intent);
                break;
        }
    }

    /**
     * Sends the agree or refuse decision for this patient. The UI changes only after the server
     * confirms, so the buttons stay visible on failure and the user can retry.
     */
    private void commit(final String status) {
        if (!HttpUtil.isNetworkConnected(MinePatientDetailActivity.this)) {
            noNetError();
            return;
        }
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            goLogin1();
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<>();
        map.put("memberId", patientsBean.getId());
        map.put("doctorId", userBean.getOwnerId());
        // The type is fixed at "31", the same code MinePatientActivity sends for its non-zero
        // kind. The cause is always "无".
        map.put("type", "31");
        map.put("status", status);
        map.put("cause", "无");

        RequestParams params = Tool.getRequestParams(context, map, Constants.AGREE_OR_NOT_URL);
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        // Only a data value of exactly "true" updates the screen; any other
                        // successful reply leaves the buttons in place.
                        if (bean.getData().equals("true")) {
                            if (status.equals("2")) {
                                statusTv.setText("已通过");
                            } else {
                                statusTv.setText("已拒绝");
                            }
                            agreeBtn.setVisibility(View.GONE);
                            refusedBtn.setVisibility(View.GONE);
                            statusTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.showToast(bean.getMessage());
                        doFaileHttp(bean);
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
            public void onCancelled(CancelledException cex) {

            }

            // onFinished runs after success, error or cancel, so the dialog is dismissed here even
            // when onSuccess does not dismiss it.
            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    /**
     * Loads the order page named by page for this patient. Refresh and load-more both come through
     * here and differ only in the value of page.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(MinePatientDetailActivity.this)) {
            noNetError();
            return;
        }
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            goLogin1();
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<>();
        // The page number is sent as a string, for example page 2 becomes "2".
        map.put("page", page + "");
        map.put("memberId", patientsBean.getId());
        map.put("doctorId", userBean.getOwnerId());
        map.put("mark", "-1");

        RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/inquiry/order/list");
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        Gson gson = new Gson();
                        listBean = gson.fromJson(bean.getData(), OrderListBean.class);
                        if (listBean != null) {
                            // totalPage is updated on every reply, so the load-more gate follows
                            // the server's latest count.
                            totalPage = listBean.getPageCount();
                            // Page 1 makes the returned list itself the shared list, and later
                            // pages are appended to that same object. For example, 10 rows and
                            // then 10 more give 20 rows, and a refresh goes back to 10.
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

            }

            @Override
            public void onFinished() {
                dialogDismiss();
                // Both spinners are closed whichever of refresh or load-more started the request,
                // in every outcome.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }
}
