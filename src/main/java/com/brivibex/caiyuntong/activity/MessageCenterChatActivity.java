/*
 * Runs a customer-service chat screen: on creation it requests the message history, and each tap
 * on send shows the typed text at once and then posts it to the server. Both OkHttp callbacks run
 * off the main thread and report only by posting a Message to mChatHandler, whose handleMessage
 * closes the progress indicator, fills the adapter and shows toasts on the main thread. Two
 * global-layout listeners follow the soft keyboard: one sets the content's bottom margin to the
 * height the keyboard covers, the other scrolls to the last message while the keyboard is up. Both
 * requests are signed by SignToken over the form values plus the global token.
 */
package com.brivibex.caiyuntong.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.ChatAdapter;
import com.brivibex.caiyuntong.bean.ChatModel;
import com.brivibex.caiyuntong.bean.ItemModel;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 消息中心-客户服务
 */
public class MessageCenterChatActivity extends BaseActivity {

    /**
     * The what codes the callbacks send to mChatHandler; they must stay distinct, because
     * handleMessage switches on them.
     */
    private static final int HANDLER_MESSAGE_GET_LOSE = 0;
    private static final int HANDLER_MESSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_SEND_LOSE = 3;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    private RecyclerView recyclerView;
    private ChatAdapter adapter;

    private EditText metContent;
    private TextView tvSend;
    /**
     * Set by the send click before sendChat is called; sendChat reads it for both the signed map
     * and the form, so the order matters.
     */
    private String mContent = "";

    /**
     * Written on an OkHttp thread just before a HANDLER_MESSAGE_GET_LOSE message with arg1 2333 is
     * posted, and read by the handler to show the server's own text.
     */
    private String mErrorMsg = "";
    /**
     * Stays null until a history response with code "1" arrives. The list is built on an OkHttp
     * thread and handed to the handler, which sets it here on the main thread.
     */
    private ArrayList<ItemModel> mChatList = null;

