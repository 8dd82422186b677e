/*
 * Clips an ImageView's drawing to a rounded rectangle 8dp in radius. Subclasses can override
 * radius().
 */
package com.zenvenor.finddoctor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：画图前按圆角矩形裁剪
 */
public class RoundRectImageView extends ImageView {

    /**
     * Reused across frames and reset before each draw, so onDraw creates no new Path.
     */
    private final Path path = new Path();

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 圆角半径（像素） */
    protected float radius() {
        // Converted on each draw, so 8dp becomes 16px at density 2.
        return Tool.dip2px(getContext(), 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        path.reset();
        path.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CW);
        // save and restore confine the clip to this view's own drawing; later drawing on the
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
