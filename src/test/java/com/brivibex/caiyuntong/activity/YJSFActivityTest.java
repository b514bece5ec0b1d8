package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.fragment.FragmentCSFXTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;
import java.util.Arrays;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YJSFActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Turns a picker wheel of the latest dialog to a position, as a user's swipe does (the change listener hears it). */
    public static void turn(int pickerId, int position) throws Exception {
        FragmentCSFXTest.spin(ShadowDialog.getLatestDialog().findViewById(pickerId), position);
    }

    /** Taps a view of the latest dialog. */
    public static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** The texts of the list row at a flat position, as drawn, joined with "|". */
    public static String row(ExpandableListView list, int position) {
        StringBuilder sb = new StringBuilder();
        texts(list.getAdapter().getView(position, null, list), sb);
        return sb.substring(0, Math.max(0, sb.length() - 1));
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Waits until the screen's progress dialog is closed: its request has been answered. */
    private static void settled() throws Exception {
        TestSupport.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressBarDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Waits until the answer is shown: the dialog closed (the handler has set the total), and the
     * first row is the period's. The screen fills its rows on the network thread, so the rows alone
     * can show the new period before the total does.
     */
    private static void waitFor(YJSFActivity screen, String period) throws Exception {
        ExpandableListView list = screen.findViewById(R.id.expandableListView);
        settled();
        TestSupport.waitUntil(() -> list.getCount() > 0 && row(list, 0).startsWith(period + "|"));
    }

    /**
     * Opened from the home tab: last month by default, then other periods through the tabs and
     * their pickers; the total and the items by tax are the backend's for that period, and a
     * period without tax shows 暂无.
     */
    @Test
    public void periodsTotalsAndItems() throws Exception {
        MainActivity main = TestSupport.login("zhangsan01", "abc123");
        main.findViewById(R.id.home_ll_yjsf).performClick();
        YJSFActivity yjsf = TestSupport.next(main, YJSFActivity.class);
        YearMonth last = YearMonth.now().minusMonths(1);
        String lastLabel = last.getYear() + "年" + Constant.SJDY[last.getMonthValue() - 1] + "月";
        waitFor(yjsf, lastLabel);
        assertEquals("11477.00", text(yjsf, R.id.yjsf_tv_number));
        ExpandableListView list = yjsf.findViewById(R.id.expandableListView);
        list.performItemClick(null, 0, 0);
        assertEquals(4, list.getCount());
        assertEquals(Arrays.asList("增值税", "3,600.00"), list.getItemAtPosition(1));
        assertEquals(Arrays.asList("城市维护建设税", "252.00"), list.getItemAtPosition(2));
        assertEquals("企业所得税|7,625.00", row(list, 3));
        // folded again: the screen fills its rows on the network thread, so an open group could be
        // drawn from rows being replaced
        list.collapseGroup(0);

        // month picker: two months back
        YearMonth before = last.minusMonths(1);
        yjsf.findViewById(R.id.yjsf_rl_date).performClick();
        turn(R.id.yjsf_number_year, YearMonth.now().getYear() - before.getYear());
        turn(R.id.yjsf_number_month, 12 - before.getMonthValue());
        tapInDialog(R.id.date_btn_ok);
        waitFor(yjsf, before.getYear() + "年" + Constant.SJDY[before.getMonthValue() - 1] + "月");
        assertEquals("3691.50", text(yjsf, R.id.yjsf_tv_number));

        // quarter and half year holding last month, through their picker
        int[] tabs = {R.id.yjsf_tv_time_jb, R.id.yjsf_tv_time_bn};
        int[] months = {3, 6};
        String[][] labels = {Constant.YJSF_JB, Constant.YJSF_BNB};
        for (int k = 0; k < tabs.length; k++) {
            yjsf.findViewById(tabs[k]).performClick();
            // the tab asks for the current period first
            settled();
            click(yjsf.findViewById(R.id.yjsf_rl_date));
            int part = (last.getMonthValue() - 1) / months[k];
            turn(R.id.yjsf_number_year, YearMonth.now().getYear() - last.getYear());
            turn(R.id.yjsf_number_quarter, part);
            tapInDialog(R.id.date_quarter_btn_ok);
            waitFor(yjsf, last.getYear() + "年" + labels[k][part]);
            double total = Double.parseDouble(text(yjsf, R.id.yjsf_tv_number));
            assertTrue(total >= 11477);
            assertEquals(text(yjsf, R.id.yjsf_tv_number), row(list, 0).split("\\|")[1]);
        }

        // a year without tax
        yjsf.findViewById(R.id.yjsf_tv_time_yn).performClick();
        settled();
        click(yjsf.findViewById(R.id.yjsf_rl_date));
        turn(R.id.yjsf_number_year, YearMonth.now().getYear() - 2020);
        tapInDialog(R.id.date_year_btn_ok);
        TestSupport.waitUntil(() -> text(yjsf, R.id.yjsf_tv_number).equals("暂无"));
        assertEquals("2020年", text(yjsf, R.id.yjsf_date_tv_year));
        assertEquals(View.VISIBLE, yjsf.findViewById(R.id.yjsf_tv_not_information).getVisibility());
        assertEquals(0, list.getCount());
        toast("该报税期暂无税费数据");
    }
}
