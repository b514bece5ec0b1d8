/*
 * Shows the chat conversation list and a contacts picker, and reacts to chat-account problems
 * passed in the launch Intent. onCreate lays out the back and contacts buttons, adds a
 * ConversationListFragment, and may show a logoff dialog or go to login. While the screen is
 * between onResume and onStop, a Hyphenate message listener drives vibration, tone and fragment
 * refreshes. Tapping contacts posts a signed form request with OkHttp; its background callback
 * fills shared fields and sends a code to mContactsHandler, which dismisses the progress indicator
 * and shows the dialog, a toast or the login screen on the main thread.
 */
package com.brivibex.caiyuntong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.ChatContactsAdapter;
import com.brivibex.caiyuntong.bean.ContactsBean;
import com.brivibex.caiyuntong.dialog.CommonDialog;
import com.brivibex.caiyuntong.fragment.ConversationListFragment;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.util.EMLog;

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

public class HuanXinMainActivity extends BaseActivity {

    private static final int HANDLER_MESSAGE_GET_CONTACTS_SUCCESS = 1;
    private static final int HANDLER_MESSAGE_GET_CONTACTS_LOSE = 2;
    /**
     * Sent when the server's JSON code is "2"; the handler toasts and opens LoginActivity with
     * mark=1 but leaves this activity running underneath.
     */
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;// 登录超时，重新登录
    /**
     * Sent only for a non-200 HTTP status, before any body parsing.
     */
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private static final String TAG = "Huan xin chat";
    private ConversationListFragment conversationListFragment;
    private RelativeLayout mrlBack;
    private RelativeLayout mrlContacts;

    private CommonDialog mCommonDialog = null;// 选择联系人弹出框
    /**
     * Stops showExceptionDialogFromIntent from stacking a second logoff dialog; it is cleared only
     * by the dialog's OK button.
     */
    private boolean isExceptionDialogShow = false;
    private AlertDialog.Builder exceptionBuilder;
    /**
     * Written on the OkHttp callback thread just before a failure message with arg1 2333 is sent,
     * and read by the handler on the main thread.
     */
    private String mErrorMsg = "";
    /**
     * Null until the first successful fetch; each success replaces it with a new list, which
     * showContactsDialog then hands to the adapter.
     */
    private List<ContactsBean> mContactsList = null;

