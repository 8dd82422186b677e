/*
 * Builds a full-screen share popup over a semi-transparent backdrop. All six share entries report
 * to one click listener that the caller passes in. Touching the backdrop closes the popup.
 */
package com.zenvenor.finddoctor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenvenor.finddoctor.R;

/**
 * 分享页面
 */
public class SharePop extends PopupWindow {
    private Context context;
    private View mMenuView;
    /**
     * The popup does not close itself after a share entry is clicked; the caller's listener has to
     * dismiss it if that is wanted.
     */
    public SharePop(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.context = context;
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.share_dialog, null);
        // Every share entry gets the same listener, so the caller tells them apart by the clicked
        // view's id.
        mMenuView.findViewById(R.id.wx_tv).setOnClickListener(onClickListener);
        mMenuView.findViewById(R.id.qq_tv).setOnClickListener(onClickListener);
        mMenuView.findViewById(R.id.wb_tv).setOnClickListener(onClickListener);
        mMenuView.findViewById(R.id.qzone_tv).setOnClickListener(onClickListener);
        mMenuView.findViewById(R.id.pyq_tv).setOnClickListener(onClickListener);
        mMenuView.findViewById(R.id.copy_tv).setOnClickListener(onClickListener);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听，触摸即销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Returning true consumes the touch; touches on the clickable share entries are
            // handled by those entries first and do not reach this listener.
            public boolean onTouch(View v, MotionEvent event) {

                dismiss();
                return true;
            }
        });
    }
}
