package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.database.Cursor;
import android.os.Looper;

import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.db.DBManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The splash stores the start image's address from the server, and after 3 s the login screen follows. */
    @Test
    public void storesStartImageThenOpensLogin() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitUntil(() -> {
            Cursor c = new DBManager(start).find("select * from caiyuntong_default_setting where id= ?", new String[]{"1"});
            boolean stored = c.moveToFirst() && c.getString(c.getColumnIndex("old_start_bg_url")).startsWith(TestSupport.HOST);
            c.close();
            return stored;
        });
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        TestSupport.next(start, LoginActivity.class);
        assertTrue(start.isFinishing());
    }
}
