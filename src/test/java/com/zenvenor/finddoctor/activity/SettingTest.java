/*
 * Drives the settings screen of a logged-in user under Robolectric, reaching it each time through
 * the main screen's settings entry. Each test acts on views with the shared click, type and next
 * helpers, then checks the visible views or toasts, local state such as the stored user and shared
 * preferences, and rows in the shared backend. Work that finishes off the main thread is awaited
 * with waitFor or waitForToast before any assertion. The address test reopens the list after each
 * change so every check reads freshly loaded rows.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.Tool;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingTest extends AppTestBase {

    @Test
    public void clearsTheCacheAndTogglesNotices() throws Exception {
        MainActivity main = loginToMain(false);
        // A 3 KB file (3 * 1024 = 3072 bytes) in the cache directory is what makes the size label
        // read 3.00KB, so it has to exist before the settings screen starts.
        Files.write(new File(main.getCacheDir(), "images.tmp").toPath(), new byte[3 * 1024]);
        SettingActivity setting = openEntry(main, "设置", SettingActivity.class);
        assertEquals(SqlUtil.getUser().getMobile(), text(setting, R.id.mobile_tv));
        assertEquals("1.0", text(setting, R.id.version));
        assertEquals("3.00KB", text(setting, R.id.cache_size_tv));

        click(setting, R.id.clear_storage_layout);
        // Clearing finishes through queued main-looper work, so the looper is run for a second
        // before the toast, the label and the file are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        // An emptied cache reads 0K rather than 0.00KB, so the empty and non-empty states use
        // different formats.
        assertEquals("0K", text(setting, R.id.cache_size_tv));
        assertFalse(new File(main.getCacheDir(), "images.tmp").exists());

        ImageView notice = setting.findViewById(R.id.notice_tragger_iv);
        // getCreatedFromResId tells which mipmap the toggle is showing; notices start switched
        // off.
        assertEquals(R.mipmap.tragger_closed_ic, shadowOf(notice.getDrawable()).getCreatedFromResId());
        click(setting, R.id.notice_tragger_iv);
        assertEquals(R.mipmap.tragger_open_ic, shadowOf(notice.getDrawable()).getCreatedFromResId());
        // One click flips both the icon and the isNotice preference to true.
        assertTrue(Tool.getBooleanShared(setting, "isNotice"));

        // The phone-binding row opens TiePhoneActivity, recognised here by its title text.
        click(setting, R.id.tie_phone_layout);
        assertEquals("修改手机绑定", text(next(setting, TiePhoneActivity.class), R.id.title));
    }

    @Test
    public void checksForANewVersionAndOpensItsDownload() throws Exception {
        SettingActivity setting = openEntry(loginToMain(true), "设置", SettingActivity.class);
        click(setting, R.id.getverison_layout);
        // With no row in the versions table the check ends in the already-latest toast.
        waitForToast("已是最新版本");

        Map<String, Object> version = new LinkedHashMap<String, Object>();
        version.put("type", "0");
        version.put("version", "1.1");
        version.put("content", "修复了已知问题");
        // backend.store keeps the bytes and returns the path saved as the row's url; the expected
        // link below is the download endpoint with that path as its path query value.
        version.put("url", backend.store("finddoctor-1.1.apk", "apk 1.1".getBytes(StandardCharsets.UTF_8)));
        backend.insert("versions", version);
        String url = "http://203.0.113.10:18000/video/upload/download?path=" + version.get("url");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for the VIEW intent of exactly this URL, so the package manager
        // can resolve it when the dialog opens the link.
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);

        click(setting, R.id.getverison_layout);
        // The update dialog appears only once the backend has answered, so its showing state is
        // polled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.sure_dialog).performClick();
        assertFalse(dialog.isShowing());
        // The started intent is a chooser; the VIEW intent it wraps is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, view.getDataString());
        // Fetching the link checks that it serves the stored bytes, not only that the string
        // matches.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            assertEquals("apk 1.1", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void logoutGoesOfflineAndBackToLogin() {
        SettingActivity setting = openEntry(loginToMain(true), "设置", SettingActivity.class);
        // Read before logging out, because the stored user is null afterwards.
        String mobile = SqlUtil.getUser().getMobile();
        assertTrue(EMClient.getInstance().isLoggedInBefore());
        click(setting, R.id.logout_btn);
        next(setting, LoginActivity.class);
        // Logout both starts the login screen and finishes settings.
        assertTrue(setting.isFinishing());
        assertNull(SqlUtil.getUser());
        assertEquals("", Tool.getStringShared(setting, "token"));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // The backend's online flag becomes 0 only after a request completes, so it is polled.
        waitFor(() -> "0".equals(userOnBackend(mobile).get("online")));
    }

    @Test
    public void changesThePasswordThenLogsInWithIt() {
        SettingActivity setting = openEntry(loginToMain(false), "设置", SettingActivity.class);
        String mobile = SqlUtil.getUser().getMobile();
        click(setting, R.id.modify_pwd_layout);
        ModifyPwdActivity modify = next(setting, ModifyPwdActivity.class);
        // Each row holds old, new and confirm input plus the expected toast, null leaving a field
        // empty; the rows pin the order of checks, e.g. row two fills only the old field and is
        // stopped at the missing new password before any mismatch check.
        String[][] steps = {
                {null, null, null, "请输入旧密码"},
                {"wrong1", null, null, "请输入新密码"},
                {"wrong1", "new789", null, "请再次输入新密码"},
                {"wrong1", "new789", "new788", "新密码两次输入不一致"},
        };
        for (String[] step : steps) {
            type(modify, R.id.old_pwd_et, step[0]);
            type(modify, R.id.new_pwd_et, step[1]);
            type(modify, R.id.sure_pwd_et, step[2]);
            click(modify, R.id.commit_btn);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // All three fields now agree locally, so the request reaches the backend, which rejects
        // wrong1 and leaves the screen open.
        type(modify, R.id.sure_pwd_et, "new789");
        click(modify, R.id.commit_btn);
        waitForToast("旧密码错误");
        assertFalse(modify.isFinishing());

        // Only the old password changes; new and confirm still hold new789 from the earlier steps.
        type(modify, R.id.old_pwd_et, "pass123");
        click(modify, R.id.commit_btn);
        waitForToast("修改成功");
        assertTrue(modify.isFinishing());

        // A fresh login with new789 reaching the main screen shows the backend kept the changed
        // password.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_et, mobile);
        type(login, R.id.pwd_et, "new789");
        click(login, R.id.login_btn);
        next(login, MainActivity.class);
        assertEquals(mobile, SqlUtil.getUser().getMobile());
    }

    @Test
    public void addsAndEditsAnAddress() {
        SettingActivity setting = openEntry(loginToMain(true), "设置", SettingActivity.class);
        click(setting, R.id.address_layout);
        AddressListActivity list = next(setting, AddressListActivity.class);
        assertEquals("添加地址", text(list, R.id.save));
        click(list, R.id.save);
        AddAndEditAddressActivity add = next(list, AddAndEditAddressActivity.class);
        assertEquals("添加地址", text(add, R.id.title));
        // An empty form is stopped at the first field, the contact name.
        click(add, R.id.commit_btn);
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        type(add, R.id.name_et, "王医生");
        type(add, R.id.mobile_et, "13900000000");
        type(add, R.id.address_et, "人民路1号");
        click(add, R.id.commit_btn);
        waitFor(add::isFinishing);

        list = reopenList(setting);
        View item = firstItem(list);
        // A row shows name, two spaces and mobile, then the address on a new line.
        assertEquals("王医生  13900000000\n人民路1号", ((TextView) item.findViewById(R.id.address_tv)).getText().toString());
        item.findViewById(R.id.address_edit_iv).performClick();
        // The edit icon opens the same screen in edit mode, with the saved address filled in.
        AddAndEditAddressActivity edit = next(list, AddAndEditAddressActivity.class);
        assertEquals("编辑地址", text(edit, R.id.title));
        assertEquals("人民路1号", text(edit, R.id.address_et));
        type(edit, R.id.address_et, "人民路2号");
        click(edit, R.id.commit_btn);
        waitFor(edit::isFinishing);

        item = firstItem(reopenList(setting));
        assertEquals("王医生  13900000000\n人民路2号", ((TextView) item.findViewById(R.id.address_tv)).getText().toString());
        // Editing updates the one existing row instead of adding a second, and that row belongs to
        // the current user's id.
        assertEquals(1, backend.table("addresses").size());
        assertEquals(SqlUtil.getUser().getId(), backend.table("addresses").get(0).get("userId"));
    }

    /**
     * A new list activity is started each time so its rows are loaded again after the add or edit
     * screen has closed.
     */
    private static AddressListActivity reopenList(SettingActivity setting) {
        click(setting, R.id.address_layout);
        return next(setting, AddressListActivity.class);
    }

    /** the list's first row once loaded */
    private static View firstItem(AddressListActivity list) {
        ListView listView = list.findViewById(R.id.listview);
        // Rows arrive asynchronously; until item 0 exists there is no row to lay out.
        waitFor(() -> listView.getAdapter().getItem(0) != null);
        // populateItems lays out the ListView's children under Robolectric so getChildAt(0) has a
        // view to return.
        shadowOf(listView).populateItems();
        return listView.getChildAt(0);
    }
}
