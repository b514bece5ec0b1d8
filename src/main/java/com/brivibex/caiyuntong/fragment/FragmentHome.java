/*
 * Builds and drives a home screen that shows an image carousel, tile rows, a two-year line chart
 * and a pie chart. onActivityCreated binds views and fires three OkHttp POSTs (getHomeImage,
 * getJSTJ, getXFTJ). Their callbacks parse Gson JSON on OkHttp's worker thread and post a result
 * code to mHomeHandler, which updates views on the main thread. A location listener writes each
 * fix into a local database row and posts the city to the same handler. Pull-down refresh repeats
 * the three requests, and the chart switch toggles isYearORQuarter and repeats only getJSTJ.
 */
package com.brivibex.caiyuntong.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.MyApplication;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.CYXDActivity;
import com.brivibex.caiyuntong.activity.LoginActivity;
import com.brivibex.caiyuntong.activity.MessageCenterActivity;
import com.brivibex.caiyuntong.activity.ServeEvaluationActivity;
import com.brivibex.caiyuntong.activity.YJSFActivity;
import com.brivibex.caiyuntong.activity.YWHZActivity;
import com.brivibex.caiyuntong.bean.XFTJBean;
import com.brivibex.caiyuntong.bean.XFTJItemBean;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.NotSignDialog;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.service.LocationService;
import com.brivibex.caiyuntong.util.PermissionUtil;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.brivibex.caiyuntong.view.cycleViewPager.ADInfo;
import com.brivibex.caiyuntong.view.cycleViewPager.CycleViewPager;
import com.brivibex.caiyuntong.view.cycleViewPager.ViewFactory;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.CustomXValueFormatter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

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
 * 主页
 */
public class FragmentHome extends Fragment implements OnChartValueSelectedListener{

	/**
	 * Message codes sent to mHomeHandler; each what value picks one switch branch, so the values
	 * must stay distinct.
	 */
	private static final int HANDLER_MASSAGE_GET_IMAGE_SUCCESS = 1;
	private static final int HANDLER_MASSAGE_UPDATE_ADDRESS_SUCCESS = 2;
	private static final int HANDLER_MASSAGE_GET_JSTJ_LOSE = 3;
	private static final int HANDLER_MASSAGE_GET_JSTJ_SUCCESS = 4;
	private static final int HANDLER_MASSAGE_UPDATE_ADDRESS_LOSE = 5;
	private static final int HANDLER_MASSAGE_GET_XFTJ_SUCCESS = 6;
	private static final int HANDLER_MASSAGE_GET_XFTJ_LOSE = 7;
	private static final int HANDLER_MASSAGE_GET_IMAGE_LOSE = 0;
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;
	/**
	 * Inflated once in onCreateView and returned again on later calls, so a recreated fragment
	 * view keeps its children; every findViewById in this class searches it.
	 */
	private View view;

	// 滚动视图
	private ScrollView mScrollView;
	// 下拉刷新滚动视图
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Hint container shown by every success branch and hidden on an image failure or an HTTP
	 * error.
	 */
	private LinearLayout mlinearHintAll;
	private LinearLayout mlinearYJSF;
	private LinearLayout mlinearYWHZ;
	// 服务评价
	private LinearLayout mlinearFWPJ;
	// 消息中心
	private LinearLayout mlinearXX;
	private LinearLayout mlinearCWFW;
	private LinearLayout mlinearSWFW;
	private LinearLayout mlinearXBQY;
	private LinearLayout mlinearQYBG;
	private ImageView mimgYJSF;
	// 服务评价图标
	private ImageView mimgFWPJ;
	// 消息中心图标
	private ImageView mimgXX;
	private ImageView mimgYWHZ;
	private ImageView mimgNotice;
	private ImageView mimgCWFW;
	private ImageView mimgCWFX;
	private ImageView mimgXBQY;
	private ImageView mimgQYBG;

	private LinearLayout mllNotice;
	private LinearLayout mllButton;
	private LinearLayout mllCSFW;
	private LinearLayout mllJSTJ;
	private TextView mtvYJSF;
	// 服务评价标题
	private TextView mtvFWPJ;
	// 消息中心标题
	private TextView mtvMSG;
	private TextView mtvYWHZ;

	private TextView mtvCWFW;
	private TextView mtvCWFX;
	private TextView mtvXBQY;
	private TextView mtvQYBG;
	// 当前地址窗口
	private RelativeLayout mrlAddress;
	// 当前地址
	private TextView mtvAddress;
	/**
	 * Chart switch label; a tap flips isYearORQuarter and reloads the chart data.
	 */
	private TextView mtvMpChartCut;

	/**
	 * Created in onActivityCreated before initViews, because initViews can start location and the
	 * location listener writes through it.
	 */
	private DBManager db;

	// CYXD父布局
	private LinearLayout mllCYXD;
	/**
	 * Outer CYXD section; hidden when the image reply has no CYXD urls, while mllCYXD holds the
	 * generated image views.
	 */
	private LinearLayout mllCYXDAll;

	/** ----------------------------轮播布局-------------------------------------------- **/
	// 图片轮播布局
	private CycleViewPager mCycleViewPager;
	// 轮播图片集,最终显示用的集合
	private List<ImageView> mCycleViewList = new ArrayList<ImageView>();
	// 轮播图片信息集
	private List<ADInfo> mCycleViewInfos = new ArrayList<ADInfo>();
	// 广告轮播图片地址数组
	private String[] mImageUrlArgs = null;
	// 首页第一行图片地址数组
	private String[] mOneLineImageUrlArgs = null;
	/**
	 * Names parallel to mOneLineImageUrlArgs: in loadImgUrl, name i labels the tile that shows
	 * image i.
	 */
	private String[] mOneLineNameArgs = null;
	// 通知图片地址数组
	private String[] mNoticeImageUrlArgs = null;
	// 常用服务地址数组
	private String[] mCSFWImageUrlArgs = null;
	// 常用服务名称数组
	private String[] mCSFWNameArgs = null;
	// 财务分析地址数组
	private String[] mCWFXImageUrlArgs = null;
	// 财务分析名称数组
	private String[] mCWFXNameArgs = null;
	// CYXD图片地址数组
	private String[] mCYXDImageUrlArgs = null;
	// 当前城市
	private String mAddress = "";
	/**
	 * Written on the network thread just before a failure message with arg1 2333 is sent; the
	 * image-failure branch toasts it.
	 */
	private String mErrorMsg = "";
	/**
	 * False until the first pull-down and never reset, so every image success after that takes the
	 * refresh branch in handleMessage.
	 */
	private boolean isRefrensh = false;
	/**
	 * true selects quarters (period code 002, x axis 0 to 3); false selects months (code 001, x
	 * axis 0 to 11).
	 */
	private boolean isYearORQuarter = false;
	/**
	 * Null until the first chart success hands a reply over; setData reads its size, so setData
	 * must not run before that.
	 */
	private List<Float> mYLsatYearValue = null;
	private List<Float> mYCurrentYearValue = null;

