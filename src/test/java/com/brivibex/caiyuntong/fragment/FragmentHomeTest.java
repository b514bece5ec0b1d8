package com.brivibex.caiyuntong.fragment;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.activity.MainActivity;
import com.brivibex.caiyuntong.activity.MessageCenterActivity;
import com.brivibex.caiyuntong.activity.ServeEvaluationActivity;
import com.brivibex.caiyuntong.activity.YJSFActivity;
import com.brivibex.caiyuntong.activity.YWHZActivity;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.NotSignDialog;
import com.brivibex.caiyuntong.util.Util;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.After;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("caiyuntong.location", "36.65,117.12,288,济南市,历下区,泉城路,山东省");
    }

    @After
    public void tearDown() {
        System.clearProperty("caiyuntong.location");
    }

    /** The main screen once the home tab shows its images, address and tax chart. */
    private static MainActivity home(String account) throws Exception {
        Global.global_image = new ArrayList<String>();
        MainActivity main = TestSupport.login(account, "abc123");
        LineChart line = main.findViewById(R.id.chart1);
        TestSupport.waitUntil(() -> text(main, R.id.home_tv_address).length() > 0 && line.getData() != null
                && Global.global_image.size() > 0);
        return main;
    }

    private static String storedCity(Context context) {
        Cursor c = new DBManager(context).find("select * from map_old_information where id=?", new String[]{"1"});
        c.moveToFirst();
        String place = c.getString(c.getColumnIndex("province")) + c.getString(c.getColumnIndex("city"))
                + c.getString(c.getColumnIndex("district"));
        c.close();
        return place;
    }

    /**
     * The home tab: button rows and banners from getButtonIcon (slot 4 kept for the statements
     * hub), the located city shown and stored, this year's and last year's tax by month (axis
     * maximum rounded up at the leading digit) and by quarter, and the expense pie with its total.
     */
    @Test
    public void showsImagesLocationTaxAndExpenses() throws Exception {
        MainActivity main = home("zhangsan01");
        assertEquals(Arrays.asList("预计税费", "服务评价", "消息中心", "业务合作", "财务服务", "税务服务"),
                Arrays.asList(text(main, R.id.tv_yjsf), text(main, R.id.tv_fwpj), text(main, R.id.tv_xx),
                        text(main, R.id.tv_ywhz), text(main, R.id.tv_cwfw), text(main, R.id.tv_cwfx)));
        assertEquals(Arrays.asList("现金流量", "资产负债", "利润损益"), Global.global_image_name);
        assertTrue(Global.global_image.get(1).endsWith("/img/zcfz.png"));
        // two banners, cycled: the last one before and the first one after
        assertEquals(4, ((ViewPager) main.findViewById(R.id.cycle_view_pager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.home_ll_cyxd)).getChildCount());

        assertEquals("济南市", text(main, R.id.home_tv_address));
        assertEquals("山东省济南市历下区", storedCity(main));

        // the 12 months up to this one; last month's tax 11477 is the largest, the axis goes to 20000
        LineChart line = main.findViewById(R.id.chart1);
        LineData data = line.getData();
        assertEquals(12, data.getDataSetByIndex(0).getEntryCount());
        assertEquals(11477f, data.getDataSetByIndex(0).getEntryForIndex(10).getY(), 0.01);
        assertEquals(0f, data.getDataSetByIndex(0).getEntryForIndex(11).getY(), 0.01);
        assertEquals(2400f, data.getDataSetByIndex(1).getEntryForIndex(11).getY(), 0.01);
        assertEquals(String.valueOf(Util.getYear() - 1), data.getDataSetByIndex(1).getLabel());
        assertEquals(20000f, line.getAxisLeft().getAxisMaximum(), 0);
        assertEquals(Util.getMonth() + "月", line.getXAxis().getFormattedLabel(11));

        PieChart pie = main.findViewById(R.id.chart_pie);
        TestSupport.waitUntil(() -> pie.getData() != null);
        IPieDataSet slices = pie.getData().getDataSet();
        assertEquals(5, slices.getEntryCount());
        PieEntry first = slices.getEntryForIndex(0);
        assertEquals("工资薪金", first.getLabel());
        assertEquals(71000f, first.getValue(), 0.01);
        assertEquals("93450.00", text(main, R.id.home_tv_piechart_money));

        main.findViewById(R.id.home_tv_mpchart_cut).performClick();
        TestSupport.waitUntil(() -> line.getData().getDataSetByIndex(0).getEntryCount() == 4);
        assertEquals(3f, line.getXAxis().getAxisMaximum(), 0);
        assertEquals("1季度", line.getXAxis().getFormattedLabel(0));
        assertEquals(4, line.getData().getDataSetByIndex(1).getEntryCount());
    }

    /** The first row opens its screens for a signed company; otherwise NotSignDialog, or offline a toast. */
    @Test
    public void buttonsNeedNetworkAndSigning() throws Exception {
        MainActivity main = home("zhangsan01");
        int[] buttons = {R.id.home_ll_yjsf, R.id.home_ll_fwpj, R.id.home_ll_xx, R.id.home_ll_ywhz};
        Class<?>[] screens = {YJSFActivity.class, ServeEvaluationActivity.class, MessageCenterActivity.class, YWHZActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main.findViewById(R.id.home_ll_yjsf));
        toast(main.getString(R.string.not_have_internet));
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);

        // a fresh start with the unsigned company (login only ever sets the flag to true for a signed one)
        Global.global_is_sign = false;
        main = home("wangwu02");
        main.findViewById(R.id.home_ll_yjsf).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotSignDialog);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Pull to refresh reloads and locates again (one carousel stays); a fix that can't be stored
     * counts as a failure, and the fourth in a row stops locating with a toast.
     */
    @Test
    public void refreshRelocatesAndFailuresToast() throws Exception {
        MainActivity main = home("zhangsan01");
        System.setProperty("caiyuntong.location", "30.27,120.15,179,杭州市,西湖区,文三路,浙江省");
        PullToRefreshScrollView refresh = main.findViewById(R.id.csfx_pull_refresh_scrollview);
        FragmentBusinessListTest.pull(refresh);
        assertTrue(refresh.isRefreshing());
        TestSupport.waitUntil(() -> text(main, R.id.home_tv_address).equals("杭州市"));
        assertEquals("浙江省杭州市西湖区", storedCity(main));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.replace)).getChildCount());
        Thread.sleep(3100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());

        new DBManager(main).createTable("drop table map_old_information");
        main.findViewById(R.id.home_rl_address).performClick();
        Thread.sleep(200);
        // a fix at once, then one every 3 s
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertFalse(TestSupport.lastToast().startsWith("暂时无法"));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        toast("暂时无法获取当前位置，请稍后再试");
    }

    /** Closing the main screen while the home tab's requests and a chart toggle's run: their late answers touch nothing. */
    @Test
    public void answersAfterClosingAreDropped() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        screen.get().findViewById(R.id.home_tv_mpchart_cut).performClick();
        FragmentBusinessListTest.closeBeforeAnswers(screen, "mOkHttpClient");
    }
}
