package com.zenvenor.finddoctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.activity.LoginActivity;
import com.zenvenor.finddoctor.activity.MainActivity;
import com.zenvenor.finddoctor.backend.Backend;
import com.zenvenor.finddoctor.util.SqlUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the real activities on Robolectric against the backend stand-in, started for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared by every test in the class. It is started once before them and stopped after them.
     */
    protected static Backend backend;
    private static int nextMobile = 0;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The port comes from the backend.port system property, or is 18765 when that is not set.
        backend = Backend.start(Integer.getInteger("backend.port", 18765));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** xUtils keeps its DbManager across tests: each test starts with no stored user or history */
    @Before
    public void clearDb() throws Exception {
        SqlUtil.db.dropDb();
    }

    /** a mobile number no test has used yet */
    protected static String newMobile() {
        // Each call gives the next eleven-digit number: 13900000001, then 13900000002, and so on.
        return String.format("139%08d", ++nextMobile);
    }

    /** idles the main looper until the condition holds, while the requests run */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds, idling the looper and sleeping 20 ms between checks. The
        // failure names the last toast to show where the flow stopped.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** waits until the given activity starts one of the type (passing over others), then creates and shows it */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each intent is taken off the queue as it is read, so started intents of other types
            // are dropped for good.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // Built from the found intent so the new activity sees its extras.
        return (T) Robolectric.buildActivity(type, found[0]).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        click(view);
    }

    protected static void click(View view) {
        try {
            Thread.sleep(310); // xUtils drops an @Event click that comes within 300 ms of the last one
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
        // Runs the work the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** drags the screen's refresh layout down by dy (a refresh) or, with a negative dy, up (load more) */
    protected static void pull(Activity activity, int dy) {
        pull(activity.findViewById(R.id.refresh), dy);
    }

    protected static void pull(View refresh, int dy) {
        shadowOf(Looper.getMainLooper()).idle(); // lays out what the test scrolled
        long t = SystemClock.uptimeMillis();
        // Down at y 300, a move halfway, then up at 300 + dy. For example, dy 200 ends at 500 and
        // dy -200 ends at 100.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** scrolls the refresh layout's content to its end and drags it up, as a user asks for the next page */
    protected static void dragUp(ViewGroup refresh) {
        View content = refresh.getChildAt(0);
        // A ListView is moved to its end by selecting its last row. Other content is scrolled far
        // past its end.
        if (content instanceof ListView) {
            ((ListView) content).setSelection(((ListView) content).getCount() - 1);
        } else {
            content.scrollTo(0, 100000);
        }
        pull(refresh, -200);
    }

    /** turns the device's network connection off, or back on */
    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info means there is no active connection.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** a user made on the stand-in the way registration makes one */
    protected static String addUser(boolean doctor, String password) {
        String mobile = newMobile();
        // Type 1 is a doctor and 3 a patient, as AccountTest checks after registration and login.
        backend.addUser(doctor ? 1 : 3, mobile, password);
        return mobile;
    }

    /** logs in through LoginActivity and returns the MainActivity it opens */
    protected static MainActivity loginToMain(boolean doctor) {
        return loginToMain(addUser(doctor, "pass123"), doctor);
    }

    /** logs in as the user with this mobile and password pass123 */
    protected static MainActivity loginToMain(String mobile, boolean doctor) {
        LoginActivity login = start(LoginActivity.class);
        if (doctor) {
            // radio_2 picks the doctor login. Patients leave the role as the screen starts it.
            click(login, R.id.radio_2);
        }
        type(login, R.id.phone_et, mobile);
        type(login, R.id.pwd_et, "pass123");
        click(login, R.id.login_btn);
        // Waits out the login request and passes over any other screens LoginActivity starts
        // first.
        return next(login, MainActivity.class);
    }

    protected static Map<String, Object> userOnBackend(String mobile) {
        return backend.find("users", "mobile", mobile);
    }

    /** clicks MainActivity's entry of that name and returns the screen it opens */
    protected static <T extends Activity> T openEntry(MainActivity main, String name, Class<T> type) {
        // Every child of entry_layout must be a Button. The entry is found by its label text.
        ViewGroup entries = main.findViewById(R.id.entry_layout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals(name)) {
                click(entry);
                return next(main, type);
            }
        }
        throw new AssertionError("no entry " + name);
    }
}
