/*
 * Lets the user withdraw part of their balance to one of their bound bank cards. onCreate reads
 * the available amount and account id from the launching intent, shows the amount, and calls
 * getData to fetch the owner's cards. InitTopNewsImages then builds one pager page and one
 * indicator dot per card, and the page-change listener keeps cardIndex on the card being shown.
 * The submit button validates the typed amount, and tixian posts the user id, the selected card's
 * id and the amount in cents. On success it opens the result screen and closes itself; the records
 * button opens the log screen with the same account id.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.MyPagerAdapter;
import com.zenvenor.finddoctor.bean.BankCardBean;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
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

/**
 * The layout named here is applied by the xUtils inject call in onCreate, which also binds the
 * ViewInject fields and the Event click handler.
 */
@ContentView(R.layout.activity_ti_xian)
public class TiXianActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.save)
    private TextView save;
    @ViewInject(R.id.tixian_money_et)
    private EditText tixianMoneyEt;
    @ViewInject(R.id.alive_money_tv)
    private TextView aliveMoneyTv;
    @ViewInject(R.id.scrollimg)
    private ViewPager banner;
    @ViewInject(R.id.pointline)
    private LinearLayout pointLineLayout;

    /**
     * Available balance as a string from the "money" extra; it is only displayed and copied into
     * the amount field by the withdraw-all button, never compared with the typed amount.
     */
    private String money;
    /**
     * Account id from the intent, forwarded unchanged to the log and success screens.
     */
    private String accountId;

    /**
     * Cards from the last successful getData response, replaced as a whole each time; it stays
     * empty until then, which blocks submission.
     */
    private List<BankCardBean> list = new ArrayList<>();
    /**
     * Index into list of the card to withdraw to; only the page-change listener changes it, and
     * its start value 0 matches the first page and first highlighted dot.
     */
    private int cardIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView uses titleTv, save and banner, which are null
        // until injected.
        x.view().inject(this);
        // Both extras must be supplied by the launching screen.
        money = getIntent().getExtras().getString("money");
        accountId = getIntent().getExtras().getString("accountId");
        initView();
        aliveMoneyTv.setText("当前可提现金额¥" + money);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("余额提现");
        save.setText("提现记录");
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // while swiping.
        banner.setOffscreenPageLimit(3);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        lp.width = Tool.getwindowWidth(context);
        // Height is half the screen width, e.g. a 1080 px wide screen gives a 1080 x 540 banner;
        // the cast requires the pager's parent to be a RelativeLayout.
        lp.height = lp.width / 2;
        banner.setLayoutParams(lp);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back/*返回*/,R.id.save/*提现记录*/,R.id.all_tixian_tv/*全部提现*/,R.id.commit_btn/*提交*/})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.all_tixian_tv:
                // Only fills the field; the full amount still goes through the same checks when
                // submitted.
                tixianMoneyEt.setText(money);
                break;
            case R.id.back:
                exitActivity();
                break;
            case R.id.commit_btn:
                if(TextUtils.isEmpty(tixianMoneyEt.getText().toString())){
                    ToastUtils.showToast("请输入提现金额");
                    return;
                }
                BigDecimal amount;
                try {
                    // Trimmed text is parsed as an exact decimal, so "100.50" is accepted while
                    // text such as "abc" throws and shows the same prompt as an empty field.
                    amount = new BigDecimal(tixianMoneyEt.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ToastUtils.showToast("请输入提现金额");
                    return;
                }
                // Minimum withdrawal is 100: "99.99" is rejected, "100" and "100.00" pass.
                if(amount.compareTo(BigDecimal.valueOf(100)) <0 ){
                    ToastUtils.showToast("满100元提现");
                    return;
                }
                // At least one card is required, since tixian reads list.get(cardIndex).
                if(list.size() == 0){
                    ToastUtils.showToast("请先添加银行卡");
                    return;
                }
                /**
                 * {userId,bindId,money}
                 * */
                tixian();
                break;
            case R.id.save:
                Intent intent = new Intent(this, TiXianLogActivity.class);
                intent.putExtra("accountId",accountId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Highlights the dot of the selected page and records it in cardIndex. It resets every child
     * of ll to the unselected image and then marks the child at position, which relies on the dots
     * being ImageViews added in the same order as the pages.
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private LinearLayout ll;

        public MyHeadViewOnPageChangeListener(LinearLayout pointLine) {
            this.ll = pointLine;
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < ll.getChildCount(); i++) {
                ((ImageView) ll.getChildAt(i)).setImageResource(R.mipmap.tixian_point0);
            }
            ((ImageView) ll.getChildAt(position)).setImageResource(R.mipmap.tixian_point1);
            cardIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * Builds the card pages and dots. The adapter is attached while its view list is still empty;
     * each card's page is then appended and notifyDataSetChanged called so the pager picks it up.
     * Old dots are removed first so a repeated load does not stack them, and any exception in the
     * loop is printed, leaving the pages built so far.
     */
    protected void InitTopNewsImages(ViewPager viewPager,  List<BankCardBean> list) {
        List<View> listViews = new ArrayList<View>(); // 存放每张银行卡页面的列表
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(
                pointLineLayout));
        try {
            pointLineLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View bankView = getLayoutInflater().inflate(R.layout.bank_card_list_item, null);
                ImageView cardBgIv = (ImageView) bankView.findViewById(R.id.card_bg_iv);
                TextView bankNameTv = (TextView) bankView.findViewById(R.id.bank_name_tv);
                TextView cardTypeTv = (TextView) bankView.findViewById(R.id.card_type_tv);
                TextView openTimeTv = (TextView) bankView.findViewById(R.id.open_time_tv);
                TextView cardNumTv = (TextView) bankView.findViewById(R.id.card_num_tv);
                bankNameTv.setText(list.get(i).getBank());
                openTimeTv.setText(list.get(i).getBindTime());
                // Only the last four digits are shown, e.g. "6222000012345678" displays as "5678".
                cardNumTv.setText(list.get(i).getNumber().substring(list.get(i).getNumber().length()-4));

                ImageView pointimage = new ImageView(context);
                // Five dp of left padding, converted to pixels for this screen, spaces the dots
                // apart.
                pointimage.setPadding(Tool.dip2px(context, 5), 0, 0, 0);
                // The first dot starts highlighted because page 0 is shown first.
                if (i == 0) {
                    pointimage.setImageResource(R.mipmap.tixian_point1);
                } else {
                    pointimage.setImageResource(R.mipmap.tixian_point0);
                }

                pointimage.setTag(i);
                pointLineLayout.addView(pointimage);
                listViews.add(bankView);
                mPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取银行卡列表
     */
    private void getData(){
        // Offline, nothing is sent and list keeps its current contents.
        if(!HttpUtil.isNetworkConnected(this)){
            noNetError();
        }else {
            // The loading dialog stays up until onFinished, or onError, dismisses it.
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("ownerId",SqlUtil.getUser().getId());
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/doctor/account/bankList");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    //{"success":true,"status":200,"message":"错误信息","data":""}
                    BaseBean base = BaseBean.praseJSONObject(result);
                    if (base != null) {
                        if (base.isSuccess()) {
                            Gson gson  = new Gson();
                            // The data string is parsed as a JSON array of cards; a null result
                            // becomes an empty list so the size check on submit and the
                            // page-building loop still work.
                            list = gson.fromJson(base.getData(),new TypeToken<List<BankCardBean>>(){}.getType());
                            if (list == null) list = new ArrayList<>();
                            InitTopNewsImages(banner,list);
                        } else {
                            ToastUtils.showToast(base.getMessage());
                            doFaileHttp(base);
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
     * 提交提现申请
     */
    private void tixian(){
        if(!HttpUtil.isNetworkConnected(this)){
            noNetError();
        }else {
            dialogShow();
            // Converts yuan to cents by moving the decimal point two places: "123.45" becomes
            // 12345, and longValue drops any further digits, so "100.999" becomes 10099.
            long tixianMoney = new BigDecimal(tixianMoneyEt.getText().toString().trim()).movePointRight(2).longValue();
            // The query map stays empty; every field of the request travels in the JSON body.
            Map<String, Object> map = new HashMap<>();
            JSONObject object = new JSONObject();
            try {
                object.put("userId",SqlUtil.getUser().getId());
                // Withdraws to the card currently shown in the pager.
                object.put("bindId",list.get(cardIndex).getId());
                object.put("money",tixianMoney);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/doctor/account/withdrawal");
            // The JSON object is sent as the raw POST body.
            params.setBodyContent(object.toString());
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    //{"success":true,"status":200,"message":"错误信息","data":""}
                    BaseBean base = BaseBean.praseJSONObject(result);
                    if (base != null) {
                        if (base.isSuccess()) {
                            Intent intent = new Intent(context,TiXianSuccessActivity.class);
                            intent.putExtra("accountId",accountId);
                            // Finishing after starting the result screen means back from there
                            // does not return to this form.
                            enterActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showToast(base.getMessage());
                            doFaileHttp(base);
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
}
