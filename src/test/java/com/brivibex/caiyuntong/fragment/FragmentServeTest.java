/*
 * Robolectric tests for the serve tab and the screens it leads to: the accountant card with its
 * dial and chat actions, the staff evaluation flow, and the contract list with its details. setUp
 * resets through TestSupport and logs in. Tests click views and check started intents through
 * Robolectric shadows. They wait on asynchronous loads with TestSupport.waitUntil, and for the
 * evaluation they read the record the test backend stored.
 */
package com.brivibex.caiyuntong.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.activity.AccountantActivity;
import com.brivibex.caiyuntong.activity.CSFXActivity;
import com.brivibex.caiyuntong.activity.ContractDetailActivity;
import com.brivibex.caiyuntong.activity.ContractListActivity;
import com.brivibex.caiyuntong.activity.MainActivity;
import com.brivibex.caiyuntong.activity.ReceiptActivity;
import com.brivibex.caiyuntong.activity.ServeEvaluationActivity;
import com.brivibex.caiyuntong.activity.ServeEvaluationItemActivity;
import com.brivibex.caiyuntong.activity.WebViewActivity;
import com.brivibex.caiyuntong.activity.XFTJActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.click;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentServeTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.login("zhangsan01", "abc123");
    }

    /**
     * peekNextStartedActivity reads the started intent without removing it, so a following
     * TestSupport.next or getNextStartedActivity can still use that intent.
     */
    private void tile(int id, Class<?> screen) {
        click(main.findViewById(id));
        assertEquals(screen.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
    }

    /** The serve tab's tiles open their screens; the accountant screen dials and opens the web chat; a pull ends by itself. */
    @Test
    public void serveTabAndAccountant() throws Exception {
        // Switching to the serve tab and draining the main looper makes its tiles exist before
        // they are clicked.
        main.findViewById(R.id.ll_menu_serve).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tile(R.id.serve_rl_fyzc, XFTJActivity.class);
        tile(R.id.serve_rl_cwbb, CSFXActivity.class);
        tile(R.id.serve_rl_wdsj, ReceiptActivity.class);
        tile(R.id.serve_rl_zgkj, AccountantActivity.class);
        // Only the accountant tile's screen is built and examined further.
        AccountantActivity accountant = TestSupport.next(main, AccountantActivity.class);

        PullToRefreshScrollView pull = main.findViewById(R.id.serve_pull_refresh_scrollview);
        // A pull starts a refresh at once, and the test then waits for the refresh to end with no
        // further action.
        FragmentBusinessListTest.pull(pull);
        assertTrue(pull.isRefreshing());
        TestSupport.waitUntil(() -> !pull.isRefreshing());

        // 专管会计：手机号解密后显示
        TestSupport.waitUntil(() -> text(accountant, R.id.accountant_tv_name).equals("陈静"));
        assertEquals("13700000101", text(accountant, R.id.accountant_tv_tel));
        accountant.findViewById(R.id.accountant_rl_tel).performClick();
        // The dial intent uses the same decrypted number that the screen shows.
        Intent dial = shadowOf(accountant).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000101", dial.getDataString());
        accountant.findViewById(R.id.accountant_rl_mail).performClick();
        WebViewActivity chat = TestSupport.next(accountant, WebViewActivity.class);
        // The chat page is flagged with isChat, and its URL must carry lzdm, jgbm and dlzh in that
        // order; the trailing & means more parameters follow.
        assertTrue(chat.getIntent().getExtras().getBoolean("isChat"));
        assertTrue(chat.getIntent().getExtras().getString("URL").contains("?lzdm=KH0000000001&jgbm=DL0000000021&dlzh=zhangsan01&"));

        // 会计的信息回来前就离开了
        tile(R.id.serve_rl_zgkj, AccountantActivity.class);
        // A second accountant screen is created and destroyed before its reply can arrive; the
        // wait shows the late reply still sets the name on it.
        AccountantActivity left = Robolectric.buildActivity(AccountantActivity.class, shadowOf(main).getNextStartedActivity()).create().destroy().get();
        TestSupport.waitUntil(() -> text(left, R.id.accountant_tv_name).equals("陈静"));
    }

    /** Dispatched staff → rate one on three criteria with a comment, by name (anonymous is the default); missing ratings and text refused first. */
    @Test
    public void serviceEvaluation() throws Exception {
        // The home tab's evaluation entry appears only after its data loads, so the test waits for
        // the view first.
        TestSupport.waitUntil(() -> main.findViewById(R.id.home_ll_fwpj) != null);
        main.findViewById(R.id.home_ll_fwpj).performClick();
        ServeEvaluationActivity staff = TestSupport.next(main, ServeEvaluationActivity.class);
        ListView list = staff.findViewById(R.id.serve_evaluation_listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // Two staff are listed; row 1 is built straight from the adapter, checked, and clicked to
        // open the rating screen for that person.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("刘洋", text(row, R.id.item_tv_name));
        assertEquals("税务专员", text(row, R.id.item_tv_positin));
        list.performItemClick(row, 1, 1);
        ServeEvaluationItemActivity rate = TestSupport.next(staff, ServeEvaluationItemActivity.class);
        assertEquals("刘洋", text(rate, R.id.evaluate_name));

        // Each step presses submit with one input missing and expects that input's prompt;
        // clicking the named star then fills the input, so the next press moves on. The last step
        // has no star: with all three ratings set, only the empty comment is refused.
        String[][] steps = {{"请给服务人员的服务态度打分", "evaluate_fwpj_img_star4"}, {"请给服务人员的专业水准打分", "evaluate_zysz_img_star5"},
                {"请给服务人员的及时性打分", "evaluate_jsx_img_star3"}, {"请输入内容后提交!", null}};
        for (String[] step : steps) {
            click(rate.findViewById(R.id.evaluate_btn_commit));
            toast(step[0]);
            if (step[1] != null) {
                // Star ids are looked up by name because the step table holds them as strings.
                rate.findViewById(rate.getResources().getIdentifier(step[1], "id", rate.getPackageName())).performClick();
            }
        }
        // Four stars show as 8.0; the stored record below gives the same doubling for all three
        // ratings: 4 stars to 8, 5 to 10, 3 to 6.
        assertEquals("8.0", text(rate, R.id.evaluate_fwpj_tv_grade));
        text(rate, R.id.evaluate_et, "报税及时，讲解清楚");
        rate.findViewById(R.id.serve_evaluation_rl_check).performClick(); // 取消匿名
        click(rate.findViewById(R.id.evaluate_btn_commit));
        // The screen finishes once the submission is accepted, and the success toast is checked
        // after that.
        TestSupport.waitUntil(rate::isFinishing);
        toast("评价成功！");

        // The first stored evaluation is taken to be the one just submitted.
        JsonObject e = TestSupport.state().getAsJsonArray("evaluations").get(0).getAsJsonObject();
        // pjlx is 1 after the anonymous box is unticked, and khpisj is today's date in ISO form;
        // each assertion's message is the key, so a failure names the field.
        String[][] expected = {{"zydm", "ZY0000000102"}, {"ygxm", "刘洋"}, {"fwtd", "8"}, {"zysz", "10"}, {"jsx", "6"},
                {"plxx", "报税及时，讲解清楚"}, {"pjlx", "1"}, {"khpisj", LocalDate.now().toString()}, {"khbm", "KH0000000001"}};
        for (String[] kv : expected) {
            assertEquals(kv[0], kv[1], e.get(kv[0]).getAsString());
        }
    }

    /** The contract list's sample rows each open the contract details; keys other than back go on to the system. */
    @Test
    public void contractsOpenDetails() throws Exception {
        // The contract list is built on its own and shows three sample rows.
        ContractListActivity contracts = Robolectric.buildActivity(ContractListActivity.class).setup().get();
        ListView list = contracts.findViewById(R.id.contract_list_listview);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("20000000002", text(row, R.id.item_contract_tv_number));
        assertEquals("2017-10-12", text(row, R.id.item_contract_tv_time));
        // Clicking row 2 opens that contract's details, and back on the details screen finishes
        // it.
        list.performItemClick(row, 2, 2);
        ContractDetailActivity detail = TestSupport.next(contracts, ContractDetailActivity.class);
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        // 返回键以外的键（音量）留给系统
        assertFalse(contracts.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
