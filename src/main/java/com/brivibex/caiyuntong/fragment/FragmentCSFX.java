/*
 * Shows orders for the logged-in client for one month or a date range, split into all, unpaid and
 * paid tabs, with a search box, pull-down refresh and a settle button that opens payment for
 * orders picked in the list. A tab click, confirming the date dialog, showing the fragment again
 * and a pull-down each call getOrderListInterfaces, which signs a form POST and sends it through
 * OkHttp. The reply is parsed on OkHttp's thread into mOrderList and the paid and unpaid totals.
 * mOrderHandler then shows the totals and builds a new adapter on the main thread. Search filters
 * the loaded list locally and sends no request.
 */
package com.brivibex.caiyuntong.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.LoginActivity;
import com.brivibex.caiyuntong.activity.MainActivity;
import com.brivibex.caiyuntong.activity.PayTypeActivity;
import com.brivibex.caiyuntong.adapter.RecyclerViewAdapter;
import com.brivibex.caiyuntong.bean.NumberPickerBean;
import com.brivibex.caiyuntong.bean.OrderDatabean;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.dialog.XFTJDateDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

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
 * 订单频道
 */
public class FragmentCSFX extends Fragment{
    /**
     * Inflated once and kept, so initView and the click wiring always find their views in the same
     * tree.
     */
    private View view;
    private LinearLayout mllAll;
    private ImageView mimgSearch,mimgAllLine,mimgUnPayLine,mimgPayLine;
    private EditText metSearch;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private TextView mtvAllOrderPay,mtvUnPay,mtvPay,mtvAllMoney,mtvPayMoney,mtvUnPayMoney,mtvDate,mtvToPayMoney;
    private RelativeLayout mrlSearch,mrlCount,mrlDate,mrlNotOrder,mrlButtomCount;

    private RecyclerView mRecyclerView;
    /**
     * The last queued request; a new client and call are made on every load.
     */
    private Call call;
    private OkHttpClient okHttpClient;
    private RecyclerViewAdapter recyclerviewAdapter = null;
    /**
     * mOrderList holds the rows of the latest successful load and is replaced by a new list each
     * time. mNewOrderList is what the search box last handed the adapter: either mOrderList itself
     * or a filtered copy.
     */
    private List<OrderDatabean> mOrderList,mNewOrderList;
    private ProgressBarDialog mProgress;
    private XFTJDateDialog mDateDlg;
    private String mPayStatus = "0";
    private String mServeName = "";
    private String mOrderMonth = "";
    private String mOrderTimeStart = "";
    private String mOrderTimeEnd = "";
    //0=全部, 1 =未支付， 2 = 已支付
    private int mSelectPayStatus = 1;
    private String zfzt = "0"; //0 未支付 1已支付
    private int mYear = 0;
    private int mMonth = 0;
    private int mDate = 0;

    //未支付金额
    private double mUnPayMoney = 0.00d;
    //已支付金额
    private double mPayMoney = 0.00d;

