package com.brivibex.caiyuntong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.MsgListBean;

import java.util.ArrayList;
import java.util.List;

public class TZTGAdapter extends BaseAdapter {
	/**
	 * This empty list is always replaced by the constructor argument. A null argument makes
	 * getCount throw NullPointerException.
	 */
	private List<MsgListBean> mlist = new ArrayList<MsgListBean>();
	private Context mContext = null;
	
	public TZTGAdapter(Context mContext, List<MsgListBean> mList) {
		super();
		this.mContext = mContext;
		this.mlist = mList;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;  
        if (convertView == null) {  
            holder = new ViewHolder();    
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_msg_tztg, null);   
            holder.tvTitle = (TextView) convertView.findViewById(R.id.item_tv_tztg);  
            holder.tvTime = (TextView) convertView.findViewById(R.id.item_tv_tztg_time);  
            holder.tvContent = (TextView) convertView.findViewById(R.id.item_tv_content);  
            // The unread marker is a TextView, as its cast shows.
            holder.tvPoint = (TextView) convertView.findViewById(R.id.item_img_point);  
            convertView.setTag(holder);  
        }else {   
            holder = (ViewHolder) convertView.getTag();  
        }
        
        final MsgListBean bean = mlist.get(position);
        holder.tvTitle.setText(bean.getTZTGBT());
        holder.tvContent.setText(bean.getNr());
        holder.tvTime.setText(bean.getTvTime());
        // Both branches set visibility because a recycled row keeps the marker state of the
        // message it showed before.
        if(bean.isRead()){
        	holder.tvPoint.setVisibility(View.GONE);
        }else {
        	holder.tvPoint.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		public TextView tvTitle,tvTime,tvContent,tvPoint;
	}

}
