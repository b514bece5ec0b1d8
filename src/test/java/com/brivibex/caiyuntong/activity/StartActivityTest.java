/*
 * Drives the splash screen under Robolectric. Once the activity is set up, the test waits until
 * the default-setting row with id 1 holds a start-image URL on the test host. It then advances the
 * main looper by three seconds and expects LoginActivity to start next while the splash finishes.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.os.Looper;

import com.brivibex.caiyuntong.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.activity.LoginActivityTest.row;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The write-storage grant is in place before any activity is built, so a permission check
        // the splash makes passes instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The splash stores the start image's address from the server, and after 3 s the login screen follows. */
    @Test
    public void storesStartImageThenOpensLogin() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitUntil(() -> {
            String url = row("caiyuntong_default_setting", "id", "1", "old_start_bg_url");
            return url != null && url.startsWith(TestSupport.HOST);
        });
        // Moving the main looper's clock by 3 s lets the splash's delayed step run. Without it, no
        // next activity would have been started for the check below.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        TestSupport.next(start, LoginActivity.class);
        assertTrue(start.isFinishing());
    }
}
