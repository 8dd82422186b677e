package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.SqlUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class ProfileTest extends AppTestBase {

    private static final String ID_NO = "11010519491231002X";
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
        Files.write(picture.toPath(), picture.getName().getBytes(StandardCharsets.UTF_8));
        picture.setLastModified(System.currentTimeMillis() + pictures * 1000L);
        click(activity, viewId);
        return picture.getName();
    }

    /** the file the stand-in serves at the url */
    private static String served(Object url) throws Exception {
        try (InputStream in = new URL(String.valueOf(url)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** fills the identity form and its ID images on a PatientAuthActivity */
    private static void fillPatientAuth(PatientAuthActivity auth) throws Exception {
        type(auth, R.id.name_et, "王小明");
        type(auth, R.id.card_id_et, ID_NO);
        pickPicture(auth, R.id.card_face_layout);
        pickPicture(auth, R.id.card_back_layout);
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
        assertEquals(1, user.get("nameVerified"));

        type(add, R.id.name_et, "王小明");
        type(add, R.id.bank_et, "招商银行");
        type(add, R.id.card_num_et, "6225880212345678");
        click(add, R.id.commit_btn);
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        BankCardListActivity again = openEntry(main, "银行卡", BankCardListActivity.class);
        waitFor(() -> again.findViewById(R.id.card_list_layout).getVisibility() == View.VISIBLE);
        View card = ((ListView) again.findViewById(R.id.listview)).getAdapter().getView(0, null, null);
        assertEquals("招商银行", ((TextView) card.findViewById(R.id.bank_name_tv)).getText().toString());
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
}
