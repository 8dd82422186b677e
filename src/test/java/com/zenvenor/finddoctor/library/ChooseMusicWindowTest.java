/*
 * Drives ChooseMusicWindow under Robolectric on top of a logged-in MainActivity, through its
 * category tags, paging, search, download and choice. open() shows the window and sets the window
 * and list fields that every other helper reads, so each test calls it first. Tests then act
 * through the window's views, using dragUpAtTheEnd() to ask for another page and row() or option()
 * to reach a row on screen. Loads finish asynchronously, so each step waits with waitFor or
 * waitForToast before asserting, and whatever the window posts to the handler is kept in messages.
 */
package com.zenvenor.finddoctor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.liteav.demo.videoediter.ChooseMusicWindow;
import com.tencent.liteav.demo.videoediter.R;
import com.tencent.liteav.demo.videoediter.model.BGMInfo;
import com.tencent.liteav.demo.videoediter.model.Constants;
import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseMusicWindowTest extends AppTestBase {

    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Keeps a copy, because the Looper recycles the dispatched Message once handleMessage
            // returns, and its what and data would then no longer be readable from the list.
            messages.add(Message.obtain(msg));
        }
    };
    private ChooseMusicWindow window;
    private ListView list;

    private void open() {
        MainActivity main = loginToMain(true);
        window = new ChooseMusicWindow(main, handler);
        window.showAtLocation(main.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        list = window.getContentView().findViewById(R.id.listview);
        // Returns only once the adapter holds a first item, so a test starts with the first page
        // loaded.
        waitFor(() -> list.getAdapter().getItem(0) != null);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BGMInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private View view(int id) {
        return window.getContentView().findViewById(id);
    }

    /** a drag up with the list scrolled to its end */
    private void dragUpAtTheEnd() {
        // Lets the main looper lay out the last item before the drag, so the list is really at its
        // end when the touch arrives.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = view(R.id.refresh);
        // A down at y=300, a move to y=100 and an up there: a 200 px upward drag on the refresh
        // view, as three events 10 ms apart; the idle afterwards runs what the drag posted.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView row(int position, int id) {
        // Only rows on screen have child views, so the adapter position becomes a child index by
        // subtracting the first visible position; a row off screen gives no child.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    private TextView option(int position) {
        return row(position, R.id.option_btn);
    }

    @Test
    public void pagesOnLoadMoreAfterAFailedOneUntilTheLastPage() {
        open();
        LinearLayout tags = (LinearLayout) view(R.id.type_layout);
        waitFor(() -> tags.getChildCount() == 3);
        assertEquals("古典", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals(Arrays.asList("晨光", "微风", "静夜", "溪流", "月光奏鸣曲", "四季·春", "卡农", "小夜曲", "出发", "晴天"), names());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // no network for one load-more
        try {
            dragUpAtTheEnd();
            waitForToast("网络请求出错");
        } finally {
            // Restored even when the toast never comes, so the following drags load normally.
            System.setProperty("http.proxyPort", port);
        }
        dragUpAtTheEnd();
        // The failed load does not end paging: the next drag brings the two items of the second
        // page, 12 in all, and a third drag only reports that nothing is left.
        waitFor(() -> names().size() == 12);
        assertEquals("远方", names().get(11));
        dragUpAtTheEnd();
        waitForToast("没有更多了");
    }

    @Test
    public void filtersAfterASecondPageSearchesDownloadsAndChoosesATrack() {
        open();
        LinearLayout tags = (LinearLayout) view(R.id.type_layout);
        waitFor(() -> tags.getChildCount() == 3);
        dragUpAtTheEnd();
        waitFor(() -> names().size() == 12);
        click(tags.getChildAt(1));
        // Choosing the second tag narrows the 12 loaded items to its four.
        waitFor(() -> names().size() == 4);
        assertEquals(Arrays.asList("月光奏鸣曲", "四季·春", "卡农", "小夜曲"), names());
        assertEquals(Color.parseColor("#2062d4"), ((TextView) tags.getChildAt(1)).getCurrentTextColor());

        click(view(R.id.search_tv));
        assertEquals(View.VISIBLE, view(R.id.search_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.type_view).getVisibility());
        // In search mode the list shows 10 items again before anything is searched.
        waitFor(() -> names().size() == 10);
        click(view(R.id.search_btn));
        assertEquals("请输入歌曲名或歌手名", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.search_et)).setText("林小雨");
        click(view(R.id.search_btn));
        waitFor(() -> names().equals(Arrays.asList("晨光", "微风")));
        assertEquals("林小雨  钢琴", row(0, R.id.auther_tv).getText().toString());

        // The row's button steps through 下载, then 试听 once the file is on disk, then 选择 after a tap
        // that sends message 101 with the file path; a further tap sends 102 and closes the
        // window.
        assertEquals("下载", option(0).getText().toString());
        click(option(0));
        waitFor(() -> "试听".equals(option(0).getText().toString()));
        File file = new File(Constants.MUSIC_PATH, ((BGMInfo) list.getAdapter().getItem(0)).getFilepath());
        assertTrue(file.length() > 44);
        click(option(0));
        assertEquals(101, messages.get(0).what);
        assertEquals(file.getPath(), messages.get(0).getData().getString("path"));
        assertEquals("选择", option(0).getText().toString());
        assertEquals("下载", option(1).getText().toString());
        click(option(0));
        assertEquals(102, messages.get(1).what);
        assertFalse(window.isShowing());
    }

    @Test
    public void backInCategoriesListsWithoutTheSearchedName() {
        open();
        click(view(R.id.search_tv));
        ((EditText) view(R.id.search_et)).setText("林小雨");
        click(view(R.id.search_btn));
        waitFor(() -> names().size() == 2);
        // Leaving search mode lists the first 10 items again rather than the two hits.
        click(view(R.id.search_tv));
        waitFor(() -> names().size() == 10);
    }
}
