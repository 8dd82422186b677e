/*
 * Shows the current user's patients of one of two kinds, chosen by the "type" intent extra, in a
 * pull-to-refresh list whose rows open a patient detail screen. initView reads the extra, sets the
 * title, builds the row adapter and wires the refresh listener. It then starts a refresh, so the
 * first load runs through the same onRefresh to getData path as a manual pull. getData checks the
 * network and the stored user, then sends a GET carrying the user's owner id and a kind code
 * picked from type. On success it replaces the adapter's rows with the returned list. The type
 * field is shared by the request code and the row binding, which fills the status text only for
 * the non-zero kind.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.DoctorPatientsBean;
import com.zenvenor.finddoctor.bean.DoctorPatientsListBean;
import com.zenvenor.finddoctor.util.Constants;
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
 * 我的患者页面
 */
@ContentView(R.layout.activity_mine_patient)
public class MinePatientActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.share)
    private ImageView searchIv;
    private AAComAdapter<DoctorPatientsBean> adapter;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;

    private DoctorPatientsListBean listBean;
    private List<DoctorPatientsBean> list = new ArrayList<>();
    /**
     * More pages are requested only while page is below totalPage, and a pull-down refresh resets
     * page to 1.
     */
    private int page = 1;
    private int totalPage = 1;
    /**
     * 0 gives the "普通患者" title and request code "20"; any other value gives the "直通车患者" title,
     * code "31" and a per-row status text.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // With no extra the default 0 applies, so the screen falls back to the first kind.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleTv.setText("普通患者");
        } else {
            titleTv.setText("直通车患者");
        }
        searchIv.setImageResource(R.mipmap.search_icon);
        searchIv.setVisibility(View.GONE);
        adapter = new AAComAdapter<DoctorPatientsBean>(context, R.layout.doctor_patient_list_item) {
            @Override
            public void convert(AAViewHolder holder, final DoctorPatientsBean mt) {
                // A missing or failed avatar shows the default head image, and every avatar is
                // cropped to a circle.
                Glide.with(context).load(mt.getAvatar()).placeholder(R.mipmap.patient_default_head_ic)
                        .error(R.mipmap.patient_default_head_ic).transform(new GlideCircleTransform(context))
                        .into(holder.getImage(R.id.head_iv));

                // TextUtils.isEmpty treats null as empty, so a patient without a name is listed by
                // mobile number.
                if(!TextUtils.isEmpty(mt.getName())){
                    holder.setText(R.id.name_tv, mt.getName());
                } else {
                    holder.setText(R.id.name_tv, mt.getMobile());
                }
                Tool.setAge(holder.getTextView(R.id.age_tv), mt.getAge());
                Tool.setSex(holder.getTextView(R.id.gender_tv), mt.getSex());
                holder.setText(R.id.time_tv, mt.getCreateTime());
                holder.setText(R.id.total_num_tv,mt.getMineOrderCount());
                // The amount is held in fen, so "1250" shows as 1250 / 100 = 12.5, giving "¥12.5";
                // null or empty shows "¥0.00", and a non-numeric string makes Double.parseDouble
                // throw NumberFormatException.
                if(TextUtils.isEmpty(mt.getConsumeMoney())){
                    holder.setText(R.id.total_pay_tv, "¥0.00");
                } else {
                    holder.setText(R.id.total_pay_tv, "¥" + Double.parseDouble(mt.getConsumeMoney()) / 100);// 单位:分
                }
                // Rows are recycled, so the status text is cleared explicitly for type 0 to keep
                // an earlier row's text from showing.
                if (type != 0) {
                    holder.setText(R.id.status_tv,Tool.getCheckStatus(mt.getIsNotDirect()));
                } else {
                    holder.setText(R.id.status_tv, "");
                }
                // The listener is set again on every bind so that a recycled row opens the bean it
                // currently shows; MinePatientDetailActivity reads it back from the "bean" extra.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MinePatientDetailActivity.class);
                        intent.putExtra("bean", mt);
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
                // On the last page no request is sent and onFinished never runs, so the load-more
                // spinner must be closed here or it keeps spinning.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }


            }
        });
        // Starting a refresh calls onRefresh, which performs the initial load.
        refreshLayout.startRefresh();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.share})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.share:

                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        // The user is read again from local storage on each call, and a missing user sends the app
        // to login before any request is built.
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            goLogin1();
            return;
        }
        dialogShow();
        // 提交请求
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userBean.getOwnerId());

        if (type == 0) {
            map.put("value", "20");
        } else {
            map.put("value", "31");
        }
        // The same userId/value map shape is used for both kinds; only the value code differs.
        RequestParams params = Tool.getRequestParams(context, map, Constants.GET_PATIENT_LIST_URL);
        Log.e("patientListFragment", params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                dialogDismiss();
                // A reply that cannot be parsed yields null and goes to httpDataError. A parsed
                // failure shows the server message instead.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        Gson gson = new Gson();
                        listBean = gson.fromJson(bean.getData(), DoctorPatientsListBean.class);
                        // Each successful reply replaces the whole row list; nothing is appended.
                        list = listBean.getData();
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(bean.getMessage());
                    }
                } else {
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
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so both spinners are closed in
                // every outcome. dialogDismiss is called here as well as in onError and
                // onCancelled.
                dialogDismiss();
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }
}
