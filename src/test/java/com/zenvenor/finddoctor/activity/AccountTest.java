/*
 * Drives the account screens end to end on Robolectric against the backend that AppTestBase
 * starts, covering registration, password login, QQ and WeChat login, and password reset. Each
 * test types and clicks, then checks the toast, the record on the backend, the user stored through
 * SqlUtil and the shared preferences. Checks made before any request are asserted at once; server
 * replies are awaited with waitFor or waitForToast.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.Tool;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    @Test
    public void registerAsDoctorThenLoginOpensMain() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.register_tv);
        // Registration is started for a result, so the test builds RegisterActivity from that
        // intent and later hands its result back to login.
        Intent registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = org.robolectric.Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        // radio2 picks the doctor role, which the backend records as type 1 further down.
        click(register, R.id.radio2);

        click(register, R.id.login_btn);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.phone_et, "12345");
        click(register, R.id.send_code_btn);
        // A malformed number is rejected before any request, so the toast is asserted without
        // waiting.
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());

        String mobile = newMobile();
        type(register, R.id.phone_et, mobile);
        click(register, R.id.send_code_btn);
        waitForToast("验证码已发送");
        // Types a code that is sure to differ from the one sent: 111111 if the backend sent
        // 000000, otherwise 000000.
        type(register, R.id.code_et, "000000".equals(backend.smsCode(mobile)) ? "111111" : "000000");
        click(register, R.id.login_btn);
        // The empty password is reported before the wrong code is checked, so this toast comes at
        // once.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.pwd_et, "secret1");
        click(register, R.id.login_btn);
        // With a password filled in, the request goes out and the server rejects the code.
        waitForToast("验证码错误");

        type(register, R.id.code_et, backend.smsCode(mobile));
        click(register, R.id.login_btn);
        waitFor(register::isFinishing);
        assertEquals(1, userOnBackend(mobile).get("type"));

        // Handing RESULT_OK and the register screen's result intent to login makes it continue to
        // MainActivity as the new user.
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        MainActivity main = next(login, MainActivity.class);
        assertEquals(mobile, SqlUtil.getUser().getMobile());
        // The isDoctor flag in shared preferences follows the role picked at registration.
        assertTrue(Tool.getBooleanShared(main, "isDoctor"));
    }

    @Test
    public void registerOpensTheAgreement() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.register_tv);
        RegisterXieYiActivity agreement = next(register, RegisterXieYiActivity.class);
        assertEquals("用户注册协议", ((TextView) agreement.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void loginChecksItsFieldsAndThePassword() {
        String mobile = addUser(false, "right1");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_btn);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_et, "2000");
        click(login, R.id.login_btn);
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_et, mobile);
        click(login, R.id.login_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.pwd_et, "wrong1");
        click(login, R.id.login_btn);
        waitForToast("用户名或密码错误");
        // A failed login starts no activity and stores no user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SqlUtil.getUser());
    }

    @Test
    public void patientLoginStoresTheUserButNotThePassword() {
        MainActivity main = loginToMain(false);
        assertNotNull(SqlUtil.getUser().getId());
        // Type 3 is the type addUser gives a non-doctor.
        assertEquals(3, SqlUtil.getUser().getType());
        assertNull(SqlUtil.getUser().getPassword());
        // The password is kept neither in the stored user nor in shared preferences, which return
        // an empty string.
        assertEquals("", Tool.getStringShared(main, "password"));
        assertEquals("找医生", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void qqLoginWithoutMobileBindsAPhoneThenChoosesAFunction() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.qq_login_btn);
        TiePhoneActivity tie = next(login, TiePhoneActivity.class);

        click(tie, R.id.commit_btn);
        // Committing with every field empty reports the missing code first.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String mobile = newMobile();
        type(tie, R.id.new_phone_et, mobile);
        click(tie, R.id.send_code_btn_1);
        waitForToast("验证码已发送");
        type(tie, R.id.code_et_1, backend.smsCode(mobile));
        click(tie, R.id.commit_btn);
        PatientChooseFunctionActivity choose = next(tie, PatientChooseFunctionActivity.class);
        assertEquals(mobile, SqlUtil.getUser().getMobile());

        click(choose, R.id.find_health_tv);
        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The find-health button opens MainActivity with the extra find set to 1.
        assertEquals(1, intent.getIntExtra("find", 0));
        // A fresh screen is started to check that the find-doctor button also reaches
        // MainActivity.
        PatientChooseFunctionActivity again = start(PatientChooseFunctionActivity.class);
        click(again, R.id.find_doctor_tv);
        next(again, MainActivity.class);
    }

    @Test
    public void wechatLoginWithoutGenderBindsAPhone() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.wx_login_btn);
        TiePhoneActivity tie = next(login, TiePhoneActivity.class);
        assertEquals("手机绑定", text(tie, R.id.title));
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        String mobile = addUser(true, "old123");
        LoginActivity login = start(LoginActivity.class);
        // radio_2 logs in as a doctor, matching the doctor user made above.
        click(login, R.id.radio_2);
        click(login, R.id.forget_pwd_tv);
        Intent forgetIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        ForgetPwdActivity forget = org.robolectric.Robolectric.buildActivity(ForgetPwdActivity.class, forgetIntent).setup().get();
        type(forget, R.id.phone_et, mobile);
        click(forget, R.id.send_code_btn);
        waitForToast("验证码已发送");
        type(forget, R.id.code_et, backend.smsCode(mobile));
        type(forget, R.id.pwd_et, "new456");
        click(forget, R.id.login_btn);
        waitFor(forget::isFinishing);
        assertEquals("new456", userOnBackend(mobile).get("password"));

        // As with registration, handing the reset screen's OK result back to login logs the doctor
        // in and opens MainActivity.
        shadowOf(login).receiveResult(forgetIntent, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        MainActivity main = next(login, MainActivity.class);
        assertEquals(mobile, SqlUtil.getUser().getMobile());
        assertTrue(Tool.getBooleanShared(main, "isDoctor"));
    }
}
