/*
 * Supplies an expandable list with one group row per XFTJBean and one child row per entry of that
 * bean's item list. Each group carries a color resource id. That color tints the group's side
 * images, its percentage text and a round marker, and it is reused for the dots of that group's
 * child rows, so a group and its children always match. Rows are recycled through holder objects
 * stored as view tags, so a reused row is only rebound, not inflated again. The adapter keeps no
 * state beyond the list and context given at construction.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.XFTJBean;
import com.brivibex.caiyuntong.bean.XFTJItemBean;

import java.util.List;

public class XFTJAdapter extends BaseExpandableListAdapter {

    /**
     * Shared by every method. This list and each bean's item list must be non-null, because counts
     * and lookups call size() and get() on them directly.
     */
    private List<XFTJBean> mlist = null;
    private Context mContext;

    public XFTJAdapter(Context context, List<XFTJBean> list) {
        this.mlist = list;
        this.mContext = context;
    }


    @Override
    public int getGroupCount() {
        return mlist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, a group whose item list holds three entries reports 3 here, and getChild
        // then accepts child positions 0 to 2.
        return mlist.get(groupPosition).getItemList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mlist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mlist.get(groupPosition).getItemList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are only the position within the group, so children of different groups share the
     * ids 0, 1, 2 and so on.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Inflates the group layout only when no recycled view is offered. Name, money, percentage and
     * colors are bound on every call, because a reused view still shows the previous group's data.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_xftj_group, null);
            groupHolder = new GroupHolder();
            groupHolder.imgGroupLeftImg = (ImageView) convertView.findViewById(R.id.xftj_group_img_line);
            groupHolder.imgGroupImg = (ImageView) convertView.findViewById(R.id.xftj_group_img_logo);
            groupHolder.imgGroupRightImg = (ImageView) convertView.findViewById(R.id.xftj_group_img_right);

            groupHolder.tvGroupName = (TextView) convertView.findViewById(R.id.xftj_group_tv_name);
            groupHolder.tvGroupPercentage = (TextView) convertView.findViewById(R.id.xftj_group_tv_percentage);
            groupHolder.tvGroupMoney = (TextView) convertView.findViewById(R.id.xftj_group_tv_money);

            groupHolder.tvGroupBigPoint = (TextView) convertView.findViewById(R.id.xftj_group_tv_big_point);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        XFTJBean groupBean = mlist.get(groupPosition);
        // The value is used both as a background resource and as the argument to getColor, so the
        // bean must return a color resource id, not a packed ARGB value.
        int showColor = groupBean.getImgBackgroundColor();
        groupHolder.imgGroupLeftImg.setBackgroundResource(showColor);
        groupHolder.imgGroupRightImg.setBackgroundResource(showColor);
        groupHolder.tvGroupPercentage.setTextColor(mContext.getResources().getColor(showColor));

        groupHolder.imgGroupImg.setBackgroundResource(groupBean.getImgBackground());

        // mutate() gives this view its own drawable state, so setting the color here does not
        // repaint other rows loaded from the same drawable resource.
        GradientDrawable gd = (GradientDrawable) groupHolder.tvGroupBigPoint.getBackground().mutate();
        gd.setColor(mContext.getResources().getColor(showColor));

        groupHolder.tvGroupName.setText(groupBean.getGroupName());
        groupHolder.tvGroupMoney.setText(groupBean.getGroupMoney());
        groupHolder.tvGroupPercentage.setText(groupBean.getGroupPercentage());

        return convertView;
    }

    /**
     * Caches one group row's looked-up child views so that findViewById runs only once per
     * inflated view.
     */
    class GroupHolder {
        public ImageView imgGroupLeftImg;
        public ImageView imgGroupImg;
        public ImageView imgGroupRightImg;

        public TextView tvGroupName;
        public TextView tvGroupPercentage;
        public TextView tvGroupMoney;

        public TextView tvGroupBigPoint;
    }

    /**
     * Child rows have no color of their own: the dot takes the parent group's color resource, and
     * only the name and money come from the item bean.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_xftj_item, null);
            itemHolder = new ItemHolder();
            itemHolder.tvPoint = (TextView) convertView.findViewById(R.id.xftj_item_tv_point);
            itemHolder.tvName = (TextView) convertView.findViewById(R.id.xftj_item_tv_time);
            itemHolder.tvMoney = (TextView) convertView.findViewById(R.id.xftj_item_tv_money);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        GradientDrawable gd = (GradientDrawable) itemHolder.tvPoint.getBackground().mutate();
        gd.setColor(mContext.getResources().getColor(mlist.get(groupPosition).getImgBackgroundColor()));


        XFTJItemBean itemBean = mlist.get(groupPosition).getItemList().get(childPosition);
        itemHolder.tvName.setText(itemBean.getItemName());
        itemHolder.tvMoney.setText(itemBean.getItemMoney());

        return convertView;
    }

    class ItemHolder {
        public TextView tvPoint;
        public TextView tvName;
        public TextView tvMoney;
    }

    /**
     * Returning true lets child rows receive click and selection events.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
