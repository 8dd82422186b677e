/*
 * Holds the data for a TagFlowLayout and builds one view per item. notifyDataChanged runs the
 * callback the layout registered, so replaced data shows only after it is called.
 */
package com.zenvenor.finddoctor.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * TagFlowLayout 的数据：每项一个标签 View；改了数据后调 notifyDataChanged
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private Runnable onChanged;

    public TagAdapter(List<T> datas) {
        setmTagDatas(datas);
    }

    public void setmTagDatas(List<T> datas) {
        // A null list is kept as an empty one, so getCount returns 0.
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public void notifyDataChanged() {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
