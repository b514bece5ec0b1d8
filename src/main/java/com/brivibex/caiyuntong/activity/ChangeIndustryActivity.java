/*
 * Loads a list of industries from the server, shows it grouped in an expandable list, and hands
 * the tapped entry back to the caller. onCreate reads the isChose extra, wires the back button and
 * starts getIndustry. That request and changeIndustry run their callbacks on OkHttp worker
 * threads, fill shared fields, and post a message code to mChangeIndustryHandler, which hides the
 * progress dialog and updates the screen. A tap either returns the entry straight away
 * (isOnlyChose) or first posts it to the server, saves it to the local database and then returns
 * it.
 */
package com.brivibex.caiyuntong.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.db.DBManager;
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

/**
 * 更改所属行业activity
 * 
 */
public class ChangeIndustryActivity extends BaseActivity {
	/**
	 * Message codes sent by the network callbacks and the row click; the handler switch acts on
	 * each one.
	 */
	private static final int HANDLER_MESSAGE_GET_LOSE = 0;
	private static final int HANDLER_MESSAGE_GET_SUCCESS = 1;
	private static final int HANDLER_MESSAGE_CHANGE_LOSE = 2;
	private static final int HANDLER_MESSAGE_CHANGE_SUCCESS = 3;
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;//登录超时信息
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;//网络错误信息

	private ExpandableListView mexpandableListview;


	private OkHttpClient mOkHttpClient;
	
	/**
	 * mGroupList and mGroupItem are parallel: index i of each belongs to the same group. Each
	 * innermost list has three strings: index 0 is the displayed name (sent as hymc), index 1 is
	 * sent as hydm and returned as industry_dm, and index 2 is sent as hymldm.
	 */
	private List<String> mGroupList;
	private List<List<List<String>>> mGroupItem;
	/**
	 * Scratch list reused while parsing. A new one is created for each group before it is added to
	 * mGroupItem.
	 */
	private List<List<String>> mItemList;
    private  MyExpandableListViewAdapter mExpendAdapter;
	private DBManager db;

