/*
 * Shows a list of notices fetched from the server, and opens a tapped notice in
 * MessageItemActivity. getMessageList builds a timestamped parameter map, signs it with SignToken
 * together with the session token, and posts the same values as a form on OkHttp. The OkHttp
 * callback runs off the main thread, so it only parses the response and sends a Message to
 * mMsgListHandler, which updates the ListView or shows a toast. mMsgList is replaced only inside
 * that handler, and item clicks look up rows in it by position. Returning from the item screen
 * with result code 2 runs the whole fetch again.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.TZTGAdapter;
import com.brivibex.caiyuntong.bean.MsgListBean;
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

public class MessageTZTGActivity extends BaseActivity {

    /**
     * Outcome codes passed from the network callback to the handler in msg.what: 1 carries the
     * parsed list in msg.obj, 0 is a failed fetch, 88 is sent when the server answers with code
     * "2", and 99 covers a non-200 status or a transport failure.
     */
    private static final int HANDLER_MASSAGE_GET_MSG_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_MSG_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private TextView mtvTitle;
    private RelativeLayout mrlBack;
    private ListView mlvMsg;

    /**
     * Written on the OkHttp callback thread just before the failure message with arg1 2333 is
     * sent, then read by the handler when it shows that failure.
     */
    private String mErrorMsg = "";

    /**
     * Stays null until the first success that has at least one item; from then on it is the same
     * list the current adapter was built on.
     */
    private List<MsgListBean> mMsgList = null;

    private TZTGAdapter mAdapter = null;

    private OkHttpClient mOkHttpClient = new OkHttpClient();         //创建OkHttpClient对象

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's Looper and every view change requested by the network callback
     * runs here.
     */
    private Handler mMsgListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every outcome, including unknown codes, first closes the progress dialog that
            // getMessageList opened.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_MSG_SUCCESS:
                    // When a successful response has no items, only the toast shows and the
                    // existing adapter and list are not replaced.
                    List<MsgListBean> list = (List<MsgListBean>) msg.obj;
                    if (list != null && list.size() > 0) {
                        mMsgList = list;
                        mAdapter = new TZTGAdapter(MessageTZTGActivity.this, mMsgList);
                        mlvMsg.setAdapter(mAdapter);
                    } else {
                        MsgToast.toast(MessageTZTGActivity.this, "暂无消息", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_MSG_LOSE:
                    // arg1 2333 marks a failure where the server sent its own text, already stored
                    // in mErrorMsg. A failure from a thrown exception or an unreadable body
                    // carries no arg1 and shows the generic empty-list text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(MessageTZTGActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(MessageTZTGActivity.this, "暂无消息", "s");
                    }
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(MessageTZTGActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:            //登录超时
                    MsgToast.toast(MessageTZTGActivity.this, "登录超时，请重新登录", "s");
                    // The mark extra 1 is passed on to LoginActivity; this activity is not
                    // finished and stays in the back stack under the login screen.
                    Intent intent = new Intent(MessageTZTGActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initViews();
        onClick();
        // The fetch starts only after initViews has filled mlvMsg, because the handler sets the
        // adapter on it.
        getMessageList();
    }

    //初始化控件
    private void initViews() {

        mtvTitle = (TextView) findViewById(R.id.msg_tv_title);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mlvMsg = (ListView) findViewById(R.id.msg_listview);
        mtvTitle.setText("通知通告");
    }

    //设置控件监听
    private void onClick() {

        //返回监听
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mlvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageTZTGActivity.this, MessageItemActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes mMsgList directly because the adapter was built on that
                // same list; a row can only exist after a non-empty success has set mMsgList.
                bundle.putString("msg_content", mMsgList.get(position).getTZTGNR());
                bundle.putString("msg_id", mMsgList.get(position).getTZTGID());
                intent.putExtras(bundle);
                // Request code 1 is checked in onActivityResult, where a result code of 2 reloads
                // the list.
                startActivityForResult(intent, 1);
            }
        });
    }

    //通知通告
    private void getMessageList() {
        // Each branch of the callback ends in a handler message, and the handler closes this
        // progress dialog.
        showPro(MessageTZTGActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The signature covers only these five fields. appkey and sign go into the body but not
        // into the map, so every signed body value must match the one put here.
        Map<String, String> map = new HashMap<>();     //把参数存进去用来生成签名，Map和body传值一样
        map.put("jsflx", "1");
        map.put("khfldm", Global.global_khfldm);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("zydm", Global.global_khbm);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If encoding throws, md5Str stays "" and the request is still sent with an empty sign
            // field.
            md5Str = SignToken.createSign(map, true, tokenStr);  //调用算法生成签名
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("jsflx", "1")
                .add("khfldm", Global.global_khfldm)
                .add("dljgbm", Global.global_dljgbm)
                .add("zydm", Global.global_khbm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.messageTZTGUrl)
                .post(body)
                .build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once, and its callbacks run on an OkHttp worker thread, so results
        // reach the views only through mMsgListHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mMsgListHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mMsgListHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 is reported as a connection error without reading
                    // the body.
                    if (response.code() != 200) {
                        Message msg = mMsgListHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mMsgListHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // The server's code picks the branch: "1" parses the data array, "2"
                            // sends the user to log in again, and any other value shows the
                            // server's message text.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                MsgListBean bean;
                                // The items are parsed into a new list that the handler puts in
                                // mMsgList. If one item throws, the catch reports a failure and
                                // mMsgList keeps the list the adapter shows.
                                List<MsgListBean> list = new ArrayList<>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                for (JsonElement element : jsonArray) {
                                    bean = new MsgListBean();
                                    JsonObject jsonData = element.getAsJsonObject();
                                    bean.setTZTGBT(Util.getNullKey(jsonData, "TZTGBT"));
                                    bean.setNr(Util.getNullKey(jsonData, "nr"));
                                    bean.setTZTGNR(Util.getNullKey(jsonData, "TZTGNR"));
                                    bean.setTZTGID(Util.getNullKey(jsonData, "TZTGID"));
                                    // FBRQ is read as a string of epoch milliseconds, parsed to
                                    // long and formatted as yyyy-MM-dd. If it is missing or not
                                    // numeric, this throws and the whole response becomes a plain
                                    // failure.
                                    String time = Util.getDateTime(Long.parseLong(jsonData.get("FBRQ").getAsString()), "yyyy-MM-dd");
                                    bean.setTvTime(time);
                                    // YDZT_DM is read with Gson's getAsBoolean. If the field is
                                    // absent, get returns null, the call throws, and the catch
                                    // below reports a failure.
                                    bean.setRead(jsonData.get("YDZT_DM").getAsBoolean());
                                    list.add(bean);
                                }
                                Message msg = mMsgListHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_MSG_SUCCESS;
                                msg.obj = list;
                                mMsgListHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mMsgListHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mMsgListHandler.sendMessage(msg);
                            } else {
                                // If the message field is missing, this throws before mErrorMsg
                                // changes, and the catch sends a failure without arg1, so the
                                // generic text is shown.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mMsgListHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                                msg.arg1 = 2333;
                                mMsgListHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mMsgListHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                            mMsgListHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mMsgListHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                    mMsgListHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 2 from the item screen reloads the list; any other result
                // leaves the current rows as they are.
                if (resultCode == 2) {
                    getMessageList();
                }
                break;
            default:
                break;
        }
    }

    //点击返回键的时候触发  返回 true 阻止系统执行该按键 ,返回 false 为不阻止，默认返回为false
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled after finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        // Back closes the screen; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
