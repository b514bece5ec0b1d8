/*
 * Shows the signed-in account's name, phone and account number and, unless the account type read
 * from the local database is "0", lists the sub-accounts fetched from the server, with links to
 * screens for changing the password, phone or name and for adding a sub-account. Three request
 * methods (list, delete, reset password) each sign their form fields with the global token, post
 * them with OkHttp, and hand the outcome to one main-thread Handler as a message code. That
 * Handler closes the progress dialog, then fills the list, re-fetches it, shows a toast or opens
 * the login screen. Delete and password reset both end in a re-fetch on success, so the list shown
 * always comes from the latest server reply.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.SubAccountAdapter;
import com.brivibex.caiyuntong.bean.SubCompanyBean;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.MD5;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The Handler, the shared OkHttp client and the error text are instance state, so all three
 * requests report through the same channel.
 */
public class SettingActivity extends BaseActivity {

	private RelativeLayout mrlBack, mrlSubAccount, mrlAccount, mrlChangePwd, mrlChangeTel, mrlChangeName;
	private ImageView mimgBack, mimgAdd;
	private TextView mtvName, mtvTel, mtvAccount, mtvZHXX;
	private ListView mlvListView; 

	/**
	 * Written on an OkHttp worker thread just before a message with arg1 2333 is sent, and read on
	 * the main thread when that message is handled.
	 */
	private String mErrorMsg = "";
	/**
	 * Account type read from the database in onCreate; "0" hides the sub-account section and the
	 * add, name and telephone controls, and skips the list request.
	 */
	private String mZHLB = "0";
	
	private SubAccountAdapter mAdapter = null;
	/**
	 * Replaced with a new list on each successful fetch, then handed to a fresh adapter on the
	 * main thread.
	 */
	private List<SubCompanyBean> mSubAccountList = null;
	private static final int HANDLER_MASSAGE_GET_SUB_LIST_SUCCESS = 1;
	private static final int HANDLER_MASSAGE_GET_SUB_LOSE = 2;
	private static final int HANDLER_MASSAGE_REFRENSH = 3;
	private static final int HANDLER_MASSAGE_LOSE = 4;
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
	/**
	 * One client reused by every request this screen makes.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient();
	/**
	 * Built on the thread that creates the activity, so each callback's sendMessage runs
	 * handleMessage on the UI thread, where views may be touched.
	 */
	private Handler mSetingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code, so each request's progress dialog closes however it
			// ended.
			closePro();
			switch (msg.what) {
			case HANDLER_MASSAGE_GET_SUB_LIST_SUCCESS:
				mAdapter = new SubAccountAdapter(SettingActivity.this, mSubAccountList);
				mlvListView.setAdapter(mAdapter);
				break;
			// Sent after a delete or password reset succeeds; the list is re-fetched, which shows
			// the progress dialog again.
			case HANDLER_MASSAGE_REFRENSH:
				getSubAccountList();
				break;
			case HANDLER_MASSAGE_GET_SUB_LOSE:
				// 2333 marks that mErrorMsg holds the server's own message; without it a generic
				// retry text is shown.
				if (msg.arg1 == 2333) {
					MsgToast.toast(SettingActivity.this, mErrorMsg, "s");
				} else {
					MsgToast.toast(SettingActivity.this, "获取失败，请重试", "s");
				}
				break;
			case HANDLER_MASSAGE_LOSE:
				if (msg.arg1 == 2333) {
					MsgToast.toast(SettingActivity.this, mErrorMsg, "s");
				} else {
					MsgToast.toast(SettingActivity.this, "失败，请重试", "s");
				}
				break;
			// Server code "2" from any of the three requests ends up here.
			case HANDLER_MASSAGE_TIMEOUT:
				// 登录超时异常处理
				MsgToast.toast(SettingActivity.this, "登录超时，请重新登录", "s");

				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				// Extra "mark" = 1 tells the login screen it was opened because of a timeout.
				intent.putExtra("mark", 1);		// 超时登录
				startActivity(intent);
				break;
			case HANDLER_MESSAGE_HTTP_ERROR:
				MsgToast.toast(SettingActivity.this, getString(R.string.http_connection_error), "s");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must run before initViews, which branches on this value.
		mZHLB = new DBManager(this).getZHLB();
		initViews();
		onClick();
	}

