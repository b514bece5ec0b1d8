/*
 * Runs the login screen: a first-run guide pager, a form that logs in either by account and
 * password or by phone and SMS code, a picker for accounts that have several sub-accounts, and a
 * follow-up chat-client sign-in before MainActivity opens. OkHttp and chat callbacks run off the
 * main thread, so they only fill fields, Global values and database rows, then post a message to
 * mLoginHandler. The handler does all UI work and chains the steps: server login, then
 * processData, then loginHuanXin, then the navigation step. Row id "1" of
 * caiyuntong_default_setting holds the screen's persisted flags; getDefaultDB must run before
 * initViews reads them, and updateDefaultDB writes them back.
 */
package com.brivibex.caiyuntong.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.ViewPagerAdapter;
import com.brivibex.caiyuntong.bean.SubCompanyBean;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.popwindow.ChoseSubAccountPop;
import com.brivibex.caiyuntong.util.MD5;
import com.brivibex.caiyuntong.util.StringVerifyUtil;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements the pager listener so that swiping the guide pages keeps the dot indicator in step.
 */
public class LoginActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private LinearLayout mllAll, mllChangeSendMethod, mllNewAccount, mllPop;
    private EditText metAccount, metPwd;
    private ImageView mimgRememberPwd;
    private RelativeLayout mrlRememberPwd, mrlSendCode, mrlSendMethodCode, mrlSendMethodPwd, mrlLeading;
    private TextView mtvForgetPwd, mtvLogin, mtvSendButton, mtvMethodPwd, mtvMethodCode, mtvPwdLogin, mbtnIntoApp;
    /**
     * One dot per guide picture, taken from the children of R.id.ll; a disabled dot marks the
     * selected page.
     */
    private ImageView[] dots;
    private List<View> views;
    /**
     * Index of the dot now shown as selected; setCurDot compares against it and swaps enabled
     * states.
     */
    private int currentIndex;
    private ViewPagerAdapter vpAdapter;
    private ViewPager mViewPage;
    /**
     * Stays null until a multi-account response arrives, so every dismiss site checks for null
     * first.
     */
    private ChoseSubAccountPop mChoseSubPop = null;

    /**
     * mSubList and mSubElementList are filled together, so index i in both refers to the same
     * account; itemOnclick relies on this.
     */
    private List<SubCompanyBean> mSubList = null;
    private List<JsonElement> mSubElementList = null;

    private ScrollView mScrollView;
    /**
     * Three guide images; the length sets the pager page count, the dot count and which page
     * counts as last.
     */
    private final static int[] pics = {R.mipmap.leading01, R.mipmap.leading02, R.mipmap.leading03};
    private String mLoginAccount = "", mLoginTel = "", mStartUrl = "", mPassWord = "", mShowTime = "", mAppKey = "", mToken = "";
    /**
     * mSubAccount is stored in the zhlb column; it is read from the response on a direct login and
     * forced to "1" after a sub-account login.
     */
    private String mSubAccount = "1", mYXKHBM = "";
    private String mErrorMsg = "";
    /**
     * mIsLoginMethod true means account plus password, false means phone plus SMS code. isTimeOut
     * is set when the launching intent carries mark 1.
     */
    private boolean mIsLoginMethod = false, isLogin = false, isFirstLogin = false, isRememberPwd = false, isTimeOut = false;
    /**
     * Incremented in loginHuanXin's onError; the handler retries the chat login while it is below
     * 3.
     */
    private int mLoseNumber = 0;

    /**
     * Time of the last accepted back press, used by onKeyDown for press-twice-to-exit.
     */
    private long firstTime = 0;
    /**
     * Login presses within 800 ms of the last accepted one are dropped in the login click handler.
     */
    private long mLoginFirstClickTime = 0;
    private DBManager db;
    private final static int HANDLER_MASSAGE_LOGIN_LOSE = 0;//登陆失败
    private final static int HANDLER_MASSAGE_LOGIN_SUCCESS = 1;//登陆成功
    private final static int HANDLER_MASSAGE_UPDATE_CODE_UI = 3;//更新验证码倒计时
    private final static int HANDLER_MASSAGE_SAVE_DB_SUCCESS = 4;//保存数据完成
    private final static int HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS = 5;//登陆环信成功
    private final static int HANDLER_MASSAGE_LOGIN_HUANXIN_LOSE = 6;//登陆环信失败
    private final static int HANDLER_MASSAGE_GET_MORE_ACCOUNT_SUCCESS = 7;//获取多个账号成功
    private final static int HANDLER_MASSAGE_GET_MORE_ACCOUNT_LOSE = 8;//获取多个账号失败
    private final static int HANDLER_MESSAGE_HTTP_ERROR = 99;//网络异常

    /**
     * The chat password used both when creating a chat account and when logging into it.
     */
    private final static String DEFAULT_HUANXIN_PASSWORD = "111111";


    /**
     * Parsed body of the latest login response, written by processData on the OkHttp thread.
     */
    private JsonObject mJsonObjectLogin;

    /**
     * One client shared by every request on this screen.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Created during activity construction, so it is bound to the main looper; background
     * callbacks reach the UI only through it.
     */
    private Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MASSAGE_LOGIN_LOSE:
                    closePro();
                    // arg1 2333 marks failures for which processData put a text into mErrorMsg;
                    // every other failure shows the generic text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(LoginActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(LoginActivity.this, "登录失败！", "s");
                    }
                    // Persists the flags even after a failure, so the remember-password choice and
                    // the typed account survive.
                    updateDefaultDB();
                    if (mChoseSubPop != null) {
                        if (mChoseSubPop.isShowing()) {
                            mChoseSubPop.dismiss();
                        }
                    }
                    break;
                case HANDLER_MASSAGE_LOGIN_SUCCESS:
                    updateDefaultDB();
                    // With no khbm there is no chat account, so the chat login is skipped and the
                    // flow jumps straight to the chat-success step.
                    if (Global.global_khbm.length() == 0) {
                        Message msg1 = mLoginHandler.obtainMessage();
                        msg1.what = HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS;
                        mLoginHandler.sendMessage(msg1);
                    } else {
                        loginHuanXin();
                    }

                    break;
                case HANDLER_MASSAGE_LOGIN_HUANXIN_LOSE:
                    // Each failure raises mLoseNumber before posting, so the first attempt plus
                    // retries at counts 1 and 2 make three tries; after the third failure login
                    // continues as if chat had succeeded.
                    if (mLoseNumber < 3) {
                        loginHuanXin();
                    } else {
                        Message msg2 = mLoginHandler.obtainMessage();
                        msg2.what = HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS;
                        mLoginHandler.sendMessage(msg2);
                    }
                    break;
                case HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS:
                    if (mChoseSubPop != null) {
                        if (mChoseSubPop.isShowing()) {
                            mChoseSubPop.dismiss();
                        }
                    }
                    // Compares the raw text typed into the password field; in SMS mode that is the
                    // code.
                    if (mPassWord.equals("000000")) {
                        MsgToast.toast(LoginActivity.this, "登录成功！您使用的是初始密码000000。为了您的安全请尽快修改密码", "s");
                    } else {
                        MsgToast.toast(LoginActivity.this, "登录成功！", "s");
                    }
                    // Every path through this step ends in SAVE_DB_SUCCESS, which closes the
                    // progress dialog and navigates.
                    Message msg1 = mLoginHandler.obtainMessage();
                    msg1.what = HANDLER_MASSAGE_SAVE_DB_SUCCESS;
                    mLoginHandler.sendMessage(msg1);
                    break;
                case HANDLER_MASSAGE_UPDATE_CODE_UI:
                    closePro();
                    // mShowTime is written by MyTimerThread; "0" ends the countdown and re-enables
                    // the send button, any other value is shown as a prefix, for example "(42)"
                    // before the button text.
                    if (mShowTime.length() > 0) {
                        if (mShowTime.equals("0")) {
                            mrlSendCode.setEnabled(true);
                            mtvSendButton.setText(getString(R.string.button_send_code));
                            break;
                        }
                    }
                    String showStr = "(" + mShowTime + ")" + getString(R.string.button_send_code);
                    mtvSendButton.setText(showStr);
                    break;
                case HANDLER_MASSAGE_SAVE_DB_SUCCESS:
                    closePro();
                    // When opened with mark 1 this screen only finishes, returning to what was
                    // below it; otherwise MainActivity is started and this activity stays on the
                    // stack.
                    if (isTimeOut) {
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    break;
                case HANDLER_MASSAGE_GET_MORE_ACCOUNT_SUCCESS:
                    closePro();
                    // The picker is only built for a non-empty list. Assigning lp.flags replaces
                    // every existing window flag with FLAG_FULLSCREEN alone.
                    if (mSubList != null && mSubList.size() > 0) {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        getWindow().setAttributes(lp);
                        mChoseSubPop = new ChoseSubAccountPop(LoginActivity.this, mllPop, itemOnclick, mSubList);
                    }
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    closePro();
                    MsgToast.toast(LoginActivity.this, getString(R.string.http_connection_error), "s");
                    updateDefaultDB();
                    if (mChoseSubPop != null) {
                        if (mChoseSubPop.isShowing()) {
                            mChoseSubPop.dismiss();
                        }
                    }
                    break;
                // A failed sub-account fetch has no handling here.
                case HANDLER_MASSAGE_GET_MORE_ACCOUNT_LOSE:
                    break;
            }
        }
    };

    /**
     * Marks the tapped row, then logs in with that row's bean and its raw JSON element;
     * processData later reads the profile from that element.
     */
    AdapterView.OnItemClickListener itemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageView img = (ImageView) view.findViewById(R.id.item_sub_img_check);
            img.setBackgroundResource(R.mipmap.login_select);
            SubCompanyBean bean = mSubList.get(position);
            loginMoreAccount(bean, mSubElementList.get(position));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login);
        db = new DBManager(this);
        views = new ArrayList<View>();
        Intent intent = getIntent();
        if (intent != null) {
            // A mark extra of 1 signals a forced return to login: the chat session is logged out
            // and the success path later finishes instead of opening MainActivity.
            int isOutLogin = intent.getIntExtra("mark", 0);
            if (isOutLogin == 1) {
                isTimeOut = true;
                Util.LoginOutHuanXin();
            }
        }
        // Must precede initViews, which reads isFirstLogin, isLogin, isRememberPwd and the stored
        // account and phone.
        getDefaultDB();
        initViews();
        onClick();
    }

    private void initViews() {
        mllPop = (LinearLayout) findViewById(R.id.login_ll_pop_all);
        mrlRememberPwd = (RelativeLayout) findViewById(R.id.login_rl_remember_pwd);
        mrlSendCode = (RelativeLayout) findViewById(R.id.login_rl_send_code);
        mrlSendMethodCode = (RelativeLayout) findViewById(R.id.login_rl_login_method_code);
        mrlSendMethodPwd = (RelativeLayout) findViewById(R.id.login_rl_login_method_pwd);
        mrlLeading = (RelativeLayout) findViewById(R.id.rl_leading);
        mScrollView = (ScrollView) findViewById(R.id.login_scroll);

        mllAll = (LinearLayout) findViewById(R.id.login_linear_all);
        mllChangeSendMethod = (LinearLayout) findViewById(R.id.login_ll_change_method);
        mllNewAccount = (LinearLayout) findViewById(R.id.login_ll_registe);

        metAccount = (EditText) findViewById(R.id.login_et_telephone);
        metPwd = (EditText) findViewById(R.id.login_et_pwd);
        mimgRememberPwd = (ImageView) findViewById(R.id.login_img_remember_pwd);

        mtvForgetPwd = (TextView) findViewById(R.id.login_tv_forget_pwd);
        mtvMethodPwd = (TextView) findViewById(R.id.login_tv_method);
        mtvMethodCode = (TextView) findViewById(R.id.login_tv_method_code);
        mtvPwdLogin = (TextView) findViewById(R.id.login_tv_login_pwd);
        mtvSendButton = (TextView) findViewById(R.id.login_tv_send_code);
        mtvLogin = (TextView) findViewById(R.id.login_btn_login);
        mbtnIntoApp = (TextView) findViewById(R.id.login_btn_into_app);

        // mIsLoginMethod is never loaded from the database, so the screen always opens in SMS-code
        // mode.
        changeLoginMethod();
        if (isRememberPwd) {
            mimgRememberPwd.setBackground(getResources().getDrawable(R.drawable.selector_btn_chose));
        } else {
            mimgRememberPwd.setBackground(getResources().getDrawable(R.drawable.selector_btn_bg));
        }
        if (mLoginTel.length() > 0) {
            metAccount.setText(mLoginTel);
        }
        // On first install the guide is shown. Otherwise a stored login that is not a forced
        // return reloads the cached profile for Global.global_account, set in getDefaultDB, and
        // skips straight to MainActivity.
        if (isFirstLogin) {
            mrlLeading.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            initViewPager();
        } else {
            if (isLogin && !isTimeOut) {
                getBaseInformation();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                mrlLeading.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViewPager() {
        // Builds one full-size image page per picture; Glide fills each view asynchronously.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(mParams);
            Glide.with(this).load(pics[i]).asBitmap().into(iv);
            views.add(iv);
        }
        mViewPage = (ViewPager) findViewById(R.id.viewpage);
        vpAdapter = new ViewPagerAdapter(views);
        mViewPage.setAdapter(vpAdapter);
        mViewPage.setOnPageChangeListener(this);
        initDots();
    }

    private void onClick() {
        // Tapping empty space hides the soft keyboard.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mrlRememberPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is saved at once, so the choice persists even without a login
                // attempt.
                isRememberPwd = !isRememberPwd;
                if (isRememberPwd) {
                    mimgRememberPwd.setBackground(getResources().getDrawable(R.drawable.selector_btn_chose));
                } else {
                    mimgRememberPwd.setBackground(getResources().getDrawable(R.drawable.selector_btn_bg));
                }
                updateDefaultDB();
            }
        });
        mrlSendCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String telephone = metAccount.getText().toString();
                // After a valid phone number it is kept as mLoginTel, the button is disabled and
                // the 60-second countdown starts before the code request is sent, whatever that
                // request's result.
                if (!StringVerifyUtil.strVerify("tel", telephone)) {
                    MsgToast.toast(LoginActivity.this, "请输入正确手机号码", "s");
                    return;
                }
                mLoginTel = telephone;
                mrlSendCode.setEnabled(false);
                new Thread(new MyTimerThread()).start();
                sendTelephoneMsg();
            }
        });
        mllChangeSendMethod.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Flips between password and SMS mode and redraws the form.
                mIsLoginMethod = !mIsLoginMethod;
                changeLoginMethod();
            }
        });
        mllNewAccount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisteActivity.class);
                // Request code 1 is what onActivityResult matches to prefill the new account.
                startActivityForResult(intent, 1);
            }
        });
        mtvForgetPwd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });
        mtvPwdLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mIsLoginMethod = !mIsLoginMethod;
                changeLoginMethod();
            }
        });
        mtvLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // An extra 800 ms guard on top of NoDoubleClickListener.
                if (System.currentTimeMillis() - mLoginFirstClickTime < 800) {
                    return;
                }
                if (!Util.isOpenNetwork(LoginActivity.this)) {
                    MsgToast.toast(LoginActivity.this, "网络未连接,请检查网络", "s");
                    return;
                }
                mLoginFirstClickTime = System.currentTimeMillis();
                // The shared text box feeds mLoginAccount in password mode and mLoginTel in SMS
                // mode; the other field keeps its earlier value.
                if (mIsLoginMethod) {
                    mLoginAccount = metAccount.getText().toString();
                } else {
                    mLoginTel = metAccount.getText().toString();
                }
                mPassWord = metPwd.getText().toString();

                // An empty account only blocks password mode; SMS mode checks the phone format
                // further down.
                if (mLoginAccount == null || mLoginAccount.length() <= 0) {
                    if (mIsLoginMethod) {
                        MsgToast.toast(LoginActivity.this, "请输入登录账号!", "s");
                        return;
                    }
                }
                // The same field holds the password or the SMS code, so the message follows the
                // mode.
                if (mPassWord == null || mPassWord.length() <= 0) {
                    MsgToast.toast(LoginActivity.this, mIsLoginMethod ? "请输入密码!" : "请输入验证码!", "s");
                    return;
                }
                if (mIsLoginMethod) {
                    getLoginStatu();
                } else {
                    // Only SMS mode validates the phone format before sending.
                    if (StringVerifyUtil.strVerify("tel", mLoginTel)) {
                        getLoginStatu();
                    } else {
                        MsgToast.toast(LoginActivity.this, "请输入正确格式手机号!", "s");
                    }
                }

            }
        });
        mbtnIntoApp.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Leaving the guide writes first_install 1 through updateDefaultDB, so
                // getDefaultDB will not show the guide again.
                mrlLeading.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                updateDefaultDB();
            }
        });
    }

    /**
     * Shows progress, then posts either the account with an MD5 of the password or the phone with
     * the raw SMS code. If hashing throws, md5Pwd stays "" and that is sent.
     */
    private void getLoginStatu() {
        showPro(this);
        String md5Pwd = "";
        try {
            md5Pwd = MD5.getMD5ForUTF8(mPassWord);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (mIsLoginMethod) {
            RequestBody body = new FormBody.Builder()
                    .add("dlzzh", mLoginAccount)
                    .add("dlmm", md5Pwd)
                    .build();
            Request request = new Request.Builder().url(Constant.pwdLoginUrl).post(body).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mLoginHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isMore false makes processData take the profile from the response's
                    // notsigned object.
                    processData(response, false, null);
                }
            });
        } else {

            RequestBody body = new FormBody.Builder()
                    .add("dlzh", mLoginTel)
                    .add("dxyzm", mPassWord)
                    .build();
            Request request = new Request.Builder().url(Constant.codeLoginUrl).post(body).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mLoginHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    processData(response, false, null);
                }
            });
        }
    }

    /**
     * Sends the chosen sub-account's identifiers; the response is handled with isMore true and the
     * matching raw element.
     */
    private void loginMoreAccount(SubCompanyBean bean, JsonElement element) {
        showPro(this);
        RequestBody body = new FormBody.Builder()
                .add("khbm", bean.getKhbm())
                .add("yhmc", bean.getYhmc())
                .add("dlzzh", bean.getDlzzh())
                .add("dlzh", bean.getDlzh())
                .build();
        Request request = new Request.Builder().url(Constant.moreAccountLoginUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mLoginHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mLoginHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                processData(response, true, element);
            }
        });
    }

    /**
     * Runs on the OkHttp thread and touches no views. Code "1" loads the profile and posts
     * LOGIN_SUCCESS, "3" builds the sub-account list, "0" posts a failure with the server message;
     * other code values post no message. Any thrown exception, such as a missing key, becomes a
     * plain LOGIN_LOSE without arg1.
     */
    private void processData(Response response, boolean isMore, JsonElement element) {
        try {
            if (response.code() == 200) {
                // Any earlier chat session is logged out before a 200 response is parsed, so
                // loginHuanXin later starts fresh.
                EMClient.getInstance().logout(true);
                mJsonObjectLogin = Util.getGsonObject(response.body().string());
                if (mJsonObjectLogin != null) {
                    String result = mJsonObjectLogin.get("code").getAsString();
                    if ("1".equals(result)) {
                        JsonObject jsonNotSign;
                        // A sub-account login reads identity fields from the element picked in the
                        // list; a direct login reads the notsigned object and also takes zhlb from
                        // it.
                        if (isMore) {
                            jsonNotSign = element.getAsJsonObject();
                            mSubAccount = "1";
                        } else {
                            jsonNotSign = mJsonObjectLogin.getAsJsonObject("notsigned");
                            mSubAccount = jsonNotSign.get("zhlb").getAsString();
                        }
                        mAppKey = mJsonObjectLogin.get("appkey").getAsString();
                        // The token arrives encrypted and is decrypted before being kept in Global
                        // and saved.
                        mToken = Util.aesDecrypt(mJsonObjectLogin.get("token").getAsString());
                        Global.global_appkey = mAppKey;
                        Global.global_token = mToken;
                        Global.global_id = jsonNotSign.get("id").getAsString();
                        Global.global_khbm = jsonNotSign.get("khbm").getAsString();
                        Global.global_nsrsbh = jsonNotSign.get("nsrsbh").getAsString();
                        Global.global_yhmc = jsonNotSign.get("yhmc").getAsString();
                        Global.global_telephone = jsonNotSign.get("dlzh").getAsString();
                        Global.global_gsmc = jsonNotSign.get("gsmc").getAsString();
                        Global.global_grtx = jsonNotSign.get("grtx").getAsString();
                        Global.global_account = jsonNotSign.get("dlzzh").getAsString();

                        mYXKHBM = jsonNotSign.get("yxkhbm").getAsString();
                        String industry = jsonNotSign.get("hymc").getAsString();
                        String address = jsonNotSign.get("sfmc").getAsString();

                        // Set before the signed block so that a failure there still leaves the
                        // user logged in.
                        isLogin = true;
                        try {
                            // Reset first so that any exception inside this block, or an empty
                            // signed id, leaves the account marked unsigned.
                            Global.global_dljgbm = "";
                            Global.global_is_sign = false;
                            JsonObject jsonSign = mJsonObjectLogin.getAsJsonObject("signed");
                            Global.global_khfldm = jsonSign.get("khflDm").getAsString();
                            if (jsonSign.get("id").getAsString().length() > 0) {
                                Global.global_dljgbm = jsonSign.get("dljgBm").getAsString();
                                // Both the positional array and the keyed values carry the same
                                // company fields, with the encrypted ones decrypted, and both go
                                // to db.saveCompanyDB.
                                Object[] ogjInsert = new Object[]{
                                        Global.global_id, Global.global_telephone, jsonSign.get("gsmc").getAsString(),
                                        jsonSign.get("nsrsbh").getAsString(), Global.global_grtx,
                                        Util.aesDecrypt(jsonSign.get("frdb").getAsString()),
                                        Util.aesDecrypt(jsonSign.get("sfzhm").getAsString()),
                                        Util.aesDecrypt(jsonSign.get("bgdh").getAsString()),
                                        Util.aesDecrypt(jsonSign.get("sjhm").getAsString()),
                                        Util.aesDecrypt(jsonSign.get("czhm").getAsString()),
                                        Util.aesDecrypt(jsonSign.get("qq").getAsString()),
                                        Util.aesDecrypt(jsonSign.get("email").getAsString()), industry, address, "",
                                        Util.aesDecrypt(jsonSign.get("yyzz").getAsString()),
                                        jsonSign.get("zydm").getAsString(), Global.global_account
                                };

                                ContentValues value = new ContentValues();
                                value.put("gsmc", Global.global_gsmc);
                                value.put("nsrsbh", Global.global_nsrsbh);
                                value.put("grtx", Global.global_grtx);
                                value.put("frdb", Util.aesDecrypt(jsonSign.get("frdb").getAsString()));
                                value.put("sfzhm", Util.aesDecrypt(jsonSign.get("sfzhm").getAsString()));
                                value.put("bgdh", Util.aesDecrypt(jsonSign.get("bgdh").getAsString()));
                                value.put("sjhm", Util.aesDecrypt(jsonSign.get("sjhm").getAsString()));
                                value.put("czhm", Util.aesDecrypt(jsonSign.get("czhm").getAsString()));
                                value.put("qq", Util.aesDecrypt(jsonSign.get("qq").getAsString()));
                                value.put("email", Util.aesDecrypt(jsonSign.get("email").getAsString()));
                                value.put("industry", industry);
                                value.put("address", address);
                                value.put("yyzz", Util.aesDecrypt(jsonSign.get("yyzz").getAsString()));
                                value.put("kjbm", jsonSign.get("zydm").getAsString());
                                value.put("dlzzh", Global.global_account);
                                db.saveCompanyDB(ogjInsert, value);
                                // Set only after saveCompanyDB returns without throwing.
                                Global.global_is_sign = true;
                            }

                        } catch (Exception e) {
                            Global.global_is_sign = false;
                        }
                        // Caches the Global profile in base_information so a later launch can
                        // auto-login through getBaseInformation.
                        saveBaseInformation();
                        // A chat account named by khbm is created only when there is no earlier
                        // chat session; a HyphenateException is printed and login continues.
                        if (Global.global_khbm.length() > 0 && !EMClient.getInstance().isLoggedInBefore()) {
                            try {
                                EMClient.getInstance().createAccount(Global.global_khbm, DEFAULT_HUANXIN_PASSWORD);
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg = mLoginHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_LOGIN_SUCCESS;
                        mLoginHandler.sendMessage(msg);
                    } else if ("3".equals(result)) {
                        // Fresh lists on each response, filled in the same order so positions
                        // match.
                        mSubList = new ArrayList<>();
                        mSubElementList = new ArrayList<>();
                        JsonArray jsonArray = mJsonObjectLogin.getAsJsonArray("data");
                        for (JsonElement jsonElement : jsonArray) {
                            mSubElementList.add(jsonElement);
                            JsonObject jsonData = jsonElement.getAsJsonObject();
                            SubCompanyBean bean = new SubCompanyBean();
                            // id is read as an int and turned into text; zcrq is read as a long
                            // and formatted as yyyy-MM-dd; the other fields go through
                            // Util.getNullKey.
                            bean.setId(jsonData.get("id").getAsInt()+"");
                            bean.setCompanyName(Util.getNullKey(jsonData,"gsmc"));
                            bean.setDlzh(Util.getNullKey(jsonData,"dlzh"));
                            bean.setDlzzh(Util.getNullKey(jsonData,"dlzzh"));
                            bean.setYhmc(Util.getNullKey(jsonData,"yhmc"));
                            bean.setNsrsbh(Util.getNullKey(jsonData,"nsrsbh"));
                            bean.setKhbm(Util.getNullKey(jsonData,"khbm"));
                            bean.setZcrq(Util.getDateTime(jsonData.get("zcrq").getAsLong(), "yyyy-MM-dd"));
                            mSubList.add(bean);
                        }
                        Message msg = mLoginHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_MORE_ACCOUNT_SUCCESS;
                        mLoginHandler.sendMessage(msg);
                    } else if ("0".equals(result)) {
                        mErrorMsg = mJsonObjectLogin.get("message").getAsString();
                        Message msg = mLoginHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_LOGIN_LOSE;
                        msg.arg1 = 2333;
                        mLoginHandler.sendMessage(msg);
                    }
                } else {
                    // The body did not parse into a JSON object, so a fixed message is shown via
                    // arg1 2333.
                    mErrorMsg = "服务器错误,请联系后台进行更改";
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_LOGIN_LOSE;
                    msg.arg1 = 2333;
                    mLoginHandler.sendMessage(msg);
                }
            } else {
                // Any status other than 200 is reported as a network error.
                Message msg = mLoginHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mLoginHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = mLoginHandler.obtainMessage();
            msg.what = HANDLER_MASSAGE_LOGIN_LOSE;
            mLoginHandler.sendMessage(msg);
        }
    }

    /**
     * Creates base_information on first use, then inserts or updates one row keyed by dlzzh from
     * the Global values. The insert column list and ogjInsert must stay in the same order. dljgbm
     * is written blank for unsigned accounts.
     */
    private void saveBaseInformation() {
        if (!db.tableIsExist("base_information")) {
            String createSql = "create table base_information (appkey varchar(100),token varchar(100),nsrsbh varchar(100),khbm varchar(50),yhmc varchar(100)," +
                    "id varchar(10),tel varchar(50),gsmc varchar(100),grtx varchar(100),is_sign varchar(10),dljgbm varchar(50)," +
                    "dlzzh varchar(100),khfldm varchar(100),zhlb varchar(10),yxkhbm varchar(100) ) ";
            db.createTable(createSql);
        }
        String findSql = "select * from base_information where dlzzh= ? ";
        Cursor cursor = db.find(findSql, new String[]{Global.global_account});
        // No row for this account yet, so insert; otherwise the existing row is updated in place.
        if (cursor.getCount() == 0) {
            String insertSql = "insert into base_information (appkey, token, nsrsbh, khbm,yhmc, id, tel, gsmc, grtx, is_sign ,dljgbm ,dlzzh,khfldm,zhlb,yxkhbm) " +
                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] ogjInsert = new Object[]{
                    Global.global_appkey, Global.global_token, Global.global_nsrsbh, Global.global_khbm, Global.global_yhmc,
                    Global.global_id, Global.global_telephone, Global.global_gsmc, Global.global_grtx, Global.global_is_sign,
                    Global.global_is_sign ? Global.global_dljgbm : "", Global.global_account,
                    Global.global_khfldm, mSubAccount, mYXKHBM
            };
            db.insert(insertSql, ogjInsert);
        } else {
            ContentValues value = new ContentValues();
            value.put("appkey", Global.global_appkey);
            value.put("token", Global.global_token);
            value.put("nsrsbh", Global.global_nsrsbh);
            value.put("khbm", Global.global_khbm);
            value.put("yhmc", Global.global_yhmc);
            value.put("id", Global.global_id);
            value.put("tel", Global.global_telephone);
            value.put("gsmc", Global.global_gsmc);
            value.put("grtx", Global.global_grtx);
            value.put("is_sign", Global.global_is_sign);
            value.put("dlzzh", Global.global_account);
            value.put("khfldm", Global.global_khfldm);
            value.put("zhlb", mSubAccount);
            value.put("yxkhbm", mYXKHBM);
            if (Global.global_is_sign) {
                value.put("dljgbm", Global.global_dljgbm);
            } else {
                value.put("dljgbm", "");
            }
            db.update("base_information", value, "dlzzh=?", new String[]{Global.global_account});
        }
        cursor.close();
    }

    /**
     * Loads the cached row for Global.global_account back into Global; with no row Global is left
     * unchanged, and with several rows the last one wins. is_sign counts as signed only when it
     * reads as 1, and dljgbm is only loaded then.
     */
    private void getBaseInformation() {
        String findSql = "select * from base_information where dlzzh= ? ";
        Cursor cursor = db.find(findSql, new String[]{Global.global_account});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Global.global_appkey = cursor.getString(cursor.getColumnIndex("appkey"));
                Global.global_token = cursor.getString(cursor.getColumnIndex("token"));
                Global.global_nsrsbh = cursor.getString(cursor.getColumnIndex("nsrsbh"));
                Global.global_khbm = cursor.getString(cursor.getColumnIndex("khbm"));
                Global.global_yhmc = cursor.getString(cursor.getColumnIndex("yhmc"));
                Global.global_id = cursor.getString(cursor.getColumnIndex("id"));
                Global.global_telephone = cursor.getString(cursor.getColumnIndex("tel"));
                Global.global_gsmc = cursor.getString(cursor.getColumnIndex("gsmc"));
                Global.global_grtx = cursor.getString(cursor.getColumnIndex("grtx"));
                Global.global_khfldm = cursor.getString(cursor.getColumnIndex("khfldm"));
                Global.global_is_sign = cursor.getInt(cursor.getColumnIndex("is_sign")) == 1 ? true : false;
                if (Global.global_is_sign) {
                    Global.global_dljgbm = cursor.getString(cursor.getColumnIndex("dljgbm"));
                }
            }
        }
        cursor.close();
    }

    /**
     * Asks the server to send an SMS code to mLoginTel; only a failure or a non-200 status is
     * reported, and the success body is not read.
     */
    private void sendTelephoneMsg() {
        RequestBody body = new FormBody.Builder()
                .add("dlzh", mLoginTel)
                .build();
        Request request = new Request.Builder().url(Constant.sendCodeUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mLoginHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mLoginHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mLoginHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * With an existing chat session the flow moves straight to chat success; otherwise it logs in
     * as khbm, and both callbacks post back to the handler.
     */
    private void loginHuanXin() {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().login(Global.global_khbm, DEFAULT_HUANXIN_PASSWORD, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS;
                    mLoginHandler.sendMessage(msg);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String error) {
                    // Counted before posting so the handler sees the updated number when it
                    // decides whether to retry.
                    mLoseNumber += 1;
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_LOGIN_HUANXIN_LOSE;
                    mLoginHandler.sendMessage(msg);
                }
            });
        } else {
            Message msg = mLoginHandler.obtainMessage();
            msg.what = HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS;
            mLoginHandler.sendMessage(msg);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1 from registration switches to password mode and fills in the new account
        // and password; the tel extra is read but not used.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            String account = data.getStringExtra("account");
            data.getStringExtra("tel");
            String pwd = data.getStringExtra("pwd");
            mIsLoginMethod = true;
            changeLoginMethod();
            metAccount.setText(account);
            metPwd.setText(pwd);
        }
    }

    /**
     * Swaps the visible controls for the current mode. Password mode allows 20 masked characters
     * and refills a remembered account and password. SMS mode allows 6 visible characters, clears
     * the field and refills the last phone.
     */
    private void changeLoginMethod() {
        if (mIsLoginMethod) {
            mrlSendMethodCode.setVisibility(View.GONE);
            mrlSendCode.setVisibility(View.GONE);

            mrlSendMethodPwd.setVisibility(View.VISIBLE);
            mtvMethodPwd.setVisibility(View.GONE);
            mtvMethodCode.setVisibility(View.VISIBLE);

            metPwd.setHint(getString(R.string.button_hint_pwd));
            metPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            metPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (isRememberPwd) {
                if (mLoginAccount.length() > 0) {
                    metAccount.setText(mLoginAccount);
                    metPwd.setText(mPassWord);
                }
            }
        } else {
            mrlSendMethodCode.setVisibility(View.VISIBLE);
            mrlSendCode.setVisibility(View.VISIBLE);

            mrlSendMethodPwd.setVisibility(View.GONE);
            mtvMethodPwd.setVisibility(View.VISIBLE);
            mtvMethodCode.setVisibility(View.GONE);
            metPwd.setHint(getString(R.string.button_hint_code));
            metPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            metPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            metPwd.setText("");
            if (mLoginTel.length() > 0) {
                metAccount.setText(mLoginTel);
            }
        }
    }

    /**
     * On first run inserts row id 1 built from the fields' starting values: isLogin and
     * isRememberPwd false give "0", mStartUrl is "", and the password is "" because mIsLoginMethod
     * is false. It then reads row 1 back into the fields.
     */
    private void getDefaultDB() {
        if (!db.tableIsExist("caiyuntong_default_setting")) {
            Object[] defaultInsert = new Object[]{"1", isLogin ? "1" : "0",
                    "1", isRememberPwd ? "1" : "0", mStartUrl == null ? "" : mStartUrl, "", Global.global_account, Global.global_telephone, mIsLoginMethod ? Util.aesEncrypt(mPassWord) : ""};
            db.saveDefaultSetting(defaultInsert, null);
        }
        String findSql = "select * from caiyuntong_default_setting where id= ? ";
        Cursor cursor = db.find(findSql, new String[]{"1"});
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                int intIsLogin = cursor.getInt(cursor.getColumnIndex("is_login"));
                int intIsFirstLogin = cursor.getInt(cursor.getColumnIndex("first_install"));
                int intIsRememberPwd = cursor.getInt(cursor.getColumnIndex("is_remember_pwd"));
                String dbPwd = cursor.getString(cursor.getColumnIndex("password"));
                // The account value is read only when the column exists; otherwise mLoginAccount
                // keeps "" and Global.global_account is set to that.
                if (db.checkColumnExists("caiyuntong_default_setting", "account")) {
                    mLoginAccount = cursor.getString(cursor.getColumnIndex("account"));
                }
                Global.global_account = mLoginAccount;
                mLoginTel = cursor.getString(cursor.getColumnIndex("tel"));
                mStartUrl = cursor.getString(cursor.getColumnIndex("old_start_bg_url"));
                isLogin = intIsLogin == 0 ? false : true;
                // first_install 0 means the guide is still due; updateDefaultDB always writes 1.
                isFirstLogin = intIsFirstLogin == 0 ? true : false;
                isRememberPwd = intIsRememberPwd == 0 ? false : true;
                // The stored password is only decrypted when remember-password is on.
                if (isRememberPwd) {
                    mPassWord = Util.aesDecrypt(dbPwd);
                }
            }
        }
        cursor.close();
    }

    /**
     * Writes the current flags into row 1 when the table exists. The password is stored encrypted
     * only when remembering in password mode; for example, an SMS login with remember on stores
     * "".
     */
    private void updateDefaultDB() {
        if (db.tableIsExist("caiyuntong_default_setting")) {
            ContentValues value = new ContentValues();
            if (db.checkColumnExists("caiyuntong_default_setting", "account")) {
                value.put("account", Global.global_account);
            }
            value.put("tel", Global.global_telephone);
            value.put("is_login", isLogin ? 1 : 0);
            value.put("first_install", 1);
            value.put("is_remember_pwd", isRememberPwd ? "1" : "0");
            if (isRememberPwd && mIsLoginMethod) {
                value.put("password", Util.aesEncrypt(mPassWord));
            } else {
                value.put("password", "");
            }
            db.update("caiyuntong_default_setting", value, "id=?", new String[]{"1"});
        }
    }


    /**
     * Uses the first pics.length children of R.id.ll as dots; each gets its index as a tag so a
     * tap can jump to that page.
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[pics.length];

        for (int i = 0; i < pics.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);//都设为灰色
            dots[i].setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    int position = (Integer) v.getTag();
                    setCurView(position);
                    setCurDot(position);
                }
            });
            dots[i].setTag(i);//设置位置tag，方便取出与当前位置对应
        }

        currentIndex = 0;
        // The first dot starts selected to match the pager's first page.
        dots[currentIndex].setEnabled(false);//设置为白色，即选中状态
    }

    // 当滑动状态改变时调用
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 当当前页面被滑动时调用
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // 当新的页面被选中时调用
    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step when the user swipes.
        setCurDot(position);
    }

    /**
     * 设置当前页面的位置
     */
    private void setCurView(int position) {
        // Ignores tags outside the picture range.
        if (position < 0 || position >= pics.length) {
            return;
        }
        mViewPage.setCurrentItem(position);
    }

    private void setCurDot(int positon) {
        // Skips out-of-range positions and the page already shown. With three pictures, position 2
        // is last and shows the enter-app button; any other page hides it.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }
        if (positon == pics.length - 1) {
            mbtnIntoApp.setVisibility(View.VISIBLE);
        } else {
            mbtnIntoApp.setVisibility(View.GONE);
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
    }

    /**
     * Posts 60 ticks, from 59 down to 0, one second apart, writing mShowTime before each post so
     * the handler shows the count; the tick for 0 re-enables the send button.
     */
    class MyTimerThread implements Runnable {

        @Override
        public void run() {
            int time = 59;
            while (time >= 0) {
                mShowTime = time + "";
                Message msg = new Message();
                msg.what = HANDLER_MASSAGE_UPDATE_CODE_UI;
                mLoginHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time = time - 1;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first back press shows a toast and records the time; a second press within 2000
            // ms opens the home screen and ends the process with System.exit(0).
            if (System.currentTimeMillis() - firstTime > 2000) {
                MsgToast.toast(this, "再按一次退出应用", "s", "buttom", 0, 200);
                firstTime = System.currentTimeMillis();
            } else {
                //直接退出就行了
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                System.exit(0);
            }
            // The back event is consumed in both branches, so the default back handling never runs
            // here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableSliding() {
        // Returns false for BaseActivity's sliding hook on this screen.
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper only if onCreate got far enough to create it.
        if (db != null) {
            db.SQLiteClose();
        }
    }
}
