/*
 * Covers the feedback and complaint forms and the single-field edit screen under Robolectric. One
 * helper walks either form through its required fields and checks the row the backend stores; the
 * two forms differ only in title and in the stored type. A lapsed login must keep the typed text
 * and open the login screen. The edit screen must map its type extra to a title and return the
 * typed text as its result.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.SqlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class FeedbackEditTest extends AppTestBase {

    /** checks the required fields, sends, and returns what the stand-in now holds */
    private static Map<String, Object> send(Activity screen, String title) {
        assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // Content is checked before contact, so an empty form reports the missing content first.
        click(screen, R.id.commit_btn);
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.content_et, "回复太慢");
        click(screen, R.id.commit_btn);
        assertEquals("请留下您的QQ或微信，方便我们与您联系", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.connect_et, "qq12345");
        click(screen, R.id.commit_btn);
        // The success toast is awaited, and the form finishes once its text is sent.
        waitForToast("提交成功");
        assertTrue(screen.isFinishing());
        List<Map<String, Object>> sent = backend.table("feedback");
        // The newest row is the last one in the table; the contact text lands in userMobile, and
        // the user id comes from the stored login.
        Map<String, Object> row = sent.get(sent.size() - 1);
        assertEquals("回复太慢", row.get("content"));
        assertEquals("qq12345", row.get("userMobile"));
        assertEquals(SqlUtil.getUser().getId(), row.get("userId"));
        return row;
    }

    @Test
    public void sendsFeedback() {
        loginToMain(false);
        // Plain feedback is stored with type 0.
        assertEquals(0, send(start(FeedBackActivity.class), "意见反馈").get("type"));
    }

    @Test
    public void sendsAComplaint() {
        loginToMain(false);
        // Complaints are stored with type 1.
        assertEquals(1, send(start(TouSuActivity.class), "在线投诉").get("type"));
    }

    @Test
    public void aLapsedLoginKeepsTheFeedbackAndGoesToLogin() {
        loginToMain(true);
        // Clearing the tokens table leaves the client logged in while the backend rejects its
        // token.
        backend.table("tokens").clear();
        FeedBackActivity feedback = start(FeedBackActivity.class);
        type(feedback, R.id.content_et, "回复太慢");
        type(feedback, R.id.connect_et, "qq12345");
        click(feedback, R.id.commit_btn);
        waitForToast("登录已失效，请重新登录");
        next(feedback, LoginActivity.class);
        // The form stays open, so the typed text survives the trip to login, and no feedback row
        // is stored.
        assertFalse(feedback.isFinishing());
        assertTrue(backend.table("feedback").isEmpty());
    }

    @Test
    public void editShowsItsTitleAndReturnsTheText() {
        // Each pair is a type extra and the title it gives; other types are not checked here.
        String[][] titles = {{"0", "设置昵称"}, {"1", "设置年龄"}, {"8", "设置擅长疾病"}, {"9", "设置从业单位"}};
        for (String[] t : titles) {
            Intent intent = new Intent().putExtra("type", Integer.parseInt(t[0]));
            EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
            assertEquals(t[1], ((TextView) edit.findViewById(R.id.title)).getText().toString());
        }
        // Started without extras, the screen still checks for empty input before it finishes.
        EditActivity edit = start(EditActivity.class);
        click(edit, R.id.commit_btn);
        assertEquals("请输入修改内容", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.edit_text, "张三");
        click(edit, R.id.commit_btn);
        assertTrue(edit.isFinishing());
        // The result carries the typed text under the data extra, together with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("张三", shadowOf(edit).getResultIntent().getStringExtra("data"));
    }
}
