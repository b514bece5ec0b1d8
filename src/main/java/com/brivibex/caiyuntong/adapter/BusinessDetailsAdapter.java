/*
 * Feeds an ExpandableListView with business steps as groups and each step's work records as
 * children. Each group row shows a colored marker, the step name and a status whose color depends
 * on the step code. Each child row shows a date and time, the content, and one tappable line per
 * attachment that opens the attachment address through the system.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.BusinessDetailsBean;
import com.brivibex.caiyuntong.bean.BusinessDetailsItemFJBean;
import com.brivibex.caiyuntong.bean.BusinessDetailsSubItemBean;

import java.util.List;

/**
 * 业务详情：分组为办理步骤，子项为该步骤的工作记录及其附件
 */
public class BusinessDetailsAdapter extends BaseExpandableListAdapter {
    // 步骤标记的三种颜色，按 colorIndex 轮换
    private static final int[] COLORS = {R.color.yellow, R.color.blue_two, R.color.green_two};

    /**
     * The context is used for inflation, color lookups and starting the viewer activity, so it
     * must be able to start activities.
     */
    private Context mContext;
    private List<BusinessDetailsBean> mlist;

    public BusinessDetailsAdapter(Context context, List<BusinessDetailsBean> list) {
        mContext = context;
        mlist = list;
    }

    @Override
    public int getGroupCount() {
        // The list is held by reference; callers change it and notify the view themselves.
        return mlist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null sub-item list counts as zero children, so the view never asks getChild or
        // getChildView for a group without records.
        List<BusinessDetailsSubItemBean> subList = mlist.get(groupPosition).getSubItemList();
        return subList == null ? 0 : subList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mlist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mlist.get(groupPosition).getSubItemList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions within the group or the child list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout's own root size parameters are not
            // applied; later binds reuse the same view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_business_group, null);
        }
        TextView tvPoint = (TextView) convertView.findViewById(R.id.business_group_tv_point);
        TextView tvName = (TextView) convertView.findViewById(R.id.business_group_tv_name);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.business_group_tv_status);
        BusinessDetailsBean bean = mlist.get(groupPosition);
        // colorIndex cycles through the three colors: index 4 gives 4 % 3 = 1, which is blue_two.
        tvPoint.setTextColor(mContext.getResources().getColor(COLORS[bean.getColorIndex() % COLORS.length]));
        tvName.setText(bean.getBusinessName());
        tvStatus.setText(bean.getBusinessStepStatus());
        // 步骤 3 已办结，2 办理中，1 未交办或退回
        if ("3".equals(bean.getBusinessStep())) {
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.green_two));
        } else if ("2".equals(bean.getBusinessStep())) {
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.yellow));
        } else {
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_business_item, null);
        }
        TextView tvTime = (TextView) convertView.findViewById(R.id.business_item_tv_time);
        TextView tvContent = (TextView) convertView.findViewById(R.id.business_item_tv_content);
        LinearLayout llFJ = (LinearLayout) convertView.findViewById(R.id.business_item_ll_fj);
        // The same bean list lookup as getChild, done directly for binding.
        BusinessDetailsSubItemBean bean = mlist.get(groupPosition).getSubItemList().get(childPosition);
        tvTime.setText(bean.getSubDate() + " " + bean.getSubTime());
        tvContent.setText(bean.getSubContent());
        // 附件逐个列出，点击交给系统打开附件地址
        llFJ.removeAllViews();
        if (bean.getmFJList() != null) {
            // fj is final so that each click listener opens its own attachment's address.
            for (final BusinessDetailsItemFJBean fj : bean.getmFJList()) {
                TextView tvFJ = new TextView(mContext);
                // Padding is in pixels, not dp, so the spacing changes with screen density.
                tvFJ.setPadding(0, 6, 0, 6);
                tvFJ.setTextColor(mContext.getResources().getColor(R.color.blue_two));
                tvFJ.setText("附件：" + fj.getFjName());
                tvFJ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is parsed as a URI and handed to ACTION_VIEW; the system
                        // chooses which app opens it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fj.getFjAddress()));
                        mContext.startActivity(intent);
                    }
                });
                llFJ.addView(tvFJ);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
