/*
 * Lets the user replace the account's phone number. The old number is prefilled from Global. The
 * send-code button checks the new number, starts a countdown thread and posts a code request. The
 * commit button checks all fields before posting a signed change request. The countdown thread and
 * the OkHttp callbacks run off the main thread and report back only by sending messages to
 * mChangeTelHandler, which closes the progress dialog and updates the UI. Fields such as
 * mNewTelePhone, mShowTime and mErrorMsg are written before a message is sent and read when the
 * handler processes it.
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
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.StringVerifyUtil;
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

public class ChangeTelephoneActivity extends BaseActivity {
	/**
	 * These what codes pick the branch in mChangeTelHandler; 88 and 99 match the codes
	 * ContractListActivity uses for its timeout and HTTP-error cases.
	 */
	private static final int HANDLER_MASSAGE_CHANGE_SUCCESS = 1;
	private static final int HANDLER_MASSAGE_CHANGE_LOSE = 2;
	private static final int HANDLER_MASSAGE_UPDATE_CODE_UI = 3;
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
	
	private LinearLayout mllAll;
	private RelativeLayout mrlBack;
	private TextView mtvSendCode;
	private RelativeLayout mrlSendCode;
	private EditText metTelephone;
	private EditText metCode;
	private EditText metNewTelephone;
	private EditText metNewCode;
	private TextView mtvCommit;
	/**
	 * Read once when the activity is constructed, so a later change to Global.global_id is not
	 * seen by this instance.
	 */
	private String mPeopleId = Global.global_id;
	private String mOldTelePhone = "";
	private String mCode = "";
	private String mNewTelePhone = "";
	private JsonObject mJsonObjectChangeTelephone;
	/**
	 * Written by the countdown thread and read by the handler; the value "0" marks the last tick.
	 */
	private String mShowTime = "";
	/**
	 * Only meaningful when a failure message carries arg1 2333; it holds the server's "message"
	 * text.
	 */
	private String mErrorMsg = "";
	/**
	 * A single client instance is shared by the code request and the change request.
	 */
	private OkHttpClient mOkHttpClient=new OkHttpClient();
	private ProgressBarDialog mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_telephone);
		initViews();
		// Must follow initViews, because the listeners are attached to the view fields that
		// initViews fills.
		onClick();
	}

	private void initViews() {
		mllAll = (LinearLayout) findViewById(R.id.change_telephone_all);
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mtvSendCode = (TextView) findViewById(R.id.change_telephone_tv_send_code);
		mrlSendCode = (RelativeLayout) findViewById(R.id.change_telephone_rl_new_send_code);

		metTelephone = (EditText) findViewById(R.id.change_telephone_et_telephone);
		metCode = (EditText) findViewById(R.id.change_telephone_et_code);
		metNewTelephone = (EditText) findViewById(R.id.change_telephone_et_new_telephone);
		metNewCode = (EditText) findViewById(R.id.change_telephone_et_new_code);
		mtvCommit = (TextView) findViewById(R.id.change_telephone_btn_commit);

		// The field stays editable, and commit sends whatever it holds at that moment, not
		// Global.global_telephone.
		metTelephone.setText(Global.global_telephone);
	}

	private void onClick() {
		mllAll.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});

		mrlSendCode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				// Kept in a field because sendTelephoneMsg builds its request body from
				// mNewTelePhone rather than from a parameter.
				mNewTelePhone = metNewTelephone.getText().toString();
				if(StringVerifyUtil.strVerify("tel", mNewTelePhone)){
					// Stays disabled until the handler sees the final "0" tick, which limits code
					// requests to one per countdown.
					mrlSendCode.setEnabled(false);
					// The countdown starts before the request is sent and runs whatever the
					// request's outcome.
					new Thread(new MyTimerThread()).start();
					sendTelephoneMsg();
				} else {
					MsgToast.toast(ChangeTelephoneActivity.this, "请输入正确格式新手机号码", "s");
				}
			}
		});

		mtvCommit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				mOldTelePhone = metTelephone.getText().toString();
				mCode = metCode.getText().toString();
				mNewTelePhone = metNewTelephone.getText().toString();
				
				// Checks run in order: old number non-empty, new number non-empty, both pass the
				// "tel" check, code non-empty. Only the first failing check's toast is shown, and
				// no request is sent.
				if(mOldTelePhone != null && mOldTelePhone.length() > 0){
					if(mNewTelePhone != null && mNewTelePhone.length() > 0){
						if(StringVerifyUtil.strVerify("tel", mNewTelePhone) && StringVerifyUtil.strVerify("tel", mOldTelePhone)){
							if(mCode != null && mCode.length() > 0){
								// Shown before the request; the handler closes it on whichever
								// message arrives next.
								showPro(ChangeTelephoneActivity.this);								
								changeTelephoneNumber();
							} else {
								MsgToast.toast(ChangeTelephoneActivity.this, "请输入验证码", "s");
							}
						} else {
							MsgToast.toast(ChangeTelephoneActivity.this, "请输入正确格式手机号码", "s");
						}
					} else {
						MsgToast.toast(ChangeTelephoneActivity.this, "请输入新手机号码", "s");
					}
				} else {
					MsgToast.toast(ChangeTelephoneActivity.this, "请输入原手机号码", "s");
				}				
			}
		});
	}

	// Submits the signed phone number change request
	private void changeTelephoneNumber(){	
		// If createSign throws, md5Str stays empty and the request is still posted with that empty
		// sign.
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		
		// The signed map holds the same four field values and timestamp that are posted. Sharing
		// timeStr keeps the signed and the posted timestamp identical. The body adds appkey and
		// sign, which are not in the map.
		Map<String,String> map = new HashMap<String,String>();
		map.put("id", mPeopleId);
		map.put("dlzh", mOldTelePhone);
		map.put("dxyzm", mCode);
		map.put("xdlzh", mNewTelePhone);
		map.put("timestamp", timeStr);
		try {
			// The token only enters the signature through this prefix; it is not posted as a form
			// field.
			String tokenStr = "token="+Global.global_token+"&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        RequestBody body = new FormBody.Builder()
        		.add("id", mPeopleId)	
        		.add("dlzh", mOldTelePhone)
        		.add("dxyzm", mCode)
        		.add("xdlzh", mNewTelePhone)
        		.add("appkey", Global.global_appkey)	
        		.add("timestamp", timeStr)
        		.add("sign", md5Str)
        		.build();
        Request request = new Request.Builder()
        .url(Constant.changeTelephoneUrl)
        .post(body)
        .build();
        Call call = mOkHttpClient.newCall(request);  
        call.enqueue(new Callback() {								       
    		@Override   
            public void onFailure(Call call, IOException e) { 
    			Message msg = mChangeTelHandler.obtainMessage();
    			msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
    			mChangeTelHandler.sendMessage(msg);
            }  
    		@Override
    		public void onResponse(Call call, Response response) throws IOException {
    			// Any status other than 200 becomes HTTP_ERROR without reading the body.
    			if (response.code() != 200) {
    				Message msg = mChangeTelHandler.obtainMessage();
        			msg.what = HANDLER_MESSAGE_HTTP_ERROR;
        			mChangeTelHandler.sendMessage(msg);
				} else {
					mJsonObjectChangeTelephone = Util.getGsonObject(response.body().string());
					if(mJsonObjectChangeTelephone != null){
						// A "code" of "1" means success and "2" triggers re-login. Any other value
						// copies "message" into mErrorMsg and flags the failure with arg1 2333.
						String result = mJsonObjectChangeTelephone.get("code").getAsString();
	                	if("1".equals(result)){
	                		Message msg = mChangeTelHandler.obtainMessage();
	            			msg.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
	            			mChangeTelHandler.sendMessage(msg);
	                	} else if("2".equals(result)){
	                		Message msg = mChangeTelHandler.obtainMessage();
	            			msg.what = HANDLER_MASSAGE_TIMEOUT;
	            			mChangeTelHandler.sendMessage(msg);
	                	} else {
	                		mErrorMsg = mJsonObjectChangeTelephone.get("message").getAsString();
	                		Message msg = mChangeTelHandler.obtainMessage();
	            			msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
	            			// The handler checks for 2333 to show mErrorMsg instead of the generic
	            			// failure toast.
	            			msg.arg1 = 2333;
	            			mChangeTelHandler.sendMessage(msg);
	                	}
					} else {
						// A body that does not parse leaves arg1 at 0, so the generic failure
						// toast is shown.
						Message msg = mChangeTelHandler.obtainMessage();
	        			msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
	        			mChangeTelHandler.sendMessage(msg);
					}
				}
	        }	
        });		
	}
	
	// Requests a verification code for the new phone number
	private void sendTelephoneMsg(){
        RequestBody body = new FormBody.Builder()
        	.add("dlzh", mNewTelePhone)
        	.build();
        Request request = new Request.Builder()
        .url(Constant.sendCodeUrl)
        .post(body)
        .build();
        Call call = mOkHttpClient.newCall(request);   
        call.enqueue(new Callback() {								       
    		@Override   
            public void onFailure(Call call, IOException e) { 
            }  
    		@Override
    		public void onResponse(Call call, Response response) throws IOException {
    			// Only the status is read, so the response is closed at once.
    			response.close();
    			// Only a non-200 status is reported; a 200 reply's content is not inspected.
    			if (response.code() != 200) {
    				Message msg = mChangeTelHandler.obtainMessage();
        			msg.what = HANDLER_MESSAGE_HTTP_ERROR;
        			mChangeTelHandler.sendMessage(msg);
				} 
	        }	
        });
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler mChangeTelHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called for every message, countdown ticks included.
			closePro();
			switch (msg.what) {
			  case HANDLER_MASSAGE_CHANGE_SUCCESS:
				  // Global is updated only on success, before the activity finishes.
				  Global.global_telephone = mNewTelePhone;
				  MsgToast.toast(ChangeTelephoneActivity.this, "修改成功！", "s");
				  finish();
				  break;
			  case HANDLER_MASSAGE_CHANGE_LOSE:
				  if(msg.arg1==2333){
					  MsgToast.toast(ChangeTelephoneActivity.this, mErrorMsg, "s");
				  } else {	
					  MsgToast.toast(ChangeTelephoneActivity.this, "修改失败！", "s");
				  }				  
				  break;
			  case HANDLER_MASSAGE_UPDATE_CODE_UI:
				  // On the last tick the button is re-enabled and its label restored. Otherwise
				  // the label gets a prefix, e.g. mShowTime "42" shows "(42)" followed by the
				  // button text.
				  if(mShowTime.length()>0 && mShowTime.equals("0")){
					  mrlSendCode.setEnabled(true);
					  mtvSendCode.setText(getString(R.string.button_send_code));
				  } else {
					  String showStr = "("+mShowTime+")"+getString(R.string.button_send_code);
					  mtvSendCode.setText(showStr);
				  }
				  break;
			  case HANDLER_MASSAGE_TIMEOUT:
				  MsgToast.toast(ChangeTelephoneActivity.this, "登录超时，请重新登录", "s");
           	      // This activity is not finished, so it stays on the back stack under
           	      // LoginActivity.
           	      Intent intent = new Intent(ChangeTelephoneActivity.this, LoginActivity.class);
					   intent.putExtra("mark", 1);
					   startActivity(intent);
				  break;
			  case HANDLER_MESSAGE_HTTP_ERROR:
					MsgToast.toast(ChangeTelephoneActivity.this, getString(R.string.http_connection_error), "s");
					break;
			}
		}	
	};
	
		// Counts down from 59 seconds before a new code may be requested
		class MyTimerThread implements Runnable {
			@Override
			public void run() {
				// Runs 60 iterations from 59 down to 0, posting one tick and then sleeping 1 s
				// each. The "0" tick arrives about 59 s after the click.
				for(int time=59; time>=0; time--){
					mShowTime = time+"";
					Message msg = new Message();
    				msg.what = HANDLER_MASSAGE_UPDATE_CODE_UI;
    				mChangeTelHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			 // Back finishes the activity and returns true to consume the key; other keys fall
			 // through to the superclass.
			 if(keyCode==KeyEvent.KEYCODE_BACK){  
				 finish();
			 }  
	        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
}
