/*
 * Shows two choices, finding a doctor or finding health content. Both open MainActivity and close
 * this screen, and the health choice also adds a "find" extra.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvenor.finddoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_patient_choose_function)
public class PatientChooseFunctionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Event(type = View.OnClickListener.class,
            value = {
                    R.id.find_doctor_tv,
                    R.id.find_health_tv
            }
    )
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.find_doctor_tv:
                Intent intent = new Intent(context,MainActivity.class);
                enterActivity(intent);
                // Finishing after the launch removes this chooser from the back stack, so pressing
                // back does not return to it.
                finish();
                break;      case R.id.find_health_tv:
                intent = new Intent(context,MainActivity.class);
                // The extra "find" = 1 is the only difference from the find-doctor branch, which
                // sends no extra.
                intent.putExtra("find",1);
                enterActivity(intent);
                finish();
                break;

        }
    }
}
