/*
 * Shows the Hyphenate conversation with one userId and sends text messages into it. onCreate
 * resolves the title from the intent, or from the saved contact nickname, and fetches the
 * conversation. onResume registers a message listener and refreshes; onPause removes the listener.
 * Sending and receiving both end in refresh, which reloads every conversation message into
 * mMessageList, marks them read and scrolls to the end. The adapter draws each row from that list.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.huanxin.util.HuanXinModel;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信单聊：显示与 userId 的会话，发送文字消息
 */
public class ChatActivity extends BaseActivity {

    private String mUserId;
    /**
     * Read from the "chatType" extra with default 1; only sendText uses it.
     */
    private int mChatType;// 1 单聊，2 群聊，3 聊天室
    private EMConversation mConversation;
    private List<EMMessage> mMessageList = new ArrayList<>();
    private ChatMessageAdapter mAdapter;

    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private ListView mListView;
    private EditText metContent;
    private TextView mtvSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mUserId = getIntent().getStringExtra("userId");
        mChatType = getIntent().getIntExtra("chatType", 1);
        String name = getIntent().getStringExtra("usermc");
        if (TextUtils.isEmpty(name)) {
            // 从通知进入时没有名称，用保存的联系人昵称
            EaseUser user = new HuanXinModel(this).getContactList().get(mUserId);
            // Falls back to the raw userId as title when no contact with that id is saved.
            name = user != null ? user.getNick() : mUserId;
        }
        mConversation = EMClient.getInstance().chatManager().getConversation(mUserId);
        // 打开聊天，清除新消息通知
        EaseUI.getInstance().getNotifier().reset();
        initViews(name);
        onClick();
    }

    private void initViews(String name) {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.chat_tv_title);
        mListView = (ListView) findViewById(R.id.chat_listview);
        metContent = (EditText) findViewById(R.id.chat_et_content);
        mtvSend = (TextView) findViewById(R.id.chat_tv_send);
        mtvTitle.setText(name);
        mAdapter = new ChatMessageAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = metContent.getText().toString();
                // Empty input is ignored, but whitespace-only text is sent as typed.
                if (content.length() > 0) {
                    sendText(content);
                    metContent.setText("");
                }
            }
        });
    }

    private void sendText(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, mUserId);
        // Any value other than 2 or 3 keeps the chat type createTxtSendMessage gave the message.
        if (mChatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (mChatType == 3) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        // 对方收到消息时读取的昵称、头像和账号
        message.setAttribute(Constant.USER_NAME, Global.global_yhmc);
        message.setAttribute(Constant.HEAD_IMAGE_URL, Global.global_grtx);
        message.setAttribute(Constant.USER_ID, EMClient.getInstance().getCurrentUser());
        EMClient.getInstance().chatManager().sendMessage(message);
        // Refreshes right after sendMessage so the new message shows at once.
        refresh();
    }

    /*重新读取会话消息并标为已读，滚到最后一条*/
    private void refresh() {
        // Clears the list and refills it rather than appending, so a send followed by a receive
        // does not show messages twice.
        mMessageList.clear();
        mMessageList.addAll(mConversation.getAllMessages());
        mConversation.markAllMessagesAsRead();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mMessageList.size() - 1);
    }

    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // 其他会话的消息：本页在前台时 MainActivity 不提醒，由这里提醒
                if (!mUserId.equals(message.getFrom()) && !mUserId.equals(message.getTo())) {
                    EaseUI.getInstance().getNotifier().onNewMsg(message);
                    EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
                }
            }
            // refresh touches views, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while the screen is resumed. Messages that arrive while
        // paused are picked up by the refresh below, which reloads the whole conversation.
        EaseUI.getInstance().pushActivity(this);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    protected void onPause() {
        // Removes the listener before popping the activity, the reverse of the order in onResume.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EaseUI.getInstance().popActivity(this);
        super.onPause();
    }

    /*消息列表：自己发的靠右，对方的靠左*/
    private class ChatMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessageList.size();
        }

        @Override
        public Object getItem(int i) {
            return mMessageList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.list_item_chat, viewGroup, false);
            }
            EMMessage message = mMessageList.get(position);
            // A message counts as sent by this user when its sender equals the logged-in account;
            // those rows are aligned right, all others left.
            boolean isSend = TextUtils.equals(message.getFrom(), EMClient.getInstance().getCurrentUser());
            ((LinearLayout) view.findViewById(R.id.item_chat_ll_all)).setGravity(isSend ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) view.findViewById(R.id.item_chat_tv_name)).setText(message.getStringAttribute(Constant.USER_NAME, message.getFrom()));
            ((TextView) view.findViewById(R.id.item_chat_tv_content)).setText(EaseCommonUtils.getMessageDigest(message, ChatActivity.this));
            return view;
        }
    }
}
