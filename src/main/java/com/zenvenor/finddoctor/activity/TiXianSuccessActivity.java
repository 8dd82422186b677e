/*
 * Confirmation screen shown after a withdrawal is accepted. Its button opens the records list with
 * the account id received from the withdrawal screen and then closes itself, while back simply
 * exits.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tixian_success)
public class TiXianSuccessActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout, titleTv and click handler before initView uses titleTv.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("提现结果");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back/*返回*/, R.id.commit_btn/*查看提现记录*/,})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.commit_btn:
                Intent intent = new Intent(this, TiXianLogActivity.class);
                // Passes the account id through unchanged from this screen's own intent.
                intent.putExtra("accountId", getIntent().getStringExtra("accountId"));
                startActivity(intent);
                // Exiting after starting the log means back from the log does not return here.
                exitActivity();
                break;
        }
    }
}
