/*
 * Wraps ItemTouchHelper and keeps the Callback passed at construction so callers can read it back
 * later.
 */
package com.tencent.liteav.demo.videojoiner.swipemenu.touch;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 包装 ItemTouchHelper，可获取到传入的 Callback
 */

public class CompatItemTouchHelper extends ItemTouchHelper {

    private ItemTouchHelper.Callback mTouchCallback;

    public CompatItemTouchHelper(Callback callback) {
        super(callback);
        // getCallback returns this same instance that the parent was built with.
        mTouchCallback = callback;
    }

    public Callback getCallback() {
        return mTouchCallback;
    }
}
