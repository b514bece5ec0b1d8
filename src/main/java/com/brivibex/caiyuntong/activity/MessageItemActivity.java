/*
 * Shows one message's HTML body in a WebView and, when a message id comes with it, tells the
 * server that the message was read. onCreate reads the msg_content and msg_id extras into fields.
 * initViews then loads the content, onClick wires the back button, and updateMsgReadStatu posts a
 * signed form in the background. The back button and the hardware back key both set result code 2
 * before finishing, so a caller that started this screen for a result sees the same code either
 * way.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessageItemActivity extends BaseActivity {

    private RelativeLayout mrlBack;

    private WebView mWebView;
    private WebSettings mWebSettings;
    private String mContent = "";
    /**
     * Both fields are filled from the launching intent's extras in onCreate. When msg_id is absent
     * this becomes null and the read update is skipped.
     */
    private String mMsgId = "";

    private OkHttpClient mOkHttpClient = new OkHttpClient();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item);
        Bundle bundle = getIntent().getExtras();
        mContent = bundle.getString("msg_content");
        mMsgId = bundle.getString("msg_id");
        initViews();
        onClick();
        // A null or empty id means no server call. For example, a launch that carries only
        // msg_content just shows the page.
        if(mMsgId != null && mMsgId.length() > 0){
            updateMsgReadStatu();
        }

    }

    private void initViews(){
        mrlBack = (RelativeLayout)findViewById(R.id.back);
        mWebView = (WebView)findViewById(R.id.msg_webview);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // Online, pages follow the normal cache rules. Offline, cached copies are used even when
        // stale, and the network is tried only when nothing is cached.
        if (Util.isOpenNetwork(this)) {
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setTextSize(WebSettings.TextSize.LARGEST);
        mWebSettings.setSupportZoom(true); // 支持缩放
        mWebSettings.setBuiltInZoomControls(true); // 启用内置缩放装置
        mWebSettings.setDisplayZoomControls(false); // 禁用界面缩放按钮

        mWebView.loadData(mContent, "text/html; charset=UTF-8", null); // 这种写法可以正确解码
        // Returning true after loading the URL in this same view keeps tapped links inside this
        // screen instead of handing them to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 在屏幕中加载H5网页
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void onClick(){
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setResult(2);
                finish();
            }
        });
    }

    /**
     * The sign covers only ggid and timestamp, with the token passed in as a "token=...&" prefix.
     * appkey is sent in the form but left out of the signed map. If signing throws, sign stays
     * empty and the request is still sent. The call is enqueued, so onCreate does not wait for it.
     */
    private void updateMsgReadStatu(){
        String sign = "";
        long time = System.currentTimeMillis();
        final String localTime = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ggid", mMsgId);
        map.put("timestamp", localTime);

        try {
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("ggid", mMsgId)
                .add("appkey", Global.global_appkey)
                .add("timestamp", localTime)
                .add("sign", sign)
                .build();

        Request request = new Request.Builder().url(Constant.updateTZTGUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult(2);
            finish();
        }
        // Back is consumed (true) after finishing. Every other key falls through to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
