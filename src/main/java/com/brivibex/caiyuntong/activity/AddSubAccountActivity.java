/*
 * Lets the signed-in user create a sub-account. The save button checks the entered login account
 * and name, then posts a signed form with the parent account, the new account, a hashed initial
 * password and the name. The OkHttp callback runs off the main thread and only posts a what-code
 * to mSetingHandler; when the server sends error text, it is stored in mErrorMsg first. The
 * handler closes the progress dialog, then on success sets result code 2 and finishes. On failure
 * it shows a toast, and on session timeout it opens the login screen.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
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

public class AddSubAccountActivity extends BaseActivity{

    /**
     * What-codes switched on in mSetingHandler. A LOSE message with arg1 2333 means mErrorMsg
     * holds server text.
     */
    private static final int HANDLER_MASSAGE_ADD_SUB_ACCOUNT_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_ADD_SUB_ACCOUNT_LOSE = 2;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    private EditText metAccount;
    private EditText metName;
    private TextView mtvSave;

    /**
     * mAccount and mName are captured at save time, so the request uses exactly the values that
     * passed validation. mErrorMsg is written on the callback thread before its message is posted,
     * then read by the handler.
     */
    private String mAccount = "";
    private String mName = "";
    private String mErrorMsg = "";

    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_account);

        initView();
        onClick();
    }

    private void initView(){
        mrlBack = (RelativeLayout)findViewById(R.id.back);
        mllAll = (LinearLayout)findViewById(R.id.add_ll_all);
        metAccount = (EditText)findViewById(R.id.login_et_account);
        metName = (EditText)findViewById(R.id.login_et_name);
        mtvSave = (TextView)findViewById(R.id.add_tv_save);
    }

    private void onClick(){
        mrlBack.setOnClickListener(new NoDoubleClickListener(){
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Tapping the outer layout hides the soft keyboard, so touching outside the inputs
        // dismisses it.
        mllAll.setOnClickListener(new NoDoubleClickListener(){
            @Override
            protected void onNoDoubleClick(View v) {
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mtvSave.setOnClickListener(new NoDoubleClickListener(){
            @Override
            protected void onNoDoubleClick(View v) {
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mAccount = metAccount.getText().toString();
                mName = metName.getText().toString();
                // Only the first failing rule is reported. With both an invalid account and an
                // invalid name, only the account hint appears, and addSubAccount runs only when
                // both checks pass.
                if(!StringVerifyUtil.strVerify("account",mAccount)){
                    MsgToast.toast(AddSubAccountActivity.this, "登录账号要6-20位的纯字母或数字与字母组合", "s");
                }else if(!StringVerifyUtil.strVerify("name",mName)){
                    MsgToast.toast(AddSubAccountActivity.this, "请输入正确格式姓名", "s");
                }else{
                    addSubAccount();
                }
            }
        });
    }

    private void addSubAccount(){
        // The dialog is closed by mSetingHandler, and each path in both callbacks posts exactly
        // one message.
        showPro(AddSubAccountActivity.this);
        String md5Str = "";
        String mdPwd = "";
        try {
            // Every sub-account gets the MD5 digest (UTF-8) of the same fixed initial password,
            // and only the digest goes into the form. If hashing fails, mdPwd stays empty, and
            // that empty value is both signed and sent.
            mdPwd = MD5.getMD5ForUTF8("000000");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The four account fields and timestamp are signed together with the session-token prefix,
        // while appkey is sent unsigned.
        Map<String, String> map = new HashMap<String, String>();
        map.put("fzh", Global.global_account);
        map.put("dlzzh", mAccount);
        map.put("dlmm", mdPwd);
        map.put("khmc", mName);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("fzh", Global.global_account)
                .add("dlzzh", mAccount)
                .add("dlmm", mdPwd)
                .add("khmc", mName)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        final Request request = new Request.Builder()
                .url(Constant.addSubAccountUrl)
                .post(body)
                .build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败
                Message msg = mSetingHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mSetingHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    if(response.code() == 200){
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if(json != null){
                            String result = json.get("code").getAsString();
                            // Code "1" is success and "2" is session timeout. Any other code reads
                            // "message". If that field is missing, get returns null and the throw
                            // is caught below as HTTP_ERROR instead of showing server text.
                            if("1".equals(result)){
                                Message msg = mSetingHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUB_ACCOUNT_SUCCESS;
                                mSetingHandler.sendMessage(msg);
                            }else if("2".equals(result)){
                                //登录超时
                                Message msg = mSetingHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mSetingHandler.sendMessage(msg);
                            }else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mSetingHandler.obtainMessage();
                                // This marker makes the handler show mErrorMsg. obtainMessage
                                // otherwise leaves arg1 at 0, so the null-JSON branch below gets
                                // the generic retry text.
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_ADD_SUB_ACCOUNT_LOSE;
                                mSetingHandler.sendMessage(msg);
                            }
                        }else{
                            Message msg = mSetingHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_SUB_ACCOUNT_LOSE;
                            mSetingHandler.sendMessage(msg);
                        }
                    }else{
                        Message msg = mSetingHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mSetingHandler.sendMessage(msg);
                    }
                }catch (Exception e) {
                    // Any exception, including a malformed body or missing fields, is shown as a
                    // connection error.
                    Message msg = mSetingHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mSetingHandler.sendMessage(msg);
                }
            }
        });
    }

    private Handler mSetingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_ADD_SUB_ACCOUNT_SUCCESS:
                    MsgToast.toast(AddSubAccountActivity.this, "添加子账号成功", "s");
                    // Result code 2 is set before finish, so it is the result returned when this
                    // activity ends.
                    setResult(2);
                    finish();
                    break;
                case HANDLER_MASSAGE_ADD_SUB_ACCOUNT_LOSE:
                    if(msg.arg1 == 2333){
                        MsgToast.toast(AddSubAccountActivity.this, mErrorMsg, "s");
                    }else{
                        MsgToast.toast(AddSubAccountActivity.this, "添加子账号失败，请重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    //登录超时
                    MsgToast.toast(AddSubAccountActivity.this, "登录超时，请重新登录", "s");
                    // Login opens with mark 1, and this screen is not finished.
                    Intent intent = new Intent(AddSubAccountActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(AddSubAccountActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes and consumes the event, while other keys fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
