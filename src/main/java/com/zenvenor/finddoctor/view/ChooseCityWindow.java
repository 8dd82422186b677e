/*
 * Full-screen popup for picking a province, a city and a district from three side-by-side lists.
 * The provinces fill the first list. Clicking an item in any list records it in picked, and pick
 * then empties the later lists and fills the next one with that item's children. Confirming sends
 * okWhat with a Bundle holding address1 to address3 for each consecutive picked level and areaId
 * for the deepest one; cancelling sends cancelWhat with no data.
 */
package com.zenvenor.finddoctor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.AreaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：省、市、区三列，确定时发消息 okWhat（address1~3 为名称，areaId 为选到的最后一级），取消时发 cancelWhat
 */
public class ChooseCityWindow extends PopupWindow {

    /**
     * One ListView per level, indexed 0 to 2 in the order of the ids array below.
     */
    private final ListView[] columns = new ListView[3];
    /** the area picked in each column, null until picked */
    private final AreaBean[] picked = new AreaBean[3];

    public ChooseCityWindow(Context context, List<AreaBean> provinces, final Handler handler, final int okWhat, final int cancelWhat) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.choose_city_window, null);
        int[] ids = {R.id.province_lv, R.id.city_lv, R.id.area_lv};
        for (int i = 0; i < 3; i++) {
            // Copied into a final local so each listener keeps its own column index.
            final int column = i;
            columns[i] = (ListView) view.findViewById(ids[i]);
            columns[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    pick(column, (AreaBean) parent.getItemAtPosition(position));
                }
            });
        }
        show(0, provinces);
        view.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until at least the first level is picked, so the popup
                // stays open.
                if (picked[0] == null) {
                    return;
                }
                dismiss();
                Bundle data = new Bundle();
                String areaId = null;
                // The loop stops at the first unpicked level. With a province and a city picked
                // but no district, the Bundle gets address1 and address2, areaId is the city's id,
                // and address3 is left out.
                for (int i = 0; i < 3 && picked[i] != null; i++) {
                    data.putString("address" + (i + 1), picked[i].getName());
                    areaId = picked[i].getId();
                }
                data.putString("areaId", areaId);
                Message msg = handler.obtainMessage(okWhat);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                handler.sendEmptyMessage(cancelWhat);
            }
        });
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /** picking an area clears the columns after it and lists its children in the next */
    private void pick(int column, AreaBean area) {
        picked[column] = area;
        // Every later level is cleared: the next column gets the area's children and the columns
        // beyond it an empty list. Picking a new province shows its cities and blanks the district
        // column.
        for (int i = column + 1; i < 3; i++) {
            picked[i] = null;
            show(i, i == column + 1 ? area.getChildren() : null);
        }
    }

    private void show(int column, List<AreaBean> areas) {
        columns[column].setAdapter(new ArrayAdapter<AreaBean>(columns[column].getContext(),
                android.R.layout.simple_list_item_activated_1, areas == null ? new ArrayList<AreaBean>() : areas) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // The row text comes from getName instead of the adapter's default toString of
                // each AreaBean.
                tv.setText(getItem(position).getName());
                return tv;
            }
        });
    }
}
