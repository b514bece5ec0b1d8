/*
 * Signing screen: it loads the customer's latest signing status and submits a signing application
 * from nine form fields. Both requests go through signedPost, which adds a timestamp and a
 * signature and then posts a form on OkHttp's background thread. Replies are turned into Messages
 * for mSignHandler, which runs on the main thread, closes the progress dialog and updates the
 * views. A successful submit triggers a fresh status load, so status and submit share one handler
 * and one set of failure paths.
 */
package com.brivibex.caiyuntong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.StringVerifyUtil;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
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
import okhttp3.Response;

/**
 * 我要签约：显示本客户的签约状态（getSign），提交签约申请（addSign）
 */
public class SignActivity2 extends BaseActivity {

    /**
     * These are what-codes for mSignHandler. Each request passes its own ok and lose codes to
     * signedPost, so one callback serves both requests.
     */
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_GET_LOSE = 2;
    private static final int HANDLER_MASSAGE_COMMIT_SUCCESS = 3;
    private static final int HANDLER_MASSAGE_COMMIT_LOSE = 4;
    /**
     * The timeout and HTTP-error codes are shared: either request can produce them regardless of
     * the codes it passed in.
     */
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    // 企业名称、纳税人识别号、法定代表人、身份证号、办公电话、手机、传真、QQ、邮箱，明文提交（登录回复里服务器加密返回）
    private static final String[] FIELDS = {"gsmc", "nsrsbh", "frdb", "sfzhm", "bgdh", "sjhm", "czhm", "qq", "email"};
    /**
     * This array runs in parallel with FIELDS: index i pairs a form key with its EditText id. Both
     * hold nine entries, and reordering one without the other sends values under the wrong keys.
     */
    private static final int[] FIELD_IDS = {R.id.sign_et_gsmc, R.id.sign_et_nsrsbh, R.id.sign_et_frdb,
            R.id.sign_et_sfzhm, R.id.sign_et_bgdh, R.id.sign_et_sjhm, R.id.sign_et_czhm, R.id.sign_et_qq,
            R.id.sign_et_email};