	private PieChart mPieChart;

	private TextView mtvPieChartAllMoney;

	/**
	 * Quarter labels for the x axis, in the same order as the current-year values.
	 */
	private List<String> mQuarterList = new ArrayList<String>();

	/**
	 * Pie data handed over by the XFTJ success branch; setPieData does nothing while it is null.
	 */
	private List<XFTJBean> mXFTJList = null;

	/**
	 * One month/quarter chart reply, filled on the network thread and handed over to the chart's
	 * fields in handleMessage.
	 */
	private static class JSTJReply {
		/**
		 * The month/quarter flag at send time, compared with the current flag when the reply
		 * arrives.
		 */
		boolean quarter;
		/**
		 * Last-year amounts in reply order; entry i becomes chart point i.
		 */
		List<Float> lastYearValue = new ArrayList<Float>();
		List<Float> currentYearValue = new ArrayList<Float>();
		/**
		 * Filled only in quarter mode, one label per current-year value.
		 */
		List<String> quarterList = new ArrayList<String>();
		/**
		 * Largest amount seen across both years; it starts at 0, so an empty reply leaves 0.
		 */
		float maxValue = 0;
	}

	/**
	 * Non-null while a dialog is open; showPro reuses it and closePro clears it, so at most one
	 * dialog exists at a time.
	 */
	private ProgressBarDialog mProgress;

	/**
	 * One client for all three requests.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient();

	/**
	 * Raw maximum from the last reply, rounded up in place by initMPChart to become the y-axis
	 * top.
	 */
	private float mYMaxValue = 0;
	// 定位失败次数
	private int mLoseNum = 0;

