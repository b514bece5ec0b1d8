/*
 * Robolectric tests of the financial statement screens reached from the hub on the serve tab, run
 * against the local backend, which is reset before each test. Each statement screen opens on the
 * current month, for which the seed has no figures. The helpers then pick the previous month in
 * the date dialog and wait for the rows. Rows are expanded by group and compared as a name and
 * amounts joined with '|'. The first test checks the seeded figures on both tabs of all three
 * statements and the unsigned case; the second swaps the statement addresses to check replies the
 * screens cannot fully read.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.dialog.NotSignDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;
import java.util.Locale;

import static com.brivibex.caiyuntong.activity.LoginActivityTest.later;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static com.brivibex.caiyuntong.activity.YJSFActivityTest.row;
import static com.brivibex.caiyuntong.activity.YJSFActivityTest.tapInDialog;
import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.YJSFActivityTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CSFXActivityTest {

    /**
     * After each test, this lets late replies and timers finish so they cannot reach the next
     * test.
     */
    @Rule
    public final TestRule settle = new TestSupport.Settle();

    /**
     * The previous month, which holds the seeded figures; its year differs from the current year
     * only in January.
     */
    private final YearMonth last = YearMonth.now().minusMonths(1);

    @Before
    public void setUp() throws Exception {
        // Puts the backend back to its seed data, so the figures asserted below hold whatever
        // earlier tests changed.
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens a statement from the hub: this month has no figures and says so; then last month is chosen. */
    private <T extends Activity> T open(CSFXActivity hub, int button, Class<T> cls, int list, String noData) throws Exception {
        hub.findViewById(button).performClick();
        T screen = TestSupport.next(hub, cls);
        // The no-data toast shows that the first request, for the current month, came back empty.
        toast(noData);
        assertEquals(0, ((ExpandableListView) screen.findViewById(list)).getCount());
        return screen;
    }

    private void chooseLastMonth(Activity screen, int dateRow, int dateText, int list) throws Exception {
        screen.findViewById(dateRow).performClick();
        // The year wheel turns by the year gap (0, or 1 in January) and the month wheel by 12
        // minus the month, for example 9 when the previous month is March.
        turn(R.id.yjsf_number_year, YearMonth.now().getYear() - last.getYear());
        turn(R.id.yjsf_number_month, 12 - last.getMonthValue());
        tapInDialog(R.id.date_btn_ok);
        // The date text is the year, 年, the month without zero padding, then 月.
        assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", text(screen, dateText));
        ExpandableListView rows = screen.findViewById(list);
        // Figures load in the background; the list fills only when the reply is posted to the main
        // looper.
        TestSupport.waitUntil(() -> rows.getCount() > 0);
    }

    /** Expands a group (the screen's expand listener runs) and returns the list. */
    private static ExpandableListView expand(Activity screen, int list, int group) {
        ExpandableListView rows = screen.findViewById(list);
        rows.expandGroup(group);
        return rows;
    }

    /**
     * The hub (images from the home data) opens the balance sheet, the income statement and the
     * cash flow for the chosen month, line names from the bundled database, both tabs each;
     * unsigned, the hub shows NotSignDialog.
     */
    @Test
    public void statementsForTheChosenMonth() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        // The hub's images come from the home data, so wait until it has arrived with its three
        // images.
        TestSupport.waitUntil(() -> Global.global_image.size() == 3 && Global.global_image.get(0).endsWith("/img/xjll.png"));
        main.findViewById(R.id.ll_menu_serve).performClick();
        // Lets the serve tab come up before its statement row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.serve_rl_cwbb).performClick();
        CSFXActivity hub = TestSupport.next(main, CSFXActivity.class);
        // The hub shows its buttons while the user counts as signed; the last part of the test
        // clears that flag.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.csfx_ll_all_btn).getVisibility());

        ZCFZBActivity zcfzb = open(hub, R.id.csfx_ll_zcfz, ZCFZBActivity.class, R.id.zcfzb_expandable_listview, "该月暂无报表数据");
        chooseLastMonth(zcfzb, R.id.zcfzb_rl_date, R.id.zcfzb_tv_date, R.id.zcfzb_expandable_listview);
        ExpandableListView rows = expand(zcfzb, R.id.zcfzb_expandable_listview, 0);
        // Group header rows come back with both amounts empty.
        assertEquals("流动资产||", row(rows, 0));
        // month end, and the last year's end
        assertEquals("货币资金|185,000.00|150,000.00", row(rows, 1));
        assertEquals("存货|30,000.00|26,000.00", row(rows, 10));
        zcfzb.findViewById(R.id.zcfzb_tv_fzqy).performClick();
        rows = expand(zcfzb, R.id.zcfzb_expandable_listview, 3);
        // After switching to the liabilities tab: 4 group rows plus the 9 children of the expanded
        // group 3.
        assertEquals(4 + 9, rows.getCount());
        // Row 12 is the last child of group 3, the grand total.
        assertEquals("负债和所有者权益（或股东权益）总计|361,000.00|314,000.00", row(rows, 12));

        later();
        LRBActivity lrb = open(hub, R.id.csfx_ll_lrsy, LRBActivity.class, R.id.lrb_expandable_listview, "该月暂无报表数据");
        chooseLastMonth(lrb, R.id.lrb_rl_date, R.id.lrb_tv_date, R.id.lrb_expandable_listview);
        rows = expand(lrb, R.id.lrb_expandable_listview, 0);
        // Only the first amount is fixed by the seed; the second column is left unchecked.
        assertTrue(row(rows, 0).startsWith("一、主营业务收入|120,000.00|"));
        assertTrue(row(rows, 1).startsWith("减：主营业务成本|70,000.00|"));
        // The code counts 5 plus 2: five groups and the two rows shown under the expanded group 0.
        assertEquals(5 + 2, rows.getCount());
        lrb.findViewById(R.id.lrb_tv_bczl).performClick();
        rows = expand(lrb, R.id.lrb_expandable_listview, 0);
        assertEquals("补充资料||", row(rows, 0));
        // Supplementary lines without seeded figures show 0.00 in both columns.
        assertEquals("出售、处置部门或被投资单位所得收益|0.00|0.00", row(rows, 1));

        later();
        XJLLBActivity xjllb = open(hub, R.id.csfx_ll_xjll, XJLLBActivity.class, R.id.xjllb_expandable_listview, "暂无数据");
        chooseLastMonth(xjllb, R.id.xjllb_rl_date, R.id.xjllb_tv_date, R.id.xjllb_expandable_listview);
        rows = expand(xjllb, R.id.xjllb_expandable_listview, 0);
        // this year's sum up to the chosen month (the seed has the last three months)
        int ytd = 0;
        // Seeded cash received from sales for the last three months, newest first.
        int[] sales = {118000, 110000, 104000};
        for (int k = 0; k < sales.length; k++) {
            // Only months in the same year as the previous month count: when it is March all three
            // add up to 332,000; when it is January only 118,000 counts.
            ytd += last.minusMonths(k).getYear() == last.getYear() ? sales[k] : 0;
        }
        // Locale.US groups thousands with commas, giving for example 332,000.00.
        assertEquals("销售商品、提供劳务收到的现金|" + String.format(Locale.US, "%,d.00", ytd), row(rows, 1));
        xjllb.findViewById(R.id.xjllb_tv_bczl).performClick();
        rows = expand(xjllb, R.id.xjllb_expandable_listview, 2);
        // 3 group rows plus the 5 children of the expanded group 2.
        assertEquals(3 + 5, rows.getCount());
        // Cash flow rows carry a single amount column.
        assertEquals("现金的期末余额|0.00", row(rows, 3));

        later();
        // The flag is static, so it is set back to true at the end for later tests.
        Global.global_is_sign = false;
        // Empties the started-activity queue so the null check below only sees what this tap
        // starts.
        shadowOf(hub).clearNextStartedActivities();
        hub.findViewById(R.id.csfx_ll_zcfz).performClick();
        // Unsigned, the tap opens NotSignDialog instead of the statement.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotSignDialog);
        assertNull(shadowOf(hub).getNextStartedActivity());
        Global.global_is_sign = true;
    }

    /** Opens a statement from the hub and waits for its progress to close. */
    private <T extends Activity> T loaded(CSFXActivity hub, int button, Class<T> cls) throws Exception {
        later();
        hub.findViewById(button).performClick();
        T screen = TestSupport.next(hub, cls);
        // The latest dialog is the screen's progress; the screen is returned once that progress
        // has closed.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /**
     * A reply that is no JSON object closes the progress; figures without a second part (as the
     * cash flow answers) leave a row's amounts empty.
     */
    @Test
    public void repliesWithoutStatements() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.ll_menu_serve).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.serve_rl_cwbb).performClick();
        CSFXActivity hub = TestSupport.next(main, CSFXActivity.class);
        // Kept to put back in finally, because otherwise the Constant fields would stay changed
        // for later tests.
        String assets = Constant.zcfzbUrl, profit = Constant.lrbUrl;
        try {
            // This page's body is not a JSON object, so both screens must close their progress
            // without showing rows.
            Constant.zcfzbUrl = Constant.lrbUrl = TestSupport.HOST + "/introduction.jsp";
            ZCFZBActivity zcfzb = loaded(hub, R.id.csfx_ll_zcfz, ZCFZBActivity.class);
            LRBActivity lrb = loaded(hub, R.id.csfx_ll_lrsy, LRBActivity.class);

            // The cash flow address answers with figures that lack a second part, so the rows of
            // both screens get empty amounts.
            Constant.zcfzbUrl = Constant.lrbUrl = Constant.xjllbUrl;
            chooseLastMonth(zcfzb, R.id.zcfzb_rl_date, R.id.zcfzb_tv_date, R.id.zcfzb_expandable_listview);
            // Row 1 sits under the expanded group 0; its empty amounts leave the trailing '||'.
            assertTrue(row(expand(zcfzb, R.id.zcfzb_expandable_listview, 0), 1).endsWith("||"));
            chooseLastMonth(lrb, R.id.lrb_rl_date, R.id.lrb_tv_date, R.id.lrb_expandable_listview);
            assertTrue(row(expand(lrb, R.id.lrb_expandable_listview, 0), 1).endsWith("||"));
        } finally {
            Constant.zcfzbUrl = assets;
            Constant.lrbUrl = profit;
        }
    }
}
