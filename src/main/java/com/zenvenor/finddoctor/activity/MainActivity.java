package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.Tool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页：按登录角色列出各功能入口
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /** 入口名称、页面、给谁看：DOCTOR 医生，PATIENT 患者，ALL 都可以 */
    private static final int DOCTOR = 1, PATIENT = 2, ALL = 3;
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
        for (final Object[] entry : ENTRIES) {
            if (((Integer) entry[2] & role) == 0) {
                continue;
            }
            Button button = (Button) getLayoutInflater().inflate(R.layout.main_entry_item, entryLayout, false);
            button.setText((String) entry[0]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterActivity(new Intent(context, (Class<?>) entry[1]));
                }
            });
            entryLayout.addView(button);
        }
        if (getIntent().getIntExtra("find", 0) == 1) enterActivity(new Intent(context, VideoActivity.class));
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        exitActivity();
    }
}
