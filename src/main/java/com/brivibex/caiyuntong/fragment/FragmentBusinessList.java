/*
 * Shows the signed-in customer's business list, fetched from a server and refreshed by pulling
 * down. onActivityCreated sets up the pull-to-refresh header and listeners, then calls
 * getBusinessList, which reads a code from the local database, signs the form fields and posts
 * them with OkHttp. The OkHttp callback runs off the main thread and only posts a message code,
 * plus the parsed list on success, to mBusinessHandler. The handler closes the progress dialog,
 * swaps in a new adapter and list, or shows a toast, or opens the login screen. Row taps read
 * mBusinessList, which the handler replaces only when a non-empty list arrives.
 */
package com.brivibex.caiyuntong.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.BusinessDetailsActivity;
import com.brivibex.caiyuntong.activity.LoginActivity;
import com.brivibex.caiyuntong.adapter.BusinessListAdapter;
import com.brivibex.caiyuntong.bean.BusinessListBean;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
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

public class FragmentBusinessList extends Fragment {
    /**
     * Inflated once and kept, so a second onCreateView call returns the same hierarchy and
     * onActivityCreated binds listeners to the same views again.
     */
    private View view;
    private ListView mFollowListView;

    private BusinessListAdapter mFollowAdapter;
    /**
     * Stays null until the first successful reply with at least one row, because the handler
     * assigns it only in that case.
     */
    private List<BusinessListBean> mBusinessList = null;

    /**
     * Time in milliseconds of the last accepted row tap. It is seeded in onActivityCreated, so the
     * 1000 ms gate also ignores taps in the first second after creation.
     */
    private long mClickTime = 0;

    //先初始化一个OkHttpClient
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    // 下拉刷新控件
    private PullToRefreshScrollView mPullToRefreshScrollView;

    // 等待框
    private ProgressBarDialog mProgress;

    /**
     * Values for Message.what sent from the OkHttp callback to mBusinessHandler. Only distinctness
     * matters; 99 and 88 have no other use in this class.
     */
    private static final int HANDLER_MASSAGE_GET_BUSINESS_LIST_SUCCESS = 0;
    private static final int HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE = 1;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;

