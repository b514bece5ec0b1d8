package com.brivibex.caiyuntong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.ServeMessageDetailsBean;

import java.util.List;

/**
 * 	服务消息适配器
 */
public class ServeMessageDetailsAdapter extends BaseAdapter {
	/**
	 * One adapter always shows one message type. Every row uses the same layout, so a recycled row
	 * view always carries the holder class that the matching getMsgDetails method casts it to.
	 */
	private Context mContext;
	private List<ServeMessageDetailsBean> mList;
	
	/**
	 * The constructor always overwrites this default. A null type makes the String switch in
	 * getView throw NullPointerException.
	 */
	private String mtype = "01";
	
	public ServeMessageDetailsAdapter(Context mContext, List<ServeMessageDetailsBean> mList, String type) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.mtype = type;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItemViewType is not overridden, so all rows share one recycling pool. The getTag
		// casts below hold only because mtype never changes after construction.
		switch (mtype) {
		case "01":///跟踪提醒
			convertView = getMsgDetails01(position,convertView);
			break;
		case "02":///派工提醒
			convertView = getMsgDetails02(position,convertView);
			break;
		case "03":///合同提醒
			convertView = getMsgDetails03(position,convertView);
			break;
		case "04":///合同 - 审核提醒
			// "04" reuses the contract layout. getMsgDetails03 then swaps in the review title and
			// text.
			convertView = getMsgDetails03(position,convertView);
			break;
		case "05":///服务收费提醒
			convertView = getMsgDetails05(position,convertView);
			break;
		case "06":///服务收费提醒
			// "06" reuses the fee layout. getMsgDetails05 swaps in the fee-confirmation title and
			// text.
			convertView = getMsgDetails05(position,convertView);
			break;
		case "07":///纳税提醒
			convertView = getMsgDetails07(position,convertView);
			break;
		case "08":
			// "07" and "08" share one layout. Only "08" gets its title and text replaced in
			// getMsgDetails07.
			convertView = getMsgDetails07(position,convertView);
			break;
		case "09":///资料完整-提醒
			// Type "09" is drawn by getMsgDetails08 with layout list_item_serve_msg_08.
			convertView = getMsgDetails08(position,convertView);
			break;

		default:
			break;
		}

