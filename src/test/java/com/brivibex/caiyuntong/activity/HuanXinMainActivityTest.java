/*
 * Tests the chat screens built on the Hyphenate client, whose EMClient instance is shared across
 * tests. Before each test, zhangsan01 logs in and the chat-list activity is set up. `tearDown`
 * removes both activities' message listeners, resets `Global.isOtherActivity` and pauses any chat
 * the test left open. `receive` injects a message from a staff account, `conversation` finds a row
 * in the conversation list by name, and `loginChat` switches the chat login to another user.
 */
package com.brivibex.caiyuntong.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.bean.ContactsBean;
import com.brivibex.caiyuntong.dialog.CommonDialog;
import com.brivibex.caiyuntong.huanxin.db.UserDao;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

import org.junit.After;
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

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuanXinMainActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private MainActivity main;
    private ActivityController<HuanXinMainActivity> hxc;
    private HuanXinMainActivity hx;
    /**
     * Stays null unless a test leaves a chat open, so `tearDown` pauses only a chat that was not
     * already paused.
     */
    private ActivityController<ChatActivity> chat;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.login("zhangsan01", "abc123");
        // Built with an intent aimed at `main`, so the chat list starts as if opened from the main
        // screen.
        hxc = Robolectric.buildActivity(HuanXinMainActivity.class, new Intent(main, HuanXinMainActivity.class)).setup();
        hx = hxc.get();
    }

    @After
    public void tearDown() {
        // 静态的聊天服务里不留本测试的监听者和前台聊天界面
        EMClient.getInstance().chatManager().removeMessageListener(main.messageListener);
        EMClient.getInstance().chatManager().removeMessageListener(hx.messageListener);
        Global.isOtherActivity = true;
        if (chat != null) {
            chat.pause();
        }
    }

    /** The staff list (phones decrypted) opens a chat with the one tapped, saved as a contact; one's own entry is refused. */
    @Test
    public void staffListOpensChat() throws Exception {
        hx.findViewById(R.id.chat_rl_contacts).performClick();
        // The staff list dialog appears only after an asynchronous load, so the test waits until
        // the latest dialog is a CommonDialog.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView staff = (ListView) dialog.findViewById(R.id.dialog_contacts_listview);
        assertEquals(3, staff.getCount());
        // The first entry's phone number is already decrypted by the time the list holds it.
        assertEquals("13700000101", ((ContactsBean) staff.getItemAtPosition(0)).getYDDH());
        View row = staff.getAdapter().getView(0, null, staff);
        assertEquals("陈静", text(row, R.id.item_contact_tv_name));
        row.findViewById(R.id.item_contact_ll_all).performClick();
        Intent intent = shadowOf(hx).getNextStartedActivity();
        // The chat is addressed by the staff member's lower-cased code, and the same key finds the
        // saved contact.
        assertEquals("zy0000000101", intent.getStringExtra("userId"));
        EaseUser saved = new UserDao(RuntimeEnvironment.getApplication()).getContactList().get("zy0000000101");
        assertEquals("陈静", saved.getNick());
        assertTrue(saved.getAvatar().endsWith("/img/staff101.png"));

        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        assertEquals("陈静", text(chat.get().findViewById(android.R.id.content), R.id.chat_tv_title));
        text(chat.get(), R.id.chat_et_content, "您好，想咨询开票");
        chat.get().findViewById(R.id.chat_tv_send).performClick();
        // Sending puts exactly one message in the chat's list.
        assertEquals(1, ((ListView) chat.get().findViewById(R.id.chat_listview)).getCount());
        chat.pause();
        chat = null;
        // The chat list is paused and resumed before it is read, so its conversation rows are
        // rebuilt after the sent message.
        hxc.pause().resume();
        View conversation = conversation("陈静");
        assertEquals("您好，想咨询开票", text(conversation, R.id.item_conversation_tv_msg));

        // 以该专员的账号登录聊天时，点自己被拒绝
        loginChat("zy0000000101");
        // The row is rebuilt after the chat login changes; tapping it now matches the logged-in
        // chat user and is refused.
        row = staff.getAdapter().getView(0, null, staff);
        row.findViewById(R.id.item_contact_ll_all).performClick();
        assertTrue(TestSupport.showed("不能和自己聊天"));
        Intent next = shadowOf(hx).getNextStartedActivity();
        assertTrue(next == null || next.getComponent() == null);// 至多是首页先前的权限请求
    }

    /**
     * A message from another account reaches both listeners: the sender is saved as a contact, the
     * conversation list shows it unread, and a notice is posted (by the chat list while it shows, by
     * the main screen otherwise) whose tap opens the chat with that sender.
     */
    @Test
    public void incomingMessageNotifies() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        receive("报表已出，请查看");
        assertEquals("刘洋", new UserDao(RuntimeEnvironment.getApplication()).getContactList().get("zy0000000102").getNick());
        View conversation = conversation("刘洋");
        assertEquals("1", text(conversation, R.id.item_conversation_tv_unread));
        // While the chat list is showing, only one notice is posted for the message, although both
        // listeners receive it.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        manager.cancelAll();
        // Stopping the chat list leaves the main screen's listener to post the next notice.
        hxc.pause().stop();
        receive("税款已确认");
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("刘洋: 税款已确认", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notice's pending intent holds the intent that opens the chat with the sender.
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(notice.contentIntent).getSavedIntent()).setup();
        assertEquals("刘洋", text(chat.get().findViewById(android.R.id.content), R.id.chat_tv_title));
        // The chat holds both received messages, and opening it clears every posted notice.
        assertEquals(2, ((ListView) chat.get().findViewById(R.id.chat_listview)).getCount());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** A text message from staff member 刘洋 to the logged-in account, as the chat service delivers it. */
    private static void receive(String text) {
        // The message is created for the current user, and its sender is then overwritten, so it
        // is handled as incoming; idling the looper runs the listener callbacks.
        EMMessage message = EMMessage.createTxtSendMessage(text, EMClient.getInstance().getCurrentUser());
        message.setFrom("zy0000000102");
        message.setAttribute("nickName", "刘洋");
        message.setAttribute("userIcon", TestSupport.HOST + "/img/staff102.png");
        message.setAttribute("userid", "zy0000000102");
        EMClient.getInstance().chatManager().sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The conversation list's row of the contact with this name. */
    private View conversation(String name) {
        // Each row is built with `getView` rather than read from laid-out children, so every entry
        // is searched; if no name matches, an AssertionError is thrown.
        ListView list = (ListView) hx.findViewById(R.id.conversation_listview);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.item_conversation_tv_name))) {
                return row;
            }
        }
        throw new AssertionError("no conversation with " + name);
    }

    private static void loginChat(String user) {
        try {
            // `createAccount` throws when the user already exists, so the exception is ignored and
            // the login is tried either way.
            EMClient.getInstance().createAccount(user, "111111");
        } catch (HyphenateException e) {
            // 已注册
        }
        // The callbacks are empty, so this method does not wait for the login to finish.
        EMClient.getInstance().login(user, "111111", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

}
