/*
 * Swaps in a layout for the standard video player that also contains a comment EditText, and
 * exposes that field after init finds it.
 */
package com.zenvenor.finddoctor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenvenor.finddoctor.R;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * 视频页的播放器：JZ 标准播放器，下面加一个发评论的输入框
 */
public class MyVideoPlayer extends JZVideoPlayerStandard {

    private EditText content;

    /** JZ 建小窗、全屏播放器时用这个构造 */
    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // This layout must contain an EditText with id content, or init leaves the field null.
        return R.layout.my_video_player;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // super.init must run first, since it inflates the layout that findViewById searches.
        content = (EditText) findViewById(R.id.content);
    }

    /** 评论输入框 */
    public EditText getContent() {
        return content;
    }
}
