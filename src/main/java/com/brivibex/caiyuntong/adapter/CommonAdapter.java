/*
 * Shows each CommonBean's name in a one-line row for a selection list. The code BM is not
 * displayed; callers get the bean back through getItem at the clicked position.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;

import java.util.List;

/**
 * 通用选择列表（CommonListDialog），每行显示一个名称
 */
public class CommonAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommonBean> mlist;

    public CommonAdapter(Context context, List<CommonBean> list) {
        mContext = context;
        mlist = list;
    }

    @Override
    public int getCount() {
        // The list is held by reference, not copied.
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
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_common, null);
        }
        // Recycled rows still repeat the TextView lookup on each bind, because no holder is kept.
        TextView tvName = (TextView) view.findViewById(R.id.item_common_tv_name);
        tvName.setText(mlist.get(i).getName());
        return view;
    }
}
