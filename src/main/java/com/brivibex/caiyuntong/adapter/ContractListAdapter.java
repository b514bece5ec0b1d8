/*
 * Shows contracts as read-only rows, each giving the number, time and content of one
 * ContractListBean, with no click handling. The constructor turns a null list into an empty one,
 * so getCount returns 0 for null input instead of failing.
 */
package com.brivibex.caiyuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.ContractListBean;

import java.util.ArrayList;
import java.util.List;

public class ContractListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ContractListBean> mlist = null;
    public ContractListAdapter(Context context, List<ContractListBean> list){
        mContext = context;
        // With null input the adapter owns a new empty list that nothing outside can fill, so the
        // list stays empty. A non-null list is kept by reference, and later changes to it show
        // once the caller notifies the adapter.
        if(list == null){
            mlist = new ArrayList<ContractListBean>();
        }else {
            mlist = list;
        }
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
        ViewHolder viewHolder = null;
        if(viewHolder == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_contract_list,null);
            viewHolder.tvContractNumber = (TextView) view.findViewById(R.id.item_contract_tv_number);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.item_contract_tv_time);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.item_contract_tv_content);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // i comes from the framework in the range 0 to getCount() - 1, so get(i) stays inside the
        // list.
        ContractListBean bean = mlist.get(i);
        viewHolder.tvContractNumber.setText(bean.getContractNumber());
        viewHolder.tvTime.setText(bean.getTime());
        viewHolder.tvContent.setText(bean.getContent());
        return view;
    }

    public class ViewHolder{
        public TextView tvContractNumber;
        public TextView tvTime;
        public TextView tvContent;
    }
}
