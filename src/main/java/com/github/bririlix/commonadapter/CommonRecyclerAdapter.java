/*
 * Shows a list in a RecyclerView using one item layout. onCreateViewHolder inflates that layout
 * into a ViewHolder. onBindViewHolder passes each row's item to the subclass's bindData and
 * attaches a click handler. getItemCount reads the list size. The list is stored as passed, not
 * copied, so the caller's later changes to it appear after a notify call.
 */
package com.github.bririlix.commonadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView 通用适配器：一种条目布局，子类在 bindData 里绑定数据，点条目回调 OnItemClickListener
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    protected final Context mContext;
    private final int mLayoutId;
    private final List<T> mData;
    private OnItemClickListener mOnItemClickListener;

    /**
     * data must not be null, because getItemCount and onBindViewHolder use it directly.
     */
    public CommonRecyclerAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
    }

    public abstract void bindData(ViewHolder holder, T t, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** 列表末尾的“加载更多”：这个适配器不接，调用方都自己分页并关掉它 */
    public void setIsHasLoadMore(boolean isHasLoadMore) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click handler is set again on every bind. At click time it reads the row's current
        // position through getAdapterPosition, so the position stays correct after items move. It
        // also checks for a listener at click time, so a listener set after binding still receives
        // clicks.
        bindData(holder, mData.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
