/*
 * Shows the detail of one pending business task: the header texts come from the launching Intent,
 * and the step list is fetched from the server and shown in an expandable list. onCreate reads the
 * extras, binds views and listeners, then starts one signed POST. OkHttp delivers the response on
 * a background thread, where the JSON is parsed into mBusinessList and a message code is posted to
 * mBusinessHandler. The handler runs on the main thread, closes the progress dialog and either
 * builds the adapter from mBusinessList or shows a toast, opening the login screen when the server
 * reports an expired login.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.BusinessDetailsAdapter;
import com.brivibex.caiyuntong.bean.BusinessDetailsBean;
import com.brivibex.caiyuntong.bean.BusinessDetailsItemFJBean;
import com.brivibex.caiyuntong.bean.BusinessDetailsSubItemBean;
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
 * 待办业务详情
 */
public class BusinessDetailsActivity extends BaseActivity {

    private RelativeLayout mrlBack;

    private BusinessDetailsAdapter mBusinessAdapter = null;
    /**
     * Filled in the network callback, and read by the adapter only after the success message
     * reaches the handler.
     */
    private List<BusinessDetailsBean> mBusinessList = null;

    private TextView mtvBusinessName;  //业务名称
    private TextView mtvBusinessSQR;   //申请人+申请时间
    private TextView mtvBusinessStatus; //业务状态

    private ExpandableListView mExpandableListView;

    private String mRWId = "";
    private String mBusinessName = "";
    private String mBusinessSQR = "";
    private String mBusinessStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        // Each extra replaces the field's empty default, and becomes null if the caller did not
        // put it.
        mRWId = getIntent().getStringExtra("rwid");
        mBusinessName = getIntent().getStringExtra("business_name");
        mBusinessSQR = getIntent().getStringExtra("business_sqr");
        mBusinessStatus = getIntent().getStringExtra("business_status");
        initViews();
        onClick();
        // Runs after initViews and onClick, so the list view exists before any response can reach
        // the handler.
        getBusinessDetail();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvBusinessName = (TextView) findViewById(R.id.business_detail_tv_business_name);
        mtvBusinessSQR = (TextView) findViewById(R.id.business_detail_tv_business_sqrq);
        mtvBusinessStatus = (TextView) findViewById(R.id.business_detail_tv_business_status);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        mExpandableListView.setGroupIndicator(null); //去掉默认带的箭头

