/*
 * Hosts the app's bottom-tab shell, swapping five fragments in one container as the menu items are
 * tapped, and wiring push tags and chat listeners while it lives. When Global.global_account is
 * empty on resume, a dialog collects an account, an OkHttp POST signed by SignToken saves it, and
 * the background callback reports back through mMainHandler. The handler then updates the local
 * database and Global state on the main thread. A contact map shared by the chat callback and the
 * EaseUI providers is guarded by this activity's monitor. Setup happens in onCreate and is undone
 * in onDestroy.
 */
package com.brivibex.caiyuntong.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.MyApplication;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.CommonDialog;
import com.brivibex.caiyuntong.fragment.FragmentBusinessList;
import com.brivibex.caiyuntong.fragment.FragmentCSFX;
import com.brivibex.caiyuntong.fragment.FragmentHome;
import com.brivibex.caiyuntong.fragment.FragmentMe;
import com.brivibex.caiyuntong.fragment.FragmentServe;
import com.brivibex.caiyuntong.huanxin.db.UserDao;
import com.brivibex.caiyuntong.huanxin.util.HuanXinModel;
import com.brivibex.caiyuntong.huanxin.util.SharedPreferencesUtils;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.ExampleUtil;
import com.brivibex.caiyuntong.util.LocalBroadcastManager;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.StatusBarUtil;
import com.brivibex.caiyuntong.util.StringVerifyUtil;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends BaseActivity {

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press is
     * always more than 2000 ms later and only shows the hint.
     */
    private long firstTime = 0;
    private ImageView img_menu_home;
    private TextView tv_menu_home;
    private ImageView iv_menu_csfx;
    private TextView tv_menu_csfx;
    private ImageView iv_menu_me;
    private TextView tv_menu_me;
    private ImageView iv_menu_serve;
    private TextView tv_menu_serve;
    private ImageView iv_menu_follow;
    private TextView tv_menu_follow;
    private FragmentManager mFragmentManager;
    private FragmentHome mFragment_home;
    private FragmentCSFX mFragment_csfx;
    private FragmentMe mFragment_me;
    private FragmentServe mFragment_serve;
    private FragmentBusinessList mFragment_follow_up;

    /**
     * Created once by addAccount(); onResume re-shows this instance rather than building another,
     * and the success handler dismisses it.
     */
    private CommonDialog mAddDlg;

    /**
     * Values for msg.what. Each result of the account-change request is sent to mMainHandler with
     * one of these codes.
     */
    private static final int HANDLER_MESSAGE_CHANGE_SUCCESS = 1;//操作成功
    private static final int HANDLER_MESSAGE_CHANGE_LOSE = 2;//操作失败
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;//http错误
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;//登录超时

    /**
     * Written on the OkHttp callback thread just before the failure message is sent, then read by
     * the handler on the main thread.
     */
    private String mErrorMsg = "";
    /**
     * Set from the dialog text when OK is tapped. The success branch copies it into
     * Global.global_account, so it must still hold the submitted value when the reply arrives.
     */
    private String mDLZZH = "";       //登录帐号

    private OkHttpClient mOkHttpClient = new OkHttpClient();     //okHttpClient 实例

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there even
     * though the messages are sent from OkHttp's thread. closePro comes first because every code
     * ends the progress shown by addAccount(String).
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closePro();

            switch (msg.what) {
                case HANDLER_MESSAGE_CHANGE_SUCCESS:      //登录账号修改成功
                    MsgToast.toast(MainActivity.this, "修改成功！", "s");

                    if (mAddDlg != null && mAddDlg.isShowing()) {
                        mAddDlg.dismiss();
                    }

                    // Global is updated before the database writes, so both the base_information
                    // row and updateDefaultDB use the new value.
                    Global.global_account = mDLZZH;

                    ContentValues value = new ContentValues();
                    value.put("dlzzh", Global.global_account);

                    DBManager db = new DBManager(MainActivity.this);
                    // Only the base_information row whose id equals Global.global_id is changed.
                    db.update("base_information", value, "id=?", new String[]{Global.global_id});
                    updateDefaultDB(); // 下次自动登录按默认设置里的账号找 base_information
                    break;

                case HANDLER_MESSAGE_CHANGE_LOSE:     //失败
                    // arg1 为 2333 时显示服务器返回的错误信息
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(MainActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(MainActivity.this, "修改失败！", "s");
                    }
                    break;

                case HANDLER_MASSAGE_TIMEOUT:     //登录超时
                    MsgToast.toast(MainActivity.this, "登录超时，请重新登录", "s");
                    // Opens LoginActivity with the int extra mark = 1. This activity is not
                    // finished here.
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;

                case HANDLER_MESSAGE_HTTP_ERROR:  //http错误
                    MsgToast.toast(MainActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // A "jump_order" mark opens the csfx tab and sets the static isMessageJump. Any other or
        // missing mark opens the home tab.
        String mark = getIntent().getStringExtra("mark");
        if (mark != null && "jump_order".equals(mark)) {
            isMessageJump = true;
            // Passes the layout view itself, so startup selection follows the same path as a tap.
            // It needs initViews to have run first, since clickMenu uses mFragmentManager and the
            // menu views.
            clickMenu(findViewById(R.id.ll_menu_csfx));
        } else {
            isMessageJump = false;
            clickMenu(findViewById(R.id.ll_menu_home));
        }

        //JPush
        registerMessageReceiver();

        //huanxin
        demoModel = new HuanXinModel(this);
        registerBroadcastReceiver();

        NotificationListener();
        //更新默认表信息
        updateDefaultDB();

        // 动态保存图片
        File cacheFile = new File(Constant.CHECK_PHOTO_PATH);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();//多层创建目录
        }
    }

    /**
     * Shared by the chat callback thread and the main thread. getContactList and getUserInfo are
     * synchronized methods, and the listener locks MainActivity.this, so all three use the same
     * monitor.
     */
    private Map<String, EaseUser> contactList;
    /**
     * Added to the chat manager on each onResume and removed only in onDestroy, so messages keep
     * arriving while the activity is paused.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // 消息到达
                String userName = message.getStringAttribute("nickName", "");
                // The value read here is not stored or used.
                message.getStringAttribute("userid", "");
                String userPic = message.getStringAttribute("userIcon", "");
                String hxIdFrom = message.getFrom(); // 此次消息的发送者
                EaseUser easeUser = new EaseUser(hxIdFrom);
                easeUser.setAvatar(userPic);
                easeUser.setNick(userName);
                synchronized (MainActivity.this) { // 聊天线程和主线程都读写 contactList
                    // Reloads the map from demoModel when logged in, then records or overwrites
                    // the sender keyed by its chat id. A later getUserInfo then finds the nick and
                    // avatar without a lookup.
                    contactList = getContactList();
                    contactList.put(hxIdFrom, easeUser);
                }
                UserDao dao = new UserDao(MyApplication.getInstance());
                // Each sender is also saved to the database, so the map rebuilt from demoModel can
                // include it.
                dao.saveContact(easeUser); // 保存数据库
            }
            // A notification is raised only when EaseUI reports no foreground activity and
            // Global.isOtherActivity is true. It is raised once per batch, not once per message.
            if (!EaseUI.getInstance().hasForegroundActivies() && Global.isOtherActivity) {
                EaseUI.getInstance().getNotifier().onNewMesg(messages, Global.isOtherActivity);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };


    /**
     * 添加客户端登录帐号-Dialog
     */
    private void addAccount() {
        // Neither back nor an outside touch can close the dialog. It goes away only after a valid
        // account passes the check, or when the handler or onResume dismisses it.
        mAddDlg = new CommonDialog(this, R.style.CustomDialog, R.layout.dialog_add_account);
        mAddDlg.setCancelable(false);
        mAddDlg.setCanceledOnTouchOutside(false);
        mAddDlg.show();

        //登录账号
        final EditText etAccount = (EditText) mAddDlg.findViewById(R.id.dialog_et_account);

        TextView tvOK = (TextView) mAddDlg.findViewById(R.id.dialog_add_tv_ok);
        tvOK.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDLZZH = etAccount.getText().toString().trim();

                // Only input that passes the "account" rule closes the dialog and starts the
                // request. Anything else shows a toast and leaves the dialog open for another try.
                boolean verifyId = StringVerifyUtil.strVerify("account", mDLZZH);
                if (verifyId) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mAddDlg.dismiss();
                    // Calls the String overload, which sends the account to the server.
                    addAccount(mDLZZH);
                } else {
                    MsgToast.toast(MainActivity.this, "请输入正确格式登录账号", "s");
                }
            }
        });
    }

    /**
     * 登录账号修改
     *
     * @param dlzzh 登录帐号
     */
    private void addAccount(String dlzzh) {
        // The progress shown here is closed by closePro in mMainHandler. Every path in the
        // callbacks below sends one message, so the progress is dismissed on success, on server
        // errors and on exceptions.
        showPro(MainActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        //进行md5加密
        Map<String, String> map = new HashMap<>();
        map.put("id", Global.global_id);
        map.put("dlzzh", dlzzh);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If the encoding exception occurs, md5Str keeps its initial value and the request is
            // still sent.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("id", Global.global_id)
                .add("dlzzh", dlzzh)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.changeInformationUrl)
                .post(body)
                .build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the callbacks on OkHttp's worker thread, so no view or toast work is done
        // here. Every result is handed to mMainHandler instead.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mMainHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mMainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 is reported the same way as a network failure, and
                    // the body is not read.
                    if (response.code() != 200) {
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mMainHandler.sendMessage(msg);

                        return;
                    }

                    String resultJson = response.body().string();
                    JsonObject json = Util.getGsonObject(resultJson);
                    if (json != null) {
                        // For example, {"code":"1"} leads to SUCCESS, {"code":"2"} leads to
                        // TIMEOUT, and {"code":"0","message":"x"} leads to LOSE with "x" shown. A
                        // missing "code" key throws and lands in the catch below.
                        String result = json.get("code").getAsString();
                        if ("1".equals(result)) {  //修改成功
                            Message msg = mMainHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
                            mMainHandler.sendMessage(msg);
                        } else if ("2".equals(result)) {//登录超时
                            Message msg = mMainHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_TIMEOUT;
                            mMainHandler.sendMessage(msg);
                        } else {
                            // Stored before sending, so the handler reads the server text when
                            // arg1 marks it.
                            mErrorMsg = json.get("message").getAsString();

                            Message msg = mMainHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                            msg.arg1 = 2333;
                            mMainHandler.sendMessage(msg);
                        }
                    } else {           //解析错误
                        // Util.getGsonObject returned null, meaning the body did not parse as a
                        // JSON object.
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mMainHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing "code" or "message" key or a failed body
                    // read, is reported as an HTTP error.
                    Message msg = mMainHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mMainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Copies Global.global_account and Global.global_telephone into row id "1" of
     * caiyuntong_default_setting. If the table does not exist, nothing is done. Called from
     * onCreate and after a successful account change.
     */
    private void updateDefaultDB() {
        DBManager db = new DBManager(this);

        if (db.tableIsExist("caiyuntong_default_setting")) {
            ContentValues value = new ContentValues();
            value.put("account", Global.global_account);
            value.put("tel", Global.global_telephone);

            db.update("caiyuntong_default_setting", value, "id=?", new String[]{"1"});
        }
    }

    private void initViews() {
        // The framework FragmentManager, matching the android.app fragments and transactions used
        // below.
        mFragmentManager = getFragmentManager();
        img_menu_home = (ImageView) findViewById(R.id.iv_menu_home);
        tv_menu_home = (TextView) findViewById(R.id.tv_menu_home);
        iv_menu_csfx = (ImageView) findViewById(R.id.iv_menu_csfx);
        tv_menu_csfx = (TextView) findViewById(R.id.tv_menu_csfx);
        iv_menu_me = (ImageView) findViewById(R.id.iv_menu_me);
        tv_menu_me = (TextView) findViewById(R.id.tv_menu_me);
        iv_menu_serve = (ImageView) findViewById(R.id.iv_menu_serve);
        tv_menu_serve = (TextView) findViewById(R.id.tv_menu_serve);
        iv_menu_follow = (ImageView) findViewById(R.id.iv_menu_follow);
        tv_menu_follow = (TextView) findViewById(R.id.tv_menu_follow);
    }

    /**
     * 点击底部 导航菜单
     *
     * @param v
     */
    public void clickMenu(View v) {
        // Order within one transaction: restyle the menu, hide every created fragment, then add or
        // show the chosen one. Committing once lets the switch apply as a single change.
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        int vID = v.getId();
        setMenuStyle(vID);
        hideFrament(trans);
        setFragment(vID, trans);
        trans.commit();
    }

    /**
     * 隐藏所有Fragment
     *
     * @param trans
     */
    private void hideFrament(FragmentTransaction trans) {
        // Only fragments already created are hidden. A null one was never added to the container.
        if (mFragment_home != null) {
            trans.hide(mFragment_home);
        }
        if (mFragment_csfx != null) {
            trans.hide(mFragment_csfx);
        }
        if (mFragment_me != null) {
            trans.hide(mFragment_me);
        }
        if (mFragment_serve != null) {
            trans.hide(mFragment_serve);
        }
        if (mFragment_follow_up != null) {
            trans.hide(mFragment_follow_up);
        }
    }

    /**
     * 设置选中状态
     *
     * @param vID
     */
    private void setMenuStyle(int vID) {
        // Runs on every tab change. Only the home tab also sets the status bar color explicitly.
        StatusBarUtil.transparencyBar(this);
        if (vID == R.id.ll_menu_home) {
            img_menu_home.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_home1));
            tv_menu_home.setTextColor(getResources().getColor(R.color.yellow));
            StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        } else {
            img_menu_home.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_home0));
            tv_menu_home.setTextColor(getResources().getColor(R.color.menu_nomarl));
        }

        if (vID == R.id.ll_menu_csfx) {
            iv_menu_csfx.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_indent));
            tv_menu_csfx.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            iv_menu_csfx.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_indent_normal));
            tv_menu_csfx.setTextColor(getResources().getColor(R.color.menu_nomarl));
        }

        if (vID == R.id.ll_menu_me) {
            iv_menu_me.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_me1));
            tv_menu_me.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            iv_menu_me.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_me0));
            tv_menu_me.setTextColor(getResources().getColor(R.color.menu_nomarl));
        }

        if (vID == R.id.ll_menu_serve) {
            iv_menu_serve.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_serve));
            tv_menu_serve.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            iv_menu_serve.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_serve_normal));
            tv_menu_serve.setTextColor(getResources().getColor(R.color.menu_nomarl));
        }

        if (vID == R.id.ll_menu_follow) {
            iv_menu_follow.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_follow));
            tv_menu_follow.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            iv_menu_follow.setImageDrawable(getResources().getDrawable(R.mipmap.home_bottom_follow_normal));
            tv_menu_follow.setTextColor(getResources().getColor(R.color.menu_nomarl));
        }
    }

    /**
     * 设置单击显示的Fragment
     *
     * @param vID
     * @param trans
     */
    private void setFragment(int vID, FragmentTransaction trans) {
        // Each fragment is created and added to R.id.content the first time its tab is chosen, and
        // later only shown again. Switching tabs therefore keeps each fragment's state. An id not
        // listed here leaves all fragments hidden.
        switch (vID) {
            case R.id.ll_menu_home:
                if (mFragment_home == null) {
                    mFragment_home = new FragmentHome();
                    trans.add(R.id.content, mFragment_home);
                } else {
                    trans.show(mFragment_home);
                }
                break;

            case R.id.ll_menu_serve:
                if (mFragment_serve == null) {
                    mFragment_serve = new FragmentServe();
                    trans.add(R.id.content, mFragment_serve);
                } else {
                    trans.show(mFragment_serve);
                }
                break;

            case R.id.ll_menu_csfx:
                if (mFragment_csfx == null) {
                    mFragment_csfx = new FragmentCSFX();
                    trans.add(R.id.content, mFragment_csfx);
                } else {
                    trans.show(mFragment_csfx);
                }
                break;

            case R.id.ll_menu_follow:
                if (mFragment_follow_up == null) {
                    mFragment_follow_up = new FragmentBusinessList();
                    trans.add(R.id.content, mFragment_follow_up);
                } else {
                    trans.show(mFragment_follow_up);
                }
                break;

            case R.id.ll_menu_me:
                if (mFragment_me == null) {
                    mFragment_me = new FragmentMe();
                    trans.add(R.id.content, mFragment_me);
                } else {
                    trans.show(mFragment_me);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit. For example, a press at t=10000 shows the hint and
            // stores 10000. A press at 11500 (1500 later) exits, while a press at 12500 (2500
            // later) shows the hint again.
            if ((System.currentTimeMillis() - firstTime) > 2000) {
                MsgToast.toast(MainActivity.this, "再按一次退出应用", "s", "buttom", 0, 200);
                firstTime = System.currentTimeMillis();
            } else {
                // Brings the home screen forward, then ends the process.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                System.exit(0);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }


    /**
     * isForeground is true between onResume and onPause. isMessageJump records whether onCreate
     * opened the csfx tab from the jump_order mark.
     */
    public static boolean isForeground = false;
    public static boolean isMessageJump = false;

    @Override
    protected void onResume() {
        isForeground = true;
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        //修改登录账号
        if (Global.global_account == null || Global.global_account.length() == 0) {

            if (mAddDlg == null) {
                addAccount();
            } else {
                mAddDlg.show(); // 已有的对话框再显示，不另建一个
            }
        } else {
            if (mAddDlg != null && mAddDlg.isShowing()) {
                mAddDlg.dismiss();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and onResume: the JPush message receiver, the
        // chat broadcast receiver and the message listener.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        unregisterBroadcastReceiver();

        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    // 接收自定义消息
    private MessageReceiver mMessageReceiver;
    /**
     * Action and extra keys that MessageReceiver reads from local broadcasts.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.brivibex.caiyuntong.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Builds the push tag set from up to five values: yxkhbm from base_information, khbm, dljgbm,
     * the account and zydm. Empty values are skipped, and the HashSet merges duplicates. It then
     * registers the local receiver. Global account data must already be loaded, because
     * Global.global_account is used in the query.
     */
    public void registerMessageReceiver() {
        DBManager db = new DBManager(this);
        String zydm = db.getZYDM();

        String yxkhbm = "";

        if (db.tableIsExist("base_information")) {
            if (db.checkColumnExists("base_information", "yxkhbm")) {
                // 查找登录账号对应的用户，取意向客户编码
                String findSql = "select * from base_information where dlzzh= ? ";
                // If several rows match the account, the loop leaves yxkhbm holding the last row's
                // value.
                Cursor cursor = db.find(findSql, new String[]{Global.global_account});
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        yxkhbm = cursor.getString(cursor.getColumnIndex("yxkhbm")); //意向客户编码
                    }
                }
                cursor.close();
            }
        }

        Set<String> tags = new HashSet<>();
        if (yxkhbm != null && yxkhbm.length() > 0) {
            tags.add(yxkhbm);
        }
        if (Global.global_khbm.length() > 0) {
            tags.add(Global.global_khbm);
        }

        if (Global.global_dljgbm.length() > 0) {
            tags.add(Global.global_dljgbm);
        }

        if (Global.global_account.length() > 0) {
            tags.add(Global.global_account);
        }

        if (zydm != null && zydm.length() > 0) {
            tags.add(zydm);
        }

        // 设置标签
        JPushInterface.setAliasAndTags(MyApplication.getInstance(), "", tags, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });

        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Shows a short toast of "message : <text>" plus an "extras : <text>" line when extras are not
     * empty. Broadcasts with other actions are ignored, and exceptions are swallowed.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    Toast.makeText(MainActivity.this, showMsg.toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    //=========================== huanxin ================================
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private HuanXinModel demoModel = null;

    /**
     * Listens on the local manager for three actions. The receiver's body takes no action for any
     * of them.
     */
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("refresh_group_money_action");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_group_changed")) {
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * unregister broadcast receiver
     */
    private void unregisterBroadcastReceiver() {
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Installs the EaseUI notification text provider and user profile provider. Both resolve users
     * through getUserInfo, so they share the contact map.
     */
    private void NotificationListener() {
        //初始化内容
        EaseUI.getInstance().getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return 0;
            }

            @Override
            public String getDisplayedText(EMMessage message) {

                String ticker = EaseCommonUtils.getMessageDigest(message, MyApplication.getInstance());
                if (message.getType() == EMMessage.Type.TXT) {
                    // Bracketed tokens of 2 or 3 characters become "[表情]" in text messages. For
                    // example, "hi[:)]" becomes "hi[表情]".
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                // The notification reads "nick: text" when a user is resolved, otherwise
                // "senderId: text".
                EaseUser easeUser = getUserInfo(message.getFrom());
                if (easeUser != null) {
                    return getUserInfo(message.getFrom()).getNick() + ": " + ticker;
                } else {
                    return message.getFrom() + ": " + ticker;
                }
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                return null; // return null to use default value
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // Single chats use the sender as userId with chatType 1. Any other chat uses the
                // message target with chatType 2 for group chats and 3 for anything else.
                Intent intent = new Intent(MyApplication.getInstance(), ChatActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // single chat message
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", 1);
                } else { // group chat message
                    // message.getTo() is the group id
                    intent.putExtra("userId", message.getTo());
                    if (chatType == EMMessage.ChatType.GroupChat) {
                        intent.putExtra("chatType", 2);
                    } else {
                        intent.putExtra("chatType", 3);
                    }

                }
                return intent;
            }
        });

        //初始化通讯录的属性
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
    }

    /**
     * The current user is built from saved nickName and userIcon, falling back to Global values.
     * Others are looked up in contactList, and on a miss the map is reloaded first. An unknown
     * user gets a new EaseUser with its initial letter set. A known user without an avatar has its
     * nick replaced by the username.
     */
    private synchronized EaseUser getUserInfo(String username) {
        // To get instance of EaseUser, here we get it from the user
        // list in memory
        EaseUser user = null;
        String name = EMClient.getInstance().getCurrentUser();
        if (username.equals(name)) {
            EaseUser easeUser = new EaseUser(username);
            easeUser.setAvatar((String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "userIcon", Global.global_grtx));
            easeUser.setNick((String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "nickName", Global.global_gsmc));
            user = easeUser;
        } else {
            if (contactList != null && contactList.containsKey(username)) {
                user = contactList.get(username);
            } else {
                contactList = getContactList();
                user = contactList.get(username);
            }
            if (user == null) {
                user = new EaseUser(username);
                EaseCommonUtils.setUserInitialLetter(user);
            } else {
                if (TextUtils.isEmpty(user.getAvatar())) {
                    user.setNick(user.getUsername());
                }
            }
        }
        return user;
    }

    /**
     * When logged in, contactList is replaced by demoModel's map on every call. If the field is
     * still null, a new empty Hashtable is returned without being stored, so callers never get
     * null.
     */
    public synchronized Map<String, EaseUser> getContactList() {
        if (isLoggedIn()) {
            contactList = new HashMap<>();
            contactList = demoModel.getContactList();
        }
        if (contactList == null) {
            return new Hashtable<>();
        }
        return contactList;
    }

    /**
     * Delegates to the chat client's record of a previous login. getContactList uses this to
     * decide whether to reload contacts.
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }
}
