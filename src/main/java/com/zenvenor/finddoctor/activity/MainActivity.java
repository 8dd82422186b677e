/*
 * Home page that builds its entry buttons from the ENTRIES table according to the role stored in
 * the "isDoctor" shared preference. Each row gives a label, a target page, a role mask and an
 * optional type. A button is inflated for each row whose mask shares a bit with the role. A click
 * opens the row's page with the type extra, and the statistics page also gets today's income.
 * Doctors fetch today's income at start, and a "find" extra of 1 opens the video page straight
 * away.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.HashMap;

/**
 * 首页：按登录角色列出各功能入口
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /** 入口名称、页面、给谁看：DOCTOR 医生，PATIENT 患者，ALL 都可以；有第四项的作为 type 带给页面 */
    private static final int DOCTOR = 1, PATIENT = 2, ALL = 3;
    /**
     * Role values are bit masks: ALL is 3, which is DOCTOR | PATIENT, so those rows match both
     * roles. Buttons are added in row order, so the order of rows here is the order on screen.
     */
    private static final Object[][] ENTRIES = {
            {"设置", SettingActivity.class, ALL},
            {"编辑资料", DoctorEditInfoActivity.class, DOCTOR},
            {"编辑资料", PatientEditInfoActivity.class, PATIENT},
            {"银行卡", BankCardListActivity.class, DOCTOR},
            {"我的收益", DoctorStatisticsActivity.class, DOCTOR},
            {"我的积分", PointsActivity.class, PATIENT},
            {"搜索医生", SearchDoctorActivity.class, PATIENT},
            {"我的医生", FollowDoctorActivity.class, PATIENT},
            {"我的问诊", PatientOrderListActivity.class, PATIENT},
            {"我的评价", PatientOrderCommentListActivity.class, PATIENT},
            {"我的问诊", DoctorOrderListActivity.class, DOCTOR},
            {"订单评论", DoctorOrderCommentActivity.class, DOCTOR},
            {"我的患者", MinePatientActivity.class, DOCTOR},
            {"直通车患者", MinePatientActivity.class, DOCTOR, 1},
            {"健康视频", VideoActivity.class, ALL},
            {"我的视频", MineVideoActivity.class, DOCTOR},
            {"视频评论", MineVideoCommentActivity.class, DOCTOR},
            {"我的视频评论", PatientVideoCommentActivity.class, PATIENT},
            {"关注视频", FollowVideoActivity.class, ALL},
            {"分享视频", ShareVideoActivity.class, ALL},
    };

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.entry_layout)
    private LinearLayout entryLayout;
    /** 今日收益（元），由我的收益入口带给 DoctorStatisticsActivity */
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
        boolean isDoctor = Tool.getBooleanShared(context, "isDoctor");
        titleTv.setText(isDoctor ? "医生工作台" : "找医生");
        int role = isDoctor ? DOCTOR : PATIENT;
        // entry is final so that the click listener created in the loop can read it later.
        for (final Object[] entry : ENTRIES) {
            // Example: a patient has role 2. "银行卡" has mask 1, and 1 & 2 is 0, so it is skipped.
            // "设置" has mask 3, and 3 & 2 is 2, so it is shown.
            if (((Integer) entry[2] & role) == 0) {
                continue;
            }
            Button button = (Button) getLayoutInflater().inflate(R.layout.main_entry_item, entryLayout, false);
            button.setText((String) entry[0]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, (Class<?>) entry[1]);
                    if (entry.length > 3) intent.putExtra("type", (Integer) entry[3]);
                    // todayIncome is read when the button is clicked, not when it is built. It
                    // holds the fetched value once getTodayIncome has finished, and "" before
                    // that.
                    if (entry[1] == DoctorStatisticsActivity.class) intent.putExtra("today", todayIncome);
                    enterActivity(intent);
                }
            });
            entryLayout.addView(button);
        }
        if (isDoctor) getTodayIncome();
        // The video page opens on top of this one, so pressing back returns to the home page.
        if (getIntent().getIntExtra("find", 0) == 1) enterActivity(new Intent(context, VideoActivity.class));
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        exitActivity();
    }

    private void getTodayIncome() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        // The request sends no parameters of its own, only an empty map.
        RequestParams params = Tool.getRequestParams(context, new HashMap<String, Object>(), Constants.GET_DOCTOR_PROFIT_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        try {
                            // todayProfitMoney is read from the data JSON and formatted. A
                            // JSONException is caught and leaves the earlier value in place, which
                            // is "" at first.
                            todayIncome = Tool.MoneyFormate(new JSONObject(bean.getData()).optString("todayProfitMoney"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure, doFaileHttp runs before the server's message is shown, so a
                        // 401 opens the login page and the toast still appears.
                        doFaileHttp(bean);
                        ToastUtils.showToast(bean.getMessage());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpError(ex);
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
