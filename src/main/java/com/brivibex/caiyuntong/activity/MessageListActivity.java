/*
 * Fetches the user's message list from the server and shows it in a ListView, opening a detail
 * screen when a row is tapped. getMessageList shows a progress indicator and posts a signed form.
 * The reply is handled on OkHttp's worker thread, which fills mMsgList and then sends a status
 * code to mMsgListHandler. The handler runs on the main thread and closes the progress indicator.
 * It then binds the list to MyListAdapter, shows a toast, or sends the user to the login screen on
 * a session timeout. mMsgList is shared: the network callback fills it and the handler reads it.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessageListActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private ListView mlvMsg;
    private MyListAdapter mMyAdapter = null;
    private List<MsgListBean> mMsgList = null;
    /**
     * These are the what codes passed from the network callback to mMsgListHandler. Code 0 covers
     * every kind of load failure and code 1 covers success.
     */
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MASSAGE_GET_MSG_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_MSG_SUCCESS = 1;
    /**
     * Holds server-supplied error text. It is set on the worker thread just before a failure
     * message with arg1 2333 is sent, and it is shown only in that case.
     */
    private String mErrorMsg = "";

    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        mMsgList = new ArrayList<MsgListBean>();
        initViews();//布局
        onClick();//操作
        getMessageList();//请求数据


    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mlvMsg = (ListView) findViewById(R.id.msg_listview);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void getMessageList() {
        // The matching closePro runs in mMsgListHandler. Each path through the callback below
        // sends it one message.
        showPro(this);
        String sign = "";
        long time = System.currentTimeMillis();
        final String localTime = String.valueOf(time);
        // The sign covers sjlx and timestamp plus the token prefix. appkey goes in the form but
        // not in the signed map.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sjlx", Global.global_sjlx);
        map.put("timestamp", localTime);

        try {
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("sjlx", Global.global_sjlx)
                .add("appkey", Global.global_appkey)
                .add("timestamp", localTime)
                .add("sign", sign)
                .build();

        Request request = new Request.Builder().url(Constant.messageUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        // Both callbacks run off the main thread, so they only fill data and post messages. All
        // view work waits for the handler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mMsgListHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                mMsgListHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200, such as 500, becomes the HTTP error toast without
                    // the body being read.
                    if (response.code() != 200) {
                        Message msg = mMsgListHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mMsgListHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {

                            // A code of "1" means success and "2" means a session timeout.
                            // Anything else is a server error whose message text is shown.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                //success
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                // Each element maps to one MsgListBean. xxtxNr is the full
                                // content, xxtxJj is the short text shown in the row, and xxlxMc
                                // is the row title.
                                for (JsonElement element : jsonArray) {
                                    MsgListBean msgListBean = new MsgListBean();
                                    JsonObject jsonObject = element.getAsJsonObject();
                                    String content = jsonObject.get("xxtxNr").getAsString();
                                    String jj = jsonObject.get("xxtxJj").getAsString();
                                    msgListBean.setTvJJ(jj);
                                    msgListBean.setTvContent(content);
                                    msgListBean.setTvXTXX(jsonObject.get("xxlxMc").getAsString());
                                    // lrrq arrives as a string of milliseconds and is formatted to
                                    // a yyyy-MM-dd day. A non-numeric value throws and lands in
                                    // the catch below, so one bad row fails the whole load.
                                    Long time = Long.parseLong(jsonObject.get("lrrq").getAsString());
                                    String tvTime = Util.getDateTime(time, "yyyy-MM-dd");
                                    msgListBean.setTvTime(tvTime);
                                    mMsgList.add(msgListBean);
                                }
                                // This is sent even when data is empty. In that case the handler
                                // shows the no-messages toast instead of setting an adapter.
                                Message msg = mMsgListHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_MSG_SUCCESS;
                                mMsgListHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {//session timeout
                                Message msg = mMsgListHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mMsgListHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mMsgListHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                                // The value 2333 marks that mErrorMsg holds a server message, so
                                // the handler shows that text instead of the generic one.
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
                    // A missing field, a non-object element or a malformed body ends up here. It
                    // is reported as a plain failure with the generic text.
                    Message msg = mMsgListHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                    mMsgListHandler.sendMessage(msg);
                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The handler is created during construction on the main thread with the default constructor.
     * Its messages therefore run on the main looper, where views may be touched.
     */
    private Handler mMsgListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends the wait, whatever its outcome.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_MSG_LOSE://0

                    if (msg.arg1 == 2333) {
                        MsgToast.toast(MessageListActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(MessageListActivity.this, "暂无消息", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_MSG_SUCCESS: //1

                    if (mMsgList != null && mMsgList.size() > 0) {
                        mMyAdapter = new MyListAdapter(mMsgList);
                        mlvMsg.setAdapter(mMyAdapter);
                    } else {
                        MsgToast.toast(MessageListActivity.this, "暂无消息", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT: //88

                    MsgToast.toast(MessageListActivity.this, "登录超时，请重新登录", "s");
                    // The login screen receives mark 1. This screen stays on the back stack
                    // because it is not finished here.
                    Intent intent = new Intent(MessageListActivity.this, LoginActivity.class);
                    intent.putExtra("mark",1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR: //99

                    MsgToast.toast(MessageListActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Caches a row's views in that row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView tvContent;
        public TextView tvTitle;
        public TextView tvTime;
        public RelativeLayout rlItemAll;

    }

    class MyListAdapter extends BaseAdapter {

        /**
         * The constructor replaces this with its argument, so the adapter reads the activity's
         * mMsgList directly rather than a copy.
         */
        private List<MsgListBean> list = new ArrayList<MsgListBean>();

        MyListAdapter(List<MsgListBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id keeps pointing at the same message only while the
            // list order stays the same.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its holder attached.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.list_item_meg_list, null);
                holder.rlItemAll = (RelativeLayout) convertView.findViewById(R.id.msg_item_rl_all);
                holder.tvContent = (TextView) convertView.findViewById(R.id.msg_item_tv_context);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.msg_item_tv_xtxx);
                holder.tvTime = (TextView) convertView.findViewById(R.id.msg_item_tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MsgListBean msgListBean = list.get(position);
            holder.tvTitle.setText(msgListBean.getTvXTXX());
            holder.tvContent.setText(msgListBean.getTvJJ());
            holder.tvTime.setText(msgListBean.getTvTime());
            // The listener is set again on each bind. A recycled row then opens the message now at
            // its position, not the one it showed before.
            holder.rlItemAll.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Only the content is passed, so the detail screen gets no msg_id and sends no
                    // read update. startActivity is used, so the result code 2 that screen sets is
                    // not delivered here.
                    Intent intent = new Intent(MessageListActivity.this, MessageItemActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg_content", list.get(position).getTvContent());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }


}
