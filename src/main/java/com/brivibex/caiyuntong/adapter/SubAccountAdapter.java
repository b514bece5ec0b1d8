package com.brivibex.caiyuntong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.SettingActivity;
import com.brivibex.caiyuntong.bean.SubCompanyBean;
import com.brivibex.caiyuntong.dialog.CommonDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;

import java.util.List;

/**
 * 子账户管理  -- 适配器
 */
public class SubAccountAdapter extends BaseAdapter {
	
	/**
	 * Each row's account and user name come from this list.
	 */
	private List<SubCompanyBean> mlist = null;
	private Context mContext;
	private CommonDialog mCommonDlg;
	
	/**
	 * 判断是否点击  删除  按钮
	 */
	private boolean isDelete = false;
	
	
	public SubAccountAdapter(Context mContext, List<SubCompanyBean> mlist) {
		super();
		this.mContext = mContext;
		this.mlist = mlist;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sub_account, null);   
            holder.tvName = (TextView) convertView.findViewById(R.id.item_tv_name);  
            holder.tvSubAccount = (TextView) convertView.findViewById(R.id.item_tv_account); 
            holder.tvSubName = (TextView) convertView.findViewById(R.id.item_tv_sub_name); 
            holder.tvTel = (TextView) convertView.findViewById(R.id.item_tv_tel); 
            holder.imgChange = (ImageView) convertView.findViewById(R.id.item_img_sub_change);  
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.item_img_sub_delete);  
            convertView.setTag(holder);  
        }else {   
            holder = (ViewHolder) convertView.getTag();  
        }
        
        final SubCompanyBean bean = mlist.get(position);
        
        // Listeners are replaced on every getView call, so a recycled row acts on the id of the
        // bean it now shows, not the one it was first built for.
        holder.imgChange.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			protected void onNoDoubleClick(View v) {
				isDelete = false;
				hintDlg("确认重置密码？",bean.getId());
			}
		});
        holder.imgDelete.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			protected void onNoDoubleClick(View v) {
				isDelete = true;
				hintDlg("确认删除子账户？",bean.getId());
			}
		});
        
        // Name and telephone come from Global, not the bean, so they are the same on every row.
        holder.tvName.setText(Global.global_yhmc);
        holder.tvTel.setText(Global.global_telephone);
        holder.tvSubAccount.setText(bean.getDlzh());
        holder.tvSubName.setText(bean.getYhmc());
		
		return convertView;
	}
	
	/**
	 * 重置密码或删除子账户时 提示
	 */
	private void hintDlg(String str,final String id){
		// mContext must be a SettingActivity, or this cast throws ClassCastException before any
		// dialog appears.
		final SettingActivity activity = (SettingActivity) mContext;
		
		// A new dialog replaces mCommonDlg on each tap. The handlers below dismiss whichever
		// dialog the field holds when they run.
		mCommonDlg = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_hint);
    	mCommonDlg.setCanceledOnTouchOutside(true);
    	mCommonDlg.show();
    	
    	TextView tvContent = (TextView) mCommonDlg.findViewById(R.id.dialog_tv_msg);
    	tvContent.setText(str);
    	TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.dialog_clear_tv_ok);
    	TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.dialog_clear_tv_cencel);
    	
    	tvOk.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			protected void onNoDoubleClick(View v) {
				// The choice is made from isDelete when OK is clicked, not from the icon that
				// opened this dialog.
				if(isDelete){
					activity.deleteSubAccount(id);
				}else {
					activity.editSubAccountPwd(id);
				}
				// The dialog closes only after the activity call returns.
				mCommonDlg.dismiss();
			}
		});
    	tvCancel.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			protected void onNoDoubleClick(View v) {
				mCommonDlg.dismiss();
			}
		});
	}
	
	
	public final class ViewHolder {  
        public TextView tvName;  
        public TextView tvSubAccount;  
        public TextView tvSubName;  
        public TextView tvTel;  
        public ImageView imgChange;  
        public ImageView imgDelete;  
    } 

}
