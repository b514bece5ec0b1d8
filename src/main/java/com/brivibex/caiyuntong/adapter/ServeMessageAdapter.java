/*
 * Binds service-notice beans to rows showing the notice type name, the send date and the content
 * text. Rows are recycled through a ViewHolder kept in the view tag, and the list is held by
 * reference, so callers refresh the adapter after changing it.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.ServeMessageBean;

import java.util.List;

/**
 * 服务通知列表：类型名称、发送日期、内容
 */
public class ServeMessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<ServeMessageBean> mlist;

    public ServeMessageAdapter(Context context, List<ServeMessageBean> list) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row root's XML layout size is not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_message, null);
            holder.tvType = (TextView) view.findViewById(R.id.item_serve_tv_type);
            holder.tvTime = (TextView) view.findViewById(R.id.item_serve_tv_time);
            holder.tvContent = (TextView) view.findViewById(R.id.item_serve_tv_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Strings from the bean are set unchanged; no formatting or null substitution happens
        // here.
        ServeMessageBean bean = mlist.get(i);
        holder.tvType.setText(bean.getFwtzlxmc());
        holder.tvTime.setText(bean.getXxfsrq());
        holder.tvContent.setText(bean.getXxnr());
        return view;
    }

    class ViewHolder {
        public TextView tvType, tvTime, tvContent;
    }
}
