/*
 * Shows the detail records of one service notice. onCreate reads the notice's type code, message
 * code and send date from the launching Intent and sets up the views with an empty adapter.
 * getMessageDetails then posts a signed form to the details URL through OkHttp. The response
 * callback runs off the main thread: it turns each element of the data array into a bean in
 * mDetailsList via initShowInformation, then sends a what code to mServeMsgHandler. The handler
 * closes the progress dialog and either installs a new adapter over mDetailsList or shows a toast
 * or the login screen. mDetailsList is therefore written on the network thread and read on the
 * main thread only after the success message is sent.
 */
package com.brivibex.caiyuntong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.ServeMessageDetailsAdapter;
import com.brivibex.caiyuntong.bean.ServeMessageDetailsBean;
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessageServeDetailsActivity extends BaseActivity {

    /**
     * Notice type code from the Intent extra "fwtzdm"; it is posted as the fwtzlxdm parameter,
     * picks the branch in initShowInformation and is handed to the adapter.
     */
    private String mFWTZDM = "";
    private String mXXBM = "";
    /**
     * Send date from the Intent; the same value is copied onto every detail bean, whatever its
     * type.
     */
    private String mXxfsrq = "";

    /**
     * Filled by the network callback and cleared at the start of each request, so a repeated fetch
     * does not append to the rows of an earlier one.
     */
    private List<ServeMessageDetailsBean> mDetailsList;
    private ProgressBarDialog mProgress;

    private RelativeLayout mrlBack;
    private ListView mListView;
    private ServeMessageDetailsAdapter mAdapter;

    private OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * what codes passed from the OkHttp callback to mServeMsgHandler; they only need to be
     * distinct from one another within this class.
     */
    private static final int HANDLER_MESSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MESSAGE_GET_LOSE = 2;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper; this lets the background callback hand results to code that touches views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mServeMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog opened in getMessageDetails is closed for every message,
            // whatever its what code.
            closePro();
            switch (msg.what) {
                // An empty data array also arrives here and sets an adapter with no rows; unlike
                // the list screen, no "暂无消息" toast is shown in that case.
                case HANDLER_MESSAGE_GET_SUCCESS:
                    mAdapter = new ServeMessageDetailsAdapter(MessageServeDetailsActivity.this, mDetailsList, mFWTZDM);
                    mListView.setAdapter(mAdapter);
                    break;
                case HANDLER_MESSAGE_GET_LOSE:
                    MsgToast.toast(MessageServeDetailsActivity.this, "暂无消息", "s");
                    break;
                // Server code "2": the session is treated as expired and LoginActivity is opened
                // with mark 1, while this activity stays on the back stack.
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(MessageServeDetailsActivity.this, "登录超时，请重新登录", "s");

                    Intent loginIntent = new Intent(MessageServeDetailsActivity.this, LoginActivity.class);
                    loginIntent.putExtra("mark", 1);
                    startActivity(loginIntent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(MessageServeDetailsActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serve_message_details);
        mDetailsList = new ArrayList<>();
        // The three keys read here match the ones MessageServeListActivity puts into the Bundle
        // when a row is tapped.
        Bundle mShareBundle = getIntent().getExtras();
        mFWTZDM = mShareBundle.getString("fwtzdm");
        mXXBM = mShareBundle.getString("xxbm");
        mXxfsrq = mShareBundle.getString("xxfsrq");
        initViews();
        onClick();
        getMessageDetails();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mListView = (ListView) findViewById(R.id.serve_msg_details_listview);

        //默认适配器数据：空列表，不与网络线程填充的 mDetailsList 共用
        mAdapter = new ServeMessageDetailsAdapter(MessageServeDetailsActivity.this, new ArrayList<ServeMessageDetailsBean>(), mFWTZDM);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 点击事件
     */
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取服务通知详情
     */
    private void getMessageDetails() {

        // The dialog shown here is closed by the handler for each outcome the callback can report.
        showPro(this);
        mDetailsList.clear();

        String sign = "";
        // The same timestamp string goes into both the signed map and the form body, so the two
        // stay consistent.
        long time = System.currentTimeMillis();//当前时间，毫秒为单位
        String timestamp = String.valueOf(time);
        Map<String, String> signMap = new HashMap<>();
        signMap.put("fwtzlxdm", mFWTZDM);
        signMap.put("xxbm", mXXBM);
        signMap.put("timestamp", timestamp);
        // If createSign throws, sign keeps its empty default and the request is still sent.
        try {
            // The token is not posted as a form field; it only enters the signature as the
            // "token=...&" prefix passed to createSign.
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(signMap,true,token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // appkey is posted but is not in signMap, so it is not part of the signature input.
        RequestBody formBody = new FormBody.Builder()
                .add("fwtzlxdm", mFWTZDM)
                .add("xxbm", mXXBM)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder()
                .url(Constant.fwtzxqUrl)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread and reach the UI
        // only through mServeMsgHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure, such as no network or a timeout, is reported as "暂无消息", not
                // with the connection-error string used for non-200 statuses.
                Message msg = mServeMsgHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_GET_LOSE;
                mServeMsgHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any exception while parsing ends in the catch and is reported as GET_LOSE.
                // Examples are a missing code or data key, a non-object element, or a field absent
                // in initShowInformation. Rows already added stay in mDetailsList, but no adapter
                // is set for them.
                try {
                    // Only status 200 is parsed; a 500, for example, goes straight to HTTP_ERROR
                    // without reading the body.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());

                        if (json != null) {
                            String result = json.get("code").getAsString();
                            // Server code "1" means success and "2" means the login has timed out;
                            // any other value, including "0", becomes GET_LOSE.
                            if ("1".equals(result)) {

                                JsonArray jsonArray = json.getAsJsonArray("data");

                                for (JsonElement element : jsonArray) {

                                    JsonObject jsonObject = element.getAsJsonObject();

                                    // Each element becomes one bean appended to mDetailsList; the
                                    // success message is sent only after the whole array has been
                                    // processed.
                                    initShowInformation(mFWTZDM, jsonObject);
                                }

                                Message msg = mServeMsgHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_SUCCESS;
                                mServeMsgHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mServeMsgHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mServeMsgHandler.sendMessage(msg);
                            } else {
                                Message msg = mServeMsgHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_LOSE;
                                mServeMsgHandler.sendMessage(msg);
                            }

                        } else {
                            Message msg = mServeMsgHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_GET_LOSE;
                            mServeMsgHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mServeMsgHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mServeMsgHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mServeMsgHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_GET_LOSE;
                    mServeMsgHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Maps one JSON element to a bean according to type. Types come in pairs that share setters:
     * 04 fills the same _03 fields as 03, 06 the _05 fields and 08 the _07 fields, while 09 reads
     * three _TXBZ values. An unknown type still appends a bean that carries only the send date. An
     * absent key makes get return null, so getAsString throws and the exception reaches the catch
     * in onResponse.
     */
    private void initShowInformation(String type, JsonObject jsonObject) {

        ServeMessageDetailsBean dataBean = new ServeMessageDetailsBean();
        dataBean.setMsgXxfsrq(mXxfsrq);

        switch (type) {

            case "01":
                dataBean.setGJRQ_01(jsonObject.get("GJRQ").getAsString());
                dataBean.setGJNR_01(jsonObject.get("GJNR").getAsString());
                dataBean.setXCGJRQ_01(jsonObject.get("XCGJRQ").getAsString());
                dataBean.setXCGJR_01(jsonObject.get("XCGJR").getAsString());
                dataBean.setXCGJSX_01(jsonObject.get("XCGJSX").getAsString());
                break;
            case "02":
                dataBean.setYGXM_02(jsonObject.get("YGXM").getAsString());
                dataBean.setPGJS_MC_02(jsonObject.get("PGJS_MC").getAsString());
                break;
            case "03":
                dataBean.setFWQXQ_03(jsonObject.get("FWQXQ").getAsString());
                dataBean.setFWQXZ_03(jsonObject.get("FWQXZ").getAsString());
                dataBean.setQYRQ_03(jsonObject.get("QYRQ").getAsString());
                dataBean.setSFXM_MC_03(jsonObject.get("SFXM_MC").getAsString());
                dataBean.setFKFS_MC_03(jsonObject.get("FKFS_MC").getAsString());

                break;
            case "04":
                dataBean.setFWQXQ_03(jsonObject.get("FWQXQ").getAsString());
                dataBean.setFWQXZ_03(jsonObject.get("FWQXZ").getAsString());
                dataBean.setQYRQ_03(jsonObject.get("QYRQ").getAsString());
                dataBean.setSFXM_MC_03(jsonObject.get("SFXM_MC").getAsString());
                dataBean.setFKFS_MC_03(jsonObject.get("FKFS_MC").getAsString());

                break;
            case "05":
                dataBean.setSFNF_05(jsonObject.get("SFNF").getAsString());
                dataBean.setSFXM_MC_05(jsonObject.get("SFXM_MC").getAsString());
                dataBean.setSFSJ_05(jsonObject.get("SFSJ").getAsString());
                dataBean.setYSK_05(jsonObject.get("YSK").getAsString());
                dataBean.setSJSK_05(jsonObject.get("SJSK").getAsString());
                dataBean.setQTSF_05(jsonObject.get("QTSF").getAsString());

                break;
            case "06":
                dataBean.setSFNF_05(jsonObject.get("SFNF").getAsString());
                dataBean.setSFXM_MC_05(jsonObject.get("SFXM_MC").getAsString());
                dataBean.setSFSJ_05(jsonObject.get("SFSJ").getAsString());
                dataBean.setYSK_05(jsonObject.get("YSK").getAsString());
                dataBean.setSJSK_05(jsonObject.get("SJSK").getAsString());
                dataBean.setQTSF_05(jsonObject.get("QTSF").getAsString());

                break;
            case "07":
                dataBean.setSBZQ_MC_07(jsonObject.get("SBZQ_MC").getAsString());
                dataBean.setBSR_07(jsonObject.get("BSR").getAsString());
                dataBean.setBSQ_07(jsonObject.get("BSQ").getAsString());
                dataBean.setSKJE_07(jsonObject.get("SKJE").getAsString());
                dataBean.setZSXM_MC_07(jsonObject.get("ZSXM_MC").getAsString());

                break;
            case "08":
                dataBean.setSBZQ_MC_07(jsonObject.get("SBZQ_MC").getAsString());
                dataBean.setBSR_07(jsonObject.get("BSR").getAsString());
                dataBean.setBSQ_07(jsonObject.get("BSQ").getAsString());
                dataBean.setSKJE_07(jsonObject.get("SKJE").getAsString());
                dataBean.setZSXM_MC_07(jsonObject.get("ZSXM_MC").getAsString());

                break;
            case "09":
                dataBean.setZCFZB_TXBZ(jsonObject.get("ZCFZB_TXBZ").getAsString());
                dataBean.setLRB_TXBZ(jsonObject.get("LRB_TXBZ").getAsString());
                dataBean.setXJLLB_TXBZ(jsonObject.get("XJLLB_TXBZ").getAsString());

                break;
            default:
                break;

        }

        // Exactly one bean is appended per JSON element, so the row count equals the length of the
        // data array.
        mDetailsList.add(dataBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
