package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.SqlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class OrderTest extends AppTestBase {

    /** an order of the patient with the doctor on the stand-in, in the given state */
    static Map<String, Object> order(Map<String, Object> doctor, Map<String, Object> patient, String status) {
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        order.put("orderCode", "NO" + System.nanoTime());
        order.put("doctorId", doctor.get("ownerId"));
        order.put("memberId", patient.get("id"));
        order.put("orderStatus", status);
        order.put("orderMoney", "3000");
        order.put("payMoney", "3000");
        order.put("payType", "4");
        order.put("payTime", Integer.parseInt(status) >= 4 ? now : null);
        order.put("createTime", now);
        return backend.insert("orders", order);
    }

    static Map<String, Object> loggedIn() {
        return backend.find("users", "id", SqlUtil.getUser().getId());
    }

    static Map<String, Object> newUser(boolean doctor) {
        return userOnBackend(addUser(doctor, "pass123"));
    }

    static <T extends Activity> T open(MainActivity main, String entry, Class<T> type) {
        LinearLayout entries = main.findViewById(R.id.entry_layout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((Button) entries.getChildAt(i)).getText().toString().equals(entry)) {
                entries.getChildAt(i).performClick();
                return next(main, type);
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View findRow(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** the list row (as the screen's adapter makes it) that shows both texts, once it does */
    static View row(Activity activity, String text, String also) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = findRow(activity, text)) != null && shows(found[0], also));
        return found[0];
    }

    static void tap(View row, int id) {
        assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void patientCancelsAndFinishesOrdersInTheList() {
        Map<String, Object> doctor = newUser(true);
        MainActivity main = loginToMain(false);
        Map<String, Object> waiting = order(doctor, loggedIn(), "1");
        Map<String, Object> serving = order(doctor, loggedIn(), "5");
        PatientOrderListActivity list = open(main, "我的问诊", PatientOrderListActivity.class);

        tap(row(list, (String) waiting.get("orderCode"), "待接诊"), R.id.cancel_btn);
        confirm();
        waitForToast("取消成功");
        row(list, (String) waiting.get("orderCode"), "已取消");
        assertEquals("-1", waiting.get("orderStatus"));

        click(list, R.id.radio_3);
        waitFor(() -> findRow(list, (String) waiting.get("orderCode")) == null);
        tap(row(list, (String) serving.get("orderCode"), "服务中"), R.id.go_on_btn);
        Intent chat = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(doctor.get("id"), chat.getStringExtra("userId"));
        assertTrue(chat.getLongExtra("time", 0) > 23 * 3600 * 1000L);
        shadowOf(list).receiveResult(chat, Activity.RESULT_OK, null);
        waitForToast("问诊已结束");
        assertEquals("6", serving.get("orderStatus"));

        click(list, R.id.radio_4);
        tap(row(list, (String) serving.get("orderCode"), "已问诊"), R.id.comment_btn);
        OrderCommentActivity comment = next(list, OrderCommentActivity.class);
        assertEquals(serving.get("id"), comment.getIntent().getStringExtra("id"));
    }
}
