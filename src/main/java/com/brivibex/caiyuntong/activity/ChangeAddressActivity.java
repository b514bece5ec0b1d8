/*
 * Shows a pinyin-sorted list of city addresses, lets the user pick one and sends the choice to the
 * server as the company address. onCreate shows the stored default city from the local database,
 * then posts a request for the address list. Both network callbacks run off the main thread and
 * only post a message code to mChangeAddressHandler. That handler closes the progress dialog and
 * updates the UI on the main thread. A picked item sets mAddress, is sent with a signed request,
 * and on success is saved locally and returned to the calling screen before the activity finishes.
 */
package com.brivibex.caiyuntong.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.SortAdapter;
import com.brivibex.caiyuntong.bean.SortModel;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.CharacterParser;
import com.brivibex.caiyuntong.util.PinyinComparator;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.CompanyAddressListview.ClearEditText;
import com.brivibex.caiyuntong.view.CompanyAddressListview.SideBar;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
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
 * 修改公司地址
 */

public class ChangeAddressActivity extends BaseActivity {
	/**头部**/
	private RelativeLayout mrlBack;
	/**
	 * Root layout; tapping it hides the soft keyboard.
	 */
	private LinearLayout mllAll;
	// 地址列表
	private List<SortModel> mAddressDataList;
	/**
	 * Name of the last tapped item, set before changeAddress runs; saveAddress and the success
	 * result both read it.
	 */
	private String mAddress = "";

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private SideBar mSideBar; // 右方A-Z的快速定位导航条
	private TextView mtvCenterDialog;// 中心字母提示框
	private ClearEditText mClearEditText;

	/**
	 * 全部地址排序展示
	 **/
	private ListView mlvSortListview;
	private SortAdapter adapter;

	/**
	 * 显示默认地址
	 */
	private TextView mtvDefaultAddress;
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private DBManager db = null;   // db helper 实例化

