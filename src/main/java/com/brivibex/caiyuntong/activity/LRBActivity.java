/*
 * Fetches one period's report figures from a server and shows them as an expandable list with two
 * tabs, using names from a local row-number dictionary. onCreate loads that dictionary from the
 * database, builds the period key and calls getListInformation, which posts a signed form request
 * through OkHttp. The network callback runs off the main thread, so it only stores the parsed
 * response and posts message codes to mLRBHandler. On success the handler calls changeBackground.
 * That method takes the "jbxx" or "bczl" array from the stored response, depending on the tab
 * flag, rebuilds mGroupList and mGroupItem through getItem, and installs a new adapter that reads
 * those fields directly.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.DateChoseDialog;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 利润表
 */
public class LRBActivity extends BaseActivity {

	private RelativeLayout mrlBack, mrlDate;
	private TextView mtvJBZL, mtvBCZL, mtvDate;
	private View mvLineJBZL, mvLineBCZL;
	private ExpandableListView mexpandableListview;
	private ProgressBarDialog mProgress;
	// 选择的是否是基本资料
	private boolean isChoseJBZL = true;

	/**
	 * Selected year and month, with the month in 1..12. Every use indexes Constant.SJDY with
	 * mMonth-1, so a month outside that range throws.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	/**
	 * Period key sent as the "sjdy" form field, built as the year followed by the Constant.SJDY
	 * entry for the month.
	 */
	private String mSJDY = "";

	private MyExpandableListViewAdapter mExpendAdapter;

	// 返回的信息用于储存数据
	private List<List<List<String>>> mGroupItem;
	// outer list
	private List<List<String>> mGroupList;
	// inner list
	private List<List<String>> mItemList;
	// 在给组件赋值的时候，集合必须初始化 否则将会报空指针
	private List<String> mGroupListContent;

	/**
	 * Written on the network thread from the server's "message" field before the message is
	 * posted, and read by the handler only when arg1 carries HANDLER_MASSAGE_DATA_ERROR.
	 */
	private String mErrorMsg = "";

	/**
	 * Values for Message.what; HANDLER_MASSAGE_DATA_ERROR below is used only as an arg1 flag on a
	 * GET_INFORMATION_LOSE message.
	 */
	private static final int HANDLER_MASSAGE_GET_INFORMATION_LOSE = 0;
	private static final int HANDLER_MASSAGE_GET_INFORMATION_SUCCESS = 1;
	// 网络请求错误
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
	// 登录超时
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;
	// 特定的错误弹窗
	private static final int HANDLER_MASSAGE_DATA_ERROR = 2333;
	//存放数据字典
	private Map<String, String> mListMap = null;
	
