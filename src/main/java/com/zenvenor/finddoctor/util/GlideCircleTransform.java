/*
 * Crops the image to its centered square, then rounds it with half the square's side as the
 * radius, which turns the square into a circle. The rounding reuses GlideRoundTransform.round.
 */
package com.zenvenor.finddoctor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆形头像
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Takes the shorter side. A 200x100 image gives size 100, x 50 and y 0, so the middle
        // 100x100 is kept.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        // A radius of half the side makes the rounded square a full circle.
        return GlideRoundTransform.round(pool, squared, size / 2f);
    }

    @Override
    public String getId() {
        // The class name is the cache key, so all circle crops share one key per source image.
        return getClass().getName();
    }
}