    private EditText[] metFields = new EditText[FIELDS.length];
    private TextView mtvState;
    /**
     * The network callback writes the server's error text here just before sending a message with
     * arg1 2333. The handler reads it only for that flag.
     */
    private String mErrorMsg = "";
    /**
     * One client serves both the status request and the submit request for the life of the
     * activity.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        mtvState = (TextView) findViewById(R.id.sign_tv_state);
        for (int i = 0; i < FIELDS.length; i++) {
            metFields[i] = (EditText) findViewById(FIELD_IDS[i]);
        }
        // Company name and taxpayer number are prefilled from Global; the other seven fields start
        // empty.
        metFields[0].setText(Global.global_gsmc);
        metFields[1].setText(Global.global_nsrsbh);

        findViewById(R.id.back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sign_tv_commit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                commitSign();
            }
        });
        // The status load starts as soon as the views are bound, and it shows the progress dialog
        // at once.
        getSignState();
    }

    // 签约状态
    private void getSignState() {
        // The status query sends only the customer code; signedPost adds the timestamp.
        Map<String, String> map = new HashMap<String, String>();
        map.put("khbm", Global.global_khbm);
        showPro(this);
        signedPost(Constant.SignListUrl, map, HANDLER_MASSAGE_GET_SUCCESS, HANDLER_MASSAGE_GET_LOSE);
    }

    // 校验后提交签约申请
    private void commitSign() {
        // Values are trimmed first, so input made only of spaces counts as empty.
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = metFields[i].getText().toString().trim();
        }
        // The checks run in form order and stop at the first failure with a toast. Office phone,
        // fax, QQ and email are not checked and may be sent empty.
        if (values[0].length() == 0) {
            MsgToast.toast(this, "请输入企业名称", "s");
        } else if (!StringVerifyUtil.strVerify("nsrsbh", values[1])) {
            MsgToast.toast(this, "请输入正确纳税人识别号", "s");
        } else if (values[2].length() == 0) {
            MsgToast.toast(this, "请输入法定代表人", "s");
        } else if (!StringVerifyUtil.strVerify("sfzh", values[3])) {
            MsgToast.toast(this, "请输入正确身份证号码", "s");
        } else if (!StringVerifyUtil.strVerify("tel", values[5])) {
            MsgToast.toast(this, "请输入正确手机号码", "s");
        } else {
            // The customer code plus all nine trimmed fields become the form, each under its
            // FIELDS key.
            Map<String, String> map = new HashMap<String, String>();
            map.put("khbm", Global.global_khbm);
            for (int i = 0; i < FIELDS.length; i++) {
                map.put(FIELDS[i], values[i]);
            }
            showPro(this);
            signedPost(Constant.configSignUrl, map, HANDLER_MASSAGE_COMMIT_SUCCESS, HANDLER_MASSAGE_COMMIT_LOSE);
        }
    }

    /**
     * 签名POST：map 为业务字段，加 timestamp 签名，表单另加 appkey、sign。
     * code 1 → okWhat（obj 为回复），2 → 登录超时，其他 → loseWhat 显示 message
     */
    private void signedPost(String url, Map<String, String> map, final int okWhat, final int loseWhat) {
        // If signing throws, the exception is printed and the "sign" field is sent as an empty
        // string.
        String md5Str = "";
        String timeStr = String.valueOf(System.currentTimeMillis());
        // The timestamp goes into the caller's map before signing, so the signature covers it and
        // it is also sent as a form field.
        map.put("timestamp", timeStr);
        try {
            // The token only feeds the signature input; it is never added to the form itself.
            md5Str = SignToken.createSign(map, true, "token=" + Global.global_token + "&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // appkey and sign are added after the map entries, so they are not part of the signed map.
        builder.add("appkey", Global.global_appkey).add("sign", md5Str);
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure sends loseWhat with arg1 0, which shows the generic failure
                // toast.
                mSignHandler.sendEmptyMessage(loseWhat);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 skips parsing and shows the connection-error string.
                if (response.code() != 200) {
                    mSignHandler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_ERROR);
                    return;
                }
                JsonObject json = Util.getGsonObject(response.body().string());
                // The message starts as loseWhat with arg1 0. If the body does not parse to JSON
                // it stays that way and shows the generic failure text.
                Message msg = mSignHandler.obtainMessage(loseWhat);
                if (json != null) {
                    // Code "1" carries the whole reply in obj, code "2" means the login has
                    // expired, and any other code takes the server's "message" text.
                    String result = json.get("code").getAsString();
                    if ("1".equals(result)) {
                        msg.what = okWhat;
                        msg.obj = json;
                    } else if ("2".equals(result)) {
                        msg.what = HANDLER_MASSAGE_TIMEOUT;
                    } else {
                        mErrorMsg = json.get("message").getAsString();
                        // 2333 is the flag the handler checks to show mErrorMsg instead of the
                        // fixed failure text.
                        msg.arg1 = 2333;
                    }
                }
                mSignHandler.sendMessage(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mSignHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog closes for every message type before the switch.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_SUCCESS:
                    // data 为签约申请列表，最后一条为最新；没有则未签约
                    JsonArray data = ((JsonObject) msg.obj).getAsJsonArray("data");
                    // An absent or empty "data" array leaves the status as not signed. Otherwise
                    // the "zt" value of the last element is read through Util.getNullKey.
                    String state = "未签约";
                    if (data != null && data.size() > 0) {
                        state = Util.getNullKey(data.get(data.size() - 1).getAsJsonObject(), "zt");
                    }
                    mtvState.setText("签约状态：" + state);
                    break;
                case HANDLER_MASSAGE_COMMIT_SUCCESS:
                    MsgToast.toast(SignActivity2.this, "签约申请已提交", "s");
                    // A new status load starts after a successful submit, so the dialog opens
                    // again and the label updates when that reply arrives.
                    getSignState();
                    break;
                case HANDLER_MASSAGE_GET_LOSE:
                case HANDLER_MASSAGE_COMMIT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(SignActivity2.this, mErrorMsg, "s");
                    } else {
                        // With no server text, the toast names which request failed by comparing
                        // msg.what with the status-load lose code.
                        MsgToast.toast(SignActivity2.this, msg.what == HANDLER_MASSAGE_GET_LOSE
                                ? "获取签约状态失败！" : "提交失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(SignActivity2.this, "登录超时，请重新登录", "s");
                    // LoginActivity opens with mark 1, and this screen stays on the back stack.
                    Intent intent = new Intent(SignActivity2.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(SignActivity2.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
}