    /**
     * Message codes sent from the OkHttp callback to mOrderHandler. LOSE covers a network failure,
     * an unparsable body and any server code other than 1 or 2.
     */
    private static final int HANDLER_MASSAGE_GET_ORDER_LIST_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_ORDER_LIST_SUCCESS = 1;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    /**
     * Created without a Looper, so this handler runs on the thread that builds the fragment, the
     * main thread. OkHttp callbacks post here so that all view updates happen on that thread.
     * Every message while the fragment is attached first closes the progress dialog opened by
     * showPro, whatever the outcome.
     */
    private Handler mOrderHandler = new Handler(){
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity touches nothing.
            if (getActivity() == null) {
                return;
            }
            closePro();
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_MASSAGE_GET_ORDER_LIST_LOSE:
                    MsgToast.toast(getActivity(),"暂无数据","s");
                    break;
                case HANDLER_MASSAGE_GET_ORDER_LIST_SUCCESS:
                    mPullToRefreshScrollView.onRefreshComplete();
                    // Amounts summed in onResponse. For example, a paid order of 10.5 and an
                    // unpaid one of 20 show 10.5 here and 20 below, and a total of 30.5.
                    mtvUnPayMoney.setText(Util.parseNumber(Util.doubleToString(mUnPayMoney)) + "元");
                    mtvPayMoney.setText(Util.parseNumber(Util.doubleToString(mPayMoney)) + "元");
                    double all = mUnPayMoney + mPayMoney;
                    mtvAllMoney.setText(Util.parseNumber(Util.doubleToString(all)));
                    // Reset before upUI hands this view to a new adapter built on the fresh list.
                    mtvToPayMoney.setText("0.00");

                    upUI();
                    // When opened from a message, switch to the unpaid tab once. The click runs
                    // that tab's own reset and reload.
                    if (MainActivity.isMessageJump){
                        MainActivity.isMessageJump = false;
                        mtvUnPay.performClick();
                    }

                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(getActivity(),"连接服务器失败","s");
                    break;
                // Server code "2" leads here and opens the login screen with mark 1.
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(getActivity(),"登录超时，请重新登录","s");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("mark",1);
                    startActivity(intent);
                    break;
            }
        }
    };

    //订单信息
    private void upUI() {
        // Nothing changes when no load has succeeded yet. An empty list swaps the list view for
        // the no-orders panel.
        if (mOrderList != null){
            if (mOrderList != null && mOrderList.size()==0){
                mrlNotOrder.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }else {
                mrlNotOrder.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on every successful load and given the tab number, so it
            // starts with no orders picked.
            recyclerviewAdapter = new RecyclerViewAdapter(getActivity(),mOrderList,mtvToPayMoney,mSelectPayStatus);
            if (mRecyclerView != null){
                mRecyclerView.setAdapter(recyclerviewAdapter);
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view on later calls, so a re-created view keeps the earlier state.
        return view == null?view = inflater.inflate(R.layout.frag_order2, container, false):view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        OnClick();
        // The first load filters on the current month, starting from its first day. The date
        // fields stay empty until the date dialog sets them.
        mOrderMonth = Util.getYear() + "-" + Util.getMonth() + "-" + "01";
        // mSelectPayStatus starts at 1 with zfzt "0", so the unpaid tab is highlighted and
        // requested first.
        changePayStatusBg();
        getOrderListInterfaces();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHide = hidden;
        // Each time the fragment is shown again, the list for the current tab and dates is
        // reloaded.
        if (!isHide){
            getOrderListInterfaces();
        }
    }

    private boolean isHide = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        mllAll = (LinearLayout) view.findViewById(R.id.order_ll_all);
        mrlSearch = (RelativeLayout) view.findViewById(R.id.order_rl_search);
        mrlButtomCount = (RelativeLayout) view.findViewById(R.id.order_rl_count);
        mrlCount = (RelativeLayout) view.findViewById(R.id.order_rl_js);
        mrlDate = (RelativeLayout) view.findViewById(R.id.order_rl_date);
        mrlNotOrder = (RelativeLayout) view.findViewById(R.id.order_rl_not_order);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mtvAllMoney = (TextView) view.findViewById(R.id.order_tv_all_money);
        mtvPayMoney = (TextView) view.findViewById(R.id.order_tv_pay_money);
        mtvUnPayMoney = (TextView) view.findViewById(R.id.order_tv_no_pay_money);
        mtvAllOrderPay = (TextView) view.findViewById(R.id.btn_quanbu);
        mtvUnPay = (TextView) view.findViewById(R.id.btn_weizhifu);
        mtvPay = (TextView) view.findViewById(R.id.btn_yizhifu);
        mtvDate = (TextView) view.findViewById(R.id.order_tv_date);
        mtvToPayMoney = (TextView) view.findViewById(R.id.order_tv_js_money);
        mimgAllLine = (ImageView) view.findViewById(R.id.order_img_all_line1);
        mimgUnPayLine = (ImageView) view.findViewById(R.id.order_img_all_line2);
        mimgPayLine = (ImageView) view.findViewById(R.id.order_img_all_line3);
        metSearch = (EditText) view.findViewById(R.id.ed_dingdanhao);
        // Only pull-down from the top is enabled, set a few lines below, so onPullUpToRefresh is
        // not reached in this mode.
        mPullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.order_pull_refresh_scrollview);
        mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mimgSearch = (ImageView) view.findViewById(R.id.order_img_search);
    }

    private void OnClick() {
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                //点击空白位置隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The tap on the background only hides the keyboard of the window that holds the
                // tapped view.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        //全部订单
        mtvAllOrderPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // mSelectPayStatus drives the tab highlight and the adapter, and zfzt is what the
                // server filters on. Keep the pairs in step: 0 with "" (all), 1 with "0", 2 with
                // "1".
                // The list is emptied before changePayStatusBg clears the search box, which hands
                // it to the adapter, so the adapter drops the rows and the chosen order.
                mSelectPayStatus = 0;
                zfzt = "";
                if (mOrderList != null) {
                    mOrderList.clear();
                }
                changePayStatusBg();
                getOrderListInterfaces();
            }
        });
        //未支付订单
        mtvUnPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Unpaid is the only tab whose settle bar is shown by changePayStatusBg.
                mSelectPayStatus = 1;
                zfzt = "0";
                if (mOrderList != null) {
                    mOrderList.clear();
                }
                changePayStatusBg();
                getOrderListInterfaces();
            }
        });
        //已支付
        mtvPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSelectPayStatus = 2;
                zfzt = "1";
                if (mOrderList != null) {
                    mOrderList.clear();
                }
                changePayStatusBg();
                getOrderListInterfaces();
            }
        });

        //搜索框

        metSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, including the programmatic clears from changePayStatusBg and
                // the clear button.
                String keyword = charSequence.toString().trim();
                if (keyword.length()==0) {
                    mimgSearch.setBackgroundResource(R.mipmap.sousuo);
                }
                else if (keyword.length() > 0) {
                    mimgSearch.setBackgroundResource(R.mipmap.delete);
                }
                // An empty keyword hands the adapter mOrderList itself, not a copy, and that is
                // null before the first successful load.
                mNewOrderList = new ArrayList<>();
                if (TextUtils.isEmpty(keyword)){
                    mNewOrderList.clear();
                    mNewOrderList = mOrderList;
                }else if (mOrderList != null) {
                    // Before the first successful load there are no rows to search.
                    mNewOrderList.clear();
                    // Keeps a row when the keyword appears anywhere in its order number or service
                    // name. For example, "12" matches order number 31207.
                    for (OrderDatabean orderData:mOrderList){
                        String number = "" + orderData.getOrderNumber();
                        String type = orderData.getType();
                        if (number.indexOf(keyword) != -1 || type.indexOf(keyword) != -1){
                            mNewOrderList.add(orderData);
                        }
                    }
                }

                // Before the first adapter exists, search changes only the icon.
                if (recyclerviewAdapter != null) {
                    // A null list, from an empty keyword before any load, falls to the else branch
                    // and shows the list view.
                    if (mNewOrderList != null && mNewOrderList.size()==0){
                        mrlNotOrder.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }else {
                        mrlNotOrder.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    recyclerviewAdapter.updataList(mNewOrderList);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        //日期
        mrlDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showDateDialog();
            }
        });

        //结算
        mrlCount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The amount and order details come from what the adapter has picked; the fragment
                // passes them on and does not check them itself.
                if (recyclerviewAdapter != null){
                    double payMoney = recyclerviewAdapter.getToPayMoney();
                    String orderName = recyclerviewAdapter.getOrderName();
                    if (payMoney > 0){
                        Intent intent = new Intent(getActivity(), PayTypeActivity.class);
                        // The money is sent as text through Util.doubleToString, not as a double
                        // extra.
                        intent.putExtra("money",Util.doubleToString(payMoney));
                        intent.putExtra("order_name",orderName);
                        intent.putExtra("order_number",recyclerviewAdapter.getOrderNumber());
                        startActivity(intent);
                    }else {
                        MsgToast.toast(getActivity(),"请选择一个订单","s");
                    }
                }else {
                    MsgToast.toast(getActivity(),"请选择一个订单","s");
                }
            }
        });
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                //下拉刷新，刷新数据
                new GetDataTask().execute();
                getOrderListInterfaces();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only ends the refresh indicator after the delay; it loads nothing.
                new GetDataTask().execute();
            }
        });

        //搜索框清空
        mrlSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                metSearch.setText("");
            }
        });
    }

    /**
     * All three tabs are first reset to black text on white underlines, then the selected one is
     * painted yellow. The settle bar is shown only for tab 1.
     */
    private void changePayStatusBg() {
        mtvAllOrderPay.setTextColor(getResources().getColor(R.color.black));
        mtvUnPay.setTextColor(getResources().getColor(R.color.black));
        mtvPay.setTextColor(getResources().getColor(R.color.black));
        mimgAllLine.setBackgroundResource(R.color.white);
        mimgUnPayLine.setBackgroundResource(R.color.white);
        mimgPayLine.setBackgroundResource(R.color.white);
        // Clearing the search box fires onTextChanged with an empty keyword, which hands the
        // adapter the current mOrderList again.
        metSearch.setText("");
        mimgSearch.setBackgroundResource(R.mipmap.sousuo);
        switch (mSelectPayStatus){
            case 0:
                mtvAllOrderPay.setTextColor(getResources().getColor(R.color.yellow));
                mimgAllLine.setBackgroundResource(R.color.yellow);
                mrlButtomCount.setVisibility(View.GONE);
                break;
            case 1:
                mtvUnPay.setTextColor(getResources().getColor(R.color.yellow));
                mimgUnPayLine.setBackgroundResource(R.color.yellow);
                mrlButtomCount.setVisibility(View.VISIBLE);
                break;
            case 2:
                mtvPay.setTextColor(getResources().getColor(R.color.yellow));
                mimgPayLine.setBackgroundResource(R.color.yellow);
                mrlButtomCount.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sleeps two seconds off the main thread, then ends the pull-to-refresh animation on it. It
     * returns null, and onPostExecute ignores its result.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        @Override
        protected LinearLayout doInBackground(Void... arg0) {
            try {
                Thread.sleep(2* 1000);
            } catch (InterruptedException e) {
                Log.e("msg","GetDataTask:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            mPullToRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    //加载订单列表
    public void getOrderListInterfaces() {
        // Opens the progress dialog only if none is held. Every handler message closes it again.
        showPro();
        String sign = "";
        long timestamp = System.currentTimeMillis();
        String t = String.valueOf(timestamp);

        // The signed map has the same fields and values as the body below, except appkey and sign.
        // The token goes only into the signature, as a prefix string, and is not sent in the body.
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm",Global.global_dljgbm);
        map.put("khbm",Global.global_khbm);
        map.put("zfzt",zfzt);
        // The keyword and order number are always sent empty, because search filters locally.
        map.put("gjc","");
        // The month and the range are sent together. The date dialog fills one of them and empties
        // the other.
        map.put("ddyf",mOrderMonth);
        map.put("ddsjq",mOrderTimeStart);
        map.put("ddsjz",mOrderTimeEnd);
        map.put("ddbh","");
        map.put("timestamp",t);
        Log.e("lala: ",map.toString());
        try {
            String urlToken = "token=" + Global.global_token + "&";
            // If the encoding is not supported, sign stays empty and the request is still sent.
            sign = SignToken.createSign(map,true,urlToken);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljgbm",Global.global_dljgbm)
                .add("khbm",Global.global_khbm)
                .add("zfzt",zfzt)
                .add("gjc","")
                .add("ddyf",mOrderMonth)
                .add("ddsjq",mOrderTimeStart)
                .add("ddsjz",mOrderTimeEnd)
                .add("ddbh","")
                .add("appkey",Global.global_appkey)
                .add("timestamp",t)
                .add("sign",sign)
                .build();
        okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(Constant.getOrderListUrl)
                .post(body)
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mOrderHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_ORDER_LIST_LOSE;
                mOrderHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 is reported as a server connection failure, and the
                // body is not read.
                if (response.code() != 200){
                    Message msg = mOrderHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mOrderHandler.sendMessage(msg);
                    return;
                }
                JsonObject object = Util.getGsonObject(response.body().string());
                if (object != null) {
                    Log.e("lala:加载订单列表的接口 ", object.toString());

                    // Code "1" is success, "2" is an expired login, and anything else counts as no
                    // data.
                    String code = object.get("code").getAsString();
                    if ("1".equals(code)){
                        JsonArray array = object.getAsJsonArray("data");
                        // The list and both totals are rebuilt from scratch, so a reload never
                        // adds to the previous results.
                        mOrderList = new ArrayList<>();
                        mUnPayMoney = 0.00;
                        mPayMoney = 0.00;
                        for (JsonElement e:array){
                            JsonObject orderObject = e.getAsJsonObject();
                            OrderDatabean orderData = new OrderDatabean();
                            orderData.setMoney(orderObject.get("JFJE").getAsDouble());
                            // DDZT true counts as paid and false as unpaid; this decides which
                            // total the amount JFJE is added to.
                            orderData.setPayStates(orderObject.get("DDZT").getAsBoolean());
                            orderData.setOrderNumber(Util.getNullKey(orderObject,"DDBH"));
                            orderData.setType(Util.getNullKey(orderObject,"FWXM_MC"));
                            String time = Util.getNullKey(orderObject,"TJSJ");
                            // Only a value longer than ten characters is cut to its first ten and
                            // stored. A shorter value or null leaves the time unset.
                            if (time != null && time.length() >10){
                                time = time.substring(0,10);

                                orderData.setTime(time);
                            }
                            if (orderData.isPayStates()){
                                mPayMoney += orderData.getMoney();
                            }else {
                                mUnPayMoney += orderData.getMoney();
                            }
                            mOrderList.add(orderData);
                        }

                        Message msg = mOrderHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_ORDER_LIST_SUCCESS;
                        mOrderHandler.sendMessage(msg);
                    }else if ("2".equals(code)){
                        Message msg = mOrderHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_TIMEOUT;
                        mOrderHandler.sendMessage(msg);
                    }else {
                        Message msg = mOrderHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_ORDER_LIST_LOSE;
                        mOrderHandler.sendMessage(msg);
                    }
                }else {
                    // A body that Util.getGsonObject cannot turn into an object is treated like an
                    // empty result.
                    Message msg = mOrderHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_ORDER_LIST_LOSE;
                    mOrderHandler.sendMessage(msg);
                }
            }
        });
    }

    private void showDateDialog() {
        // The dialog opens on today's date, not on the filter chosen last.
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        mDateDlg = new XFTJDateDialog(getActivity(),R.style.CustomDialog,setYear,setMonth,setDay);
        mDateDlg.show();
        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // All three date filters are cleared first, so the branch below fills only one
                // kind. If the dialog gives no bean, the reload has no date filter.
                mOrderMonth = "";
                mOrderTimeStart = "";
                mOrderTimeEnd = "";
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                if (bean != null){
                    int startYear = mDateDlg.getYear();
                    int startMonth = mDateDlg.getMonth();
                    int startDate = mDateDlg.getDate();
                    // In month mode, the filter is the first day of the chosen month.
                    // Constant.SJDY is indexed by month minus one, so month 3 reads entry 2.
                    if (!bean.isChoseType()){   //按月份
                        mOrderMonth = startYear + "-" + Constant.SJDY[startMonth-1] + "-" + "01";
                        mtvDate.setText(startYear + "-" + Constant.SJDY[startMonth-1]);
                    }else {
                        int endYear = mDateDlg.getEndYear();
                        int endMonth = mDateDlg.getEndMonth();
                        int endDate = mDateDlg.getEndDate();
                        // Days index Constant.SJDY_DAY the same way, by day minus one.
                        mOrderTimeStart = startYear + "-" + Constant.SJDY[startMonth-1] + "-" + Constant.SJDY_DAY[startDate-1];
                        mOrderTimeEnd = endYear + "-" + Constant.SJDY[endMonth-1] + "-" + Constant.SJDY_DAY[endDate-1];
                        String showDate = "";
                        // Without a chosen end date, only the start shows, but the end date is
                        // still sent with the request.
                        if (bean.isEndChose()){   //结束日期
                            showDate = mOrderTimeStart + "~" + mOrderTimeEnd;
                        }else {
                            showDate = mOrderTimeStart;
                        }
                        mtvDate.setText(showDate);
                    }
                }
                // Reloads before the dialog is dismissed; the tab and its zfzt value stay as they
                // were.
                getOrderListInterfaces();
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


    private void showPro() {
        // At most one dialog is held at a time, so overlapping loads do not stack dialogs.
        if (mProgress == null) {
            mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
            mProgress.show();
        }
    }

    private void closePro() {
        // The field is cleared only when the dialog was showing, so the next showPro can open a
        // new one.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
