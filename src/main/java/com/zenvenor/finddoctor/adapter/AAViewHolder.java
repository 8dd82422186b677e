/*
 * Row holder for AAComAdapter. It inflates a row layout once, stores itself in that row's tag, and
 * caches child views by id, so each child is looked up once per row. The setters return the holder
 * so calls can be chained.
 */
package com.zenvenor.finddoctor.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AAViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private AAViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get() finds this holder again when the row is recycled.
        convertView.setTag(this);
    }

    public static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A non-null convertView must have been built by this class, otherwise its tag is not an
        // AAViewHolder and the cast fails.
        AAViewHolder holder = convertView == null ? new AAViewHolder(context, parent, layoutId)
                : (AAViewHolder) convertView.getTag();
        // Overwritten on each bind because a recycled holder may now show a different row.
        holder.position = position;
        return holder;
    }

    public AAViewHolder viewBinder() {
        return this;
    }

    public View getView(int viewId) {
        // A cached null is read as absent by SparseArray.get, so an id that was not found is
        // looked up again next time.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public ImageView getImage(int viewId) {
        return (ImageView) getView(viewId);
    }

    public Button getBtn(int viewId) {
        return (Button) getView(viewId);
    }

    public AAViewHolder setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public AAViewHolder setVisiable(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public AAViewHolder setImgResourceId(int viewId, int resId) {
        getImage(viewId).setImageResource(resId);
        return this;
    }
}
