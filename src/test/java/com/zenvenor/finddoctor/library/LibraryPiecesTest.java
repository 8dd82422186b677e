/*
 * Tests small pieces the app uses, under Robolectric: the damage check and error dialog of
 * TCVideoEditUtil, fed through ShadowMediaMetadataRetriever; the callback getter of
 * CompatItemTouchHelper; the state texts of DefaultLoadMoreView; and where MyIcon places its pin.
 * Every test works against a plain Activity built for the test instance.
 */
package com.zenvenor.finddoctor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.bririlix.commonadapter.DefaultLoadMoreView;
import com.github.bririlix.commonadapter.LoadMoreView.LoadState;
import com.github.bririlix.commonadapter.R;
import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;
import com.tencent.liteav.demo.ugccommon.TCVideoFileInfo;
import com.tencent.liteav.demo.videojoiner.swipemenu.touch.CompatItemTouchHelper;
import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.view.MyIcon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

public class LibraryPiecesTest extends AppTestBase {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aVideoWithNoDurationOrThatCantBeReadIsDamaged() {
        // Three registered paths: one with a 3000 ms duration, one with 0 and one whose reading
        // throws; /sdcard/unknown.mp4 is left unregistered.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/good.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/empty.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new IllegalArgumentException());
        TCVideoFileInfo good = new TCVideoFileInfo("/sdcard/good.mp4", 0);
        // Same unreadable path as broken, but with a 5000 duration already set; the test expects
        // it to count as sound.
        TCVideoFileInfo timed = new TCVideoFileInfo("/sdcard/broken.mp4", 5000);
        TCVideoFileInfo broken = new TCVideoFileInfo("/sdcard/broken.mp4", 0);
        assertFalse(TCVideoEditUtil.isVideoDamaged(good));
        assertFalse(TCVideoEditUtil.isVideoDamaged(timed));
        assertTrue(TCVideoEditUtil.isVideoDamaged(broken));
        assertTrue(TCVideoEditUtil.isVideoDamaged(new TCVideoFileInfo("/sdcard/empty.mp4", 0)));
        assertTrue(TCVideoEditUtil.isVideoDamaged(new TCVideoFileInfo("/sdcard/unknown.mp4", 0)));
        // For a list the answer is expected to be true as soon as any entry is damaged, here
        // broken in the middle.
        assertFalse(TCVideoEditUtil.isVideoDamaged(Arrays.asList(good, timed)));
        assertTrue(TCVideoEditUtil.isVideoDamaged(Arrays.asList(good, broken, timed)));

        TCVideoEditUtil.showErrorDialog(activity, "视频文件已损坏");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("视频文件已损坏", shadowOf(dialog).getMessage().toString());
        // The dialog is expected to be shown already, with the message as given and 知道了 on its
        // positive button.
        assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void compatItemTouchHelperHandsBackItsCallback() {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        };
        // The very same callback object, not a copy or wrapper, must come back.
        assertSame(callback, new CompatItemTouchHelper(callback).getCallback());
    }

    @Test
    public void loadMoreViewShowsLoadingThenTheError() {
        // Inflated with no parent; the layout's root must be a DefaultLoadMoreView for the cast to
        // succeed.
        DefaultLoadMoreView view = (DefaultLoadMoreView) LayoutInflater.from(activity).inflate(R.layout.loading_layout, null);
        TextView text = view.findViewById(R.id.loading_text);
        View progress = view.findViewById(R.id.loading_progress);
        assertEquals(LoadState.IDLE, view.getLoadState());
        view.setLoadState(LoadState.LOADING);
        assertEquals("正在加载…", text.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Going from LOADING to ERROR swaps the text and hides the progress view, not only the
        // state.
        view.setLoadState(LoadState.ERROR);
        assertEquals(LoadState.ERROR, view.getLoadState());
        assertEquals("加载失败", text.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("找医生", activity.getString(R.string.app_name));
    }

    @Test
    public void myIconDrawsThePinCentred40pxAboveTheMiddle() {
        MyIcon icon = new MyIcon(activity);
        icon.layout(0, 0, 100, 200);
        icon.draw(new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
        // With a 100 by 200 layout and a bitmap 32 wide, the pin's left is expected at 100/2 -
        // 32/2 = 34 and its top at 200/2 - 24 - 40 = 36.
        assertEquals(32, icon.mBitmap.getWidth());
        assertEquals(50 - 16, icon.w);
        assertEquals(100 - 24 - 40, icon.h);
    }
}
