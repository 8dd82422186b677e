/*
 * Implements a doctor search screen: a keyword typed into the search box, or a tapped history tag,
 * triggers a GET request with the stored latitude and longitude, and the returned doctors fill the
 * list. Each keyword searched from the box is saved through SqlUtil.db, and the tag cloud is
 * reloaded from that table after each save, on every resume and after clearing. The history panel
 * is shown only while saved keywords exist. Tapping a result row opens the doctor's details, while
 * its pay button opens payment or, when no user is stored, the login flow.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.MainPageListItem;
import com.zenvenor.finddoctor.bean.MainPgeBean;
import com.zenvenor.finddoctor.bean.SearchkeywordBean;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.flowlayout.FlowLayout;
import com.zenvenor.finddoctor.view.flowlayout.TagAdapter;
import com.zenvenor.finddoctor.view.flowlayout.TagFlowLayout;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchDoctorActivity extends BaseActivity {

    private EditText mKeyword;
    private TagFlowLayout mSearchHistoryLayout;
    private RelativeLayout search_layout;
    private ImageView clear_search_key;
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private AAComAdapter<MainPageListItem> adapter;
    /**
     * Search keywords loaded from the database; it is replaced rather than mutated on each reload,
     * so every replacement is passed to the tag adapter through setmTagDatas.
     */
    private List<SearchkeywordBean> historyList = new ArrayList<>();
    /**
     * Parsed body of the most recent successful doctor search; its inner data list becomes the
     * list field.
     */
    private MainPgeBean mainPgeBean;

    /**
     * Doctors currently bound to the result list; each successful search replaces it with the
     * server's list.
     */
    private List<MainPageListItem> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search);
        // initView runs after setContentView because every findViewById lookup depends on the
        // inflated layout.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        mKeyword = (EditText) findViewById(R.id.search_edit);
        mSearchHistoryLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        clear_search_key =  (ImageView) findViewById(R.id.clear_search_key);
        search_layout = (RelativeLayout) findViewById(R.id.search_layout);
        refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refresh);
        listView = (ListView)findViewById(R.id.listview);
        clear_search_key.setOnClickListener(this);
        // The tag adapter starts with the initial, empty historyList; onResume supplies the stored
        // keywords before the screen is shown.
        mSearchHistoryLayout.setAdapter(new TagAdapter<SearchkeywordBean>(historyList)
        {
            @Override
            public View getView(FlowLayout parent, int position, final SearchkeywordBean s)
            {
                View view = LayoutInflater.from(SearchDoctorActivity.this).inflate(R.layout.hot_search_item,null);
                TextView tv = (TextView) view.findViewById(R.id.name);
                tv.setText(s.getKey());
                // Tapping a history tag repeats that search but does not save the keyword again.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData(Tool.getStringShared(context,"latitude"),Tool.getStringShared(context,"longitude"),s.getKey());
                    }
                });
                return view;
            }
        });
        mKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, and
                // returning false for other actions leaves their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { //搜索按钮
                    String content = mKeyword.getText().toString();
                    // An empty box shows a prompt and sends no request; no trimming is done, so
                    // input made only of spaces is still searched.
                    if (TextUtils.isEmpty(content)){
                        ToastUtils.showToast("请输入搜索内容");
                    }else {
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        SearchkeywordBean searchkeywordBean = new SearchkeywordBean();
                        searchkeywordBean.setKey(content);
                        // The request is asynchronous, so the keyword is saved and the tag cloud
                        // refreshed while the search is still running.
                        getData(Tool.getStringShared(context,"latitude"),Tool.getStringShared(context,"longitude"),content);
                        try {
                            // saveOrUpdate writes the keyword row, then findAll reloads the whole
                            // table so the tags match the database.
                            SqlUtil.db.saveOrUpdate(searchkeywordBean);
                            historyList = SqlUtil.db.findAll(SearchkeywordBean.class);
                            mSearchHistoryLayout.getAdapter().setmTagDatas(historyList);
                            mSearchHistoryLayout.getAdapter().notifyDataChanged();
                            search_layout.setVisibility(View.VISIBLE);
                        } catch (DbException e) {
                            // If the database fails, the search still runs, but the history panel
                            // and tags stay as they were.
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        adapter = new AAComAdapter<MainPageListItem>(context,R.layout.doctor_list_item,list) {
            @Override
            public void convert(AAViewHolder holder, final MainPageListItem mt) {
                ImageView headImg = (ImageView) holder.getView(R.id.head_iv);
                TextView name = holder.getTextView(R.id.name);
                TextView age = holder.getTextView(R.id.age);
                TextView haoping = holder.getTextView(R.id.haoping);
                TextView zhuanzhi = holder.getTextView(R.id.zhuanzhi);
                TextView location = holder.getTextView(R.id.location);
                TextView distance = holder.getTextView(R.id.distance);
                TextView online = holder.getTextView(R.id.online);
                Glide.with(context).load(mt.getAvatar()).placeholder(R.mipmap.doctor_default_head_ic)
                        .transform(new GlideCircleTransform(context)).into(headImg);
                name.setText(mt.getName());
                age.setText(mt.getAge()+"岁");
                // For example, a good-rating value of 98 and an inquiry count of 120 produce the
                // text 好评率 98%  问诊量  120.
                String str = "好评率 "+mt.getGoodNumber()+"%  问诊量  "+mt.getInquiryNumber();
                haoping.setText(str);
                zhuanzhi.setText("专治："+mt.getSpecialty());
                location.setText(mt.getAddress());
                distance.setText(mt.getDistance());
                // Only the exact string true counts as online and gets the red background; any
                // other value shows offline on the gray background.
                online.setText(mt.getOnline().equals("true")?"在线":"离线");
                online.setBackgroundResource(mt.getOnline().equals("true")?R.drawable.red_round_btn_bg_30:R.drawable.gray_round_btn_bg_30);
                Button pay = (Button) holder.getView(R.id.pay);
                pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createOrder(mt);
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, DoctorInfoActivity.class);
                        intent.putExtra("id",mt.getId());
                        intent.putExtra("doctorId",mt.getUserId());
                        // The constant 2 is passed as the type extra whenever details are opened
                        // from this screen.
                        intent.putExtra("type",2);
                        startActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            historyList = SqlUtil.db.findAll(SearchkeywordBean.class);
        } catch (DbException e) {
            // A failed read keeps the previously loaded historyList.
            e.printStackTrace();
        }
        // The history panel is visible only when the table holds at least one keyword; a null or
        // empty result hides it.
        if (historyList!=null&&historyList.size()>0){
            search_layout.setVisibility(View.VISIBLE);
        }else {
            search_layout.setVisibility(View.GONE);
        }
        mSearchHistoryLayout.getAdapter().setmTagDatas(historyList);
        mSearchHistoryLayout.getAdapter().notifyDataChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.cancel:
                finish();
                break;
            // Clearing drops the entire keyword table rather than deleting rows, then replaces the
            // in-memory list with a new empty one so the tags disappear.
            case R.id.clear_search_key:
                try {
                    search_layout.setVisibility(View.GONE);
                    SqlUtil.db.dropTable(SearchkeywordBean.class);
                    historyList = new ArrayList<>();
                    mSearchHistoryLayout.getAdapter().setmTagDatas(historyList);
                    mSearchHistoryLayout.getAdapter().notifyDataChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Requests a list with sort set to 0 after a connectivity check, showing the server's message
     * when the response reports failure and a data error when it cannot be parsed.
     */
    private void getHotData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        Map<String,Object> map = new HashMap<>();
        map.put("sort","0");
        RequestParams params = Tool.getRequestParams(this, map, "http://203.0.113.10:18000/log/list");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功","成功"+result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean!=null){
                    if (bean.isSuccess()){

                    }else {
                        ToastUtils.showToast(bean.getMessage());
                    }
                }else {
                   httpDataError();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the error is reported and the progress dialog is closed.
                httpError(ex);
                dialogDismiss();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Searches doctors near the given coordinates; name is sent only when non-empty, so without it
     * the request is filtered only by location.
     */
    private void getData(String lat,String lng,String name) {
        // Without a connection no dialog is opened and no request is made, so nothing needs to be
        // dismissed.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();
        Map<String,Object> map = new HashMap<>();
        // Concatenating with an empty string converts each coordinate to a String before it goes
        // into the parameter map.
        map.put("latitude",""+lat);
        map.put("longitude",""+lng);
        if (!TextUtils.isEmpty(name))
        map.put("name",name);
        RequestParams params = Tool.getRequestParams(1,context, map, "http://203.0.113.10:18000/doctor/index_doctor");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功","成功"+result);
                // The dialog is closed as soon as a response arrives, before parsing, so a parse
                // or mapping problem does not leave it showing.
                dialogDismiss();
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean!=null){
                    if (bean.isSuccess()){
                        // The response data is mapped to MainPgeBean, whose own data list becomes
                        // the adapter's rows; resetData followed by notifyDataSetChanged redraws
                        // the list.
                        mainPgeBean = new Gson().fromJson(bean.getData(), MainPgeBean.class);
                        list = mainPgeBean.getData();
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        // The server responded but reported failure; its message is shown and the
                        // previous results stay on screen.
                        ToastUtils.showToast(bean.getMessage());
                    }
                }else {
                    httpDataError();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpError(ex);
                dialogDismiss();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Dismissal is repeated for cancellation and completion so the dialog closes
                // however the request ends.
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    /**
     * Reads the stored user on every tap, so a login made after the list was built is recognised.
     */
    private void createOrder(MainPageListItem mt) {
        userBean = SqlUtil.getUser();
        if (userBean==null){
            // With no stored user, the login flow is opened instead of payment.
            goLogin1();
        }else {
            // Payment receives the listing id, the doctor's user id, the name and a fixed level
            // label.
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("id", mt.getId());
            intent.putExtra("doctorId", mt.getUserId());
            intent.putExtra("name", mt.getName());
            intent.putExtra("level", "医生");
            startActivity(intent);
        }
    }
}
