/*
 * Shows orders as read-only receipt rows, each giving the number, type and time of one
 * OrderDatabean. The list is kept by reference and must be non-null. llAll is looked up but gets
 * no listener here.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.OrderDatabean;

import java.util.List;

public class ReceiptAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderDatabean> mList;

    public ReceiptAdapter(Context context, List<OrderDatabean> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(viewHolder == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_receipt,null);
            viewHolder.llAll = (LinearLayout) view.findViewById(R.id.receipt_ll_all);
            viewHolder.tvOrderNumber = (TextView) view.findViewById(R.id.receipt_tv_order_number);
            // tvSFXM shows the bean's getType value and tvFKSJ shows its getTime value.
            viewHolder.tvSFXM = (TextView) view.findViewById(R.id.receipt_tv_order_name);
            viewHolder.tvFKSJ = (TextView) view.findViewById(R.id.receipt_tv_order_time);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // position comes from the framework in the range 0 to getCount() - 1.
        OrderDatabean bean = mList.get(position);
        viewHolder.tvOrderNumber.setText(bean.getOrderNumber());
        viewHolder.tvSFXM.setText(bean.getType());
        viewHolder.tvFKSJ.setText(bean.getTime());
        return view;
    }

    public class ViewHolder {
        public LinearLayout llAll;
        public TextView tvOrderNumber;
        public TextView tvSFXM;
        public TextView tvFKSJ;
    }

}