	// 初始化组件
	private void initViews() {
		mrlBack = (RelativeLayout)findViewById(R.id.back);
		mrlSubAccount = (RelativeLayout)findViewById(R.id.setting_rl_sub_account);
		mrlAccount = (RelativeLayout)findViewById(R.id.setting_rl_account);
		mrlChangePwd = (RelativeLayout)findViewById(R.id.setting_rl_change_pwd);
		mrlChangeTel = (RelativeLayout)findViewById(R.id.setting_rl_change_tel);
		mrlChangeName = (RelativeLayout)findViewById(R.id.setting_rl_change_name);
		mimgBack = (ImageView)findViewById(R.id.setting_img_back);
		mtvName = (TextView)findViewById(R.id.setting_tv_name);
		mtvTel = (TextView)findViewById(R.id.setting_tv_telephone);
		mtvZHXX = (TextView)findViewById(R.id.setting_tv_zhxx);
		// Name, phone and account come from Global fields, not from a request made here.
		mtvName.setText(Global.global_yhmc);
		mtvTel.setText(Global.global_telephone);
		mlvListView = (ListView)findViewById(R.id.setting_lv_sub_account_listview);
		mimgAdd = (ImageView)findViewById(R.id.setting_img_add_sub_account);
		mtvAccount = (TextView)findViewById(R.id.setting_tv_account);
		mtvAccount.setText(Global.global_account);
		if ("0".equals(mZHLB)) {
			mtvZHXX.setText("子账号信息");
			mimgAdd.setVisibility(View.GONE);
			mrlSubAccount.setVisibility(View.GONE);
			mrlChangeName.setVisibility(View.GONE);
			mrlChangeTel.setVisibility(View.GONE);
		} else {
			// Only accounts whose type is not "0" trigger the initial list request.
			getSubAccountList();
		}
	}