    /**
     * One client is shared by the history request and every send.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);
        // The margin listener is kept in a field so onDestroy can remove the same instance it
        // added here.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        initViews();
        onClick();
        // Runs after initViews, so the adapter exists before any history can reach the handler.
        getChatList();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.msg_center_ll_all);
        recyclerView = (RecyclerView) findViewById(R.id.recylerView);
        metContent = (EditText) findViewById(R.id.et_content);
        tvSend = (TextView) findViewById(R.id.tvSend);

        // Lets the RecyclerView skip remeasuring itself when its items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new ChatAdapter();
        recyclerView.setAdapter(adapter);
        adapter.replaceAll(mChatList, this);

        // The guard keeps -1 from being passed to scrollToPosition when the adapter is empty; the
        // same guard follows every insert below.
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Tapping the background hides the soft keyboard, using the tapped view's window token.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Hides the keyboard on every touch that reaches the list, and returns false so the touch
        // still goes on to scrolling.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rv.getWindowToken(), 0);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // After each layout pass on the root view, if isKeyboardShown reports the keyboard up,
        // this jumps to the last item so the newest message stays in view above the keyboard.
        recyclerView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardShown(recyclerView.getRootView())) {
                    if (adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @TargetApi(23)
            @Override
            public void onClick(View v) {
                // Example: typing "hi" and tapping send adds one row with the current time and the
                // user's avatar, clears the field, scrolls to the row and then calls sendChat with
                // mContent set to "hi".
                mContent = metContent.getText().toString();
                // Empty input adds no row and sends no request; only the length is checked, so
                // text made only of spaces is still sent.
                if (mContent != null && mContent.length() > 0) {
                    ArrayList<ItemModel> data = new ArrayList<>();
                    ChatModel cm = new ChatModel();
                    cm.setIcon(Global.global_grtx);
                    cm.setTime(Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    cm.setContent(mContent);
                    // TYPE_OWN is the same view type the history gives messages whose fsrid starts
                    // with "KH", drawn with the user's own avatar.
                    data.add(new ItemModel(ChatAdapter.TYPE_OWN, cm));

                    adapter.addAll(data);
                    // Clearing the field fires the text watcher with the cursor at 0, where its
                    // index check is skipped.
                    metContent.setText("");

                    if (adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }

                    sendChat();
                }
            }
        });

        metContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // index is the character just before the cursor, normally the one just typed; with
                // the cursor at the start it is -1 and nothing is checked.
                int index = metContent.getSelectionStart() - 1;
                if (index >= 0 && Util.isEmojiCharacter(s.charAt(index))) {
                    Editable edit = metContent.getText();
                    String str = s.toString();
                    str = str.substring(index, index + 1);
                    // The exemption looks at the character at index; only ，？！； keep it.
                    // Deleting fires this watcher again, so the check repeats on whatever
                    // character moves before the cursor.
                    if (!("，".equals(str)) && (!("？".equals(str))) && (!("！".equals(str))) && !("；".equals(str))) {
                        edit.delete(index, index + 1);
                    }
                }
            }
        });
    }


    /**
     * Builds a signed form POST to ltxxListUrl and reads the reply on an OkHttp thread. The map
     * given to SignToken holds dljgbm, khbm and timestamp; appkey is sent in the form but is not
     * in that map.
     */
    private void getChatList() {

        // Every path of the callback below posts a message, so the handler's closePro always ends
        // this progress indicator.
        showPro(this);

        String timestamp = "";
        String sign = "";

        // The same millisecond timestamp string goes into the signed map and into the form, so the
        // server sees the value that was signed.
        long time = System.currentTimeMillis();
        timestamp = String.valueOf(time);

        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("khbm", Global.global_khbm);
        map.put("timestamp", timestamp);


        try {
            String accessToken = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, accessToken);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("khbm", Global.global_khbm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(Constant.ltxxListUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mChatHandler.obtainMessage();
                message.what = HANDLER_MESSAGE_HTTP_ERROR;
                mChatHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 is reported the same way as a network failure.
                    if (response.code() != 200) {
                        Message message = mChatHandler.obtainMessage();
                        message.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChatHandler.sendMessage(message);
                    } else {

                        JsonObject body = Util.getGsonObject(response.body().string());
                        if (body != null) {

                            // If the reply has no code field, get returns null and getAsString
                            // throws; the catch below turns that into a connection error.
                            String result = body.get("code").getAsString();
                            if ("1".equals(result)) {

                                // A fresh list is built on the callback thread and handed over
                                // through the Message, not through the field.
                                ArrayList<ItemModel> chatList = new ArrayList<>();
                                JsonArray jsonData = body.getAsJsonArray("data");
                                // qytx is the avatar shown on every message from the other side.
                                String qytx = body.get("qytx").getAsString();

                                for (JsonElement jsonElement : jsonData) {
                                    JsonObject jsob = jsonElement.getAsJsonObject();
                                    ChatModel cm = new ChatModel();
                                    cm.setContent(jsob.get("lyxx").getAsString());
                                    cm.setTime(jsob.get("fssj").getAsString());
                                    String fsrid = jsob.get("fsrid").getAsString();
                                    // Rows are sorted by fsrid prefix: "DL" gives a TYPE_AGENCY
                                    // row with qytx, "KH" gives a TYPE_OWN row with the user's
                                    // avatar, and any other prefix is dropped. Example: ids DL01,
                                    // KH02 and XX03 yield two rows.
                                    if (fsrid.startsWith("DL")) {
                                        cm.setIcon(qytx);
                                        chatList.add(new ItemModel(ChatAdapter.TYPE_AGENCY, cm));
                                    } else if (fsrid.startsWith("KH")) {
                                        cm.setIcon(Global.global_grtx);
                                        chatList.add(new ItemModel(ChatAdapter.TYPE_OWN, cm));
                                    }
                                }

                                Message message = mChatHandler.obtainMessage();
                                message.what = HANDLER_MESSAGE_GET_SUCCESS;
                                message.obj = chatList;
                                mChatHandler.sendMessage(message);
                            } else if ("2".equals(result)) {
                                Message message = mChatHandler.obtainMessage();
                                message.what = HANDLER_MASSAGE_TIMEOUT;
                                mChatHandler.sendMessage(message);
                            } else {
                                // The server's text is stored before the message is sent, and arg1
                                // 2333 tells the handler to show that text instead of the generic
                                // failure text.
                                mErrorMsg = body.get("message").getAsString();
                                Message message = mChatHandler.obtainMessage();
                                message.what = HANDLER_MESSAGE_GET_LOSE;
                                message.arg1 = 2333;
                                mChatHandler.sendMessage(message);
                            }

                        } else {
                            Message message = mChatHandler.obtainMessage();
                            message.what = HANDLER_MESSAGE_HTTP_ERROR;
                            mChatHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = mChatHandler.obtainMessage();
                    message.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mChatHandler.sendMessage(message);
                }
            }
        });


    }

