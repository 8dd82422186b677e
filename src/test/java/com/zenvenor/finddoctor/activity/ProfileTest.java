/*
 * Covers profile editing, identity verification and bank cards for both roles. Picking a picture
 * writes a file into the device's pictures folder whose content is its own name, so an uploaded
 * url can be read back and compared with the picked name. Edit rows open an EditActivity, a date
 * picker, an option wheel or a popup. Helpers drive each of these and hand results back by hand,
 * and each change is checked in the local user, in the backend record and on a freshly opened
 * screen.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.DemoHelper;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.Tool;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class ProfileTest extends AppTestBase {

    /**
     * An ID number the forms accept; the patient test expects a number differing only in its last
     * character to be refused.
     */
    private static final String ID_NO = "11010519491231002X";
    /**
     * Static, so it keeps counting across the tests in this class, and picture names and
     * timestamps keep rising from one test to the next.
     */
    private static int pictures = 0;

    @Before
    public void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** saves a new picture in the device's pictures folder, then taps the view that opens the picker */
    private static String pickPicture(Activity activity, int viewId) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File picture = new File(dir, "photo" + (++pictures) + ".jpg");
        // The file's content is its own name, so served() can later tell which picture the server
        // received.
        Files.write(picture.toPath(), picture.getName().getBytes(StandardCharsets.UTF_8));
        // Each later picture is dated a further second ahead, so it stays the most recently
        // modified file; for example, photo3 is dated now plus 3 s.
        picture.setLastModified(System.currentTimeMillis() + pictures * 1000L);
        click(activity, viewId);
        return picture.getName();
    }

    /** the file the stand-in serves at the url */
    private static String served(Object url) throws Exception {
        // Reads the whole body at the url as UTF-8; comparing it with a picture name shows which
        // file was uploaded.
        try (InputStream in = new URL(String.valueOf(url)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails unless the latest popup is still showing, so a popup dismissed in an earlier step
        // does not pass.
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    /** taps the row, types the text into the EditActivity it opens and saves it */
    private static void editText(Activity activity, int rowId, String text) {
        click(activity, rowId);
        // The EditActivity started for a result is only recorded, so it is built from that intent
        // and its result is handed back with receiveResult; without that step the row's value
        // never changes.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        type(edit, R.id.edit_text, text);
        click(edit, R.id.commit_btn);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    /** taps the row, turns the date picker it opens to the day and confirms */
    private static void pickDate(Activity activity, int rowId, int year, int month, int day) {
        click(activity, rowId);
        DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog();
        // The month is passed 1-based as shown: 1980, 5, 20 gives the stored birthday 19800520.
        picker.setSelectedItem(year, month, day);
        click(picker.findViewById(android.R.id.button1));
    }

    /** turns the option picker's wheel to the index and confirms */
    private static void pickOption(Dialog picker, int index) {
        // Starting from the root of the dialog's views, follows the last child at each level until
        // it reaches a NumberPicker. This assumes the wheel ends each container, and it throws
        // ClassCastException if a leaf that is not a group is reached first.
        View view = picker.findViewById(android.R.id.button1).getRootView();
        while (!(view instanceof NumberPicker)) {
            ViewGroup group = (ViewGroup) view;
            view = group.getChildAt(group.getChildCount() - 1);
        }
        ((NumberPicker) view).setValue(index);
        click(picker.findViewById(android.R.id.button1));
    }

    /** fills the identity form and its ID images on a PatientAuthActivity */
    private static void fillPatientAuth(PatientAuthActivity auth) throws Exception {
        type(auth, R.id.name_et, "王小明");
        type(auth, R.id.card_id_et, ID_NO);
        pickPicture(auth, R.id.card_face_layout);
        pickPicture(auth, R.id.card_back_layout);
    }

    /** fills the form with a picture for each row, the last one gone from the device; the send fails, then goes through once it is picked again */
    private static void sendAgainAfterAFailedUpload(Activity auth, int... rows) throws Exception {
        type(auth, R.id.name_et, "王小明");
        type(auth, R.id.card_id_et, ID_NO);
        String last = null;
        for (int row : rows) {
            last = pickPicture(auth, row);
        }
        // Deleting the last picked file after it was chosen makes its upload fail on the first
        // send, which shows the network-error toast.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), last).delete();
        click(auth, R.id.commit_btn);
        waitForToast("网络请求失败，请稍后再试");
        // Picking a new picture for the same row replaces the missing file, and the second send
        // must then finish the screen.
        pickPicture(auth, rows[rows.length - 1]);
        click(auth, R.id.commit_btn);
        waitFor(auth::isFinishing);
    }

    @Test
    public void unverifiedDoctorVerifiesThenAddsABankCardThatTheListShows() throws Exception {
        MainActivity main = loginToMain(true);
        Map<String, Object> user = userOnBackend(SqlUtil.getUser().getMobile());
        BankCardListActivity list = openEntry(main, "银行卡", BankCardListActivity.class);
        waitFor(() -> list.findViewById(R.id.null_card_layout).getVisibility() == View.VISIBLE);

        click(list, R.id.commit_btn);
        click(popup().getContentView().findViewById(R.id.go_auth_tv));
        PatientAuthActivity auth = next(list, PatientAuthActivity.class);
        assertEquals("下一步", text(auth, R.id.commit_btn));
        fillPatientAuth(auth);
        click(auth, R.id.commit_btn);
        AddBankCardActivity add = next(auth, AddBankCardActivity.class);
        // nameVerified becomes 1 on the backend record once the identity form is sent.
        assertEquals(1, user.get("nameVerified"));

        type(add, R.id.name_et, "王小明");
        type(add, R.id.bank_et, "招商银行");
        type(add, R.id.card_num_et, "6225880212345678");
        click(add, R.id.commit_btn);
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        BankCardListActivity again = openEntry(main, "银行卡", BankCardListActivity.class);
        waitFor(() -> again.findViewById(R.id.card_list_layout).getVisibility() == View.VISIBLE);
        // getView with no recycled view and no parent builds the first card row so its texts can
        // be read.
        View card = ((ListView) again.findViewById(R.id.listview)).getAdapter().getView(0, null, null);
        assertEquals("招商银行", ((TextView) card.findViewById(R.id.bank_name_tv)).getText().toString());
        // The row shows only the last four digits, while the backend keeps the full number.
        assertEquals("5678", ((TextView) card.findViewById(R.id.card_num_tv)).getText().toString());
        List<Map<String, Object>> cards = backend.where("bankCards", "ownerId", user.get("id"));
        assertEquals("6225880212345678", cards.get(0).get("number"));
    }

    @Test
    public void addingACardChecksItsFieldsAndTheNumber() {
        loginToMain(true);
        AddBankCardActivity add = start(AddBankCardActivity.class);
        click(add, R.id.commit_btn);
        assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.name_et, "王小明");
        type(add, R.id.bank_et, "招商银行");
        click(add, R.id.commit_btn);
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.card_num_et, "6225");
        click(add, R.id.commit_btn);
        waitForToast("银行卡号有误");
        assertTrue(!add.isFinishing() && backend.where("bankCards", "ownerId", SqlUtil.getUser().getId()).isEmpty());
    }

    @Test
    public void doctorEditsTheProfileAndSeesItOnReopen() throws Exception {
        MainActivity main = loginToMain(true);
        Map<String, Object> user = userOnBackend(SqlUtil.getUser().getMobile());
        DoctorEditInfoActivity edit = openEntry(main, "编辑资料", DoctorEditInfoActivity.class);

        String picture = pickPicture(edit, R.id.head_iv);
        waitForToast("修改成功");
        // The avatar url serves the picked file's content, its name, and the profile manager holds
        // the same url.
        assertEquals(picture, served(user.get("avatar")));
        assertEquals(user.get("avatar"), DemoHelper.getInstance().getUserProfileManager().getCurrentUserAvatar());

        editText(edit, R.id.nick_name_layout, "李医生");
        waitFor(() -> "李医生".equals(SqlUtil.getUser().getNickName()));
        assertEquals("李医生", user.get("nickName"));
        click(edit, R.id.doctor_level_layout);
        // Index 2 on the title wheel gives the title checked just below.
        pickOption(ShadowDialog.getLatestDialog(), 2);
        waitFor(() -> "主治医师".equals(SqlUtil.getUser().getProfessional()));
        assertEquals("主治医师", user.get("professional"));
        pickDate(edit, R.id.age_layout, 1980, 5, 20);
        waitFor(() -> "19800520".equals(SqlUtil.getUser().getBirthday()));
        assertEquals("19800520", user.get("birthday"));
        editText(edit, R.id.indications_layout, "高血压");
        waitFor(() -> "高血压".equals(SqlUtil.getUser().getGoodDisease()));
        assertEquals("高血压", user.get("goodDisease"));
        editText(edit, R.id.work_unit_tv, "市人民医院");
        waitFor(() -> "市人民医院".equals(SqlUtil.getUser().getEmploymentUnit()));
        assertEquals("市人民医院", user.get("employmentUnit"));

        DoctorEditInfoActivity again = openEntry(main, "编辑资料", DoctorEditInfoActivity.class);
        assertEquals("李医生", text(again, R.id.nick_tv));
        assertEquals("主治医师", text(again, R.id.doctor_level_tv));
        // The age is compared with Tool.getAge on the stored birthday rather than with a fixed
        // number, because it depends on today's date.
        assertEquals(Tool.getAge("19800520"), text(again, R.id.age_tv));
        assertEquals("高血压", text(again, R.id.indications_tv));
        assertEquals("市人民医院", text(again, R.id.work_unit_tv));
    }

    @Test
    public void patientEditsTheProfileAndSeesItOnReopen() throws Exception {
        MainActivity main = loginToMain(false);
        Map<String, Object> user = userOnBackend(SqlUtil.getUser().getMobile());
        PatientEditInfoActivity edit = openEntry(main, "编辑资料", PatientEditInfoActivity.class);

        String picture = pickPicture(edit, R.id.head_iv);
        waitForToast("修改成功");
        // Patient avatars are stored as the upload path joined with the picture's file name.
        assertEquals("http://203.0.113.10/upload/" + picture, user.get("avatar"));
        assertEquals(picture, served(user.get("avatar")));

        click(edit, R.id.gender_layout);
        click(popup().getContentView().findViewById(R.id.female_tv));
        // Choosing female stores sex "2".
        waitFor(() -> "2".equals(SqlUtil.getUser().getSex()));
        assertEquals("2", user.get("sex"));
        click(edit, R.id.area_layout);
        View window = popup().getContentView();
        // Clicks the first item of the province, city and area columns in that order; these first
        // entries give the area name checked below.
        for (int column : new int[]{R.id.province_lv, R.id.city_lv, R.id.area_lv}) {
            ((ListView) window.findViewById(column)).performItemClick(null, 0, 0);
        }
        click(window.findViewById(R.id.ok_tv));
        waitFor(() -> "广东省 广州市 天河区".equals(SqlUtil.getUser().getAreaName()));
        assertEquals("广东省 广州市 天河区", user.get("areaName"));
        pickDate(edit, R.id.age_layout, 1990, 7, 1);
        waitFor(() -> "19900701".equals(SqlUtil.getUser().getBirthday()));
        assertEquals("19900701", user.get("birthday"));
        editText(edit, R.id.nick_name_layout, "小明");
        waitFor(() -> "小明".equals(SqlUtil.getUser().getNickName()));
        assertEquals("小明", user.get("nickName"));

        PatientEditInfoActivity again = openEntry(main, "编辑资料", PatientEditInfoActivity.class);
        assertEquals("小明", text(again, R.id.nick_tv));
        assertEquals("女", text(again, R.id.gender_tv));
        assertEquals("广东省 广州市 天河区", text(again, R.id.area_tv));
        assertEquals(Tool.getAge("19900701"), text(again, R.id.age_tv));
    }

    @Test
    public void doctorAuthenticationNeedsEachFieldAndImageThenUploadsThem() throws Exception {
        // Submitting checks the fields in order and stops at the first one missing. No name gives
        // the name prompt; with three images in place, the fourth, medical_license_back, is
        // reported.
        MainActivity main = loginToMain(true);
        Map<String, Object> user = userOnBackend(SqlUtil.getUser().getMobile());
        DoctorEditInfoActivity edit = openEntry(main, "编辑资料", DoctorEditInfoActivity.class);
        click(edit, R.id.auth_layout);
        DoctorAuthActivity auth = next(edit, DoctorAuthActivity.class);

        click(auth, R.id.commit_btn);
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.name_et, "李四");
        type(auth, R.id.card_id_et, ID_NO);
        pickPicture(auth, R.id.card_face_layout);
        pickPicture(auth, R.id.card_back_layout);
        pickPicture(auth, R.id.medical_license_face_layout);
        click(auth, R.id.commit_btn);
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
        String license = pickPicture(auth, R.id.medical_license_back_layout);
        click(auth, R.id.commit_btn);
        waitFor(auth::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.get("nameVerified"));
        assertEquals("李四", user.get("name"));
        // license holds the url of the last image picked, the license back picture.
        assertEquals(license, served(user.get("license")));
        assertEquals(1, SqlUtil.getUser().getNameVerified());
    }

    @Test
    public void patientVerifiesIdentityAndABadIdNumberStops() throws Exception {
        MainActivity main = loginToMain(false);
        Map<String, Object> user = userOnBackend(SqlUtil.getUser().getMobile());
        PatientEditInfoActivity edit = openEntry(main, "编辑资料", PatientEditInfoActivity.class);
        click(edit, R.id.auth_layout);
        PatientAuthActivity auth = next(edit, PatientAuthActivity.class);

        fillPatientAuth(auth);
        // Overwrites the ID field with a number differing only in its last character, which the
        // form refuses before any upload.
        type(auth, R.id.card_id_et, "110105194912310021");
        click(auth, R.id.commit_btn);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.card_id_et, ID_NO);
        click(auth, R.id.commit_btn);
        waitFor(auth::isFinishing);
        assertEquals(ID_NO, user.get("idNo"));
        assertEquals("王小明", user.get("name"));
        assertEquals(1, user.get("nameVerified"));
        // idBack serves one of the picked files, whose content starts with "photo".
        assertTrue(served(user.get("idBack")).startsWith("photo"));
    }

    @Test
    public void identityFormsGoThroughWhenSentAgainAfterAnUploadFails() throws Exception {
        loginToMain(true);
        // Runs the patient form with two images and the doctor form with four; in each, the last
        // image is removed before the first send.
        sendAgainAfterAFailedUpload(start(PatientAuthActivity.class), R.id.card_face_layout, R.id.card_back_layout);
        sendAgainAfterAFailedUpload(start(DoctorAuthActivity.class), R.id.card_face_layout, R.id.card_back_layout,
                R.id.medical_license_face_layout, R.id.medical_license_back_layout);
    }

    @Test
    public void titleRowDoesNothingWhileTheTitlesAreNotLoaded() {
        MainActivity main = loginToMain(true);
        setOnline(false);
        DoctorEditInfoActivity edit = openEntry(main, "编辑资料", DoctorEditInfoActivity.class);
        click(edit, R.id.doctor_level_layout);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof OptionPicker) && !edit.isFinishing());
    }
}
