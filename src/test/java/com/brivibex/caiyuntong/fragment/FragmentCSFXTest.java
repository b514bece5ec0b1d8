/*
 * Covers the orders tab of the main screen: pay-state tabs with their totals, month and day-range
 * filters, a local search over the loaded rows, settling a chosen order, opening the tab from a
 * service notice, and loads that fail. Each test logs in afresh. The static helpers rows,
 * clickAndLoad, spin and pickDate are shared with other tests. pickDate expects the date dialog's
 * three wheels to count back from this year, from December and from day 31.
 */
package com.brivibex.caiyuntong.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.activity.LoginActivityTest;
import com.brivibex.caiyuntong.activity.MainActivity;
import com.brivibex.caiyuntong.activity.OrderDetailsActivity;
import com.brivibex.caiyuntong.activity.PayTypeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentCSFXTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.login("zhangsan01", "abc123");
    }

    /** The order rows shown, by number, once the load has answered. */
    static List<String> rows(android.app.Activity root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // Idles the main looper 100 ms first so the adapter lays out its rows; the loop then
        // assumes every row has a view holder.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        List<String> numbers = new ArrayList<>();
        // The visibility check comes first, so a hidden list, which may have no adapter, is never
        // asked for its count; the no-orders state therefore reads as an empty result.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            numbers.add(TestSupport.text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_ordernumber));
        }
        return numbers;
    }

    /** Clicks a view and waits for the order list's reply (the progress dialog closed). */
    static void clickAndLoad(View v) throws Exception {
        click(v);
        // Requires the click to show a progress dialog; once the latest dialog has closed, the
        // reply has been handled.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String text(int id) {
        return TestSupport.text(main, id);
    }

    /** Moves a picker wheel as the user's fling does, so its change listener hears it. */
    public static void spin(NumberPicker picker, int index) throws Exception {
        // setValueInternal is private in NumberPicker and is reached by reflection. Called with
        // notify true, it fires the value-change listener, which the public setValue does not, so
        // dependent wheels update as they would after a fling.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(picker, index, true);
    }

    public static void pickDate(View dialog, LocalDate d) throws Exception {
        // Wheel indices count back: year index 0 is this year, month index 0 is December and day
        // index 0 is the 31st. For 5 March of last year this gives year 1, month 12 - 3 = 9 and
        // day 31 - 5 = 26.
        spin(dialog.findViewById(R.id.xftj_number_year), LocalDate.now().getYear() - d.getYear());
        spin(dialog.findViewById(R.id.xftj_number_month), 12 - d.getMonthValue());
        spin(dialog.findViewById(R.id.xftj_number_date), 31 - d.getDayOfMonth());
    }

    /** Pay-state tabs with their totals, the month and day-range filters, and the local search. */
    @Test
    public void ordersByStateDateAndSearch() throws Exception {
        clickAndLoad(main.findViewById(R.id.ll_menu_csfx));
        // 本月未支付
        assertEquals(List.of("DD0000000002", "DD0000000001"), rows(main));
        assertEquals("800.00元", text(R.id.order_tv_no_pay_money));
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_rl_count).getVisibility());
        // This month's paid tab has no orders, so the empty view shows and the count bar hides.
        clickAndLoad(main.findViewById(R.id.btn_yizhifu));
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_rl_not_order).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.order_rl_count).getVisibility());

        // 按月：上个月，已支付
        LocalDate last = LocalDate.now().minusMonths(1);
        main.findViewById(R.id.order_rl_date).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The month dialog is given the first of last month; the label that results shows only the
        // year and month.
        pickDate(dialog, last.withDayOfMonth(1));
        clickAndLoad(dialog.findViewById(R.id.date_btn_ok));
        // The label is year-month, with the month padded to two digits by %02d.
        assertEquals(String.format("%d-%02d", last.getYear(), last.getMonthValue()), text(R.id.order_tv_date));
        assertEquals(List.of("DD0000000004", "DD0000000003"), rows(main));
        // Totals use grouping separators and two decimals, as in 1,400.00.
        assertEquals("1,400.00元", text(R.id.order_tv_pay_money));
        assertEquals("1,400.00", text(R.id.order_tv_all_money));

        // 按日：两个月前的 1 日到上月 5 日，全部
        main.findViewById(R.id.order_rl_date).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Switches the dialog to a day range: the start date is picked first, and tapping the end
        // field makes the wheels set the end date.
        dialog.findViewById(R.id.dialog_xftj_rl_date_change).performClick();
        pickDate(dialog, LocalDate.now().minusMonths(2).withDayOfMonth(1));
        dialog.findViewById(R.id.dialog_xftj_date_tv_end).performClick();
        pickDate(dialog, last.withDayOfMonth(5));
        clickAndLoad(dialog.findViewById(R.id.date_btn_ok));
        // All states over that range: orders 3 and 5 fall inside, summing to 1,200.00, with
        // nothing unpaid.
        clickAndLoad(main.findViewById(R.id.btn_quanbu));
        assertEquals(List.of("DD0000000003", "DD0000000005"), rows(main));
        assertEquals("0.00元", text(R.id.order_tv_no_pay_money));
        assertEquals("1,200.00", text(R.id.order_tv_all_money));

        // 本地搜索：编号或服务项目
        LoginActivityTest.text(main, R.id.ed_dingdanhao, "0005");
        // Filters the rows already loaded by a part of the order number, without a new request.
        assertEquals(List.of("DD0000000005"), rows(main));
        LoginActivityTest.text(main, R.id.ed_dingdanhao, "工商");
        // A service name with no match shows the empty view; a tap on the search area then gives
        // two rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_rl_not_order).getVisibility());
        main.findViewById(R.id.order_rl_search).performClick();
        assertEquals(2, rows(main).size());
    }

    /** Settling pays the order chosen in the list on screen, also after a search; a row opens its details. */
    @Test
    public void settleTheChosenOrderAfterSearch() throws Exception {
        clickAndLoad(main.findViewById(R.id.ll_menu_csfx));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        rows(main);
        // Settling with no order chosen only shows a toast.
        main.findViewById(R.id.order_rl_js).performClick();
        toast("请选择一个订单");
        // 选中 DD0000000002，再搜出另一个订单：原选择不在列表里，不能拿它结算
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_order_rl_check).performClick();
        // Choosing row 0 puts its 200.00 into the settle total.
        assertEquals("200.00", text(R.id.order_tv_js_money));
        LoginActivityTest.text(main, R.id.ed_dingdanhao, "0001");
        assertEquals(List.of("DD0000000001"), rows(main));
        // Idles a second and clears the queue of started screens, so settling afterwards must
        // start nothing; the total has dropped to 0.00 because the chosen order left the list.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.order_rl_js).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("0.00", text(R.id.order_tv_js_money));
        // Choosing the order now shown lets settling start the pay screen, with that order's
        // amount, name and number as extras.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_order_rl_check).performClick();
        click(main.findViewById(R.id.order_rl_js));
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayTypeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("600.00", pay.getStringExtra("money"));
        assertEquals("代理记账", pay.getStringExtra("order_name"));
        assertEquals("DD0000000001", pay.getStringExtra("order_number"));

        // The row body, not its check box, opens the details screen, which fills in after its own
        // load.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rll_dingdan).performClick();
        OrderDetailsActivity details = TestSupport.next(main, OrderDetailsActivity.class);
        TestSupport.waitUntil(() -> TestSupport.text(details, R.id.order_details_tv_order_number).length() > 0);
        assertEquals("DD0000000001", TestSupport.text(details, R.id.order_details_tv_order_number));
    }

    /** A tab switch empties the list with the order chosen in it, also when the new load fails. */
    @Test
    public void tabSwitchDropsTheChosenOrder() throws Exception {
        clickAndLoad(main.findViewById(R.id.ll_menu_csfx));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        rows(main);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_order_rl_check).performClick();
        // Points the order list at a page that isn't an order reply, so the load fails; finally
        // restores the address so later tests load normally.
        String url = Constant.getOrderListUrl;
        Constant.getOrderListUrl = TestSupport.HOST + "/introduction.jsp";
        try {
            clickAndLoad(main.findViewById(R.id.btn_yizhifu));
            assertEquals(View.VISIBLE, main.findViewById(R.id.order_rl_not_order).getVisibility());
            // The chosen order's total is cleared even though the new load failed.
            assertEquals("0.00", text(R.id.order_tv_js_money));
            // With search text set and another failing load, settling still finds no chosen order.
            LoginActivityTest.text(main, R.id.ed_dingdanhao, "1");
            clickAndLoad(main.findViewById(R.id.btn_weizhifu));
            main.findViewById(R.id.order_rl_js).performClick();
            toast("请选择一个订单");
        } finally {
            Constant.getOrderListUrl = url;
        }
    }

    /** A service-notice jump opens the unpaid orders; after that the tabs obey the user. */
    @Test
    public void messageJumpOpensUnpaidOnce() throws Exception {
        // A new main screen started with mark jump_order opens the orders tab by itself and shows
        // this month's unpaid rows.
        MainActivity jumped = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("mark", "jump_order")).setup().get();
        TestSupport.waitUntil(() -> ((RecyclerView) jumped.findViewById(R.id.recycler_view)).getAdapter() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("DD0000000002", "DD0000000001"), rows(jumped));
        clickAndLoad(jumped.findViewById(R.id.btn_quanbu));
        // The one-second idle lets any delayed action run; the count bar must still be hidden, so
        // the tab the user picked holds.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, jumped.findViewById(R.id.order_rl_count).getVisibility());
    }

    /** While loads fail: a search has no rows to filter, and closing the screen before the answer drops it. */
    @Test
    public void searchAndCloseWhileLoadsFail() throws Exception {
        String url = Constant.getOrderListUrl;
        Constant.getOrderListUrl = TestSupport.HOST + "/introduction.jsp";
        try {
            // The failed load brings a toast and sets no adapter, so the search after it has
            // nothing to filter.
            main.findViewById(R.id.ll_menu_csfx).performClick();
            toast("暂无数据");
            LoginActivityTest.text(main, R.id.ed_dingdanhao, "0001");
            assertNull(((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter());

            // A second screen opens the tab and is closed before the failing reply comes; this
            // fragment's client field is okHttpClient.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
            screen.get().findViewById(R.id.ll_menu_csfx).performClick();
            screen.get().getFragmentManager().executePendingTransactions();
            FragmentBusinessListTest.closeBeforeAnswers(screen, "okHttpClient");
        } finally {
            Constant.getOrderListUrl = url;
        }
    }
}
