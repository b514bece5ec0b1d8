/*
 * Robolectric tests of the message centre and the screens it opens: notices with read marks,
 * system messages, service notices by type, the fee notice that jumps to orders, an expired
 * session, failed loads, and the pay screen. setUp logs in, taps the home screen's message button
 * with a plain performClick, and takes the centre that opens. Lists fill asynchronously from the
 * test backend, so each test waits for an adapter or a row count before reading rows. Rows are
 * drawn with adapter.getView(position, null, list), which builds a fresh view for the assertions.
 */
package com.brivibex.caiyuntong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.bean.ServeMessageBean;
import com.brivibex.caiyuntong.fragment.FragmentCSFX;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private MainActivity main;
    private MessageCenterActivity centre;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.home_ll_xx).performClick();
        centre = TestSupport.next(main, MessageCenterActivity.class);
    }

    /** The home button opens the centre; each row opens its screen, the chat row the web chat page. */
    @Test
    public void rowsOpenTheirScreens() {
        int[] rows = {R.id.msg_center_rl_tztg, R.id.msg_center_rl_khfw, R.id.msg_center_rl_fwtz, R.id.msg_center_rl_xtxx, R.id.msg_center_rl_pay};
        Class<?>[] screens = {MessageTZTGActivity.class, MessageCenterChatActivity.class, MessageServeListActivity.class,
                MessageListActivity.class, WebViewActivity.class};
        Intent intent = null;
        // getNextStartedActivity removes the intent it returns, so each pass sees only the screen
        // its own row opened. After the loop, intent holds the last row's intent, the web chat
        // page.
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            intent = shadowOf(centre).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        Bundle web = intent.getExtras();
        // The chat URL must carry the customer, agency and login account from the login.
        assertTrue(web.getString("URL").contains("lzdm=KH0000000001&jgbm=DL0000000021&dlzh=zhangsan01"));
        assertTrue(web.getBoolean("isChat"));
        assertEquals("会话", web.getString("title"));
    }

    /** Notices show unread dots; opening one shows it and marks it read, and back reloads the list without its dot. */
    @Test
    public void noticeMarkedReadOnOpen() throws Exception {
        centre.findViewById(R.id.msg_center_rl_tztg).performClick();
        MessageTZTGActivity tztg = TestSupport.next(centre, MessageTZTGActivity.class);
        final ListView list = (ListView) tztg.findViewById(R.id.msg_listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // The backend has two notices for this customer. The first is unread, so its dot shows;
        // the second is already read, so its dot is hidden.
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, dot(list, 0));
        assertEquals(View.GONE, dot(list, 1));
        list.performItemClick(null, 0, 0);
        // Peeks the request before TestSupport.next takes the activity. The same intent is later
        // handed back through receiveResult, so the list screen sees it as the result of its own
        // request.
        Intent open = shadowOf(tztg).peekNextStartedActivityForResult().intent;
        MessageItemActivity item = TestSupport.next(tztg, MessageItemActivity.class);
        assertTrue(shadowOf((WebView) item.findViewById(R.id.msg_webview)).getLastLoadData().data.contains("汇算清缴"));
        // Waits until the backend records one read mark for the opened notice, before going back.
        TestSupport.waitUntil(() -> read("GG0000000001").size() == 1);
        item.findViewById(R.id.back).performClick();
        assertTrue(item.isFinishing());
        // The old adapter is kept so the wait below can notice when the reload puts in a new one.
        final Object before = list.getAdapter();
        shadowOf(tztg).receiveResult(open, shadowOf(item).getResultCode(), null);
        TestSupport.waitUntil(() -> list.getAdapter() != before);
        assertEquals(View.GONE, dot(list, 0));

        // a reload that finds no notices keeps the list shown, and its rows still open
        String agency = Global.global_dljgbm;
        // An agency code with no notices makes the reload find nothing. The finally block puts the
        // real code back even if the toast never appears, so later steps still use the real
        // agency.
        Global.global_dljgbm = "DL0000000099";
        try {
            shadowOf(tztg).receiveResult(open, 2, null);
            toast("暂无消息");
        } finally {
            Global.global_dljgbm = agency;
        }
        // The rows from before the empty reload are still shown and still open, as the first
        // notice's id in the next intent proves.
        list.performItemClick(null, 0, 0);
        assertEquals("GG0000000001", shadowOf(tztg).getNextStartedActivity().getStringExtra("msg_id"));
    }

    /** System messages list the account's reminders, newest first; a tap shows the message without marking anything. */
    @Test
    public void systemMessageOpens() throws Exception {
        centre.findViewById(R.id.msg_center_rl_xtxx).performClick();
        MessageListActivity messages = TestSupport.next(centre, MessageListActivity.class);
        final ListView list = (ListView) messages.findViewById(R.id.msg_listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("税费提醒", text(row, R.id.msg_item_tv_xtxx));
        assertEquals("本月纳税申报截止日为15日", text(row, R.id.msg_item_tv_context));
        row.findViewById(R.id.msg_item_rl_all).performClick();
        Intent intent = shadowOf(messages).peekNextStartedActivity();
        // A system message opens with no msg_id extra. That is why nothing is marked read for it,
        // unlike a notice.
        assertNull(intent.getStringExtra("msg_id"));
        MessageItemActivity item = TestSupport.next(messages, MessageItemActivity.class);
        assertTrue(shadowOf((WebView) item.findViewById(R.id.msg_webview)).getLastLoadData().data.contains("15日"));
    }

    /** Each service notice but type 05 opens its details, drawn in the layout of its type. */
    @Test
    public void serviceNoticeDetailsByType() throws Exception {
        // Each type code is mapped to the view id of a field in that type's detail row and the
        // text the field must show. Type 05 is missing from the map because it opens orders
        // instead of details.
        Map<String, Object[]> expect = new HashMap<>();
        expect.put("01", new Object[]{R.id.item_01_tv_now_serve_content, "电话回访，确认本月票据已收齐。"});
        expect.put("02", new Object[]{R.id.item_02_tv_zy, "陈静"});
        expect.put("03", new Object[]{R.id.item_03_tv_skfs, "按月付款"});
        expect.put("04", new Object[]{R.id.item_03_tv_title, "合同审核提醒"});
        expect.put("06", new Object[]{R.id.item_tv_title, "费用审核提醒"});
        expect.put("07", new Object[]{R.id.item_tv_title, "纳税提醒"});
        expect.put("08", new Object[]{R.id.item_07_tv_sz, "增值税"});
        expect.put("09", new Object[]{R.id.item_08_tv_lrb, "已录入"});
        int count = 0;
        // The loop has no bound of its own. It stops when i reaches the row count of a freshly
        // opened list. Each pass opens a new list because of the click guard.
        for (int i = 0; ; i++) {
            // 列表一秒内只响应一次点击：每行用新打开的列表
            MessageServeListActivity serve = Robolectric.buildActivity(MessageServeListActivity.class).setup().get();
            final ListView list = (ListView) serve.findViewById(R.id.serve_msg_listview);
            TestSupport.waitUntil(() -> list.getAdapter() != null);
            if (i == list.getCount()) {
                break;
            }
            ServeMessageBean bean = (ServeMessageBean) list.getItemAtPosition(i);
            View item = list.getAdapter().getView(i, null, list);
            // The row's type, time and content views are joined and checked against the bean's
            // type name, send date and content.
            assertEquals(bean.getFwtzlxmc() + bean.getXxfsrq() + bean.getXxnr(), text(item, R.id.item_serve_tv_type)
                    + text(item, R.id.item_serve_tv_time) + text(item, R.id.item_serve_tv_content));
            if ("05".equals(bean.getFwtzlxdm())) {
                continue;
            }
            list.performItemClick(null, i, i);
            MessageServeDetailsActivity details = TestSupport.next(serve, MessageServeDetailsActivity.class);
            final ListView rows = (ListView) details.findViewById(R.id.serve_msg_details_listview);
            TestSupport.waitUntil(() -> rows.getCount() > 0);
            View row = rows.getAdapter().getView(0, null, rows);
            Object[] e = expect.get(bean.getFwtzlxdm());
            // The type code is the assertion message, so a failure names the type whose detail row
            // was wrong.
            assertEquals(bean.getFwtzlxdm(), e[1], text(row, (Integer) e[0]));
            assertEquals(bean.getXxfsrq(), text(row, R.id.item_serve_msg_tv_time));
            count++;
        }
        // Only non-05 rows that opened details are counted. The total must match the map's eight
        // entries, so every expected type must have shown up in the list.
        assertEquals(expect.size(), count);
    }

    /** A type-05 notice closes the centre and the old main screen and opens the main screen on the orders tab. */
    @Test
    public void feeNoticeOpensOrders() throws Exception {
        centre.findViewById(R.id.msg_center_rl_fwtz).performClick();
        MessageServeListActivity serve = TestSupport.next(centre, MessageServeListActivity.class);
        final ListView list = (ListView) serve.findViewById(R.id.serve_msg_listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        int i = 0;
        // Looks for the first row with type code 05.
        while (!"05".equals(((ServeMessageBean) list.getItemAtPosition(i)).getFwtzlxdm())) {
            i++;
        }
        list.performItemClick(null, i, i);
        // The tap must finish the old main screen, the centre and the service list together. Only
        // the new main screen opened from the intent is left.
        assertTrue(main.isFinishing() && centre.isFinishing() && serve.isFinishing());
        Intent intent = shadowOf(serve).getNextStartedActivity();
        assertEquals("jump_order", intent.getStringExtra("mark"));
        MainActivity orders = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (Fragment f : orders.getFragmentManager().getFragments()) {
            // Every fragment must be visible exactly when it is the FragmentCSFX, the orders tab.
            // The next check makes sure this loop did not pass on an empty list.
            assertEquals(f.getClass().getSimpleName(), f instanceof FragmentCSFX, f.isVisible());
        }
        assertFalse(orders.getFragmentManager().getFragments().isEmpty());
    }

    /** When the server no longer knows the session, the screen says so and opens the login screen with mark 1. */
    @Test
    public void expiredSessionOpensLogin() throws Exception {
        // Reset runs after setUp's login, so the notice screen below sends its request with a
        // session from before the reset.
        TestSupport.reset();
        centre.findViewById(R.id.msg_center_rl_tztg).performClick();
        MessageTZTGActivity tztg = TestSupport.next(centre, MessageTZTGActivity.class);
        TestSupport.waitUntil(() -> "登录超时，请重新登录".equals(TestSupport.lastToast()));
        Intent login = shadowOf(tztg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must open with mark 1, the value LoginActivityTest uses for the timeout
        // login screen.
        assertEquals(1, login.getIntExtra("mark", 0));
    }

    /** A reply that is no JSON object, or an unknown service notice, closes the progress. */
    @Test
    public void failedLoadsCloseTheProgress() throws Exception {
        // The three list URLs are saved and all pointed at a page whose reply is not a JSON
        // object. The finally block restores them, so the real URLs come back even if a wait
        // fails.
        String[] urls = {Constant.messageTZTGUrl, Constant.messageUrl, Constant.ltxxListUrl};
        Constant.messageTZTGUrl = Constant.messageUrl = Constant.ltxxListUrl = TestSupport.HOST + "/introduction.jsp";
        try {
            for (Class<? extends Activity> screen : Arrays.asList(MessageTZTGActivity.class, MessageListActivity.class, MessageCenterChatActivity.class)) {
                Robolectric.buildActivity(screen).setup();
                // Each screen's progress dialog must close on its own after the bad reply.
                TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            Constant.messageTZTGUrl = urls[0];
            Constant.messageUrl = urls[1];
            Constant.ltxxListUrl = urls[2];
        }
        // Type 01 with a message code the backend does not know must also close the progress and
        // show the no-messages toast.
        Intent unknown = new Intent().putExtra("fwtzdm", "01").putExtra("xxbm", "XX0000000099");
        Robolectric.buildActivity(MessageServeDetailsActivity.class, unknown).setup();
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        toast("暂无消息");
    }

    /** The pay screen's buttons: pay opens the payment types, back closes it. */
    @Test
    public void payScreenButtons() {
        MessagePayActivity pay = Robolectric.buildActivity(MessagePayActivity.class).setup().get();
        pay.findViewById(R.id.msg_pay_tv_config_pay).performClick();
        assertEquals(PayTypeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        pay.findViewById(R.id.back).performClick();
        assertTrue(pay.isFinishing());
    }

    private static int dot(ListView list, int position) {
        // Returns the visibility of the unread dot in a freshly built row for the given position.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.item_img_point).getVisibility();
    }

    /** The backend's read marks of a notice. */
    private static JsonArray read(String id) throws Exception {
        // Looks up the backend's notice record whose TZTGID equals the id and returns its "read"
        // array.
        return TestSupport.record("notices", "TZTGID", id).getAsJsonArray("read");
    }

}
