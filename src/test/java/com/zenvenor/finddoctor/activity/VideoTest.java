/*
 * Exercises the video features under Robolectric: the feed, the player, a doctor's page, comment
 * lists and the comment popup, followed and shared lists, and search. Each test seeds backend rows
 * through VideoRoutes.addVideo or backend.insert, logs in, opens a screen through openEntry or an
 * intent, clicks real views, then polls with waitFor because results come back asynchronously.
 * Assertions check both the screen and backend tables, where videoActions rows record a follow,
 * like or share under usage codes 0, 1 and 2. likeCommentAndShare is shared by the feed and player
 * tests, and setOnline is toggled to check how screens behave when a request cannot reach the
 * backend.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.backend.VideoRoutes;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.view.CommentPop2;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

public class VideoTest extends AppTestBase {

    @Test
    public void feedPlaysLikesCommentsAndShares() throws Exception {
        String doctor = addUser(true, "pass123");
        // Ten older videos plus one newer make eleven, one more than the feed shows at once.
        for (int i = 0; i < 10; i++) {
            VideoRoutes.addVideo(backend, doctor, "旧视频" + i);
        }
        Map<String, Object> video = VideoRoutes.addVideo(backend, doctor, "感冒怎么办");
        VideoActivity feed = openEntry(loginToMain(false), "健康视频", VideoActivity.class);
        VideoActivity.VideoViewHolder holder = (VideoActivity.VideoViewHolder) holder(feed, 0);
        // Only 10 of the 11 videos are loaded, and holder 0 shows the last one added, so the feed
        // lists newest first.
        assertEquals(10, ((RecyclerView) feed.findViewById(R.id.rv_page2)).getAdapter().getItemCount());
        assertEquals("感冒怎么办", holder.videoName.getText().toString());
        // The first item starts playing by itself, leaving its player in the preparing state.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, holder.mp_video.currentState);
        likeCommentAndShare(video, holder.fav, holder.comment, holder.share);
    }

    @Test
    public void playerPlaysLikesCommentsSharesAndDeletesOwnVideo() throws Exception {
        MainActivity main = loginToMain(true);
        // Two videos of the logged-in user; the grid lists them newest first, so position 1 holds
        // the first one added.
        Map<String, Object> first = VideoRoutes.addVideo(backend, SqlUtil.getUser().getMobile(), "第一条");
        VideoRoutes.addVideo(backend, SqlUtil.getUser().getMobile(), "第二条");
        MineVideoActivity page = openEntry(main, "我的视频", MineVideoActivity.class);
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        VideoPlayActivity player = next(page, VideoPlayActivity.class);
        // The player keeps the grid's order, so holder 1 is the clicked video.
        VideoPlayActivity.VideoViewHolder holder = (VideoPlayActivity.VideoViewHolder) holder(player, 1);
        assertEquals("第一条", holder.videoName.getText().toString());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, holder.mp_video.currentState);
        likeCommentAndShare(first, holder.fav, holder.comment, holder.share);

        holder.delete.performClick();
        // Deleting asks for confirmation; the positive button of the latest AlertDialog confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(null, backend.find("videos", "id", first.get("id")));
        // One of the two videos remains under this owner.
        assertEquals(1, backend.where("videos", "ownerId", SqlUtil.getUser().getOwnerId()).size());

        ((VideoPlayActivity.VideoViewHolder) holder(player, 0)).delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.where("videos", "ownerId", SqlUtil.getUser().getOwnerId()).isEmpty());
    }

    @Test
    public void playerRestartsTheVideoShownWhenItResumes() throws Exception {
        String doctor = addUser(true, "pass123");
        VideoRoutes.addVideo(backend, doctor, "第一条");
        VideoRoutes.addVideo(backend, doctor, "第二条");
        MineVideoActivity page = openEntry(loginToMain(doctor, true), "我的视频", MineVideoActivity.class);
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Built through a controller from the started intent so the test can later drive pause and
        // resume itself.
        ActivityController<VideoPlayActivity> player =
                Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ((RecyclerView) player.get().findViewById(R.id.rv_page2)).smoothScrollToPosition(1);
        // Two seconds let the smooth scroll settle and the newly shown item take over playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        VideoPlayActivity.VideoViewHolder second = (VideoPlayActivity.VideoViewHolder) holder(player.get(), 1);
        assertEquals(second.mp_video, JZVideoPlayerManager.getCurrentJzvd());
        // the screen hands the player its surface, on which the media player is made for a playable video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        // Playback counts as set up only once the media system has created its MediaPlayer.
        waitFor(() -> ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer != null);

        // Resuming restarts the video on screen, putting the second item's player back into
        // preparing.
        player.pause().resume();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, second.mp_video.currentState);
    }

    @Test
    public void doctorPageOpenedOfflineTakesTabsConsultAndFollowOnceOnline() {
        String doctor = addUser(true, "pass123");
        loginToMain(false);
        // The page is built while offline, so its first loads fail; the actions afterwards run
        // online.
        setOnline(false);
        // The page takes the doctor's ownerId as a string extra named id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineVideoActivity.class)
                .putExtra("id", String.valueOf(userOnBackend(doctor).get("ownerId")));
        MineVideoActivity page = Robolectric.buildActivity(MineVideoActivity.class, intent).setup().get();
        setOnline(true);
        click(page, R.id.radio_2);
        click(page, R.id.wenzhen_btn);
        click(page, R.id.follow_btn);
        waitForToast("请求已提交");
        // The follow request leaves one relations row for the current member.
        assertEquals(1, backend.where("relations", "memberId", SqlUtil.getUser().getId()).size());
    }

    @Test
    public void commentListsLoadPageTwoOnceAfterAnOfflineDragUp() throws Exception {
        String doctor = addUser(true, "pass123");
        Map<String, Object> video = VideoRoutes.addVideo(backend, doctor, "护眼操");
        MainActivity main = loginToMain(false);
        // Eleven comments fill one 10-row page plus one row on page two; the same comments feed
        // the patient's list and the doctor's received list.
        addComments(video, SqlUtil.getUser().getId(), 11);
        pageTwoAfterAnOfflineDragUp(openEntry(main, "我的视频评论", PatientVideoCommentActivity.class));
        // The doctor sees the comments made on the video.
        pageTwoAfterAnOfflineDragUp(openEntry(loginToMain(doctor, true), "视频评论", MineVideoCommentActivity.class));
    }

    @Test
    public void commentPopupSendsTheReplyTargetAndStartsAgainFromPageOne() throws Exception {
        String doctor = addUser(true, "pass123");
        Map<String, Object> video = VideoRoutes.addVideo(backend, doctor, "护眼操");
        // Comments here are by the doctor; the first row is kept as the reply target.
        Map<String, Object> first = addComments(video, userOnBackend(doctor).get("id"), 11);
        VideoActivity feed = openEntry(loginToMain(false), "健康视频", VideoActivity.class);
        ((VideoActivity.VideoViewHolder) holder(feed, 0)).comment.performClick();
        CommentPop2 pop = (CommentPop2) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText content = pop.getContentView().findViewById(R.id.content);
        TwinklingRefreshLayout refresh = pop.getContentView().findViewById(R.id.refresh);
        // Page one shows 10 rows and the spinner must have stopped before the next drag counts.
        waitFor(() -> pop.mListView.getAdapter().getCount() == 10 && !refresh.isSpinning());
        Thread.sleep(500); // the popup asks for page 1 twice on opening
        dragUp(refresh);
        // The eleventh comment comes from page two.
        waitFor(() -> pop.mListView.getAdapter().getCount() == 11);

        // huifu makes the first comment the reply target of the next send.
        pop.huifu("医生", first.get("id").toString());
        content.setText("谢谢医生");
        content.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending reloads from page one, so the count reads 12 while the list drops back to 10
        // rows.
        waitFor(() -> "12条评论".equals(text(pop.getContentView(), R.id.comment_num)) && !refresh.isSpinning());
        assertEquals(10, pop.mListView.getAdapter().getCount());
        // The stored reply records the target comment's id in rid.
        assertEquals(first.get("id"), backend.find("comments", "commentContent", "谢谢医生").get("rid"));
    }

    @Test
    public void doctorPageShowsTheDoctorFollowsAndOpensConsultFeedbackAndVideos() throws Exception {
        String doctor = addUser(true, "pass123");
        VideoRoutes.addVideo(backend, doctor, "高血压饮食");
        VideoActivity feed = openEntry(loginToMain(false), "健康视频", VideoActivity.class);
        ((VideoActivity.VideoViewHolder) holder(feed, 0)).headIv.performClick();
        MineVideoActivity page = next(feed, MineVideoActivity.class);
        // The page is ready once its name label shows the doctor's mobile; follower count starts
        // at 0.
        waitFor(() -> doctor.equals(text(page.getWindow().getDecorView(), R.id.name_tv)));
        assertEquals("0", text(page.getWindow().getDecorView(), R.id.follow_num_tv));

        click(page, R.id.follow_btn);
        waitForToast("已关注");
        // After following, the button offers to undo it.
        assertEquals("取消关注", text(page.getWindow().getDecorView(), R.id.follow_btn));
        assertEquals(1, backend.where("relations", "memberId", SqlUtil.getUser().getId()).size());
        click(page, R.id.wenzhen_btn);
        // Consult opens PayActivity, and the warning icon opens FeedBackActivity.
        assertEquals(PayActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(page, R.id.warning_iv);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        next(page, VideoPlayActivity.class);
    }

    @Test
    public void myCommentsAreDeletedAndTheDoctorSeesTheRest() throws Exception {
        String doctor = addUser(true, "pass123");
        VideoRoutes.addVideo(backend, doctor, "失眠调理");
        MainActivity main = loginToMain(false);
        String patient = SqlUtil.getUser().getMobile();
        VideoActivity.VideoViewHolder holder = (VideoActivity.VideoViewHolder) holder(openEntry(main, "健康视频", VideoActivity.class), 0);
        for (String comment : new String[]{"第一条评论", "第二条评论"}) {
            // Comments are sent from the player's own input; each is awaited in the backend before
            // the next, which fixes their order.
            holder.mp_video.getContent().setText(comment);
            holder.mp_video.getContent().onEditorAction(EditorInfo.IME_ACTION_SEND);
            waitFor(() -> backend.where("comments", "commentContent", comment).size() == 1);
        }
        // The item's comment counter reaches 2 after both sends.
        waitFor(() -> "2".equals(holder.comment.getText().toString()));

        AbsListView mine = openEntry(main, "我的视频评论", PatientVideoCommentActivity.class).findViewById(R.id.listview);
        // The patient's list is newest first, so row 0 is the second comment.
        waitFor(() -> mine.getChildCount() == 2 && "第二条评论".equals(text(mine.getChildAt(0), R.id.video_comment_tv)));
        mine.getChildAt(0).findViewById(R.id.delete_iv).performClick();
        waitFor(() -> mine.getChildCount() == 1 && "第一条评论".equals(text(mine.getChildAt(0), R.id.video_comment_tv)));
        // Deleting removes the row from both the list and the backend.
        assertEquals(0, backend.where("comments", "commentContent", "第二条评论").size());

        AbsListView received = openEntry(loginToMain(doctor, true), "视频评论", MineVideoCommentActivity.class).findViewById(R.id.listview);
        // Only the first comment is left for the doctor, shown under the patient's mobile.
        waitFor(() -> received.getChildCount() == 1 && patient.equals(text(received.getChildAt(0), R.id.name_tv)));
        assertEquals("第一条评论", text(received.getChildAt(0), R.id.content_tv));
    }

    @Test
    public void followedAndSharedVideosOpenThePlayer() throws Exception {
        Map<String, Object> video = VideoRoutes.addVideo(backend, addUser(true, "pass123"), "颈椎操");
        MainActivity main = loginToMain(false);
        VideoActivity.VideoViewHolder holder = (VideoActivity.VideoViewHolder) holder(openEntry(main, "健康视频", VideoActivity.class), 0);
        holder.followBtn.performClick();
        // The follow button hides once clicked.
        assertEquals(View.GONE, holder.followBtn.getVisibility());
        holder.share.performClick();
        popup().findViewById(R.id.qzone_tv).performClick();
        // Following records usage 0 and the share to QQ zone records usage 2.
        waitFor(() -> actions(video, "0") == 1 && actions(video, "2") == 1);

        // The followed and shared lists each show this one video and open the player on it.
        openAndPlay(openEntry(main, "关注视频", FollowVideoActivity.class), "颈椎操");
        openAndPlay(openEntry(main, "分享视频", ShareVideoActivity.class), "颈椎操");
    }

    @Test
    public void findHealthOpensTheFeedWhoseSearchFindsVideosByName() throws Exception {
        String doctor = addUser(true, "pass123");
        for (String name : new String[]{"儿童感冒", "失眠调理", "感冒预防"}) {
            VideoRoutes.addVideo(backend, doctor, name);
        }
        loginToMain(false);
        Intent find = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("find", 1);
        // A find extra of 1 makes the main screen go straight to the video feed.
        VideoActivity feed = next(Robolectric.buildActivity(MainActivity.class, find).setup().get(), VideoActivity.class);
        feed.findViewById(R.id.search).performClick();
        VideoSearchActivity search = next(feed, VideoSearchActivity.class);

        click(search, R.id.search_tv);
        // An empty query is refused with a toast before any search runs.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        type(search, R.id.search_et, "感冒");
        click(search, R.id.search_tv);
        AbsListView grid = search.findViewById(R.id.gridview);
        // "感冒" matches two of the three names, listed newest first: 感冒预防 at 0, 儿童感冒 at 1.
        waitFor(() -> grid.getChildCount() == 2 && "感冒预防".equals(text(grid.getChildAt(0), R.id.title_tv)));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        VideoPlayActivity player = next(search, VideoPlayActivity.class);
        // The player keeps the result order, so holder 1 is the clicked second result.
        assertEquals("儿童感冒", ((VideoPlayActivity.VideoViewHolder) holder(player, 1)).videoName.getText().toString());
    }

    /** with two pages of rows: a drag up offline leaves no spinner, and the next one online shows page 2 once */
    private static void pageTwoAfterAnOfflineDragUp(Activity screen) {
        ListView list = screen.findViewById(R.id.listview);
        TwinklingRefreshLayout refresh = screen.findViewById(R.id.refresh);
        // Starts from a full first page of 10 with no spinner running.
        waitFor(() -> list.getAdapter().getCount() == 10 && !refresh.isSpinning());
        setOnline(false);
        dragUp(refresh);
        // Offline, the drag must not leave the spinner running.
        assertFalse(refresh.isSpinning());
        setOnline(true);
        dragUp(refresh);
        waitFor(() -> !refresh.isSpinning());
        // 10 + 1 = 11 shows page two was appended once, neither missing nor twice.
        assertEquals(11, list.getAdapter().getCount());
    }

    /** n comments by the member on the video, as the stand-in stores them; returns the first */
    private static Map<String, Object> addComments(Map<String, Object> video, Object memberId, int n) {
        Map<String, Object> first = null;
        for (int i = 0; i < n; i++) {
            Map<String, Object> comment = new LinkedHashMap<String, Object>();
            comment.put("targetType", "2");
            comment.put("targetId", video.get("id"));
            comment.put("memberId", memberId);
            comment.put("commentContent", "评论" + i);
            comment.put("createTime", "2024-05-01 10:00:00");
            Map<String, Object> row = backend.insert("comments", comment);
            // Only the first inserted row is kept for the return value.
            first = first == null ? row : first;
        }
        return first;
    }

    /** likes twice (the second takes it back), comments through the popup, shares to QQ */
    private void likeCommentAndShare(Map<String, Object> video, TextView fav, TextView comment, TextView share) {
        fav.performClick();
        // The like count changes on screen at once, before the backend row appears.
        assertEquals("1", fav.getText().toString());
        waitFor(() -> actions(video, "1") == 1);
        // A second click takes the like back, leaving no usage 1 row.
        fav.performClick();
        assertEquals("0", fav.getText().toString());
        waitFor(() -> actions(video, "1") == 0);

        comment.performClick();
        View pop = popup();
        EditText content = pop.findViewById(R.id.content);
        content.setText("很有用");
        content.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AbsListView comments = pop.findViewById(R.id.comment_list);
        // Both the popup header and its list must reflect the new comment before reading the row.
        waitFor(() -> "1条评论".equals(text(pop, R.id.comment_num)) && comments.getChildCount() == 1);
        assertEquals("很有用", text(comments.getChildAt(0), R.id.content));
        // Exactly one comment is stored against the video.
        assertEquals(1, backend.where("comments", "targetId", video.get("id")).size());

        share.performClick();
        popup().findViewById(R.id.qq_tv).performClick();
        waitForToast("分享成功");
        // A share leaves one usage 2 row for the video.
        waitFor(() -> actions(video, "2") == 1);
    }

    /** the grid's first video opens the player on it */
    private static void openAndPlay(Activity list, String name) {
        AbsListView grid = list.findViewById(R.id.gridview);
        // The list must hold exactly the one video named.
        waitFor(() -> grid.getChildCount() == 1 && name.equals(text(grid.getChildAt(0), R.id.title_tv)));
        grid.getChildAt(0).performClick();
        VideoPlayActivity player = next(list, VideoPlayActivity.class);
        assertEquals(name, ((VideoPlayActivity.VideoViewHolder) holder(player, 0)).videoName.getText().toString());
    }

    private static int actions(Map<String, Object> video, String usage) {
        int n = 0;
        // Counts this video's action rows whose usage equals the code; rows with another usage, or
        // none, add nothing.
        for (Map<String, Object> row : backend.where("videoActions", "videoId", video.get("id"))) {
            n += usage.equals(row.get("usage")) ? 1 : 0;
        }
        return n;
    }

    private static RecyclerView.ViewHolder holder(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_page2);
        // Holders are bound only after data arrives and layout runs, so the position is awaited.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** the content of the popup shown last */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** the text of the view, or null while there is none */
    private static String text(View root, int id) {
        // Returning null when the id is absent under root lets waitFor conditions be checked
        // before the view exists.
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

}
