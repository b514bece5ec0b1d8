/*
 * Lists the service notices of the current client and routes a tap to the right screen. onCreate
 * sets up the views and listeners, then calls getServeMessageList, which posts a form signed from
 * the global agency code, client code and a timestamp. The OkHttp callback fills mFWTZList on a
 * worker thread and sends a what code to mServeMsgHandler. On the main thread, the handler closes
 * the progress dialog and binds a ServeMessageAdapter, or shows a toast or the login screen.
 * Tapping a row returns to MainActivity's order view for type 05, or opens
 * MessageServeDetailsActivity with that row's codes.
 */
package com.brivibex.caiyuntong.activity;

import android.annotation.SuppressLint;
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
import com.brivibex.caiyuntong.adapter.ServeMessageAdapter;
import com.brivibex.caiyuntong.bean.ServeMessageBean;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.CoreUtils;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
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

public class MessageServeListActivity extends BaseActivity {

    /**
     * Shared by the network callback, which appends to it, the adapter, which is built over this
     * same list, and the item click handler, which indexes it by list position.
     */
    private List<ServeMessageBean> mFWTZList;
    private ProgressBarDialog mProgress;

    private RelativeLayout mrlBack;
    private ListView mListView;
    /**
     * Stays null until a successful non-empty load, so before that the ListView has no adapter and
     * no rows can be tapped.
     */
    private ServeMessageAdapter mAdapter = null;

    /**
     * Time in milliseconds of the last accepted row tap, used to ignore taps that follow it too
     * closely.
     */
    private long lastClickTime = 0;

    private OkHttpClient mOkHttpClient = new OkHttpClient();

