/*
 * Covers the businesses tab of the main screen after a test login: listing the account's
 * businesses, opening their details, showing a new cooperation request after a pull, and dropping
 * answers that arrive after the screen is closed. The Settle rule and TestSupport.reset give each
 * test a known start, and setUp logs in before any tab is opened. The helpers pull and
 * closeBeforeAnswers are public static so the other fragment tests reuse them with their own
 * refresh views and OkHttp client fields.
 */
package com.brivibex.caiyuntong.fragment;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.TestSupport;
import com.brivibex.caiyuntong.activity.BusinessDetailsActivity;
import com.brivibex.caiyuntong.activity.MainActivity;
import com.brivibex.caiyuntong.activity.YWHZActivity;

import okhttp3.OkHttpClient;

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

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import static com.brivibex.caiyuntong.TestSupport.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.text;
import static com.brivibex.caiyuntong.activity.LoginActivityTest.toast;
import static com.brivibex.caiyuntong.activity.SettingActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentBusinessListTest {

    @Rule
    public final TestRule settle = new TestSupport.Settle();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.login("zhangsan01", "abc123");
    }

    /** Pulls a pull-to-refresh view down far enough, as a finger does. */
    public static void pull(View v) {
        // All four events share one down time t, so the view reads them as a single gesture. At x
        // 50 the finger goes from y 10 to 200 to 400 and is released there, a drag of 390 pixels.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    /**
     * Closes a main screen while the requests of its last opened tab run (sent through that
     * fragment's OkHttp client, the field {@code client}), then lets their answers in.
     */
    public static void closeBeforeAnswers(ActivityController<MainActivity> screen, String client) throws Exception {
        // The fragment is whatever sits in R.id.content, so the caller must open the tab and let
        // its transaction run first.
        Fragment tab = screen.get().getFragmentManager().findFragmentById(R.id.content);
        // getDeclaredField looks only at the fragment's own class, so the name must be a field
        // declared there, not in a superclass.
        Field field = tab.getClass().getDeclaredField(client);
        field.setAccessible(true);
        OkHttpClient http = (OkHttpClient) field.get(tab);
        // The client is read before destroy so its running calls can still be watched after the
        // fragment is gone. Waiting until none remain and then idling the main looper delivers the
        // late answers to a closed screen, and the test passes if nothing throws.
        screen.destroy();
        TestSupport.waitUntil(() -> http.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The businesses tab, once its list has come. */
    private ListView openTab() throws Exception {
        // The list view exists only once the tab is shown, and it gets its adapter only after the
        // answer arrives, so the wait checks both.
        main.findViewById(R.id.ll_menu_follow).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.follow_listview) != null
                && ((ListView) main.findViewById(R.id.follow_listview)).getAdapter() != null);
        return main.findViewById(R.id.follow_listview);
    }

    /** My businesses: rows with status, step and progress; a not-accepted one says so; an accepted one opens its steps, records and attachments. */
    @Test
    public void businessesAndTheirDetails() throws Exception {
        ListView list = openTab();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("工商变更", rowText(list, 0, R.id.item_business_tv_name));
        assertEquals("办理中", rowText(list, 0, R.id.item_business_tv_status));
        assertEquals("工商审核", rowText(list, 0, R.id.item_business_tv_step));
        assertEquals("50%", rowText(list, 0, R.id.item_business_tv_plan));
        assertEquals("已完成", rowText(list, 1, R.id.item_business_tv_status));

        Thread.sleep(1100);
        // performItemClick takes a position and an id; row 2 is the business that was not
        // accepted, so the click only brings a toast.
        list.performItemClick(null, 2, 2);
        toast("业务未受理，暂无数据");
        list.performItemClick(null, 0, 0);
        // Row 0 is accepted and starts the details screen; the application date shown must be 30
        // days before today.
        BusinessDetailsActivity details = TestSupport.next(main, BusinessDetailsActivity.class);
        assertEquals(LocalDate.now().minusDays(30).toString(),
                text(details, R.id.business_detail_tv_business_sqrq));
        ExpandableListView steps = details.findViewById(R.id.expandableListView);
        TestSupport.waitUntil(() -> steps.getExpandableListAdapter() != null);
        // The details list has four steps; group 2 is the step the list row showed as current, and
        // it is still in progress.
        assertEquals(4, steps.getExpandableListAdapter().getGroupCount());
        View step = steps.getExpandableListAdapter().getGroupView(2, false, null, steps);
        assertEquals("工商审核", text(step, R.id.business_group_tv_name));
        assertEquals("办理中", text(step, R.id.business_group_tv_status));
        // Child 0 of group 0 is a record with one attachment, and the attachment's label is the
        // first child of the attachment layout.
        View record = steps.getExpandableListAdapter().getChildView(0, 0, true, null, steps);
        assertEquals("已收到营业执照副本、股东会决议。", text(record, R.id.business_item_tv_content));
        assertEquals("附件：股东会决议.jpg", ((TextView) ((LinearLayout) record.findViewById(R.id.business_item_ll_fj)).getChildAt(0)).getText().toString());
        // 展开一步时其他步骤收起
        steps.expandGroup(0);
        steps.expandGroup(1);
        assertFalse(steps.isGroupExpanded(0));
        assertTrue(steps.isGroupExpanded(1));
    }

    /** A cooperation request without photos appears, not yet accepted, after pulling the list down. */
    @Test
    public void newRequestShowsAfterPull() throws Exception {
        ListView list = openTab();

        // The request is sent from a separate YWHZActivity while the tab stays open, so the list
        // learns of it only when pulled.
        YWHZActivity ywhz = Robolectric.buildActivity(YWHZActivity.class).setup().get();
        ywhz.findViewById(R.id.ywhz_rl_ywlx).performClick();
        // The type picker is a PopupWindow found through the application shadow. Its list fills
        // asynchronously, so the looper is idled 100 ms to lay out the rows before the first row's
        // option is clicked.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = pop.getContentView().findViewById(R.id.ywhz_pop_listview);
        TestSupport.waitUntil(() -> types.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        types.getChildAt(0).findViewById(R.id.ywhz_type_rl_all).performClick();
        pop.dismiss();
        text(ywhz, R.id.ywhz_et_msg, "想了解代理记账");
        // Committing without photos finishes the screen once the server has answered.
        ywhz.findViewById(R.id.ywhz_btn_commit).performClick();
        TestSupport.waitUntil(ywhz::isFinishing);

        pull(main.findViewById(R.id.follow_up_pull_refresh_scrollview));
        // The new request becomes row 3, after the three existing rows, and the loading dialog has
        // closed.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("代理记账", rowText(list, 3, R.id.item_business_tv_name));
        assertEquals("未受理", rowText(list, 3, R.id.item_business_tv_status));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 刷新得到空列表（另一代理机构）：原行留着，点行仍按原行作答
        String agency = Global.global_dljgbm;
        // With another agency code the refresh comes back empty. The finally block restores the
        // code even when the toast check fails, so later tests see the usual agency.
        Global.global_dljgbm = "DL0000009999";
        try {
            pull(main.findViewById(R.id.follow_up_pull_refresh_scrollview));
            toast("暂无数据");
        } finally {
            Global.global_dljgbm = agency;
        }
        // The four rows stay after the empty reply, and row 3 still answers as not accepted, so
        // clicks go by the rows shown.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);
        toast("业务未受理，暂无数据");
    }

    /** Closing the main screen before the list has come: the late answer touches nothing. */
    @Test
    public void answerAfterClosingIsDropped() throws Exception {
        // A second main screen is built from the logged-in intent, so destroying it leaves main
        // untouched.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        screen.get().findViewById(R.id.ll_menu_follow).performClick();
        // Runs the tab's transaction at once so the fragment is in R.id.content before
        // closeBeforeAnswers looks it up.
        screen.get().getFragmentManager().executePendingTransactions();
        closeBeforeAnswers(screen, "mOkHttpClient");
    }
}
