/*
 * Full-screen popup for choosing a gender. Any click on one of its three buttons dismisses it;
 * male then sends an empty message with what 102 and female one with what 103 to the handler given
 * at construction, while cancel sends nothing.
 */
package com.zenvenor.finddoctor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenvenor.finddoctor.R;

/**
 * 选择性别：男发消息 102，女发消息 103
 */
public class ChooseGenderWindow extends PopupWindow implements View.OnClickListener {

    private final Handler handler;

    public ChooseGenderWindow(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        View view = LayoutInflater.from(context).inflate(R.layout.choose_gender_window, null);
        // All three buttons share this window as their listener, so onClick tells them apart by
        // view id.
        view.findViewById(R.id.male_tv).setOnClickListener(this);
        view.findViewById(R.id.female_tv).setOnClickListener(this);
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first for every button, so cancel needs no branch of its own.
        dismiss();
        if (v.getId() == R.id.male_tv) {
            handler.sendEmptyMessage(102);
        } else if (v.getId() == R.id.female_tv) {
            handler.sendEmptyMessage(103);
        }
    }
}
