/*
 * Confirmation screen shown after a payment. It shows the "name" and "level" strings from the
 * intent under a fixed title, and leaves on either the back view or the finish button.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付成功：显示所问诊的医生
 */
@ContentView(R.layout.activity_pay_success)
public class PaySuccessActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.name)
    private TextView nameTv;
    @ViewInject(R.id.level)
    private TextView levelTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("支付成功");
        // A missing extra gives null, which the TextView shows as empty text.
        nameTv.setText(getIntent().getStringExtra("name"));
        levelTv.setText(getIntent().getStringExtra("level"));
    }

    /**
     * Both views share one handler, so they behave the same.
     */
    @Event(value = {R.id.back, R.id.finish_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        exitActivity();
    }
}
