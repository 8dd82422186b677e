/*
 * Adapts the gallery picker's ImageLoader interface to Glide, so the picker's thumbnails load
 * through Glide.
 */
package com.zenvenor.finddoctor.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yancy.gallerypick.inter.ImageLoader;

/**
 * 图库用 Glide 显示图片
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height) {
        // Decodes at the picker's requested width and height and center-crops, so the image fills
        // the cell without stretching.
        Glide.with(context).load(path).override(width, height).centerCrop().into(imageView);
    }
}
