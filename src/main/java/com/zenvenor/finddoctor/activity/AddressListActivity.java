/*
 * Shows addresses fetched from the server in a pull-to-refresh list and opens
 * AddAndEditAddressActivity to add or edit an entry. initView builds the row adapter, sets up the
 * refresh layout and starts a refresh. The refresh listener resets page to 1 and calls getData.
 * getData fetches that page, replaces the whole list with the parsed result and ends the refresh
 * indicators in onFinished. A row's edit icon opens the editor with type 1 and the row's address,
 * while the header's right button opens it with no extras.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.AddressBean;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_address_list)
public class AddressListActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.save)
    private TextView rightTv;
    private AAComAdapter<AddressBean> adapter;
    /**
     * Sent as pageNumber. The code here only ever sets it, to 1, in the refresh listener.
     */
    private int page=1;
    private int totalPage=1;
    /**
     * Holds the last parsed server list. Each successful fetch replaces it rather than appending
     * to it.
     */
    private List<AddressBean> list=new ArrayList<AddressBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handler. initView reads those views, so it must
        // run after this call.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("地址管理");
        rightTv.setText("添加地址");
        rightTv.setVisibility(View.VISIBLE);
        adapter=new AAComAdapter<AddressBean>(context,R.layout.address_list_item){
            @Override
            public void convert(AAViewHolder holder, AddressBean item) {
                // Puts name and mobile on the first line and the address on the second, e.g. "Li
                // 138xxxx" then the street text.
                holder.setText(R.id.address_tv, item.getName() + "  " + item.getMobile() + "\n" + item.getAddress());
                holder.getImage(R.id.address_edit_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(AddressListActivity.this.context,AddAndEditAddressActivity.class);
                        // The add button launches the same screen with no extras, so type 1 plus
                        // the address extra is what marks an edit launch.
                        intent.putExtra("type",1);
                        // For this putExtra overload to compile, AddressBean must be Serializable
                        // or Parcelable.
                        intent.putExtra("address",item);
                        enterActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // Load-more is switched off. If onLoadMore still fires, it only shows a "nothing more"
        // toast and stops the indicator.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull always restarts from the first page before fetching.
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                ToastUtils.showToast("没有更多了");
                refreshLayout.finishLoadmore();
            }
        });
        // Starts the refresh and its listener, so the first load goes through onRefresh: page
        // becomes 1, then getData runs.
        refreshLayout.startRefresh();
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.save})
    private void onBtnClick(View view){
        switch (view.getId()){
            case R.id.back:
                exitActivity();
                break;
            case R.id.save:
                Intent intent=new Intent(context,AddAndEditAddressActivity.class);
                enterActivity(intent);
                break;
        }
    }

    private void getData() {
        // Without a network connection it reports through noNetError and returns before the dialog
        // is shown or any request is sent.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<String, Object>();
        // The page number is sent as a string, e.g. page 1 becomes "1".
        map.put("pageNumber",page+"");
        RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/doctor/address/list");
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                // If parsing yields null, nothing further happens here and the list keeps its
                // previous rows.
                BaseBean bean=BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // The server message is shown as a toast on both success and failure.
                    ToastUtils.showToast(bean.getMessage());
                    if(bean.isSuccess()){
                        Gson gson=new Gson();
                        // Gson reads the data string as a JSON array of AddressBean. The anonymous
                        // TypeToken keeps the generic element type that a plain class literal
                        // would lose.
                        list=gson.fromJson(bean.getData(),new TypeToken<List<AddressBean>>(){}.getType());
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    }else{
                        doFaileHttp(bean);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                dialogDismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // In xUtils, onFinished runs after success, error or cancel. This is the one place
                // both refresh indicators are always stopped.
                dialogDismiss();
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }
}
