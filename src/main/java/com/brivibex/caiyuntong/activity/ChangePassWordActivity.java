/*
 * Lets the user change the password of the account shown in the form. The commit listener checks
 * the typed fields and opens a progress dialog. It then picks one of two signed OkHttp form posts
 * by the account type read from DBManager: changePwd sends the old and new hashes, and
 * changeSubPwd sends an id and the new hash. Both network callbacks run off the main thread and
 * report only by posting messages to mChangePwdHandler, which closes the progress dialog and shows
 * the outcome. The watcher on the confirm field also keeps the password strings in step, colors
 * that field and toggles the commit button.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.MD5;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.StringVerifyUtil;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
 * @Description: 修改密码
 */
public class ChangePassWordActivity extends BaseActivity {
    /**
     * Message.what codes passed from the network callbacks to mChangePwdHandler; they only need to
     * differ from one another.
     */
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;// 超时
    private static final int HANDLER_MASSAGE_CHANGE_SUCCESS = 1;// 成功
    private static final int HANDLER_MASSAGE_CHANGE_LOSE = 2;// 失败
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;// http错误

    /**
     * One client shared by both request methods; each submit enqueues a new Call on it.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    private RelativeLayout mrlBack;
    private Button mbtnCommit;
    private EditText metTelephone;
    private EditText metOldPwd;
    private EditText metNewPwd;
    private EditText metConfigPwd;
    private ImageView mimgBack;

    private LinearLayout mlinearAll;// 所有界面

    /**
     * Copies of the input fields taken on each commit; mPassword and mConfigPwd are also refreshed
     * by the confirm-field watcher between commits.
     */
    private String mTelephone = "";
    private String mOldPwd = "";
    private String mPassword = "";
    private String mConfigPwd = "";
    /**
     * Server message from a rejected request, written on the callback thread before the message is
     * sent, and shown by the handler only when arg1 is 2333.
     */
    private String mErrorMsg = "";

