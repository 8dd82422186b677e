/*
 * Exercises the doctor-finding screens under Robolectric against the backend: search with stored
 * history, a doctor's page, the followed-doctor list with its filters and paging, the comment
 * list, and direct-doctor requests. Doctors and relations are written into backend rows before a
 * screen opens. The tests rely on the maps these helpers return being the backend's own rows, so a
 * later put changes what the app reads. Rows are read through the list adapter and popups through
 * the latest PopupWindow, and each load is awaited with waitFor before its result is checked.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.easeui.ui.EaseBaiduMapActivity;
import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.SearchkeywordBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.Tool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

public class FindDoctorTest extends AppTestBase {

    /** a doctor on the stand-in with a name, specialty and place, as the doctor's own screens set them */
    private static Map<String, Object> doctor(String name, double lat, boolean online) {
        // addUser(true, …) makes a doctor account, and its backend row is then filled in place,
        // with latitude, longitude and online kept as strings.
        Map<String, Object> doctor = userOnBackend(addUser(true, "doc123"));
        doctor.put("nickName", name);
        doctor.put("goodDisease", "高血压");
        doctor.put("professional", "主任医师");
        doctor.put("address", "人民医院");
        doctor.put("latitude", String.valueOf(lat));
        doctor.put("longitude", "116.4");
        // online is "1" or "0"; a search row shows the online label for "1".
        doctor.put("online", online ? "1" : "0");
        return doctor;
    }

    private static void relate(Object doctorId, String type, String status) {
        Map<String, Object> relation = new LinkedHashMap<String, Object>();
        // The member is the logged-in user at call time. Type "30" is the relation a follow tap
        // creates, and the tests also use "31" with status "1" for a pending direct-doctor
        // request.
        relation.put("memberId", SqlUtil.getUser().getId());
        relation.put("doctorId", doctorId);
        relation.put("type", type);
        relation.put("status", status);
        backend.insert("relations", relation);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    /** the row's view as the list draws it */
    private static View row(Activity a, int position) {
        ListView list = list(a);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    private static DoctorInfoActivity openDoctor(Map<String, Object> doctor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class);
        // id carries the doctor's ownerId, which is the user id, and doctorId carries the doctor
        // row's own id; the search screen passes the same id.
        intent.putExtra("id", (String) doctor.get("ownerId"));
        intent.putExtra("doctorId", (String) doctor.get("id"));
        intent.putExtra("type", 2);
        return Robolectric.buildActivity(DoctorInfoActivity.class, intent).setup().get();
    }

    private static View popup(int id) {
        // This reads from the most recent popup, so the wanted popup must be the last one opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView().findViewById(id);
    }

    @Test
    public void searchKeepsHistoryAndOpensTheDoctor() throws Exception {
        MainActivity main = loginToMain(false);
        Map<String, Object> doctor = doctor("王芳", 39.9, true);
        doctor("赵强", 39.9, false);
        SearchDoctorActivity search = openEntry(main, "搜索医生", SearchDoctorActivity.class);
        assertEquals(View.GONE, search.findViewById(R.id.search_layout).getVisibility());

        EditText keyword = search.findViewById(R.id.search_edit);
        // Firing the search action with an empty box only toasts; nothing is searched or stored.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        keyword.setText("王");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword matches only the first doctor, and the wait also requires a real first row
        // rather than the placeholder.
        waitFor(() -> list(search).getAdapter().getCount() == 1 && list(search).getAdapter().getItem(0) != null);
        assertEquals("王芳", rowText(search, 0, R.id.name));
        // The row prefixes the specialty and shows the online label because online is "1".
        assertEquals("专治：高血压", rowText(search, 0, R.id.zhuanzhi));
        assertEquals("在线", rowText(search, 0, R.id.online));
        ViewGroup history = search.findViewById(R.id.id_flowlayout);
        assertEquals("王", ((TextView) history.getChildAt(0)).getText().toString());
        // Each searched keyword becomes a history chip and a stored SearchkeywordBean.
        assertEquals(1, SqlUtil.db.findAll(SearchkeywordBean.class).size());

        keyword.setText("赵");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "赵强".equals(rowText(search, 0, R.id.name)));
        // Tapping the first chip reruns its keyword; after two different keywords, two chips
        // remain.
        history.getChildAt(0).performClick();
        waitFor(() -> "王芳".equals(rowText(search, 0, R.id.name)));
        assertEquals(2, history.getChildCount());

        click(search, R.id.clear_search_key);
        assertEquals(View.GONE, search.findViewById(R.id.search_layout).getVisibility());
        assertEquals(0, history.getChildCount());
        // After clearing, findAll returns null rather than an empty list, and the history panel
        // hides again.
        assertNull(SqlUtil.db.findAll(SearchkeywordBean.class));

        // Row 0 still shows the doctor from the chip's search, and tapping it passes that doctor's
        // ownerId as the id extra.
        row(search, 0).performClick();
        DoctorInfoActivity info = next(search, DoctorInfoActivity.class);
        assertEquals(doctor.get("ownerId"), info.getIntent().getStringExtra("id"));
        waitFor(() -> text(info, R.id.name).equals("王芳"));
    }

    @Test
    public void doctorPageFollowsSharesComplainsAndConsults() {
        loginToMain(false);
        // The user is at 39.91 and the doctor at 39.9 on the same longitude; 0.01 degrees of
        // latitude is about 1.11 km, shown as 1.1km.
        Tool.setStringShared(RuntimeEnvironment.getApplication(), "latitude", "39.91");
        Tool.setStringShared(RuntimeEnvironment.getApplication(), "longitude", "116.4");
        Map<String, Object> doctor = doctor("李华", 39.9, true);
        Map<String, Object> comment = new LinkedHashMap<String, Object>();
        comment.put("targetId", doctor.get("ownerId"));
        comment.put("userName", "患者甲");
        comment.put("content", "耐心细致");
        comment.put("commentStar", "1");
        backend.insert("orderComments", comment);

        DoctorInfoActivity info = openDoctor(doctor);
        // The consult button carries the price, and the comment list must have a real first row
        // before the rest is checked.
        waitFor(() -> text(info, R.id.name).equals("李华") && text(info, R.id.wenzhen).equals("立即问诊(¥30.00)")
                && list(info).getAdapter().getItem(0) != null);
        assertEquals("主任医师", text(info, R.id.level));
        assertEquals("问诊评价（1条）", text(info, R.id.comment_number_tv));
        assertEquals("耐心细致", rowText(info, 0, R.id.comment_tv));
        assertEquals("高血压", ((TextView) ((ViewGroup) info.findViewById(R.id.id_flowlayout)).getChildAt(0)).getText().toString());
        assertEquals("1.1km", text(info, R.id.distance_tv));
        // The follow label has three spaces before following and two after unfollowing, so each
        // assertion pins its exact spacing.
        assertEquals("关   注", text(info, R.id.attention_tv));

        click(info, R.id.attention_tv);
        waitFor(() -> text(info, R.id.attention_tv).equals("取消关注"));
        // Following stores a relation of type "30"; unfollowing deletes it, so find then returns
        // null.
        assertEquals("30", backend.find("relations", "doctorId", doctor.get("ownerId")).get("type"));
        click(info, R.id.attention_tv);
        waitFor(() -> text(info, R.id.attention_tv).equals("关  注"));
        assertNull(backend.find("relations", "doctorId", doctor.get("ownerId")));

        click(info, R.id.distance_tv);
        // The map screen's first content view shows the address followed by the coordinates.
        EaseBaiduMapActivity map = next(info, EaseBaiduMapActivity.class);
        ViewGroup content = map.findViewById(android.R.id.content);
        assertEquals("人民医院\n39.9, 116.4", ((TextView) content.getChildAt(0)).getText().toString());

        click(info, R.id.share);
        // In the share popup, the QQ item toasts success and the copy item puts
        // Constants.SHARE_URL on the clipboard.
        popup(R.id.qq_tv).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        popup(R.id.copy_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Constants.SHARE_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(info, R.id.tousu);
        next(info, TouSuActivity.class);
        click(info, R.id.wenzhen);
        // The consult button opens payment for this doctor's ownerId and shows the doctor's name.
        PayActivity pay = next(info, PayActivity.class);
        assertEquals(doctor.get("ownerId"), pay.getIntent().getStringExtra("id"));
        assertEquals("李华", text(pay, R.id.name));
    }

    private static void pick(int position) {
        // Clicks an entry of the latest popup's list by position, passing the position as the id
        // as well and no view.
        ListView choices = (ListView) popup(R.id.listview);
        choices.performItemClick(null, position, position);
    }

    /**
     * Returns false until the list holds exactly these names in this order and its first item is
     * real, so waitFor can poll it until a load settles.
     */
    private static boolean shows(Activity a, String... names) {
        ListView list = list(a);
        if (list.getAdapter().getCount() != names.length || list.getAdapter().getItem(0) == null) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!rowText(a, i, R.id.name_tv).equals(names[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void followedDoctorsAreFilteredAndOpenTheirPage() {
        MainActivity main = loginToMain(false);
        Tool.setStringShared(main, "latitude", "39.9");
        Tool.setStringShared(main, "longitude", "116.4");
        // The seeds are a near followed online doctor, a followed offline doctor 0.05 degrees
        // north, a doctor who is not followed, and one with a pending direct request; only the two
        // followed doctors appear in the first tab.
        Map<String, Object> near = doctor("陈近", 39.9, true);
        relate(near.get("ownerId"), "30", "2");
        relate(doctor("孙远", 39.95, false).get("ownerId"), "30", "2");
        doctor("周未关注", 39.9, true);
        relate(doctor("吴直通", 39.9, false).get("ownerId"), "31", "1");

        FollowDoctorActivity follow = openEntry(main, "我的医生", FollowDoctorActivity.class);
        waitFor(() -> shows(follow, "陈近", "孙远"));
        // 0.05 degrees of latitude is about 5.56 km, shown as 5.6km.
        assertEquals("5.6km", rowText(follow, 1, R.id.distance_tv));
        assertEquals("立即问诊", rowText(follow, 0, R.id.ask_doctor_btn));

        click(follow, R.id.rb_1);
        // The 1 km choice drops the doctor who is 5.6km away.
        pick(1); // 1km
        waitFor(() -> shows(follow, "陈近"));
        // Tapping the second filter shows both doctors again; picking its second entry then keeps
        // only the offline one.
        click(follow, R.id.rb_2);
        waitFor(() -> shows(follow, "陈近", "孙远"));
        click(follow, R.id.rb_2);
        pick(1); // 离线
        waitFor(() -> shows(follow, "孙远"));

        // The second tab lists only the pending direct request, with the pending label on its
        // button.
        click(follow, R.id.radio_2);
        waitFor(() -> shows(follow, "吴直通"));
        assertEquals("申请中", rowText(follow, 0, R.id.ask_doctor_btn));

        click(follow, R.id.radio_1);
        // Back on the first tab, the third filter shows both followed doctors, and the page opened
        // from a row shows the doctor as followed.
        click(follow, R.id.rb_3);
        waitFor(() -> shows(follow, "陈近", "孙远"));
        row(follow, 0).performClick();
        DoctorInfoActivity info = next(follow, DoctorInfoActivity.class);
        waitFor(() -> text(info, R.id.name).equals("陈近"));
        assertEquals("取消关注", text(info, R.id.attention_tv));
    }

    @Test
    public void followedDoctorsFinishEveryPullAndANewFilterStartsAtPageOne() {
        // Without a stored user the screen sends the user to login; the same screen is then reused
        // after logging in.
        FollowDoctorActivity follow = start(FollowDoctorActivity.class);
        next(follow, LoginActivity.class); // no stored user
        MainActivity main = loginToMain(false);
        Tool.setStringShared(main, "latitude", "39.9");
        Tool.setStringShared(main, "longitude", "116.4");
        for (int i = 0; i < 12; i++) {
            relate(doctor("医生" + i, 39.9, true).get("ownerId"), "30", "2");
        }
        // A pull down of 200 refreshes the list and shows the first page of 10 of the 12 followed
        // doctors.
        pull(follow, 200);
        waitFor(() -> list(follow).getAdapter().getCount() == 10);
        // Negative distances drag up, which loads more only from the bottom of the list.
        list(follow).setSelection(9); // to the bottom, where a drag up loads more
        setOnline(false);
        pull(follow, -200);
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        // After the offline pull only toasts, a pull made online still loads the remaining 2 rows,
        // giving 12.
        pull(follow, -200);
        waitFor(() -> list(follow).getAdapter().getCount() == 12);
        // A new filter restarts at page one, so the list drops back to 10 rows instead of adding
        // to the 12.
        click(follow, R.id.rb_4);
        waitFor(() -> list(follow).getAdapter().getCount() == 10);
    }

    @Test
    public void doctorPageTappedBeforeItLoadsStaysOpen() {
        loginToMain(false);
        Map<String, Object> doctor = doctor("褚慢", 39.9, true);
        // The page is opened offline, so its load fails and the taps below reach a page without
        // doctor data.
        setOnline(false);
        DoctorInfoActivity info = openDoctor(doctor);
        setOnline(true);
        click(info, R.id.set_ztdoctor);
        click(info, R.id.attention_tv);
        click(info, R.id.share);
        popup(R.id.qq_tv).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Sharing still toasts success, and the follow tap stores no relation.
        assertNull(backend.find("relations", "doctorId", doctor.get("ownerId")));
    }

    @Test
    public void commentListLoadsTheNextPage() {
        loginToMain(false);
        Map<String, Object> doctor = doctor("郑评", 39.9, true);
        // 12 comments for one doctor make the list page as 10 rows, then 2.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> comment = new LinkedHashMap<String, Object>();
            comment.put("targetId", doctor.get("ownerId"));
            comment.put("userName", "患者" + i);
            comment.put("content", "评价" + i);
            comment.put("commentStar", i < 9 ? "1" : "0");
            backend.insert("orderComments", comment);
        }
        DoctorInfoActivity info = openDoctor(doctor);
        waitFor(() -> text(info, R.id.name).equals("郑评"));
        click(info, R.id.check_all_tv);
        DoctorInfoCommentListActivity comments = next(info, DoctorInfoCommentListActivity.class);
        waitFor(() -> list(comments).getAdapter().getCount() == 10);
        assertEquals("问诊评价（12条）", text(comments, R.id.comment_number_tv));
        // Comments are listed newest first, so row 0 is the last one inserted.
        assertEquals("评价11", rowText(comments, 0, R.id.comment_tv));

        // The scroll view is moved to its end first, because a drag up loads more only there.
        comments.findViewById(R.id.scroll_view).scrollTo(0, 100000); // to the bottom, where a drag up loads more
        pull(comments, -200);
        waitFor(() -> list(comments).getAdapter().getCount() == 12);
        // The second page brings the two oldest comments, ending with the first one inserted.
        assertEquals("评价0", rowText(comments, 11, R.id.comment_tv));
    }

    @Test
    public void directDoctorIsAskedThenAskedAgainAfterARefusal() {
        loginToMain(false);
        Map<String, Object> doctor = doctor("钱直", 39.9, true);
        DoctorInfoActivity info = openDoctor(doctor);
        // The button text follows the relation: no relation, pending after a request, and refused
        // at status "3".
        waitFor(() -> text(info, R.id.set_ztdoctor).equals("成为我的直通医生"));
        click(info, R.id.set_ztdoctor);
        waitFor(() -> text(info, R.id.set_ztdoctor).equals("直通医生申请中"));
        Map<String, Object> relation = backend.find("relations", "doctorId", doctor.get("ownerId"));
        assertEquals("1", relation.get("status"));
        // A request stores a relation with status "1" and shows a popup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        relation.put("status", "3"); // the doctor refuses
        // The put changed the backend row itself, so reopening the page reads the refused status.
        DoctorInfoActivity again = openDoctor(doctor);
        waitFor(() -> text(again, R.id.set_ztdoctor).equals("直通车医生未同意"));
        click(again, R.id.set_ztdoctor);
        // Asking again sets the same row back to status "1"; the pending label on this path is
        // worded differently from the one after the first request.
        waitForToast("提交成功");
        assertEquals("1", relation.get("status"));
        assertEquals("直通车医生申请中", text(again, R.id.set_ztdoctor));
    }

    @Test
    public void followingWithoutLoginGoesToLogin() {
        Map<String, Object> doctor = doctor("冯游客", 39.9, true);
        DoctorInfoActivity info = openDoctor(doctor);
        waitFor(() -> text(info, R.id.name).equals("冯游客"));
        // Without a login, the follow tap opens the login screen and stores nothing.
        click(info, R.id.attention_tv);
        next(info, LoginActivity.class);
        assertNull(backend.find("relations", "doctorId", doctor.get("ownerId")));
    }
}
