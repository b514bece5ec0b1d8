/*
 * Binds BusinessListBean items to rows showing name, status, current step, application date and
 * completion as a percent label with a matching progress bar. Rows are recycled through a
 * ViewHolder stored in the view tag, so the child views are looked up once per inflated row.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.BusinessListBean;

import java.util.List;

/**
 * 我的业务列表：名称、状态、当前步骤、申请日期、完成率
 */
public class BusinessListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BusinessListBean> mlist;

    public BusinessListAdapter(Context context, List<BusinessListBean> list) {
        mContext = context;
        mlist = list;
    }

    @Override
    public int getCount() {
        // The list is held by reference; the caller adds to it and calls notifyDataSetChanged
        // itself.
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
            // Inflated with a null parent, so the row root's layout size from XML is not applied
            // against the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_business, null);
            holder.tvName = (TextView) view.findViewById(R.id.item_business_tv_name);
            holder.tvStatus = (TextView) view.findViewById(R.id.item_business_tv_status);
            holder.tvStep = (TextView) view.findViewById(R.id.item_business_tv_step);
            holder.tvTime = (TextView) view.findViewById(R.id.item_business_tv_time);
            holder.tvPlan = (TextView) view.findViewById(R.id.item_business_tv_plan);
            holder.pbPlan = (ProgressBar) view.findViewById(R.id.item_business_pb_plan);
            // The holder rides in the tag so a recycled row skips the findViewById calls on the
            // next bind.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BusinessListBean bean = mlist.get(i);
        holder.tvName.setText(bean.getBusinessName());
        holder.tvStatus.setText(bean.getBusinessStatus());
        holder.tvStep.setText(bean.getBusinessBLJD());
        holder.tvTime.setText(bean.getBusinessSQTime());
        // The same int drives the label and the bar: 40 gives "40%" and progress 40, which is a
        // true percentage only when the bar's max is 100.
        holder.tvPlan.setText(bean.getBusinessPlan() + "%");
        holder.pbPlan.setProgress(bean.getBusinessPlan());
        return view;
    }

    class ViewHolder {
        public TextView tvName, tvStatus, tvStep, tvTime, tvPlan;
        public ProgressBar pbPlan;
    }
}
