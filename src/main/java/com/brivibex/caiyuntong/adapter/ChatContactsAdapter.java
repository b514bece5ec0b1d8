/*
 * Lists contacts, each with a round avatar and a name, and a tap opens a chat with that contact.
 * Before ChatActivity starts, the tap saves the contact as an EaseUser through UserDao, with the
 * bean's avatar and name. A tap on the signed-in user's own row shows a toast instead. The self
 * check, the chat extra and the saved user all use the bean's ZYDM value lower-cased as the chat
 * id.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.MyApplication;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.ChatActivity;
import com.brivibex.caiyuntong.bean.ContactsBean;
import com.brivibex.caiyuntong.huanxin.db.UserDao;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.view.GlideCircleTransform;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;

public class ChatContactsAdapter extends BaseAdapter {
    private Context mContext;
    private List<ContactsBean> mlist = null;
    /**
     * The list is kept by reference and must be non-null, since getCount reads its size.
     */
    public ChatContactsAdapter(Context context, List<ContactsBean> list){
        mContext = context;
        mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(viewHolder == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_contacts,null);
            viewHolder.llAll = (LinearLayout) view.findViewById(R.id.item_contact_ll_all);
            viewHolder.imgLogo = (ImageView) view.findViewById(R.id.item_contact_img_logo);
            viewHolder.tvName = (TextView) view.findViewById(R.id.item_contact_tv_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ContactsBean bean = mlist.get(position);
        // Glide loads the getYGTX value asynchronously and shapes it with GlideCircleTransform.
        // The row is returned before the image arrives.
        Glide.with(mContext).load(bean.getYGTX()).transform(new GlideCircleTransform(mContext, 0,
                mContext.getResources().getColor(R.color.transparent))).into(viewHolder.imgLogo);
        viewHolder.tvName.setText(bean.getZYXM());
        // Each bind sets a new listener on the row. The listener reads the bean at the captured
        // position only when the row is tapped.
        viewHolder.llAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // getZYDM must not be null, because it is lower-cased next. For example, "Anna01"
                // becomes "anna01" before it is compared with the current user.
                String username = mlist.get(position).getZYDM();
                // The self check uses the lower-case form, the chat id of the saved user below.
                if(username.toLowerCase().equals(EMClient.getInstance().getCurrentUser())) {
                    Toast.makeText(mContext, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    // The chat id and the display name go to ChatActivity as the extras userId and
                    // usermc.
                    intent.putExtra("userId", username.toLowerCase());
                    intent.putExtra("usermc", mlist.get(position).getZYXM());
                    // 将创建的user保存至本地数据库
                    EaseUser user = new EaseUser(username.toLowerCase());
                    user.setAvatar(mlist.get(position).getYGTX());
                    user.setNick(mlist.get(position).getZYXM());
                    // UserDao is built on the application object, not on mContext. The contact is
                    // written before startActivity is called.
                    UserDao dao = new UserDao(MyApplication.getInstance());
                    dao.saveContact(user);
                    mContext.startActivity(intent);
                }
            }
        });
        return view;
    }

    public class ViewHolder{
        public LinearLayout llAll;
        public ImageView imgLogo;
        public TextView tvName;
    }
}