	/**
	 * Non-null only while the date dialog is open, so dateDlg ignores taps made while a dialog is
	 * already showing.
	 */
	private DateChoseDialog mDateDlg;
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Array being turned into list rows; changeBackground replaces it each time it runs.
     */
    private JsonArray mJsonDate = null;
    /**
     * Last parsed response body, kept so that switching tabs re-reads it without sending a new
     * request.
     */
    private JsonObject mJsonResult = null;
    
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DBManager db = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dictionary is loaded before the request so getItem can resolve row names. Views are
		// found before onClick attaches listeners to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lrb);
		db = new DBManager(this);
		mListMap = new HashMap<String, String>();
		mYear = Util.getYear();
		mMonth = Util.getMonth();
		// For month 3 this appends Constant.SJDY[2] to the year.
		mSJDY = mYear + Constant.SJDY[mMonth-1];
		getDBDefault();
		initViews();
		onClick();
		getListInformation();
	}

	/**
	 * initialization widgets
	 */
	private void initViews() {
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mrlDate = (RelativeLayout) findViewById(R.id.lrb_rl_date);
		mtvJBZL = (TextView) findViewById(R.id.lrb_tv_jbzl);
		mtvBCZL = (TextView) findViewById(R.id.lrb_tv_bczl);
		mtvDate = (TextView) findViewById(R.id.lrb_tv_date);
		mvLineJBZL = findViewById(R.id.lrb_view_vertical_line1);
		mvLineBCZL = findViewById(R.id.lrb_view_vertical_line2);
		
		// getDisplay format: digits, 年, digits, 月. dateDlg later parses this label back into year
		// and month.
		mtvDate.setText(mYear + "年" + mMonth + "月");
		
		mexpandableListview = (ExpandableListView) findViewById(R.id.lrb_expandable_listview);
		// Remove the group indicator arrow
		mexpandableListview.setGroupIndicator(null);
	}

	/**
	 * add button listener event
	 */
	private void onClick() {
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
		mrlDate.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				dateDlg();
			}
		});
		// Switching tabs only changes the flag and redraws from the cached mJsonResult; it does
		// not send a new request.
		mtvJBZL.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				isChoseJBZL = true;
				changeBackground();
			}
		});
		mtvBCZL.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				isChoseJBZL = false;
				changeBackground();
			}
		});
		mexpandableListview
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group on each expand, so at most one group is open
						// at a time.
						int count = mexpandableListview
								.getExpandableListAdapter().getGroupCount();
						for (int i = 0; i < count; i++) {
							if (groupPosition != i) {
								mexpandableListview.collapseGroup(i);
							}
						}
					}
				});
	}

	/**
	 * get the list information
	 */
	private void getListInformation() {
		// Every handler message calls closePro, so each outcome below dismisses this progress
		// display.
		showPro(LRBActivity.this);
    	String md5Str = "";
        // The same timestamp string goes into both the signed map and the form body, so the server
        // sees the value that was signed.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("khbm",  Global.global_khbm);
        map.put("sjdy", mSJDY);
        map.put("timestamp", timeStr);
        try {
            // The sign covers khbm, sjdy and timestamp with the token prefix; appkey is sent but
            // not signed. If encoding throws, md5Str keeps its initial value and the request is
            // still sent.
            String tokenStr = "token="+ Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("khbm", Global.global_khbm)
                .add("sjdy", mSJDY)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.lrbUrl)
                .post(body)
                .build();
        // enqueue calls back on OkHttp's worker thread, which is why every result is passed to the
        // UI through mLRBHandler.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure leaves arg1 at zero, so the handler shows the generic
                // no-data toast.
                Message msg = mLRBHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                mLRBHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            	try{
	                // Any status other than 200 closes the response and reports a connection error
	                // without reading the body.
	                if (response.code() != 200) {
	                    response.close();
	                    Message msg = mLRBHandler.obtainMessage();
	                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
	                    mLRBHandler.sendMessage(msg);
	                } else {
	                    // The body is read once. A "code" of 1 means success, 2 means session
	                    // timeout, and anything else carries a server "message".
	                    mJsonResult = Util.getGsonObject(response.body().string());
	                    if (mJsonResult != null) {
	                        String result = mJsonResult.get("code").getAsString();
	                        if ("1".equals(result)) {
	                            Message msg = mLRBHandler.obtainMessage();
	                            msg.what = HANDLER_MASSAGE_GET_INFORMATION_SUCCESS;
	                            mLRBHandler.sendMessage(msg);
	                        }else if ("2".equals(result)) {
	                            Message msg = mLRBHandler.obtainMessage();
	                            msg.what = HANDLER_MASSAGE_TIMEOUT;
	                            mLRBHandler.sendMessage(msg);
	                        }else {
	                            mErrorMsg = mJsonResult.get("message").getAsString();
	                            Message msg = mLRBHandler.obtainMessage();
	                            msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
	                            msg.arg1 = HANDLER_MASSAGE_DATA_ERROR;
	                            mLRBHandler.sendMessage(msg);
	                        }
	                    } else {
	                        Message msg = mLRBHandler.obtainMessage();
	                        msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
	                        mLRBHandler.sendMessage(msg);
	                    }
	                }
            	}catch(Exception e){
            		Message msg = mLRBHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                    mLRBHandler.sendMessage(msg);
            	}
            }
        });
	}

	/*
	 * 数据加载过程中处理结果
	 */
	private Handler mLRBHandler = new Handler() {
		// Runs on the thread that created the activity, which is the main thread, so it can touch
		// views. changeBackground also posts here from its own catch block.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closePro();
			switch (msg.what) {
			case HANDLER_MASSAGE_GET_INFORMATION_LOSE:
				// obtainMessage leaves arg1 at zero, so the server message is shown only when the
				// flag was set explicitly.
				if(msg.arg1 == HANDLER_MASSAGE_DATA_ERROR){
					MsgToast.toast(LRBActivity.this, mErrorMsg, "s");			
				}else{
					MsgToast.toast(LRBActivity.this, "暂无数据", "s");
				}
				break;
			case HANDLER_MASSAGE_GET_INFORMATION_SUCCESS:
				// set the background
				changeBackground();
				break;
			case HANDLER_MESSAGE_HTTP_ERROR:
				MsgToast.toast(LRBActivity.this,
						getString(R.string.http_connection_error), "s");
				break;
			case HANDLER_MASSAGE_TIMEOUT:
				MsgToast.toast(LRBActivity.this, "登录超时，请重新登录", "s");
				// Opens the login screen with the extra "mark" set to 1; this activity is not
				// finished here.
				Intent intent = new Intent(LRBActivity.this,
						LoginActivity.class);
				intent.putExtra("mark", 1);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * 初始化日期选择对话框
	 */
	private void dateDlg(){
		// Splits the label at each non-digit. String.split drops trailing empty strings, so a
		// label such as "<year>年<month>月" gives exactly two parts.
		String[] strArgs = mtvDate.getText().toString().trim().split("[^0-9]");
		if (strArgs.length == 2) {
			mYear = Integer.parseInt(strArgs[0]);
			mMonth = Integer.parseInt(strArgs[1]);
		}
		// The dialog is built only when none is open. Its button listeners are attached after
		// show().
		if (mDateDlg == null) {
			mDateDlg = new DateChoseDialog(LRBActivity.this, R.style.CustomDialog, mYear, mMonth);
			mDateDlg.show();
			Button btnOk = (Button) mDateDlg
					.findViewById(R.id.date_btn_ok);
			Button btnCancel = (Button) mDateDlg
					.findViewById(R.id.date_btn_cancel);
			btnOk.setOnClickListener(new NoDoubleClickListener() {
				@Override
				protected void onNoDoubleClick(View v) {
					// OK rebuilds the period key and label from the chosen values, fetches again,
					// and clears the reference so the next tap creates a new dialog.
					mYear = mDateDlg.getYear();
					mMonth = mDateDlg.getMonth();
					mSJDY = mYear + Constant.SJDY[mMonth-1];
					mtvDate.setText(mYear + "年" + mMonth + "月");
					getListInformation();
					mDateDlg.dismiss();
					mDateDlg = null;
				}
			});
			btnCancel.setOnClickListener(new NoDoubleClickListener() {
				@Override
				protected void onNoDoubleClick(View v) {
					mDateDlg.dismiss();
					mDateDlg = null;
				}
			});
		}	
	}
	
	/**
	 * 转换颜色，加载数据
	 */
	private void changeBackground() {
		try{
			if (isChoseJBZL) {
				if(mJsonResult != null){
					// Fallback used when the first server element does not parse back into an
					// object. Each key matches a dictionary row number, and each value is a pair
					// of amounts joined by "&".
					String strData = "[{\"1\":\"0.00&0.00\",\"4\":\"0.00&0.00\",\"5\":\"0.00&0.00\"},{\"10\":\"0.00&0.00\","
							+ "\"11\":\"0.00&0.00\",\"14\":\"0.00&0.00\",\"15\":\"0.00&0.00\",\"16\":\"0.00&0.00\"}," +
							"{\"18\":\"0.00&0.00\",\"19\":\"0.00&0.00\",\"22\":\"0.00&0.00\",\"23\":\"0.00&0.00\"," +
							"\"25\":\"0.00&0.00\"},{\"27\":\"0.00&0.00\",\"28\":\"0.00&0.00\"}," +
							"{\"30\":\"0.00&0.00\"}]";
					// A missing array makes getAsJsonArray return null, and an empty one makes
					// get(0) throw. The catch below turns either case into a no-data toast.
					mJsonDate = mJsonResult.getAsJsonArray("jbxx");
		            JsonElement ele = mJsonDate.get(0);
		            JsonObject  jsonObject = Util.getGsonObject(ele.getAsJsonObject().toString());
		            // Only the first element is checked; if it parses, the whole server array is
		            // used as is.
		            if(jsonObject == null){
		            	mJsonDate = Util.strToJsonArray(strData);
		            }
		            getJBZLDefault();
				}
				// Yellow marks the selected tab and gray marks the other one.
				mvLineJBZL.setBackgroundColor(getResources().getColor(R.color.yellow));
				mtvJBZL.setTextColor(getResources().getColor(R.color.yellow));
				mvLineBCZL.setBackgroundColor(getResources().getColor(R.color.text_gray));
				mtvBCZL.setTextColor(getResources().getColor(R.color.text_gray));
				// refresh display
				mExpendAdapter = new MyExpandableListViewAdapter(this);
				mexpandableListview.setAdapter(mExpendAdapter);
			} else {
				if(mJsonResult != null){
					// Fallback for the second tab: a single object, so all of its rows fall under
					// group 0.
					String strData = "[{\"31\":\"0.00&0.00\",\"32\":\"0.00&0.00\",\"33\":\"0.00&0.00\","
							+ "\"34\":\"0.00&0.00\",\"35\":\"0.00&0.00\",\"36\":\"0.00&0.00\"}]";
					mJsonDate = mJsonResult.getAsJsonArray("bczl");
		            JsonElement ele = mJsonDate.get(0);
		            JsonObject  jsonObject = Util.getGsonObject(ele.getAsJsonObject().toString());
		            if(jsonObject == null){
		            	mJsonDate = Util.strToJsonArray(strData);
		            }
		            getBCZLDefault();
				}
				mvLineJBZL.setBackgroundColor(getResources().getColor(R.color.text_gray));
				mtvJBZL.setTextColor(getResources().getColor(R.color.text_gray));
				mvLineBCZL.setBackgroundColor(getResources().getColor(R.color.yellow));
				mtvBCZL.setTextColor(getResources().getColor(R.color.yellow));
				// refresh display
				mExpendAdapter = new MyExpandableListViewAdapter(this);
				mexpandableListview.setAdapter(mExpendAdapter);
			}
		}catch(Exception e){
			Message msg = mLRBHandler.obtainMessage();
            msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
            mLRBHandler.sendMessage(msg);
		}
		
	}

	/**
	 * 获取基本资料表数据
	 */
	private void getJBZLDefault() {
		// Groups start empty; getItem adds one group for each header key it finds.
		mGroupList = new ArrayList<List<String>>();
		mGroupItem = new ArrayList<List<List<String>>>();
		getItem();
	}

	/**
	 * 获取变差资料表数据
	 */
	private void getBCZLDefault() {
		// Pre-fills one group per Constant.LRB_BCZL entry with blank amount columns. getItem then
		// matches the i-th JSON object's rows to the i-th group.
		mGroupList = new ArrayList<List<String>>();
		mGroupItem = new ArrayList<List<List<String>>>();
		for (int i = 0; i < Constant.LRB_BCZL.length; i++) {
			mGroupListContent = new ArrayList<String>();
			mGroupListContent.add(Constant.LRB_BCZL[i]);
			mGroupListContent.add("");
			mGroupListContent.add("");
			mGroupList.add(mGroupListContent);
		}
		getItem();
	}
	/**
	 * 由返回数据生成组和子项列表
	 */
	private void getItem() {
		// Each JSON object adds one child list to mGroupItem, and list index equals group index.
		// Groups and children stay aligned only when each object holds at most one header key, as
		// in the fallback data.
		for (JsonElement element : mJsonDate) {  
			mItemList = new ArrayList<List<String>>();
	        // Rows appear in the order the entries are iterated here.
	        Iterator iterator = Util.getJsonEntries(element.toString());
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				List<String> temListContent = new ArrayList<String>();
				// The key is a row number as text, matched against the dictionary's hangci. A key
				// missing from the dictionary gives a null name, because HashMap.get returns null.
				String nameId = entry.getKey().toString();
				// 添加字典项名称
				temListContent.add(mListMap.get(nameId));
				// 去除字符串的双引号
				String value = entry.getValue().toString().replaceAll("\"", "");
				// 添加数据（金额）
				int index = value.indexOf("&");
				// Without an "&", both amounts stay empty and parseNumber receives empty strings.
				String startValue = "";
				String lastValue = "";
				if (index != -1) {
					startValue = value.substring(0, index);
					lastValue = value.substring(index + 1, value.length());
				}
				// The part before "&" fills the month column and the part after it fills the year
				// column.
				temListContent.add(Util.parseNumber(startValue));
				temListContent.add(Util.parseNumber(lastValue));
				// 对outer list赋值
				if ("1".equals(nameId) || "10".equals(nameId) || "18".equals(nameId) || "27".equals(nameId) || "30".equals(nameId)) {
					List<String> listGroup = new ArrayList<String>();
					listGroup.add(mListMap.get(nameId));
					listGroup.add(Util.parseNumber(startValue));
					listGroup.add(Util.parseNumber(lastValue));
					mGroupList.add(listGroup);
				} else {
					// 对inner list赋值
					mItemList.add(temListContent);
				}
			}
			// 添加到 outer list
			mGroupItem.add(mItemList);
		}
	}

	/**
	 * 获取数据字典数据
	 */
	private void getDBDefault() {
		// Maps hangci, as a string, to the item name. If a row number repeats, the later row
		// overwrites the earlier one.
		String findSql = "select * from lrb_jbzl";
		Cursor cursor = db.find(findSql, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("xiangmu"));
			String hangci = cursor.getInt(cursor.getColumnIndex("hangci"))+"";
			mListMap.put(hangci, name);
		}
	}
	
	/**
	 * Has no data of its own: every call reads the activity's current mGroupList and mGroupItem.
	 */
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
		private Context context;

		public MyExpandableListViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return mGroupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Groups with no matching child list report zero children, for example second-tab
			// groups beyond the number of JSON objects.
			if (groupPosition > mGroupItem.size() - 1) {
				return 0;
			} else {
				return mGroupItem.get(groupPosition).size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroupItem.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions; the data only changes when a new adapter replaces this one.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			// Inflates and caches a holder only for a new view; recycled views reuse the holder
			// stored with setTag.
			if (convertView == null) {
				convertView = LayoutInflater.from(LRBActivity.this).inflate(
						R.layout.expandable_lrb_group, null);
				groupHolder = new GroupHolder();
				groupHolder.tvGroupName = (TextView) convertView
						.findViewById(R.id.expendlist_lrb_group_tv_name);
				groupHolder.tvGroupMonthMoney = (TextView) convertView
						.findViewById(R.id.expendlist_lrb_group_tv_month_money);
				groupHolder.tvGroupYearMoney = (TextView) convertView
						.findViewById(R.id.expendlist_lrb_group_tv_year_money);
				groupHolder.imgNext = (ImageView) convertView
						.findViewById(R.id.expendlist_lrb_group_img_next);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// The arrow icon follows the expanded state on each bind, because recycled views keep
			// the old icon.
			if (!isExpanded) {
				groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_default_next);
			} else {
				groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_open_down);
			}

			// A group row is a list of name, month amount and year amount.
			groupHolder.tvGroupName
					.setText(mGroupList.get(groupPosition).get(0));
			groupHolder.tvGroupMonthMoney
					.setText(mGroupList.get(groupPosition).get(1));
			groupHolder.tvGroupYearMoney
					.setText(mGroupList.get(groupPosition).get(2));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(LRBActivity.this).inflate(
						R.layout.expandable_lrb_item, null);
				itemHolder = new ItemHolder();
				itemHolder.tvItemName = (TextView) convertView
						.findViewById(R.id.expendlist_lrb_item_tv_name);
				itemHolder.tvItemMonthMoney = (TextView) convertView
						.findViewById(R.id.expendlist_lrb_item_tv_month_money);
				itemHolder.tvItemYearMoney = (TextView) convertView
						.findViewById(R.id.expendlist_lrb_item_tv_year_money);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}

			// Child rows use the same three-column layout as groups.
			List<List<String>> itemList = mGroupItem.get(groupPosition);
			itemHolder.tvItemName.setText(itemList.get(childPosition).get(0));
			itemHolder.tvItemMonthMoney.setText(itemList.get(childPosition)
					.get(1));
			itemHolder.tvItemYearMoney.setText(itemList.get(childPosition)
					.get(2));

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * View holder for group rows, cached in the view's tag.
	 */
	class GroupHolder {
		public TextView tvGroupName, tvGroupMonthMoney, tvGroupYearMoney;
		public ImageView imgNext;
	}

	class ItemHolder {
		public TextView tvItemName, tvItemMonthMoney, tvItemYearMoney;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate.
		if (db != null) {
			db.SQLiteClose();
		}
	}

}
