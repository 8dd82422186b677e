package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.backend.EarningRoutes;
import com.zenvenor.finddoctor.util.SqlUtil;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowToast;

public class EarningTest extends AppTestBase {

    /** clicks MainActivity's entry with the name and returns the screen it opens */
    private static <T extends Activity> T open(MainActivity main, String name, Class<T> type) {
        LinearLayout entries = (LinearLayout) main.findViewById(R.id.entry_layout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(name)) {
                entries.getChildAt(i).performClick();
            }
        }
        return next(main, type);
    }

    /** the text of a view in the list's row */
    private static String rowText(Activity activity, int row, int id) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /** scrolls the list to its end and drags it up, as a user asks for the next page */
    private static void dragUp(Activity activity) {
        View refresh = activity.findViewById(R.id.refresh);
        ListView l = (ListView) activity.findViewById(R.id.listview);
        l.setSelection(l.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void pointsArePagedWithTheirTypes() {
        MainActivity main = loginToMain(false);
        Object me = SqlUtil.getUser().getId();
        for (int i = 0; i < 11; i++) {
            EarningRoutes.points(backend, me, i == 10 ? 2 : 1, 10);
        }
        PointsActivity points = open(main, "我的积分", PointsActivity.class);
        waitFor(() -> rows(points) == 10);
        assertEquals("110", ((TextView) points.findViewById(R.id.points_tv)).getText().toString());
        assertEquals("评价订单", rowText(points, 0, R.id.reson_tv));
        assertEquals("+10", rowText(points, 0, R.id.score_tv));
        assertEquals("问诊消费", rowText(points, 1, R.id.reson_tv));

        dragUp(points);
        waitFor(() -> rows(points) == 11);
        assertEquals("问诊消费", rowText(points, 10, R.id.reson_tv));
        dragUp(points);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }
}
