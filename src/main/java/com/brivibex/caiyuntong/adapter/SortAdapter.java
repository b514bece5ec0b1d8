/*
 * Lists address entries that are already sorted by their sort letters, and shows a letter header
 * on the first row of each group. It also answers SectionIndexer lookups so an A-Z side bar can
 * jump to a group. updateListView swaps in a filtered list, and header placement relies on that
 * list keeping the sorted order.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.SortModel;

import java.util.List;

/**
 * 按首字母分组的地址列表，每组第一行显示字母标题，供右侧 A-Z 导航条定位
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> list;
    private Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 列表数据变化时（搜索过滤）刷新
     */
    public void updateListView(List<SortModel> list) {
        // The reference is replaced, not copied, so later changes the caller makes to that list
        // show on the next refresh.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_sort, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.item_sort_tv_catalog);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.item_sort_tv_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        SortModel model = list.get(position);
        // 该分组第一次出现的位置显示字母标题（列表已按字母排好序）
        if (position == 0 || !model.getSortLetters().equals(list.get(position - 1).getSortLetters())) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(model.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(model.getName());
        return view;
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

    /**
     * 该位置所在分组的首字母 char 值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character's code, for example 66 for "B".
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 首字母为 section 的第一行位置，没有则返回 -1
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan returns the first row whose first letter, once uppercased, equals section:
        // section 'C' (67) matches the first row starting with "c" or "C".
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // -1 tells the caller that no group has this letter.
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
