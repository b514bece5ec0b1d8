/*
 * Shows a spending statistics screen: a pie chart of spending per fee type and an expandable list
 * of each type's monthly amounts, for a chosen date range. onCreate sets the default range to the
 * first of the current month with an empty end, then calls getXFTJ. getXFTJ posts a signed form
 * request through OkHttp and parses the reply on OkHttp's thread into mXFTJList. The outcome goes
 * back to mXFTJHandler as a message code, and the handler builds the chart and list adapter on the
 * main thread. The date dialog rewrites mSearchTimeStart and mSearchTimeEnd and calls getXFTJ
 * again.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.XFTJAdapter;
import com.brivibex.caiyuntong.bean.NumberPickerBean;
import com.brivibex.caiyuntong.bean.XFTJBean;
import com.brivibex.caiyuntong.bean.XFTJItemBean;
import com.brivibex.caiyuntong.dialog.XFTJDateDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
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

public class XFTJActivity extends BaseActivity implements OnChartValueSelectedListener{
	private RelativeLayout mrlBack, mrlDate;// 返回 时间筛选
	private TextView mtvDate;// 时间显示
	private PieChart mPieChart;// 消费统计表
	private XFTJAdapter mXFTJAdapter = null;
	/**
	 * Replaced with a new list by each successful parse; the chart, the center text and the
	 * adapter all read this list once the success message arrives.
	 */
	private List<XFTJBean> mXFTJList = null;
	private ExpandableListView mExpandableListView;// 可展开列表
	private XFTJDateDialog mDateDlg;// 日期选择

	/** 查询起始日期 */
	private String mSearchTimeStart = "";
	private String mSearchTimeEnd = "";// 结束日期

	/**
	 * One client serves every request from this screen, including repeats after each date change.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient();

	/**
	 * 消费统计成功
	 */
	static final private int HANDLER_MASSAGE_GET_XFTJ_SUCCESS = 0;
	/**
	 * 消费统计失败
	 */
	static final private int HANDLER_MASSAGE_GET_XFTJ_LOSE = 1;
	/**
	 * TOKEN过期
	 */
	static final private int HANDLER_MASSAGE_TIMEOUT = 88;
	/**
	 * http异常
	 */
	static final private int HANDLER_MESSAGE_HTTP_ERROR = 99;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xftj);
		// The end date stays empty, so the first request covers the range starting on day 01 of
		// the current month.
		mSearchTimeStart = Util.getYear() + "-" + Util.getMonth() + "-" + "01";
		initViews();
		onClick();
		// 获取数据
		getXFTJ();
	}

	/**
	 * 实例化
	 */
	private void initViews() {
		mrlBack = (RelativeLayout) findViewById(R.id.back);
		mrlDate = (RelativeLayout) findViewById(R.id.xftj_rl_date);
		mtvDate = (TextView) findViewById(R.id.xftj_tv_date);
		mPieChart = (PieChart) findViewById(R.id.xftj_chart_pie);
		mExpandableListView = (ExpandableListView) findViewById(R.id.xftj_expandableListView);
		mExpandableListView.setGroupIndicator(null);//去除右侧箭头
	}

	/**
	 * 点击事件
	 */
	private void onClick() {
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				XFTJActivity.this.finish();
			}
		});
		// The check stops a second date dialog from opening while one is showing; OK and Cancel
		// reset mDateDlg to null so the next tap builds a new dialog.
		mrlDate.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				if (mDateDlg == null || !mDateDlg.isShowing()) {
					showDateDialog();//日期选择
				}
			}
		});
		
		
		// Expanding a group collapses every other group, so at most one fee type shows its monthly
		// details at a time.
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
		    @Override
		    public void onGroupExpand(int groupPosition) {
		        //设置只能展开一个
		        int count = mExpandableListView.getExpandableListAdapter().getGroupCount(); 
		        for (int i = 0; i < count; i++) { 
		            if (groupPosition != i) { 
		            	mExpandableListView.collapseGroup(i); 
		            } 
		        }
		    }
		});

	}

	/**
	 * 初始化饼状图
	 */
	private void initPieChart() {
		// Percent mode works with the PercentFormatter set in setPieData, so slice values are
		// scaled to shares of the total.
		mPieChart.setUsePercentValues(true);
		mPieChart.getDescription().setEnabled(false);
		mPieChart.setExtraOffsets(5, 10, 5, 5);

		mPieChart.setDragDecelerationFrictionCoef(0.95f);

		mPieChart.setCenterText(generateCenterSpannableText());// 饼状图中间文字

		// This second call replaces the offsets set a few lines above, so the chart ends up with
		// 20 on the left and right and 0 on top and bottom.
		mPieChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);

		mPieChart.setDrawHoleEnabled(true);
		mPieChart.setHoleColor(Color.WHITE);

		mPieChart.setTransparentCircleColor(Color.WHITE);
		mPieChart.setTransparentCircleAlpha(110);

		mPieChart.setHoleRadius(50f);
		mPieChart.setTransparentCircleRadius(45f);

		mPieChart.setDrawCenterText(true);

		mPieChart.setRotationAngle(0);
		// disable rotation of the chart by touch
		mPieChart.setRotationEnabled(false);
		mPieChart.setHighlightPerTapEnabled(true);

		// Entry labels are not drawn; fee type names show only in the legend, so the later label
		// color and size settings have no visible effect.
		mPieChart.setDrawEntryLabels(false);
		mPieChart.setEntryLabelColor(Color.BLUE);
		mPieChart.setEntryLabelTextSize(10f);

		mPieChart.setOnChartValueSelectedListener(this);
		
		//给图表设置数据
		setPieData();

		mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

		// 设置图标的注释
		Legend l = mPieChart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		l.setOrientation(Legend.LegendOrientation.VERTICAL);
		l.setDrawInside(false);
		l.setEnabled(true);//显示标注
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);

		mPieChart.setEntryLabelColor(Color.WHITE);
		mPieChart.setEntryLabelTextSize(12f);
	}
	/**
	 * 给图表设置数据
	 */
	private void setPieData() {
		if (mXFTJList != null) {
			ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
			ArrayList<Integer> colors = new ArrayList<Integer>();
			// Builds one slice per fee type, with a color taken from the bean's color resource.
			// Float.parseFloat needs getGroupMoney to be numeric text, or the call throws.
			for (int i = 0; i < mXFTJList.size(); i++) {
				Drawable mDrawable = getResources().getDrawable(mXFTJList.get(i).getImgBackground());
				float money = Float.parseFloat(mXFTJList.get(i).getGroupMoney());
				entries.add(new PieEntry(money, mXFTJList.get(i).getGroupName(), mDrawable));
				int color = mXFTJList.get(i).getImgBackgroundColor();
				colors.add(getResources().getColor(color));
			}
			// With no fee types, one dummy slice of value 1 fills the whole ring in green, so the
			// chart still draws instead of showing its empty state.
			if(mXFTJList.size() == 0){
				entries.add(new PieEntry(1));
				colors.add(getResources().getColor(R.color.green_two));
			}
			
			// The label "(万元)" is the data set label that the legend shows.
			PieDataSet dataSet = new PieDataSet(entries, "(万元)");

			dataSet.setSliceSpace(3f);
			dataSet.setSelectionShift(5f);
			dataSet.setColors(colors);
			
			dataSet.setValueLinePart1OffsetPercentage(80.f);
			dataSet.setValueLinePart1Length(0.2f);
			dataSet.setValueLinePart2Length(0.4f);
			dataSet.setValueTextColor(Color.RED);

			PieData data = new PieData(dataSet);
			data.setValueFormatter(new PercentFormatter());
			data.setValueTextSize(11f);
			// Value text is transparent, so the percentage values are formatted but not visible on
			// the slices.
			data.setValueTextColor(Color.TRANSPARENT);
			mPieChart.setData(data);

			// undo all highlights
			mPieChart.highlightValues(null);
			// Clearing highlights first means a slice selected before the reload does not stay
			// highlighted on the new data.
			mPieChart.invalidate();
		}
	}

	/**
	 * Needs mXFTJList to be non-null; it is only reached through initPieChart after a successful
	 * parse.
	 */
	private SpannableString generateCenterSpannableText() {
		String allMoney = "0.00";
		// Every bean carries the same top-level total, so the last one decides the text; the value
		// in yuan is divided by 10000 for 万元, for example 123456 becomes 12.3456 before
		// doubleToString formats it. An empty list leaves "0.00".
		for (XFTJBean xftjbean : mXFTJList) {
			allMoney = xftjbean.getAllMoney();
			// 换算为万元
			double doubleMoney = Double.parseDouble(allMoney) / 10000.0;
			allMoney = Util.doubleToString(doubleMoney);
		}
		SpannableString s = new SpannableString("总支出\n￥" + allMoney);
		// "总支出" occupies indices 0 to 2, index 3 is the newline, and the gray span covers the
		// label while the black span runs from index 4, the "￥" sign and the amount, to the end.
		s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 3, 0);
		s.setSpan(new ForegroundColorSpan(Color.BLACK), 4, s.length(), 0);
		return s;
	}

	/**
	 * 消费统计
	 */
	private void getXFTJ() {
		// The progress indicator opened here is closed by mXFTJHandler on every result code,
		// including failures.
		showPro(this);
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		// The signature covers khbm, both dates and the timestamp, with the token prefixed; appkey
		// goes into the body but not into the signed map.
		Map<String, String> map = new HashMap<String, String>();
		map.put("khbm", Global.global_khbm);
		map.put("ddsjq", mSearchTimeStart);// 定单时间起
		map.put("ddsjz", mSearchTimeEnd);// 订单时间至
		map.put("timestamp", timeStr);// 时间戳
		try {
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The body has to reuse the same timeStr that went into the signature, so the server can
		// recompute the same sign.
		RequestBody body = new FormBody.Builder()
				.add("khbm", Global.global_khbm)
				.add("ddsjq", mSearchTimeStart)// 定单时间起
				.add("ddsjz", mSearchTimeEnd)// 订单时间至
				.add("appkey", Global.global_appkey)
				.add("timestamp", timeStr)// 时间戳
				.add("sign", md5Str)// sign
				.build();
		Request request = new Request.Builder().url(Constant.xftjUrl).post(body).build();
		Call call = mOkHttpClient.newCall(request);
		// Both callbacks run off the main thread, so every outcome is turned into a message code
		// for mXFTJHandler rather than touching views here.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mXFTJHandler.obtainMessage();
				msg.what = HANDLER_MASSAGE_GET_XFTJ_LOSE;
				mXFTJHandler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// Any status other than 200 is reported as an HTTP error without reading the
					// body, which is closed to release the connection.
					if (response.code() != 200) {
						response.close();
						Message msg = mXFTJHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mXFTJHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							// The code field selects the outcome: "1" parses the data, "2" means
							// the token has expired, and any other value is reported as a failure.
							String result = json.get("code").getAsString();
							if ("1".equals(result)) { // 成功
								mXFTJList = new ArrayList<XFTJBean>();
								JsonArray jsonArray = json.getAsJsonArray("data");
								// 实体遍历
								int bgIndex = 0;
								int colorIndex = 0;
								for (JsonElement jsonElement : jsonArray) {
									JsonObject jsonData = jsonElement.getAsJsonObject();
									XFTJBean xftjBean = new XFTJBean();
									xftjBean.setFYLX(jsonData.get("fylx").getAsString());// 费用类型
									// The total spending is read from the top level of the
									// response, not from the per-type item, so each bean gets the
									// same value.
									xftjBean.setAllMoney(json.get("zfy").getAsString());//支出总费用
									xftjBean.setGroupName(jsonData.get("fylxMc").getAsString());// 费用类型名称
									xftjBean.setGroupPercentage(jsonData.get("fyzb").getAsString());// 费用占比
									xftjBean.setGroupMoney(jsonData.get("zjfje").getAsString());// 费用金额
									// Backgrounds cycle every 10 groups and colors every 6, so the
									// seventh group reuses color index 0 while its background
									// index is 6.
									if(bgIndex >= 10){
										bgIndex = 0;
									}
									if(colorIndex >= 6){
										colorIndex = 0;
									}
									xftjBean.setImgBackground(Constant.XFTJ_BG_IMAGE[bgIndex]);
									xftjBean.setImgBackgroundColor(Constant.XFTJ_BG_COLOR[colorIndex]);
									bgIndex++;
									colorIndex++;
									// Each "mx" element becomes one detail row of a month label
									// and an amount; the adapter shows these rows as the group's
									// children.
									List<XFTJItemBean> mItemList = new ArrayList<XFTJItemBean>();
									JsonArray jsonItemArray = jsonData.getAsJsonArray("mx");// 明细
									for (JsonElement jsonItemElement : jsonItemArray) {
										JsonObject jsonItemData = jsonItemElement.getAsJsonObject();
										XFTJItemBean xftjItemBean = new XFTJItemBean();
										xftjItemBean.setItemName(jsonItemData.get("tjsj").getAsString());// 费用类型明细月份
										xftjItemBean.setItemMoney(jsonItemData.get("jfje").getAsString());// 费用类型明细缴费金额
										mItemList.add(xftjItemBean);
									}
									xftjBean.setItemList(mItemList);
									mXFTJList.add(xftjBean);
								}
								Message msg = mXFTJHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_XFTJ_SUCCESS;
								mXFTJHandler.sendMessage(msg);
							} else if ("2".equals(result)) {// token过期
								Message msg = mXFTJHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mXFTJHandler.sendMessage(msg);
							} else {
								Message msg = mXFTJHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_XFTJ_LOSE;
								msg.arg1 = 2333;
								mXFTJHandler.sendMessage(msg);
							}
						} else {
							Message msg = mXFTJHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_XFTJ_LOSE;
							mXFTJHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any parse error, such as a missing field or a "data" value that is not an
					// array, is reported the same way as a failed request.
					Message msg = mXFTJHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_XFTJ_LOSE;
					mXFTJHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Created with the no-argument constructor while the activity is being built, so it runs its
	 * messages on the main thread, where the chart and list can be changed.
	 */
	private Handler mXFTJHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closePro();
			switch (msg.what) {
			// 成功
			case HANDLER_MASSAGE_GET_XFTJ_SUCCESS:
				// initPieChart already calls setPieData, so the chart is filled twice with the
				// same list before the new adapter is set on the list view.
				initPieChart();
				setPieData();
				mPieChart.notifyDataSetChanged();
				mPieChart.invalidate();
				mXFTJAdapter = new XFTJAdapter(XFTJActivity.this, mXFTJList);
				mExpandableListView.setAdapter(mXFTJAdapter);
				break;
			// 失败
			case HANDLER_MASSAGE_GET_XFTJ_LOSE:
				MsgToast.toast(XFTJActivity.this, "暂无数据", "s");
				break;
			// token过期
			case HANDLER_MASSAGE_TIMEOUT:
				MsgToast.toast(XFTJActivity.this, "登录超时，请重新登录", "s");
				// The login screen is opened with mark 1; this activity stays on the back stack
				// because it does not finish.
				Intent intent = new Intent(XFTJActivity.this, LoginActivity.class);
				intent.putExtra("mark", 1);
				startActivity(intent);
				break;
			// http异常
			case HANDLER_MESSAGE_HTTP_ERROR:
				MsgToast.toast(XFTJActivity.this, getString(R.string.http_connection_error), "s");
				break;
			}
		}
	};
	
	@Override
	public void onValueSelected(Entry e, Highlight h) {
		
	}

	@Override
	public void onNothingSelected() {
		
	}

	/**
	 * 设置选择日期
	 */
	private void showDateDialog() {
		int setYear = Util.getYear();
		int setMonth = Util.getMonth();
		int setDay = Util.getDay();
		// The dialog starts from today's date each time it opens, not from the range chosen
		// before.
		mDateDlg = new XFTJDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay);
		mDateDlg.show();

		Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
		Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
		btnOk.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				// Both dates are cleared first, so if the dialog returns no NumberPickerBean the
				// request is sent with an empty range.
				mSearchTimeStart = "";
				mSearchTimeEnd = "";
				NumberPickerBean numbPickerBean = mDateDlg.getNumberPickerBean();
				if (numbPickerBean != null) {
					int year = mDateDlg.getYear();
					int month = mDateDlg.getMonth();
					int date = mDateDlg.getDate();
					
					// In day mode both ends are built from 1-based month and day values used as
					// indices minus one; the end date is sent even when isEndChose is false, and
					// then only the label drops it.
					if(numbPickerBean.isChoseType()){//true:日
						int end_year = mDateDlg.getEndYear();
						int end_month = mDateDlg.getEndMonth();
						int end_date = mDateDlg.getEndDate();
						
						mSearchTimeStart = year + "-"+Constant.SJDY[month - 1]+"-"+Constant.SJDY_DAY[date - 1];
						mSearchTimeEnd = end_year + "-"+Constant.SJDY[end_month - 1]+"-"+Constant.SJDY_DAY[end_date - 1];
						
						String showTime = "";
						if(numbPickerBean.isEndChose()){
							showTime = mSearchTimeStart+"~"+mSearchTimeEnd;
						} else {
							showTime = mSearchTimeStart;
						}
						mtvDate.setText(showTime);
					} else {
						// Month mode sends only a start on day 01 of the chosen month and leaves
						// the end empty, the same form as the default range.
						mSearchTimeStart = year + "-"+Constant.SJDY[month - 1]+"-"+"01";
						mtvDate.setText(year + "-" + Constant.SJDY[month - 1]);
					}
				}
				// The request starts before the dialog closes; mDateDlg is then set to null so the
				// date row can open a new dialog.
				getXFTJ();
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


	/**
	 * Back closes this screen directly and reports the key as handled, like the back button in the
	 * title bar.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			XFTJActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
