/*
 * Tests the feedback screen opened from the "me" tab: blank input is refused on the device, and
 * real input is posted to the test back end and then the screen closes. `feedback` reads the back
 * end's feedback array and gives an empty array when the key is absent, so the count can be
 * checked before anything is sent.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Looper;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static JsonArray feedback() throws Exception {
        JsonObject s = TestSupport.state();
        return s.has("feedback") ? s.getAsJsonArray("feedback") : new JsonArray();
    }

    /** 从“我的”进反馈：空内容不提交；有内容则发到后台，确认后关闭 */
    @Test
    public void sendsFeedbackAndRefusesEmpty() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.ll_menu_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_ll_wyfk).performClick();
        final FeedBackActivity fb = TestSupport.next(main, FeedBackActivity.class);

        // Three spaces are refused like empty input, so the check ignores surrounding whitespace.
        text(fb, R.id.feedback_et_content, "   ");
        fb.findViewById(R.id.feedback_tv_commit).performClick();
        toast("请输入反馈内容");
        assertFalse(fb.isFinishing());

        text(fb, R.id.feedback_et_content, "报表能否按季度导出？");
        text(fb, R.id.feedback_et_contact, "13800000001");
        // After a second of idling the back end still holds no feedback, which shows nothing is
        // sent before commit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, feedback().size());
        fb.findViewById(R.id.feedback_tv_commit).performClick();
        // The submission completes asynchronously, and the screen finishes only once it has
        // succeeded.
        TestSupport.waitUntil(() -> fb.isFinishing());
        toast("提交成功，感谢您的反馈！");
        // The stored entry carries the content, the contact and the logged-in account as dlzzh.
        JsonObject sent = feedback().get(0).getAsJsonObject();
        assertEquals("报表能否按季度导出？", sent.get("fknr").getAsString());
        assertEquals("13800000001", sent.get("lxfs").getAsString());
        assertEquals("zhangsan01", sent.get("dlzzh").getAsString());
    }
}
