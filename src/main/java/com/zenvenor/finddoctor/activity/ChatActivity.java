/*
 * Consultation chat page. initView reads the partner's id, name, avatar, age and sex from the
 * intent and fills in the header. For a finished consultation it hides the timer and the input
 * area; otherwise it starts the countdown from the "time" extra. Messages come from the chat
 * conversation for that id. Each message is drawn on the right if this user sent it and on the
 * left otherwise. Sending passes the text to the chat manager and reloads the list from the
 * conversation. Ending the consultation, by button or by timer, sets RESULT_OK and closes the
 * page.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.DemoHelper;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import cn.iwgang.countdownview.CountdownView;

/**
 * 问诊聊天：与对方（userId）的会话，经环信收发文字消息。问诊结束（点结束或倒计时到）时返回 RESULT_OK，
 * 由打开它的页面结束订单；isfinish 时只看聊天记录
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.age_tv)
    private TextView ageTv;
    @ViewInject(R.id.sex_tv)
    private TextView sexTv;
    @ViewInject(R.id.time_layout)
    private View timeLayout;
    @ViewInject(R.id.time)
    private CountdownView countdownView;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.input_layout)
    private View inputLayout;
    @ViewInject(R.id.content_et)
    private EditText contentEt;

    /**
     * The partner's chat id, taken once from the "userId" extra and used both to open the
     * conversation and as the target of each sent message.
     */
    private String toChatUsername;
    private String head;
    private EMConversation conversation;
    private AAComAdapter<EMMessage> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        toChatUsername = getIntent().getStringExtra("userId");
        head = getIntent().getStringExtra("head");
        String name = getIntent().getStringExtra("name");
        titleTv.setText(name);
        nameTv.setText(name);
        Tool.setAge(ageTv, getIntent().getStringExtra("age"));
        Tool.setSex(sexTv, getIntent().getStringExtra("sex"));
        Glide.with(context).load(head).placeholder(R.mipmap.patient_default_head_ic).error(R.mipmap.patient_default_head_ic)
                .transform(new GlideCircleTransform(context)).into(headIv);

        // For a finished consultation the countdown never starts, so its end listener cannot fire
        // and end the consultation.
        if (getIntent().getBooleanExtra("isfinish", false)) {
            titleTv.setText("聊天记录");
            timeLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
        } else {
            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    ToastUtils.showToast("问诊时间已到");
                    finishInquiry();
                }
            });
            // The remaining time comes from the "time" extra and defaults to 0 when the extra is
            // missing.
            countdownView.start(getIntent().getLongExtra("time", 0));
        }

        adapter = new AAComAdapter<EMMessage>(context, R.layout.chat_message_item) {
            @Override
            public void convert(AAViewHolder holder, EMMessage message) {
                // One flag decides the side, the text view and the avatar together, so each row
                // shows exactly one bubble and hides the other.
                boolean sent = message.direct() == EMMessage.Direct.SEND;
                holder.setVisiable(R.id.left_layout, sent ? View.GONE : View.VISIBLE);
                holder.setVisiable(R.id.right_layout, sent ? View.VISIBLE : View.GONE);
                // The cast assumes every message in the conversation has a text body; this page
                // sends only text messages.
                String text = ((EMTextMessageBody) message.getBody()).getMessage();
                holder.setText(sent ? R.id.right_tv : R.id.left_tv, text);
                // The user's own avatar comes from DemoHelper and the partner's from the "head"
                // extra; both fall back to the default head image while loading or on error.
                Glide.with(context).load(sent ? DemoHelper.getInstance().getUserProfileManager().getCurrentUserAvatar() : head)
                        .placeholder(R.mipmap.patient_default_head_ic).error(R.mipmap.patient_default_head_ic)
                        .transform(new GlideCircleTransform(context))
                        .into(holder.getImage(sent ? R.id.right_head_iv : R.id.left_head_iv));
            }
        };
        adapter.setNotShowNoData();
        listView.setAdapter(adapter);
        // The final true asks the chat SDK to create the conversation if none exists yet, so a
        // first chat opens with an empty list.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true);
        refreshList();
    }

    private void refreshList() {
        adapter.resetData(conversation.getAllMessages());
        adapter.notifyDataSetChanged();
        // Scrolls to the last row so the newest message is visible; with no messages this passes
        // -1.
        listView.setSelection(adapter.getCount() - 1);
    }

    /** 问诊结束：交给打开聊天的页面去结束订单 */
    private void finishInquiry() {
        // RESULT_OK is set only here. Leaving by the back button keeps the platform default,
        // RESULT_CANCELED, so the calling page ends the order only when the consultation actually
        // ended.
        setResult(RESULT_OK);
        exitActivity();
    }

    @Event(value = {R.id.back, R.id.send_btn, R.id.finish_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.send_btn:
                // The text is trimmed, so input made only of spaces counts as empty; the return
                // leaves the field unchanged.
                String content = contentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("请输入内容");
                    return;
                }
                EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
                contentEt.setText("");
                refreshList();
                break;
            case R.id.finish_btn:
                // The handler acts only on message code 102, one of the two codes passed in, which
                // ends the consultation; any other code is ignored.
                Tool.NormalTextDialog("提示", "您确定要结束问诊？", context, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 102) {
                            finishInquiry();
                        }
                    }
                }, 101, 102);
                break;
        }
    }
}
