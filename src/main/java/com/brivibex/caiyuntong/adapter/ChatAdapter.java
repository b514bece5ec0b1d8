/*
 * Shows customer-service messages in a RecyclerView, using one of two row layouts depending on
 * each ItemModel's type. replaceAll swaps the whole list and records the context that binding uses
 * for Glide; addAll appends and animates only the new rows. Every item's object is treated as a
 * ChatModel that supplies the time, the text and an icon for Glide.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.ChatModel;
import com.brivibex.caiyuntong.bean.ItemModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 客服留言列表：1001 为代理机构的消息（左侧），1002 为自己的消息（右侧）
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    /**
     * These match ItemModel.type, which getItemViewType returns directly, so they double as
     * RecyclerView view types.
     */
    public static final int TYPE_AGENCY = 1001;
    public static final int TYPE_OWN = 1002;

    private Context mContext;
    /**
     * The adapter owns this list. Callers' items are copied into it, so later additions to or
     * removals from the caller's list do not change what is shown.
     */
    private ArrayList<ItemModel> dataList = new ArrayList<>();

    /**
     * 替换全部消息，list 为 null 时清空
     */
    public void replaceAll(ArrayList<ItemModel> list, Context context) {
        // mContext is set only here, and onBindViewHolder passes it to Glide, so replaceAll must
        // run before any row is bound.
        mContext = context;
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        // A full reset refreshes every row, because the old and new lists are unrelated.
        notifyDataSetChanged();
    }

    /**
     * 追加消息到末尾
     */
    public void addAll(ArrayList<ItemModel> list) {
        if (list != null && list.size() > 0) {
            // With 5 rows already shown and 3 appended, start is 5 and rows 5 to 7 are reported as
            // inserted.
            int start = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).type;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_AGENCY, including an unexpected one, gets the own-message
        // layout.
        int layout = viewType == TYPE_AGENCY ? R.layout.list_item_chat_agency : R.layout.list_item_chat_own;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // Both row types are cast to ChatModel; getIcon goes to Glide unchanged.
        ChatModel model = (ChatModel) dataList.get(position).object;
        holder.tvTime.setText(model.getTime());
        holder.tvContent.setText(model.getContent());
        Glide.with(mContext).load(model.getIcon()).into(holder.imgIcon);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTime, tvContent;

        ChatViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.item_chat_img_icon);
            tvTime = (TextView) itemView.findViewById(R.id.item_chat_tv_time);
            tvContent = (TextView) itemView.findViewById(R.id.item_chat_tv_content);
        }
    }
}
