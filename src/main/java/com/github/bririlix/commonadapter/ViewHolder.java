/*
 * Row holder for CommonRecyclerAdapter that looks up each child view by id only once and caches it
 * in a SparseArray keyed by that id.
 */
package com.github.bririlix.commonadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * CommonRecyclerAdapter 的条目：按 id 找子 View 并缓存
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder viewBinder() {
        return this;
    }

    public View getView(int viewId) {
        // An id that finds nothing is cached as null, and get returns null for it, so each later
        // call for that id searches the view tree again.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
