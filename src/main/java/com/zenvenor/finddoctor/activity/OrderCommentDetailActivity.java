/*
 * Shows one order comment read-only. It reads the CommentOrderBean passed under the intent extra
 * "bean" and fills in the title, name, avatar, order number, price, satisfaction label, text and
 * time. It closes when the back view is tapped. onCreate injects the views with xUtils before
 * calling initView, so every annotated field is set by the time initView uses it.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.CommentOrderBean;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 一条订单评价（bean）：医生、订单和评价内容
 */
@ContentView(R.layout.activity_order_comment_detail)
public class OrderCommentDetailActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.order_num_tv)
    private TextView orderNumTv;
    @ViewInject(R.id.price_tv)
    private TextView priceTv;
    @ViewInject(R.id.star_tv)
    private TextView starTv;
    @ViewInject(R.id.content_tv)
    private TextView contentTv;
    @ViewInject(R.id.time_tv)
    private TextView timeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView; otherwise the @ViewInject fields are still null
        // when initView sets their text.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("评价详情");
        // The screen has no fallback, so the caller must put a CommentOrderBean under "bean".
        CommentOrderBean bean = (CommentOrderBean) getIntent().getSerializableExtra("bean");
        // Falls back to usernames when nickNames is null or empty; for example, nickNames "" with
        // usernames "abc" shows "abc".
        nameTv.setText(TextUtils.isEmpty(bean.getNickNames()) ? bean.getUsernames() : bean.getNickNames());
        // The same default image covers both the load in progress and a failed load, and the
        // circle transform crops the avatar round.
        Glide.with(context).load(bean.getAvatars()).placeholder(R.mipmap.doctor_default_head_ic)
                .error(R.mipmap.doctor_default_head_ic).transform(new GlideCircleTransform(context)).into(headIv);
        orderNumTv.setText("订单编号: " + bean.getOrderCode());
        priceTv.setText("¥" + Tool.MoneyFormate(bean.getInquiryMoney()));
        // Only the exact string "1" reads as satisfied; "0", null or any other value shows the
        // unsatisfied label.
        starTv.setText("1".equals(bean.getCommentStar()) ? "满意" : "不满意");
        contentTv.setText(bean.getCommentContent());
        timeTv.setText(bean.getCreateTime());
    }

    /**
     * xUtils binds this to the back view in the layout, and leaving the screen is handed to
     * exitActivity.
     */
    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        exitActivity();
    }
}
