/*
 * Lists the chat SDK's conversations, newest first, naming each peer by a locally saved nickname
 * and showing the last message digest and the unread count. onCreateView builds the list and its
 * adapter, and refresh reloads contacts and conversations into mList, which the adapter reads
 * directly. A Context must be supplied through setContext before the view is used, because row
 * inflation and item clicks go through mContext. Tapping a row opens ChatActivity with the
 * conversation id and the display name.
 */
package com.brivibex.caiyuntong.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.ChatActivity;
import com.brivibex.caiyuntong.huanxin.util.HuanXinModel;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信会话列表：每个会话的联系人、最后一条消息和未读数，点击进入聊天
 */
public class ConversationListFragment extends Fragment {

    private Context mContext;
    private ListView mListView;
    private ConversationAdapter mAdapter;
    /**
     * Shared by refresh and the adapter. It is cleared and refilled in place, so the adapter
     * always holds the same list reference.
     */
    private List<EMConversation> mList = new ArrayList<>();
    /**
     * Replaced on every refresh, and getName looks peers up here by account.
     */
    private Map<String, EaseUser> mContacts = new HashMap<>();

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_conversation_list, container, false);
        mListView = (ListView) view.findViewById(R.id.conversation_listview);
        mListView.setEmptyView(view.findViewById(R.id.conversation_tv_empty));
        mAdapter = new ConversationAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes mList directly, because the adapter is backed by that list.
                String userId = mList.get(position).conversationId();
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("usermc", getName(userId));
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从聊天返回时未读数已变
        refresh();
    }

    /*重新读取会话，最近有消息的在前；界面未创建时不处理*/
    public void refresh() {
        if (mAdapter == null) {
            return;
        }
        // Contacts are reread from the local store on each refresh, so newly saved nicknames
        // appear.
        mContacts = new HuanXinModel(mContext).getContactList();
        mList.clear();
        // getAllConversations returns a map. Only its values are kept, and they stay in map order
        // until the sort below.
        mList.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        // Sorts in descending order of last message time. For example, with a at 100 and b at 200,
        // compare returns Long.compare(200, 100) = 1, so b comes first.
        Collections.sort(mList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        // Notifies only after both contacts and conversations are rebuilt, so every row sees
        // matching data.
        mAdapter.notifyDataSetChanged();
    }

    /*联系人昵称，未保存时为账号*/
    private String getName(String userId) {
        EaseUser user = mContacts.get(userId);
        return user != null ? user.getNick() : userId;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so an id moves to a different conversation when refresh
            // reorders the list.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled rows are reused as they are. Every text and the badge visibility are reset
            // below, so no stale content remains.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_conversation, viewGroup, false);
            }
            EMConversation conversation = mList.get(position);
            ((TextView) view.findViewById(R.id.item_conversation_tv_name)).setText(getName(conversation.conversationId()));
            ((TextView) view.findViewById(R.id.item_conversation_tv_msg)).setText(
                    EaseCommonUtils.getMessageDigest(conversation.getLastMessage(), mContext));
            TextView tvUnread = (TextView) view.findViewById(R.id.item_conversation_tv_unread);
            int unread = conversation.getUnreadMsgCount();
            tvUnread.setText(String.valueOf(unread));
            // A count of zero hides the badge, so a recycled row that showed a count loses it.
            tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
