/*
 * Shows a full-screen success notice over a semi-transparent backdrop, closed by its close icon.
 */
package com.zenvenor.finddoctor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;

/**
 * Holds no state beyond its views; each instance inflates its own layout.
 */
public class SuccessWindow extends PopupWindow {
    private View mMenuView = null;
    private ImageView cancelTv = null;
    /**
     * Never assigned in the code shown, so it stays null.
     */
    private TextView goAuthTv = null;

    public SuccessWindow(final Context context) {
        // Unlike the share and comment popups, no input-method mode is set, because the layout has
        // no text input wired here.
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.success_window_layout, null);
        // The close icon is the only control wired in this constructor, and clicking it dismisses
        // the popup.
        cancelTv = (ImageView) mMenuView.findViewById(R.id.close_iv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体外部可触摸
        this.setOutsideTouchable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
}
