/*
 * Lists the current user's bank cards and leads to adding a card, with a real-name check on one of
 * the two add controls. getData runs in onResume, so the list reloads on first show and each time
 * the screen comes back, e.g. after AddBankCardActivity closes. getData sends the stored user's id
 * as ownerId and then, depending on how many cards come back, shows either the card list or the
 * empty-state layout. commit_btn opens AuthWindow when the stored user's nameVerified is 0, and
 * AuthWindow's handler opens PatientAuthActivity on message 102. The add_card_iv icon goes
 * straight to AddBankCardActivity.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BankCardBean;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.AuthWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

@ContentView(R.layout.activity_bank_card_list)
public class BankCardListActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.card_list_layout)
    private RelativeLayout cardListLayout;
    @ViewInject(R.id.null_card_layout)
    private LinearLayout nullCardLayout;
    /**
     * Replaced wholesale by each successful fetch and handed to the adapter.
     */
    private List<BankCardBean> list=new ArrayList<BankCardBean>();
    private AAComAdapter<BankCardBean> adapter;
    /**
     * Created in initView with a handler that reacts to its messages, and shown from commit_btn.
     */
    private AuthWindow authWindow;
    @ViewInject(R.id.main)
    private View mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Must follow the inject call, since it uses the injected views.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate keeps the list current after returning from adding
        // a card or verifying.
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("我的银行卡");
        // The no-argument Handler constructor binds to the current thread's looper. Because
        // initView runs from onCreate on the main thread, handleMessage can start activities
        // directly.
        authWindow=new AuthWindow(context,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // the auth window asks to go to identity verification
                    case 102:
                        Intent intent=new Intent(context,PatientAuthActivity.class);
                        intent.putExtra("type",1);
                        enterActivity(intent);
                        break;
                }
            }
        });
        adapter=new AAComAdapter<BankCardBean>(context,R.layout.bank_card_list_item){
            @Override
            public void convert(AAViewHolder holder, BankCardBean item) {
                TextView bank_name_tv=holder.getTextView(R.id.bank_name_tv);
                holder.getTextView(R.id.card_type_tv);
                TextView open_time_tv=holder.getTextView(R.id.open_time_tv);
                TextView card_num_tv=holder.getTextView(R.id.card_num_tv);
                bank_name_tv.setText(item.getBank());
                open_time_tv.setText(item.getBindTime());
                // Only the last four characters of the card number are shown, e.g.
                // "6222021234567890" displays "7890".
                card_num_tv.setText(item.getNumber().substring(item.getNumber().length()-4));
            }
        };
        listView.setAdapter(adapter);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.add_card_iv,R.id.commit_btn})
    private void onBtnClick(View view){
        switch (view.getId()){
            case R.id.back:
                exitActivity();
                break;
            case R.id.commit_btn:
                // A value of 0 shows the verification popup centred over mainView instead of
                // opening the add screen. Any other value proceeds to add a card.
                if(SqlUtil.getUser().getNameVerified()==0){
                    authWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                }else{
                    goAddCard();
                }
                break;
            case R.id.add_card_iv:
                goAddCard();
                break;
        }
    }

    private void goAddCard() {
        Intent intent=new Intent(context,AddBankCardActivity.class);
        enterActivity(intent);
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<String, Object>();
        // The owner id is read from the locally stored user rather than passed in through the
        // intent.
        map.put("ownerId", SqlUtil.getUser().getId());
        RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/doctor/account/bankList");
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean=BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if(bean.isSuccess()){
                        Gson gson=new Gson();
                        list=gson.fromJson(bean.getData(),new TypeToken<List<BankCardBean>>(){}.getType());
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                        // Zero cards hides the list container and shows the empty-card layout. One
                        // or more does the opposite.
                        if(list.size()==0){
                            nullCardLayout.setVisibility(View.VISIBLE);
                            cardListLayout.setVisibility(View.GONE);
                        }else{
                            nullCardLayout.setVisibility(View.GONE);
                            cardListLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // On a failed response the server message is shown before doFaileHttp
                        // handles the bean.
                        ToastUtils.showToast(bean.getMessage());
                        doFaileHttp(bean);
                    }
                }else{
                    // Reached when the response body cannot be parsed into a BaseBean.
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
                // Runs after any outcome, so the loading dialog opened in getData is always
                // closed.
                dialogDismiss();
            }
        });
    }
}
