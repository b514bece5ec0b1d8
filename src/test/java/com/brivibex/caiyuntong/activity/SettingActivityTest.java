/*
 * Tests the settings area and its sub-screens (password, phone, name and sub-accounts) for a
 * sub-account and for the main account, and how each one reacts once the server session is gone.
 * The static helpers form a chain: settings logs in and opens the screen, and open waits in
 * started for the intent a screen fired and builds the target from it. rowText and confirmRow act
 * on row views that the list's adapter builds afresh. Backend records read through account let
 * each change be checked on the server side as well as on screen, and timedOut holds the shared
 * time-out checks.
 */
package com.brivibex.caiyuntong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.util.MD5;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.sms;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** The backend's account record with this login account (null when there is none). */
    static JsonObject account(String dlzzh) throws Exception {
        return TestSupport.record("accounts", "dlzzh", dlzzh);
    }

    /** Logs in and opens settings from the me tab. */
    static ActivityController<SettingActivity> settings(String account, String pwd) throws Exception {
        MainActivity main = TestSupport.login(account, pwd);
        click(main, R.id.ll_menu_me);
        // Switching tabs posts work to the main looper; idling lets the me page exist before its
        // setting row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.me_ll_setting);
        return open(main, SettingActivity.class);
    }

    /** The screen {@code from} started, kept with its controller (skipping permission requests). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) throws Exception {
        // The target is built from the captured intent, so Robolectric takes it through its full
        // setup.
        return Robolectric.buildActivity(cls, started(from, cls)).setup();
    }

    static Intent started(Activity from, Class<?> cls) throws Exception {
        // A one-slot array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        Intent[] intent = new Intent[1];
        TestSupport.waitUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so intents with no component
            // are dropped and polling goes on until an explicit one arrives.
            Intent i = shadowOf(from).getNextStartedActivity();
            intent[0] = i != null && i.getComponent() != null ? i : null;
            return intent[0] != null;
        });
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** The login screen that a "2" answer opens: with mark 1, after the time-out toast. */
    static Intent timedOut(Activity a) throws Exception {
        Intent intent = started(a, LoginActivity.class);
        // getIntExtra falls back to 0, so a missing mark fails this check.
        assertEquals(1, intent.getIntExtra("mark", 0));
        toast("登录超时，请重新登录");
        return intent;
    }

    public static String rowText(ListView list, int position, int id) {
        // The row view is built straight from the adapter with no view to recycle, so the list
        // does not need to be laid out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Clicks a row's icon and confirms the dialog it asks. */
    static void confirmRow(ListView list, int position, int icon) {
        // The icon clicked belongs to a row the adapter has just built, not the row on screen; the
        // click opens a dialog whose OK view is pressed next.
        click(list.getAdapter().getView(position, null, list).findViewById(icon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_tv_ok));
    }

    /** A sub-account sees only "change password" and changes its own; the main account lists, adds, resets and deletes sub-accounts. */
    @Test
    public void subAccounts() throws Exception {
        SettingActivity set = settings("lisi0001", "000000").get();
        // Logging in with the initial password 000000 first shows a reminder toast.
        toast("登录成功！您使用的是初始密码000000。为了您的安全请尽快修改密码");
        assertEquals("子账号信息", text(set, R.id.setting_tv_zhxx));
        // A sub-account sees none of these: adding sub-accounts, the sub-account list, changing
        // the name or changing the phone.
        for (int id : new int[]{R.id.setting_img_add_sub_account, R.id.setting_rl_sub_account, R.id.setting_rl_change_name, R.id.setting_rl_change_tel}) {
            assertEquals(View.GONE, set.findViewById(id).getVisibility());
        }
        click(set, R.id.setting_rl_change_pwd);
        ChangePassWordActivity pwd = open(set, ChangePassWordActivity.class).get();
        assertEquals("lisi0001", text(pwd, R.id.change_pwd_telephone));
        text(pwd, R.id.change_pwd_old_pwd, "000000");
        text(pwd, R.id.change_pwd_new_pwd, "lisi1234");
        text(pwd, R.id.change_pwd_config_pwd, "lisi1234");
        click(pwd, R.id.change_pwd_btn_commit);
        toast("修改成功！");
        assertTrue(pwd.isFinishing());
        // Passwords are stored as MD5 of the UTF-8 text, so the check compares hashes.
        assertEquals(MD5.getMD5ForUTF8("lisi1234"), account("lisi0001").get("dlmm").getAsString());

        // A second login, this time as the main account, supplies the settings screen tested from
        // here on.
        set = settings("zhangsan01", "abc123").get();
        ListView list = set.findViewById(R.id.setting_lv_sub_account_listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("lisi0001", rowText(list, 0, R.id.item_tv_account));
        assertEquals("李四", rowText(list, 0, R.id.item_tv_sub_name));

        click(set, R.id.setting_img_add_sub_account);
        // The request is peeked before open consumes it, because receiveResult needs it below.
        Intent request = shadowOf(set).peekNextStartedActivityForResult().intent;
        AddSubAccountActivity add = open(set, AddSubAccountActivity.class).get();
        text(add, R.id.login_et_account, "zhaoba01");
        text(add, R.id.login_et_name, "赵八");
        click(add, R.id.add_tv_save);
        toast("添加子账号成功");
        assertEquals(2, shadowOf(add).getResultCode());
        // The new sub-account gets the initial password 000000, stored hashed.
        assertEquals(MD5.getMD5ForUTF8("000000"), account("zhaoba01").get("dlmm").getAsString());
        // Only result code 2 is delivered, with no data, and that alone makes settings reload its
        // list to two rows.
        shadowOf(set).receiveResult(request, 2, null);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);

        // Row 0 is still the first sub-account; its change icon resets that account's password
        // from the one set above back to the hash of 000000.
        confirmRow(list, 0, R.id.item_img_sub_change);
        TestSupport.waitUntil(() -> MD5.getMD5ForUTF8("000000").equals(account("lisi0001").get("dlmm").getAsString()));
        // Deleting row 0 removes the first sub-account's record and leaves the added one as the
        // only row.
        confirmRow(list, 0, R.id.item_img_sub_delete);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("zhaoba01", rowText(list, 0, R.id.item_tv_account));
        assertNull(account("lisi0001"));
    }

    /** The main account changes its password (a wrong old one shows the server's message), its phone and its name. */
    @Test
    public void passwordPhoneName() throws Exception {
        ActivityController<SettingActivity> controller = settings("zhangsan01", "abc123");
        SettingActivity set = controller.get();
        click(set, R.id.setting_rl_change_pwd);
        ChangePassWordActivity pwd = open(set, ChangePassWordActivity.class).get();
        text(pwd, R.id.change_pwd_old_pwd, "abc999");
        text(pwd, R.id.change_pwd_new_pwd, "abc456");
        // The confirm mismatch is caught locally, before the server ever checks the old password.
        text(pwd, R.id.change_pwd_config_pwd, "abc4567");
        click(pwd, R.id.change_pwd_btn_commit);
        toast("确认密码不一致");
        text(pwd, R.id.change_pwd_config_pwd, "abc456");
        click(pwd, R.id.change_pwd_btn_commit);
        // With the confirm fixed, the wrong old password reaches the server, and its message is
        // shown.
        toast("原密码错误");
        text(pwd, R.id.change_pwd_old_pwd, "abc123");
        click(pwd, R.id.change_pwd_btn_commit);
        toast("修改成功！");
        assertTrue(pwd.isFinishing());
        assertEquals(MD5.getMD5ForUTF8("abc456"), account("zhangsan01").get("dlmm").getAsString());

        click(set, R.id.setting_rl_change_tel);
        ChangeTelephoneActivity tel = open(set, ChangeTelephoneActivity.class).get();
        // The current phone is shown for reading only; the SMS code goes to the new number.
        assertEquals("13800000001", text(tel, R.id.change_telephone_et_telephone));
        text(tel, R.id.change_telephone_et_new_telephone, "13800000011");
        text(tel, R.id.change_telephone_et_code, sms(tel, R.id.change_telephone_rl_new_send_code, "13800000011"));
        click(tel, R.id.change_telephone_btn_commit);
        TestSupport.waitUntil(tel::isFinishing);
        // The new phone is saved in the account's dlzh field, and the new name below in yhmc.
        assertEquals("13800000011", account("zhangsan01").get("dlzh").getAsString());

        click(set, R.id.setting_rl_change_name);
        ChangeNameActivity name = open(set, ChangeNameActivity.class).get();
        text(name, R.id.change_name_et_name, "张三丰");
        // The name screen's commit button uses the same id as the password screen's.
        click(name, R.id.change_pwd_btn_commit);
        TestSupport.waitUntil(name::isFinishing);
        assertEquals("张三丰", account("zhangsan01").get("yhmc").getAsString());

        // The labels are expected to show the new name and phone after a pause/resume cycle.
        controller.pause().resume();
        assertEquals("张三丰", text(set, R.id.setting_tv_name));
        assertEquals("13800000011", text(set, R.id.setting_tv_telephone));
    }

    /** A "2" (session over) from each settings job opens login with mark 1; logging in there returns to the screen, which works again. */
    @Test
    public void timeoutLogsInAgainAndReturns() throws Exception {
        SettingActivity set = settings("zhangsan01", "abc123").get();
        ListView list = set.findViewById(R.id.setting_lv_sub_account_listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // The key from this login is kept so the test can show that the later login issues a
        // different one.
        String appkey = Global.global_appkey;
        TestSupport.reset(); // 服务器上的会话没了

        click(set, R.id.setting_rl_change_name);
        ChangeNameActivity name = open(set, ChangeNameActivity.class).get();
        text(name, R.id.change_name_et_name, "张三丰");
        click(name, R.id.change_pwd_btn_commit);
        // Each sub-screen in turn must answer the lost session with the time-out toast and a login
        // intent with mark 1.
        timedOut(name);
        click(set, R.id.setting_rl_change_pwd);
        ChangePassWordActivity pwd = open(set, ChangePassWordActivity.class).get();
        text(pwd, R.id.change_pwd_old_pwd, "abc123");
        text(pwd, R.id.change_pwd_new_pwd, "abc456");
        text(pwd, R.id.change_pwd_config_pwd, "abc456");
        click(pwd, R.id.change_pwd_btn_commit);
        timedOut(pwd);
        click(set, R.id.setting_rl_change_tel);
        ChangeTelephoneActivity tel = open(set, ChangeTelephoneActivity.class).get();
        text(tel, R.id.change_telephone_et_new_telephone, "13800000011");
        text(tel, R.id.change_telephone_et_code, "123456");
        click(tel, R.id.change_telephone_btn_commit);
        timedOut(tel);
        click(set, R.id.setting_img_add_sub_account);
        AddSubAccountActivity add = open(set, AddSubAccountActivity.class).get();
        text(add, R.id.login_et_account, "zhaoba01");
        text(add, R.id.login_et_name, "赵八");
        click(add, R.id.add_tv_save);
        timedOut(add);
        // A delete from the settings list hits the same time-out; its login intent is the one that
        // timedOut(set) reads below.
        confirmRow(list, 0, R.id.item_img_sub_delete);

        // The login screen is built from that intent, and logging in by password there finishes
        // it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, timedOut(set)).setup().get();
        click(login, R.id.login_tv_login_pwd);
        LoginActivityTest.type(login, "zhangsan01", "abc123");
        click(login, R.id.login_btn_login);
        TestSupport.waitUntil(login::isFinishing);
        assertTrue(!appkey.equals(Global.global_appkey));
        // With the session restored, the same delete now goes through and empties the list.
        confirmRow(list, 0, R.id.item_img_sub_delete);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertNull(account("lisi0001"));
    }
}