        // Header values are shown as passed in and are not refreshed from the server response.
        mtvBusinessName.setText(mBusinessName);
        mtvBusinessSQR.setText(mBusinessSQR);
        mtvBusinessStatus.setText(mBusinessStatus);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // ExpandableListView某一个分组展开时触发的事件
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Collapses every group except the one just expanded, so at most one group stays open;
            // e.g. with four groups, expanding group 2 collapses groups 0, 1 and 3.
            public void onGroupExpand(int groupPosition) {

                for (int i = 0, count = mExpandableListView.getExpandableListAdapter().getGroupCount(); i < count; i++) {
                    if (groupPosition != i) {
                        mExpandableListView.collapseGroup(i);
                    }
                }

            }
        });
    }

    /**
     * One client for this screen; each call of getBusinessDetail enqueues one request on it.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private void getBusinessDetail() {

        // Each branch of the callback below posts a message to mBusinessHandler, which closes this
        // dialog.
        showPro(BusinessDetailsActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // Only rwid and timestamp go into the signed map; appkey is posted but not signed here,
        // and the token is passed to SignToken.createSign separately as a prefix.
        Map<String, String> map = new HashMap<String, String>();
        map.put("rwid", mRWId);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);

        } catch (UnsupportedEncodingException e) {
            // If signing fails, md5Str keeps its empty value and the request is still sent.
            e.printStackTrace();
        }

        // The form carries the same timeStr that went into the signature.
        RequestBody formBody = new FormBody.Builder()
                .add("rwid", mRWId)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        //创建一个Request
        final Request request = new Request.Builder()
                .url(Constant.businessDetailsUrl)
                .post(formBody)
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure at the network level (no connection, timeout) is shown like an empty
                // result, with the no-data toast.
                Message msg = mBusinessHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE;
                mBusinessHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // This runs on an OkHttp worker thread, so views are not touched here and results
                // go through mBusinessHandler. Any exception while reading or parsing, such as a
                // missing sj or rq field, lands in the catch and is shown as no data.
                try {
                    // Only status 200 counts as success; any other code, e.g. 204 or 500, gives
                    // the HTTP error toast.
                    if (response.code() != 200) {
                        Message msg = mBusinessHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mBusinessHandler.sendMessage(msg);
                    } else {
                        JsonObject gsonObject = Util.getGsonObject(response.body().string());
                        if (gsonObject != null) {
                            // A new list is built for each response; it reaches the adapter only
                            // when the code is 1.
                            mBusinessList = new ArrayList();
                            String errorCode = gsonObject.get("code").getAsString();

                            // Server code 1 means success, 2 means the login expired, and any
                            // other value is treated as no data.
                            if ("1".equals(errorCode)) {
                                JsonArray jsonArray = gsonObject.getAsJsonArray("data");
                                int colorIndex = 0;
                                for (JsonElement je : jsonArray) {
                                    BusinessDetailsBean bdb = new BusinessDetailsBean();
                                    JsonObject jo = je.getAsJsonObject();

                                    jo.has("bzname");
                                    jo.has("znme");

                                    bdb.setBusinessName(Util.getNullKey(jo, "bzname"));
                                    bdb.setBusinessStepStatus(Util.getNullKey(jo, "blzt"));  //设置办理状态
                                    bdb.setBusinessStepStatusDM(Util.getNullKey(jo, "blztdm"));    //设置办理状态代码
                                    // The step is derived from blztdm: 001 gives step 3, 006 or an
                                    // empty code gives step 1, and any other code gives step 2.
                                    if ("001".equals(bdb.getBusinessStepStatusDM())) {
                                        bdb.setBusinessStep("3");  //设置流程步骤
                                    } else if ("006".equals(bdb.getBusinessStepStatusDM())  || bdb.getBusinessStepStatusDM().length() == 0) {
                                            // 退回 || 未交办
                                        bdb.setBusinessStep("1"); //设置流程步骤
                                    } else {
                                        bdb.setBusinessStep("2"); //设置流程步骤
                                    }

                                    //颜色索引设置
                                    bdb.setColorIndex(colorIndex);
                                    // colorIndex cycles 0, 1, 2, so five items get 0, 1, 2, 0, 1.
                                    if (colorIndex < 2) {
                                        colorIndex++;
                                    } else {
                                        colorIndex = 0;
                                    }

                                    // Each item's gzjlxx array becomes its sub-items, kept in
                                    // server order.
                                    JsonArray jsonArrayGZJL = jo.getAsJsonArray("gzjlxx");
                                    List<BusinessDetailsSubItemBean> subItemList = new ArrayList<>();
                                    for (JsonElement jee : jsonArrayGZJL) {
                                        JsonObject joo = jee.getAsJsonObject();
                                        BusinessDetailsSubItemBean bdsib = new BusinessDetailsSubItemBean();

                                        bdsib.setSubTime(joo.get("sj").getAsString());
                                        bdsib.setSubDate(joo.get("rq").getAsString());

                                        JsonArray jsonArrayFJ = joo.getAsJsonArray("fj");
                                        // The attachment list is set only when fj is present and
                                        // non-empty; otherwise the sub-item keeps whatever list
                                        // the bean was created with.
                                        if (jsonArrayFJ != null && jsonArrayFJ.size() > 0) {
                                            List<BusinessDetailsItemFJBean> fjList = new ArrayList<>();
                                            for (JsonElement jeee : jsonArrayFJ) {
                                                JsonObject jooo = jeee.getAsJsonObject();
                                                BusinessDetailsItemFJBean bdfb = new BusinessDetailsItemFJBean();

                                                bdfb.setHaveFile(true);    //有附件
                                                bdfb.setFjName(jooo.get("fname").getAsString());
                                                bdfb.setFjType(jooo.get("ftype").getAsString());
                                                bdfb.setFjAddress(jooo.get("plate").getAsString());

                                                fjList.add(bdfb);
                                            }
                                            bdsib.setmFJList(fjList);
                                        }

                                        bdsib.setSubContent(Util.getNullKey(joo, "nr"));

                                        subItemList.add(bdsib);
                                    }

                                    bdb.setSubItemList(subItemList);
                                    mBusinessList.add(bdb);
                                }

                                // Posted once, after every item is parsed, so the adapter is built
                                // only from a complete list.
                                Message msg = mBusinessHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_SUCCESS;
                                mBusinessHandler.sendMessage(msg);

                            } else if ("2".equals(errorCode)) {  //重新登录
                                Message msg = mBusinessHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mBusinessHandler.sendMessage(msg);
                            } else {
                                Message msg = mBusinessHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE;
                                mBusinessHandler.sendMessage(msg);
                            }
                        } else {
                            // A null result from Util.getGsonObject is treated as no data.
                            Message msg = mBusinessHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE;
                            mBusinessHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mBusinessHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE;
                    mBusinessHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Message codes passed in msg.what from the network callback to mBusinessHandler.
     */
    private static final int HANDLER_MASSAGE_GET_BUSINESS_LIST_SUCCESS = 0;
    private static final int HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE = 1;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;       //登录信息失效，重新登录
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
    /**
     * Created as a field initializer on the main thread, so this Handler uses the main looper and
     * handleMessage can update views.
     */
    private Handler mBusinessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed first for every message, including unknown codes.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_BUSINESS_LIST_SUCCESS:
                    // Replaces any earlier adapter with one over the freshly parsed list.
                    mBusinessAdapter = new BusinessDetailsAdapter(BusinessDetailsActivity.this, mBusinessList);
                    mExpandableListView.setAdapter(mBusinessAdapter);

                    break;
                case HANDLER_MASSAGE_GET_BUSINESS_LIST_LOSE:
                    MsgToast.toast(BusinessDetailsActivity.this, "暂无数据", "s");

                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(BusinessDetailsActivity.this, "登录超时，请重新登录", "s");
                    // Opens the login screen with mark set to 1; this screen is not finished and
                    // stays on the back stack.
                    Intent intent = new Intent(BusinessDetailsActivity.this,LoginActivity.class);
                    intent.putExtra("mark",1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(BusinessDetailsActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and is reported as handled; the short-circuit means
        // super.onKeyDown runs only for other keys, and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
