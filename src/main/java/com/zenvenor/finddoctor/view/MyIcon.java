/*
 * Draws one map-location bitmap centred horizontally and placed 40 pixels above the vertical
 * centre of the view.
 */
package com.zenvenor.finddoctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.zenvenor.finddoctor.R;

public class MyIcon extends View {
    /**
     * Offsets used by the last draw, kept in public fields.
     */
    public int h;
    public int w;
    private Context context;
    public Bitmap mBitmap;

    public MyIcon(Context context) {
        super(context);
        this.context = context;
        mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.map_location_b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // For a view 200 wide and a bitmap 40 wide, w = 100 - 20 = 80, which centres the bitmap.
        w = (width / 2) - (mBitmap.getWidth() / 2);
        // The extra 40 raises the bitmap above the centre line.
        h = (getHeight() / 2) - (mBitmap.getHeight() / 2) - 40;
        canvas.drawBitmap(mBitmap, w, h, null);
    }

}
