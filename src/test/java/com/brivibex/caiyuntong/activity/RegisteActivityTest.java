/*
 * Tests registration opened from the login screen: the field checks and the order they run in, the
 * live password-confirm rule, server errors, the terms page, and a full sign-up whose result login
 * then uses to log in. setUp resets the backend, grants storage permission, deletes the local
 * database file and builds a fresh LoginActivity, so each test starts with no saved data. Typing,
 * clicks, toast checks and the SMS code all go through helpers in LoginActivityTest.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.db.DBHelpher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.sms;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisteActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The database is opened only to learn its file path, and then that file is deleted.
        new File(new DBHelpher(RuntimeEnvironment.getApplication()).openDatabase().getPath()).delete();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Each empty or malformed field is refused in the code's order; the terms page opens; a wrong code shows the server's message. */
    @Test
    public void fieldChecksInOrder() throws Exception {
        click(login, R.id.login_ll_registe);
        RegisteActivity reg = TestSupport.next(login, RegisteActivity.class);
        // Each row is {view id, text to type or null, toast expected after pressing register}.
        // Fields are never cleared, so each row fixes the last complaint and uncovers the next. Id
        // 0 with null means pressing register with nothing changed; any other id with null means
        // clicking that view. For example, "ab12" passes the empty check and fails the 6–20 rule
        // only once a name is given. The ten-digit phone and the tax number "9133" are refused
        // only after the terms are accepted, and "abcdef" fails because it has no digit.
        Object[][] steps = {
                {0, null, "请输入登录账号"},
                {R.id.registe_et_login_account, "ab12", "请输入姓名"},
                {R.id.registe_et_account, "赵六", "登录账号要6-20位的纯字母或数字与字母组合"},
                {R.id.registe_et_login_account, "zhaoliu01", "请输入公司名称"},
                {R.id.registe_et_company, "温州六和商贸有限公司", "请输入纳税人识别号"},
                {R.id.registe_et_people, "9133", "请输入手机号"},
                {R.id.registe_et_telephone, "1370000000", "请输入验证码"},
                {R.id.registe_et_code, "123456", "请输入密码"},
                {R.id.registe_et_pwd, "abcdef", "请输入确认密码"},
                {R.id.registe_et_config_pwd, "abcdef", "请选择同意条款！"},
                {R.id.registe_rl_accept_cluse, null, "请输入正确纳税人识别号"},
                {R.id.registe_et_people, "91330303MA2E8F9G0H", "请输入正确手机号"},
                {R.id.registe_et_telephone, "13700000003", "密码要同时包含数字，字母"},
        };
        for (Object[] step : steps) {
            if (step[1] != null) {
                text(reg, (Integer) step[0], (String) step[1]);
            } else if ((Integer) step[0] != 0) {
                click(reg, (Integer) step[0]);
            }
            click(reg, R.id.registe_btn_registe);
            toast((String) step[2]);
        }
        text(reg, R.id.registe_et_pwd, "abc123");
        text(reg, R.id.registe_et_config_pwd, "abc124");
        // The register button tracks the two password fields live: it is disabled while they
        // differ and enabled once they match.
        assertFalse(reg.findViewById(R.id.registe_btn_registe).isEnabled());
        text(reg, R.id.registe_et_config_pwd, "abc123");
        assertTrue(reg.findViewById(R.id.registe_btn_registe).isEnabled());
        click(reg, R.id.registe_btn_registe);
        // Every local check now passes, so the server checks the typed code 123456 and its own
        // message is shown.
        toast("验证码错误");
        text(reg, R.id.registe_et_pwd, "abc1234"); // 确认后又改了密码
        // Changing the password after confirming it leaves the button usable, so the mismatch is
        // caught on press, before any request, and no progress dialog stays open.
        click(reg, R.id.registe_btn_registe);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        toast("确认密码不一致");
        text(reg, R.id.registe_et_pwd, "abc123");
        // The static address is swapped here and restored in finally, so other tests keep the real
        // one.
        String url = Constant.registeUrl;
        Constant.registeUrl = TestSupport.HOST + "/introduction.jsp"; // 答的不是 JSON
        try {
            click(reg, R.id.registe_btn_registe);
            toast("注册失败！请重试！");
        } finally {
            Constant.registeUrl = url;
        }

        click(reg, R.id.registe_tv_fwtk);
        WebViewActivity terms = TestSupport.next(reg, WebViewActivity.class);
        // The terms open in a WebViewActivity whose web view must have loaded Constant.fwtkUrl.
        assertEquals(Constant.fwtkUrl, shadowOf((WebView) terms.findViewById(R.id.about_me_webview)).getLastLoadedUrl());
    }

    /** Success hands the account and password back to login, which fills them in and logs in with them. */
    @Test
    public void successBackToLogin() throws Exception {
        click(login, R.id.login_ll_registe);
        // The request is peeked before next takes it, because receiveResult later needs it to
        // match the pending request.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisteActivity reg = TestSupport.next(login, RegisteActivity.class);
        text(reg, R.id.registe_et_login_account, "zhaoliu01");
        text(reg, R.id.registe_et_account, "赵六");
        text(reg, R.id.registe_et_company, "温州六和商贸有限公司");
        text(reg, R.id.registe_et_people, "91330303MA2E8F9G0H");
        text(reg, R.id.registe_et_telephone, "13700000003");
        // The code comes from sms(), which presses the send-code button for this number.
        text(reg, R.id.registe_et_code, sms(reg, R.id.registe_rl_send_code, "13700000003"));
        text(reg, R.id.registe_et_pwd, "abc123");
        text(reg, R.id.registe_et_config_pwd, "abc123");
        click(reg, R.id.registe_rl_accept_cluse);
        click(reg, R.id.registe_btn_registe);
        Handler handler = ReflectionHelpers.getField(reg, "mRegistHandler"); // 注册途中验证码倒计时走了一秒
        int tick = ReflectionHelpers.getStaticField(RegisteActivity.class, "HANDLER_MASSAGE_UPDATE_CODE_UI");
        // One countdown message is delivered by hand while the request is in flight; the progress
        // dialog must still be showing after it.
        handler.dispatchMessage(handler.obtainMessage(tick));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitUntil(reg::isFinishing);
        toast("注册成功！");
        // The screen finishes with result code 1, which carries the account and password back to
        // login.
        assertEquals(1, shadowOf(reg).getResultCode());

        // Handing that result to login fills the account field and switches login to the password
        // method, so pressing login needs no typing.
        shadowOf(login).receiveResult(request, 1, shadowOf(reg).getResultIntent());
        assertEquals("zhaoliu01", text(login, R.id.login_et_telephone));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_rl_login_method_pwd).getVisibility());
        click(login, R.id.login_btn_login);
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The login answer sets Global's company and phone from the new account.
        assertEquals("温州六和商贸有限公司", Global.global_gsmc);
        assertEquals("13700000003", Global.global_telephone);
    }
}
