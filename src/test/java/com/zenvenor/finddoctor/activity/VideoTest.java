package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.backend.VideoRoutes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.jzvd.JZVideoPlayer;

public class VideoTest extends AppTestBase {

    @Test
    public void feedPlaysLikesCommentsAndShares() throws Exception {
        VideoRoutes.addVideo(backend, addUser(true, "pass123"), "感冒怎么办");
        VideoActivity feed = open(loginToMain(false), "健康视频", VideoActivity.class);
        VideoActivity.VideoViewHolder holder = (VideoActivity.VideoViewHolder) holder(feed, 0);
        assertEquals("感冒怎么办", holder.videoName.getText().toString());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, holder.mp_video.currentState);

        likeCommentAndShare(holder.fav, holder.comment, holder.share);
    }

    /** likes twice (the like is taken back), comments through the popup, shares to QQ */
    private void likeCommentAndShare(TextView fav, TextView comment, TextView share) {
        fav.performClick();
        assertEquals("1", fav.getText().toString());
        waitFor(() -> rows("videoActions", "usage", "1").size() == 1);
        fav.performClick();
        assertEquals("0", fav.getText().toString());
        waitFor(() -> rows("videoActions", "usage", "1").isEmpty());

        comment.performClick();
        View pop = popup();
        EditText content = pop.findViewById(R.id.content);
        content.setText("很有用");
        content.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TextView count = pop.findViewById(R.id.comment_num);
        waitFor(() -> "1条评论".equals(count.getText().toString()));
        assertEquals("很有用", backend.table("contentComments").get(0).get("commentContent"));

        share.performClick();
        popup().findViewById(R.id.qq_tv).performClick();
        waitForToast("分享成功");
        waitFor(() -> rows("videoActions", "usage", "2").size() == 1);
    }

    private static RecyclerView.ViewHolder holder(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_page2);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** the content of the popup shown last */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<Map<String, Object>> rows(String table, String key, String value) {
        return backend.where(table, key, value);
    }

    /** clicks the main screen's entry and returns the screen it opens */
    private static <T extends Activity> T open(MainActivity main, String entry, Class<T> type) {
        ViewGroup entries = main.findViewById(R.id.entry_layout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button button = (Button) entries.getChildAt(i);
            if (button.getText().toString().equals(entry)) {
                button.performClick();
                return next(main, type);
            }
        }
        throw new AssertionError("no entry " + entry);
    }
}