    //============================ OnCreateView =========================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_business_list, container, false);
        }
        return view;
    }

    //============================ ActivityCreated =========================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Seeded before listeners exist. With creation at t=0, a tap at 800 ms is ignored and a
        // tap at 1500 ms opens details.
        mClickTime = System.currentTimeMillis();
        initViews();
        onClick();

        // Runs after initViews and onClick, because the handler's success path uses
        // mFollowListView and mPullToRefreshScrollView.
        getBusinessList();
    }

    private void initViews() {
        mFollowListView = view.findViewById(R.id.follow_listview);
        mPullToRefreshScrollView = view.findViewById(R.id.follow_up_pull_refresh_scrollview);
        mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        // Only the top pull is enabled, so onPullUpToRefresh below is not reached in this mode.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void onClick() {
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

                // 模拟刷新
                new GetDataTask().execute();

                // 查询列表拿最新数据
                getBusinessList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 模拟加载更多
                new GetDataTask().execute();

            }

        });

        // ListView单击监听
        mFollowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blocks rows whose status equals the literal shown or is empty. Those rows show a
                // toast and never reach the click-time gate.
                if (mBusinessList.get(position).getBusinessStatus().equals("未受理")
                        || mBusinessList.get(position).getBusinessStatus().length() == 0) {
                    MsgToast.toast(getActivity(), "业务未受理，暂无数据", "s");
                } else {
                    long currentClickTime = System.currentTimeMillis();
                    // Accepts a tap only if more than 1000 ms have passed since the last accepted
                    // one. Taps at 1500 and 2200 ms open once, because 700 ms is not enough.
                    if (currentClickTime - mClickTime > 1000) {
                        mClickTime = currentClickTime;

                        Intent intent = new Intent(getActivity(), BusinessDetailsActivity.class);
                        // The extras carry the values exactly as the bean getters return them.
                        // business_sqr gets the SQTime field and business_status gets the BLJD
                        // field.
                        intent.putExtra("rwid", mBusinessList.get(position).getOrderNumber());
                        intent.putExtra("business_name", mBusinessList.get(position).getBusinessName());
                        intent.putExtra("business_sqr", mBusinessList.get(position).getBusinessSQTime());
                        intent.putExtra("business_status", mBusinessList.get(position).getBusinessBLJD());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 查询我的业务列表请求
     */
    private void getBusinessList() {
        // Creates the dialog only if none is open. closePro sets it back to null, so each request
        // after a reply gets a fresh dialog.
        showPro();
        // The local database value is sent as sjhm. khbm and dljgbm come from Global instead.
        String khbm = getYXKHBM();
        String sign = "";
        long time = System.currentTimeMillis();
        final String timestamp = String.valueOf(time);

        String token = Global.global_token;

        Map<String, String> map = new HashMap<>();
        map.put("khbm", Global.global_khbm);
        map.put("dljgbm", Global.global_dljgbm);
        // The map holds exactly the fields that are signed. appkey and sign are posted but are
        // left out of the signature input.
        map.put("sjhm", khbm);
        map.put("timestamp", timestamp);

        try {
            String tk = "token=" + token + "&";
            // The token never travels in the form body. It only enters the signature as the
            // "token=...&" string passed along with the map.
            sign = SignToken.createSign(map,true,tk);
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure, sign keeps its initial value and the request is still sent.
            e.printStackTrace();
        }

        //创建一个Request
        RequestBody requestBody = new FormBody.Builder()
                .add("khbm",Global.global_khbm)
                .add("dljgbm",Global.global_dljgbm)
                .add("sjhm",khbm)
                .add("appkey",Global.global_appkey)
                .add("timestamp",timestamp)
                .add("sign",sign)
                .build();
        final Request request = new Request.Builder()
                .url(Constant.businessListUrl)
                .post(requestBody)
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mBusinessHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE;
                mBusinessHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 becomes the HTTP-error case, without reading the
                    // body.
                    if (response.code() != 200){
                        Message msg = mBusinessHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mBusinessHandler.sendMessage(msg);
                    } else {
                        JsonObject jsonObject = Util.getGsonObject(response.body().string());
                        if (jsonObject != null) {
                            // "1" carries the list, "2" sends the user to login, and any other
                            // code counts as a failure. A missing "code" field throws and lands in
                            // the catch below.
                            String returnCode = jsonObject.get("code").getAsString();
                            if ("1".equals(returnCode)){
                                List<BusinessListBean> businessList = new ArrayList<>();
                                JsonArray resObj = jsonObject.getAsJsonArray(("data"));
                                for (JsonElement data : resObj) {
                                    JsonObject jsonData = data.getAsJsonObject();

                                    BusinessListBean businessListBean = new BusinessListBean();
                                    // dqbzmc is the only field read through Util.getNullKey. If
                                    // any other field is absent or JSON null, its get or getAs
                                    // call throws, and the whole reply falls to the catch as a
                                    // failure, so no partial list is posted.
                                    businessListBean.setBusinessBLJD(Util.getNullKey(jsonData,"dqbzmc"));
                                    businessListBean.setBusinessName(jsonData.get("ywmc").getAsString());
                                    businessListBean.setOrderNumber(jsonData.get("rwid").getAsString());
                                    businessListBean.setBusinessStatus(jsonData.get("blzt").getAsString());
                                    businessListBean.setBusinessPlan(jsonData.get("wcl").getAsInt());
                                    businessListBean.setBusinessSQTime(jsonData.get("sqrq").getAsString());
                                    businessListBean.setBusinessSLTime(jsonData.get("slrq").getAsString());
                                    businessList.add(businessListBean);
                                }

                                Message msg = mBusinessHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_SUCCESS;
                                // The freshly built list travels in msg.obj. mBusinessList is only
                                // reassigned in handleMessage.
                                msg.obj = businessList;
                                mBusinessHandler.sendMessage(msg);
                            } else if ("2".equals(returnCode)){
                                Message msg = mBusinessHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mBusinessHandler.sendMessage(msg);
                            } else {
                                Message msg = mBusinessHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE;
                                mBusinessHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mBusinessHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE;
                            mBusinessHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e){
                    Message msg = mBusinessHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE;
                    mBusinessHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 从本地数据库获取客户编码
     */
    public String getYXKHBM() {
        DBManager _manager = new DBManager(getActivity());

        String khbm = "";

        if (_manager.tableIsExist("base_information") && _manager.checkColumnExists("base_information", "yxkhbm")) {
            String sql = "select * from base_information where dlzzh= ? ";
            Cursor _cursor = _manager.find(sql, new String[]{Global.global_account});

            if (_cursor.getCount() > 0) {
                // Each matching row overwrites khbm, so with several rows the last one the cursor
                // returns wins.
                while (_cursor.moveToNext()) {
                    khbm = _cursor.getString(_cursor.getColumnIndex("yxkhbm"));
                }
            }
            _cursor.close();
        }
        // Closes the database on every path, including when the table check fails and no cursor
        // was opened.
        _manager.SQLiteClose();
        if (khbm == null) khbm = "";
        return khbm;
    }

    /**
     * 动态设置ListView的高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter inflate a new row for each position just to
            // measure it. measure(0, 0) passes UNSPECIFIED specs, so each row takes its natural
            // height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights plus one divider between each pair: three 100 px rows with a 2 px divider
        // give 300 + 2 × 2 = 304. The handler only calls this with at least one row, so the count
        // − 1 factor is not negative there.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    //============================ 获取数据 =========================================

    /**
     * 异步刷新
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        /**
         * Does no loading. It only sleeps 2000 ms off the main thread so the refresh header stays
         * visible, and it returns null.
         */
        protected LinearLayout doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("msg",
                        "GetDataTask:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            // Call onRefreshComplete when the list has been refreshed.
            mPullToRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    // 更新业务列表界面
    private Handler mBusinessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity touches nothing.
            if (getActivity() == null) {
                return;
            }
            // Runs for every message code, so the dialog opened by getBusinessList closes on
            // success, failure, HTTP error and timeout alike.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_BUSINESS_LIST_SUCCESS:
                    mPullToRefreshScrollView.onRefreshComplete();
                    // When the result list is empty, the toast shows and the previous adapter and
                    // rows stay on screen, with the list that row taps read. A new list is handed
                    // over here, on the main thread, together with its adapter.
                    List<BusinessListBean> businessList = (List<BusinessListBean>) msg.obj;
                    if (businessList != null && businessList.size() != 0) {
                        mBusinessList = businessList;
                        //创建listViewAdapter对象
                        mFollowAdapter = new BusinessListAdapter(getActivity(), mBusinessList);
                        mFollowListView.setAdapter(mFollowAdapter);
                        setListViewHeightBasedOnChildren(mFollowListView);
                    } else {
                        MsgToast.toast(getActivity(), "暂无数据", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE:
                    mPullToRefreshScrollView.onRefreshComplete();
                    MsgToast.toast(getActivity(), "暂无数据", "s");
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    // This case and the timeout case leave the refresh header to GetDataTask,
                    // since they do not call onRefreshComplete.
                    MsgToast.toast(getActivity(), getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    // 登录超时
                    MsgToast.toast(getActivity(), "登录超时，请重新登录", "s");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Opens the login screen on top, with mark set to 1. This fragment and its
                    // activity are not finished here.
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };
    private void showPro() {
        // The null check means a second request sent while a dialog is showing reuses it, not
        // stacking a new one.
        if (mProgress == null) {
            mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
            mProgress.show();
        }
    }

    private void closePro() {
        if (mProgress != null && mProgress.isShowing()) {
            // Nulling after dismiss is what lets showPro create and show a new dialog for the next
            // request.
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
