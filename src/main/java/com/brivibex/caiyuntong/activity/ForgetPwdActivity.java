/*
 * Resets a forgotten password by phone number and SMS code, without a token or signature. The
 * send-code button checks the number and disables itself. It then starts a countdown thread from
 * 59 to 0 and posts the number to the SMS endpoint. The commit button checks all four fields and
 * posts phone, code and the MD5 of the new password. Network callbacks and the countdown all
 * report through mForgetHandler, which shares mShowTime and mErrorMsg with them.
 */
package com.brivibex.caiyuntong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.MD5;
import com.brivibex.caiyuntong.util.StringVerifyUtil;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 忘记密码：手机号 + 短信验证码重设密码（未登录，不签名）
 */
public class ForgetPwdActivity extends BaseActivity {

    private final static int HANDLER_MASSAGE_FORGET_SUCCESS = 1;
    private final static int HANDLER_MASSAGE_FORGET_LOSE = 2;
    /**
     * Countdown tick; it is the only message that leaves the progress dialog open.
     */
    private final static int HANDLER_MASSAGE_UPDATE_CODE_UI = 3;
    private final static int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private LinearLayout mllAll;
    private RelativeLayout mrlBack, mrlSendCode;
    private TextView mtvSendCode, mtvCommit;
    private EditText metTelephone, metCode, metPwd, metConfigPwd;
    /**
     * Last values read from the inputs. The request builders read these fields, so resetPassword
     * relies on the commit click having just refreshed them.
     */
    private String mTelephone = "", mCode = "", mPassword = "", mConfigPwd = "";
    /**
     * mShowTime is written by the countdown thread and read in the handler; mErrorMsg is written
     * by the reset callback.
     */
    private String mShowTime = "", mErrorMsg = "";
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initViews();
        onClick();
    }

    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.forget_pwd_ll_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlSendCode = (RelativeLayout) findViewById(R.id.forget_pwd_rl_send_code);
        mtvSendCode = (TextView) findViewById(R.id.forget_pwd_tv_send_code);
        mtvCommit = (TextView) findViewById(R.id.forget_pwd_btn_commit);
        metTelephone = (EditText) findViewById(R.id.forget_pwd_et_telephone);
        metCode = (EditText) findViewById(R.id.forget_pwd_et_code);
        metPwd = (EditText) findViewById(R.id.forget_pwd_et_pwd);
        metConfigPwd = (EditText) findViewById(R.id.forget_pwd_et_config_pwd);
    }

    private void onClick() {
        // Tapping the page background hides the soft keyboard.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // 发送验证码，60秒后可重发
        mrlSendCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mTelephone = metTelephone.getText().toString();
                if (StringVerifyUtil.strVerify("tel", mTelephone)) {
                    // The button is disabled before the request so repeated taps cannot send
                    // several codes. It is re-enabled only when the countdown reaches 0, whatever
                    // the SMS request returned.
                    mrlSendCode.setEnabled(false);
                    new Thread(new MyTimerThread()).start();
                    sendTelephoneMsg();
                } else {
                    MsgToast.toast(ForgetPwdActivity.this, "请输入正确手机号码", "s");
                }
            }
        });
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                mTelephone = metTelephone.getText().toString();
                mCode = metCode.getText().toString();
                mPassword = metPwd.getText().toString();
                mConfigPwd = metConfigPwd.getText().toString();
                // Checks stop at the first failure, so only one toast appears, in this order:
                // phone, non-empty code, password rules, then matching confirmation. "abc12" fails
                // on length alone, since || skips the pattern check.
                if (!StringVerifyUtil.strVerify("tel", mTelephone)) {
                    MsgToast.toast(ForgetPwdActivity.this, "请输入正确手机号码", "s");
                } else if (mCode.length() == 0) {
                    MsgToast.toast(ForgetPwdActivity.this, "请输入验证码", "s");
                } else if (mPassword.length() < 6 || !StringVerifyUtil.strVerify("pwd", mPassword)) {
                    MsgToast.toast(ForgetPwdActivity.this, "密码至少6位，要同时包含数字，字母", "s");
                } else if (!mPassword.equals(mConfigPwd)) {
                    MsgToast.toast(ForgetPwdActivity.this, "确认密码不一致", "s");
                } else {
                    showPro(ForgetPwdActivity.this);
                    resetPassword();
                }
            }
        });
    }

    /**
     * 重设密码：dlzh 手机号，dxyzm 验证码，dlmm 新密码MD5
     */
    private void resetPassword() {
        String md5Pwd = "";
        try {
            // Only the MD5 of the new password is posted; if encoding fails, dlmm is sent as "".
            md5Pwd = MD5.getMD5ForUTF8(mPassword);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("dlzh", mTelephone).add("dxyzm", mCode)
                .add("dlmm", md5Pwd).build();
        Request request = new Request.Builder().url(Constant.forgetPwdUrl).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the feedback screen, a transport failure here shows the connection-error
                // toast.
                mForgetHandler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    mForgetHandler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_ERROR);
                    return;
                }
                JsonObject json = Util.getGsonObject(response.body().string());
                // Starts as a failure, so a body that does not parse to JSON shows the generic
                // toast. Code "1" means success; any other code shows the server's message,
                // flagged by arg1 2333.
                Message msg = mForgetHandler.obtainMessage(HANDLER_MASSAGE_FORGET_LOSE);
                if (json != null) {
                    if ("1".equals(json.get("code").getAsString())) {
                        msg.what = HANDLER_MASSAGE_FORGET_SUCCESS;
                    } else {
                        mErrorMsg = json.get("message").getAsString();
                        msg.arg1 = 2333;
                    }
                }
                mForgetHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 发送验证短信
     */
    private void sendTelephoneMsg() {
        // Posts only the phone number. A network failure shows nothing. A non-200 reply shows the
        // connection-error toast and also runs closePro.
        RequestBody body = new FormBody.Builder().add("dlzh", mTelephone).build();
        Request request = new Request.Builder().url(Constant.sendCodeUrl).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    mForgetHandler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_ERROR);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mForgetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks arrive every second, so closing here would hide a dialog shown by a reset
            // request still in flight.
            if (msg.what != HANDLER_MASSAGE_UPDATE_CODE_UI) {
                closePro(); // 倒计时不关闭提交中的进度框
            }
            switch (msg.what) {
                case HANDLER_MASSAGE_FORGET_SUCCESS:
                    MsgToast.toast(ForgetPwdActivity.this, "密码重置成功！", "s");
                    finish();
                    break;
                case HANDLER_MASSAGE_FORGET_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ForgetPwdActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ForgetPwdActivity.this, "密码重置失败！请重试！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_UPDATE_CODE_UI:
                    // "0" is the last tick: it restores the plain label and re-enables the button.
                    // Other values prefix the seconds, for example "(42)" before the label.
                    if (mShowTime.equals("0")) {
                        mrlSendCode.setEnabled(true);
                        mtvSendCode.setText(getString(R.string.button_send_code));
                    } else {
                        mtvSendCode.setText("(" + mShowTime + ")" + getString(R.string.button_send_code));
                    }
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ForgetPwdActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    // 验证码倒计时，59到0，每秒一次
    class MyTimerThread implements Runnable {
        @Override
        public void run() {
            // Sends 60 ticks one second apart. Tick 59 comes right after the tap and tick 0 comes
            // about 59 seconds later.
            for (int time = 59; time >= 0; time--) {
                // mShowTime is written before each message is sent, so the handler shows the
                // current or a later value.
                mShowTime = time + "";
                mForgetHandler.sendEmptyMessage(HANDLER_MASSAGE_UPDATE_CODE_UI);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
