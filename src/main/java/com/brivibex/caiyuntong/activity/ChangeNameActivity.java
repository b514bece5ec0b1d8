/*
 * Lets the user replace the display name. The old name is read from Global.global_yhmc. On commit,
 * the trimmed new text is posted with the user id, appkey, a timestamp and a sign built from those
 * fields plus the token. OkHttp delivers the reply on a background thread, so the callback only
 * turns each outcome into one message for mChangeNameHandler. That handler was created with the
 * activity on the main thread, so it can close the progress view, toast and finish or open login.
 * mNewName and mErrorMsg are the values shared between the two threads.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 修改名称
 */
public class ChangeNameActivity extends BaseActivity {

	private LinearLayout mllAll;// 全屏
	private RelativeLayout mrlBack;// 返回
	private TextView mtvCommit;// 提交
	private TextView mtvOldName;// 原名字
	private EditText metNewName;// 新名字
	/**
	 * Holds the last parsed response body and is written only inside the OkHttp callback.
	 */
	private JsonObject mJsonObjectChangeName;

	private OkHttpClient mOkHttpClient = new OkHttpClient();
	/**
	 * Set from the input on each commit click, then read twice: once for the request body and once
	 * when success copies it into Global.global_yhmc.
	 */
	private String mNewName = "";
	/**
	 * Written by the callback before it sends the failure message, so the handler reads the
	 * server's text once that message arrives.
	 */
	private String mErrorMsg = "";
	
	// message
	private static final int HANDLER_MESSAGE_CHANGE_SUCCESS = 1;
	private static final int HANDLER_MESSAGE_CHANGE_LOSE = 2;
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
	
	private Handler mChangeNameHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every response path in changeName sends exactly one message, including the catch
			// path, so closing the progress view here ends every request that showPro started.
			closePro();
			switch (msg.what) {
			// 修改成功
			case HANDLER_MESSAGE_CHANGE_SUCCESS:
				Global.global_yhmc = mNewName;
				MsgToast.toast(ChangeNameActivity.this, "修改成功！", "s");
				finish();
				break;
			// 修改失败
			case HANDLER_MESSAGE_CHANGE_LOSE:
				// 2333 marks that mErrorMsg holds the server's own message. For example, a reply
				// with code "3" and a message shows that message, while a network failure or
				// unparsable body, which carry no arg1, shows the generic text.
				if (msg.arg1 == 2333) {
					MsgToast.toast(ChangeNameActivity.this, mErrorMsg, "s");
				} else {
					MsgToast.toast(ChangeNameActivity.this, "修改失败！", "s");
				}
				break;
			// 网络连接错误
			case HANDLER_MESSAGE_HTTP_ERROR:
				MsgToast.toast(ChangeNameActivity.this, getString(R.string.http_connection_error), "s");
				break;
			// 登录超时
			case HANDLER_MASSAGE_TIMEOUT:
				MsgToast.toast(ChangeNameActivity.this, "登录超时，请重新登录", "s");
				Intent intent = new Intent(ChangeNameActivity.this, LoginActivity.class);
				intent.putExtra("mark", 1);
				startActivity(intent);
				// This activity is left open behind the login screen.
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		initViews();
		onClick();
	}

	private void initViews() {
		mllAll = (LinearLayout) findViewById(R.id.change_pwd_all);
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mtvCommit = (TextView) findViewById(R.id.change_pwd_btn_commit);
		mtvOldName = (TextView) findViewById(R.id.change_name_tv_old_name);
		metNewName = (EditText) findViewById(R.id.change_name_et_name);
		// 赋值原名字
		mtvOldName.setText(Global.global_yhmc);
	}

	private void onClick() {
		
		// 全屏点击事件，隐藏键盘
		mllAll.setOnClickListener(new NoDoubleClickListener() {
			protected void onNoDoubleClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		// 返回点击事件，直接关闭当前Activity
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
		
		// 提交点击事件
		mtvCommit.setOnClickListener(new NoDoubleClickListener() {
			protected void onNoDoubleClick(View v) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) ChangeNameActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mNewName = metNewName.getText().toString().trim();
				// Empty or whitespace-only input sends nothing and shows no progress.
				if (mNewName.length() > 0) {
					showPro(ChangeNameActivity.this);
					changeName();
				}
			}
		});
	}

	// 上传服务器改变信息
	private void changeName() {
		// md5处理
		String md5Str = "";
		// The same timestamp string goes into the signed map and the form body, so the sign
		// matches what is posted.
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", Global.global_id);
		map.put("yhmc", mNewName);
		map.put("timestamp", timeStr);
		try {
			// The token only feeds the sign and is never sent as a form field.
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestBody body = new FormBody.Builder().add("id", Global.global_id).add("yhmc", mNewName)
				.add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
		Request request = new Request.Builder().url(Constant.changeInformationUrl).post(body).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			// A transport failure is reported as a plain change failure, not as a connection
			// error.
			public void onFailure(Call call, IOException e) {
				Message msg = mChangeNameHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
				mChangeNameHandler.sendMessage(msg);
			}

			public void onResponse(Call call, Response response) throws IOException {
				try {
					// Any status other than 200 gives the connection-error toast, without reading
					// the body.
					if (response.code() == 200) {
						mJsonObjectChangeName = Util.getGsonObject(response.body().string());
						if (mJsonObjectChangeName != null) {
							// The code is compared as a string: "1" means success, "2" sends the
							// user to login, and anything else uses the server's message.
							String result = mJsonObjectChangeName.get("code").getAsString();
							if ("1".equals(result)) {// 修改成功
								Message msg = mChangeNameHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
								mChangeNameHandler.sendMessage(msg);
							} else if ("2".equals(result)) {// 登录超时
								Message msg = mChangeNameHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mChangeNameHandler.sendMessage(msg);
							} else {
								mErrorMsg = mJsonObjectChangeName.get("message").getAsString();
								Message msg = mChangeNameHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
								msg.arg1 = 2333;
								mChangeNameHandler.sendMessage(msg);
							}
						} else {
							Message msg = mChangeNameHandler.obtainMessage();
							msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
							mChangeNameHandler.sendMessage(msg);
						}
					} else {
						Message msg = mChangeNameHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mChangeNameHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = mChangeNameHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
					mChangeNameHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Back closes the screen the same way the on-screen back button does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		// Only back is consumed. Other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
