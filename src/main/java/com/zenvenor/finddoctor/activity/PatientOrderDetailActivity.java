/*
 * Shows the details of one consultation order and lets the user act on it, going by the order's
 * status and the type of the logged-in user. Each resume calls getData, which fetches the order by
 * the id from the intent, parses it with Gson into detailBean and calls setView. setView fills the
 * texts and the avatar, then setViewVisibile picks the buttons and sections to show. Cancelling,
 * finishing and an expired "continue" all go through modifyOrderStatus, which posts the new status
 * and on success calls getData again so the screen redraws. Clicks that need detailBean do nothing
 * until a first load has succeeded.
 */
package com.zenvenor.finddoctor.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.OrderDetailBean;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_patient_order_detail)
public class PatientOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;

    @ViewInject(R.id.head_iv)
    private ImageView headIv;

    @ViewInject(R.id.name_tv)
    private TextView nameTv;

    @ViewInject(R.id.on_off_line_tv)
    private TextView onOffLineTv;

    @ViewInject(R.id.status_tv)
    private TextView statusTv;

    @ViewInject(R.id.order_num_tv)
    private TextView orderNumTv;

    @ViewInject(R.id.create_time_tv)
    private TextView createTimeTv;

    @ViewInject(R.id.total_price_tv)
    private TextView totalPriceTv;

    @ViewInject(R.id.discount_tv)
    private TextView discountTv;

    @ViewInject(R.id.points_tv)
    private TextView pointTv;

    @ViewInject(R.id.real_pay_tv)
    private TextView realPayTv;

    @ViewInject(R.id.pay_type_tv)
    private TextView payTypeTv;

    @ViewInject(R.id.pay_time_tv)
    private TextView payTimeTv;

    @ViewInject(R.id.finish_time_tv)
    private TextView finishTimeTv;

    @ViewInject(R.id.price_tv)
    private TextView priceTv; // 问诊价格

    @ViewInject(R.id.pay_btn)
    private Button pay_btn; // 去支付

    @ViewInject(R.id.cancel_btn)
    private Button cancel_btn; // 取消订单

    @ViewInject(R.id.go_on_btn)
    private Button go_on_btn; // 继续问诊

    @ViewInject(R.id.finish_btn)
    private Button finish_btn; // 结束问诊

    @ViewInject(R.id.comment_btn)
    private Button comment_btn; // 评论

    @ViewInject(R.id.chat_record_btn)
    private Button chatRecordBtn; // 聊天记录

    @ViewInject(R.id.complaint_btn)
    private Button complaint_btn;

    @ViewInject(R.id.pay_hint)
    private TextView payHint;

    @ViewInject(R.id.pay_info_layout)
    private LinearLayout payInfoLayout;

    @ViewInject(R.id.order_detail_layout)
    private LinearLayout orderDetailLayout;

    @ViewInject(R.id.complaint_btn) // 投诉
    private Button complaintBtn;

    @ViewInject(R.id.age_tv)
    private TextView ageTv;

    /**
     * Order id from the launching intent's "id" extra, sent as the "id" query parameter of every
     * getData request.
     */
    private String id;

    /**
     * Stays null until the first successful getData and is replaced by each later reload; click
     * handlers check it before use.
     */
    private OrderDetailBean detailBean;

    /**
     * Comes from the intent's "type" extra with default 0; the only check on it in initView has an
     * empty body.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView writes to titleTv, which is null until
        // injection.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("订单详情");
        // Read here during onCreate, before onResume starts the first getData, so the request
        // always carries it.
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from payment, commenting or chat shows the
        // server's current status and buttons.
        getData();
    }

    /**
     * A single xUtils click handler serves all listed ids; copy_tv has no field and is wired only
     * here.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.comment_btn, R.id.complaint_btn,
            R.id.chat_record_btn, R.id.cancel_btn, R.id.finish_btn, R.id.pay_btn, R.id.go_on_btn, R.id.copy_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:  // 返回
                exitActivity();
                break;
            case R.id.cancel_btn:  // 取消订单
                if (detailBean == null) break;
                // The dialog gets message codes 101 and 102, and only 102 leads to the cancel
                // request; any other code, 101 included, falls to default and does nothing.
                Tool.NormalTextDialog("提示", "您确定要取消订单？", context, new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 102:
                                // Status -1 is what modifyOrderStatus matches to show its
                                // cancel-success toast.
                                modifyOrderStatus(detailBean.getId(), -1);
                                break;
                            default:
                                break;
                        }
                    }
                }, 101, 102);
                break;
            case R.id.pay_btn:  // 去支付
                if (detailBean == null) break;

                // Sends the doctor id, doctor name, a fixed level label and the order id, so the
                // payment screen can settle this order.
                Intent payIntent = new Intent(context, PayActivity.class);
                payIntent.putExtra("doctorId", detailBean.getDoctorId());
                payIntent.putExtra("name", detailBean.getDoctorName());
                payIntent.putExtra("level", "医生");
                payIntent.putExtra("orderId",detailBean.getId());
                enterActivity(payIntent);
                break;
            case R.id.go_on_btn: // 继续问诊
                if (detailBean == null) break;
                // A positive result from Tool.getTime on the pay time opens the chat and passes
                // that same value as "time"; zero or less shows the 24-hour toast and ends the
                // consultation with status 6 instead.
                if (Tool.getTime(detailBean.getPayTime()) > 0) {
                    Intent goOnIntent = new Intent(context, ChatActivity.class);
                    goOnIntent.putExtra("userId", detailBean.getUserMemberId());
                    goOnIntent.putExtra("name", nameTv.getText().toString());
                    goOnIntent.putExtra("head", detailBean.getMemberAvatar());
                    goOnIntent.putExtra("age", detailBean.getAge());
                    goOnIntent.putExtra("level", "医生");
                    goOnIntent.putExtra("sex", detailBean.getSex());
                    goOnIntent.putExtra("time", Tool.getTime(detailBean.getPayTime()));
                    // Request code 201 is matched in onActivityResult, where a RESULT_OK return
                    // from the chat ends the consultation.
                    enterActivity(goOnIntent, 201);
                } else {
                    ToastUtils.showToast("问诊时间超过24小时，将自动结束");
                    modifyOrderStatus(detailBean.getId(), 6);
                }

                break;
            case R.id.finish_btn: // 结束问诊
                if (detailBean == null) break;

                Tool.NormalTextDialog("提示", "您确定要结束问诊？", context, new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 102:
                                // Status 6 matches the finish branch in modifyOrderStatus, which
                                // also deletes the chat conversation with the member.
                                modifyOrderStatus(detailBean.getId(), 6);
                                break;
                            default:
                                break;
                        }
                    }
                }, 101, 102);


                break;
            case R.id.comment_btn: // 评论
                if (detailBean != null) {
                    // Passes the order id, the displayed name, the doctor avatar and the doctor id
                    // to the comment screen.
                    Intent commentIntent = new Intent(context, OrderCommentActivity.class);
                    commentIntent.putExtra("id", detailBean.getId());
                    commentIntent.putExtra("name", nameTv.getText().toString());
                    commentIntent.putExtra("avatar", detailBean.getAvatar());
                    commentIntent.putExtra("doctorId", detailBean.getDoctorId());
                    enterActivity(commentIntent);
                }
                break;
            case R.id.complaint_btn: // 投诉
                // Needs no order data, so unlike the other actions it works before detailBean has
                // loaded.
                Intent intent = new Intent(context, FeedBackActivity.class);
                enterActivity(intent);
                break;
            case R.id.chat_record_btn: // 查看聊天记录
                if (detailBean == null) break;
                // Carries the same extras as "continue", but with "isfinish" set in place of
                // "time". It uses startActivity, so no result comes back here.
                Intent chatRecordIntent = new Intent(context, ChatActivity.class);
                chatRecordIntent.putExtra("userId", detailBean.getUserMemberId());
                chatRecordIntent.putExtra("name", nameTv.getText().toString());
                chatRecordIntent.putExtra("head", detailBean.getMemberAvatar());
                chatRecordIntent.putExtra("age", detailBean.getAge());
                chatRecordIntent.putExtra("level", "医生");
                chatRecordIntent.putExtra("sex", detailBean.getSex());
                chatRecordIntent.putExtra("isfinish", true);
                startActivity(chatRecordIntent);
                break;
            case R.id.copy_tv: // 复制订单号
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                //创建ClipData对象
                ClipData mClipData = ClipData.newPlainText("Label", orderNumTv.getText().toString());
                cm.setPrimaryClip(mClipData);
                ToastUtils.showToast("已成功复制到粘贴板");
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With no network only noNetError runs: no dialog and no request.
        if (!HttpUtil.isNetworkConnected(PatientOrderDetailActivity.this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            // "mark" is sent with the fixed value "2" next to the order id.
            map.put("mark", "2");
            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.1:18000/inquiry/order/mine/info");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功");
                    // If parsing gives null, nothing on screen changes; onFinished still closes
                    // the loading dialog.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            // The success payload is parsed into OrderDetailBean, and setView
                            // draws it straight away.
                            detailBean = gson.fromJson(bean.getData(), OrderDetailBean.class);
                            setView();
                        } else {
                            // doFaileHttp handles the failed result before the server's message is
                            // shown as a toast.
                            doFaileHttp(bean);
                            ToastUtils.showToast(bean.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                    // onFinished closes the dialog again after this, so the error path calls
                    // dialogDismiss twice.
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after both success and error and closes the dialog opened before the
                    // request.
                    dialogDismiss();
                }
            });
        }
    }

    private void setView() {
        // The user is reloaded from local storage on every draw; with none stored, goLogin1 runs
        // and no field is filled.
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            goLogin1();
        } else {
            String headUrl;
            // Type 1 users see the member's avatar and name, or the member's mobile if the name is
            // empty; all other types see the doctor's avatar and nickname, or the member name if
            // the nickname is empty.
            if (userBean.getType() == 1) {
                headUrl = detailBean.getMemberAvatar();
                if (!TextUtils.isEmpty(detailBean.getMemberName()))
                    nameTv.setText(detailBean.getMemberName());
                else {
                    nameTv.setText(detailBean.getMemberMobile());
                }
            } else {
                headUrl = detailBean.getAvatar();
                if (!TextUtils.isEmpty(detailBean.getNickName()))
                    nameTv.setText(detailBean.getNickName());
                else {
                    nameTv.setText(detailBean.getMemberName());
                }
            }
            Tool.setAge(ageTv, detailBean.getAge()); // 设置年龄
            // The same status string drives this label and the branch chosen in setViewVisibile.
            statusTv.setText(Tool.getStatus(detailBean.getOrderStatus()));    // 设置未支付，服务中
            orderNumTv.setText("订单编号: " + detailBean.getOrderCode());
            createTimeTv.setText("下单时间: " + detailBean.getCreateTime());
            // 设置头像
            Glide.with(context)
                    .load(headUrl)
                    .placeholder(R.mipmap.doctor_default_head_ic)
                    .error(R.mipmap.doctor_default_head_ic)
                    .transform(new GlideCircleTransform(context)).into(headIv);
            Tool.getOnOffLine(detailBean.getOnline(), onOffLineTv); // 设置是否在线
            // 设置价格  总价  折扣 积分 总计  支付方式 支付时间 结束时间
            priceTv.setText("¥" + Tool.MoneyFormate(detailBean.getOrderMoney()));
            totalPriceTv.setText("¥" + Tool.MoneyFormate(detailBean.getOrderMoney()));
            realPayTv.setText("¥" + Tool.MoneyFormate(detailBean.getPayMoney()));
            // The discount is always shown as zero, and the points value is shown as the raw
            // string with no currency prefix.
            discountTv.setText("¥0.00");
            pointTv.setText(detailBean.getUseScoreMoney());
            payTypeTv.setText(Tool.getPayType(detailBean.getPayType()));
            payTimeTv.setText(detailBean.getPayTime());
            // The finish time always shows a fixed placeholder and not a value from the order.
            finishTimeTv.setText("暂无");
            setViewVisibile();
        }

    }

    private void setViewVisibile() {
        // Every action button is hidden and the pay info shown first, so a reload after a status
        // change never keeps buttons from the old status.
        pay_btn.setVisibility(View.GONE);
        cancel_btn.setVisibility(View.GONE);
        go_on_btn.setVisibility(View.GONE);
        finish_btn.setVisibility(View.GONE);
        comment_btn.setVisibility(View.GONE);
        chatRecordBtn.setVisibility(View.GONE);
        payHint.setVisibility(View.GONE);
        payInfoLayout.setVisibility(View.VISIBLE);
        // Statuses are compared as strings. Any value not matched here, "3" included, keeps only
        // the baseline set above.
        if (detailBean.getOrderStatus().equals("-2")) {
            orderDetailLayout.setVisibility(View.GONE);
        } else if (detailBean.getOrderStatus().equals("-1")) {
            orderDetailLayout.setVisibility(View.GONE);
        } else if (detailBean.getOrderStatus().equals("0")) { // 未支付
            cancel_btn.setVisibility(View.VISIBLE);
        } else if (detailBean.getOrderStatus().equals("1")) { // 待接诊
            cancel_btn.setVisibility(View.VISIBLE);
            orderDetailLayout.setVisibility(View.GONE);
            // Example: a type-3 user on status "1" gets cancel plus pay and the pay hint, and the
            // order detail section shown again while pay info is hidden; other types see only
            // cancel, with the detail section hidden.
            if (userBean.getType() == 3) { // 可以去支付
                pay_btn.setVisibility(View.VISIBLE);
                payHint.setVisibility(View.VISIBLE);
                orderDetailLayout.setVisibility(View.VISIBLE);
                payInfoLayout.setVisibility(View.GONE);
            }
        } else if (detailBean.getOrderStatus().equals("2")) { // 待就诊
            cancel_btn.setVisibility(View.VISIBLE);
            orderDetailLayout.setVisibility(View.GONE);
            if (userBean.getType() == 3) { // 可以去支付
                pay_btn.setVisibility(View.VISIBLE);
                payHint.setVisibility(View.VISIBLE);
                orderDetailLayout.setVisibility(View.VISIBLE);
                payInfoLayout.setVisibility(View.GONE);
            }
        } else if (detailBean.getOrderStatus().equals("3")) { // 已拒诊

        } else if (detailBean.getOrderStatus().equals("4")) { // 待续诊
            go_on_btn.setVisibility(View.VISIBLE);
            finish_btn.setVisibility(View.VISIBLE);
        } else if (detailBean.getOrderStatus().equals("5")) { // 服务中
            go_on_btn.setVisibility(View.VISIBLE);
            finish_btn.setVisibility(View.VISIBLE);
        } else if (detailBean.getOrderStatus().equals("6")) { // 已完成
            // A finished order shows chat history to type-1 users, and the comment button to
            // everyone else unless commentStatus is "1".
            if (userBean.getType() == 1) {
                chatRecordBtn.setVisibility(View.VISIBLE);
            } else { // 如果未评价则可以评论
                if (!detailBean.getCommentStatus().equals("1")) {
                    comment_btn.setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs after the status branches, so for type 1 it overrides any earlier visibility of the
        // detail section and hides the complaint button.
        if (userBean.getType() == 1) { // 隐藏投诉 和 相关订单信息
            orderDetailLayout.setVisibility(View.GONE);
            complaintBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 修改订单状态
     */
    private void modifyOrderStatus(String id, final int status) {
        if (!HttpUtil.isNetworkConnected(PatientOrderDetailActivity.this)) {
            noNetError();
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            // The id and the new status go in a JSON body set after the params are built; the map
            // passed to Tool.getRequestParams stays empty.
            JSONObject object = new JSONObject();
            try {
                object.put("id", id);
                object.put("orderStatus", status);
            } catch (JSONException e) {
                // If a put fails, the body is still sent holding only the fields added before the
                // failure.
                e.printStackTrace();
            }

            RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.1:18000/inquiry/order/editOrderStatus");
            params.setBodyContent(object.toString());
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            if (status == -1) {
                                ToastUtils.showToast("取消成功");
                            } else if (status == 6) {
                                // Finishing removes the local chat conversation with the order's
                                // member before the toast.
                                EMClient.getInstance().chatManager().deleteConversation(detailBean.getUserMemberId(), false);
                                ToastUtils.showToast("问诊已结束");
                            }
                            // The reload redraws labels and buttons for the new status and opens
                            // its own loading dialog.
                            getData();
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                            doFaileHttp(bean);
                        }
                    } else {
                        // A reply that cannot be parsed goes to httpDataError, unlike getData,
                        // which ignores it.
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
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chat opened from "continue" uses code 201, so only its RESULT_OK return ends
        // the consultation with status 6.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) { // 如果是从聊天页面返回过来的  调用结束问诊
            //  结束问诊
            modifyOrderStatus(detailBean.getId(), 6);
        }
    }
}
