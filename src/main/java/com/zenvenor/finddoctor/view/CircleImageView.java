/*
 * Image view whose corner radius is half its shorter side, which makes a circle when the view is
 * square; an 80 by 60 view gets radius 30.
 */
package com.zenvenor.finddoctor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvenor.finddoctor.util.RoundRectImageView;

/**
 * 圆形头像：圆角半径取短边的一半
 */
public class CircleImageView extends RoundRectImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
