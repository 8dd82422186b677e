/*
 * Base RecyclerView adapter that keeps the data list and leaves holder creation and binding to
 * subclasses. onCreateViewHolder records the parent before calling onCreateHolder, which is what
 * lets getViewByRes inflate with the parent's layout params.
 */
package com.zenvenor.finddoctor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：子类在 onCreateHolder 里用 getViewByRes 建条目，在 onHolder 里绑定数据
 */
public abstract class BaseRecAdapter<T, K extends BaseRecViewHolder> extends RecyclerView.Adapter<K> {

    private List<T> data;
    /**
     * Set by each onCreateViewHolder call and null before the first one, so getViewByRes cannot be
     * used earlier.
     */
    private ViewGroup parent;

    public BaseRecAdapter(List<T> list) {
        setNewData(list);
    }

    public void setNewData(List<T> list) {
        // Null becomes an empty list. No notify is sent, so callers refresh the view themselves.
        data = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getData() {
        return data;
    }

    /** 按布局建条目的 View（在 onCreateHolder 里调用） */
    protected View getViewByRes(int res) {
        return LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        return onCreateHolder();
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        onHolder(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public abstract void onHolder(K holder, T bean, int position);

    public abstract K onCreateHolder();
}