	/**
	 * Set by the row click before any result is delivered. saveIndustry and the CHANGE_SUCCESS
	 * branch read these values.
	 */
	private String mIndustry = "";
	private String mIndustryDM = "";// 行业代码
	/**
	 * Written on the worker thread when the change is refused. It is shown only when the
	 * CHANGE_LOSE message carries arg1 2333.
	 */
	private String mErrorMsg = "";
	private boolean isOnlyChose = false;// 不是已登录进入的页面，仅仅是选择页面，不能请求网络修改！
	private RelativeLayout mrlBack;
	private TextView mtvTitel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_hangye);
		// With the default of false, a tap sends a change request to the server.
		isOnlyChose = getIntent().getBooleanExtra("isChose", false);
		db = new DBManager(this);
		mOkHttpClient = new OkHttpClient();
		initViews();
		onClick();
		// initViews must run first, because the success branch of the handler sets the adapter on
		// mexpandableListview.
		getIndustry();
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mtvTitel = (TextView) findViewById(R.id.industry_tv_title);
		if (isOnlyChose) {
			mtvTitel.setText("选择行业");
		}
		mexpandableListview = (ExpandableListView) findViewById(R.id.change_industry_expandable_listview);
		mexpandableListview.setGroupIndicator(null);// 去掉原有的展开图标
		mexpandableListview.setVerticalScrollBarEnabled(false);// 不显示滚动条

	}

	private void onClick() {
		mrlBack.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 请求网络 获取行业列表
	 */
	private void getIndustry() {
		// The dialog opened here is closed at the top of handleMessage, which every outcome of the
		// request reaches.
		showPro(this);
		RequestBody body = new FormBody.Builder()
				.build();
		Request request = new Request.Builder().url(Constant.industryUrl)
				.post(body).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			// 请求失败执行的方法
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mChangeIndustryHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_GET_LOSE;
				mChangeIndustryHandler.sendMessage(msg);
			}

			// 请求成功执行的方法
			// 子线程
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					// A non-200 status is reported as a network error, not as a failed list load.
					if(response.code() != 200) {
						Message msg = mChangeIndustryHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mChangeIndustryHandler.sendMessage(msg);
					}
					else {
						JsonObject json = Util.getGsonObject(response.body().string());// 联网成功
						if (json != null) {
							// "1" means success, "2" means login timeout, and any other code is a
							// failure. If "code" is missing, get returns null, and the resulting
							// exception falls into the catch below.
							String result = json.get("code").getAsString();// 得到成功或失败标识
							// 返回结果
							if ("1".equals(result)) {
								// Both lists are rebuilt here on the worker thread. The adapter
								// that reads them is created only after the success message
								// arrives.
								mGroupList = new ArrayList<String>();
								mGroupItem = new ArrayList<List<List<String>>>();

								JsonArray jsonArray = json.getAsJsonArray("data");
								for (JsonElement jsonElement : jsonArray) {
									JsonObject jb = jsonElement.getAsJsonObject();
									// Each data element gives a group title in szm and an mc array
									// of encoded entries.
									String groupName = jb.get("szm").getAsString();
									JsonArray temArray = jb.getAsJsonArray("mc");
									mItemList = new ArrayList<List<String>>();
									for (JsonElement mc : temArray) {
										List<String> temItem = new ArrayList<String>();
										// toString gives the JSON text with its quotes, and
										// replaceAll removes every quote. For example, the text
										// "Retail&5200&F" becomes Retail&5200&F and splits into
										// three parts. Any parts after the third are ignored.
										String temStr = mc.toString();
										temStr = temStr.replaceAll("\"", "");
										String[] tem = temStr.split("&");
										// Entries with fewer than three parts are dropped, as a row
										// needs the name and both codes.
										if (tem.length > 2) {
											temItem.add(tem[0]);
											temItem.add(tem[1]);
											temItem.add(tem[2]);
											mItemList.add(temItem);
										}
									}
									// A group is added even when none of its entries had three
									// parts, so it shows with no children.
									mGroupList.add(groupName);
									mGroupItem.add(mItemList);

								}
								// This is sent only after every group has been parsed, so the
								// handler sees complete lists.
								Message msg = mChangeIndustryHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_GET_SUCCESS;
								mChangeIndustryHandler.sendMessage(msg);
							} else if ("2".equals(result)) {//登录超时
								Message msg = mChangeIndustryHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mChangeIndustryHandler.sendMessage(msg);
							} else {
								Message msg = mChangeIndustryHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_GET_LOSE;
								mChangeIndustryHandler.sendMessage(msg);
							}
						} else {
							Message msg = mChangeIndustryHandler.obtainMessage();
							msg.what = HANDLER_MESSAGE_GET_LOSE;
							mChangeIndustryHandler.sendMessage(msg);
						}
					}
					
				} catch (Exception e) {
					// Parse errors of any kind, such as a missing szm or mc field, end up here as
					// a failed list load.
					Message msg = mChangeIndustryHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_GET_LOSE;
					mChangeIndustryHandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * The caller passes positions into mGroupItem. The entry's three strings become the hymc, hydm
	 * and hymldm fields of a signed form POST.
	 */
	private void changeIndustry(final int groupPositin, final int childPosition) {
		showPro(this);
		String md5Str = "";
		// The same timestamp string goes into the signed map and the form, so the two carry the
		// same value.
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		// Only these six fields are passed to the signer. appkey and sign are added to the form
		// afterwards.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", Global.global_id);
		map.put("hydm", mGroupItem.get(groupPositin).get(childPosition).get(1));
		map.put("hymc", mGroupItem.get(groupPositin).get(childPosition).get(0));
		map.put("hymldm", mGroupItem.get(groupPositin).get(childPosition).get(2));
		map.put("nsrsbh", Global.global_nsrsbh);
		map.put("timestamp", timeStr);
		Log.e("lala ", map.toString());
		try {
			String tokenStr = "token="+Global.global_token+"&";
			// If this throws, md5Str stays empty and the request is still sent with that value.
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		RequestBody body = new FormBody.Builder()
				.add("id", Global.global_id)
				.add("hydm", mGroupItem.get(groupPositin).get(childPosition).get(1))
				.add("hymc", mGroupItem.get(groupPositin).get(childPosition).get(0))
				.add("hymldm", mGroupItem.get(groupPositin).get(childPosition).get(2))
				.add("nsrsbh", Global.global_nsrsbh)
				.add("appkey",Global.global_appkey)
				.add("timestamp",timeStr)
				.add("sign",md5Str)
				.build();
		Request request = new Request.Builder().url(Constant.changeInformationUrl).post(body)
				.build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// arg1 is left at 0 here, so the handler shows the generic failure text.
				Message msg = mChangeIndustryHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
				mChangeIndustryHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if(response.code() != 200) {
						Message msg = mChangeIndustryHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mChangeIndustryHandler.sendMessage(msg);
					}
					else {
						JsonObject jsonResponse = Util.getGsonObject(response.body().string());// 联网成功
						if (jsonResponse != null) {
							Log.e(":lala", jsonResponse.toString());
							// "1" saves the entry locally and then reports success. Any other code
							// reads the server's message. If that field is missing, the exception
							// path shows the generic text instead.
							String Result = jsonResponse.get("code").getAsString();

							if ("1".equals(Result)) {
								// This runs on the worker thread, before the success message is
								// posted, so the local row is written before the screen closes.
								saveIndustry();
								Message msg = mChangeIndustryHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
								mChangeIndustryHandler.sendMessage(msg);
							} else {
								mErrorMsg = jsonResponse.get("message").getAsString();
								Message msg = mChangeIndustryHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
								// 2333 tells the handler to show mErrorMsg instead of the generic
								// failure text.
								msg.arg1 = 2333;
								mChangeIndustryHandler.sendMessage(msg);
							}

						} else {
							Message msg = mChangeIndustryHandler.obtainMessage();
							msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
							mChangeIndustryHandler.sendMessage(msg);
						}
					}
					
				} catch (Exception e) {
					Message msg = mChangeIndustryHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
					mChangeIndustryHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Writes the chosen industry (mIndustry) to the local store. It passes both an 18-value row
	 * and a ContentValues that holds only the industry; how saveCompanyDB uses each is decided
	 * there.
	 */
	private void saveIndustry() {
		// These are 18 values, with mIndustry at index 12; the remaining fields are empty apart
		// from id, phone, avatar and account.
		Object[] ogjInsert = { Global.global_id, Global.global_telephone, "", "", Global.global_grtx, "", "", "", "", "",
				"", "", mIndustry, "", "", "", "", Global.global_account };
		ContentValues value = new ContentValues();
		value.put("industry", mIndustry);
		db.saveCompanyDB(ogjInsert, value);
	}

	// 返回方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		// Only Back is consumed, by closing the screen. Other keys, such as volume, go on to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * The Handler is created while the activity is constructed, on the main thread, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler mChangeIndustryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message code, including the click-only path where no dialog was
			// opened.
			closePro();
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_MESSAGE_GET_LOSE:
				MsgToast.toast(ChangeIndustryActivity.this, "获取行业列表失败，请重试！", "s");
				break;
			case HANDLER_MESSAGE_GET_SUCCESS:
				// The adapter is created only here. Until the list loads, the list view has no
				// adapter.
				mExpendAdapter = new MyExpandableListViewAdapter(ChangeIndustryActivity.this);
				mexpandableListview.setAdapter(mExpendAdapter);
				break;
			case HANDLER_MESSAGE_CHANGE_LOSE:
				if (msg.arg1 == 2333) {
					MsgToast.toast(ChangeIndustryActivity.this, mErrorMsg, "s");
				} else {
					MsgToast.toast(ChangeIndustryActivity.this, "修改失败！", "s");
				}
				break;
			// This is reached after a successful server change or directly from a tap when
			// isOnlyChose is true. Result code 10 returns the name and the hydm value.
			case HANDLER_MESSAGE_CHANGE_SUCCESS:
				Intent data = new Intent();
				data.putExtra("industry", mIndustry);
				data.putExtra("industry_dm", mIndustryDM);
				setResult(10, data);
				finish();
				break;
			// Opens the login screen with mark 1, but leaves this screen open underneath.
			case HANDLER_MASSAGE_TIMEOUT://登录超时
				MsgToast.toast(ChangeIndustryActivity.this,
						"登录超时，请重新登录", "s");
				Intent intent = new Intent(ChangeIndustryActivity.this, LoginActivity.class);
				intent.putExtra("mark", 1);
				startActivity(intent);
				break;
			case HANDLER_MESSAGE_HTTP_ERROR://网络错误
				MsgToast.toast(ChangeIndustryActivity.this, getString(R.string.http_connection_error), "s");
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database helper opened in onCreate is closed when the activity is destroyed.
		if (db != null)
			db.SQLiteClose();
	}

	class GroupHolder {
		public TextView tvGroupName;
		public ImageView imgNext;
	}

	// 列表项
	class ItemHolder {
		public TextView tvItemName;
		public RelativeLayout rlAll;
	}

	/**
	 * Reads the activity's lists directly rather than keeping its own copies. The stored context
	 * is not used; inflation uses the activity.
	 */
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
		private Context context;

		public MyExpandableListViewAdapter(Context context) {
			this.context = context;
		}

		public int getGroupCount() {
			return mGroupList.size();
		}

		public int getChildrenCount(int groupPosition) {
			// Returns 0 for a group position beyond the end of mGroupItem instead of throwing.
			return groupPosition > mGroupItem.size() - 1 ? 0 : mGroupItem.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return mGroupList.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return mGroupItem.get(groupPosition).get(childPosition);
		}

		/**
		 * IDs are positions, so a child ID repeats across groups. For example, child 0 of every
		 * group has ID 0.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		// 加载组布局，并在布局中加入图标控件
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder groupHolder;

			// The holder is built once per inflated view and kept in its tag, so recycled views
			// skip findViewById.
			if (convertView == null) {// 判断convertview是否为空
				convertView = LayoutInflater.from(ChangeIndustryActivity.this).inflate(R.layout.expandable_change_industry_group, null);
				groupHolder = new GroupHolder();
				groupHolder.tvGroupName = (TextView) convertView.findViewById(R.id.expendlist_change_industry_tv_name);
				groupHolder.imgNext = (ImageView) convertView.findViewById(R.id.expendlist_change_industry_img_next);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (ChangeIndustryActivity.GroupHolder) convertView.getTag();
			}

			// 设置 图标
			if (isExpanded == false) {// false是没展开的情况
				groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_default_next);
			} else {//展开的情况
				groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_open_down);

			}
			// 设置 列表名称
			groupHolder.tvGroupName.setText(mGroupList.get(groupPosition));

			return convertView;
		}

		// 该方法记载2级列表项的内容，
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeIndustryActivity.this).inflate(R.layout.expandable_change_industry_item, null); // 拿到列表项的布局
				itemHolder = new ItemHolder();
				itemHolder.tvItemName = (TextView) convertView.findViewById(R.id.expendlist_change_industry_item_tv_name);
				itemHolder.rlAll = (RelativeLayout) convertView.findViewById(R.id.expendlist_change_industry_item_ll_all);
				convertView.setTag(itemHolder);// 保存整个布局到tag
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			final List<List<String>> itemList = mGroupItem.get(groupPosition);
			// 设置 列表名称
			itemHolder.tvItemName.setText(itemList.get(childPosition).get(0));
			// The listener is replaced on every bind, so a recycled row always acts on the
			// positions it currently shows.
			itemHolder.rlAll.setOnClickListener(new NoDoubleClickListener() {
				@Override
				protected void onNoDoubleClick(View v) {

					// Both fields are set before either path, so the success branch and
					// saveIndustry read the tapped entry.
					mIndustry = mGroupItem.get(groupPosition).get(childPosition).get(0);
					mIndustryDM = mGroupItem.get(groupPosition).get(childPosition).get(1);
					if (isOnlyChose) {
						Message msg = mChangeIndustryHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
						mChangeIndustryHandler.sendMessage(msg);
					} else {
						changeIndustry(groupPosition, childPosition);
					}
				}
			});

			return convertView;

		}

		/**
		 * Returning true lets the list accept child presses. The actual selection is handled by
		 * the rlAll click listener.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
