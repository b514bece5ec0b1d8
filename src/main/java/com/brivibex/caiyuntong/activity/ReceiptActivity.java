/*
 * Fetches the current customer's order list from the server and shows it in a list, where tapping
 * a row opens a web page for that order. onCreate sets up the views, attaches listeners and starts
 * the request. getOrderList posts a signed form with OkHttp. Its callback runs off the main
 * thread, so it parses the reply into mOrderList and sends one message code to mReceiptHandler.
 * That handler, on the main thread, hides the progress indicator, then fills the list, shows a
 * toast, or opens login when the session has expired.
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
import com.brivibex.caiyuntong.adapter.ReceiptAdapter;
import com.brivibex.caiyuntong.bean.OrderDatabean;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 收据界面
 */

public class ReceiptActivity extends BaseActivity {
	private RelativeLayout mrlBack;//退出界面按钮
	private ListView mlvListview;//收据列表listView
	/**
	 * Rebuilt from mOrderList on each successful load rather than updated in place.
	 */
	private ReceiptAdapter mAdapter = null;
	/**
	 * Stays null until a load succeeds. It is replaced whole on the OkHttp thread and read on the
	 * main thread by the handler and the item click listener.
	 */
	private List<OrderDatabean> mOrderList;
	/**
	 * getOrderList replaces this with a fresh client on every call.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initViews must run before
		// onClick, which attaches listeners to the views it stores.
		setContentView(R.layout.activity_receipt);
		//初始化控件
		initViews();
		//按钮监听
		onClick();
		//获取收据列表
		getOrderList();
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		mrlBack=(RelativeLayout) findViewById(R.id.back);
		mlvListview=(ListView)findViewById(R.id.receipt_listview);
	}

	/**
	 * 按钮监听
	 */
	private void onClick(){
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				ReceiptActivity.this.finish();
			}
		});
		// Rows exist only after a successful load, so position indexes the same mOrderList the
		// adapter was built from.
		mlvListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(ReceiptActivity.this,WebViewActivity.class);
				Bundle bundle=new Bundle();
				// The order number is appended as is, with no encoding. For order number "A1" the
				// URL is shouJuUrl followed by "A1".
				bundle.putString("URL", Constant.shouJuUrl+mOrderList.get(position).getOrderNumber());
				bundle.putString("title","我的收据");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/**
	 *  获取收据订单列表
	 */
	public void getOrderList(){
		// Every path through the callback sends exactly one message, and the handler closes this
		// progress indicator on each of them.
		showPro(this);
		// If createSign throws, this stays empty and the request is still sent with an empty sign.
		String Md5= "";
		long time = System.currentTimeMillis();     //得到当前时间戳  毫秒级
		String timestamp = String.valueOf(time);
		// The signed map must carry the same values as the form body. The one timestamp string is
		// reused for both so they agree.
		Map<String, String> map=new HashMap<String,String>();
		map.put("dljgbm",Global.global_dljgbm);
		map.put("khbm",Global.global_khbm);
		map.put("zfzt","1");
		map.put("ddyf","");
		map.put("ddsjq","");
		map.put("ddsjz","");
		map.put("timestamp",timestamp);
		try {
			// The token only enters the signature and is not a form field.
			String token = "token=" + Global.global_token +"&";
			Md5 = SignToken.createSign(map, true, token);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Same fields as the signed map, plus appkey and the computed sign.
		RequestBody formBody = new FormBody.Builder()
				.add("dljgbm",Global.global_dljgbm)
				.add("khbm",Global.global_khbm)
				.add("zfzt", "1")
				.add("ddyf","")
				.add("ddsjq","")
				.add("ddsjz","")
				.add("appkey", Global.global_appkey)
				.add("timestamp",timestamp)
				.add("sign",Md5)
				.build();

		mOkHttpClient = new OkHttpClient();
		Request request = new Request.Builder()
				.url(Constant.getOrderListUrl )
				.post(formBody)
				.build();
		Call call = mOkHttpClient.newCall(request);
		// enqueue returns at once, and the callbacks run on an OkHttp worker thread, so views are
		// touched only through the handler.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mReceiptHandler.obtainMessage();
				msg.what = HANDLER_MASSAGE_GET_LOSE;
				mReceiptHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try{
				// Any status other than 200, such as 404 or 500, shows the server connection
				// error.
				if (response.code() != 200){
					response.close();
					Message msg = mReceiptHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_HTTP_ERROR;
					mReceiptHandler.sendMessage(msg);
				}else {
					String json=response.body().string();
					//Gson解析
					JsonObject object = Util.getGsonObject(json);
					if(object != null){
						String code = object.get("code").getAsString();
						// A code of "1" is success and "2" means the login has expired. Any other
						// code counts as a failed load.
						if("1".equals(code)){
							//code码为1，表示获取成功
							JsonArray jsonArray = object.getAsJsonArray("data");

							// A new list replaces the old reference before it is filled.
							mOrderList = new ArrayList<OrderDatabean>();
							for(JsonElement emp : jsonArray){
								JsonObject smp = emp.getAsJsonObject();
								OrderDatabean orderDatabean = new OrderDatabean();
								orderDatabean.setMoney(smp.get("JFJE").getAsDouble());//应缴费用
								orderDatabean.setPayStates(smp.get("DDZT").getAsBoolean());//是否已缴费
								orderDatabean.setOrderNumber(smp.get("DDBH").getAsString()); //订单编号
								orderDatabean.setType(smp.get("FWXM_MC").getAsString());
								orderDatabean.setTime(smp.get("TJSJ").getAsString());//时间
								mOrderList.add(orderDatabean);
							}
							// The success message is sent only after every record has been parsed.
							Message msg = mReceiptHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_SUCCESS;
							mReceiptHandler.sendMessage(msg);
						}else if ("2".equals(code)){
							Message msg = mReceiptHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_TIMEOUT;
							mReceiptHandler.sendMessage(msg);}else {
							Message msg = mReceiptHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_LOSE;
							mReceiptHandler.sendMessage(msg);}
					}else {
						Message msg = mReceiptHandler.obtainMessage();
						msg.what = HANDLER_MASSAGE_GET_LOSE;
						mReceiptHandler.sendMessage(msg);
					}

				}
				}catch(Exception e){
					// A reply without code, or a record with a missing or null field, is a failed load.
					Message msg = mReceiptHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_LOSE;
					mReceiptHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * These message codes only need to be distinct from each other.
	 */
	private static final int HANDLER_MASSAGE_GET_LOSE=0;
	private static final int HANDLER_MASSAGE_GET_SUCCESS=1;
	private static final int HANDLER_MASSAGE_TIMEOUT=88;
	private static final int HANDLER_MESSAGE_HTTP_ERROR=99;
	/**
	 * The handler is created without a Looper during activity construction on the main thread, so
	 * it binds to that thread's looper.
	 */
	private Handler mReceiptHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The indicator is closed first so every outcome dismisses it.
			closePro();
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_MASSAGE_GET_LOSE:
					// This one toast covers network failure, an unparseable reply, an unknown
					// code, and a bad record.
					MsgToast.toast(ReceiptActivity.this,"暂无数据","s");
					break;
				case HANDLER_MASSAGE_GET_SUCCESS:
					mAdapter=new ReceiptAdapter(ReceiptActivity.this,mOrderList);
					mlvListview.setAdapter(mAdapter);
					break;
				case HANDLER_MESSAGE_HTTP_ERROR:
					MsgToast.toast(ReceiptActivity.this,"连接服务器失败","s");
					break;
				case HANDLER_MASSAGE_TIMEOUT:
					MsgToast.toast(ReceiptActivity.this,"登录超时，请重新登录","s");
					// This activity is not finished, so it remains on the back stack under the
					// login screen.
					Intent intent = new Intent(ReceiptActivity.this, LoginActivity.class);
					intent.putExtra("mark", 1);
					startActivity(intent);
					break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
				finish();
				break;
			default:
				break;
		}
		// Only back is consumed, to finish. Other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