	private void onClick() {
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				SettingActivity.this.finish();
			}
		});
		mrlChangePwd.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ChangePassWordActivity.class);
				startActivity(intent);
			}
		});
		mrlChangeTel.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ChangeTelephoneActivity.class);
				startActivity(intent);
			}
		});
		mrlChangeName.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ChangeNameActivity.class);
				startActivity(intent);
			}
		});
		mimgBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				SettingActivity.this.finish();
			}
		});
		// Started for a result with request code 0, which onActivityResult matches.
		mimgAdd.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AddSubAccountActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Only result code 2 from the add screen causes a reload; any other result leaves the
			// list as it is.
			if (resultCode == 2) {
				getSubAccountList();
			}
			break;

		default:
			break;
		}
	}
	/** 获取子账号列表 */
	private void getSubAccountList() {
		// Shown here and closed by the Handler whichever message the callback sends.
		showPro(SettingActivity.this);

		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);

		// Only dlzzh and timestamp are signed; appkey is sent in the form but not put in this map.
		Map<String, String> map = new HashMap<String, String>();
		map.put("dlzzh", Global.global_account);
		map.put("timestamp", timeStr);

		try {
			String tokenStr = "token=" + Global.global_token + "&";
			// If encoding fails the exception is printed and the request still goes out with sign
			// as "".
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestBody body = new FormBody.Builder().add("dlzzh", Global.global_account).add("appkey", Global.global_appkey)
				.add("timestamp", timeStr).add("sign", md5Str).build();

		Request request = new Request.Builder().url(Constant.subAccountListUrl).post(body).build();

		Call call = mOkHttpClient.newCall(request);
		// Callbacks run on an OkHttp worker thread; every path sends exactly one message so the
		// dialog is always closed.
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mSetingHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_HTTP_ERROR;
				mSetingHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// Any HTTP status other than 200 is treated like a connection failure.
					if (response.code() != 200) {
						Message msg = mSetingHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mSetingHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							// A reply without "code" throws here and is caught below as an HTTP
							// error.
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								// Code "1" means success; "data" is expected to be an array of
								// sub-account objects.
								JsonArray jsonArray = json.getAsJsonArray("data");
								mSubAccountList = new ArrayList<SubCompanyBean>();
								for (JsonElement element : jsonArray) {
									JsonObject jsonData = element.getAsJsonObject();
									SubCompanyBean bean = new SubCompanyBean();
									// Keys are mapped across, not by name: khmc fills yhmc, dlzzh
									// fills dlzh, and fzh fills dlzzh.
									bean.setId(Util.getNullKey(jsonData, "id"));
									bean.setYhmc(Util.getNullKey(jsonData, "khmc"));
									bean.setDlzh(Util.getNullKey(jsonData, "dlzzh"));
									bean.setDlzzh(Util.getNullKey(jsonData, "fzh"));
									mSubAccountList.add(bean);
								}
								Message msg = mSetingHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_SUB_LIST_SUCCESS;
								mSetingHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mSetingHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mSetingHandler.sendMessage(msg);
							} else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mSetingHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_GET_SUB_LOSE;
								mSetingHandler.sendMessage(msg);
							}
						} else {
							Message msg = mSetingHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_SUB_LOSE;
							mSetingHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = mSetingHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_HTTP_ERROR;
					mSetingHandler.sendMessage(msg);
				}
			}
		});
	}
	
	
	/** 删除子账户	*/
	public void deleteSubAccount(String id) {
		showPro(SettingActivity.this);
		
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		
		Map<String, String> map = new HashMap<String, String>();
		// The signed fields are id and timestamp, the same values sent in the form below.
		map.put("id", id);
		map.put("timestamp", timeStr);
		
		try {
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		RequestBody body = new FormBody.Builder()
		.add("id", id)
		.add("appkey", Global.global_appkey)
		.add("timestamp", timeStr)
		.add("sign", md5Str)
		.build();
	
		Request request = new Request.Builder()
		.url(Constant.deleteSubAccountUrl)
		.post(body)
		.build();
		
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mSetingHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_HTTP_ERROR;
				mSetingHandler.sendMessage(msg);
			}
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					if (response.code() != 200) {
						Message msg = mSetingHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mSetingHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								Message msg = mSetingHandler.obtainMessage();
								// The list is not edited locally; success asks the Handler to
								// fetch it again.
								msg.what = HANDLER_MASSAGE_REFRENSH;
								mSetingHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mSetingHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mSetingHandler.sendMessage(msg);
							} else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mSetingHandler.obtainMessage();
								msg.arg1 = 2333;
								// Failures use the generic code 4 rather than the list-fetch
								// failure code, so the toast text differs.
								msg.what = HANDLER_MASSAGE_LOSE;
								mSetingHandler.sendMessage(msg);
							}
						} else {
							Message msg = mSetingHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_LOSE;
							mSetingHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = mSetingHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_HTTP_ERROR;
					mSetingHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/** 修改子账户密码	*/
	public void editSubAccountPwd(String id) {
		showPro(SettingActivity.this);
		
		String md5Str = "";
		String md5Pwd = "";
		try {
			// If hashing fails the exception is printed and dlmm is sent as "".
			md5Pwd = MD5.getMD5ForUTF8("000000");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// dlmm takes part in the signature, so the value signed must equal the value posted.
		map.put("dlmm", md5Pwd);
		map.put("timestamp", timeStr);
		
		try {
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		RequestBody body = new FormBody.Builder()
		.add("id", id)
		.add("dlmm", md5Pwd)
		.add("appkey", Global.global_appkey)
		.add("timestamp", timeStr)
		.add("sign", md5Str)
		.build();
	
		Request request = new Request.Builder()
		.url(Constant.editSubAccountPwdUrl)
		.post(body)
		.build();
		
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mSetingHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_HTTP_ERROR;
				mSetingHandler.sendMessage(msg);
			}
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					if (response.code() != 200) {
						Message msg = mSetingHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mSetingHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								Message msg = mSetingHandler.obtainMessage();
								// Success reloads the list the same way as a delete.
								msg.what = HANDLER_MASSAGE_REFRENSH;
								mSetingHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mSetingHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mSetingHandler.sendMessage(msg);
							} else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mSetingHandler.obtainMessage();
								msg.arg1 = 2333;
								msg.what = HANDLER_MASSAGE_LOSE;
								mSetingHandler.sendMessage(msg);
							}
						} else {
							Message msg = mSetingHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_LOSE;
							mSetingHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = mSetingHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_HTTP_ERROR;
					mSetingHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mtvName.setText(Global.global_yhmc);
		mtvTel.setText(Global.global_telephone);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and the key counts as handled; any other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