	/** ----------------------------handler逻辑-------------------------------------------- **/
	private Handler mHomeHandler = new Handler() {

		// The Handler was created on the main thread with the no-argument constructor, so every
		// message, whichever thread sent it, is handled on the main thread.
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity touches nothing.
			if (getActivity() == null) {
				return;
			}
			// Any message closes the dialog, so with getJSTJ and getXFTJ both in flight it closes
			// when the first of them replies.
			closePro();
			switch (msg.what) {
				case HANDLER_MASSAGE_TIMEOUT:
					// Server code 2 from either data request ends here: a toast, then the login
					// screen with mark 1.
					MsgToast.toast(getActivity(), "登录超时，请重新登录", "s");
					Intent jump_intent = new Intent(getActivity(), LoginActivity.class);
					jump_intent.putExtra("mark", 1);
					startActivity(jump_intent);
					break;
				case HANDLER_MASSAGE_GET_IMAGE_SUCCESS:
					mlinearHintAll.setVisibility(View.VISIBLE);
					// First load builds the carousel directly; a refresh also restarts location,
					// ends the pull spinner and starts the carousel from new, empty lists.
					if (!isRefrensh) {
						initCycleViewPager();
						loadImgUrl();
					} else {
						Thread mThread = new Thread(new GetAddressThread());
						mThread.start();
						mPullToRefreshScrollView.onRefreshComplete();
						loadImgUrl();
						// refrenshCycleViewPager appends to these lists, so without new lists a
						// refresh would show every old image again.
						mCycleViewInfos = new ArrayList<ADInfo>();
						mCycleViewList = new ArrayList<ImageView>();
						initCycleViewPager();
					}
					if (mCYXDImageUrlArgs != null && mCYXDImageUrlArgs.length > 0) {
						mllCYXDAll.setVisibility(View.VISIBLE);
						// Cleared first so that repeated successes replace the CYXD images instead
						// of stacking them.
						mllCYXD.removeAllViews();
						for (int i = 0; i < mCYXDImageUrlArgs.length; i++) {
							ImageView img = new ImageView(getActivity());
							// The index doubles as the view id; the click sends it plus one as a
							// string, so the third image (id 2) opens CYXDActivity with id "3".
							img.setId(i);
							img.setOnClickListener(new NoDoubleClickListener() {
								@Override
								protected void onNoDoubleClick(View v) {
									Intent mTent = new Intent(getActivity(), CYXDActivity.class);
									mTent.putExtra("id", (v.getId() + 1) + "");
									startActivity(mTent);
								}
							});
							Glide.with(getActivity()).load(mCYXDImageUrlArgs[i]).into(img);
							mllCYXD.addView(img);
						}
						// For the account equal to this literal the section stays hidden even when
						// images exist.
						if (Global.global_account.equals("yg9999")) {
							mllCYXDAll.setVisibility(View.GONE);
						}
					} else {
						mllCYXDAll.setVisibility(View.GONE);
					}
					break;

				case HANDLER_MASSAGE_GET_IMAGE_LOSE:
					mlinearHintAll.setVisibility(View.GONE);
					// 2333 marks a failure the server reported with a message in mErrorMsg; any
					// other image failure only hides the hint area.
					if (msg.arg1 == 2333) {
						MsgToast.toast(getActivity(), mErrorMsg, "s");
					}
					break;
				case HANDLER_MASSAGE_UPDATE_ADDRESS_SUCCESS:
					mlinearHintAll.setVisibility(View.VISIBLE);
					mLoseNum = 0;// 定位失败次数清零
					mrlAddress.setVisibility(View.VISIBLE);
					mtvAddress.setText(mAddress);
					// One city is enough: location stops after the first successful update.
					stopLocation();
					break;
				case HANDLER_MASSAGE_UPDATE_ADDRESS_LOSE:
					// 如果定位失败积三次以上停止定位，否则累计定位
					if (mLoseNum < 3) {
						// Counts consecutive failures: messages one to three raise the count to 3,
						// and the fourth stops location and shows the toast; a success resets the
						// count.
						mLoseNum++;
					} else {
						stopLocation();
						MsgToast.toast(getActivity(), "暂时无法获取当前位置，请稍后再试", "s");
					}
					break;
				case HANDLER_MASSAGE_GET_JSTJ_SUCCESS:
					// The reply is handed over here, on the main thread. One sent before the last
					// month/quarter toggle is dropped.
					JSTJReply reply = (JSTJReply) msg.obj;
					// A reply sent before the latest toggle has the other flag and is ignored, so
					// a slow month reply cannot draw on a quarter axis.
					if (reply.quarter != isYearORQuarter) {
						break;
					}
					mYLsatYearValue = reply.lastYearValue;
					mYCurrentYearValue = reply.currentYearValue;
					mQuarterList = reply.quarterList;
					mYMaxValue = reply.maxValue;
					mlinearHintAll.setVisibility(View.VISIBLE);
					// initMPChart configures axes from the new fields, then setData refills the
					// two lines from the handed-over lists.
					initMPChart();
					setData(0, 0);
					mChart.notifyDataSetChanged();
					mChart.invalidate();
					break;
				case HANDLER_MASSAGE_GET_JSTJ_LOSE:
					// Clears the line chart on any failure; when the device is offline,
					// initImageView also hides the tile and service sections.
					mChart.clear();
					if (!Util.isOpenNetwork(getActivity())) {
						initImageView();
					}
					break;
				case HANDLER_MASSAGE_GET_XFTJ_SUCCESS:
					// The list built on the network thread is handed over here, on the main thread.
					mXFTJList = (List<XFTJBean>) msg.obj;
					mlinearHintAll.setVisibility(View.VISIBLE);
					// The pie is only rebuilt for a non-empty list; the chart is refreshed either
					// way.
					if (mXFTJList != null && mXFTJList.size() > 0) {
						initPieChart();
						setPieData();
					}
					mPieChart.notifyDataSetChanged();
					mPieChart.invalidate();
					break;
				case HANDLER_MASSAGE_GET_XFTJ_LOSE:
					break;
				case HANDLER_MESSAGE_HTTP_ERROR:
					MsgToast.toast(getActivity(), getString(R.string.http_connection_error), "s");
					mlinearHintAll.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 防止多次加载页面
		if (view == null) {
			// Inflated only on the first call; later calls reuse the same tree.
			view = inflater.inflate(R.layout.frag_home, container, false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		db = new DBManager(getActivity());
		// initViews comes before the requests because the handler and loadImgUrl read the fields
		// it binds; Onclick comes last and also needs those views.
		initViews();
		getHomeImage();
		getJSTJ();
		getXFTJ();
		Onclick();
	}

	/**
	 * 初始化显示组件
	 */
	private void initViews() {
		mlinearHintAll = (LinearLayout) view.findViewById(R.id.home_ll_hint_all);
		mlinearYJSF = (LinearLayout) view.findViewById(R.id.home_ll_yjsf);
		mlinearYWHZ = (LinearLayout) view.findViewById(R.id.home_ll_ywhz);
		mlinearFWPJ = (LinearLayout) view.findViewById(R.id.home_ll_fwpj);
		mlinearXX = (LinearLayout) view.findViewById(R.id.home_ll_xx);
		mlinearCWFW = (LinearLayout) view.findViewById(R.id.home_ll_cwfw);
		mlinearSWFW = (LinearLayout) view.findViewById(R.id.home_ll_swfw);
		mlinearXBQY = (LinearLayout) view.findViewById(R.id.home_ll_xbqy);
		mlinearQYBG = (LinearLayout) view.findViewById(R.id.home_ll_qybg);
		mllCYXDAll = (LinearLayout) view.findViewById(R.id.home_ll_cyxd_all);

		mllCYXD = (LinearLayout) view.findViewById(R.id.home_ll_cyxd);
		mrlAddress = (RelativeLayout) view.findViewById(R.id.home_rl_address);
		// Raised so the address bar stays above views drawn after it in the layout.
		mrlAddress.bringToFront();
		mtvAddress = (TextView) view.findViewById(R.id.home_tv_address);
		mtvMpChartCut = (TextView) view.findViewById(R.id.home_tv_mpchart_cut);
		mtvMpChartCut.bringToFront();
		// mChart is declared further down the class, next to the chart code.
		mChart = (LineChart) view.findViewById(R.id.chart1);
		mScrollView = (ScrollView) view.findViewById(R.id.home_scrollview);

		mPullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.csfx_pull_refresh_scrollview);
		mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"上次刷新时间: "
						+ Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
		mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
		mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
		mPullToRefreshScrollView.setMode(Mode.PULL_FROM_START);// 下拉刷新
		// From here mScrollView refers to the scroll view inside the pull-to-refresh wrapper.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);

		// Binds the tile views and either starts location or, when offline, hides the sections.
		initImageView();

		mtvPieChartAllMoney = (TextView) view.findViewById(R.id.home_tv_piechart_money);
		mPieChart = (PieChart) view.findViewById(R.id.chart_pie);

	}

	/**
	 * 初始化饼状图
	 */
	private void initPieChart() {
		// Precondition: mXFTJList must be non-null, because setPieData is called below and getData
		// is read right after it; the handler calls this only for a non-empty list.
		mPieChart.setUsePercentValues(false);// 设置系统百分比
		mPieChart.getDescription().setEnabled(false);
		mPieChart.setExtraOffsets(5, 10, 5, 5); // 饼状图距离边缘空隙
		mPieChart.setDragDecelerationFrictionCoef(0.95f);// 设置摩擦系数来应用给定的手指在屏幕上旋转的对象的（越低越旋转）减速
		mPieChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f); // 设置饼状图距离左右位置
		mPieChart.setDrawHoleEnabled(true); // 设置饼状图是否是空心
		mPieChart.setHoleColor(Color.WHITE); // 设置饼状图空心颜色
		mPieChart.setTransparentCircleColor(Color.WHITE); // 设置饼状图绘制区域边缘透明圈的颜色
		mPieChart.setTransparentCircleAlpha(110);

		mPieChart.setHoleRadius(45f);// 设置空心半径大小
		mPieChart.setTransparentCircleRadius(45f); // 设置饼状图绘制区域边缘透明圈的半径大小

		mPieChart.setDrawCenterText(true);// 设置饼状图中空圆的文字显示

		mPieChart.setRotationAngle(0); // 设置饼状图开始的位置
		// 禁止手势旋转
		mPieChart.setRotationEnabled(false);
		mPieChart.setHighlightPerTapEnabled(true); // 开启点击的区域变化大小的动画

		mPieChart.setDrawEntryLabels(true);
		mPieChart.setEntryLabelColor(Color.BLACK);
		mPieChart.setEntryLabelTextSize(10f);

		mPieChart.setOnChartValueSelectedListener(this);// 开启点击时的监听动画

		setPieData();

		// Turns value labels off on the data sets that setPieData has just created.
		for (IDataSet<?> set : mPieChart.getData().getDataSets()) {
			set.setDrawValues(false);
		}
		// Animates over 1400 ms each time the pie is rebuilt.
		mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad); // 开启饼状图旋转动画

		Legend l = mPieChart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		l.setOrientation(Legend.LegendOrientation.VERTICAL);
		l.setDrawInside(false);
		l.setEnabled(false);

	}

