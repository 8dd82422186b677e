/*
 * Footer view that shows a loading message with a spinner, or an error message without one,
 * according to the LoadState it is given. The text and progress views are only looked up in
 * onFinishInflate(), so setLoadState() may be called only once inflation has finished.
 */
package com.github.bririlix.commonadapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 默认的加载更多View
 */

public class DefaultLoadMoreView extends FrameLayout implements LoadMoreView{

    private TextView mLoadText;
    private ProgressBar mProgressBar;
    private LoadState mLoadState = LoadState.IDLE;

    @Override
    public LoadState getLoadState() {
        return mLoadState;
    }

    public DefaultLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadText = (TextView) findViewById(R.id.loading_text);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
    }

    @Override
    public void setLoadState(LoadState state) {
        mLoadState = state;
        // IDLE is drawn the same as LOADING; only ERROR hides the spinner.
        if(state == LoadState.ERROR){
            mLoadText.setText(R.string.load_more_error);
            mProgressBar.setVisibility(GONE);
        }else{
            mLoadText.setText(R.string.load_more_loading);
            mProgressBar.setVisibility(VISIBLE);
        }
    }
}
