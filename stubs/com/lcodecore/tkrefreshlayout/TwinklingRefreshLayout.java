/*
 * Stand-in for the pull-to-refresh layout of com.lcodecore.tkrefreshlayout (not served here):
 * a drag down while the content is at its top refreshes, a drag up at its bottom loads more;
 * its spinner shows, and further drags do nothing, until the screen finishes that refresh or load.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final float DRAG = 60;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean refreshing, loading;
    private float downY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void startRefresh() {
        if (listener != null) {
            refreshing = true;
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishLoadmore() {
        loading = false;
    }

    /** whether a refresh or load-more spinner still shows */
    public boolean isSpinning() {
        return refreshing || loading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // taken over once the drag is long enough, so that the up reaches onTouchEvent
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > DRAG;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && listener != null && !refreshing && !loading) {
            View content = getChildAt(0);
            float dy = ev.getY() - downY;
            if (dy > DRAG && (content == null || !content.canScrollVertically(-1))) {
                startRefresh();
            } else if (dy < -DRAG && enableLoadmore && (content == null || !content.canScrollVertically(1))) {
                loading = true;
                listener.onLoadMore(this);
            }
        }
        return true;
    }
}