	/**
	 * 图片绑定
	 */
	private void initImageView() {
		/*----------------------初始化首页固定借口图片----------------------*/
		mimgYJSF = (ImageView) view.findViewById(R.id.img_yjsf);
		mimgFWPJ = (ImageView) view.findViewById(R.id.img_fwpj);
		mimgXX = (ImageView) view.findViewById(R.id.img_xx);
		mimgYWHZ = (ImageView) view.findViewById(R.id.img_ywhz);
		mimgNotice = (ImageView) view.findViewById(R.id.img_notice);
		mimgCWFW = (ImageView) view.findViewById(R.id.img_cwfw);
		mimgCWFX = (ImageView) view.findViewById(R.id.img_cwfx);
		mimgXBQY = (ImageView) view.findViewById(R.id.img_xbqy);
		mimgQYBG = (ImageView) view.findViewById(R.id.img_qybg);

		mllNotice = (LinearLayout) view.findViewById(R.id.home_ll_notice);
		mllButton = (LinearLayout) view.findViewById(R.id.home_ll_btn_all);
		mllCSFW = (LinearLayout) view.findViewById(R.id.home_ll_csfw_all);
		mllJSTJ = (LinearLayout) view.findViewById(R.id.home_ll_jstj);

		/*----------------------初始化首页固定借口名称----------------------*/
		mtvYJSF = (TextView) view.findViewById(R.id.tv_yjsf);
		mtvFWPJ = (TextView) view.findViewById(R.id.tv_fwpj);
		mtvMSG = (TextView) view.findViewById(R.id.tv_xx);
		mtvYWHZ = (TextView) view.findViewById(R.id.tv_ywhz);

		mtvCWFW = (TextView) view.findViewById(R.id.tv_cwfw);
		mtvCWFX = (TextView) view.findViewById(R.id.tv_cwfx);
		mtvXBQY = (TextView) view.findViewById(R.id.tv_xbqy);
		mtvQYBG = (TextView) view.findViewById(R.id.tv_qybg);

		// Online: location runs on a new thread. Offline: the address bar and the tile and service
		// sections are hidden.
		if (Util.isOpenNetwork(getActivity().getApplicationContext())) {
			// 位置获取
			Thread mThread = new Thread(new GetAddressThread());
			mThread.start();
		} else {
			mrlAddress.setVisibility(View.GONE);
			mllButton.setVisibility(View.GONE);
			mllCSFW.setVisibility(View.GONE);
			mllJSTJ.setVisibility(View.GONE);
		}
		// Runs in both branches, so the chart section is visible even when offline.
		mllJSTJ.setVisibility(View.VISIBLE);

	}