    /**
     * Set to true by the watcher once the confirm text matches the new password in full, and to
     * false when the confirm text stops being a prefix of it.
     */
    private boolean mIsPwdEqual = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // initViews must run before onClick, because onClick attaches listeners to the views that
        // initViews looks up.
        initViews();
        onClick();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mlinearAll = (LinearLayout) findViewById(R.id.change_pwd_all);
        metTelephone = (EditText) findViewById(R.id.change_pwd_telephone);
        metOldPwd = (EditText) findViewById(R.id.change_pwd_old_pwd);
        metNewPwd = (EditText) findViewById(R.id.change_pwd_new_pwd);
        metConfigPwd = (EditText) findViewById(R.id.change_pwd_config_pwd);
        mbtnCommit = (Button) findViewById(R.id.change_pwd_btn_commit);
        mimgBack = (ImageView) findViewById(R.id.change_pwd_img_back);
        // Prefills the account field from Global, so the account check on commit passes unless the
        // user clears the field.
        metTelephone.setText(Global.global_account);
    }

    private void onClick() {

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Tapping the page background hides the soft keyboard.
        mlinearAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        mimgBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mbtnCommit.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Reads all four fields fresh on each tap, so edits made after earlier watcher
                // updates are still used.
                mTelephone = metTelephone.getText().toString();
                mOldPwd = metOldPwd.getText().toString();
                mPassword = metNewPwd.getText().toString();
                mConfigPwd = metConfigPwd.getText().toString();

                // Checks run in a fixed order and stop at the first failure. For example, an old
                // password "abc12" (5 chars) stops at the old-length toast. New "abc123" with
                // confirm "abc124" passes the length checks, then reaches the strVerify rule and
                // finally the mismatch toast.
                if (mTelephone.length() > 0) {
                    if (mOldPwd.length() >= 6) {
                        if (mPassword.length() >= 6 && mConfigPwd.length() >= 6) {
                            if (!StringVerifyUtil.strVerify("pwd", mPassword)) {
                                MsgToast.toast(ChangePassWordActivity.this, "密码要同时包含数字，字母", "s");
                            } else if (!mPassword.equals(mConfigPwd)) {
                                MsgToast.toast(ChangePassWordActivity.this, "确认密码不一致", "s");
                            } else {
                                // The dialog opened here is closed only by mChangePwdHandler, so
                                // every request path below must end by sending it a message.
                                showPro(ChangePassWordActivity.this);
                                // An account type of "0" goes to changeSubPwd. Any other value,
                                // null included, goes to changePwd, because "0".equals(null) is
                                // false.
                                if ("0".equals(new DBManager(ChangePassWordActivity.this).getZHLB())) {
                                    changeSubPwd();
                                } else {
                                    changePwd();
                                }
                            }
                        } else {
                            MsgToast.toast(ChangePassWordActivity.this, "请输入正确长度新密码", "s");
                        }
                    } else {
                        MsgToast.toast(ChangePassWordActivity.this, "请输入正确长度原密码", "s");
                    }
                } else {
                    MsgToast.toast(ChangePassWordActivity.this, "请输入账号", "s");
                }
            }
        });

        metConfigPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Colors the confirm field as the user types. With new password "abc123", typing
                // "abd" is not a prefix and turns the text red, while "abc" stays gray. Nothing
                // changes while either string is empty.
                if (s.length() > 0 && mPassword.length() > 0) {
                    if (!mPassword.startsWith(s.toString())) {
                        mIsPwdEqual = false;
                        metConfigPwd.setTextColor(getResources().getColor(
                                R.color.red));
                    } else {
                        metConfigPwd.setTextColor(getResources().getColor(
                                R.color.gray));
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Re-reads the new-password field before each confirm edit, so a change to the new
                // password is picked up on the next keystroke in the confirm field.
                mPassword = metNewPwd.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mConfigPwd = metConfigPwd.getText().toString();
                // Acts only when the lengths match. With "abc123" in the new field, confirm
                // "abc123" enables the commit button, while "abc124" shows the mismatch toast and
                // disables the button. Shorter or longer confirm text leaves the button as it was.
                if (mConfigPwd.length() == mPassword.length()) {
                    if (mConfigPwd.equals(mPassword)) {
                        mIsPwdEqual = true;
                        mbtnCommit.setEnabled(true);
                    } else {
                        MsgToast.toast(ChangePassWordActivity.this, "确认密码不一致", "s");
                        mbtnCommit.setEnabled(false);
                    }
                }
            }
        });

    }

    private void changePwd() {
        // Only the MD5 hashes of the old and new passwords go into the request; the plain text
        // stays in the fields.
        String md5OldPwd = "";
        String md5NewPwd = "";
        try {
            md5OldPwd = MD5.getMD5ForUTF8(mOldPwd);
            md5NewPwd = MD5.getMD5ForUTF8(mPassword);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String md5Str = "";
        // One timestamp string feeds both the signed map and the form body, so the value that was
        // signed is the same value that is sent.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("dlzzh", mTelephone);
        map.put("dlmm", md5OldPwd);
        map.put("xdlmm", md5NewPwd);
        map.put("timestamp", timeStr);

        try {
            // The sign is built from dlzzh, dlmm, xdlmm and timestamp plus the token prefix.
            // appkey goes in the body but is not in the map passed to createSign.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dlzzh", mTelephone)
                .add("dlmm", md5OldPwd)
                .add("xdlmm", md5NewPwd)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.changePwdUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's threads, so the callbacks below touch no views and
        // only send handler messages.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // In this path a network failure is reported as HANDLER_MASSAGE_CHANGE_LOSE and
                // shows the generic failure toast; changeSubPwd reports the same case as an HTTP
                // error.
                Message msg = mChangePwdHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                mChangePwdHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only status 200 is parsed. The body's code then selects success for "1", the
                    // login-timeout path for "2", and otherwise the server's message with arg1
                    // set.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A body with no code or message key throws here, and the catch below
                            // turns that into a failure message.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
                                mChangePwdHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mChangePwdHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                // 2333 only tells the handler that mErrorMsg holds text to show;
                                // the handler compares against this exact value.
                                msg.arg1 = 2333;
                                mChangePwdHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mChangePwdHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                            mChangePwdHandler.sendMessage(msg);
                        }
                    } else {
                        // Any status other than 200, such as 500, skips parsing and shows the
                        // connection-error string.
                        Message msg = mChangePwdHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChangePwdHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mChangePwdHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                    mChangePwdHandler.sendMessage(msg);
                }
            }
        });
    }

    private void changeSubPwd() {
        String md5NewPwd = "";
        try {
            // Same flow as changePwd, but the request carries only the new password hash.
            md5NewPwd = MD5.getMD5ForUTF8(mPassword);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        // Names the account by Global.global_id instead of the typed account, so the account field
        // does not affect this request.
        map.put("id", Global.global_id);
        map.put("dlmm", md5NewPwd);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // The sign covers id, dlmm and timestamp plus the token prefix, matching the three
            // signed body fields.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("id", Global.global_id)
                .add("dlmm", md5NewPwd)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.editSubAccountPwdUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChangePwdHandler.obtainMessage();
                // Network failures in this path show the connection-error string, not the generic
                // failure toast.
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mChangePwdHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
                                mChangePwdHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mChangePwdHandler.sendMessage(msg);
                            } else {
                                // Same code mapping as changePwd: anything other than "1" or "2"
                                // shows the server's message through arg1 2333.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                msg.arg1 = 2333;
                                mChangePwdHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mChangePwdHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                            mChangePwdHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mChangePwdHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChangePwdHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Parse errors here also map to the HTTP error message, whereas changePwd
                    // reports them as a failed change.
                    Message msg = mChangePwdHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mChangePwdHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created with the activity on the main thread, so the handler is bound to the main looper and
     * handleMessage can safely use views, toasts and finish.
     */
    private Handler mChangePwdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the progress dialog before the switch, so every message, including an unknown
            // code, ends the loading state.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_CHANGE_SUCCESS:
                    MsgToast.toast(ChangePassWordActivity.this, "修改成功！", "s");
                    // Success closes this screen right after the toast.
                    finish();
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ChangePassWordActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ChangePassWordActivity.this, "登录超时，请重新登录", "s");
                    // Opens LoginActivity with mark set to 1 but does not finish this activity, so
                    // it stays below the login screen.
                    Intent intent = new Intent(ChangePassWordActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MASSAGE_CHANGE_LOSE:
                    // Without the 2333 marker, as after a network failure, an unparsable body or
                    // an exception, the fixed failure text is shown instead of mErrorMsg.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChangePassWordActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChangePassWordActivity.this, "修改失败！", "s");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns true to consume the key; other keys go to the
        // superclass and return its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
