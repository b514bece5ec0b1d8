/*
 * Covers signing for an unsigned company: reaching the sign screen through the home tile's dialog
 * or from the me tab, submitting an application, and the local checks that block bad input. The
 * backend's sign records, read through sign, confirm what was submitted, and a second login shows
 * the signed state in Global and in the local company table.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Looper;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.row;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignActivity2Test {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // 新进程：登录不把已签约改回 false（signed.id 为空时沿用上次的值），Global 在测试间留着
        Global.global_is_sign = false;
    }

    /** 后台记下的企业 khbm 的签约申请（最后一条），没有为 null */
    private static JsonObject sign(String khbm) throws Exception {
        return TestSupport.record("signs", "khbm", khbm);
    }

    /** 未签约账号点签约才能用的功能 → NotSignDialog → 签约；申请到后台，再登录即已签约，功能打开 */
    @Test
    public void signsFromNotSignDialogThenSignedScreensOpen() throws Exception {
        MainActivity main = TestSupport.login("wangwu02", "abc123");
        assertFalse(Global.global_is_sign);
        // While unsigned, this home tile shows a dialog instead of opening its screen.
        main.findViewById(R.id.home_ll_yjsf).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.not_sign_tv_to_sign).performClick();
        // Pressing the dialog's to-sign view closes the dialog and starts the sign screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        final SignActivity2 sign = TestSupport.next(main, SignActivity2.class);
        // The state label fills in asynchronously, so the test polls until it shows the unsigned
        // text.
        TestSupport.waitUntil(() -> text(sign, R.id.sign_tv_state).equals("签约状态：未签约"));
        // The company name field comes prefilled.
        assertEquals("宁波五洲贸易有限公司", text(sign, R.id.sign_et_gsmc));

        text(sign, R.id.sign_et_frdb, "王五");
        text(sign, R.id.sign_et_sfzhm, "330201199001011234");
        text(sign, R.id.sign_et_sjhm, "13900000009");
        text(sign, R.id.sign_et_email, "wuzhou@example.com");
        sign.findViewById(R.id.sign_tv_commit).performClick();
        TestSupport.waitUntil(() -> text(sign, R.id.sign_tv_state).equals("签约状态：待审核"));
        toast("签约申请已提交");
        // The application is recorded under the company code, not under the login account.
        JsonObject sent = sign("KH0000000003");
        assertEquals("王五", sent.get("frdb").getAsString());
        assertEquals("wuzhou@example.com", sent.get("email").getAsString());

        // 再登录：回复的 signed 解密后存进本机企业表，签约才能用的页面打开
        main = TestSupport.login("wangwu02", "abc123");
        // Only after logging in again is the signed flag set.
        assertTrue(Global.global_is_sign);
        assertEquals("王五", row("company_information", "dlzzh", "wangwu02", "frdb"));
        assertEquals("330201199001011234", row("company_information", "dlzzh", "wangwu02", "sfzhm"));
        main.findViewById(R.id.home_ll_yjsf).performClick();
        // Once signed, the same tile opens YJSFActivity directly.
        assertEquals(YJSFActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** 从“我的”进签约：缺法定代表人、身份证号不对、手机号不对都不提交 */
    @Test
    public void refusesIncompleteSign() throws Exception {
        MainActivity main = TestSupport.login("wangwu02", "abc123");
        main.findViewById(R.id.ll_menu_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_ll_wyqy).performClick();
        final SignActivity2 sign = TestSupport.next(main, SignActivity2.class);
        TestSupport.waitUntil(() -> text(sign, R.id.sign_tv_state).equals("签约状态：未签约"));

        // Each row has exactly one bad field: an empty representative, a 17-digit ID number (18
        // pass, as the other rows show), or a 10-digit phone. The last column is the toast
        // expected.
        String[][] cases = {{"", "330201199001011234", "13900000009", "请输入法定代表人"},
                {"王五", "33020119900101123", "13900000009", "请输入正确身份证号码"},
                {"王五", "330201199001011234", "1390000000", "请输入正确手机号码"}};
        for (String[] k : cases) {
            text(sign, R.id.sign_et_frdb, k[0]);
            text(sign, R.id.sign_et_sfzhm, k[1]);
            text(sign, R.id.sign_et_sjhm, k[2]);
            click(sign.findViewById(R.id.sign_tv_commit));
            toast(k[3]);
        }
        // None of the three tries reached the backend.
        assertEquals(null, sign("KH0000000003"));
    }
}
