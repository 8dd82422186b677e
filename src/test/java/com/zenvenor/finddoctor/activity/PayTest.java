/*
 * Exercises the consultation payment screen. Opened with a doctor's ids, it creates an order in
 * status 2 for the logged-in patient. Paying then either leaves the order unpaid, or, when the
 * next payment is set to answer paid, moves it to status 5, records an income and opens the
 * success screen. payConsultation is package-visible so other tests can reuse the whole paid path.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class PayTest extends AppTestBase {

    /** PayActivity as the doctor's page opens it for a new doctor; the doctor is user of the order */
    private static PayActivity openPay(Map<String, Object> doctor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        // id carries the doctor's ownerId and doctorId the user id; orders are then looked up by
        // ownerId and incomes by user id.
        intent.putExtra("id", (String) doctor.get("ownerId"));
        intent.putExtra("doctorId", (String) doctor.get("id"));
        intent.putExtra("name", "王医生");
        intent.putExtra("level", "医生");
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** the logged-in patient pays a consultation with the doctor, Alipay answering paid; returns the success screen */
    static PaySuccessActivity payConsultation(Map<String, Object> doctor) {
        // Counts the doctor's orders first, so the wait below knows the screen made a new order
        // rather than finding an older one, and that the price 30.00 is shown before paying.
        int orders = backend.where("orders", "doctorId", doctor.get("ownerId")).size();
        PayActivity pay = openPay(doctor);
        waitFor(() -> backend.where("orders", "doctorId", doctor.get("ownerId")).size() > orders && text(pay, R.id.price).equals("30.00"));
        long settled = System.currentTimeMillis() + 300; // the new order's id comes back through the main looper
        waitFor(() -> System.currentTimeMillis() > settled);
        PayTask.payNext();
        click(pay, R.id.pay);
        return next(pay, PaySuccessActivity.class);
    }

    private Map<String, Object> orderOf(Map<String, Object> doctor) {
        // Waits until any order exists for the doctor and takes the first one, so it assumes the
        // test created only one.
        waitFor(() -> !backend.where("orders", "doctorId", doctor.get("ownerId")).isEmpty());
        return backend.where("orders", "doctorId", doctor.get("ownerId")).get(0);
    }

    @Test
    public void alipayAnsweringUnpaidLeavesTheOrderUnpaid() {
        loginToMain(false);
        Map<String, Object> doctor = userOnBackend(addUser(true, "doc123"));
        PayActivity pay = openPay(doctor);
        waitFor(() -> text(pay, R.id.price).equals("30.00"));
        Map<String, Object> order = orderOf(doctor);
        assertEquals("2", order.get("orderStatus"));
        assertEquals("王医生", text(pay, R.id.name));

        click(pay, R.id.pay);
        waitFor(() -> "4".equals(order.get("payType")));
        long settled = System.currentTimeMillis() + 500; // Alipay's answer comes back through the main looper
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("2", order.get("orderStatus"));
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void paidOrderOpensPaySuccess() {
        loginToMain(false);
        Map<String, Object> doctor = userOnBackend(addUser(true, "doc123"));
        PaySuccessActivity success = payConsultation(doctor);
        Map<String, Object> order = orderOf(doctor);
        assertEquals("王医生", text(success, R.id.name));
        assertEquals("5", order.get("orderStatus"));
        assertNotNull(order.get("payTime"));
        // The income row is keyed by the doctor's user id and holds 3000, the full order amount.
        assertEquals(3000L, backend.find("incomes", "doctorId", doctor.get("id")).get("money"));
    }

    @Test
    public void notLoggedInGoesToLogin() {
        // With no one logged in, the pay screen goes to LoginActivity and creates no order for the
        // doctor.
        Map<String, Object> doctor = userOnBackend(addUser(true, "doc123"));
        PayActivity pay = openPay(doctor);
        next(pay, LoginActivity.class);
        assertEquals(0, backend.where("orders", "doctorId", doctor.get("ownerId")).size());
    }
}
