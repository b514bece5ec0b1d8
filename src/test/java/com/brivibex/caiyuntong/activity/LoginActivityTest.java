/*
 * Robolectric tests of the login flow against a test backend: the first-run guide pages, login by
 * phone and SMS code, login by account and password with "remember" and the automatic login on the
 * next start, and the company picker for a phone with two companies. Each test starts with the
 * local database file deleted and the chat client logged out, so rows and sessions from earlier
 * tests cannot leak in. The static helpers (row, type, text, click, later, toast, sms, smsCode)
 * are also imported by the other activity tests. click always idles the main looper one second
 * first, so repeated taps on one view get past the click guard.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.db.DBHelpher;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.util.Util;
import com.hyphenate.chat.EMClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // openDatabase is called only to learn the file's path, and that file is then removed.
        // Without this, guidePages would not see a first run and the row checks could read values
        // from an earlier test.
        new File(new DBHelpher(RuntimeEnvironment.getApplication()).openDatabase().getPath()).delete();
        EMClient.getInstance().logout(true);
    }

    /** A column of the local table's row where key = value. */
    static String row(String table, String key, String value, String column) {
        // Table and key are put into the SQL text and only the value is bound. For example,
        // row("caiyuntong_default_setting", "id", "1", "tel") runs "select * from
        // caiyuntong_default_setting where id=?" with "1". If no row matches, the method returns
        // null instead of throwing.
        Cursor c = new DBManager(RuntimeEnvironment.getApplication()).find("select * from " + table + " where " + key + "=?", new String[]{value});
        String s = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        return s;
    }

    static void type(LoginActivity login, String account, String pwd) {
        text(login, R.id.login_et_telephone, account);
        text(login, R.id.login_et_pwd, pwd);
    }

    public static void text(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void click(View v) {
        // The one-second idle runs on Robolectric's virtual clock before the tap. It does not
        // cover guards that count real time, which is why the password test sleeps for real.
        later();
        v.performClick();
    }

    /** Lets the click guard (NoDoubleClickListener: 1 s between clicks) pass before the same view is tapped again. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Waits for this toast (MsgToast shows from a timer thread). */
    public static void toast(String text) throws Exception {
        TestSupport.waitUntil(() -> text.equals(TestSupport.lastToast()));
    }

    /** Asks for an SMS code with the send button {@code send} and returns it once the backend made it. */
    static String sms(Activity a, int send, String phone) throws Exception {
        click(a, send);
        // The code is read again after the wait rather than inside it. A lookup that is not six
        // characters long, or that fails with IOException, counts as not ready yet.
        TestSupport.waitUntil(() -> {
            try {
                return TestSupport.smsCode(phone).length() == 6;
            } catch (IOException e) {
                return false; // 还没发出
            }
        });
        return TestSupport.smsCode(phone);
    }

    /** Phone + SMS code on a login screen in code mode. */
    static void smsCode(LoginActivity login, String phone) throws Exception {
        text(login, R.id.login_et_telephone, phone);
        text(login, R.id.login_et_pwd, sms(login, R.id.login_rl_send_code, phone));
    }

    /** First run: the splash leads to the three guide pages; the enter button shows on the last one only. */
    @Test
    public void guidePages() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Moves the main looper three virtual seconds ahead, so work the splash posted with a
        // delay runs before the next started activity is taken.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        LoginActivity login = TestSupport.next(start, LoginActivity.class);
        ViewPager pager = login.findViewById(R.id.viewpage);
        View enter = login.findViewById(R.id.login_btn_into_app);
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_leading).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // Only page index 2 of the three shows the enter button. Index 1 is checked to make sure
        // it stays hidden before the last page.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        click(login, R.id.login_btn_into_app);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_scroll).getVisibility());
        assertEquals("1", row("caiyuntong_default_setting", "id", "1", "first_install"));
    }

    /** Phone + SMS code: Global filled, the three local tables written, chat logged in, main screen opened. */
    @Test
    public void smsLogin() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        smsCode(login, "13800000001");
        click(login, R.id.login_btn_login);
        // The login reply comes back asynchronously, so the test waits for a started activity
        // before taking it as MainActivity.
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        TestSupport.next(login, MainActivity.class);
        toast("登录成功！");
        assertEquals("zhangsan01", Global.global_account);
        assertTrue(Global.global_is_sign);
        assertEquals("KH0000000001", row("base_information", "dlzzh", "zhangsan01", "khbm"));
        assertEquals("ZY0000000101", row("company_information", "dlzzh", "zhangsan01", "kjbm"));
        assertEquals("张三", row("company_information", "dlzzh", "zhangsan01", "frdb"));
        assertEquals("13800000001", row("caiyuntong_default_setting", "id", "1", "tel"));
        assertEquals("1", row("caiyuntong_default_setting", "id", "1", "is_login"));
        assertEquals("KH0000000001", EMClient.getInstance().getCurrentUser());
    }

    /** Account + password: a wrong one shows the server's message; "remember" keeps it, and the next start logs in by itself. */
    @Test
    public void passwordLoginRememberedAndAutoLogin() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv_login_pwd);
        click(login, R.id.login_rl_remember_pwd);
        type(login, "zhangsan01", "abc124");
        click(login, R.id.login_btn_login);
        toast("账号或密码错误");
        // After a wrong password no activity may be started. The later wait for a started activity
        // therefore proves the second attempt succeeded.
        assertNull(shadowOf(login).peekNextStartedActivity());
        type(login, "zhangsan01", "abc123");
        Thread.sleep(800); // 登录键 800 ms 内（真实时间）不重复提交
        click(login, R.id.login_btn_login);
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The stored password column holds an encrypted form, and decrypting it with
        // Util.aesDecrypt must give back the typed password.
        assertEquals("abc123", Util.aesDecrypt(row("caiyuntong_default_setting", "id", "1", "password")));
        String token = Global.global_token;

        // Clearing the token and id means the values seen after the next start can only come from
        // its automatic login. The same token and id "1" must appear again.
        Global.global_token = "";
        Global.global_id = "";
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.next(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(token, Global.global_token);
        assertEquals("1", Global.global_id);

        // 超时后的登录界面：密码方式带出记住的账号和密码
        LoginActivity timeout = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("mark", 1)).setup().get();
        click(timeout, R.id.login_tv_login_pwd);
        assertEquals("zhangsan01", TestSupport.text(timeout, R.id.login_et_telephone));
        assertEquals("abc123", TestSupport.text(timeout, R.id.login_et_pwd));
    }

    /** A phone with two companies gets code "3": the list pops up and the chosen company logs in. */
    @Test
    public void severalCompanies() throws Exception {
        // Starting from true lets the last assertion show that choosing this company set the flag
        // to false.
        Global.global_is_sign = true; // 本进程上次登录的是已签约企业
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        smsCode(login, "13900000009");
        click(login, R.id.login_btn_login);
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.pop_sub_listview);
        // Idles one virtual second before the list's adapter and children are read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("宁波五洲贸易有限公司", TestSupport.text(list.getChildAt(1), R.id.item_sub_tv_name));
        assertEquals("账号：wangwu02", TestSupport.text(list.getChildAt(1), R.id.item_sub_tv_account));
        // Position 1 and id 1 pick the second company in the list. Its account is the one the test
        // then expects in Global and in base_information.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        TestSupport.next(login, MainActivity.class);
        assertFalse(pop.isShowing());
        assertEquals("wangwu02", Global.global_account);
        assertEquals("KH0000000003", Global.global_khbm);
        assertFalse(Global.global_is_sign);
        assertEquals("1", row("base_information", "dlzzh", "wangwu02", "zhlb"));
    }
}
