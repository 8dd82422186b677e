/*
 * Contract for loading the image at a url into an ImageView, using the given Context.
 */
package com.github.bririlix.commonadapter;

import android.content.Context;
import android.widget.ImageView;

public interface AdapterImageLoader {
    void load(Context context, ImageView imageView, String url);
}