    /**
     * Sends the typed message. A successful send reuses HANDLER_MESSAGE_GET_SUCCESS without a
     * list, so the handler sets mChatList to null and appends nothing; the message is already on
     * screen, so nothing must be added a second time.
     */
    private void sendChat() {

        // the history request may have failed and left the list unset
        if (mChatList == null) {
            mChatList = new ArrayList<>();
        } else {
            mChatList.clear();
        }
        String timestamp = "";
        String sign = "";

        long time = System.currentTimeMillis();
        timestamp = String.valueOf(time);

        // The signed map holds the message text, khbm as sender id and dljgbm as receiver id,
        // matching the form fields below except appkey and sign.
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("lyxx", mContent);
        map.put("fsrid", Global.global_khbm);
        map.put("jsrid", Global.global_dljgbm);
        map.put("timestamp", timestamp);

        try {
            String accessToken = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, accessToken);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("lyxx", mContent)
                .add("fsrid", Global.global_khbm)
                .add("jsrid", Global.global_dljgbm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        // Posts to ltxxSendUrl; the reply is read like the history reply, except that a success
        // carries no list.
        Request request = new Request.Builder().url(Constant.ltxxSendUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mChatHandler.obtainMessage();
                message.what = HANDLER_MESSAGE_HTTP_ERROR;
                mChatHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // On any failure the row already added by the send click stays on screen; only
                    // a toast reports the error.
                    if (response.code() != 200) {
                        Message message = mChatHandler.obtainMessage();
                        message.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChatHandler.sendMessage(message);
                    } else {
                        JsonObject body = Util.getGsonObject(response.body().string());
                        if (body != null) {
                            String result = body.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message message = mChatHandler.obtainMessage();
                                // Reuses the history success code; with no list in obj this only
                                // closes the progress and scrolls to the end.
                                message.what = HANDLER_MESSAGE_GET_SUCCESS;
                                mChatHandler.sendMessage(message);
                            } else if ("2".equals(result)) {
                                Message message = mChatHandler.obtainMessage();
                                message.what = HANDLER_MASSAGE_TIMEOUT;
                                mChatHandler.sendMessage(message);
                            } else {
                                mErrorMsg = body.get("message").getAsString();
                                Message message = mChatHandler.obtainMessage();
                                message.what = HANDLER_MESSAGE_GET_LOSE;
                                message.arg1 = 2333;
                                mChatHandler.sendMessage(message);
                            }

                        } else {
                            Message message = mChatHandler.obtainMessage();
                            message.what = HANDLER_MESSAGE_HTTP_ERROR;
                            mChatHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = mChatHandler.obtainMessage();
                    message.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mChatHandler.sendMessage(message);
                }
            }
        });
    }


    /**
     * Compares the root view's bottom with the bottom of the visible window frame. Example: at
     * density 3 the threshold is 300 px, so a 900 px gap counts as a keyboard and a 75 px gap does
     * not.
     */
    private boolean isKeyboardShown(View rootView) {
        /* minimum height change, in dp, to treat the keyboard as visible */
        final int defaultKeyboardHeightDP = 100;

        final Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();

        final int heightDiff = rootView.getBottom() - rect.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        return heightDiff > defaultKeyboardHeightDP * metrics.density;
    }


    /**
     * Keeps the bottom margin of the content view equal to the screen height the keyboard covers,
     * so the input row stays above it. The first layout call only looks up android.R.id.content;
     * margins start changing from the second call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (null == rootView) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                int screenHeight = getScreenHeight();
                // Example: a 2000 px screen whose visible frame ends at 1200 gives a margin of
                // 800; when the keyboard closes and the frame bottom returns to 2000, the margin
                // goes back to 0.
                int heightDifference = screenHeight - rect.bottom;
                // 边距未变时不再请求布局：否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }

                // Only RelativeLayout or LinearLayout params get the new margin; with other params
                // nothing changes, but a layout is still requested.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }

                rootView.requestLayout();
            }
        }

        // Returns the default display's height in pixels, the reference the visible-frame bottom
        // is measured against.
        private int getScreenHeight() {
            WindowManager windowManager = getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops it from running against this window after the activity is
        // destroyed.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * Back finishes this screen; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it uses
     * the main thread's looper, and every UI change the callbacks ask for runs there.
     */
    private Handler mChatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // closePro runs before the switch, so every message, errors included, ends the
            // progress indicator.
            closePro();
            switch (msg.what) {

                case HANDLER_MESSAGE_GET_SUCCESS: {
                    // After the history request this appends the whole history; after a send
                    // obj holds no list and nothing is added.
                    mChatList = (ArrayList<ItemModel>) msg.obj;
                    adapter.addAll(mChatList);
                    if (adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    break;
                }
                case HANDLER_MESSAGE_SEND_LOSE: {
                    MsgToast.toast(MessageCenterChatActivity.this, "您的消息发送失败，请重新发送", "s");
                    break;
                }
                case HANDLER_MESSAGE_GET_LOSE: {
                    // arg1 2333 is set only on the server-message branches; any other
                    // HANDLER_MESSAGE_GET_LOSE shows the generic text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(MessageCenterChatActivity.this,mErrorMsg, "s");
                        break;
                    } else {
                        MsgToast.toast(MessageCenterChatActivity.this, "请求失败，请稍后再试", "s");
                        break;
                    }
                }
                case HANDLER_MASSAGE_TIMEOUT: {

                    MsgToast.toast(MessageCenterChatActivity.this, "登录超时，请重新登录", "s");

                    // LoginActivity is started with mark 1 and this screen is not finished, so it
                    // stays on the back stack.
                    Intent intent = new Intent(MessageCenterChatActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);

                    break;
                }
                case HANDLER_MESSAGE_HTTP_ERROR: {

                    // One toast covers a network failure, a non-200 status, an unparseable body
                    // and any exception while reading the reply.
                    MsgToast.toast(MessageCenterChatActivity.this, getString(R.string.http_connection_error), "s");

                    break;
                }

                default: {
                    break;
                }
            }
        }
    };


}