    private OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Created on the main thread during construction, so messages sent from the OkHttp callbacks
     * are handled on the main thread, where dialogs and toasts may be shown.
     */
    private Handler mContactsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every outcome dismisses the progress indicator that getContacts opened with showPro,
            // so no path leaves it spinning.
            closePro();
            switch (msg.what) {
                case HANDLER_MESSAGE_GET_CONTACTS_SUCCESS:
                    // The fetch may finish after the user has left; showing a dialog on a
                    // finishing activity is skipped.
                    if (!HuanXinMainActivity.this.isFinishing()) {
                        showContactsDialog();
                    }
                    break;
                case HANDLER_MESSAGE_GET_CONTACTS_LOSE:
                    // arg1 2333 marks a failure that carries the server's own text in mErrorMsg;
                    // any other failure gets a generic retry message.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(HuanXinMainActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(HuanXinMainActivity.this, "获取联系人失败！请重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:// 登录超时，重新登录
                    MsgToast.toast(HuanXinMainActivity.this, "登录超时，请重新登录", "s");
                    Intent it = new Intent(HuanXinMainActivity.this, LoginActivity.class);
                    it.putExtra("mark", 1);
                    startActivity(it);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(HuanXinMainActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hx_main);
        initViews();
        conversationListFragment = new ConversationListFragment();
        conversationListFragment.setContext(this);
        // The fragment is given this activity through setContext before being added, and the field
        // is kept so refreshUIWithMessage can call refresh on it later.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, conversationListFragment).commit();
        showExceptionDialogFromIntent(getIntent());
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlContacts = (RelativeLayout) findViewById(R.id.chat_rl_contacts);
        mrlBack.bringToFront();
        mrlContacts.bringToFront();
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                HuanXinMainActivity.this.finish();
            }
        });
        mrlContacts.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getContacts();
            }
        });
    }

    /**
     * Checks the extras in a fixed order, so an Intent with both conflict and account_removed
     * shows only the conflict message. The two kicked flags skip the dialog and go straight to
     * login, without consulting isExceptionDialogShow.
     */
    private void showExceptionDialogFromIntent(Intent intent) {
        if (!isExceptionDialogShow && intent.getBooleanExtra("conflict", false)) {
            showExceptionDialog("conflict");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("account_removed", false)) {
            showExceptionDialog("account_removed");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("user_forbidden", false)) {
            showExceptionDialog("user_forbidden");
        } else if (intent.getBooleanExtra("kicked_by_change_password", false) || intent.getBooleanExtra("kicked_by_another_device", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void showExceptionDialog(String exceptionType) {
        // The flag is raised before the finishing check, so it is set even when no dialog ends up
        // shown.
        isExceptionDialogShow = true;
        String st = getResources().getString(R.string.Logoff_notification);
        if (!HuanXinMainActivity.this.isFinishing()) {
            try {
                // The builder is reused if one already exists; the OK button sets it back to null.
                if (exceptionBuilder == null)
                    exceptionBuilder = new AlertDialog.Builder(HuanXinMainActivity.this);
                exceptionBuilder.setTitle(st);
                exceptionBuilder.setMessage(getExceptionMessageId(exceptionType));
                exceptionBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exceptionBuilder = null;
                        isExceptionDialogShow = false;
                        finish();
                        Intent intent = new Intent(HuanXinMainActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from
                        // the login screen cannot return to chat screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                // Not cancelable, so back or an outside tap cannot dismiss it; OK is the only way
                // out.
                exceptionBuilder.setCancelable(false);
                exceptionBuilder.create().show();
            } catch (Exception e) {
                EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }

        }
    }


    /**
     * Maps each of the three known types to its string resource; any other value, for example
     * "kicked", falls back to R.string.Network_error.
     */
    private int getExceptionMessageId(String exceptionType) {
        if (exceptionType.equals("conflict")) {
            return R.string.connect_conflict;
        } else if (exceptionType.equals("account_removed")) {
            return R.string.em_user_remove;
        } else if (exceptionType.equals("user_forbidden")) {
            return R.string.user_forbidden;
        }
        return R.string.Network_error;
    }

    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Each message in the batch gets its own notification and vibrate-and-tone call, but
            // the list is refreshed only once, after the loop.
            for (EMMessage message : messages) {
                EaseUI.getInstance().getNotifier().onNewMsg(message);
                EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
            }
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

    };

    private void refreshUIWithMessage() {
        // runOnUiThread runs the Runnable at once when already on the main thread and posts it
        // otherwise, so the fragment is refreshed only on the main thread. The null check covers a
        // callback arriving before onCreate has assigned the fragment.
        runOnUiThread(new Runnable() {
            public void run() {
                if (conversationListFragment != null) {
                    conversationListFragment.refresh();
                }
            }
        });
    }

    private void showContactsDialog() {
        // A new dialog is built on every successful fetch, replacing the reference to any earlier
        // one.
        mCommonDialog = new CommonDialog(this, R.style.CustomDialog, R.layout.dialog_contacts);
        Window dialogWindow = mCommonDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Clearing FLAG_DIM_BEHIND keeps the chat list undimmed behind the popup.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        // With TOP|RIGHT gravity these are pixel offsets inward from the right and top edges, so
        // the popup sits 10 px from the right and 130 px below the top of the window.
        lp.x = 10;
        lp.y = 130;
        dialogWindow.setAttributes(lp);
        mCommonDialog.setCanceledOnTouchOutside(true);
        mCommonDialog.show();
        ListView listView = (ListView) mCommonDialog.findViewById(R.id.dialog_contacts_listview);
        ChatContactsAdapter adapter = new ChatContactsAdapter(this, mContactsList);
        // An empty data array still opens the dialog, with an empty list.
        listView.setAdapter(adapter);
    }

    private void getContacts() {
        showPro(this);
        // If createSign throws, the catch only prints the trace and the request still goes out
        // with md5Str as it was initialised.
        String md5Str = "";
        // One timestamp string is used both in the signed map and in the form body, so the server
        // sees the same value in both.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // Only dljgbm and timestamp are signed, with the token text passed as a separate prefix;
        // appkey goes in the body but not into the signature.
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("dljgbm", Global.global_dljgbm).add("appkey", Global.global_appkey)
                .add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.contactsUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mContactsHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_GET_CONTACTS_LOSE;
                mContactsHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than exactly 200, including other 2xx codes, is reported as
                    // a connection error.
                    if (response.code() != 200) {
                        Message msg = mContactsHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mContactsHandler.sendMessage(msg);
                    } else {
                        // Util.getGsonObject returning null is treated as a generic failure in the
                        // else branch below.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // The list is assigned before it is filled, so it is already
                                // non-null while entries are still being added on this thread.
                                mContactsList = new ArrayList<>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    ContactsBean bean = new ContactsBean();
                                    bean.setZYDM(jsonData.get("ZYDM").getAsString());
                                    // The YDDH value is passed through Util.aesDecrypt before
                                    // storing; the other three fields are stored as received.
                                    bean.setYDDH(Util.aesDecrypt(jsonData.get("YDDH").getAsString()));
                                    bean.setYGTX(jsonData.get("YGTX").getAsString());
                                    bean.setZYXM(jsonData.get("ZYXM").getAsString());
                                    mContactsList.add(bean);
                                }
                                Message msg = mContactsHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_CONTACTS_SUCCESS;
                                mContactsHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {// 登录超时，需要重新登录
                                Message msg = mContactsHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mContactsHandler.sendMessage(msg);
                            } else {
                                // Any code other than "1" or "2" takes the server's message text;
                                // a missing message field throws and falls to the generic failure
                                // below.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mContactsHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_CONTACTS_LOSE;
                                msg.arg1 = 2333;
                                mContactsHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mContactsHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_GET_CONTACTS_LOSE;
                            mContactsHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mContactsHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_GET_CONTACTS_LOSE;
                    mContactsHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global.isOtherActivity is false only from onResume until onStop of this screen.
        Global.isOtherActivity = false;
        // The listener is added on resume and removed in onStop, so new messages trigger
        // notifications and list refreshes only during that span.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onStop() {
        Global.isOtherActivity = true;
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning true marks the key as consumed, so the default back handling does not also
            // run.
            return true;
        }
        // Back simply finishes this screen; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
