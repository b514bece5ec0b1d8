/*
 * Tests WebViewActivity's title bar and history where Robolectric's WebView loads nothing. The
 * helper engine does the browser's part: it pushes a URL onto the shadow history, fetches the
 * current entry through TestSupport.get, and hands the page's <title> to the activity's
 * WebChromeClient. The tests reach the screen from the about item, the registration terms link and
 * a receipt row. They check the web_title text after each simulated load and the history walk of
 * the back button and back key.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * 网页引擎的一步（Robolectric 的 WebView 不取页面）：打开 url（null 为当前历史项），记入历史，
     * 把页面的 title 报给 WebChromeClient；返回页面
     */
    private static String engine(WebView web, String url) throws Exception {
        // A null url re-reads the current history entry, for example after the back button has
        // moved the history, so no entry is pushed.
        if (url != null) {
            shadowOf(web).pushEntryToHistory(url);
        }
        String html = TestSupport.get(web.getUrl());
        // The lazy group stops at the first closing tag, so only the first title counts. If a page
        // has no title, find() is false and group(1) throws, which fails the test.
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
        m.find();
        // The shadow WebView never reports titles itself, so calling onReceivedTitle directly is
        // what makes the activity update web_title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, m.group(1));
        return html;
    }

    private static String title(WebViewActivity page) {
        return TestSupport.text(page, R.id.web_title);
    }

    /** “关于”：标题随页面；点链接进下一页，返回按钮回到上一页，再按返回键关闭 */
    @Test
    public void aboutTitleFollowsPageAndBackWalksHistory() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.ll_menu_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_ll_gycyt).performClick();
        WebViewActivity page = TestSupport.next(main, WebViewActivity.class);
        WebView web = page.findViewById(R.id.about_me_webview);
        // The shadow only records loadUrl, so this checks what the activity asked to load, not a
        // fetched page.
        assertEquals(Constant.aboutMeUrl, shadowOf(web).getLastLoadedUrl());

        String html = engine(web, Constant.aboutMeUrl);
        assertEquals("关于财运通", title(page));
        // The first href on the about page is relative; joined to Constant.HOST it opens the terms
        // page as a second history entry.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        engine(web, Constant.HOST + link.group(1));
        assertEquals("财运通服务条款", title(page));

        // The back button steps the WebView's history back from the terms page. engine(web, null)
        // then re-reads whatever entry is now current, which must be the about page again.
        page.findViewById(R.id.back).performClick();
        engine(web, null);
        assertEquals(Constant.aboutMeUrl, web.getUrl());
        assertEquals("关于财运通", title(page));
        assertFalse(page.isFinishing());
        // With the history back at its first entry, the back key has no page left to return to and
        // closes the screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    /** 注册页的服务条款；收据页先显示“我的收据”，页面到了换成页面标题 */
    @Test
    public void termsAndReceiptPages() throws Exception {
        RegisteActivity reg = Robolectric.buildActivity(RegisteActivity.class).setup().get();
        reg.findViewById(R.id.registe_tv_fwtk).performClick();
        WebViewActivity terms = TestSupport.next(reg, WebViewActivity.class);
        WebView web = terms.findViewById(R.id.about_me_webview);
        assertTrue(engine(web, shadowOf(web).getLastLoadedUrl()).contains("注册即表示您同意本条款"));
        assertEquals("财运通服务条款", title(terms));

        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.ll_menu_serve).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.serve_rl_wdsj).performClick();
        ReceiptActivity receipts = TestSupport.next(main, ReceiptActivity.class);
        final ListView list = receipts.findViewById(R.id.receipt_listview);
        // The receipt list fills after a server answer, so the wait ends only once at least one
        // row exists to click.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        WebViewActivity receipt = TestSupport.next(receipts, WebViewActivity.class);
        // Before any page arrives, the screen shows its fixed label; the page's own title replaces
        // it only after engine reports it.
        assertEquals("我的收据", title(receipt));
        web = receipt.findViewById(R.id.about_me_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Constant.shouJuUrl));
        assertTrue(engine(web, shadowOf(web).getLastLoadedUrl()).contains("付款单位"));
        assertEquals("收据", title(receipt));
    }
}
