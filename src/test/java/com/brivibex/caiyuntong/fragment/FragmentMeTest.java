/*
 * Robolectric tests for the me tab of MainActivity. They cover the company details and logo, the
 * update check with its download and install hand-off, sharing, cache clearing, and the intro and
 * about pages. setUp resets through TestSupport, mounts emulated external storage, recomputes
 * Constant.DOWNLOAD_PATH from it, logs in and opens the tab before each test. Tests click views,
 * wait on asynchronous work with TestSupport.waitUntil, and read outcomes through Robolectric
 * shadows of dialogs, started intents, notifications and the package manager. Constant's static
 * fields are shared with the app code: setUp rewrites DOWNLOAD_PATH every time, and the one test
 * that changes updateUrl restores it.
 */
package com.brivibex.caiyuntong.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.activity.MainActivity;
import com.brivibex.caiyuntong.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMeTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Marks the emulated external storage as mounted for the app code that saves the update
        // package under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric 每个测试换一个外部存储根目录，而 Constant 只在载入时算一次
        Constant.DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
        // Each test starts logged in with the me tab selected; idling the main looper runs the
        // queued tab switch so the tab's views can be found.
        main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.ll_menu_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return TestSupport.text(main, id);
    }

    /** 点“检查更新”，等到提示框出现 */
    private Dialog checkUpdate() throws Exception {
        // The dialog showing before the click is remembered so the wait below can tell a new
        // dialog from a stale one; without it the second check in newerVersionDownloadsAndInstalls
        // would return the first install prompt at once.
        final Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.me_ll_jcgx).performClick();
        // A newer dialog that lacks common_dialog_content does not end the wait; only a prompt
        // with that text view counts.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** 企业名称与代码、版本号、企业头像；服务器版本更新时下载安装包，校验是本应用的包才经 FileProvider 交给安装器 */
    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        // The name and tax number are already shown when setUp ends, unlike the logo, which is
        // awaited below.
        assertEquals("杭州云帆科技有限公司", text(R.id.me_tv_company_name));
        assertEquals("纳税人识别号：91330106MA2B3C4D5E", text(R.id.me_tv_nsrsbh));
        final ImageView logo = (ImageView) main.findViewById(R.id.me_img_logo);
        // The logo arrives asynchronously, so the test waits for a drawable instead of asserting
        // at once.
        TestSupport.waitUntil(() -> logo.getDrawable() != null);
        // 1.0.7 is the installed version; sameVersionIsLatest publishes rjbb=7 to make the server
        // match it, while here the server record still holds 8, the value read back from the
        // package below.
        assertEquals("1.0.7", text(R.id.me_tv_app_version));

        // With the server version newer, the click downloads the package and ends in the install
        // prompt that checkUpdate waits for.
        Dialog done = checkUpdate();
        assertEquals("下载完成，是否安装?", ((TextView) done.findViewById(R.id.common_dialog_content)).getText().toString());
        File apk = new File(Constant.DOWNLOAD_PATH, "cyt_update.apk");
        // The test backend serves a zip whose one entry, version.txt, holds the version record's
        // rjbb, so reading 8 shows the saved file is the package for the server's version.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            assertEquals("8", new Scanner(zip, "UTF-8").next());
        }
        // The download posts no notification.
        assertTrue(shadowOf(main.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        // 不是本应用签名的包：拒绝并删掉
        done.findViewById(R.id.common_dialog_ok).performClick();
        // With no archive info registered for the downloaded path, confirming the install fails
        // the check: a failure toast, the file deleted and no installer intent started.
        toast("安装包校验失败!");
        assertFalse(apk.exists());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // 设备的包解析：下载的包是本应用、同一签名
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The first file was deleted, so this check downloads again and shows a new prompt, which
        // checkUpdate tells apart from the old one.
        done = checkUpdate();
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // The installed package gets a signature, and the archive info registered for the
        // downloaded path reuses the same package name and signature array, which lets the check
        // pass this time.
        PackageInfo installed = pm.getInternalMutablePackageInfo(main.getPackageName());
        installed.signatures = new Signature[]{new Signature("0a0b0c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = installed.signatures;
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        done.findViewById(R.id.common_dialog_ok).performClick();
        // The installer gets ACTION_VIEW on a FileProvider content Uri under the download path,
        // the package-archive MIME type and a read grant, since it reads the file through that Uri
        // and not through the file path.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("content://com.brivibex.caiyuntong.fileprovider/download/cyt_update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** 服务器版本与本机相同：提示已是最新；更新服务出错：提示连接失败，仍可再查 */
    @Test
    public void sameVersionIsLatest() throws Exception {
        // The test backend's /stub/version page sets the rjbb of the sjlx=1 record to 7, equal to
        // the installed 1.0.7, so the check finds nothing newer and downloads nothing.
        TestSupport.get(TestSupport.HOST + "/stub/version?sjlx=1&rjbb=7");
        main.findViewById(R.id.me_ll_jcgx).performClick();
        toast("您已是最新版本");
        // The entry is enabled again after each answer, success or error, so the user can check
        // again.
        assertTrue(main.findViewById(R.id.me_ll_jcgx).isEnabled());
        assertFalse(new File(Constant.DOWNLOAD_PATH, "cyt_update.apk").exists());

        // Pointing updateUrl at a path that gives no version answer forces the connection-error
        // branch; finally restores it even when an assertion fails, because the static value is
        // read by the app code in later tests.
        String url = Constant.updateUrl;
        Constant.updateUrl = TestSupport.HOST + "/caiyunMobile/noSuchVersion";
        try {
            click(main.findViewById(R.id.me_ll_jcgx));
            toast(main.getString(R.string.http_connection_error));
        } finally {
            Constant.updateUrl = url;
        }
        assertTrue(main.findViewById(R.id.me_ll_jcgx).isEnabled());
    }

    /** 分享注册页链接；清缓存先显示大小，确认后清掉；介绍与关于打开网页 */
    @Test
    public void shareClearCacheAndPages() throws Exception {
        // Sharing goes through a chooser whose wrapped intent carries Constant.shareUrl as its
        // text.
        main.findViewById(R.id.me_ll_fxhy).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constant.shareUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        // The page behind the shared link must offer the update package for download.
        assertTrue(TestSupport.get(Constant.shareUrl).contains("/download/cyt_update.apk"));

        // A file of 3 * 1024 * 1024 = 3145728 bytes goes into the external cache; the pattern
        // below accepts any 3.xxM, so other small cache files don't break the check.
        File cached = new File(main.getExternalCacheDir(), "old.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        main.findViewById(R.id.me_ll_clear).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        String size = ((TextView) dlg.findViewById(R.id.dialog_clear_tv_size)).getText().toString();
        assertTrue(size, size.matches("3\\.\\d\\dM"));
        // Confirming clears the cache, so the written file is gone afterwards.
        dlg.findViewById(R.id.dialog_clear_tv_ok).performClick();
        toast("清理完成");
        assertFalse(cached.exists());

        // Each entry opens WebViewActivity with the page address in its URL extra.
        main.findViewById(R.id.me_ll_gnjs).performClick();
        assertEquals(Constant.introduceUrl, TestSupport.next(main, WebViewActivity.class).getIntent().getStringExtra("URL"));
        main.findViewById(R.id.me_ll_gycyt).performClick();
        assertEquals(Constant.aboutMeUrl, TestSupport.next(main, WebViewActivity.class).getIntent().getStringExtra("URL"));
    }

    /** 查更新时关掉主界面：迟到的应答不再动界面 */
    @Test
    public void answerAfterClosingIsDropped() throws Exception {
        // A second MainActivity under its own controller, built from the same intent, lets the
        // test close that screen while its request is pending without touching main.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        screen.get().findViewById(R.id.ll_menu_me).performClick();
        // Running pending fragment transactions makes the me tab's views exist before the check
        // entry is clicked.
        screen.get().getFragmentManager().executePendingTransactions();
        screen.get().findViewById(R.id.me_ll_jcgx).performClick();
        // The update request is now pending; the shared helper gets this controller and the name
        // of the screen's HTTP client field to work with.
        FragmentBusinessListTest.closeBeforeAnswers(screen, "mOkHttpClient");
    }
}
