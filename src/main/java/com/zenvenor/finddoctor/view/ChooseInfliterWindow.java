/*
 * Drop-down popup that lists filter options as a single-choice list with the current option
 * checked. Tapping an option sends it to the handler as msg.obj under what 0 and closes the popup.
 * It spans the full width, is as tall as its content, and closes on touches outside it.
 */
package com.zenvenor.finddoctor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvenor.finddoctor.R;

import java.util.List;

/**
 * 筛选条件的下拉窗口：列出条件，当前的选中；选一项后把它（msg.obj）发给 handler 并关闭
 */
public class ChooseInfliterWindow extends PopupWindow {

    public ChooseInfliterWindow(Context context, final List<String> items, String chosen, final Handler handler) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.choose_infliter_window, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The check goes on the position of chosen within items, found with equals; a chosen value
        // that is not in items gives position -1.
        listView.setItemChecked(items.indexOf(chosen), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is read from items, not from the adapter, so position maps straight to
                // the list passed in.
                handler.obtainMessage(0, items.get(position)).sendToTarget();
                dismiss();
            }
        });
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
