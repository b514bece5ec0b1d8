/*
 * Shows the page named by the intent extras in a WebView under a header with a back button. The
 * header button and the hardware back key both step back through page history and close the screen
 * when there is none. Public methods shift the WebView up by a keyboard height, shift it back
 * down, and set its height. These share isUp, heightKeyboard and navigationBarHeight, so each down
 * shift undoes the matching up shift. onDestroy blanks and detaches the WebView before destroying
 * it.
 */
package com.brivibex.caiyuntong.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.AndroidBug5497Workaround;
import com.brivibex.caiyuntong.util.NavUtils;
import com.brivibex.caiyuntong.util.Util;

public class WebViewActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private WebView mwebAboutMe;
    private WebSettings mWebSettings;
    private String mShowUrl = "";
    private String mTitleName = "";
    /**
     * Comes from the "isChat" extra. It turns on the extra chat web settings and keeps the passed
     * title instead of the page title.
     */
    private boolean isChat = false;

    /**
     * Filled in by setWebHeight; webAboutMeUp subtracts it when measuring the keyboard.
     */
    private int navigationBarHeight;
    /**
     * Distance the WebView is shifted for the keyboard. It is computed once, on the first
     * webAboutMeUp, and reused for every later up and down shift.
     */
    private int heightKeyboard = 0;
    /**
     * True while the WebView is shifted up. Back navigation shifts it down first.
     */
    private boolean isUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        AndroidBug5497Workaround.assistActivity(this);
        // The extras "URL", "title" and "isChat" set the page, the header text and the chat
        // settings.
        Bundle bundle = getIntent().getExtras();
        mShowUrl = bundle.getString("URL");
        mTitleName = bundle.getString("title");
        isChat = bundle.getBoolean("isChat");
        initViews();
        onClick();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.web_title);
        // An empty or missing title leaves the layout's default header text.
        if (mTitleName != null && mTitleName.length()>0){
            mtvTitle.setText(mTitleName);
        }
        mwebAboutMe = (WebView) findViewById(R.id.about_me_webview);
        mWebSettings = mwebAboutMe.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // The cache mode is chosen once, from the network state at creation.
        if (Util.isOpenNetwork(this)){
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式，有网就用网，没网就用缓存
        }else {
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        }
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);

        if (isChat){
            //允许执行JS
            mwebAboutMe.getSettings().setJavaScriptEnabled(true);
            //允许JS直接打开窗口
            mwebAboutMe.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mwebAboutMe.getSettings().setDomStorageEnabled(true);
            int fontSize = 100;
            //设置WebView文本缩放的百分比。 默认值为 100.
            mwebAboutMe.getSettings().setTextZoom(fontSize);
        }
        //设置WebView文本缩放的百分比。 默认值为 100.
        int fontSize = 100;
        mwebAboutMe.getSettings().setTextZoom(fontSize);
        //设置支持缩放  默认值为false。
        mwebAboutMe.getSettings().setSupportZoom(true);

        mwebAboutMe.loadUrl(mShowUrl);
        Log.e("lala: ",mShowUrl);
        mwebAboutMe.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //当从一个页面跳转到另一个页面时，目标页面通过webview显示出来，而不是别的浏览器
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void onClick(){
        // Same navigation as the hardware back key. It steps back in history, shifting the view
        // down first if it is up, or closes the screen when there is no history.
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mwebAboutMe.canGoBack()){
                    if (isUp){
                        webAboutMeDown();
                    }
                    mwebAboutMe.goBack();
                }else {
                    finish();
                }
            }
        });

        /***
         * 监听网页标题和加载进度
         */
        mwebAboutMe.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // In chat mode the header keeps the title from the intent.
                if (!isChat){
                    System.out.println("标题在这里");
                    //显示网页标题
                    mtvTitle.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if(newProgress<100){
                    String progress = newProgress+"%";
                }else if(newProgress == 100){
                    String progress = newProgress+"%";
                }
            }
        });

        mwebAboutMe.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("开始加载了");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * 按下返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both back branches return true, so the back key is always consumed here. Other keys go
        // to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebAboutMe.canGoBack()) {
            if (isUp){
                webAboutMeDown();
            }
            mwebAboutMe.goBack(); //goBack()表示返回WebView的上一页面
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Loads a blank page and clears history, then removes the view from its parent before
        // destroy(). All of this happens before super.onDestroy().
        if (mwebAboutMe != null) {
            mwebAboutMe.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mwebAboutMe.clearHistory();
            ((ViewGroup) mwebAboutMe.getParent()).removeView(mwebAboutMe);
            mwebAboutMe.destroy();
            mwebAboutMe=null;
        }
        super.onDestroy();
    }

    /**
     * 键盘弹出
     */
    public void webAboutMeUp(int heightDifference){
        // Shifts only when there is page history. On the first page nothing moves and isUp keeps
        // its value.
        if (mwebAboutMe.canGoBack()){
            isUp = true;
            // For example, a first difference of 900 with a 120 navigation bar gives 780. That
            // value is reused for every later shift, even if the keyboard height changes.
            if (heightKeyboard == 0){
                heightKeyboard = heightDifference - navigationBarHeight;
            }
            Log.e("lala","webview动画上移  "+heightDifference);
            // Animates up by heightKeyboard over 100 ms. When it ends, the animation is cleared
            // and the top margin is reduced by the same amount, so the shift stays in the layout.
            TranslateAnimation ta = new TranslateAnimation(0,0,0,-heightKeyboard);
            ta.setDuration(100);
            ta.setFillAfter(true);
            mwebAboutMe.startAnimation(ta);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mwebAboutMe.clearAnimation();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            mwebAboutMe.getLayoutParams();
                    params.topMargin -= heightKeyboard;
                    Log.e("lala","清除动画  "+params.topMargin);
                    mwebAboutMe.setLayoutParams(params);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * 键盘收起
     */
    public void webAboutMeDown(){
        // Mirrors webAboutMeUp with the same heightKeyboard, so one up followed by one down
        // returns the top margin to its start.
        if (mwebAboutMe.canGoBack()){
            isUp = false;
            Log.e("lala","webview动画下移 "+heightKeyboard);
            TranslateAnimation ta = new TranslateAnimation(0,0,0,heightKeyboard);
            ta.setDuration(100);
            ta.setFillAfter(true);
            mwebAboutMe.startAnimation(ta);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mwebAboutMe.clearAnimation();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            mwebAboutMe.getLayoutParams();
                    params.topMargin += heightKeyboard;
                    Log.e("lala","清除动画  "+params.topMargin);
                    mwebAboutMe.setLayoutParams(params);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * 设置webview的高度
     */
    public void setWebHeight(int usableHeightNow){
        // The field may not be set yet when this is called, so the view is looked up here.
        if (mwebAboutMe == null){
            mwebAboutMe = (WebView) findViewById(R.id.about_me_webview);
        }
        // Stored for webAboutMeUp, which subtracts it from the keyboard height.
        navigationBarHeight = NavUtils.getNavigationBarHeight(this);  //底部虚拟按键的高度
        Log.e("lala1","底部虚拟导航栏高度值: "+navigationBarHeight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                mwebAboutMe.getLayoutParams();
        // The cast needs the WebView's parent to give LinearLayout params; the height is set
        // directly to the usable height passed in.
        params.height = usableHeightNow;
        Log.e("lala","设置webview的高度  "+params.height);
        mwebAboutMe.setLayoutParams(params);
    }

}
