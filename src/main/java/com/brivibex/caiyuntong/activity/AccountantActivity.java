/*
 * Shows the bookkeeper linked to the signed-in user. It reads the bookkeeper code from the local
 * company_information table, posts it in a signed form request, and fills the name, phone and
 * avatar from the reply. The OkHttp callback runs off the main thread, so it only stores parsed
 * fields and posts a what-code to mAccountantHandler, which updates views or shows toasts on the
 * main thread. getDBKJBM must run before getAccountant because the request sends mAccountantBM.
 * The phone and chat rows appear only for signed users and act on the loaded fields.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.GlideCircleTransform;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AccountantActivity extends BaseActivity{

    /**
     * What-codes posted from the HTTP callback and switched on in mAccountantHandler.
     */
    private static final int HANDLER_MASSAGE_GET_ACCOUNTANT_SUCCESS = 0;
    private static final int HANDLER_MASSAGE_GET_ACCOUNTANT_LOSE = 1;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    private RelativeLayout mrlBack;
    private RelativeLayout mrlAccountantTel;
    private RelativeLayout mrlAccountantMail;
    private ImageView  mimgLogo;
    private TextView mtvName;
    private TextView mtvTel;
    private TextView mtvMail;

    /**
     * Written on the OkHttp callback thread and read by the handler on the main thread. The
     * success message is posted only after all three reply fields are assigned, so the handler
     * sees them together.
     */
    private String mAccountantName = "";
    private String mAccountantTX = "";
    private String mAccountantTel = "";
    /**
     * Comes from the local database rather than the reply, and stays empty when no table or
     * matching row is found.
     */
    private String mAccountantBM = "";

    /**
     * Each getAccountant call enqueues a new call on this one client.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accountant);

        // Views must be bound before onClick attaches listeners. getDBKJBM must fill mAccountantBM
        // before getAccountant builds its request, or an empty code is sent.
        initViews();
        onClick();
        getDBKJBM();
        getAccountant();
    }

    private void initViews(){
        mrlBack=(RelativeLayout)findViewById(R.id.back);
        mrlAccountantTel = (RelativeLayout)findViewById(R.id.accountant_rl_tel);
        mrlAccountantMail = (RelativeLayout)findViewById(R.id.accountant_rl_mail);
        mimgLogo = (ImageView)findViewById(R.id.accountant_img_logo);
        mtvName = (TextView)findViewById(R.id.accountant_tv_name);
        mtvTel = (TextView)findViewById(R.id.accountant_tv_tel);
        mtvMail = (TextView)findViewById(R.id.accountant_tv_mail);
        // Hidden rows use GONE, so an unsigned user has no way to reach dialing or chat.
        if(Global.global_is_sign){
            //签约用户
            mrlAccountantTel.setVisibility(View.VISIBLE);
            mrlAccountantMail.setVisibility(View.VISIBLE);
        }else{
            //未签约用户
            mrlAccountantTel.setVisibility(View.GONE);
            mrlAccountantMail.setVisibility(View.GONE);
        }
    }

    private void onClick(){
        mrlBack.setOnClickListener(new NoDoubleClickListener(){
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mrlAccountantTel.setOnClickListener(new NoDoubleClickListener(){
            @Override
            protected void onNoDoubleClick(View v) {
                // This stays empty until a successful reply has been decrypted, so a tap before
                // loading or after a failure does nothing. ACTION_DIAL only opens the dialer with
                // the number filled in and places no call itself.
                if(!TextUtils.isEmpty(mAccountantTel)){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mAccountantTel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        mrlAccountantMail.setOnClickListener(new NoDoubleClickListener(){
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent=new Intent(AccountantActivity.this,WebViewActivity.class);
                Bundle bundle = new Bundle();
                // Each global goes through Objects.toString with an empty default before
                // Uri.encode. A null global becomes an empty parameter instead of the text null,
                // and characters such as & or spaces cannot break the query string.
                String chatPath = "https://im.example/imPhoneList.jsp?lzdm="+ Uri.encode(Objects.toString(Global.global_khbm, ""))+"&jgbm="+
                        Uri.encode(Objects.toString(Global.global_dljgbm, ""))+"&dlzh="+Uri.encode(Objects.toString(Global.global_account, ""))+"&logo="+Uri.encode(Objects.toString(Global.global_grtx, ""))+"&name="+Uri.encode(Objects.toString(Global.global_yhmc, ""))+"&code=0";
                Log.e("lala: ",chatPath);
                bundle.putString("URL",chatPath);
                bundle.putBoolean("isChat",true);
                bundle.putString("title","会话");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void getAccountant(){
        // The progress dialog opened here is closed by mAccountantHandler, and each path in both
        // callbacks posts exactly one message.
        showPro(AccountantActivity.this);
        // cursor.getString returns null for a SQL NULL kjbm. Turning it into an empty string keeps
        // null out of both the signed map and the form body.
        if (mAccountantBM == null) {
            mAccountantBM = "";
        }
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("kjbm", mAccountantBM);
        map.put("timestamp", timeStr);
        try {
            // The sign is built from the map (kjbm and timestamp) plus a token= prefix holding the
            // session token, while appkey is added to the form unsigned. If encoding fails, the
            // sign stays empty and the request is still sent.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("kjbm", mAccountantBM)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        final Request request = new Request.Builder()
                .url(Constant.getAccountantUrl)
                .post(body)
                .build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAccountantHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_ACCOUNTANT_LOSE;
                mAccountantHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // Routing works as follows. A non-200 status gives HTTP_ERROR and an
                    // unparsable body gives LOSE. Code "1" stores the fields and then sends
                    // SUCCESS, code "2" gives TIMEOUT, and any other code gives LOSE. For example,
                    // a 200 reply with code "0" shows the no-data toast.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A missing "code", "data", kjmc, ygtx or sjhm makes get return null,
                            // and the next call throws. A failing aesDecrypt throws as well. The
                            // catch turns all of these into LOSE.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject jsonData = json.getAsJsonObject("data");
                                mAccountantName = jsonData.get("kjmc").getAsString();
                                mAccountantTX = jsonData.get("ygtx").getAsString();
                                // The phone number arrives encrypted and is decrypted before it is
                                // stored for display and dialing.
                                mAccountantTel = Util.aesDecrypt(jsonData.get("sjhm").getAsString());

                                Message msg = mAccountantHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_ACCOUNTANT_SUCCESS;
                                mAccountantHandler.sendMessage(msg);
                            } else if("2".equals(result)){
                                //登录超时
                                Message msg = mAccountantHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mAccountantHandler.sendMessage(msg);
                            } else {
                                Message msg = mAccountantHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_ACCOUNTANT_LOSE;
                                mAccountantHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAccountantHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_ACCOUNTANT_LOSE;
                            mAccountantHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mAccountantHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mAccountantHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mAccountantHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_ACCOUNTANT_LOSE;
                    mAccountantHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取用户绑定的代理记账信息
     */
    private void getDBKJBM() {
        DBManager db = new DBManager(AccountantActivity.this);
        // There are three outcomes. If the table is missing, the field is reset to empty. If the
        // table exists without a kjbm column, nothing is read and the field keeps its initial
        // empty string. If the column exists, the loop keeps the last matching row, so with rows A
        // then B the code sent is B.
        if (db.tableIsExist("company_information")) {
            if (db.checkColumnExists("company_information", "kjbm")) {
                String findSql = "select kjbm from company_information where dlzzh = ?";
                Cursor cursor = db.find(findSql, new String[]{Global.global_account});
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        mAccountantBM = cursor.getString(cursor.getColumnIndex("kjbm"));
                    }
                }
                cursor.close();
            }
        } else {
            mAccountantBM = "";
        }
        // The database is closed on every path, after the cursor when one was opened.
        db.SQLiteClose();
    }

    /**
     * Created on the activity's main thread, so all view updates and toasts happen here rather
     * than in the OkHttp callback.
     */
    private Handler mAccountantHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before the switch, so it goes away even for a what-code the
            // switch does not list.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_ACCOUNTANT_SUCCESS:
                    // An empty name leaves the layout's text in place, while an empty phone shows
                    // a fixed placeholder text.
                    if (!TextUtils.isEmpty(mAccountantName)) {
                        mtvName.setText(mAccountantName);
                    }
                    if (!TextUtils.isEmpty(mAccountantTel)) {
                        mtvTel.setText(mAccountantTel);
                    } else {
                        mtvTel.setText("暂无");
                    }
                    // The avatar is cropped to a circle and its source data cached on disk.
                    if (!TextUtils.isEmpty(mAccountantTX) && !isDestroyed()) { // 已离开的界面不再加载头像
                        Glide.with(AccountantActivity.this)
                                .load(mAccountantTX)
                                .transform(new GlideCircleTransform(AccountantActivity.this,0, getResources().getColor(R.color.transparent)))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(mimgLogo);
                    }
                    break;
                case HANDLER_MASSAGE_GET_ACCOUNTANT_LOSE:
                    MsgToast.toast(AccountantActivity.this, "暂无数据", "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(AccountantActivity.this, "登录超时，请重新登录", "s");
                    // Login opens with mark 1 while this activity stays on the back stack, because
                    // it is not finished here.
                    Intent intent = new Intent(AccountantActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(AccountantActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes and consumes the event by returning true. Every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }



}
