/*
 * Tests the expense statistics screen for this month, a chosen month, and day ranges set through
 * the date dialog's wheels. For each period it checks the pie's centre total, its entry count, and
 * the drawn list rows against the backend data. Wheel positions count down from the top: the year
 * is the current year minus the target, the month is 12 minus the month, and the day is 31 minus
 * the day. For example, March is 12 − 3 = 9 and the 12th is 31 − 12 = 19. Row text comes from
 * YJSFActivityTest.row as the row's texts joined with "|".
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.YearMonth;
import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.later;
import static com.brivibex.caiyuntong.activity.YJSFActivityTest.row;
import static com.brivibex.caiyuntong.activity.YJSFActivityTest.tapInDialog;
import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.YJSFActivityTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XFTJActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * getChildAt indexes laid-out children, not adapter positions, so this only reads rows already
     * drawn. That is why the looper is idled before it is used.
     */
    private static int dotColor(ExpandableListView list, int position) {
        GradientDrawable dot = (GradientDrawable) list.getChildAt(position).findViewById(R.id.xftj_group_tv_big_point).getBackground();
        return dot.getColor().getDefaultColor();
    }

    /**
     * This month by default, then a chosen month, then one day (start chosen, end label tapped):
     * groups, items, shares and the pie's total in ten thousands are the backend's for those dates.
     */
    @Test
    public void expensesByMonthAndByDays() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.ll_menu_serve).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.serve_rl_fyzc).performClick();
        XFTJActivity xftj = TestSupport.next(main, XFTJActivity.class);
        PieChart pie = xftj.findViewById(R.id.xftj_chart_pie);
        ExpandableListView list = xftj.findViewById(R.id.xftj_expandableListView);
        TestSupport.waitUntil(() -> pie.getData() != null);
        // The centre shows the total in ten thousands. The first group holds 36000.00 at 76.61%,
        // so the total is about 36000 / 0.7661 ≈ 46991, shown as ￥4.70.
        assertEquals("总支出\n￥4.70", pie.getCenterText().toString());
        assertEquals(5, pie.getData().getDataSet().getEntryCount());
        assertEquals("|工资薪金|36000.00|76.61%", row(list, 0));
        // each group's dot in its own colour
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // The short idle lets the list lay out its rows so dotColor can reach rows 0 and 1.
        assertNotEquals(dotColor(list, 0), dotColor(list, 1));

        YearMonth last = YearMonth.now().minusMonths(1);
        xftj.findViewById(R.id.xftj_rl_date).performClick();
        // Zero turns when last month is in the current year, and one when it falls in the previous
        // year. For a last month of March, the month wheel moves to 12 − 3 = 9.
        turn(R.id.xftj_number_year, YearMonth.now().getYear() - last.getYear());
        turn(R.id.xftj_number_month, 12 - last.getMonthValue());
        tapInDialog(R.id.date_btn_ok);
        assertEquals(last.toString(), text(xftj, R.id.xftj_tv_date));
        // The new month's data arrives asynchronously, so the wait is on the centre text. 600.00
        // at 1.29% gives about 46512, which is ￥4.65.
        TestSupport.waitUntil(() -> pie.getCenterText().toString().equals("总支出\n￥4.65"));
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        // A click at flat position 1 expands group 1, so its two day items become flat rows 2 and
        // 3.
        list.performItemClick(null, 1, 1);
        assertEquals("|办公费|600.00|1.29%", row(list, 1));
        assertEquals("|" + last + "-12|420.00", row(list, 2));
        assertEquals("|" + last + "-20|180.00", row(list, 3));

        // by day: the 12th of last month as start, the end label tapped without turning
        click(xftj.findViewById(R.id.xftj_rl_date));
        // This switches the dialog from month to day mode before the wheels are turned.
        tapInDialog(R.id.dialog_xftj_rl_date_change);
        turn(R.id.xftj_number_year, YearMonth.now().getYear() - last.getYear());
        turn(R.id.xftj_number_month, 12 - last.getMonthValue());
        // 31 − 12 = 19 selects the 12th.
        turn(R.id.xftj_number_date, 31 - 12);
        // Tapping the end label without turning any wheel gives the end the start's date, so the
        // range is the single day 12~12.
        tapInDialog(R.id.dialog_xftj_date_tv_end);
        tapInDialog(R.id.date_btn_ok);
        assertEquals(last + "-12~" + last + "-12", text(xftj, R.id.xftj_tv_date));
        // 420.00 as the only group (100%) gives 0.042, shown as ￥0.04.
        TestSupport.waitUntil(() -> pie.getCenterText().toString().equals("总支出\n￥0.04"));
        assertEquals("|办公费|420.00|100.00%", row(list, 0));
        assertEquals(1, pie.getData().getDataSet().getEntryCount());

        // by day: the end moved to May, then each date's day turned alone keeps that date's month
        click(xftj.findViewById(R.id.xftj_rl_date));
        tapInDialog(R.id.dialog_xftj_rl_date_change);
        // The start date: March (12 − 3 = 9) and the 10th (31 − 10 = 21). The year wheel is not
        // turned, so it stays on the current year.
        turn(R.id.xftj_number_month, 12 - 3);
        turn(R.id.xftj_number_date, 31 - 10);
        tapInDialog(R.id.dialog_xftj_date_tv_end);
        // With the end selected, only the month moves to May (12 − 5 = 7). The next steps change
        // just the day of each date and expect each to keep its own month.
        turn(R.id.xftj_number_month, 12 - 5);
        tapInDialog(R.id.dialog_xftj_date_tv_start);
        turn(R.id.xftj_number_date, 31 - 12);
        later();
        tapInDialog(R.id.dialog_xftj_date_tv_end);
        turn(R.id.xftj_number_date, 31 - 20);
        tapInDialog(R.id.date_btn_ok);
        int year = YearMonth.now().getYear();
        // Start March 12 and end May 20 prove that turning a day changes only the date whose label
        // is selected.
        assertEquals(year + "-03-12~" + year + "-05-20", text(xftj, R.id.xftj_tv_date));
    }
}
