/*
 * Tests the forgotten-password flow started from the login screen. `sms` requests a code for the
 * phone number and returns it. A code known to be wrong is tried first and then the real one, and
 * finally logging in with the new password shows that the change reached the back end.
 */
package com.brivibex.caiyuntong.activity;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.sms;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Phone + SMS code sets a new password (a wrong code shows the server's message); the account then logs in with it. */
    @Test
    public void resetPasswordThenLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv_forget_pwd);
        ForgetPwdActivity forget = TestSupport.next(login, ForgetPwdActivity.class);
        text(forget, R.id.forget_pwd_et_telephone, "13800000001");
        String code = sms(forget, R.id.forget_pwd_rl_send_code, "13800000001");
        // Chooses a code that must differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        text(forget, R.id.forget_pwd_et_code, code.equals("000000") ? "111111" : "000000");
        text(forget, R.id.forget_pwd_et_pwd, "abc789");
        text(forget, R.id.forget_pwd_et_config_pwd, "abc789");
        click(forget, R.id.forget_pwd_btn_commit);
        toast("验证码错误");
        // After a wrong code the screen stays open, so the same form can be resubmitted.
        assertFalse(forget.isFinishing());
        text(forget, R.id.forget_pwd_et_code, code);
        click(forget, R.id.forget_pwd_btn_commit);
        toast("密码重置成功！");
        // The toast appears before the screen finishes, so the finish is polled.
        TestSupport.waitUntil(forget::isFinishing);

        TestSupport.login("zhangsan01", "abc789");
        // Global id "1" after this login shows the reset password belongs to zhangsan01.
        assertEquals("1", Global.global_id);
    }
}
