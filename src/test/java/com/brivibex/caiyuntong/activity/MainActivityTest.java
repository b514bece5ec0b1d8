/*
 * Robolectric tests of the main screen after login: the five bottom tabs and their fragments, the
 * push alias and tags, storing a chat sender as a contact, showing pushed messages, forcing the
 * user to add a login account, and logging out. Most tests log in through TestSupport.login and
 * use the same test backend as the login tests. The click, row, smsCode and toast helpers come
 * from LoginActivityTest, so taps here also idle one virtual second first. Only addLoginAccount
 * deletes the local database, because it needs a phone whose account has no login account yet.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.db.DBHelpher;
import com.brivibex.caiyuntong.dialog.CommonDialog;
import com.brivibex.caiyuntong.fragment.FragmentBusinessList;
import com.brivibex.caiyuntong.fragment.FragmentCSFX;
import com.brivibex.caiyuntong.fragment.FragmentHome;
import com.brivibex.caiyuntong.fragment.FragmentMe;
import com.brivibex.caiyuntong.fragment.FragmentServe;
import com.brivibex.caiyuntong.huanxin.db.UserDao;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.row;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.smsCode;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The five tabs each show their own fragment; login set the push tags and the chat listener keeps an incoming sender. */
    @Test
    public void tabsPushTagsAndChatListener() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        // Login must set exactly these five tags and an empty alias. The tags cover the
        // accounting, customer, agency, login account and staff codes the backend returned.
        assertEquals(new HashSet<>(Arrays.asList("YX0000000001", "KH0000000001", "DL0000000021", "zhangsan01", "ZY0000000101")),
                JPushInterface.getAliasAndTags().second);
        assertEquals("", JPushInterface.getAliasAndTags().first);

        // The two arrays go together by index: each tab in turn must leave exactly its matching
        // fragment visible. Home is clicked last, so a switch away from and back to the start tab
        // is covered.
        int[] tabs = {R.id.ll_menu_serve, R.id.ll_menu_csfx, R.id.ll_menu_follow, R.id.ll_menu_me, R.id.ll_menu_home};
        Class<?>[] shown = {FragmentServe.class, FragmentCSFX.class, FragmentBusinessList.class, FragmentMe.class, FragmentHome.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            List<Class<?>> visible = new ArrayList<>();
            for (Fragment f : main.getFragmentManager().getFragments()) {
                // Only the app's own fragments are counted, so fragments added by libraries do not
                // break the single-visible-fragment check.
                if (!f.isHidden() && f.getClass().getName().startsWith("com.brivibex")) {
                    visible.add(f.getClass());
                }
            }
            assertEquals(Arrays.asList(shown[i]), visible);
        }

        // 会计发来的第一条消息：发送者的昵称和头像存进联系人
        EMMessage message = EMMessage.createTxtSendMessage("您好，本月报表已出", "KH0000000001");
        // The message looks as if a staff member sent it to the customer. Its nickName and
        // userIcon attributes are what the listener must copy into the contact list, keyed by the
        // sender.
        message.setFrom("ZY0000000101");
        message.setAttribute("nickName", "陈静");
        message.setAttribute("userIcon", TestSupport.HOST + "/img/staff101.png");
        EMClient.getInstance().chatManager().sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("陈静", new UserDao(main).getContactList().get("ZY0000000101").getNick());
    }

    /** A message pushed to the customer's tag shows on the main screen with its extras; one for another tag, or while the screen is not in front, shows nothing. */
    @Test
    public void pushedMessageShows() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        JPushInterface.pushMessage("KH0000000001", "本月报表已出", "{\"type\":\"cwbb\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The shown text joins a message line and an extras line. The no-extras strings checked at
        // the end are therefore distinct from this one.
        assertTrue(TestSupport.showed("message : 本月报表已出\nextras : {\"type\":\"cwbb\"}\n"));

        // This push goes to a tag the logged-in customer does not have, so nothing may show for
        // it.
        JPushInterface.pushMessage("KH0000000003", "三季度报表已出", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the screen is paused, even a push to the customer's own tag must not show.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        JPushInterface.pushMessage("KH0000000001", "本月报表已出", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestSupport.showed("message : 三季度报表已出\n"));
        assertFalse(TestSupport.showed("message : 本月报表已出\n"));
    }

    /** With no login account the main screen insists on one: a malformed or taken one is refused, a good one is saved for the next start. */
    @Test
    public void addLoginAccount() throws Exception {
        // Deleting the database here removes everything, so only this test's logins exist. The
        // account created for this phone has no login account, which triggers the dialog.
        new File(new DBHelpher(RuntimeEnvironment.getApplication()).openDatabase().getPath()).delete();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        smsCode(login, "13700000005");
        click(login, R.id.login_btn_login);
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After a pause and resume, the same dialog object must still be the latest one. Otherwise
        // a second dialog would pile up.
        controller.pause().resume(); // 熄屏再亮：还是这一个对话框
        assertSame(dialog, ShadowDialog.getLatestDialog());
        ((EditText) dialog.findViewById(R.id.dialog_et_account)).setText("1234567");
        click(dialog.findViewById(R.id.dialog_add_tv_ok));
        // A seven-digit number is refused as a bad format. Then an account that already exists is
        // refused as taken. In both cases Global.global_account stays empty.
        toast("请输入正确格式登录账号");
        ((EditText) dialog.findViewById(R.id.dialog_et_account)).setText("zhangsan01");
        click(dialog.findViewById(R.id.dialog_add_tv_ok));
        toast("该登录账号已存在");
        assertEquals("", Global.global_account);

        controller.pause().resume(); // 回到主界面时再次要求
        // Refetches the latest dialog after resuming, because the resume is where the screen asks
        // again.
        dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et_account)).setText("sunqi007");
        click(dialog.findViewById(R.id.dialog_add_tv_ok));
        toast("修改成功！");
        assertFalse(dialog.isShowing());
        assertEquals("sunqi007", Global.global_account);
        // The new login account is written to the base_information row of this login, id "5". The
        // next automatic login is expected to find that row again.
        assertEquals("5", row("base_information", "dlzzh", "sunqi007", "id"));

        // 下次启动自动登录，按新账号找回登录信息
        Global.global_id = "";
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.next(again, MainActivity.class);
        assertEquals("5", Global.global_id);
    }

    /** Log out from the me tab: the server and chat sessions end, login follows, and the next start does not log in by itself. */
    @Test
    public void logOut() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        click(main, R.id.ll_menu_me);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.me_ll_tcdl);
        TestSupport.waitUntil(main::isFinishing);
        TestSupport.next(main, LoginActivity.class);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // Logging out ends the chat session and sets is_login to "0". Because of that flag, the
        // next LoginActivity stays open instead of logging in by itself.
        assertEquals("0", row("caiyuntong_default_setting", "id", "1", "is_login"));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(again.isFinishing()); // 自动登录会开主界面并关掉自己
        assertEquals("13800000001", text(again, R.id.login_et_telephone));
    }
}
