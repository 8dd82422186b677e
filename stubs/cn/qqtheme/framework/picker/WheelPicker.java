/*
 * Stand-in for the picker library cn.qqtheme.framework (not served here): a dialog with a title bar
 * (取消 android.R.id.button2, the title, 确定 android.R.id.button1) over one or more number wheels.
 * 确定 hands the wheels' values to the subclass; the look-only settings are taken and ignored.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Uses the platform NumberPicker for each wheel in this stub, where the library draws its own
 * wheel views.
 */
public abstract class WheelPicker extends Dialog {

    private final LinearLayout topBar;
    private final LinearLayout wheels;
    private final TextView title;
    private final Button cancel;
    private final Button submit;

    protected WheelPicker(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        topBar = new LinearLayout(activity);
        cancel = new Button(activity);
        cancel.setId(android.R.id.button2);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        submit = new Button(activity);
        submit.setId(android.R.id.button1);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            dismiss();
            onSubmit();
        });
        topBar.addView(cancel);
        topBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        topBar.addView(submit);
        wheels = new LinearLayout(activity);
        root.addView(topBar);
        root.addView(wheels);
        setContentView(root);
    }

    protected abstract void onSubmit();

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }

    public void setCycleDisable(boolean disable) {
        for (int i = 0; i < wheels.getChildCount(); i++) {
            ((NumberPicker) wheels.getChildAt(i)).setWrapSelectorWheel(!disable);
        }
    }

    public void setCancelTextColor(int color) {
        cancel.setTextColor(color);
    }

    public void setSubmitTextColor(int color) {
        submit.setTextColor(color);
    }

    public void setTopPadding(int padding) {
        topBar.setPadding(0, padding, 0, 0);
    }

    /**
     * Empty here, like the look setters below, so these calls change nothing; the library applies
     * them to its wheels and popup.
     */
    public void setDividerRatio(float ratio) {
    }

    public void setShadowColor(int color, int alpha) {
    }

    public void setTextSize(int size) {
    }

    public void setHalfScreen(boolean halfScreen) {
    }

    public void setLineSpaceMultiplier(float multiplier) {
    }

    public void setTextColor(int color) {
    }

    public void setUseWeight(boolean useWeight) {
    }
}