	private ProgressBarDialog mProgress;  // 转圈圈
	/**
	 * One client shared by both requests.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_address);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// 数据库
		db = new DBManager(ChangeAddressActivity.this);

		// Views must be found before the listeners in onClick are attached to them.
		initViews();
		onClick();

		getDefaultAddress();  // 显示默认地址
		// The list request is asynchronous, so the list stays empty until the handler receives
		// HANDLER_MESSAGE_GET_SUCCESS and creates the adapter.
		getAddress();  // 获取地址
	}

	private void initViews() {
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mllAll = (LinearLayout) findViewById(R.id.change_address_ll_all);

		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		mtvCenterDialog = (TextView) findViewById(R.id.change_address_tv_center);
		mtvDefaultAddress = (TextView) findViewById(R.id.change_address_tv_default_address);
		mlvSortListview = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.change_address_et_search);

		mSideBar.setTextView(mtvCenterDialog);

	}

	private void onClick() {

		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				ChangeAddressActivity.this.finish();
			}
		});


		mllAll.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				//键盘隐藏
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		/**
		 * 侧边栏 A-Z 快捷定位
		 */
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 列表尚未加载
				if (adapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A letter with no entries gives -1 and leaves the scroll position unchanged.
				if (position != -1) {
					mlvSortListview.setSelection(position);
				}
			}
		});

		/**
		 * 点击item 触发事件
		 */
		mlvSortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before the list loads do nothing.
				if (adapter != null) {
					// The position is read through the adapter, so it refers to the list currently
					// shown, which may be filtered.
					SortModel itemSort = (SortModel) adapter.getItem(position);
					mAddress = itemSort.getName();
					changeAddress(position);
				}
			}
		});

		/**
		 * 根据输入框输入值的改变来过滤搜索
		 */
		mClearEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}
		});

	}

	/**
	 * 获取地址
	 */
	private void getAddress() {
		showPro(ChangeAddressActivity.this);

		// Replaced with an empty list before the request, so filterData never sees null even if
		// loading fails.
		mAddressDataList = new ArrayList<>();
		/**
		 * 发送请求获取地址
		 */
		RequestBody body = new FormBody.Builder()
				.build();

		final Request request = new Request.Builder()
				.url(Constant.addressUrl)
				.post(body)
				.build();

		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// 发送失败，手机无信息, 或者接口链接无效---
				Message msg = mChangeAddressHandler.obtainMessage();
				// Network failures report the same "get list failed" code as server-side failures.
				msg.what = HANDLER_MESSAGE_GET_LOSE;
				mChangeAddressHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// Any non-200 status takes the generic HTTP error path, whatever the body
					// holds.
					if (response.code() != 200) {
						Message msg = mChangeAddressHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mChangeAddressHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							// A missing "code" throws here and is caught below, ending as
							// HANDLER_MESSAGE_GET_LOSE.
							String result = json.get("code").getAsString();

							// Code "1" is success, "2" sends the user to the login screen, and
							// anything else counts as a failure.
							if ("1".equals(result)) {
								/**
								 * 解析拿去市和代码
								 */
								JsonArray jsonData = json.getAsJsonArray("data");
								List<SortModel> mSortList = new ArrayList<>();
								for (JsonElement element : jsonData) {
									JsonObject jsonElement = element.getAsJsonObject();
									JsonArray jsonArray = jsonElement.getAsJsonArray("mc");
									// 字符串以 & 分隔：名称&地址代码&省代码&省名称
									for (JsonElement subElement : jsonArray) {
										SortModel sortModel = new SortModel();
										// toString returns the JSON text with its quotes, so the
										// quotes are removed before splitting. For example,
										// "a&b&c&d" gives the name a, DZDM b, SFDM c and SFMC d.
										String value = subElement.toString();
										value = value.replaceAll("\"", "");
										String[] args = value.split("&");
										// Entries with fewer than four fields are skipped, and
										// fields after the fourth are ignored.
										if (args.length > 3) {
											sortModel.setName(args[0]);
											sortModel.setDZDM(args[1]);
											sortModel.setSFDM(args[2]);
											sortModel.setSFMC(args[3]);

											// 汉字转换成拼音
											String pinyin = characterParser.getSelling(args[0]);
											if (args[0].equals("重庆市")) {
												// The converted pinyin is overridden for this one
												// name so that it files under C.
												pinyin = "chongqingshi";
											}

											// If getSelling returns an empty string, substring
											// throws and the whole load reports
											// HANDLER_MESSAGE_GET_LOSE.
											String sortString = pinyin.substring(0, 1).toUpperCase();
											// 正则表达式，判断首字母是否是英文字母
											if (sortString.matches("[A-Z]")) {
												sortModel.setSortLetters(sortString.toUpperCase());
											} else {
												sortModel.setSortLetters("#");
											}
											mSortList.add(sortModel);
										}
									}

								}

								// The list is assigned before the message is sent, so the handler
								// reads the complete list on the main thread.
								mAddressDataList = mSortList;

								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_GET_SUCCESS;
								mChangeAddressHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mChangeAddressHandler.sendMessage(msg);
							} else {
								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_GET_LOSE;
								mChangeAddressHandler.sendMessage(msg);
							}
						} else {
							Message msg = mChangeAddressHandler.obtainMessage();
							msg.what = HANDLER_MESSAGE_GET_LOSE;
							mChangeAddressHandler.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					Message msg = mChangeAddressHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_GET_LOSE;
					mChangeAddressHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 更改地址,网络接口模式
	 */
	private void changeAddress(int positin) {
		showPro(ChangeAddressActivity.this);
		// Reads the same adapter position the click listener used for mAddress.
		SortModel itemSort = (SortModel) adapter.getItem(positin);

		// 验证签名代码
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		// These fields, together with the token prefix, are what createSign signs. appkey and sign
		// are added to the body but are not signed.
		Map<String, String> map = new HashMap<>();
		map.put("id", Global.global_id);
		map.put("sfdm",itemSort.getSFDM());
		map.put("sfmc", itemSort.getSFMC());
		map.put("csdm", itemSort.getDZDM());
		map.put("csmc", itemSort.getName());
		map.put("nsrsbh", Global.global_nsrsbh);
		map.put("timestamp", timeStr);
		// 生成签名
		try {
			String tokenStr = ("token="+Global.global_token) + "&";
			// If encoding fails, the request is still sent with md5Str as initialised.
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody body = new FormBody.Builder()
				.add("id", Global.global_id)
				.add("csdm", itemSort.getDZDM())
				.add("csmc", itemSort.getName())
				.add("sfdm", itemSort.getSFDM())
				.add("sfmc", itemSort.getSFMC())
				.add("nsrsbh", Global.global_nsrsbh)
				.add("appkey", Global.global_appkey)
				.add("timestamp", timeStr)
				.add("sign", md5Str)
				.build();

		final Request request = new Request.Builder()
				.url(Constant.changeInformationUrl)
				.post(body)
				.build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// 发送失败，手机无信息或链接地址问题
				Message msg = mChangeAddressHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
				mChangeAddressHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.code() != 200) {
						Message msg = mChangeAddressHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mChangeAddressHandler.sendMessage(msg);

					} else {
						JsonObject jsonResponse = Util.getGsonObject(response.body().string());
						if (jsonResponse != null) {
							String result = jsonResponse.get("code").getAsString();
							if ("1".equals(result)) {
								// Runs on the OkHttp callback thread, so the local save finishes
								// before the success message is queued.
								saveAddress();

								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
								mChangeAddressHandler.sendMessage(msg);
							} else {
								Message msg = mChangeAddressHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
								mChangeAddressHandler.sendMessage(msg);
							}
						} else {
							Message msg = mChangeAddressHandler.obtainMessage();
							msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
							mChangeAddressHandler.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					Message msg = mChangeAddressHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
					mChangeAddressHandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<>();

		// An empty query shows the full list itself, not a copy, so the sort below reorders
		// mAddressDataList in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mAddressDataList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : mAddressDataList) {
				String name = sortModel.getName();
				// A match is a substring of the name or a prefix of its pinyin. For example, a
				// query "chong" matches a name whose pinyin is "chongqingshi", but "qing" matches
				// only if it appears in the name itself.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		if (adapter != null) {
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}

	}

	private static final int HANDLER_MESSAGE_GET_LOSE = 0;
	private static final int HANDLER_MESSAGE_GET_SUCCESS = 1;
	private static final int HANDLER_MESSAGE_CHANGE_LOSE = 2;
	private static final int HANDLER_MESSAGE_CHANGE_SUCCESS = 3;
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
	private static  final  int HANDLER_MASSAGE_TIMEOUT = 88;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and activity
	 * state.
	 */
	private Handler mChangeAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed for every message, including unknown codes.
			closePro();
			switch (msg.what) {
			case HANDLER_MESSAGE_GET_LOSE:
				MsgToast.toast(ChangeAddressActivity.this,"获取地址列表失败，请重试！","s");
				break;
			case HANDLER_MESSAGE_GET_SUCCESS:
				// 根据a-z进行排序源数据--并添加到listview中
				Collections.sort(mAddressDataList, pinyinComparator);
				adapter = new SortAdapter(ChangeAddressActivity.this, mAddressDataList);
				mlvSortListview.setAdapter(adapter);
				break;
			case HANDLER_MESSAGE_CHANGE_LOSE:
				MsgToast.toast(ChangeAddressActivity.this,"选择失败！请重新选择","s");
				break;
			case HANDLER_MESSAGE_CHANGE_SUCCESS:

				// 传mAddress数值到完善公司信息，刷新地址
				Intent intent = new Intent(ChangeAddressActivity.this, CompanyFileActivity.class);
				intent.putExtra("address", mAddress);
				// Returns the picked name under "address" with result code 11 to whichever screen
				// started this one for a result.
				setResult(11, intent);
				ChangeAddressActivity.this.finish();
				break;
			case HANDLER_MESSAGE_HTTP_ERROR:
				MsgToast.toast(ChangeAddressActivity.this,ChangeAddressActivity.this.getString(R.string.http_connection_error),"s");
				break;
				case HANDLER_MASSAGE_TIMEOUT:
					MsgToast.toast(ChangeAddressActivity.this, "登录超时，请重新登录", "s");
					Intent intentTimeOut = new Intent(ChangeAddressActivity.this, LoginActivity.class);
					// Starts the login screen without finishing this activity.
					intentTimeOut.putExtra("mark", 1);
					ChangeAddressActivity.this.startActivity(intentTimeOut);
					break;
			default:
				break;
			}
		}
	};

	/**
	 * 将地址存到数据库
	 */
	private void saveAddress() {
		// 存储数据库
		Object[] ogjInsert = new Object[] { Global.global_id, Global.global_telephone, "", "", Global.global_grtx, "", "", "", "", "", "", "", "", mAddress, "", "", "",Global.global_account };

		ContentValues value = new ContentValues();
		value.put("address", mAddress);

		db.saveCompanyDB(ogjInsert, value);
	}

	/**
	 * 获取默认显示地址
	 */
	private void getDefaultAddress() {
		String defaultAddress = "";
		// Reads row id "1". If several rows match, the loop leaves the last row's city.
		String findSql = "select * from map_old_information where id= ? ";
		Cursor cursor = db.find(findSql, new String[]{"1"});
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				defaultAddress = cursor.getString(cursor.getColumnIndex("city"));
			}
		}
		cursor.close();

		// An empty or null city leaves the text view with the layout's text.
		if (defaultAddress != null && defaultAddress.length() > 0) {
			mtvDefaultAddress.setText(defaultAddress);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, without going through the default back handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// Only Back is consumed, to finish. Other keys, such as volume, go on to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always sets db, so this check guards only against it being missing.
		if (db != null)
			db.SQLiteClose();
	}
}
