/*
 * Static screen for the registration agreement. The body comes entirely from the layout; the code
 * only sets the title and closes on the back view.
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
 * 用户注册协议
 */
@ContentView(R.layout.activity_register_xieyi)
public class RegisterXieYiActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected before initView so the title field is not null when its text is set.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("用户注册协议");
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        exitActivity();
    }
}
