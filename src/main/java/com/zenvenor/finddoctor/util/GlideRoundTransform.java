/*
 * Rounds an image's corners for Glide by painting the image as a clamped shader into a rounded
 * rectangle on a pooled or new ARGB_8888 bitmap. The package-private round method also serves
 * GlideCircleTransform.
 */
package com.zenvenor.finddoctor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角图片，半径以 dp 计，默认 4dp
 */
public class GlideRoundTransform extends BitmapTransformation {

    /**
     * The radius in pixels, fixed at construction.
     */
    private final float radius;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Uses the system display density, so 4dp at density 3.0 becomes a 12px radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return round(pool, toTransform, radius);
    }

    /** the bitmap with its corners rounded to the radius (in pixels) */
    static Bitmap round(BitmapPool pool, Bitmap source, float radius) {
        int w = source.getWidth(), h = source.getHeight();
        // Reuses a pooled bitmap of the same size when Glide has one, and allocates a new one only
        // when the pool returns null.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint();
        // The CLAMP shader paints the source pixel for pixel; anti-aliasing smooths the curved
        // edges.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        new Canvas(result).drawRoundRect(0, 0, w, h, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the cache key, so the same image rounded to 4dp and 8dp is cached
        // separately.
        return getClass().getName() + radius;
    }
}
