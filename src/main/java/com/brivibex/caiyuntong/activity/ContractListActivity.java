/*
 * Shows a list of contract rows and opens ContractDetailActivity when any row is tapped. onCreate
 * fills mContractList with three locally built beans and posts a success message, and the handler
 * then builds a ContractListAdapter from that list on the UI thread. getContractList posts a
 * signed request. On a "1" reply it rebuilds mContractList from the "data" array and posts the
 * same success message. Other outcomes map to failure, timeout or HTTP-error messages, all of
 * which close the progress dialog.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.ContractListAdapter;
import com.brivibex.caiyuntong.bean.ContractListBean;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ContractListActivity extends BaseActivity {

	/**
	 * Codes 0 and 1 select the list branches in mContractListHandler; 88 and 99 match
	 * ChangeTelephoneActivity's timeout and HTTP-error codes.
	 */
	private static final int HANDLER_MASSAGE_GET_CONTRACT_LIST_SUCCESS = 0;
	private static final int HANDLER_MASSAGE_GET_CONTRACT_LIST_LOSE = 1;
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

	private RelativeLayout mrlBack;
	private ListView mListView;

	/**
	 * Replaced as a whole rather than cleared, either in onCreate or on the OkHttp callback
	 * thread. The handler reads whichever list is current when it builds the adapter.
	 */
	private List<ContractListBean> mContractList = null;
	private OkHttpClient mOkHttpClient = new OkHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_list);
		initViews();
		onClick();
		
		mContractList = new ArrayList<ContractListBean>();
		// Builds three beans for i = 0..2. Because this is string concatenation, the contract
		// numbers are "20000000000", "20000000001" and "20000000002".
		for(int i=0;i<3;i++){
			ContractListBean bean = new ContractListBean();
			bean.setContractNumber("2000000000"+i);
			bean.setTime("2017-10-1"+i);
			bean.setContent("\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c\u6211\u7684\u5408\u540c");
			mContractList.add(bean);
		}
		// Routed through the handler so the adapter is set in the same place as after a network
		// load. The message is processed after onCreate returns.
		Message msg = mContractListHandler.obtainMessage();
		msg.what = HANDLER_MASSAGE_GET_CONTRACT_LIST_SUCCESS;
		mContractListHandler.sendMessage(msg);
	}

	private void initViews() {
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.contract_list_listview);
	}

	private void onClick() {
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});

		// Every row opens the same detail activity; neither position nor id is passed in the
		// intent.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ContractListActivity.this,
						ContractDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getContractList() {
		// Shown before the request; every outcome, including a thrown exception, posts a message
		// whose handling closes it.
		showPro(ContractListActivity.this);
		
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        
		// The signed map holds khbm, dljgbm and timestamp, while the body also carries appkey and
		// sign. Reusing timeStr keeps the signed and the posted timestamps equal.
		Map<String, String> map = new HashMap<String, String>();
		map.put("khbm", "KH0000000003");
		map.put("dljgbm", "DL0000000021");
		map.put("timestamp", timeStr);
		
		try {
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		RequestBody body = new FormBody.Builder().add("khbm", "KH0000000003")
				.add("dljgbm", "DL0000000021")
				.add("appkey", Global.global_appkey)
				.add("timestamp", timeStr)
				.add("sign", md5Str).build();
		Request request = new Request.Builder().url(Constant.contractListUrl)
				.post(body).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mContractListHandler.obtainMessage();
				msg.what = HANDLER_MASSAGE_GET_CONTRACT_LIST_LOSE;
				mContractListHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Wrapping the whole response in try turns any parse error, missing key or
				// non-array "data" into a failure message instead of an exception on the callback
				// thread.
				try {
					if (response.code() != 200) {
						Message msg = mContractListHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mContractListHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								// A fresh list is filled before the success message is sent, and
								// the handler builds a new adapter from it.
								mContractList = new ArrayList<ContractListBean>();
								JsonArray jsonArray = json.getAsJsonArray("data");
								for (JsonElement elem : jsonArray) {
									JsonObject jsonData = elem.getAsJsonObject();
									ContractListBean bean = new ContractListBean();
									bean.setContractNumber(jsonData.get("").getAsString());
									bean.setTime(jsonData.get("").getAsString());
									bean.setContent(jsonData.get("").getAsString());
									mContractList.add(bean);
								}
								Message msg = mContractListHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_CONTRACT_LIST_SUCCESS;
								mContractListHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mContractListHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mContractListHandler.sendMessage(msg);
							} else {
								Message msg = mContractListHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_CONTRACT_LIST_LOSE;
								// The handler shows the same toast for every failure, so arg1 has
								// no visible effect here.
								msg.arg1 = 2333;
								mContractListHandler.sendMessage(msg);
							}
						} else {
							Message msg = mContractListHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_CONTRACT_LIST_LOSE;
							mContractListHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = mContractListHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_CONTRACT_LIST_LOSE;
					mContractListHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Bound to the looper of the thread constructing the activity, so list and toast updates run
	 * on the UI thread. closePro runs first for every message.
	 */
	private Handler mContractListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closePro();
			switch (msg.what) {
			case HANDLER_MASSAGE_GET_CONTRACT_LIST_SUCCESS:
				ContractListAdapter adapter = new ContractListAdapter(ContractListActivity.this, mContractList);
				mListView.setAdapter(adapter);
				break;
			case HANDLER_MASSAGE_GET_CONTRACT_LIST_LOSE:
				// Every failure, whether from the network, a bad body or a non-"1" code, shows the
				// same empty-data toast.
				MsgToast.toast(ContractListActivity.this, "暂无数据", "s");
				break;
			case HANDLER_MASSAGE_TIMEOUT:
				MsgToast.toast(ContractListActivity.this, "登录超时，请重新登录", "s");
				// This activity is not finished and remains beneath LoginActivity.
				Intent intent = new Intent(ContractListActivity.this, LoginActivity.class);
				intent.putExtra("mark", 1);
				startActivity(intent);
				break;
			case HANDLER_MESSAGE_HTTP_ERROR:
				MsgToast.toast(ContractListActivity.this, getString(R.string.http_connection_error), "s");
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is consumed by returning true; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
