/*
 * FlowLayout whose children come from a TagAdapter; setAdapter needs a non-null adapter, registers
 * fill as its change callback and fills at once.
 */
package com.zenvenor.finddoctor.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签的流式布局，标签由 TagAdapter 给出
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.setOnChanged(new Runnable() {
            @Override
            public void run() {
                fill();
            }
        });
        fill();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        // Every fill discards all child views and asks the adapter for a new view per item, so
        // views are never reused.
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            addView(mTagAdapter.getView(this, i, mTagAdapter.getItem(i)));
        }
    }
}
