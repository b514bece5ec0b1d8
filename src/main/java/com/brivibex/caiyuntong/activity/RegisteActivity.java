/*
 * Runs the sign-up screen: a form whose fields are checked locally and then posted to
 * Constant.registeUrl, plus a button that asks Constant.sendCodeUrl to text a verification code to
 * the entered phone number. Network replies and a once-a-second countdown thread never touch views
 * directly. They post message codes to mRegistHandler, which closes the progress dialog, shows
 * toasts, updates the send-code label, or returns the entered credentials to the caller through
 * setResult before finishing. A global-layout listener on the decor view pushes the content area's
 * bottom margin up by the height the soft keyboard covers, and onDestroy removes it.
 */
package com.brivibex.caiyuntong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.MD5;
import com.brivibex.caiyuntong.util.StringVerifyUtil;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Field values are copied from the EditTexts into the m* strings when the user acts, and the
 * handler later reads them back, so these strings connect the UI thread, the OkHttp callbacks and
 * the timer thread.
 */
public class RegisteActivity extends BaseActivity {

    private LinearLayout mlinearAll;
    private RelativeLayout mrlSendCode, mrlAccept, mrlBack;
    private EditText metLoginAccount, metAccount, metCompany, metPeople, metTelephone, metCode, metPwd, metConfigPwd;
    private ImageView mimgAcceptClouse;
    private Button mbtnRegiste;
    private TextView mtvFWTK, mtvSendCode;
    /**
     * Filled by the register click; mPassword and mConfigPwd are also refreshed on every keystroke
     * by the two password TextWatchers.
     */
    private String mLoginAccount = "", mAccount = "", mCompany = "", mNSRSBH = "", mTelephone = "", mCode = "", mPassword = "", mConfigPwd = "";
    /**
     * Nothing in this class assigns it, so the tjrdm form field is posted as the empty string.
     */
    private String mReferrerCode = ""; // 推荐者代码
    /**
     * mShowTime is written by MyTimerThread and read by the handler; mErrorMsg is written by the
     * register callback just before it posts a failure message carrying arg1 2333.
     */
    private String mShowTime = "", mErrorMsg = "";
    /**
     * Toggled by the terms row; registration is refused while it is false.
     */
    private boolean mIsClouseCheck = false;
    /**
     * Message what-codes understood by mRegistHandler; every code except UPDATE_CODE_UI also
     * closes the progress dialog.
     */
    private final static int HANDLER_MASSAGE_REGIST_LOSE = 0;
    private final static int HANDLER_MASSAGE_REGIST_SUCCESS = 1;
    private final static int HANDLER_MASSAGE_UPDATE_CODE_UI = 3;
    private final static int HANDLER_MESSAGE_HTTP_ERROR = 99;
    /**
     * A single client is shared by the registration request and the send-code request.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private ProgressBarDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);

        // 软键盘弹出时调整内容区底部边距
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Views must be looked up before onclick() runs, because the listeners it installs
        // dereference these fields.
        initViews();
        onclick();
    }

    private void initViews() {
        mlinearAll = (LinearLayout) findViewById(R.id.registe_ll_all);

        mrlSendCode = (RelativeLayout) findViewById(R.id.registe_rl_send_code);
        mrlAccept = (RelativeLayout) findViewById(R.id.registe_rl_accept_cluse);
        mrlBack = (RelativeLayout) findViewById(R.id.back);

        metLoginAccount = (EditText) findViewById(R.id.registe_et_login_account);
        metAccount = (EditText) findViewById(R.id.registe_et_account);
        metCompany = (EditText) findViewById(R.id.registe_et_company);
        metPeople = (EditText) findViewById(R.id.registe_et_people);
        metTelephone = (EditText) findViewById(R.id.registe_et_telephone);
        metCode = (EditText) findViewById(R.id.registe_et_code);
        metPwd = (EditText) findViewById(R.id.registe_et_pwd);
        metConfigPwd = (EditText) findViewById(R.id.registe_et_config_pwd);

        mimgAcceptClouse = (ImageView) findViewById(R.id.registe_img_accept_cluse);
        mbtnRegiste = (Button) findViewById(R.id.registe_btn_registe);
        mtvFWTK = (TextView) findViewById(R.id.registe_tv_fwtk);
        mtvSendCode = (TextView) findViewById(R.id.registe_tv_send_code);
    }

    /**
     * Wires every listener; NoDoubleClickListener wraps the click handlers so they run through
     * onNoDoubleClick.
     */
    private void onclick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mlinearAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // 发送验证码
        mrlSendCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String telephone = metTelephone.getText().toString();
                // Only the length is checked here, so any 11-character input passes; the full
                // "tel" rule is applied only when registering.
                if (telephone.length() == 11) {
                    mTelephone = telephone;
                    if (Util.isOpenNetwork(RegisteActivity.this)) {
                        // The button stays disabled until the countdown posts "0", which stops
                        // repeat sends for 60 seconds.
                        mrlSendCode.setEnabled(false);
                        // The timer starts before the request and runs whatever the server
                        // replies.
                        new Thread(new MyTimerThread()).start(); // 验证码计时器
                        sendTelephoneMsg();
                    } else {
                        MsgToast.toast(RegisteActivity.this, "网络未连接！请检查网络", "s");
                    }
                } else {
                    MsgToast.toast(RegisteActivity.this, "请输入正确手机号码", "s");
                }
            }
        });
        // 同意条款
        mrlAccept.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Each tap flips the flag and swaps the checkbox image to match it.
                mIsClouseCheck = !mIsClouseCheck;
                if (mIsClouseCheck) {
                    mimgAcceptClouse.setBackground(getResources().getDrawable(R.mipmap.registe_check));
                } else {
                    mimgAcceptClouse.setBackground(getResources().getDrawable(R.mipmap.registe_normal));
                }
            }
        });
        // 服务条款
        mtvFWTK.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(RegisteActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // WebViewActivity receives the terms page address under the "URL" key.
                bundle.putString("URL", Constant.fwtkUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //注册
        mbtnRegiste.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Every field is re-read at click time, so the values posted are exactly what is
                // on screen now.
                mLoginAccount = metLoginAccount.getText().toString();
                mAccount = metAccount.getText().toString();
                mCompany = metCompany.getText().toString();
                mNSRSBH = metPeople.getText().toString();
                mTelephone = metTelephone.getText().toString();
                mCode = metCode.getText().toString();
                mPassword = metPwd.getText().toString();
                mConfigPwd = metConfigPwd.getText().toString();
                // Checks run in a fixed order and stop at the first failure with a single toast:
                // empty login account, empty name, login account format, then each remaining field
                // for emptiness, the terms flag, and finally the nsrsbh, tel and pwd formats and
                // the password match.
                if (mLoginAccount != null && mLoginAccount.length() > 0) {
                    if (mAccount != null && mAccount.length() > 0) {
                        // 判断登录账号
                        boolean valid = StringVerifyUtil.strVerify("account", mLoginAccount);
                        if (!valid) {
                            MsgToast.toast(RegisteActivity.this, "登录账号要6-20位的纯字母或数字与字母组合", "s");
                        } else {
                            if (mCompany != null && mCompany.length() > 0) {
                                if (mNSRSBH != null && mNSRSBH.length() > 0) {
                                    if (mTelephone != null && mTelephone.length() > 0) {
                                        if (mCode != null && mCode.length() > 0) {
                                            if (mPassword != null && mPassword.length() > 0) {
                                                if (mConfigPwd != null && mConfigPwd.length() > 0) {
                                                    if (mIsClouseCheck) {
                                                        valid = StringVerifyUtil.strVerify("nsrsbh", mNSRSBH);
                                                        if (!valid) {
                                                            MsgToast.toast(RegisteActivity.this, "请输入正确纳税人识别号", "s");
                                                        } else {
                                                            valid = StringVerifyUtil.strVerify("tel", mTelephone);
                                                            if (!valid) {
                                                                MsgToast.toast(RegisteActivity.this, "请输入正确手机号", "s");
                                                            } else {
                                                                valid = StringVerifyUtil.strVerify("pwd", mPassword);
                                                                if (!valid) {
                                                                    MsgToast.toast(RegisteActivity.this, "密码要同时包含数字，字母", "s");
                                                                } else if (!mPassword.equals(mConfigPwd)) {
                                                                    MsgToast.toast(RegisteActivity.this, "确认密码不一致", "s");
                                                                } else {
                                                                    // 进度条
                                                                    showPro(RegisteActivity.this);
                                                                    registUser();
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        MsgToast.toast(RegisteActivity.this, "请选择同意条款！", "s");
                                                    }
                                                } else {
                                                    MsgToast.toast(RegisteActivity.this, "请输入确认密码", "s");
                                                }
                                            } else {
                                                MsgToast.toast(RegisteActivity.this, "请输入密码", "s");
                                            }
                                        } else {
                                            MsgToast.toast(RegisteActivity.this, "请输入验证码", "s");
                                        }
                                    } else {
                                        MsgToast.toast(RegisteActivity.this, "请输入手机号", "s");
                                    }
                                } else {
                                    MsgToast.toast(RegisteActivity.this, "请输入纳税人识别号", "s");
                                }
                            } else {
                                MsgToast.toast(RegisteActivity.this, "请输入公司名称", "s");
                            }
                        }
                    } else {
                        MsgToast.toast(RegisteActivity.this, "请输入姓名", "s");
                    }
                } else {
                    MsgToast.toast(RegisteActivity.this, "请输入登录账号", "s");
                }
            }
        });

        metPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps mPassword current so the confirmation watcher compares against the latest
                // password rather than the value from the last register click.
                mPassword = metPwd.getText().toString();
            }
        });

        metConfigPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Colours the confirmation red as soon as it stops being a prefix of the password,
                // e.g. password "abc123" and typed "abd" gives red, while "abc" stays gray.
                if (charSequence.length() > 0 && mPassword.length() > 0) {
                    if (!mPassword.startsWith(charSequence.toString())) {
                        metConfigPwd.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        metConfigPwd.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mConfigPwd = metConfigPwd.getText().toString();
                // Decides only when the lengths match: an equal string enables the register
                // button, any other string of that length disables it and shows a mismatch toast.
                if (mConfigPwd.length() == mPassword.length()) {
                    if (mConfigPwd.equals(mPassword)) {
                        mbtnRegiste.setEnabled(true);
                    } else {
                        MsgToast.toast(RegisteActivity.this, "确认密码不一致", "s");
                        mbtnRegiste.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * 注册
     */
    private void registUser() {
        // If hashing throws, md5Pwd remains empty and the request is sent anyway with an empty
        // dlmm value.
        String md5Pwd = "";
        try {
            md5Pwd = MD5.getMD5ForUTF8(mPassword);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Posts a form body whose keys are the server's field names; the phone number is sent as
        // dlzh and the hashed password as dlmm.
        RequestBody body = new FormBody.Builder().add("yhmc", mAccount).add("gsmc", mCompany)
                .add("nsrsbh", mNSRSBH).add("dlzh", mTelephone).add("dlmm", md5Pwd).add("dxyzm", mCode)
                .add("tjrdm", mReferrerCode).add("dlzzh", mLoginAccount).build();
        Request request = new Request.Builder().url(Constant.registeUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call off the main thread, and OkHttp invokes these callbacks on a
        // background thread, so every outcome is sent to the handler rather than shown here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reports the generic failure message.
                Message msg = new Message();
                msg.what = HANDLER_MASSAGE_REGIST_LOSE;
                mRegistHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A status other than 200 is reported as a connection error, not as a
                    // registration failure.
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        Message msg = mRegistHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mRegistHandler.sendMessage(msg);
                    } else {
                        try {
                            // Reading the body can throw IOException, which the inner catch turns
                            // into a generic failure.
                            JsonObject mJsonObject = Util.getGsonObject(response.body().string());
                            if (mJsonObject != null) {
                                String result = mJsonObject.get("code").getAsString();
                                // The server signals success with the string "1" in "code"; any
                                // other value counts as a refusal.
                                if ("1".equals(result)) {
                                    Message msg = new Message();
                                    msg.what = HANDLER_MASSAGE_REGIST_SUCCESS;
                                    mRegistHandler.sendMessage(msg);
                                } else {
                                    Message msg = mRegistHandler.obtainMessage();
                                    // The server's own message is stored first, so it is already
                                    // in place when the handler reads it after seeing arg1 2333.
                                    mErrorMsg = mJsonObject.get("message").getAsString();
                                    msg.what = HANDLER_MASSAGE_REGIST_LOSE;
                                    // 2333 tells the handler to show mErrorMsg instead of the
                                    // generic failure text.
                                    msg.arg1 = 2333;
                                    mRegistHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = mRegistHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_REGIST_LOSE;
                                mRegistHandler.sendMessage(msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message msg = mRegistHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_REGIST_LOSE;
                            mRegistHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any other exception, such as a missing "code" key, is also reported as a
                    // generic failure, so the progress dialog always gets closed.
                    Message msg = new Message();
                    msg.what = HANDLER_MASSAGE_REGIST_LOSE;
                    mRegistHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 发送验证短信
     */
    private void sendTelephoneMsg() {
        // Only the phone number is posted; a successful reply needs no handling because the
        // countdown is already running.
        RequestBody body = new FormBody.Builder().add("dlzh", mTelephone).build();
        Request request = new Request.Builder().url(Constant.sendCodeUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // A transport failure is ignored, and the send-code button comes back only when the
            // countdown ends.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status other than 200 triggers the connection-error toast; it also runs
                // closePro, because that code is not UPDATE_CODE_UI.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    Message msg = mRegistHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mRegistHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created along with the activity on the main thread, so the no-argument Handler binds to the
     * main looper and handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mRegistHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 验证码倒计时的刷新不关注册的进度框
            if (msg.what != HANDLER_MASSAGE_UPDATE_CODE_UI) {
                closePro();
            }
            switch (msg.what) {
                case HANDLER_MASSAGE_REGIST_SUCCESS:
                    MsgToast.toast(RegisteActivity.this, "注册成功！", "s");
                    Intent intent = new Intent(RegisteActivity.this, LoginActivity.class);
                    intent.putExtra("account", mLoginAccount);
                    intent.putExtra("tel", mTelephone);
                    intent.putExtra("pwd", mPassword);
                    // Result code 1 carries the login account, phone and plain password back to
                    // the caller, so the login screen can be pre-filled.
                    setResult(1, intent);
                    finish();
                    break;
                case HANDLER_MASSAGE_REGIST_LOSE:
                    // Only failures carrying the server message use arg1 2333; others show the
                    // generic retry text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(RegisteActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(RegisteActivity.this, "注册失败！请重试！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_UPDATE_CODE_UI:
                    // At "0" the button is re-enabled and its label reset; otherwise the label
                    // gets the seconds prepended, e.g. "(59)" followed by the send-code text.
                    if (mShowTime.length() > 0 && mShowTime.equals("0")) {
                        mrlSendCode.setEnabled(true);
                        mtvSendCode.setText(getString(R.string.button_send_code));
                    } else {
                        String showStr = "(" + mShowTime + ")" + getString(R.string.button_send_code);
                        mtvSendCode.setText(showStr);
                    }
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(RegisteActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    /**
     * Counts down on its own thread, updating mShowTime and posting one UPDATE_CODE_UI message per
     * second.
     */
    class MyTimerThread implements Runnable {
        @Override
        public void run() {
            // Runs from 59 down to 0, which is 60 messages about one second apart, and only the
            // last one re-enables the button.
            for (int time = 59; time >= 0; time--) {
                mShowTime = "" + time;
                Message msg = new Message();
                msg.what = HANDLER_MASSAGE_UPDATE_CODE_UI;
                mRegistHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the layout listener from firing for this window after the activity is destroyed.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns true for back, since finish() already handled it; every other key goes to the
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the content area above the soft keyboard by giving it a bottom margin equal to the
     * hidden part of the screen.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Cached on the first layout pass, which does nothing else; later passes adjust this
        // view's margin.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getScreenHeight();
                // Screen height minus the visible frame bottom, e.g. 1920 - 1080 = 840 with the
                // keyboard up, and 1920 - 1920 = 0 once it is hidden.
                int heightDifference = screenHeight - r.bottom;
                // 边距未变时不再请求布局：否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }

                // Only RelativeLayout and LinearLayout params are updated; with any other kind the
                // margin stays as it is.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    lp.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    lp.setMargins(0, 0, 0, heightDifference);
                }

                // The new margin takes effect only after a relayout; that relayout calls this
                // listener again, and the equality check above then ends the loop.
                rootView.requestLayout();
            }
        }

        /**
         * 获取屏幕的高度
         */
        private int getScreenHeight() {
            // Returns the display's full pixel height as reported by getMetrics, which the visible
            // frame bottom is then subtracted from.
            WindowManager wm = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

}
