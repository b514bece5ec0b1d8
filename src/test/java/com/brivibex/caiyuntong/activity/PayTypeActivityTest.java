/*
 * Drives the order-details, pay-type, pay-result and receipt screens under Robolectric and checks
 * both what the screens show and what the backend behind TestSupport records. setUp resets that
 * backend and logs in, and the MainActivity it returns serves as the Context for every Intent
 * built here. Each screen is reached in one of two ways: TestSupport.next picks up the intent the
 * previous screen started, or the activity is built directly from a hand-made intent. Asynchronous
 * loads are awaited by polling with TestSupport.waitUntil, and the main looper is advanced by hand
 * where a screen closes or lays out after a delay.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.bean.OrderDatabean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTypeActivityTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.login("zhangsan01", "abc123");
    }

    /** The order's details, opened as the order list's row does, once loaded. */
    private OrderDetailsActivity details(String number) throws Exception {
        // Only the order number is set on the bean, so the details screen fetches everything else
        // itself; that is why the method waits for the pay-status text to become non-empty before
        // it returns.
        OrderDatabean bean = new OrderDatabean();
        bean.setOrderNumber(number);
        OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(main, OrderDetailsActivity.class).putExtra("bean", bean)).setup().get();
        TestSupport.waitUntil(() -> text(d, R.id.order_tv_pay_status).length() > 0);
        return d;
    }

    /** An unpaid order goes to payment with its money, name and number; WeChat and Alipay leave it unpaid. */
    @Test
    public void unpaidOrderGoesToPaymentAndStaysUnpaid() throws Exception {
        OrderDetailsActivity d = details("DD0000000001");
        assertEquals("未支付", text(d, R.id.order_tv_pay_status));
        assertEquals("600.00", text(d, R.id.order_details_tv_order_money));
        assertEquals("杭州云帆科技有限公司", text(d, R.id.order_details_tv_gsmc));
        assertEquals(View.GONE, d.findViewById(R.id.order_details_rl_read_receipt).getVisibility());
        d.findViewById(R.id.order_details_rl_to_pay).performClick();
        // peekNextStartedActivity leaves the intent queued, so TestSupport.next on the line below
        // can still take it.
        Intent payIntent = shadowOf(d).peekNextStartedActivity();
        assertEquals("600.00", payIntent.getStringExtra("money"));
        assertEquals("代理记账服务费", payIntent.getStringExtra("order_name"));
        PayTypeActivity pay = TestSupport.next(d, PayTypeActivity.class);
        // Starting payment also finishes the details screen.
        assertTrue(d.isFinishing());

        // 支付方式与银行账户
        TestSupport.waitUntil(() -> text(pay, R.id.pay_type_tv_bank_number).length() > 0);
        assertEquals("1202021009900123456", text(pay, R.id.pay_type_tv_bank_number));
        assertEquals("杭州财运通财税服务有限公司", text(pay, R.id.pay_type_tv_bank_user_name));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_type_rl_wx).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_type_rl_zfb).getVisibility());

        // 微信：后台下单（金额以分计），真 SDK 找不到微信，三秒后关闭本页
        pay.findViewById(R.id.pay_type_rl_wx).performClick();
        // Choosing WeChat and pressing go-pay makes the app place an order with the backend, which
        // shows up as the first entry of the payments array.
        pay.findViewById(R.id.pay_type_tv_go_pay).performClick();
        TestSupport.waitUntil(() -> {
            JsonArray payments = TestSupport.state().getAsJsonArray("payments");
            return payments != null && payments.size() == 1;
        });
        JsonObject wx = TestSupport.state().getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("DD0000000001", wx.get("out_trade_no").getAsString());
        // The WeChat order carries the amount in the smallest unit: 600.00 × 100 = 60000.
        assertEquals("60000", wx.get("total_amount").getAsString());
        TestSupport.waitUntil(() -> {
            // The pay screen closes only after a delay, so each poll advances the main looper by
            // one second until the screen is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return pay.isFinishing();
        });

        // 支付宝：替身答未支付，结果页显示未完成
        PayTypeActivity pay2 = Robolectric.buildActivity(PayTypeActivity.class, payIntent).setup().get();
        TestSupport.waitUntil(() -> pay2.findViewById(R.id.pay_type_rl_zfb).getVisibility() == View.VISIBLE);
        pay2.findViewById(R.id.pay_type_rl_zfb).performClick();
        pay2.findViewById(R.id.pay_type_tv_go_pay).performClick();
        TestSupport.waitUntil(() -> shadowOf(pay2).peekNextStartedActivity() != null);
        PaySuccessActivity result = TestSupport.next(pay2, PaySuccessActivity.class);
        assertEquals("支付未完成", text(result, R.id.pay_success_tv_status));
        assertTrue(pay2.isFinishing());
        // The Alipay attempt is stored as payments[1], and its amount stays in the displayed form
        // 600.00 rather than being converted to the smallest unit.
        assertEquals("600.00", TestSupport.state().getAsJsonArray("payments").get(1).getAsJsonObject().get("total_amount").getAsString());

        // Neither attempt changed the backend order: its DDZT stays "0", and reopening the details
        // still shows it as unpaid.
        assertEquals("0", TestSupport.record("orders", "DDBH", "DD0000000001").get("DDZT").getAsString());
        assertEquals("未支付", text(details("DD0000000001"), R.id.order_tv_pay_status));
    }

    /** Payment opened without an order (the pay message's way) is refused by the server: the init failure is shown. */
    @Test
    public void payWithoutOrderFailsToInit() throws Exception {
        // The intent has no extras, so no money, order name or order number reaches the pay
        // screen.
        PayTypeActivity pay = Robolectric.buildActivity(PayTypeActivity.class, new Intent(main, PayTypeActivity.class)).setup().get();
        TestSupport.waitUntil(() -> pay.findViewById(R.id.pay_type_rl_zfb).getVisibility() == View.VISIBLE);
        // A go-pay press is made before any pay type is chosen. Nothing is asserted for that
        // press; only the later Alipay attempt must end in the init-failure toast.
        pay.findViewById(R.id.pay_type_tv_go_pay).performClick();
        pay.findViewById(R.id.pay_type_rl_zfb).performClick();
        click(pay.findViewById(R.id.pay_type_tv_go_pay));
        toast("支付初始化失败，请重新支付");
        // The absent payments key shows that the refused init recorded no payment.
        assertFalse(TestSupport.state().has("payments"));
    }

    /** A paid order opens its receipt page; the receipts list holds the paid orders, each opening its receipt. */
    @Test
    public void paidOrdersOpenTheirReceipts() throws Exception {
        OrderDetailsActivity d = details("DD0000000003");
        assertEquals("已支付", text(d, R.id.order_tv_pay_status));
        // A paid order hides the to-pay row and offers the receipt row instead.
        assertEquals(View.GONE, d.findViewById(R.id.order_details_rl_to_pay).getVisibility());
        d.findViewById(R.id.order_details_rl_read_receipt).performClick();
        WebViewActivity web = TestSupport.next(d, WebViewActivity.class);
        // The receipt address is the shared shouJuUrl prefix with the order number appended.
        assertEquals(Constant.shouJuUrl + "DD0000000003", web.getIntent().getExtras().getString("URL"));

        // The receipt screen is built with no intent and loads its rows from the order-list
        // address, the same one the last test swaps out.
        ReceiptActivity receipts = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        ListView list = receipts.findViewById(R.id.receipt_listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // getChildAt only returns rows once they are laid out, so the looper runs briefly after
        // the adapter is set.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals("DD0000000004", text(list.getChildAt(0), R.id.receipt_tv_order_number));
        // Row 0 holds order …0004, so a click on position 1 is expected to open the receipt of
        // order …0003.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Constant.shouJuUrl + "DD0000000003",
                shadowOf(receipts).getNextStartedActivity().getExtras().getString("URL"));
    }

    /** An order the server does not know shows the failure and keeps payment shut; a login the server dropped opens login. */
    @Test
    public void unknownOrderOrDroppedLoginIsShown() throws Exception {
        // open is used here rather than details, because a failed load never fills the pay status
        // and details would wait on it until the wait fails.
        OrderDetailsActivity d = open("DD9999999999");
        toast("获取订单详情失败，请重试！");
        // After the failure the to-pay row is disabled, not hidden.
        assertFalse(d.findViewById(R.id.order_details_rl_to_pay).isEnabled());

        // Resetting the backend again while the app stays logged in turns the next order request
        // into a lost-session answer.
        TestSupport.reset();
        OrderDetailsActivity expired = open("DD0000000001");
        toast("登录超时，请重新登录");
        TestSupport.next(expired, LoginActivity.class);
    }

    /** Answers the screens do not expect close the progress: pay types not JSON (no way to pay offered), receipts without a code. */
    @Test
    public void unexpectedAnswersCloseTheProgress() throws Exception {
        // Both addresses are static fields shared by every test, so the originals are saved here
        // and restored in finally even when an assertion fails.
        String payType = Constant.payTypeUrl, orders = Constant.getOrderListUrl;
        Constant.payTypeUrl = TestSupport.HOST + "/introduction.jsp";
        // The pay types now come back as an HTML page rather than JSON, and the order list comes
        // back without a code.
        Constant.getOrderListUrl = TestSupport.HOST + "/stub/state";
        try {
            PayTypeActivity pay = Robolectric.buildActivity(PayTypeActivity.class, new Intent(main, PayTypeActivity.class)).setup().get();
            // The progress dialog must close even though the answer cannot be parsed; otherwise
            // this wait fails.
            TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            // When the types cannot be read, no Alipay choice is offered.
            assertEquals(View.GONE, pay.findViewById(R.id.pay_type_rl_zfb).getVisibility());

            // For the receipt screen only two things are checked: the no-data toast, and that its
            // dialog is closed.
            Robolectric.buildActivity(ReceiptActivity.class).setup();
            toast("暂无数据");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constant.payTypeUrl = payType;
            Constant.getOrderListUrl = orders;
        }
    }

    /**
     * Works like details but returns at once, for orders whose load is expected to fail.
     */
    private OrderDetailsActivity open(String number) {
        OrderDatabean bean = new OrderDatabean();
        bean.setOrderNumber(number);
        return Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(main, OrderDetailsActivity.class).putExtra("bean", bean)).setup().get();
    }
}
