/*
 * Shows the user's consultation orders in a paged, pull-to-refresh list filtered by a three-tab
 * radio group, and lets each row be continued in chat, cancelled, finished or reviewed. Choosing a
 * tab, and every onResume, calls startRefresh; the refresh listener resets page to 1 and getData
 * fetches, while load-more advances page until it reaches totalPage. Row buttons call
 * modifyOrderStatus, which posts the new status and then starts another refresh so the list shows
 * the server's state. The fields toId and chatId carry an order's member id and order id from a
 * click handler to later callbacks: the status-change success handler and onActivityResult for the
 * chat screen opened with request code 201.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.OrderItemBean;
import com.zenvenor.finddoctor.bean.OrderListBean;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_doctor_order_list)
public class DoctorOrderListActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler; it must run before initView, which
        // uses titleTv, radioGroup, listView and refreshLayout right away.
        x.view().inject(this);
        initView();
    }

    /**
     * Only the adapter's data reference matters here: getData replaces or appends to list and then
     * hands it to adapter.resetData.
     */
    private AAComAdapter<OrderItemBean> adapter;
    private List<OrderItemBean> list = new ArrayList<>();
    /**
     * Tab index 0, 1 or 2; getData maps it to the status filter (0 sends none, 1 sends "5", 2
     * sends "6"). page is the page last requested or confirmed by the server, and totalPage is the
     * page count the server last reported.
     */
    private int type=0;
    private int page=1;
    private int totalPage=1;

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("我的问诊");
        type = getIntent().getIntExtra("type" , 0);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_1:
                        type=0;
                        break;
                    case R.id.radio_2:
                        type=1;
                        break;
                    case R.id.radio_3:
                        type=2;
                        break;
                }
                // Starting the refresh runs onRefresh, which sets page back to 1, so a tab switch
                // always reloads from the first page instead of appending.
                refreshLayout.startRefresh();
            }
        });

        adapter = new AAComAdapter<OrderItemBean>(context, R.layout.doctor_order_list_item) {
            @Override
            public void convert(AAViewHolder holder, final OrderItemBean mt) {
                // Falls back to the username when the nickname is null or empty; the click
                // handlers later read this TextView, so they pass whichever name was shown.
                if (!TextUtils.isEmpty(mt.getNickNames())){
                    holder.setText(R.id.name_tv,mt.getNickNames());
                }else {
                    holder.setText(R.id.name_tv,mt.getUsernames());
                }
                holder.setText(R.id.price_tv,"¥"+ Tool.getPrice(mt.getPayMoney()));
                holder.setText(R.id.time_tv,mt.getCreateTime());
                holder.setText(R.id.status_tv, Tool.getStatus(mt.getOrderStatus()));
                holder.setText(R.id.order_num_tv,mt.getOrderCode());
                Tool.setAge(holder.getTextView(R.id.age_tv),mt.getAges());
                Tool.getOnOffLine(mt.getOnlines(), holder.getTextView(R.id.on_off_line_tv));

                // Every branch sets all six buttons, so a row's buttons depend only on its current
                // status. Statuses 0, 1 and 2 show only cancel; 4 and 5 show continue and finish;
                // 6 shows only the chat record; -2, -1, 3 and any other value show none.
                // getOrderStatus must not be null, because equals is called on it.
                if (mt.getOrderStatus().equals("-2")){
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.GONE);
                    holder.setVisiable(R.id.go_on_btn,View.GONE);
                    holder.setVisiable(R.id.finish_btn,View.GONE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);

                }else if (mt.getOrderStatus().equals("-1")){//已取消
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.GONE);
                    holder.setVisiable(R.id.go_on_btn,View.GONE);
                    holder.setVisiable(R.id.finish_btn,View.GONE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);

                }else if (mt.getOrderStatus().equals("0")){
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.VISIBLE);
                    holder.setVisiable(R.id.go_on_btn,View.GONE);
                    holder.setVisiable(R.id.finish_btn,View.GONE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);

                }else if (mt.getOrderStatus().equals("1")){
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.VISIBLE);
                    holder.setVisiable(R.id.go_on_btn,View.GONE);
                    holder.setVisiable(R.id.finish_btn,View.GONE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);

                }else if (mt.getOrderStatus().equals("2")){
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.VISIBLE);
                    holder.setVisiable(R.id.go_on_btn,View.GONE);
                    holder.setVisiable(R.id.finish_btn,View.GONE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);

                }else if (mt.getOrderStatus().equals("3")){
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.GONE);
                    holder.setVisiable(R.id.go_on_btn,View.GONE);
                    holder.setVisiable(R.id.finish_btn,View.GONE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);

                }else if (mt.getOrderStatus().equals("4")){
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.GONE);
                    holder.setVisiable(R.id.go_on_btn,View.VISIBLE);
                    holder.setVisiable(R.id.finish_btn,View.VISIBLE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);

                }else if (mt.getOrderStatus().equals("5")){
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.GONE);
                    holder.setVisiable(R.id.go_on_btn,View.VISIBLE);
                    holder.setVisiable(R.id.finish_btn,View.VISIBLE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);

                }else if (mt.getOrderStatus().equals("6")){//已完成
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.GONE);
                    holder.setVisiable(R.id.go_on_btn,View.GONE);
                    holder.setVisiable(R.id.finish_btn,View.GONE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.VISIBLE);

                }else {
                    holder.setVisiable(R.id.pay_btn,View.GONE);
                    holder.setVisiable(R.id.cancel_btn,View.GONE);
                    holder.setVisiable(R.id.go_on_btn,View.GONE);
                    holder.setVisiable(R.id.finish_btn,View.GONE);
                    holder.setVisiable(R.id.comment_btn,View.GONE);
                    holder.setVisiable(R.id.chat_record_btn,View.GONE);
                }

                // Loads the avatar cropped to a circle and shows the default head image both while
                // it loads and when loading fails.
                Glide.with(context)
                        .load(mt.getAvatars())
                        .placeholder(R.mipmap.patient_default_head_ic)
                        .error(R.mipmap.patient_default_head_ic)
                        .transform(new GlideCircleTransform(context))
                        .into(holder.getImage(R.id.head_iv));

                // toId is set before the branch because both paths can end in a status change to
                // 6, whose success handler deletes the chat conversation with toId. If
                // Tool.getTime returns a positive value, the order id is kept in chatId and the
                // chat opens with request code 201. Otherwise a toast is shown and the order is
                // moved to status 6 straight away.
                holder.getBtn(R.id.go_on_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toId = mt.getMemberId();
                        if (Tool.getTime(mt.getPayTime())>0){
                            chatId = mt.getId();
                            Intent it = new Intent(context , ChatActivity.class);
                            it.putExtra("userId" , mt.getUserMemberId());
                            it.putExtra("name" , holder.getTextView(R.id.name_tv).getText().toString());
                            it.putExtra("head" , mt.getAvatars());
                            it.putExtra("age" , mt.getAges());
                            it.putExtra("level" , "医生");
                            it.putExtra("sex" , mt.getSexs());
                            // Passes the same Tool.getTime value that was just checked as positive
                            // to the chat screen as "time".
                            it.putExtra("time" , Tool.getTime(mt.getPayTime()));
                            enterActivity(it , 201);
                        }else {
                            ToastUtils.showToast("问诊时间超过24小时，将自动结束");
                            modifyOrderStatus(mt.getId() , 6);
                        }
                    }
                });


                holder.getBtn(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog reports through this Handler with the codes 101 and 102. Only
                        // 102 does anything, cancelling the order by posting status -1.
                        Tool.NormalTextDialog("提示", "您确定要取消订单？", context, new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what){
                                    case 102:
                                        modifyOrderStatus(mt.getId() , -1);
                                        break;
                                }
                            }
                        }, 101, 102);
                    }
                });
                holder.getBtn(R.id.finish_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same dialog pattern as cancel: only message 102 acts. It sets toId
                        // inside the handler so that, after status 6 is saved, the conversation
                        // with this order's member is deleted.
                        Tool.NormalTextDialog("提示", "您确定要结束问诊？", context, new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what){
                                    case 102:
                                        toId = mt.getMemberId();
                                        modifyOrderStatus(mt.getId() , 6);
                                        break;
                                }
                            }
                        }, 101, 102);
                    }
                });

                // Opens the chat with "isfinish" set to true and no request code, so coming back
                // from this screen never changes the order status through onActivityResult.
                holder.getBtn(R.id.chat_record_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(context , ChatActivity.class);
                        it.putExtra("userId" , mt.getUserMemberId());
                        it.putExtra("name" , holder.getTextView(R.id.name_tv).getText().toString());
                        it.putExtra("head" , mt.getAvatars());
                        it.putExtra("age" , mt.getAges());
                        it.putExtra("level" , "医生");
                        it.putExtra("sex" , mt.getSexs());
                        it.putExtra("isfinish" , true);
                        enterActivity(it);
                    }
                });

                // A tap anywhere else on the row opens the order detail screen for this id with
                // type 1.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(context , PatientOrderDetailActivity.class);
                        it.putExtra("id" , mt.getId());
                        it.putExtra("type" , 1);
                        enterActivity(it);
                    }
                });
            }
        };
        listView.setAdapter(adapter);

        // Pull-down refresh always restarts at page 1; the result callback decides whether to
        // replace or append by the page number the server returns.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Loads the next page only while pages remain. For example, page 2 of 3 becomes a
                // request for page 3; on page 3 of 3 the toast is shown and the load-more spinner
                // is stopped by hand, because getData is not called to finish it.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });

        // Checking the button at index type fires the change listener whenever the checked button
        // changes, so that listener sets type again and starts a refresh.
        radioGroup.check(radioGroup.getChildAt(type).getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume makes changes made in the chat or detail screens visible on
        // return.
        refreshLayout.startRefresh();
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    private OrderListBean listBean;
    private void getData(){
        // When offline, the page advanced by onLoadMore is rolled back so the next load-more asks
        // for the same page again. Both spinners are stopped because no request callback will do
        // it.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) page--;
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // The page number is sent as a string. The status filter is added only for tabs 1 and
            // 2; tab 0 asks for all statuses.
            map.put ("page",""+page);
            if (type!=0){
                if (type==1){
                    map.put("status","5");
                }else if (type==2){
                    map.put("status","6");//已完成
                }
            }
            map.put("mark","1");
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/inquiry/order/mine/list");
            Log.e(TAG, "here is request==>" + params.toString());

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            listBean = gson.fromJson(bean.getData(), OrderListBean.class);
                            if (listBean!=null){
                                // page and totalPage are taken from the response instead of kept
                                // locally. Page 1 replaces the list, and later pages are appended:
                                // with 10 rows shown, page 2 returning 10 more gives 20.
                                page=listBean.getPageNumber();
                                totalPage=listBean.getPageCount();
                                if (page==1){
                                    list=listBean.getData();
                                }else {
                                    list.addAll(listBean.getData());
                                }
                                adapter.resetData(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Undoes the load-more increment, as in the offline path, so the failed page
                    // can be asked for again.
                    if (page > 1) page--;
                    ex.printStackTrace();
                    httpError(ex);
                    dialogDismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }
    }

    private String toId;
    /**
     * The request map stays empty. id and orderStatus travel only in the JSON body set on the
     * params below, and the body is sent with a POST.
     */
    private void modifyOrderStatus(String id , final int status){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            JSONObject object = new JSONObject();
            try {
                object.put("id" , id);
                object.put("orderStatus" , status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/inquiry/order/editOrderStatus");
            params.setBodyContent(object.toString());
            Log.e(TAG, "here is request==>" + params.toString());

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            // Status -1 only shows a toast. Status 6 also deletes the chat
                            // conversation with toId, keeping its stored messages because the
                            // second argument is false. Both cases then start a refresh, which
                            // reloads the list from page 1.
                            if (status==-1){
                                ToastUtils.showToast("取消成功");
                            }else if (status==6){
                                EMClient.getInstance().chatManager().deleteConversation(toId , false);
                                ToastUtils.showToast("问诊已结束");
                            }
                            refreshLayout.startRefresh();
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    } else {
                        httpDataError();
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
                    dialogDismiss();
                }
            });
        }
    }

    /**
     * Order id saved by the continue button just before the chat opens with request code 201, and
     * read back when that chat returns.
     */
    private String chatId;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer from the chat opened with request code 201 ends that order with
        // status 6. toId was set in the same continue click, so the conversation is deleted on
        // success.
        if (requestCode==201&&resultCode==RESULT_OK){
            modifyOrderStatus(chatId , 6);
        }
    }
}
