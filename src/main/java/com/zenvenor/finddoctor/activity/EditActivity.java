/*
 * Edits one text value and returns it to the screen that started this one. initView titles the
 * screen from the "type" extra. Commit returns non-empty text as the "data" extra with RESULT_OK
 * and closes the screen, while back closes it without setting a result.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 基本信息修改
 */
@ContentView(R.layout.activity_edit)
public class EditActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.edit_text)
    private EditText editText;
    /**
     * Type 0 edits the nickname, 1 the age, 8 the diseases the doctor is good at and 9 the
     * employer. Any other value keeps the layout's title.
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
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleTv.setText("设置昵称");
        } else if (type == 1) {
            titleTv.setText("设置年龄");
        } else if (type == 8) {
            titleTv.setText("设置擅长疾病");
        } else if (type == 9) {
            titleTv.setText("设置从业单位");
        }
    }


    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.commit_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                exitActivity();
                break;
            }
            case R.id.commit_btn: {
                // Only emptiness is checked, whatever type is being edited. Empty input keeps the
                // screen open and shows a toast.
                if (!TextUtils.isEmpty(editText.getText())) {
                    Intent intent = new Intent();
                    intent.putExtra("data", editText.getText().toString());
                    // The result is set before closing so that the caller receives the text with
                    // RESULT_OK.
                    setResult(RESULT_OK, intent);
                    exitActivity();
                } else {
                    ToastUtils.showToast("请输入修改内容");
                }
                break;
            }
            default:
                break;
        }
    }


}
