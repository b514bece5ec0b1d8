/*
 * Shows a full-screen list of CommonBean rows through a CommonAdapter. Row taps go to the caller's
 * listener.
 */
package com.brivibex.caiyuntong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.CommonAdapter;
import com.brivibex.caiyuntong.adapter.CommonBean;

import java.util.List;

public class CommonListDialog extends Dialog {
	private AdapterView.OnItemClickListener ItemOnclick;
	private ListView mlvCommon;
	private CommonAdapter mAdapter;
	private Context mContext;
	private List<CommonBean> mList;


	public CommonListDialog(Context context, AdapterView.OnItemClickListener itemsOnClick,List<CommonBean> list) {
		super(context, R.style.CustomDialog);
		// getAttributes returns WindowManager.LayoutParams, which makes the cast back before
		// setAttributes valid.
		ViewGroup.LayoutParams params=getWindow().getAttributes();
		params.width= ViewGroup.LayoutParams.MATCH_PARENT;
		params.height= ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes((WindowManager.LayoutParams) params);
		// Zero decor padding keeps the list flush with the screen edges.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		ItemOnclick = itemsOnClick;
		mContext = context;
		mList = list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common_list);
		mlvCommon = (ListView) findViewById(R.id.common_list_lv);
		mAdapter = new CommonAdapter(mContext,mList);
		mlvCommon.setAdapter(mAdapter);
		// The dialog does not dismiss itself on a tap, so that is left to the caller's listener.
		mlvCommon.setOnItemClickListener(ItemOnclick);
	}
}
