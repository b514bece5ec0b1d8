/*
 * Collects feedback text and an optional contact, signs them with the login token and posts them
 * to the feedback endpoint. The commit click checks that content is not empty and shows the
 * progress dialog. commitFeedback builds the signed form and enqueues the OkHttp call. The
 * callback turns the reply into a Message for mFeedBackHandler, which closes the dialog and shows
 * the result or opens the login screen. mErrorMsg carries the server's text from the callback to
 * the handler.
 */
package com.brivibex.caiyuntong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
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
 * 我要反馈：反馈内容 fknr、联系方式 lxfs，签名提交
 */
public class FeedBackActivity extends BaseActivity {

    private static final int HANDLER_MASSAGE_COMMIT_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_COMMIT_LOSE = 2;
    /**
     * Sent when the server answers with code "2", read as an expired login.
     */
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    /**
     * Sent only for a non-200 HTTP status; a transport failure uses COMMIT_LOSE instead.
     */
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private RelativeLayout mrlBack;
    private EditText metContent, metContact;
    private TextView mtvCommit;
    /**
     * mErrorMsg is set in the network callback before the message is sent, and read in
     * handleMessage.
     */
    private String mContent = "", mContact = "", mErrorMsg = "";
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        metContent = (EditText) findViewById(R.id.feedback_et_content);
        metContact = (EditText) findViewById(R.id.feedback_et_contact);
        mtvCommit = (TextView) findViewById(R.id.feedback_tv_commit);

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mContent = metContent.getText().toString().trim();
                mContact = metContact.getText().toString().trim();
                // Only the content is required; an empty contact is still sent as "".
                if (mContent.length() > 0) {
                    showPro(FeedBackActivity.this);
                    commitFeedback();
                } else {
                    MsgToast.toast(FeedBackActivity.this, "请输入反馈内容", "s");
                }
            }
        });
    }

    // 提交反馈（签名）
    private void commitFeedback() {
        String md5Str = "";
        // The same timestamp string goes into the signed map and into the form, so the signature
        // covers the value actually sent.
        String timeStr = String.valueOf(System.currentTimeMillis());
        Map<String, String> map = new HashMap<String, String>();
        map.put("fknr", mContent);
        map.put("lxfs", mContact);
        map.put("timestamp", timeStr);
        try {
            // Signs fknr, lxfs and timestamp with a "token=...&" prefix; appkey is posted but not
            // part of the signed map. If encoding fails, sign stays "" and the request is still
            // sent.
            md5Str = SignToken.createSign(map, true, "token=" + Global.global_token + "&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("fknr", mContent).add("lxfs", mContact)
                .add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.yjfkUrl).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows the generic "提交失败！" toast, not the connection-error
                // text.
                mFeedBackHandler.sendEmptyMessage(HANDLER_MASSAGE_COMMIT_LOSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    mFeedBackHandler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_ERROR);
                    return;
                }
                JsonObject json = Util.getGsonObject(response.body().string());
                // Starts as a failure, so a body that does not parse to JSON shows the generic
                // toast. Code "1" means success, "2" means login timeout, and any other code shows
                // the server's message, flagged by arg1 2333.
                Message msg = mFeedBackHandler.obtainMessage(HANDLER_MASSAGE_COMMIT_LOSE);
                if (json != null) {
                    String result = json.get("code").getAsString();
                    if ("1".equals(result)) {
                        msg.what = HANDLER_MASSAGE_COMMIT_SUCCESS;
                    } else if ("2".equals(result)) {
                        msg.what = HANDLER_MASSAGE_TIMEOUT;
                    } else {
                        mErrorMsg = json.get("message").getAsString();
                        msg.arg1 = 2333;
                    }
                }
                mFeedBackHandler.sendMessage(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mFeedBackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome closes the progress dialog before acting.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_COMMIT_SUCCESS:
                    MsgToast.toast(FeedBackActivity.this, "提交成功，感谢您的反馈！", "s");
                    finish();
                    break;
                case HANDLER_MASSAGE_COMMIT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(FeedBackActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(FeedBackActivity.this, "提交失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(FeedBackActivity.this, "登录超时，请重新登录", "s");
                    // Opens login with mark 1 and does not finish, so the feedback screen stays
                    // beneath it.
                    Intent intent = new Intent(FeedBackActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(FeedBackActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
}