    private static final int HANDLER_MESSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MESSAGE_GET_LOSE = 2;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    /**
     * Built during construction on the main thread, so its handleMessage runs on the main looper
     * even though messages come from the OkHttp worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler mServeMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog from getServeMessageList is closed first, for every what code.
            closePro();
            switch (msg.what) {
                case HANDLER_MESSAGE_GET_SUCCESS:
                    // A success with an empty data array gets the same "暂无消息" toast as a failed
                    // fetch.
                    if (mFWTZList != null && mFWTZList.size() > 0) {
                        mAdapter = new ServeMessageAdapter(MessageServeListActivity.this, mFWTZList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        MsgToast.toast(MessageServeListActivity.this, "暂无消息", "s");
                    }
                    break;
                case HANDLER_MESSAGE_GET_LOSE:
                    MsgToast.toast(MessageServeListActivity.this, "暂无消息", "s");
                    break;
                // Server code "2": LoginActivity is opened with mark 1, and this screen stays on
                // the back stack.
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(MessageServeListActivity.this, "登录超时，请重新登录", "s");

                    Intent loginIntent = new Intent(MessageServeListActivity.this, LoginActivity.class);
                    loginIntent.putExtra("mark", 1);
                    startActivity(loginIntent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(MessageServeListActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serve_message);
        mFWTZList = new ArrayList<>();
        initViews();
        onClick();
        getServeMessageList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mListView = (ListView) findViewById(R.id.serve_msg_listview);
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

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Example: a tap at 5000 ms is accepted if the previous accepted tap was at 3900
                // (gap 1100 > 1000), but ignored if it was at 4500 (gap 500). Only accepted taps
                // update lastClickTime.
                if (currentTime - lastClickTime > 1000) {

                String mFwtzlxdm = mFWTZList.get(position).getFwtzlxdm();

                //05类通知跳转到主页面的订单界面
                if ("05".equals(mFwtzlxdm)){

                    lastClickTime = currentTime;

                    // The existing MainActivity and MessageCenterActivity are finished before a
                    // new MainActivity is started with the "jump_order" mark, and this screen
                    // finishes as well.
                    CoreUtils.finishSingleActivityByClass(MainActivity.class);

                    CoreUtils.finishSingleActivityByClass(MessageCenterActivity.class);

                    Intent mJumpOneintent = new Intent(MessageServeListActivity.this, MainActivity.class);

                    mJumpOneintent.putExtra("mark", "jump_order");

                    startActivity(mJumpOneintent);

                    finish();

                } else {

                    lastClickTime = currentTime;

                    // Any other type opens the details screen. The extra keys must match those
                    // read in MessageServeDetailsActivity.onCreate, where "fwtzdm" carries this
                    // row's type code.
                    Intent intent = new Intent(MessageServeListActivity.this, MessageServeDetailsActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putString("fwtzdm", mFWTZList.get(position).getFwtzlxdm());

                    bundle.putString("xxbm", mFWTZList.get(position).getXxbm());

                    bundle.putString("xxfsrq", mFWTZList.get(position).getXxfsrq());

                    intent.putExtras(bundle);

                    startActivity(intent);
                }

                }
            }
        });

    }

    /**
     * 获取服务列表
     */
    private void getServeMessageList() {
        // The list is cleared before the request, so each load starts from an empty list.
        showPro(this);
        mFWTZList.clear();

        String sign = "";
        long time = System.currentTimeMillis();//当前时间，毫秒为单位
        String timestamp = String.valueOf(time);
        Map<String, String> signMap = new HashMap<>();
        // dljgbm, khbm and the token are read from Global, so they must be set before this screen
        // loads. The same values go into both the signature map and the form body.
        signMap.put("dljgbm", Global.global_dljgbm);
        signMap.put("khbm", Global.global_khbm);
        signMap.put("timestamp", timestamp);
        try {
            String token = "token=" + Global.global_token + "&";
            // On an encoding exception the sign stays empty and the request goes out anyway.
            sign = SignToken.createSign(signMap,true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody formBody = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("khbm", Global.global_khbm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder()
                .url(Constant.fwtzListUrl)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mServeMsgHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_GET_LOSE;
                mServeMsgHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only status 200 has its body parsed; any other status is reported as
                    // HTTP_ERROR.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());

                        if (json != null) {
                            String result = json.get("code").getAsString();
                            // Code "1" is success. Code "0" has its own branch but ends in the
                            // same GET_LOSE as any unknown code, and "2" means the login has timed
                            // out.
                            if ("1".equals(result)) {

                                JsonArray jsonArray = json.getAsJsonArray("data");

                                for (JsonElement element : jsonArray) {

                                    JsonObject jsonObject = element.getAsJsonObject();

                                    // All nine keys are required. A missing key makes getAsString
                                    // throw, the catch reports GET_LOSE, and the beans added so
                                    // far stay in mFWTZList without being shown until the next
                                    // load clears them.
                                    ServeMessageBean dataBean = new ServeMessageBean();
                                    dataBean.setId(jsonObject.get("id").getAsString());
                                    dataBean.setFwtzlxdm(jsonObject.get("fwtzlxdm").getAsString());
                                    dataBean.setFwtzlxmc(jsonObject.get("fwtzlxmc").getAsString());
                                    dataBean.setDljgbm(jsonObject.get("dljgbm").getAsString());
                                    dataBean.setZydm(jsonObject.get("zydm").getAsString());
                                    dataBean.setKhbm(jsonObject.get("khbm").getAsString());
                                    dataBean.setXxbm(jsonObject.get("xxbm").getAsString());
                                    dataBean.setXxnr(jsonObject.get("xxnr").getAsString());
                                    dataBean.setXxfsrq(jsonObject.get("xxfsrq").getAsString());
                                    mFWTZList.add(dataBean);
                                }
                                // The success message is sent only after the whole array has been
                                // read, so the handler never sees a half-filled list.
                                Message msg = mServeMsgHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_SUCCESS;
                                mServeMsgHandler.sendMessage(msg);
                            } else if ("0".equals(result)) {
                                Message msg = mServeMsgHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_LOSE;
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
                    // Any parsing exception, such as a missing code or data key or a non-object
                    // element, is reported as GET_LOSE.
                    Message msg = mServeMsgHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_GET_LOSE;
                    mServeMsgHandler.sendMessage(msg);
                }
            }
        });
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
