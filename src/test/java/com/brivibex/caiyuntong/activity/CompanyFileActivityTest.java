/*
 * Robolectric tests for the company-information screen, reached by logging in, opening the "me"
 * tab and tapping its company entry. Each test checks three things: what the screen shows, what it
 * sends to the test back end, and what it writes to the local company_information table. `company`
 * reads a back-end record and `row` reads one local table cell. Server calls and table writes
 * finish off the main thread, so assertions on them go through `TestSupport.waitUntil`. `setUp`
 * clears shared test state before every test, so each test starts from the same accounts and
 * records.
 */
package com.brivibex.caiyuntong.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.bean.SortModel;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.view.CompanyAddressListview.SideBar;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyFileActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // External storage is reported as mounted in every test, because the camera path writes
        // its photo to a file path that the activity stores in a media insert.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 设备的媒体库：像 targetSdk 28 的应用所见，接受 _data 路径（Robolectric 的 FakeMediaProvider 按新版拒绝）
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    /** 登录后从“我的”点企业信息 */
    private CompanyFileActivity open(String account, String pwd) throws Exception {
        MainActivity main = TestSupport.login(account, pwd);
        return openFrom(main);
    }

    private CompanyFileActivity openFrom(MainActivity main) throws Exception {
        // The main looper is idled after switching tabs so the company entry has been laid out
        // before it is clicked; `TestSupport.next` then returns the activity that `main` started.
        main.findViewById(R.id.ll_menu_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_ll_company).performClick();
        return TestSupport.next(main, CompanyFileActivity.class);
    }

    /** 后台状态里的企业 */
    private static JsonObject company(String khbm) throws Exception {
        // Finds the record in the back end's "companies" collection whose khbm field equals the
        // given code.
        return TestSupport.record("companies", "khbm", khbm);
    }

    /** 本机企业表里该账号那一行的某列，没有行为 null */
    private static String row(String account, String column) {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // The table may be missing, since one test drops it, so this check returns null before any
        // query could fail.
        if (!db.tableIsExist("company_information")) {
            return null;
        }
        // The column name is written into the SQL text while the account is bound as a parameter,
        // so callers pass literal column names.
        Cursor c = db.find("select " + column + " from company_information where dlzzh=?", new String[]{account});
        // Only the first matching row is read; no match gives null, which the polling callers
        // treat as "not stored yet".
        String v = c.moveToFirst() ? c.getString(0) : null;
        // The cursor is closed on both branches, because `row` is called again and again inside
        // waitUntil loops.
        c.close();
        return v;
    }

    /** 未签约的 wangwu02 在一台已存过别的账号企业信息的手机上：表在，但没有自己的行，打开时向 getUserInfo 取并存下 */
    private CompanyFileActivity openUnsignedAfterOtherAccount() throws Exception {
        MainActivity main = TestSupport.login("wangwu02", "abc123");
        // Saves another account's row so the table exists but has no row for wangwu02; the screen
        // must then fetch that account's own data rather than reuse the table.
        new DBManager(main).saveCompanyDB(new Object[]{"1", "13800000001", "杭州云帆科技有限公司", "91330106MA2B3C4D5E", "", "张三",
                "", "", "", "", "", "", "软件开发", "杭州市", "", "", "ZY0000000101", "zhangsan01"}, null);
        CompanyFileActivity file = openFrom(main);
        // Returns only after the fetched company name has been stored under wangwu02, so later
        // writes to that row have a row to update.
        TestSupport.waitUntil(() -> "宁波五洲贸易有限公司".equals(row("wangwu02", "gsmc")));
        return file;
    }

    /** 签约账号：本机表里有行就显示它；表不在时向 getUserInfo 取，AES 字段解密后显示并存表 */
    @Test
    public void showsLocalRowElseServerCompany() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        ContentValues local = new ContentValues();
        local.put("frdb", "张三（本机）");
        // Altering only the legal-representative column locally proves the screen reads the table:
        // the server would show a different value.
        new DBManager(main).update("company_information", local, "dlzzh=?", new String[]{"zhangsan01"});
        CompanyFileActivity file = openFrom(main);
        assertEquals("张三（本机）", text(file, R.id.company_tv_faren));
        assertEquals("330106000123456", text(file, R.id.company_tv_number));
        assertEquals("zhangsan01", text(file, R.id.company_tv_account));

        // `createTable` runs the SQL it is given, and here it drops the table, forcing the next
        // opening onto the getUserInfo path.
        new DBManager(main).createTable("drop table company_information");
        // One second of queued main-thread work is run before the screen is reopened.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final CompanyFileActivity fresh = openFrom(main);
        // The server answer arrives asynchronously, so the test polls for the decrypted value
        // instead of asserting at once.
        TestSupport.waitUntil(() -> text(fresh, R.id.company_tv_faren).equals("张三"));
        assertEquals("杭州云帆科技有限公司", text(fresh, R.id.company_tv_name));
        assertEquals("330106000123456", text(fresh, R.id.company_tv_number));
        // Shows that the server path recreated the table and stored the licence number in the row
        // for zhangsan01.
        TestSupport.waitUntil(() -> "330106000123456".equals(row("zhangsan01", "yyzz")));
    }

    /** 换 logo：相册选图进裁剪（取消、没给图）；拍照 → 裁剪 → OSS 上传到后台 → editUserInfo grtx → 新 logo 记下 */
    @Test
    public void changesLogoThroughCameraCropAndOss() throws Exception {
        CompanyFileActivity file = open("zhangsan01", "abc123");
        ShadowActivity shadow = shadowOf(file);

        file.findViewById(R.id.company_img_logo).performClick();
        shadowOf(file.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_user_album).performClick();
        Intent album = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked image URI must be passed unchanged as the data of the crop intent that
        // follows.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // A cancelled crop is delivered without any assertion; the next result is handled by the
        // same crop request.
        shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
        // 裁剪器没给图：报上传失败，进度框关掉
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", (Bitmap) null));
        toast("图片上传失败！请重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The second opening of the popup goes through the shared `click` helper rather than
        // `performClick`.
        click(file.findViewById(R.id.company_img_logo));
        shadowOf(file.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photograph).performClick();
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // 相机把照片写到交给它的媒体库条目所指的文件
        String photo = shadowOf(file.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DATA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, so the activity must find the photo through the
        // EXTRA_OUTPUT URI it supplied.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadow.getNextStartedActivity();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        // 裁剪器按 return-data 把 300x300 的图放在 "data" 里返回
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        // `global_grtx` changes to an /appimg/headimg/ address only after the upload and the
        // editUserInfo call have both completed.
        TestSupport.waitUntil(() -> Global.global_grtx.contains("/appimg/headimg/"));
        String url = Global.global_grtx;
        assertEquals(url, company("KH0000000001").get("grtx").getAsString());
        try (InputStream in = new URL(url).openStream()) {
            // The uploaded file begins with bytes 0xFF 0xD8, the JPEG start-of-image marker,
            // showing the cropped bitmap was stored as JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        TestSupport.waitUntil(() -> url.equals(row("zhangsan01", "grtx")));
        ImageView logo = file.findViewById(R.id.company_img_logo);
        // After the new logo is set the background is cleared, while the image itself arrives
        // later as the drawable.
        assertNull(logo.getBackground());
        // Glide 先清空再在自己的线程上取图，取到后才放回
        TestSupport.waitUntil(() -> logo.getDrawable() != null);
    }

    /** 换行业：getIndustryType 按首字母分组 → editUserInfo → 结果 10 显示；也存进自己的行 */
    @Test
    public void changesIndustryByInitial() throws Exception {
        CompanyFileActivity file = openUnsignedAfterOtherAccount();
        file.findViewById(R.id.company_rl_hangye).performClick();
        // The started intent is peeked rather than taken, so `TestSupport.next` can still consume
        // it and the test keeps it for handing back the result.
        Intent intent = shadowOf(file).peekNextStartedActivity();
        final ChangeIndustryActivity industry = TestSupport.next(file, ChangeIndustryActivity.class);
        // The industry list is loaded asynchronously, so the test waits until an adapter is
        // attached.
        TestSupport.waitUntil(() -> ((ExpandableListView) industry.findViewById(R.id.change_industry_expandable_listview)).getExpandableListAdapter() != null);
        ExpandableListView list = industry.findViewById(R.id.change_industry_expandable_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups.append(adapter.getGroup(i));
        }
        // Each group is one initial, giving six groups in sorted order; group index 2 is "H".
        assertEquals("CFHILP", groups.toString());
        assertEquals(2, adapter.getChildrenCount(2));
        // Clicks the second child of group "H", which selects the industry submitted to
        // editUserInfo.
        adapter.getChildView(2, 1, false, null, list).findViewById(R.id.expendlist_change_industry_item_ll_all).performClick();
        TestSupport.waitUntil(() -> industry.isFinishing());

        assertEquals("旅游饭店", company("KH0000000003").get("hymc").getAsString());
        assertEquals("6110", company("KH0000000003").get("hydm").getAsString());
        assertEquals("旅游饭店", row("wangwu02", "industry"));
        assertEquals(10, shadowOf(industry).getResultCode());
        // Robolectric does not deliver results between activities on its own, so the picker's
        // result code and intent are fed back to the company screen by hand.
        shadowOf(file).receiveResult(intent, shadowOf(industry).getResultCode(), shadowOf(industry).getResultIntent());
        assertEquals("旅游饭店", text(file, R.id.company_tv_hangye));
    }

    /** 换地址：getProvincesCities 按拼音排序，字母条定位，搜索后点的那一行的代码提交 → 结果 11 显示 */
    @Test
    public void changesAddressFromSearchedList() throws Exception {
        CompanyFileActivity file = openUnsignedAfterOtherAccount();
        file.findViewById(R.id.company_rl_address).performClick();
        Intent intent = shadowOf(file).peekNextStartedActivity();
        final ChangeAddressActivity address = TestSupport.next(file, ChangeAddressActivity.class);
        final ListView list = address.findViewById(R.id.country_lvcountry);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            letters.append(((SortModel) list.getAdapter().getItem(i)).getSortLetters());
        }
        // Eight entries sorted by pinyin initial: G at position 0, H at 1, N at 2 and 3, S at 4 to
        // 6, W at 7.
        assertEquals("GHNNSSSW", letters.toString());

        // 100 ms of main-thread work is run before the side bar is touched.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        SideBar bar = address.findViewById(R.id.sidrbar);
        // Targets the middle of band 18 of the bar's letter bands: with a 520-pixel bar and 26
        // letters, y = 520 × 18.5 / 26 = 370.
        float y = bar.getHeight() * (18 + 0.5f) / SideBar.LETTERS.length; // "S"
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        assertEquals("S", text(address, R.id.change_address_tv_center));
        // Touching "S" selects the first S entry, which sits at position 4 of "GHNNSSSW".
        assertEquals(4, list.getSelectedItemPosition());

        // Typing the search character narrows the list to the single matching city, which is then
        // clicked at position 0.
        text(address, R.id.change_address_et_search, "苏");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        TestSupport.waitUntil(() -> address.isFinishing());

        JsonObject c = company("KH0000000003");
        // The back end gets the city name and code and the province name from the clicked row, and
        // the local row gets the city as its address.
        assertEquals("苏州市", c.get("csmc").getAsString());
        assertEquals("3205", c.get("csdm").getAsString());
        assertEquals("江苏省", c.get("sfmc").getAsString());
        assertEquals("苏州市", row("wangwu02", "address"));
        shadowOf(file).receiveResult(intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("苏州市", text(file, R.id.company_tv_address));
    }

    /** 子账号不能换 logo、行业、地址 */
    @Test
    public void subAccountCannotChange() throws Exception {
        CompanyFileActivity file = open("lisi0001", "000000");
        // The logo, industry and address controls are disabled for this sub-account, while the
        // last line shows the main account keeps them enabled.
        assertFalse(file.findViewById(R.id.company_img_logo).isEnabled());
        assertFalse(file.findViewById(R.id.company_rl_hangye).isEnabled());
        assertFalse(file.findViewById(R.id.company_rl_address).isEnabled());
        assertTrue(open("zhangsan01", "abc123").findViewById(R.id.company_rl_hangye).isEnabled());
    }

    /** Industry and city lists that are not JSON, and a change the server refuses (its login dropped), show their failure. */
    @Test
    public void unexpectedAnswersShowTheFailure() throws Exception {
        TestSupport.login("zhangsan01", "abc123");
        // Both list URLs are saved and then pointed at a page that is not JSON, which makes each
        // picker show its failure toast.
        String industries = Constant.industryUrl, cities = Constant.addressUrl;
        Constant.industryUrl = TestSupport.HOST + "/introduction.jsp";
        Constant.addressUrl = TestSupport.HOST + "/introduction.jsp";
        try {
            Robolectric.buildActivity(ChangeIndustryActivity.class).setup();
            toast("获取行业列表失败，请重试！");
            Robolectric.buildActivity(ChangeAddressActivity.class).setup();
            toast("获取地址列表失败，请重试！");
        } finally {
            // The URLs are restored in finally so that an assertion failure cannot leave later
            // activities loading the wrong page.
            Constant.industryUrl = industries;
            Constant.addressUrl = cities;
        }
        // With the real URL back, the address list loads normally.
        ChangeAddressActivity address = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
        ListView list = address.findViewById(R.id.country_lvcountry);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // Resetting the test back end after the list has loaded drops the login there, so the
        // submission is refused.
        TestSupport.reset();
        list.performItemClick(null, 0, 0);
        toast("选择失败！请重新选择");
        // After a refused change the picker stays open for another choice.
        assertFalse(address.isFinishing());
    }
}
