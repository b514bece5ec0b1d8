package com.brivibex.caiyuntong;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivibex.caiyuntong.activity.LoginActivity;
import com.brivibex.caiyuntong.activity.MainActivity;
import com.brivibex.caiyuntong.db.DBHelpher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend stand-in on this machine (started once per JVM, before the app's
 * Constant reads caiyuntong.host), waiting for the app's background calls, and moving on to the
 * screen an activity starts.
 */
public final class TestSupport {

    public static final String HOST;

    static {
        try {
            HOST = BackendServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A rule for each test class that starts the app's background work: after the test, it runs
     * the main looper until late answers (network, images, MsgToast's timers, the 60 s code
     * countdowns, whose sleeps it cuts short) are in, so that none reaches the next test while
     * Robolectric is setting it up.
     */
    public static final class Settle implements TestRule {
        @Override
        public Statement apply(final Statement base, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    base.evaluate();
                    long end = System.currentTimeMillis() + 5000;
                    long quietSince = System.currentTimeMillis();
                    while (System.currentTimeMillis() < end) {
                        if (!shadowOf(Looper.getMainLooper()).isIdle() || threadsBusy()) {
                            shadowOf(Looper.getMainLooper()).idle();
                            quietSince = System.currentTimeMillis();
                        } else if (System.currentTimeMillis() - quietSince > 300) {
                            return;
                        }
                        Thread.sleep(20);
                    }
                }
            };
        }

        /** Whether a timer or an app thread still runs; an app thread asleep is woken. */
        private static boolean threadsBusy() {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                Thread t = e.getKey();
                if (t == Thread.currentThread() || t.getState() == Thread.State.TERMINATED) {
                    continue;
                }
                if (t.getName().startsWith("Timer-")) {
                    busy |= t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.TIMED_WAITING;
                    continue;
                }
                StackTraceElement[] stack = e.getValue();
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith("com.brivibex.caiyuntong.")) {
                        busy = true;
                        if (stack[0].getMethodName().startsWith("sleep")) {
                            t.interrupt();
                        }
                        break;
                    }
                }
            }
            return busy;
        }
    }

    /** Puts the backend back to its seed data. */
    public static void reset() throws IOException {
        BackendServer.reset(HOST);
    }

    /**
     * Logs in on a fresh install (the local database removed) through the login screen, with an
     * account and its password as a user does (who has also allowed location); returns the main
     * screen that follows.
     */
    public static MainActivity login(String account, String pwd) throws Exception {
        SQLiteDatabase db = new DBHelpher(RuntimeEnvironment.getApplication()).openDatabase();
        db.close();
        new File(db.getPath()).delete();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens earlier steps started: the queue is the whole app's
        }
        login.findViewById(R.id.login_tv_login_pwd).performClick();
        ((EditText) login.findViewById(R.id.login_et_telephone)).setText(account);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    /** The backend's whole state, as /stub/state shows it. */
    public static JsonObject state() throws IOException {
        return JsonParser.parseString(get(HOST + "/stub/state")).getAsJsonObject();
    }

    /** The last record of the backend's list whose key has this value (null when there is none). */
    public static JsonObject record(String list, String key, String value) throws IOException {
        JsonObject found = null;
        for (JsonElement e : state().getAsJsonArray(list)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && value.equals(v.getAsString())) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    /** The SMS code the backend last made for this phone. */
    public static String smsCode(String phone) throws IOException {
        return get(HOST + "/stub/sms?dlzh=" + phone).trim();
    }

    /** The body of a page, read as text. */
    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the condition holds: OkHttp answers on its own threads and posts back to it. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of a TextView inside a view, such as a list row. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the last MsgToast shown ("" when none). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_tv_content)).getText().toString();
    }

    /** Whether a toast with this text was shown; MsgToast's timer thread may add to the list while it is read. */
    public static boolean showed(String text) {
        while (true) {
            try {
                return ShadowToast.showedToast(text);
            } catch (ConcurrentModificationException e) {
                // read it again
            }
        }
    }

    /** The screen that {@code from} started, which must be of class {@code cls}, created with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
