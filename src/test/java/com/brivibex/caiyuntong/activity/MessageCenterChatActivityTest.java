/*
 * Robolectric tests of the customer-service chat screen, reached from the main screen through the
 * message centre as a user would. setUp logs in and opens the chat, and the tests check the
 * history layout, sending a line, and removing an emoji from the input. The rows helper waits for
 * an exact row count and then idles briefly, so that content and iconOnRight can read laid-out
 * view holders.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterChatActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private MessageCenterChatActivity chat;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.home_ll_xx).performClick();
        MessageCenterActivity centre = TestSupport.next(main, MessageCenterActivity.class);
        centre.findViewById(R.id.msg_center_rl_khfw).performClick();
        chat = TestSupport.next(centre, MessageCenterChatActivity.class);
    }

    /** History puts the agency's lines left and the user's right; a sent line shows at once and is kept by the server. */
    @Test
    public void historyThenSend() throws Exception {
        // The history has two lines: the user's question, with its icon on the right, and the
        // agency's answer, with its icon on the left.
        RecyclerView list = rows(chat, 2);
        assertEquals("你好，上个月的报表什么时候出？", content(list, 0));
        assertTrue(iconOnRight(list, 0));
        assertEquals("您好，本周五前会录入完成，届时可在财务报表中查看。", content(list, 1));
        assertTrue(!iconOnRight(list, 1));
        EditText input = (EditText) chat.findViewById(R.id.et_content);
        input.setText("发票已经寄出");
        chat.findViewById(R.id.tvSend).performClick();
        // Sending clears the input and adds the row straight away, before the backend has replied.
        assertEquals("", input.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        // Waits until the backend's chat array holds four entries before a fresh screen reloads
        // the history. The sent line is then row index 2 of three.
        TestSupport.waitUntil(() -> TestSupport.state().getAsJsonArray("chat").size() == 4);
        RecyclerView again = rows(Robolectric.buildActivity(MessageCenterChatActivity.class).setup().get(), 3);
        assertEquals("发票已经寄出", content(again, 2));
        assertTrue(iconOnRight(again, 2));
    }

    /** An emoji typed into the input is taken out again. */
    @Test
    public void emojiRemoved() {
        EditText input = (EditText) chat.findViewById(R.id.et_content);
        input.getText().insert(input.getSelectionStart(), "好");
        // Inserts a surrogate pair at the cursor. Only the earlier character "好" may remain in the
        // text.
        input.getText().insert(input.getSelectionStart(), "\uD83D\uDE00");
        assertEquals("好", input.getText().toString());
    }

    /** The chat list once it holds n rows, laid out. */
    private static RecyclerView rows(MessageCenterChatActivity chat, int n) throws Exception {
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.recylerView);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == n);
        // A short virtual idle lets the RecyclerView lay out, so findViewHolderForAdapterPosition
        // returns holders for the rows.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return list;
    }

    private static String content(RecyclerView list, int position) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.item_chat_tv_content);
    }

    private static boolean iconOnRight(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The icon counts as right-aligned when its left edge is past half the row width.
        return row.findViewById(R.id.item_chat_img_icon).getLeft() > row.getWidth() / 2;
    }
}
