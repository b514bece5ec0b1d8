/*
 * Robolectric test of the loan application screen. The screen is opened from the first image on
 * the home page's credit strip after a fresh login against the reset local backend. The test walks
 * the form through each refusal in the order the screen checks its fields. It then fills the date,
 * region, option lists and industry, takes both ID photos through the camera and the album, and
 * answers the crop step by hand. It submits twice, first against a refusing image store. Finally
 * it reads the saved loan record from the backend and checks it field by field, including the
 * colours of the uploaded photos.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.fragment.FragmentCSFXTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CYXDActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    /**
     * Kept so the test can pause and resume the screen around the camera and crop results.
     */
    private ActivityController<CYXDActivity> controller;
    private CYXDActivity cyxd;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the test's media provider under the media authority, so album rows can be
        // inserted and read back.
        Robolectric.buildContentProvider(YWHZActivityTest.Media.class).create("media");
        // Makes external storage read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 首页信贷条的第一张图
        TestSupport.waitUntil(() -> main.findViewById(R.id.home_ll_cyxd) != null
                && ((ViewGroup) main.findViewById(R.id.home_ll_cyxd)).getChildCount() == 2);
        ((ViewGroup) main.findViewById(R.id.home_ll_cyxd)).getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The first strip item opens the form with id 1.
        assertEquals("1", open.getStringExtra("id"));
        // Built through the controller so idPhoto can pause and resume it.
        controller = Robolectric.buildActivity(CYXDActivity.class, open).setup();
        cyxd = controller.get();
    }

    private void set(int id, String text) {
        LoginActivityTest.text(cyxd, id, text);
    }

    private String text(int id) {
        return TestSupport.text(cyxd, id);
    }

    /** Submits and expects the refusal toast. */
    private void refused(String toast) throws Exception {
        click(cyxd.findViewById(R.id.ci_tv_commit));
        toast(toast);
    }

    /** Picks row {@code row} of the CommonListDialog the click opens. */
    private void pickFromList(int id, int row) throws Exception {
        cyxd.findViewById(id).performClick();
        // The list dialog can show before its options are in, so wait until its list view exists.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_list_lv) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.common_list_lv);
        // The row index is passed as both the position and the id.
        list.performItemClick(null, row, row);
    }

    /** One ID side: the camera (or the album's row) gives the photo, the crop gives back 300×300. */
    private void idPhoto(int sideId, int button, Uri albumRow) throws Exception {
        // Moves the main looper clock on by one second before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Clears earlier starts so the next started intent is the camera or album request.
        shadowOf(cyxd).clearNextStartedActivities();
        cyxd.findViewById(sideId).performClick();
        YWHZActivityTest.choosePic(button);
        Intent asked = shadowOf(cyxd).getNextStartedActivity();
        Intent answer = null;
        if (albumRow == null) {
            // Writes a photo file at the camera's output address, as a camera would.
            YWHZActivityTest.photo(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            answer = new Intent().setData(albumRow);
        }
        // Paused as if the camera or album were in front; the screen is resumed once the crop has
        // answered.
        controller.pause();
        shadowOf(cyxd).receiveResult(asked, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(cyxd).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must work on the photo just taken or the album row just picked.
        assertEquals(albumRow == null ? asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : albumRow, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Red for the front and blue for the back, so the upload order can be checked at the end.
        cropped.eraseColor(albumRow == null ? Color.RED : Color.BLUE);
        // The crop answers with the bitmap under the data extra.
        shadowOf(cyxd).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        controller.resume();
    }

    /** The loan form: contact, the checks in the code's order, pickers and lists, both ID photos, uploads (refused by the store, then again) and saveXydsq. */
    @Test
    public void loanApplication() throws Exception {
        // The business contact loads from the backend; wait for it before submitting.
        TestSupport.waitUntil(() -> text(R.id.cyxd_tv_ywlxr_name).equals("赵磊"));
        assertEquals("13600000201", text(R.id.cyxd_tv_ywlxr_tel));

        refused("请选择同意条款");
        cyxd.findViewById(R.id.cyxd_rl_accept).performClick();
        refused("请填写正确格式名字");
        set(R.id.persion_et_name, "王小明");
        set(R.id.persion_et_tel, "1380000");
        // Seven digits fail the phone format check.
        refused("请填写正确格式手机号");
        set(R.id.persion_et_tel, "13800000001");
        refused("请填写正确格式身份证号");
        set(R.id.persion_et_sfzhm, "33010619900101123X");
        refused("请填写详细地址");
        set(R.id.persion_et_address, "文三路 90 号");
        refused("请填写企业名称");
        set(R.id.ci_et_company_name, "杭州云帆科技有限公司");
        set(R.id.ci_et_nsrsbh, "91330106");
        // Too short to pass the taxpayer id format check.
        refused("请填写正确格式纳税人识别号");
        set(R.id.ci_et_nsrsbh, "91330106MA2B3C4D5E");
        refused("请选择成立时间");

        // 成立时间 2015-06-18
        cyxd.findViewById(R.id.ci_tv_time).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        // Sets the date dialog's wheels to the chosen founding date.
        FragmentCSFXTest.pickDate(date.getWindow().getDecorView(), java.time.LocalDate.of(2015, 6, 18));
        date.findViewById(R.id.date_btn_ok).performClick();
        assertEquals("2015-06-18", text(R.id.ci_tv_time));
        // Both invoice amounts are required; 0 is accepted for a year without invoices.
        refused("请填写企业开票数据,无开票数据请填0");
        set(R.id.ci_et_2016_money, "1200000");
        set(R.id.ci_et_2017_money, "0");
        // The photo check comes before the region, amount and list choices, which are filled
        // below.
        refused("请补全身份证照片");

        // 省市区
        cyxd.findViewById(R.id.persion_tv_chose_address).performClick();
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        // Two steps on the province wheel and one on the district wheel give the region asserted
        // below.
        FragmentCSFXTest.spin((NumberPicker) wheels.getChildAt(0), 2);
        FragmentCSFXTest.spin((NumberPicker) wheels.getChildAt(2), 1);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("浙江省杭州市西湖区", text(R.id.persion_tv_chose_address));

        set(R.id.cyxd_et_money, "300000");
        // The six-month term, saved as sqqx 6.
        cyxd.findViewById(R.id.cyxd_ll_month6).performClick();
        // Saved as jkrxb 1.
        cyxd.findViewById(R.id.persion_ll_nv).performClick();
        // List row 2 is saved as Qyxz 3; row 4 of the next list is saved as code 173, and row 1 of
        // the last list as 2.
        pickFromList(R.id.ci_rl_qyxz, 2);
        pickFromList(R.id.ci_rl_qydjlx, 4);
        assertEquals("私营有限责任公司", text(R.id.ci_tv_qydjlx));
        pickFromList(R.id.ci_rl_zzsnsrlx, 1);

        // 行业：行业页选中后带结果回来
        cyxd.findViewById(R.id.ci_rl_jyhy).performClick();
        ChangeIndustryActivity industry = TestSupport.next(cyxd, ChangeIndustryActivity.class);
        ExpandableListView groups = industry.findViewById(R.id.change_industry_expandable_listview);
        // The industry list fills only after its data loads.
        TestSupport.waitUntil(() -> groups.getExpandableListAdapter() != null);
        // Child 0 of group 3 is the industry saved as 6510, 软件开发.
        groups.getExpandableListAdapter().getChildView(3, 0, false, null, groups)
                .findViewById(R.id.expendlist_change_industry_item_ll_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(industry.isFinishing());
        // Robolectric does not pass a finished activity's result back, so it is handed to the form
        // here.
        shadowOf(cyxd).receiveResult(new Intent(cyxd, ChangeIndustryActivity.class), shadowOf(industry).getResultCode(), shadowOf(industry).getResultIntent());
        assertEquals("软件开发", text(R.id.ci_tv_jyhy));

        // 身份证：正面拍照，反面从相册
        idPhoto(R.id.persion_img_sfz_z, R.id.btn_photograph, null);
        ContentValues v = new ContentValues();
        // The back photo is a file in external cache, registered as a media row for the album
        // answer.
        v.put(MediaStore.Images.Media.DATA, YWHZActivityTest.photo(null, RuntimeEnvironment.getApplication().getExternalCacheDir() + "/id_back.jpg"));
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        idPhoto(R.id.persion_img_sfz_f, R.id.btn_user_album, row);
        // The crop files the screen wrote, one per side; the album's source file is left out.
        File[] crops = RuntimeEnvironment.getApplication().getExternalCacheDir().listFiles((d, n) -> !n.startsWith("id_back"));
        assertEquals(2, crops.length);

        // 存储服务拒收：上传框关掉，重试照常上传
        YWHZActivityTest.storeRefusing(() -> {
            click(cyxd.findViewById(R.id.ci_tv_commit));
            toast(cyxd.getString(R.string.http_connection_error));
            return null;
        });
        // The upload progress must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(cyxd.findViewById(R.id.ci_tv_commit));
        // The second submit succeeds and the form finishes.
        TestSupport.waitUntil(cyxd::isFinishing);
        toast("提交申请成功！");
        for (File f : crops) {
            // Crop files are deleted once the submit succeeds.
            assertFalse(f.exists());
        }

        // The first entry of the backend's loans list.
        JsonObject loan = TestSupport.state().getAsJsonArray("loans").get(0).getAsJsonObject();
        String[][] expected = {{"ywlxrxm", "赵磊"}, {"fkyh", "杭州银行科技支行"}, {"sqdkje", "300000"}, {"sqqx", "6"}, {"jkrxb", "1"},
                {"jkrsfzh", "33010619900101123X"}, {"jkrsfdm", "330000"}, {"jkrcsmc", "杭州市"}, {"jkrxqdm", "330106"},
                {"clsj", "2015-06-18"}, {"qnkpje", "1200000"}, {"snkpje", "0"}, {"Qyxz", "3"}, {"qydjzclxdm", "173"},
                {"zzsnsrlxdm", "2"}, {"jyhyDm", "6510"}, {"jyhyMc", "软件开发"}, {"khbm", "KH0000000001"}, {"zydm", "ZY0000000101"}};
        for (String[] e : expected) {
            // The field name is the failure message, so a mismatch names its field.
            assertEquals(e[0], e[1], loan.get(e[0]).getAsString());
        }
        // Two comma-separated image addresses, front first.
        String[] urls = loan.get("fjurl").getAsString().split(",");
        assertEquals(2, urls.length);
        // 正面红、反面蓝（JPEG 存过，略有偏差）
        assertTrue(Color.red(decode(urls[0]).getPixel(150, 150)) > 240);
        assertTrue(Color.blue(decode(urls[1]).getPixel(150, 150)) > 240);
    }

    private static Bitmap decode(String url) throws Exception {
        // Fetches the uploaded image from the backend and decodes it.
        try (InputStream in = new URL(url).openStream()) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }
}