        return convertView;
	}
	
	
	/**
	 * 获得跟踪记录明细 
	 * @param position
	 * @param convertView
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getMsgDetails01(int position, View convertView) {
		ViewHolder01 holder = null;
		if (convertView == null) {
			holder = new ViewHolder01();
			// With a null parent the inflated root's layout params are dropped, which is why the
			// InflateParams lint warning is suppressed.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_msg_01, null);
			
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_serve_msg_tv_time);
			holder.tvNowTime = (TextView) convertView.findViewById(R.id.item_01_tv_now_serve_time);
			holder.tvNowContent = (TextView) convertView.findViewById(R.id.item_01_tv_now_serve_content);
			holder.tvNextTime = (TextView) convertView.findViewById(R.id.item_01_tv_next_serve_time);
			holder.tvNextName = (TextView) convertView.findViewById(R.id.item_01_tv_next_serve_name);
			holder.tvNextContent = (TextView) convertView.findViewById(R.id.item_01_tv_next_serve_content);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder01) convertView.getTag();
		}
		
		ServeMessageDetailsBean bean = mList.get(position);
		holder.tvTime.setText(bean.getMsgXxfsrq());
		holder.tvNowTime.setText(bean.getGJRQ_01());
		holder.tvNowContent.setText(bean.getGJNR_01());
		holder.tvNextTime.setText(bean.getXCGJRQ_01());
		holder.tvNextName.setText(bean.getXCGJR_01());
		holder.tvNextContent.setText(bean.getXCGJSX_01());
		
		return convertView;
	}
	/**
	 * 	派工记录提醒明细
	 * @param position
	 * @param convertView
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getMsgDetails02(int position, View convertView) {
		ViewHolder02 holder = null;
		if (convertView == null) {
			holder = new ViewHolder02();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_msg_02, null);
			
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_serve_msg_tv_time);
			holder.tvZY = (TextView) convertView.findViewById(R.id.item_02_tv_zy);
			holder.tvJS = (TextView) convertView.findViewById(R.id.item_02_tv_js);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder02) convertView.getTag();
		}	
		
		ServeMessageDetailsBean bean = mList.get(position);
		holder.tvTime.setText(bean.getMsgXxfsrq());
		holder.tvZY.setText(bean.getYGXM_02());
		holder.tvJS.setText(bean.getPGJS_MC_02());
		return convertView;
	}
	
	/**
	 * 合同提醒明细
	 * @param position
	 * @param convertView
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getMsgDetails03(int position, View convertView) {
		ViewHolder03 holder = null;
		if (convertView == null) {
			holder = new ViewHolder03();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_msg_03, null);
			
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_serve_msg_tv_time);
			holder.tvFWQX = (TextView) convertView.findViewById(R.id.item_03_tv_fwqx);
			holder.tvQYRQ = (TextView) convertView.findViewById(R.id.item_03_tv_qyrq);
			holder.tvSFXM = (TextView) convertView.findViewById(R.id.item_03_tv_sfxm);
			holder.tvFKFS = (TextView) convertView.findViewById(R.id.item_03_tv_skfs);
			
			holder.tvTitle = (TextView) convertView.findViewById(R.id.item_03_tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.item_03_tv_content);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder03) convertView.getTag();
		}
		
		// The text is set only for "04". Other types keep the layout's own text. Because the type
		// is fixed per adapter, a recycled row never brings "04" text into a "03" list.
		if(mtype.equals("04")){
			holder.tvTitle.setText("合同审核提醒");
			holder.tvContent.setText("您与我公司签约的合同已经审核：");
		}
		
		ServeMessageDetailsBean bean = mList.get(position);
		holder.tvTime.setText(bean.getMsgXxfsrq());
		// Shows the period as start + "~" + end, e.g. start "A" and end "B" give "A~B". A null end
		// shows as the text "null".
		holder.tvFWQX.setText(bean.getFWQXQ_03()+"~"+bean.getFWQXZ_03());
		holder.tvQYRQ.setText(bean.getQYRQ_03());
		holder.tvSFXM.setText(bean.getSFXM_MC_03());
		holder.tvFKFS.setText(bean.getFKFS_MC_03());
		return convertView;
	}
	
	/**
	 * 	服务收费提醒列表
	 * @param position
	 * @param convertView
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getMsgDetails05(int position, View convertView) {
		ViewHolder05 holder = null;
		if (convertView == null) {
			holder = new ViewHolder05();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_msg_05, null);
			
			holder.tvTitle = (TextView) convertView.findViewById(R.id.item_tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.item_tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_serve_msg_tv_time);
			holder.tvHTNF = (TextView) convertView.findViewById(R.id.item_05_tv_htnf);
			holder.tvHTNR = (TextView) convertView.findViewById(R.id.item_05_tv_htnr);
			holder.tvSFSJ = (TextView) convertView.findViewById(R.id.item_05_tv_sfsj);
			holder.tvYSK = (TextView) convertView.findViewById(R.id.item_05_tv_ysk);
			holder.tvSJSK = (TextView) convertView.findViewById(R.id.item_05_tv_sjsk);
			holder.tvQTSF = (TextView) convertView.findViewById(R.id.item_05_tv_qtsf);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder05) convertView.getTag();
		}	
        
        // Same as the contract case: only "06" replaces the layout's title and text, and recycling
        // cannot mix the two.
        if(mtype.equals("06")){
        	holder.tvTitle.setText("费用审核提醒");
        	holder.tvContent.setText("您支付我公司的费用已经确认：");
        }
        
		ServeMessageDetailsBean bean = mList.get(position);
		holder.tvTime.setText(bean.getMsgXxfsrq());
		holder.tvHTNF.setText(bean.getSFNF_05());
		holder.tvHTNR.setText(bean.getSFXM_MC_05());
		holder.tvSFSJ.setText(bean.getSFSJ_05());
		holder.tvYSK.setText(bean.getYSK_05());
		holder.tvSJSK.setText(bean.getSJSK_05());
		holder.tvQTSF.setText(bean.getQTSF_05());
			
		return convertView;
	}
	
	/**
	 * 	纳税提醒明细
	 * @param position
	 * @param convertView
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getMsgDetails07(int position, View convertView) {
		ViewHolder07 holder = null;
		if (convertView == null) {
			holder = new ViewHolder07();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_msg_07, null);
			
			holder.tvTitle = (TextView) convertView.findViewById(R.id.item_tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.item_tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_serve_msg_tv_time);
			holder.tvSZ = (TextView) convertView.findViewById(R.id.item_07_tv_sz);
			holder.tvSBZQ = (TextView) convertView.findViewById(R.id.item_07_tv_sbzq);
			holder.tvBSQ = (TextView) convertView.findViewById(R.id.item_07_tv_bsq);
			holder.tvBSR = (TextView) convertView.findViewById(R.id.item_07_tv_bsr);
			holder.tvSK = (TextView) convertView.findViewById(R.id.item_07_tv_sk);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder07) convertView.getTag();
		}
		
		// Only "08" overrides the title and text. Type "07" shows the layout's defaults.
		if(mtype.equals("08")){
			holder.tvTitle.setText("纳税确认提醒");
			holder.tvContent.setText("您本月的税款我公司已经确认：");
		}
		
		ServeMessageDetailsBean bean = mList.get(position);
		holder.tvTime.setText(bean.getMsgXxfsrq());
		holder.tvSZ.setText(bean.getZSXM_MC_07());
		holder.tvSBZQ.setText(bean.getSBZQ_MC_07());
		holder.tvBSQ.setText(bean.getBSQ_07());
		holder.tvBSR.setText(bean.getBSR_07());
		holder.tvSK.setText(bean.getSKJE_07());
		
		return convertView;
	}
	
	/**
	 * 	提报提醒明细
	 * 		|  资料完整性确认 提醒
	 * @param position
	 * @param convertView
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getMsgDetails08(int position, View convertView) {
		ViewHolder08 holder = null;
		if (convertView == null) {
			holder = new ViewHolder08();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_msg_08, null);
			
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_serve_msg_tv_time);
			holder.tvLRB = (TextView) convertView.findViewById(R.id.item_08_tv_lrb);
			holder.tvZCFZB = (TextView) convertView.findViewById(R.id.item_08_tv_zcfzb);
			holder.tvXJLLB = (TextView) convertView.findViewById(R.id.item_08_tv_xjllb);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder08) convertView.getTag();
		}
		
		ServeMessageDetailsBean bean = mList.get(position);
		holder.tvTime.setText(bean.getMsgXxfsrq());
		
		// A flag counts as entered only when it equals "true" exactly. Any other value, such as
		// "TRUE", shows 未录入. A null flag throws NullPointerException.
		holder.tvLRB.setText(bean.getLRB_TXBZ().equals("true") ? "已录入" : "未录入");
		holder.tvZCFZB.setText(bean.getZCFZB_TXBZ().equals("true") ? "已录入" : "未录入");
		holder.tvXJLLB.setText(bean.getXJLLB_TXBZ().equals("true") ? "已录入" : "未录入");
		
		return convertView;
	}
	
	/**
	 * Each holder keeps the views found once per inflated row, stored as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	class ViewHolder01{
		public TextView tvTime;
		public TextView tvNowTime;
		public TextView tvNowContent;
		public TextView tvNextTime;
		public TextView tvNextName;
		public TextView tvNextContent;
	}
	class ViewHolder02{
		public TextView tvTime;
		public TextView tvZY;
		public TextView tvJS;
	}
	class ViewHolder03{
		public TextView tvTime;
		public TextView tvFWQX;
		public TextView tvQYRQ;
		public TextView tvSFXM;
		public TextView tvFKFS;
		public TextView tvTitle;
		public TextView tvContent;
	}
	class ViewHolder05{
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
		public TextView tvHTNF;
		public TextView tvHTNR;
		public TextView tvSFSJ;
		public TextView tvYSK;
		public TextView tvSJSK;
		public TextView tvQTSF;
	}
	class ViewHolder07{
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
		public TextView tvSZ;
		public TextView tvSBZQ;
		public TextView tvBSQ;
		public TextView tvBSR;
		public TextView tvSK;
	}
	
	class ViewHolder08{
		public TextView tvTime;
		public TextView tvLRB;
		public TextView tvZCFZB;
		public TextView tvXJLLB;
	}

}
