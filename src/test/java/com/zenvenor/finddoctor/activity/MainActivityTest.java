/*
 * Checks that the main screen's entries depend on the role. Each button in the entry layout is
 * clicked in turn, and the activity it starts is recorded as "label:short class name". The
 * resulting lists for a doctor and a patient are compared with fixed expected text.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /** the entries shown, each clicked: every one opens a screen */
    private static List<String> entriesOpeningScreens(MainActivity main) {
        LinearLayout entries = main.findViewById(R.id.entry_layout);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            entry.performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertNotNull(entry.getText() + " opens nothing", started);
            // getShortClassName drops the package prefix when the class lies under the app's
            // package, which gives the ".activity.X" form used in the expected strings.
            shown.add(entry.getText() + ":" + started.getComponent().getShortClassName());
        }
        return shown;
    }

    @Test
    public void doctorAndPatientSeeTheirOwnEntries() {
        // Each call logs in afresh, so the two lists come from separate MainActivity instances;
        // the first expected string shows that true gives the doctor's entries.
        List<String> doctor = entriesOpeningScreens(loginToMain(true));
        List<String> patient = entriesOpeningScreens(loginToMain(false));
        // Comparing List.toString output checks labels, targets and order in one assertion. Two
        // different labels both open MinePatientActivity, so the target alone does not tell
        // entries apart.
        assertEquals("[设置:.activity.SettingActivity, 编辑资料:.activity.DoctorEditInfoActivity, 银行卡:.activity.BankCardListActivity, 我的收益:.activity.DoctorStatisticsActivity, 我的问诊:.activity.DoctorOrderListActivity, 订单评论:.activity.DoctorOrderCommentActivity, 我的患者:.activity.MinePatientActivity, 直通车患者:.activity.MinePatientActivity, 健康视频:.activity.VideoActivity, 我的视频:.activity.MineVideoActivity, 视频评论:.activity.MineVideoCommentActivity, 关注视频:.activity.FollowVideoActivity, 分享视频:.activity.ShareVideoActivity]", doctor.toString());
        assertEquals("[设置:.activity.SettingActivity, 编辑资料:.activity.PatientEditInfoActivity, 我的积分:.activity.PointsActivity, 搜索医生:.activity.SearchDoctorActivity, 我的医生:.activity.FollowDoctorActivity, 我的问诊:.activity.PatientOrderListActivity, 我的评价:.activity.PatientOrderCommentListActivity, 健康视频:.activity.VideoActivity, 我的视频评论:.activity.PatientVideoCommentActivity, 关注视频:.activity.FollowVideoActivity, 分享视频:.activity.ShareVideoActivity]", patient.toString());
    }
}