	/**
	 * 点击事件绑定
	 */
	private void Onclick() {
		/*定位*/
		mrlAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap on the address bar restarts location only when a network is available.
				if (Util.isOpenNetwork(getActivity())) {
					Thread mThread = new Thread(new GetAddressThread());
					mThread.start();
				}
			}
		});
		// Tile taps go through jumpActivity, which checks network and sign state first.
		mlinearYJSF.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
				jumpActivity(YJSFActivity.class);
			}
		});
		mlinearYWHZ.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
				jumpActivity(YWHZActivity.class);
			}
		});
		/*服务评价*/
		mlinearFWPJ.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
				jumpActivity(ServeEvaluationActivity.class);
			}
		});
		/*消息中心*/
		mlinearXX.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
				jumpActivity(MessageCenterActivity.class);
			}
		});
		mlinearCWFW.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
			}
		});
		mlinearSWFW.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
			}
		});
		mlinearXBQY.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
			}
		});
		mlinearQYBG.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
			}
		});
		/*下拉刷新*/
		mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Set before the requests so that the next image success takes the refresh branch.
				isRefrensh = true;
				mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新时间: "
								+ Util.getDateTime(System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss"));
				System.out.print("开始刷新");
				getHomeImage();
				getJSTJ();
				getXFTJ();
				// Ends the pull spinner after a fixed delay, even if the requests are still
				// running.
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				System.out.print("开始加载");
				new GetDataTask().execute();
			}
		});
		/*图表切换*/
		mtvMpChartCut.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View arg0) {
				// Flipped before getJSTJ so that the request and the reply it builds carry the new
				// flag.
				isYearORQuarter = !isYearORQuarter;// true 按季度进行图形展示 false 按照月份进行图形展示
				getJSTJ();// 获取数据
			}
		});

	}

	/**
	 * 跳转activity
	 * 
	 * @param targetClass
	 */
	private void jumpActivity(Class targetClass) {
		// Offline shows a toast; online but not signed shows NotSignDialog; only online and signed
		// opens the target.
		if (Util.isOpenNetwork(getActivity())) {
			if (Global.global_is_sign) {
				Intent intent = new Intent(getActivity(), targetClass);
				startActivity(intent);
			} else {
				NotSignDialog notSign = new NotSignDialog(getActivity());
				notSign.show();
			}
		} else {
			MsgToast.toast(getActivity(), getString(R.string.not_have_internet), "s");
		}
	}

	/**
	 * 获取月/季度缴费数据
	 */
	private void getJSTJ() {
		showPro();
		// The callback fills this reply, not the chart's fields; handleMessage hands it over. It
		// keeps the flag the request is sent with.
		final JSTJReply reply = new JSTJReply();
		// Captured now so that the callback builds the reply for the mode that was asked for, even
		// if the user toggles meanwhile.
		reply.quarter = isYearORQuarter;
		String SBZQDM;
		if (isYearORQuarter) {
			SBZQDM = "002";
		} else {
			SBZQDM = "001";
		}
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);

		// Only khbm, sbzqdm and timestamp go into the signed map; appkey is sent in the body but
		// not passed to createSign.
		Map<String, String> map = new HashMap<String, String>();
		map.put("khbm", Global.global_khbm);
		map.put("sbzqdm", SBZQDM);
		map.put("timestamp", timeStr);
		Log.e("lala: ", map.toString());
		try {
			String tokenStr = "token=" + Global.global_token + "&";
			// If signing throws, md5Str stays empty and the request is still sent.
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		RequestBody body = new FormBody.Builder().add("khbm", Global.global_khbm)
				.add("sbzqdm", SBZQDM).add("appkey", Global.global_appkey)
				.add("timestamp", timeStr).add("sign", md5Str).build();

		final Request request = new Request.Builder().url(Constant.jstjUrl).post(body).build();
		Call call = mOkHttpClient.newCall(request);
		// Both callbacks run on an OkHttp worker thread, so they only fill the reply and post a
		// message.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Message msg = mHomeHandler.obtainMessage();
				msg.what = HANDLER_MASSAGE_GET_JSTJ_LOSE;
				mHomeHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				try {
					// Any status other than 200 is shown as a connection error, not parsed.
					if (response.code() != 200) {
						Message msg = mHomeHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mHomeHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							// Code "1" is success, "2" a login timeout, anything else a failure
							// whose message is kept in mErrorMsg.
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								JsonObject jsonData = json.getAsJsonObject("data");
								int year = Util.getYear();
								// The data object is keyed by year as text: the current year from
								// Util.getYear and the year before it.
								JsonArray jsonCurrentYear = jsonData.getAsJsonArray("" + year);
								JsonArray jsonLastYear = jsonData.getAsJsonArray("" + (year - 1));
								if (reply.quarter) {
									// If either year key is missing, its array is null and
									// iterating it throws, which the outer catch turns into a
									// failure message.
									for (JsonElement subElement : jsonLastYear) {
										JsonObject jsonElement = subElement.getAsJsonObject();
										String money = jsonElement.get("SKJE").getAsString();
										// A non-numeric amount throws NumberFormatException, which
										// also ends in the failure message.
										float fMoney = Float.parseFloat(money);
										if (reply.maxValue < fMoney)
											reply.maxValue = fMoney;
										reply.lastYearValue.add(fMoney);
									}
									for (JsonElement subElement : jsonCurrentYear) {
										JsonObject jsonElement = subElement.getAsJsonObject();
										String quarter = jsonElement.get("BSQ").getAsString();
										// Keeps only the text from index 6 onward, so "abcdefgh"
										// becomes "gh"; a value shorter than six characters throws
										// and the whole reply is dropped.
										quarter = quarter.substring(6, quarter.length());
										String money = jsonElement.get("SKJE").getAsString();
										float fMoney = Float.parseFloat(money);
										if (reply.maxValue < fMoney)
											reply.maxValue = fMoney;
										reply.quarterList.add(quarter);
										reply.currentYearValue.add(fMoney);
									}
								} else {
									for (JsonElement subElement : jsonLastYear) {
										JsonObject jsonElement = subElement.getAsJsonObject();
										String money = jsonElement.get("SKJE").getAsString();
										float fMoney = Float.parseFloat(money);
										if (reply.maxValue < fMoney)
											reply.maxValue = fMoney;
										reply.lastYearValue.add(fMoney);
									}
									for (JsonElement subElement : jsonCurrentYear) {
										JsonObject jsonElement = subElement.getAsJsonObject();
										String money = jsonElement.get("SKJE").getAsString();
										float fMoney = Float.parseFloat(money);
										if (reply.maxValue < fMoney)
											reply.maxValue = fMoney;
										reply.currentYearValue.add(fMoney);
									}
								}

								Message msg = mHomeHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_JSTJ_SUCCESS;
								// The filled reply travels in obj and becomes the chart's fields
								// only in handleMessage.
								msg.obj = reply;
								mHomeHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mHomeHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mHomeHandler.sendMessage(msg);
							} else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mHomeHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_JSTJ_LOSE;
								msg.arg1 = 2333;
								mHomeHandler.sendMessage(msg);
							}

						} else {
							Message msg = mHomeHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_JSTJ_LOSE;
							mHomeHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any exception while reading or parsing the body is reported as a plain
					// failure.
					Message msg = mHomeHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_JSTJ_LOSE;
					mHomeHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 获取消费统计数据
	 */
	private void getXFTJ() {
		// If getJSTJ already opened the dialog, this reuses it instead of opening a second one.
		showPro();
		String md5Str = "";
		long time = System.currentTimeMillis();
		String timeStr = String.valueOf(time);
		Util.getDateTime(time, "yyyy-MM");
		Map<String, String> map = new HashMap<String, String>();
		map.put("khbm", Global.global_khbm);
		map.put("timestamp", timeStr);

		try {
			String tokenStr = "token=" + Global.global_token + "&";
			md5Str = SignToken.createSign(map, true, tokenStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestBody body = new FormBody.Builder().add("khbm", Global.global_khbm)
				.add("appkey", Global.global_appkey).add("timestamp", timeStr)
				.add("sign", md5Str).build();

		final Request request = new Request.Builder().url(Constant.xftjUrl).post(body).build();
		Call call = mOkHttpClient.newCall(request);
		// As in getJSTJ, parsing happens on the worker thread and only the finished list is
		// posted.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Message msg = mHomeHandler.obtainMessage();
				msg.what = HANDLER_MASSAGE_GET_XFTJ_LOSE;
				mHomeHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				try {
					if (response.code() != 200) {
						Message msg = mHomeHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mHomeHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								List<XFTJBean> xftjList = new ArrayList<XFTJBean>();
								JsonArray jsonArray = json.getAsJsonArray("data");
								// 依次读取数组上的json元素
								int k = 0;
								int j = 0;
								for (JsonElement element : jsonArray) {
									JsonObject jsonData = element.getAsJsonObject();
									XFTJBean bean = new XFTJBean();
									bean.setFYLX(jsonData.get("fylx").getAsString());
									// The total zfy is read from the top level and copied into
									// every bean; setPieData shows it in the total field.
									bean.setAllMoney(json.get("zfy").getAsString());
									bean.setGroupName(jsonData.get("fylxMc").getAsString());
									bean.setGroupPercentage(jsonData.get("fyzb").getAsString());
									bean.setGroupMoney(jsonData.get("zjfje").getAsString());
									if (k >= 10) {
										k = 0;
									}
									if (j >= 6) {
										j = 0;
									}
									bean.setImgBackground(Constant.XFTJ_BG_IMAGE[k]);
									bean.setImgBackgroundColor(Constant.XFTJ_BG_COLOR[j]);
									k++;
									j++;
									List<XFTJItemBean> itemList = new ArrayList<XFTJItemBean>();
									// Each group's mx array becomes its item list of name and
									// amount.
									JsonArray jsonItemArray = jsonData.getAsJsonArray("mx");
									for (JsonElement itemElement : jsonItemArray) {
										JsonObject jsonItemData = itemElement.getAsJsonObject();
										XFTJItemBean item = new XFTJItemBean();
										item.setItemName(jsonItemData.get("tjsj").getAsString());
										item.setItemMoney(jsonItemData.get("jfje").getAsString());
										itemList.add(item);
									}
									bean.setItemList(itemList);

									xftjList.add(bean);
								}
								Message msg = mHomeHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_XFTJ_SUCCESS;
								// A new list is posted each time, so the handler replaces
								// mXFTJList instead of merging into it.
								msg.obj = xftjList;
								mHomeHandler.sendMessage(msg);
							} else if ("2".equals(result)) {
								Message msg = mHomeHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mHomeHandler.sendMessage(msg);
							} else {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mHomeHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_XFTJ_LOSE;
								msg.arg1 = 2333;
								mHomeHandler.sendMessage(msg);
							}

						} else {
							Message msg = mHomeHandler.obtainMessage();
							msg.what = HANDLER_MASSAGE_GET_XFTJ_LOSE;
							mHomeHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = mHomeHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_XFTJ_LOSE;
					mHomeHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 获取首页轮播各种图片
	 */
	private void getHomeImage() {

		// Empty form body and no signature, unlike the two data requests.
		RequestBody body = new FormBody.Builder().build();

		final Request request = new Request.Builder().url(Constant.homeButtonBackgroundUrl)
				.post(body).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Message msg = mHomeHandler.obtainMessage();
				msg.what = HANDLER_MASSAGE_GET_IMAGE_LOSE;
				mHomeHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				try {
					if (response.code() != 200) {
						Message msg = mHomeHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mHomeHandler.sendMessage(msg);
					} else {
						JsonObject json = Util.getGsonObject(response.body().string());
						if (json != null) {
							String result = json.get("code").getAsString();
							if ("1".equals(result)) {
								// All arrays are cleared first, so no array left from an earlier
								// reply survives a new success.
								mImageUrlArgs = null;
								mOneLineImageUrlArgs = null;
								mNoticeImageUrlArgs = null;
								mCSFWImageUrlArgs = null;
								mCWFXImageUrlArgs = null;
								mOneLineNameArgs = null;
								mCSFWNameArgs = null;
								mCWFXNameArgs = null;
								mCYXDImageUrlArgs = null;
								JsonObject jsonDate = json.getAsJsonObject("data");
								// Keys "0" to "5" hold the banner, first tile row, notice, service
								// row, analysis and CYXD sections.
								JsonArray jsonBunner = jsonDate.getAsJsonArray("0");
								JsonArray jsonOneLine = jsonDate.getAsJsonArray("1");
								JsonArray jsonNotice = jsonDate.getAsJsonArray("2");
								JsonArray jsonCSFW = jsonDate.getAsJsonArray("3");
								JsonArray jsonCWFX = jsonDate.getAsJsonArray("4");
								JsonArray jsonCYXD = jsonDate.getAsJsonArray("5");
								mImageUrlArgs = Util.getHomeImageArray(jsonBunner);
								mOneLineImageUrlArgs = Util.getHomeImageArray(jsonOneLine);
								mOneLineNameArgs = Util.getHomeNameArray(jsonOneLine);
								mNoticeImageUrlArgs = Util.getHomeImageArray(jsonNotice);
								mCSFWImageUrlArgs = Util.getHomeImageArray(jsonCSFW);
								mCSFWNameArgs = Util.getHomeNameArray(jsonCSFW);
								mCWFXImageUrlArgs = Util.getHomeImageArray(jsonCWFX);
								mCWFXNameArgs = Util.getHomeNameArray(jsonCWFX);
								mCYXDImageUrlArgs = Util.getHomeImageArray(jsonCYXD);
								Message msg = mHomeHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_IMAGE_SUCCESS;
								mHomeHandler.sendMessage(msg);
							} else if ("0".equals(result)) {
								mErrorMsg = json.get("message").getAsString();
								Message msg = mHomeHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_IMAGE_LOSE;
								msg.arg1 = 2333;
								mHomeHandler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					// A missing section or a parse error lands here and hides the hint area.
					Message msg = mHomeHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_IMAGE_LOSE;
					mHomeHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 图片加载
	 */
	private void loadImgUrl() {

		// New global lists on every call, so an earlier reply's entries are dropped.
		Global.global_image = new ArrayList<String>();
		Global.global_image_name = new ArrayList<String>();

		if (mllNotice != null) {
			mllNotice.setVisibility(View.VISIBLE);
		}

		// Precondition: getHomeImage's success path has set every array read here. A row is filled
		// only with at least four images; with fewer, it is hidden if its names also number fewer
		// than four.
		if (mOneLineImageUrlArgs.length > 3) {
			if (mllButton != null) {
				mllButton.setVisibility(View.VISIBLE);
			}
			// Removes the placeholder background before Glide loads the remote image into the
			// view.
			mimgYJSF.setBackgroundResource(0);
			mimgFWPJ.setBackgroundResource(0);
			mimgXX.setBackgroundResource(0);
			mimgYWHZ.setBackgroundResource(0);
			Glide.with(getActivity()).load(mOneLineImageUrlArgs[0]).into(mimgYJSF);
			Glide.with(getActivity()).load(mOneLineImageUrlArgs[1]).into(mimgFWPJ);
			Glide.with(getActivity()).load(mOneLineImageUrlArgs[2]).into(mimgXX);
			Glide.with(getActivity()).load(mOneLineImageUrlArgs[3]).into(mimgYWHZ);
			mtvYJSF.setText(mOneLineNameArgs[0]);
			mtvFWPJ.setText(mOneLineNameArgs[1]);
			mtvMSG.setText(mOneLineNameArgs[2]);
			mtvYWHZ.setText(mOneLineNameArgs[3]);
		} else {
			if (mllButton != null && mOneLineNameArgs.length < 4) {
				mllButton.setVisibility(View.GONE);
			}
		}

		if (mCSFWImageUrlArgs.length > 3) {
			if (mllCSFW != null) {
				mllCSFW.setVisibility(View.VISIBLE);
			}
			mimgCWFW.setBackgroundResource(0);
			mimgCWFX.setBackgroundResource(0);
			mimgXBQY.setBackgroundResource(0);
			mimgQYBG.setBackgroundResource(0);
			Glide.with(getActivity()).load(mCSFWImageUrlArgs[0]).into(mimgCWFW);
			Glide.with(getActivity()).load(mCSFWImageUrlArgs[1]).into(mimgCWFX);
			Glide.with(getActivity()).load(mCSFWImageUrlArgs[2]).into(mimgXBQY);
			Glide.with(getActivity()).load(mCSFWImageUrlArgs[3]).into(mimgQYBG);
			mtvCWFW.setText(mCSFWNameArgs[0]);
			mtvCWFX.setText(mCSFWNameArgs[1]);
			mtvXBQY.setText(mCSFWNameArgs[2]);
			mtvQYBG.setText(mCSFWNameArgs[3]);
		} else {
			if (mllCSFW != null && mCSFWNameArgs.length < 4) {
				mllCSFW.setVisibility(View.GONE);
			}
		}

		// More than two analysis images are copied with their names into the Global lists; with
		// two or fewer, those lists stay empty.
		if (mCWFXImageUrlArgs.length > 2) {
			for (String url : mCWFXImageUrlArgs) {
				Global.global_image.add(url);
			}
			for (String name : mCWFXNameArgs) {
				Global.global_image_name.add(name);
			}
		}
	}

	private LocationService locationService;
	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes and server-error fixes are ignored and send no message, so they do not
			// count as failures.
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
				try {
					ContentValues value = new ContentValues();
					value.put("all_address", location.getAddrStr());
					value.put("province", location.getProvince());
					value.put("city", location.getCity());
					value.put("district", location.getDistrict());
					value.put("street", location.getStreet());
					value.put("street_number", "街道号");
					value.put("city_code", location.getCityCode());
					value.put("address", location.getCity());
					value.put("point_x", location.getLatitude());
					value.put("point_y", location.getLongitude());
					value.put("status", location.getLocType());
					// Only the row with id 1 of map_old_information is updated; latitude goes into
					// point_x and longitude into point_y.
					db.update("map_old_information", value, "id=?", new String[] { "1" });
					// A null city shows as empty text.
					mAddress = location.getCity() != null ? location.getCity() : "";
					Message msg = mHomeHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_UPDATE_ADDRESS_SUCCESS;
					mHomeHandler.sendMessage(msg);
				} catch (Exception e) {
					// A database or read error counts as one location failure for the retry rule
					// in handleMessage.
					Message msg = mHomeHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_UPDATE_ADDRESS_LOSE;
					mHomeHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}
	};

	// 开启权限
	public void showContacts() {

		// Request code 3 must match the check in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(),
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
					3);
		}
		// Location starts right after the request, before the user has answered it.
		locationService.start();
	}

	// 回调权限
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Grant starts location again; denial toasts only when the GPS provider is also off.
		if (requestCode == 3) {
			if (PermissionUtil.verifyPermissions(grantResults)) {
				locationService.start();
			} else {
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(
						Context.LOCATION_SERVICE);
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Toast.makeText(getActivity(), "未授权定位，可能导致位置不准确", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * stop定位
	 */
	public void stopLocation() {
		// 停止定位
		if (locationService != null && mListener != null) {
			// The listener is removed before the service stops, so no fix arrives after
			// stopLocation.
			locationService.unregisterListener(mListener);
			locationService.stop();
		}
		super.onStop();
	}

	/**
	 * start定位
	 */
	public void initLocation() {
		super.onStart();
		// 获取Application中的LocationService
		locationService = ((MyApplication) getActivity().getApplication()).locationService;
		locationService.registerListener(mListener);
		// 设置定位配置
		int type = getActivity().getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
	}

	/**
	 * Runs the location setup off the main thread; on API 23 and later it goes through the
	 * permission request first.
	 */
	class GetAddressThread implements Runnable {

		public void run() {
			initLocation();
			if (Build.VERSION.SDK_INT >= 23) {
				showContacts();
			} else {
				locationService.start();
			}
		}

	}

	/**
	 * 初始化轮播图操作
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initCycleViewPager() {
		// 如果activity被销毁或者正在被销毁则不执行代码
		if (getActivity().isFinishing()) {
			return;
		}
		// A new pager replaces the one in R.id.replace on each call; commitAllowingStateLoss
		// avoids an exception when the state is already saved.
		mCycleViewPager = new CycleViewPager();
		getChildFragmentManager().beginTransaction().replace(R.id.replace, mCycleViewPager)
				.commitAllowingStateLoss();
		refrenshCycleViewPager();
	}

	/**
	 * 轮播图更新操作
	 */
	private void refrenshCycleViewPager() {
		// With no urls a single empty url is used, so the list has one entry and get(0) below is
		// valid.
		if (mImageUrlArgs == null || mImageUrlArgs.length == 0) {
			mImageUrlArgs = new String[1];
			mImageUrlArgs[0] = "";
		}
		ADInfo info = null;
		for (int i = 0; i < mImageUrlArgs.length; i++) {
			info = new ADInfo();
			info.setUrl(mImageUrlArgs[i]);
			info.setContent("图片-->" + i);
			mCycleViewInfos.add(info);
		}
		// 将最后一个ImageView添加进来
		if (mCycleViewInfos.size() > 1) {
			mCycleViewList.add(ViewFactory.getImageView(getActivity(),
					mCycleViewInfos.get(mCycleViewInfos.size() - 1).getUrl()));
		}
		for (int i = 0; i < mCycleViewInfos.size(); i++) {
			mCycleViewList.add(ViewFactory.getImageView(getActivity(), mCycleViewInfos.get(i)
					.getUrl()));
		}
		// 将第一个ImageView添加进来
		mCycleViewList.add(ViewFactory.getImageView(getActivity(), mCycleViewInfos.get(0).getUrl()));
		// 设置循环，在调用setData方法前调用
		view.post(new Runnable() {
			@Override
			public void run() {
				mCycleViewPager.setCycle(true);
				// 在加载数据前设置是否循环
				mCycleViewPager.setData(mCycleViewList, mCycleViewInfos, mAdCycleViewListener);
				// 设置轮播
				if (mImageUrlArgs.length > 1) {
					mCycleViewPager.setWheel(true);
				}
				// 设置轮播时间
				mCycleViewPager.setTime(2000);
				// 设置圆点指示图标组居中显示
				mCycleViewPager.setIndicatorCenter();
			}
		});
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (mCycleViewPager.isCycle()) {
			}
		}
	};

	/** ----------------------------------------画图-------------------------------------- **/
	private LineChart mChart;

	/**
	 * Called on each chart success after the reply's fields are set; it configures listener, axes
	 * and legend around the data that setData creates.
	 */
	private void initMPChart() {
		// 设置图标点击监听
		mChart.setOnChartValueSelectedListener(this);
		// 右下角字体描述
		mChart.getDescription().setEnabled(false);
		// 是否可以用手指在图表中触摸，移动，像和放大镜等类型的交互操作
		mChart.setTouchEnabled(true);
		// 设置拖动减速的摩擦系数
		mChart.setDragDecelerationFrictionCoef(0.9f);
		mChart.setDragEnabled(true);
		// 是否可以进行放大操作
		mChart.setScaleEnabled(false);
		// 是否显示网格线
		mChart.setDrawGridBackground(false);
		// 拖动时高亮
		mChart.setHighlightPerDragEnabled(true);
		// 双指缩放
		mChart.setPinchZoom(true);
		// 设置图表的背景颜色
		mChart.setBackgroundColor(getResources().getColor(R.color.white));

		// get the legend (only possible after setting data)
		setData(20, 30);
		mChart.animateX(1400);
		Legend l = mChart.getLegend();

		// 设置样式
		l.setForm(Legend.LegendForm.LINE);
		l.setTextSize(11f);
		l.setTextColor(Color.BLACK);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setTextSize(11f);
		xAxis.setTextColor(Color.BLACK);
		xAxis.setDrawGridLines(false);
		// 不绘制x轴线
		xAxis.setDrawAxisLine(false);
		List<String> list = new ArrayList<String>();
		// Quarter mode shows up to four points labelled from mQuarterList; month mode shows twelve
		// month labels.
		if (isYearORQuarter) {
			xAxis.setLabelCount(3);
			xAxis.setAxisMinimum(0);
			xAxis.setAxisMaximum(3);
			if (mQuarterList != null)
				list.addAll(mQuarterList);
		} else {
			xAxis.setLabelCount(6);
			xAxis.setAxisMinimum(0);
			xAxis.setAxisMaximum(11);
			// The labels start after the month from Util.getMonth and wrap: a value of 3 gives 4月
			// to 12月, then 1月 to 3月, twelve labels in all.
			int month = Util.getMonth();
			month++;
			for (int i = month; i <= 12; i++) {
				String str = i + "月";
				list.add(str);
			}
			for (int i = 1; i < month; i++) {
				String str = i + "月";
				list.add(str);
			}
		}
		CustomXValueFormatter custom = new CustomXValueFormatter(list);
		xAxis.setValueFormatter(custom);
		// 设置X轴位置，默认是顶部，可选BOTTOM（底部），BOTH_SIDED（两侧）
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		// 将Y轴最大值向上取整到最高位
		int cirNumber = 0;
		// Rounds up at the leading digit: 4567 becomes 4, then 5, then 5000; 7 becomes 8, 0
		// becomes 1 and 100 becomes 110.
		int temporary = (int) mYMaxValue;
		while (temporary > 10) {
			temporary /= 10;
			cirNumber++;
		}
		temporary++;
		for (int i = cirNumber; i > 0; i--) {
			temporary *= 10;
		}
		// The rounded value overwrites mYMaxValue, so it must be set again from a reply before the
		// next call; the success branch does that.
		mYMaxValue = temporary;
		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTextColor(Color.BLACK);
		leftAxis.setAxisMaximum(mYMaxValue);
		leftAxis.setAxisMinimum(0);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGranularityEnabled(true);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
		rightAxis.setTextColor(Color.RED);
		rightAxis.setAxisMaximum(900);
		rightAxis.setAxisMinimum(-200);
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawZeroLine(false);
		rightAxis.setGranularityEnabled(false);

		// Non-null here because setData above has created the data; both lines are drawn as smooth
		// curves.
		List<ILineDataSet> sets = mChart.getData().getDataSets();
		for (ILineDataSet iSet : sets) {
			LineDataSet set = (LineDataSet) iSet;
			set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		}
		setData(12, 200);
		mChart.invalidate();
	}

	private void setData(int count, float range) {
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<Entry> yVals2 = new ArrayList<Entry>();
		// Points come only when both years have values; if either list is empty, both lines are
		// cleared. Point i is value i of its list.
		if (mYLsatYearValue.size() != 0 && mYCurrentYearValue.size() != 0) {
			for (int i = 0; i < mYCurrentYearValue.size(); i++) {
				yVals1.add(new Entry(i, mYCurrentYearValue.get(i)));
			}
			for (int i = 0; i < mYLsatYearValue.size(); i++) {
				yVals2.add(new Entry(i, mYLsatYearValue.get(i)));
			}
		}

		LineDataSet set1, set2;
		// Existing sets are refilled in place: index 0 is the current year and index 1 the year
		// before.
		if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
			set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
			set2 = (LineDataSet) mChart.getData().getDataSetByIndex(1);

			set1.setValues(yVals1);
			set2.setValues(yVals2);
			mChart.getData().notifyDataChanged();
			mChart.notifyDataSetChanged();
		} else {
			int currentYear = Util.getYear();
			// create a dataset and give it a type
			set1 = new LineDataSet(yVals1, currentYear + "");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(Color.RED);
			set1.setCircleColor(getResources().getColor(R.color.mp_chart));
			set1.setLineWidth(2f);
			set1.setCircleRadius(2.5f);
			set1.setFillAlpha(65);
			set1.setFillColor(ColorTemplate.getHoloBlue());
			set1.setHighLightColor(Color.BLACK);
			set1.setDrawCircleHole(false);

			set2 = new LineDataSet(yVals2, (currentYear - 1) + "");
			set2.setAxisDependency(YAxis.AxisDependency.LEFT);
			set2.setColor(Color.YELLOW);
			set2.setCircleColor(getResources().getColor(R.color.mp_chart));
			set2.setLineWidth(2f);
			set2.setCircleRadius(2.5f);
			set2.setFillAlpha(65);
			set2.setFillColor(Color.RED);
			set2.setDrawCircleHole(false);
			set2.setHighLightColor(Color.BLACK);

			// create a data object with the datasets
			LineData data = new LineData(set1, set2);
			data.setValueTextColor(Color.BLACK);
			data.setValueTextSize(9f);
			// set data
			mChart.setData(data);
		}

	}

	/**
	 * 绑定饼状图窗口
	 */
	private void setPieData() {

		if (mXFTJList != null) {
			ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
			ArrayList<Integer> colors = new ArrayList<Integer>();
			for (int i = 0; i < mXFTJList.size(); i++) {
				// Each bean becomes a slice whose value is its amount, with its name as label and
				// its background as icon; a non-numeric amount throws.
				Drawable drawable = getResources()
						.getDrawable(mXFTJList.get(i).getImgBackground());
				String money = mXFTJList.get(i).getGroupMoney();
				float fMoney = Float.parseFloat(money);
				entries.add(new PieEntry(fMoney, mXFTJList.get(i).getGroupName(), drawable));
				int color = mXFTJList.get(i).getImgBackgroundColor();
				// Colours are resource ids resolved here in the same order as the slices.
				colors.add(getResources().getColor(color));
				// Rewritten for every bean, so the last bean's total stays; all beans carry the
				// same total.
				mtvPieChartAllMoney.setText(mXFTJList.get(i).getAllMoney());
			}

			PieDataSet dataSet = new PieDataSet(entries, "(万元)");
			dataSet.setSliceSpace(3f); // 设置饼块之间的间隔
			dataSet.setSelectionShift(5f);
			dataSet.setColors(colors);// 颜色

			dataSet.setValueLinePart1OffsetPercentage(80.f);
			dataSet.setValueLinePart1Length(0.4f);
			dataSet.setValueLinePart2Length(0.8f);

			dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
			dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

			dataSet.setValueTextColor(Color.RED);

			PieData data = new PieData(dataSet);
			data.setValueFormatter(new PercentFormatter());
			data.setValueTextSize(11f);
			data.setValueTextColor(Color.BLACK);

			mPieChart.setData(data);

			// undo all highlights
			mPieChart.highlightValues(null);

			mPieChart.invalidate();
		}
	}

	/**
	 * 点击饼状图时响应方法
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {
	}

	/**
	 * 离开饼状图默认样式
	 */
	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location and removes the listener when the fragment is destroyed.
		stopLocation();
	}

	/**
	 * Sleeps 3 seconds off the main thread, then ends the pull spinner on it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
		@Override
		protected LinearLayout doInBackground(Void... arg0) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("msg", "GetDataTask:" + e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(LinearLayout result) {
			mPullToRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	private void showPro() {
		// Only creates and shows a dialog when none is open.
		if (mProgress == null) {
			mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
			mProgress.show();
		}
	}

	private void closePro() {
		// Clears the field after dismissing, so the next showPro creates a new dialog.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
}
