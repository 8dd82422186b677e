/*
 * Base adapter for list and grid views that pairs a data list with a subclass's convert(). By
 * default it turns an empty list into a single disabled placeholder row. Every count, item, type
 * and enabled query goes through isNoData. getView either returns the placeholder view or binds a
 * recycled AAViewHolder.
 */
package com.zenvenor.finddoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvenor.finddoctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：列表为空时显示“暂无数据”，除非调用了 setNotShowNoData
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

    protected Context context;
    private final int layoutId;
    /** 列表数据，页面可直接换成新的列表 */
    public List<T> mDatas;
    /**
     * When true and the list is empty, getCount reports 1 instead of 0. For example, an empty list
     * gives one placeholder row, and a list of three gives 3.
     */
    private boolean showNoData = true;

    public AAComAdapter(Context context, int layoutId) {
        this(context, layoutId, new ArrayList<T>());
    }

    public AAComAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.mDatas = data == null ? new ArrayList<T>() : data;
    }

    public void resetData(List<T> data) {
        // Does not notify; callers call notifyDataSetChanged afterwards.
        this.mDatas = data == null ? new ArrayList<T>() : data;
    }

    public void setNotShowNoData() {
        showNoData = false;
    }

    private boolean isNoData() {
        return showNoData && mDatas.isEmpty();
    }

    @Override
    public int getCount() {
        return isNoData() ? 1 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null for the placeholder row; getView never passes that row to convert.
        return isNoData() ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the placeholder view and item views in separate recycle pools, which is
        // why getView can return a placeholder convertView as is.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isNoData() ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // The placeholder cannot be clicked, so item click listeners never receive it.
        return !isNoData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isNoData()) {
            return convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.no_data_layout, parent, false);
        }
        AAViewHolder holder = AAViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(AAViewHolder holder, T t);
}
