/*
 * Drives the order screens end to end for both roles, against a backend whose records the tests
 * insert and read back. Helpers create an order in a chosen status, log users in and find list
 * rows by the text they show. Rows are built from each screen's adapter, and the helpers wait
 * until both a key text and a state text appear. Tests then tap row buttons, confirm dialogs, and
 * check both the screens and the order record, whose orderStatus moves through numeric strings
 * such as 1, 2, 5, 6 and -1. tap and confirm idle the main looper so that posted work runs before
 * the next check.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.SqlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderTest extends AppTestBase {

    /** an order of the patient with the doctor on the stand-in, in the given state */
    static Map<String, Object> order(Map<String, Object> doctor, Map<String, Object> patient, String status) {
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // nanoTime makes each order's code distinct within a run, so rows can be matched on it
        // even when one test creates several orders.
        order.put("orderCode", "NO" + System.nanoTime());
        order.put("doctorId", doctor.get("ownerId"));
        order.put("memberId", patient.get("id"));
        order.put("orderStatus", status);
        // 3000 shows as ¥30.00 on the detail screen and ¥30.0 in the doctor's patient list, so
        // amounts are held in hundredths.
        order.put("orderMoney", "3000");
        order.put("payMoney", "3000");
        order.put("payType", Integer.parseInt(status) >= 4 ? "4" : "");
        order.put("commentStatus", "0");
        order.put("payTime", Integer.parseInt(status) >= 4 ? now : "");
        order.put("createTime", now);
        // Tests keep the returned map and read fields such as orderStatus from it after acting on
        // the screens, so they expect it to reflect the backend's later changes.
        return backend.insert("orders", order);
    }

    static Map<String, Object> loggedIn() {
        // Finds the backend user whose id matches the locally stored current user; this only makes
        // sense after a login.
        return backend.find("users", "id", SqlUtil.getUser().getId());
    }

    static Map<String, Object> newUser(boolean doctor) {
        // Every user made here has the password "pass123", which login() types back in.
        return userOnBackend(addUser(doctor, "pass123"));
    }

    /** logs in an existing user through LoginActivity */
    static MainActivity login(Map<String, Object> user) {
        LoginActivity login = start(LoginActivity.class);
        // A type of 1 selects radio_2 before typing; any other value keeps the screen's default
        // choice. Calling equals on Integer.valueOf(1) avoids an unboxing failure when type is
        // missing or not an Integer.
        if (Integer.valueOf(1).equals(user.get("type"))) {
            click(login, R.id.radio_2);
        }
        type(login, R.id.phone_et, (String) user.get("mobile"));
        type(login, R.id.pwd_et, "pass123");
        click(login, R.id.login_btn);
        return next(login, MainActivity.class);
    }

    /**
     * Depth-first search for a visible TextView whose entire text equals the given text, so
     * partial matches do not count. Visibility is checked at every level, so a GONE or INVISIBLE
     * group hides its whole subtree.
     */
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

    /**
     * Builds each row fresh from the adapter, passing no recycled view, and returns the first row
     * that shows the text. It returns null when none does, including when the list is empty.
     * Clicks on these unattached rows run the adapter's listeners directly.
     */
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
        // The one-element array lets the lambda keep the row it found, since a lambda cannot
        // assign a local variable. Waiting until the second text also shows covers a row that
        // already exists but still shows an old state while a reload is pending.
        View[] found = new View[1];
        waitFor(() -> (found[0] = findRow(activity, text)) != null && shows(found[0], also));
        return found[0];
    }

    /**
     * The visibility assertion comes first because performClick also fires listeners on hidden
     * views, which would mask a state bug. Idling the main looper afterwards runs work posted by
     * the click, such as showing a dialog.
     */
    static void tap(View row, int id) {
        assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recent dialog. This fails if no dialog was shown or
     * the latest one is not an AlertDialog; the idle then runs the handler's follow-up.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void patientCancelsAndFinishesOrdersInTheList() {
        Map<String, Object> doctor = newUser(true);
        MainActivity main = loginToMain(false);
        Map<String, Object> waiting = order(doctor, loggedIn(), "1");
        Map<String, Object> serving = order(doctor, loggedIn(), "5");
        Map<String, Object> unpaid = order(doctor, loggedIn(), "2");
        PatientOrderListActivity list = openEntry(main, "我的问诊", PatientOrderListActivity.class);

        tap(row(list, (String) unpaid.get("orderCode"), "待就诊"), R.id.pay_btn);
        PayActivity pay = next(list, PayActivity.class);
        // payNext is set before the pay click so that the next payment answers as paid, the same
        // path payConsultation in PayTest takes.
        PayTask.payNext();
        click(pay, R.id.pay);
        next(pay, PaySuccessActivity.class);
        click(list, R.id.radio_3);
        // After payment the formerly unpaid order must appear among serving orders.
        row(list, (String) unpaid.get("orderCode"), "服务中");

        click(list, R.id.radio_1);
        tap(row(list, (String) waiting.get("orderCode"), "待接诊"), R.id.cancel_btn);
        confirm();
        waitForToast("取消成功");
        row(list, (String) waiting.get("orderCode"), "已取消");
        // Cancelling writes status "-1", read back from the same map the order helper returned.
        assertEquals("-1", waiting.get("orderStatus"));

        click(list, R.id.radio_3);
        // The cancelled order must first drop out of the serving tab, so the search below cannot
        // match a list left from the previous tab.
        waitFor(() -> findRow(list, (String) waiting.get("orderCode")) == null);
        tap(row(list, (String) serving.get("orderCode"), "服务中"), R.id.go_on_btn);
        // go_on opens the chat for a result. Its intent carries the doctor's id as userId and a
        // time above 23 hours in milliseconds, that is above 23*3600*1000 = 82,800,000.
        Intent chat = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(doctor.get("id"), chat.getStringExtra("userId"));
        assertTrue(chat.getLongExtra("time", 0) > 23 * 3600 * 1000L);
        // Handing back RESULT_OK from the chat is what ends the consultation: the list then shows
        // its toast and the order reaches status "6".
        shadowOf(list).receiveResult(chat, Activity.RESULT_OK, null);
        waitForToast("问诊已结束");
        assertEquals("6", serving.get("orderStatus"));

        click(list, R.id.radio_4);
        tap(row(list, (String) serving.get("orderCode"), "已问诊"), R.id.comment_btn);
        OrderCommentActivity comment = next(list, OrderCommentActivity.class);
        // The comment screen receives the order's record id, not its code.
        assertEquals(serving.get("id"), comment.getIntent().getStringExtra("id"));
    }

    @Test
    public void orderDetailShowsItsFieldsAndTheActionsItsStateAllows() {
        Map<String, Object> doctor = newUser(true);
        MainActivity main = loginToMain(false);
        String code = (String) order(doctor, loggedIn(), "5").get("orderCode");
        Map<String, Object> unpaid = order(doctor, loggedIn(), "2");
        PatientOrderListActivity list = openEntry(main, "我的问诊", PatientOrderListActivity.class);
        row(list, (String) unpaid.get("orderCode"), "待就诊").performClick();
        PatientOrderDetailActivity unpaidDetail = next(list, PatientOrderDetailActivity.class);
        // The detail loads asynchronously, so the test waits for the order number before checking
        // other fields.
        waitFor(() -> text(unpaidDetail, R.id.order_num_tv).equals("订单编号: " + unpaid.get("orderCode")));
        assertEquals(View.VISIBLE, unpaidDetail.findViewById(R.id.pay_hint).getVisibility());
        click(unpaidDetail, R.id.pay_btn);
        assertEquals(unpaid.get("id"), next(unpaidDetail, PayActivity.class).getIntent().getStringExtra("orderId"));

        row(list, code, "服务中").performClick();
        PatientOrderDetailActivity detail = next(list, PatientOrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.status_tv).equals("服务中"));
        assertEquals("订单编号: " + code, text(detail, R.id.order_num_tv));
        assertEquals(doctor.get("nickName"), text(detail, R.id.name_tv));
        // The stored 3000 shows as ¥30.00, and payType "4" shows as the Alipay label.
        assertEquals("¥30.00", text(detail, R.id.real_pay_tv));
        assertEquals("支付宝", text(detail, R.id.pay_type_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.comment_btn).getVisibility());

        // Finishing from the detail moves the order to status 6. go_on_btn then hides and
        // comment_btn, which was gone while serving, becomes usable.
        click(detail, R.id.finish_btn);
        confirm();
        waitForToast("问诊已结束");
        waitFor(() -> text(detail, R.id.status_tv).equals("已问诊"));
        assertEquals(View.GONE, detail.findViewById(R.id.go_on_btn).getVisibility());
        click(detail, R.id.comment_btn);
        // The id extra on the comment screen is resolved through the backend back to this order's
        // code.
        assertEquals(code, backend.find("orders", "id", next(detail, OrderCommentActivity.class).getIntent().getStringExtra("id")).get("orderCode"));
        click(detail, R.id.complaint_btn);
        next(detail, FeedBackActivity.class);
    }

    @Test
    public void doctorChatsWithAndFinishesAnOrder() {
        Map<String, Object> patient = newUser(false);
        MainActivity main = loginToMain(true);
        Map<String, Object> serving = order(loggedIn(), patient, "5");
        DoctorOrderListActivity list = openEntry(main, "我的问诊", DoctorOrderListActivity.class);
        click(list, R.id.radio_2);
        View row = row(list, (String) serving.get("orderCode"), patient.get("nickName") + "");
        tap(row, R.id.go_on_btn);
        assertEquals(patient.get("id"), shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("userId"));

        // The row built before the chat is tapped again; its finish button works without the list
        // being redrawn.
        tap(row, R.id.finish_btn);
        confirm();
        waitForToast("问诊已结束");
        assertEquals("6", serving.get("orderStatus"));
        click(list, R.id.radio_3);
        tap(row(list, (String) serving.get("orderCode"), "已问诊"), R.id.chat_record_btn);
        // For a finished order, chat_record opens ChatActivity read-only: it is titled as a record
        // and its input area is gone.
        ChatActivity record = next(list, ChatActivity.class);
        assertEquals("聊天记录", text(record, R.id.title));
        assertEquals(View.GONE, record.findViewById(R.id.input_layout).getVisibility());
    }

    @Test
    public void aMessageSentByThePatientIsListedOnBothSides() {
        Map<String, Object> doctor = newUser(true);
        MainActivity main = loginToMain(false);
        Map<String, Object> serving = order(doctor, loggedIn(), "5");
        PatientOrderListActivity list = openEntry(main, "我的问诊", PatientOrderListActivity.class);
        tap(row(list, (String) serving.get("orderCode"), "服务中"), R.id.go_on_btn);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Sending empty content shows a prompt and adds nothing, so the list stays at 0 rows.
        click(chat, R.id.send_btn);
        waitForToast("请输入内容");
        assertEquals(0, ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount());
        type(chat, R.id.content_et, "头疼三天了");
        click(chat, R.id.send_btn);
        // The sender's own message sits in right_layout; on the doctor's side below, the same
        // message sits in left_layout.
        assertTrue(shows(findRow(chat, "头疼三天了").findViewById(R.id.right_layout), "头疼三天了"));

        // login(doctor) switches the current user, so the screens that follow act as the doctor.
        DoctorOrderListActivity doctorList = openEntry(login(doctor), "我的问诊", DoctorOrderListActivity.class);
        tap(row(doctorList, (String) serving.get("orderCode"), "服务中"), R.id.go_on_btn);
        intent = shadowOf(doctorList).getNextStartedActivityForResult().intent;
        ChatActivity doctorChat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertTrue(shows(findRow(doctorChat, "头疼三天了").findViewById(R.id.left_layout), "头疼三天了"));
        click(doctorChat, R.id.finish_btn);
        confirm();
        // Finishing from the chat sets RESULT_OK on the chat itself. The list reacts only once
        // that result is delivered to it with receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(doctorChat).getResultCode());
        shadowOf(doctorList).receiveResult(intent, Activity.RESULT_OK, null);
        waitForToast("问诊已结束");
        assertEquals("6", serving.get("orderStatus"));
    }

    @Test
    public void aCommentIsPostedOnceAndShownToBothSides() {
        Map<String, Object> doctor = newUser(true);
        MainActivity main = loginToMain(false);
        Map<String, Object> me = loggedIn();
        Map<String, Object> done = order(doctor, me, "6");
        PatientOrderCommentListActivity list = openEntry(main, "我的评价", PatientOrderCommentListActivity.class);
        click(list, R.id.radio_2);
        // In the comment list, radio_2 holds orders still waiting for a comment.
        tap(row(list, (String) done.get("orderCode"), "去评价"), R.id.comment_btn);
        OrderCommentActivity comment = next(list, OrderCommentActivity.class);
        click(comment, R.id.commit_btn);
        waitForToast("请输入评价内容");
        type(comment, R.id.content_et, "医生很耐心");
        // radio_bad stores commentStar "0", and the detail screen later shows the matching label.
        click(comment, R.id.radio_bad);
        click(comment, R.id.commit_btn);
        waitForToast("评价成功");
        assertTrue(comment.isFinishing());
        Map<String, Object> stored = backend.find("orderComments", "orderId", done.get("id"));
        // targetId holds the doctor's ownerId, not the doctor's user id.
        assertEquals(doctor.get("ownerId"), stored.get("targetId"));
        assertEquals("0", stored.get("commentStar"));

        // A second screen built with the same intent must be refused with the already-commented
        // toast.
        OrderCommentActivity again = Robolectric.buildActivity(OrderCommentActivity.class, comment.getIntent()).setup().get();
        type(again, R.id.content_et, "再评一次");
        click(again, R.id.commit_btn);
        waitForToast("该订单已评价");

        // radio_3 lists posted comments, matched by their content and the doctor's nickname.
        click(list, R.id.radio_3);
        row(list, "医生很耐心", (String) doctor.get("nickName")).performClick();
        OrderCommentDetailActivity detail = next(list, OrderCommentDetailActivity.class);
        assertEquals("医生很耐心", text(detail, R.id.content_tv));
        assertEquals("不满意", text(detail, R.id.star_tv));

        DoctorOrderCommentActivity received = openEntry(login(doctor), "订单评论", DoctorOrderCommentActivity.class);
        row(received, "医生很耐心", (String) me.get("nickName"));
    }

    @Test
    public void doctorAgreesToAPatientsDirectLineApplication() {
        Map<String, Object> patient = newUser(false);
        Map<String, Object> waiting = newUser(false);
        MainActivity main = loginToMain(true);
        Map<String, Object> me = loggedIn();
        String code = (String) order(me, patient, "6").get("orderCode");
        // backend.find by memberId below picks out the patient's own relation among these two
        // rows.
        for (Map<String, Object> applicant : List.of(waiting, patient)) {
            Map<String, Object> application = new LinkedHashMap<String, Object>();
            application.put("doctorId", me.get("ownerId"));
            application.put("memberId", applicant.get("id"));
            application.put("type", "31");
            application.put("status", "1");
            backend.insert("relations", application);
        }

        MinePatientActivity list = openEntry(main, "我的患者", MinePatientActivity.class);
        // The patient list shows past order money as ¥30.0, while the detail row shows ¥30.00.
        row(list, (String) patient.get("nickName"), "¥30.0").performClick();
        MinePatientDetailActivity detail = next(list, MinePatientDetailActivity.class);
        row(detail, code, "¥30.00");
        // Only one order exists for this patient, so the record count reads 1.
        assertEquals("问诊记录(1)", text(detail, R.id.number_tv));
        click(detail, R.id.agree_btn);
        waitFor(() -> text(detail, R.id.status_tv).equals("已通过"));
        assertEquals(View.GONE, detail.findViewById(R.id.agree_btn).getVisibility());
        assertEquals("2", backend.find("relations", "memberId", patient.get("id")).get("status"));

        // The direct-line entry reuses MinePatientActivity with its own title and lists both
        // applicants by their state.
        MinePatientActivity direct = openEntry(main, "直通车患者", MinePatientActivity.class);
        assertEquals("直通车患者", text(direct, R.id.title));
        row(direct, (String) patient.get("nickName"), "已同意");
        row(direct, (String) waiting.get("nickName"), "申请中");
    }

    @Test
    public void listsOpenedOfflineLoadOnTheNextPull() {
        Map<String, Object> doctor = newUser(true);
        MainActivity main = loginToMain(false);
        Map<String, Object> me = loggedIn();
        Map<String, Object> done = order(doctor, me, "6");
        String code = (String) done.get("orderCode");
        setOnline(false);
        PatientOrderListActivity orders = openEntry(main, "我的问诊", PatientOrderListActivity.class);
        PatientOrderCommentListActivity comments = openEntry(main, "我的评价", PatientOrderCommentListActivity.class);
        Intent intent = new Intent(main, PatientOrderDetailActivity.class).putExtra("id", (String) done.get("id"));
        PatientOrderDetailActivity detail = Robolectric.buildActivity(PatientOrderDetailActivity.class, intent).setup().get();
        click(detail, R.id.pay_btn); // nothing loaded to pay for
        setOnline(true);
        pull(orders, 200);
        row(orders, code, "已问诊");
        pull(comments, 200);
        row(comments, code, "去评价");

        // The comment is inserted straight into the backend so that the doctor's comment list has
        // something to load.
        Map<String, Object> comment = new LinkedHashMap<String, Object>();
        comment.put("orderId", done.get("id"));
        comment.put("content", "很好");
        backend.insert("orderComments", comment);
        // main now refers to the doctor's MainActivity; the patient's screens above are no longer
        // used.
        main = login(doctor);
        setOnline(false);
        DoctorOrderListActivity doctorOrders = openEntry(main, "我的问诊", DoctorOrderListActivity.class);
        DoctorOrderCommentActivity received = openEntry(main, "订单评论", DoctorOrderCommentActivity.class);
        setOnline(true);
        pull(doctorOrders, 200);
        row(doctorOrders, code, "已问诊");
        pull(received, 200);
        row(received, "很好", (String) me.get("nickName"));
    }

    @Test
    public void theStandInRefusesWhatTheOrderDoesNotAllow() {
        Map<String, Object> doctor = newUser(true);
        MainActivity main = loginToMain(false);
        Map<String, Object> waiting = order(doctor, loggedIn(), "1");
        Map<String, Object> others = order(doctor, newUser(false), "5");
        PatientOrderListActivity list = openEntry(main, "我的问诊", PatientOrderListActivity.class);
        View row = row(list, (String) waiting.get("orderCode"), "待接诊");
        waiting.put("orderStatus", "5"); // paid on another device meanwhile
        tap(row, R.id.cancel_btn);
        confirm();
        waitForToast("订单状态已变，请刷新后再试");
        // The refused cancel leaves the status that was changed elsewhere, not "-1".
        assertEquals("5", waiting.get("orderStatus"));

        // This order belongs to another patient. Setup alone triggers the detail load, which is
        // refused with the no-permission toast.
        Intent intent = new Intent(list, PatientOrderDetailActivity.class).putExtra("id", (String) others.get("id"));
        Robolectric.buildActivity(PatientOrderDetailActivity.class, intent).setup();
        waitForToast("无权操作该订单");
    }
}
