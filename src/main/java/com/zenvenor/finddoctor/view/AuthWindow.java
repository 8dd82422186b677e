/*
 * Full-screen, focusable popup that asks the user to go and verify their identity. Its go button
 * dismisses it and sends an empty message with what 102 to the caller's handler; cancel only
 * dismisses it. The handler decides what 102 means.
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
 * 未实名认证提示：“去认证”发消息 102
 */
public class AuthWindow extends PopupWindow {

    public AuthWindow(Context context, final Handler handler) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.auth_window, null);
        view.findViewById(R.id.go_auth_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before sending means the popup is already gone when the handler acts
                // on 102.
                dismiss();
                handler.sendEmptyMessage(102);
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
