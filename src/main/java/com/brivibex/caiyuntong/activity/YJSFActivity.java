/*
 * Fetches and shows the expected charge for one declaration period chosen by type (month, quarter,
 * half-year or year) and by year and sub-period. The four type buttons and the picker dialogs set
 * mDeclareType, mSelectTime and the year and month labels, then call getYJSFInformation, which
 * reads those fields at call time, so they must be set first. The request is signed and posted
 * with OkHttp; its background callback parses the JSON and hands the result to mYJSFHandler as a
 * Message. The handler runs on the main thread, updates the total text and rebuilds the adapter,
 * which reads mGroupList and mItemList directly.
 */
package com.brivibex.caiyuntong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.dialog.DateChoseDialog;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.dialog.QuarterDialog;
import com.brivibex.caiyuntong.dialog.YearDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 预计收费
 */
public class YJSFActivity extends BaseActivity {

    private RelativeLayout mrlBack, mrlDate;
    /**
     * mtvYear and mtvMonth double as the current period: the dialogs parse digits back out of
     * their text, and the quarter, half-year and year handlers join their text into mSelectTime.
     */
    private TextView mtvYear, mtvMonth, mtvYJSF, mtvTimeYB, mtvTimeJB,
            mtvTimeBN, mtvTimeYN, mtvNotInformation;
    private YearDialog mYearDlg;
    private QuarterDialog mQuarterDlg;
    private DateChoseDialog mDateDlg;
    private MyExpandableListViewAdapter mExpendAdapter;
    private ExpandableListView mExpandableListView;
    private ProgressBarDialog mProgress;
    /**
     * After a successful fetch mGroupList holds one row [period, total] and mItemList holds one
     * [name, amount] row per "sbmx" entry; the adapter reads these fields directly, so replacing
     * them needs a new adapter.
     */
    private List<List<String>> mGroupList, mItemList;
    private List<String> mGroupListContent, mItemListContent;
    /**
     * mDeclareType is sent as sbzqdm and picks the dialog; mSelectTime is sent as bsq; mErrorMsg
     * and mDYYJSF are written on the network thread before the message that reads them is sent.
     */
    private String mDeclareType = "001", mSelectTime = "", mErrorMsg = "", mDYYJSF = "";
    /**
     * mQuarter holds a month number from 1 to 12 in month mode, but an index into YJSF_JB (0 to 3)
     * or YJSF_BNB (0 to 1) in quarter and half-year mode.
     */
    private int mYear = 0, mQuarter = 0;

    /**
     * Values of Message.what sent from the network callback to mYJSFHandler; each callback path
     * sends exactly one of them.
     */
    private static final int HANDLER_MASSAGE_GET_INFORMATION_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_INFORMATION_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    /**
     * One client serves every request from this screen.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjsf);

        // The default period is the previous month: with month 1 the result is 0, so it wraps to
        // 12 and the year is moved back by one.
        mYear = Util.getYear();// 获得年份
        mQuarter = Util.getMonth() - 1;// 获得月份
        if (mQuarter == 0) {
            mQuarter = 12;
            mYear--;
        }
        // The text sent to the server goes through Constant.SJDY while the month label set in
        // initViews uses the plain number, so the two are built separately.
        mSelectTime = mYear + "年" +
                Constant.SJDY[mQuarter - 1] + "月";

        initViews();
        onClick();
        /*** 获取收费信息 ***/
        getYJSFInformation();
    }

    // 控件初始化
    private void initViews() {
        // 布局
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlDate = (RelativeLayout) findViewById(R.id.yjsf_rl_date);
        // 文本框
        mtvNotInformation = (TextView) findViewById(R.id.yjsf_tv_not_information);// 没有信息
        mtvYJSF = (TextView) findViewById(R.id.yjsf_tv_number);// 预计收费
        mtvYear = (TextView) findViewById(R.id.yjsf_date_tv_year);
        mtvYear.setText(mYear + "年");
        mtvMonth = (TextView) findViewById(R.id.yjsf_date_tv_month);
        mtvMonth.setText(mQuarter + "月");
        mtvTimeYB = (TextView) findViewById(R.id.yjsf_tv_time_yb);// 月报
        mtvTimeJB = (TextView) findViewById(R.id.yjsf_tv_time_jb);// 季报
        mtvTimeBN = (TextView) findViewById(R.id.yjsf_tv_time_bn);// 半年报
        mtvTimeYN = (TextView) findViewById(R.id.yjsf_tv_time_yn);// 年报
        // Month mode is highlighted first, matching the initial mDeclareType of "001".
        changeTimeType(mtvTimeYB);
        // ExpandableListView
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        // The default group arrow is removed because getGroupView draws its own arrow image.
        mExpandableListView.setGroupIndicator(null);
    }

    private void onClick() {
        // 返回
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // 时间选择
        mrlDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Half-year shares the quarter dialog, which reads mDeclareType to choose its
                // label array; any other code opens nothing.
                switch (mDeclareType) {
                    case "001":// 月
                        dateDlg();
                        break;
                    case "002":// 季
                        quarterDlg();
                        break;
                    case "003":// 半年
                        quarterDlg();
                        break;
                    case "004":// 年
                        yearDlg();
                        break;
                }

            }
        });

        // 月报
        mtvTimeYB.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDeclareType = "001";
                changeTimeType(mtvTimeYB);

                /*** 在切换时间按钮时将时间换为新的 ***/
                mQuarter = Util.getMonth() - 1;
                if (mQuarter == 0) {
                    mQuarter = 12;
                }

                String jdsb = Constant.SJDY[mQuarter - 1] + "月";
                mtvMonth.setText(jdsb);
                // The year part comes from the label, so a year picked earlier in any dialog
                // carries over into this request.
                mSelectTime = mtvYear.getText().toString().trim() + jdsb;

                /*** 获取收费信息 ***/
                getYJSFInformation();
            }
        });

        // 季报
        mtvTimeJB.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDeclareType = "002";
                changeTimeType(mtvTimeJB);
                // 根据时间设置季度
                int dyybq = Util.getMonth();//当月月份
                // Maps the current month to a quarter index: 1 to 3 gives 0, 4 to 6 gives 1, 7 to
                // 9 gives 2, anything else 3; for example month 8 gives 2 and the label
                // YJSF_JB[2].
                if (dyybq > 0 && dyybq < 4)
                    mQuarter = 0;
                else if (3 < dyybq && dyybq < 7)
                    mQuarter = 1;
                else if (6 < dyybq && dyybq < 10)
                    mQuarter = 2;
                else
                    mQuarter = 3;
                String jdsb = Constant.YJSF_JB[mQuarter];
                mtvMonth.setText(jdsb);
                // Built from the labels just set, so the server receives exactly the period text
                // on screen.
                mSelectTime = mtvYear.getText().toString().trim() + mtvMonth.getText().toString().trim();

                /*** 获取收费信息 ***/
                getYJSFInformation();
            }
        });

        // 半年报
        mtvTimeBN.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDeclareType = "003";
                changeTimeType(mtvTimeBN);
                // 根据时间设置半年
                int dyybq = Util.getMonth();//当月月份
                // Months 1 to 6 give index 0 and 7 to 12 give 1; a value outside 1 to 12 leaves
                // mQuarter unchanged.
                if (dyybq > 0 && dyybq < 7)
                    mQuarter = 0;
                else if (6 < dyybq && dyybq < 13)
                    mQuarter = 1;
                String bnsb = Constant.YJSF_BNB[mQuarter];
                mtvMonth.setText(bnsb);
                mSelectTime = mtvYear.getText().toString().trim() + mtvMonth.getText().toString().trim();

                /*** 获取收费信息 ***/
                getYJSFInformation();
            }
        });

        // 年报
        mtvTimeYN.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDeclareType = "004";
                changeTimeType(mtvTimeYN);
                // Year mode has no sub-period, so the month label is cleared and mSelectTime is
                // the year label text alone.
                mtvMonth.setText("");

                /*** 获取收费信息 ***/
                mSelectTime = mtvYear.getText().toString().trim();
                getYJSFInformation();
            }
        });

        // 绑定父列表点击事件：在这里返回true，则不会自动展开子列表，返回false则会自动展开子列表(默认)
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click so the group does not expand. The single
                // group's children are all of mItemList; with no rows at all, the default expand
                // behaviour runs.
                if (mItemList.size() > 0) {
                    return mItemList.isEmpty();
                } else {
                    return false;
                }
            }
        });

        // 绑定子列表点击事件
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });

        // 设置同一时间点只能展开一个分组
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The adapter has at most one group, so the loop finds nothing to collapse; with
                // more groups it would keep only the tapped one expanded.
                int groupCount = mExpandableListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (groupPosition != i) {
                        mExpandableListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    // handler
    @SuppressLint("HandlerLeak")
    private Handler mYJSFHandler = new Handler() {
        // Created with the no-argument constructor while the activity is built, so messages are
        // handled on the main thread and may touch views.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the progress dialog opened by getYJSFInformation; since every callback path
            // sends one message, each request closes it once.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_INFORMATION_SUCCESS:
                    // msg.obj is the array built in onResponse: index 0 is the group rows and
                    // index 1 the item rows.
                    mGroupList = ((List[]) msg.obj)[0];
                    mItemList = ((List[]) msg.obj)[1];
                    mtvNotInformation.setVisibility(View.GONE);
                    mtvYJSF.setText(mDYYJSF);
                    // A new adapter is set instead of notifying the old one because both list
                    // fields were just replaced.
                    mExpendAdapter = new MyExpandableListViewAdapter(YJSFActivity.this);
                    mExpandableListView.setAdapter(mExpendAdapter);
                    break;
                case HANDLER_MASSAGE_GET_INFORMATION_LOSE:
                    // arg1 is 2333 only when the server answered with a code other than "1" or
                    // "2", and mErrorMsg holds its message; network failure, null JSON and parse
                    // errors show the generic text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(YJSFActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(YJSFActivity.this, "暂无数据", "s");
                    }
                    mtvNotInformation.setVisibility(View.VISIBLE);
                    mtvYJSF.setText("暂无");
                    // 显示空数据
                    mGroupListContent = new ArrayList<>();
                    mGroupList = new ArrayList<>();
                    mItemListContent = new ArrayList<>();
                    mItemList = new ArrayList<>();
                    mExpendAdapter = new MyExpandableListViewAdapter(YJSFActivity.this);
                    mExpandableListView.setAdapter(mExpendAdapter);
                    break;
                case HANDLER_MASSAGE_TIMEOUT:// 登陆超时
                    MsgToast.toast(YJSFActivity.this, "登录超时，请重新登录", "s");
                    // Opens the login screen with extra "mark" set to 1; this activity is not
                    // finished.
                    Intent intent = new Intent(YJSFActivity.this,
                            LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:// HTTP错误
                    // Only a toast: the earlier total and list stay on screen.
                    MsgToast.toast(YJSFActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }

        }

        ;
    };

    /**
     * 获取预计收费信息
     */
    private void getYJSFInformation() {
        // Shown before the request starts; mYJSFHandler closes it when the result arrives.
        showPro(YJSFActivity.this);
        String md5Str = "";
        //获取当前的时间戳
        long time = System.currentTimeMillis();
        //时间戳转为String类型
        final String timeStr = String.valueOf(time);

        // These four fields go into the signature input; appkey is added to the form below but not
        // to this map.
        Map<String, String> map = new HashMap<>();
        map.put("khbm", Global.global_khbm);
        map.put("bsq", mSelectTime);
        map.put("sbzqdm", mDeclareType);
        map.put("timestamp", timeStr);
        Log.e("lala: ", map.toString());
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // The token is handed to SignToken.createSign as a separate prefix string; if encoding
            // fails, sign keeps its initial value and the request is still sent.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("khbm", Global.global_khbm)
                .add("bsq", mSelectTime)
                .add("sbzqdm", mDeclareType)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        final Request request = new Request.Builder()
                .url(Constant.yjsfUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, so results reach the UI only
        // through mYJSFHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mYJSFHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                mYJSFHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 response is closed without reading its body and reported as an
                    // HTTP error.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mYJSFHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mYJSFHandler.sendMessage(msg);
                    } else {
                        // The body can be read only once; a null result from Util.getGsonObject is
                        // treated as no data.
                        JsonObject jsonResult = Util.getGsonObject(response.body().string());
                        if (jsonResult != null) {
                            // The code is compared as a string: "1" means data, "2" means the
                            // login has timed out, anything else carries a server message.
                            String result = jsonResult.get("code").getAsString();
                            if ("1".equals(result)) {// 返回正确数据
                                // The new lists are built here and handed over with the success
                                // message; the handler swaps them in on the main thread, where
                                // the adapter is rebuilt.
                                List<List<String>> groupList = new ArrayList<>();
                                mGroupListContent = new ArrayList<>();
                                List<List<String>> itemList = new ArrayList<>();
                                // 解析返回数据
                                JsonObject jsonData = jsonResult.getAsJsonObject("data");
                                // Any missing key or wrong JSON type here throws, and the catch
                                // below turns it into the generic no-data message.
                                mDYYJSF = jsonData.get("YJSF").getAsString();
                                JsonArray jsonArray = jsonData.getAsJsonArray("sbmx");
                                // 解析父列表
                                mGroupListContent.add(jsonData.get("bsq").getAsString());
                                mGroupListContent.add(jsonData.get("YJSF").getAsString());
                                groupList.add(mGroupListContent);
                                // 解析子列表
                                JsonObject jsonElement;
                                for (JsonElement element : jsonArray) {
                                    jsonElement = element.getAsJsonObject();
                                    mItemListContent = new ArrayList<>();
                                    mItemListContent.add(jsonElement.get("ZSXM_MC").getAsString());
                                    // Each item row is [ZSXM_MC, SKJE], with the amount passed
                                    // through Util.parseNumber before display.
                                    mItemListContent.add(Util.parseNumber(jsonElement.get("SKJE").getAsString()));
                                    itemList.add(mItemListContent);
                                }
                                Message msg = mYJSFHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_INFORMATION_SUCCESS;
                                // Group list first, item list second, as the handler reads them.
                                msg.obj = new List[]{groupList, itemList};
                                mYJSFHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {// 登陆超时
                                Message msg = mYJSFHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mYJSFHandler.sendMessage(msg);
                            } else {
                                // Set before sending so the handler can show it when arg1 is 2333.
                                mErrorMsg = jsonResult.get("message").getAsString();
                                Message msg = mYJSFHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                                msg.arg1 = 2333;
                                mYJSFHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mYJSFHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                            mYJSFHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mYJSFHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                    mYJSFHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 月份选择器对话框
     */
    private void dateDlg() {
        //获取年份
        int setYear = 0, setMonth = 0;
        // Splitting on non-digits leaves the leading number first, so a label of the form N年
        // yields N; the label must start with digits for parseInt to succeed.
        String[] strArgsYear = mtvYear.getText().toString().trim().split("[^0-9]");
        if (strArgsYear.length > 0) {
            setYear = Integer.parseInt(strArgsYear[0]);
        }
        // 获取月份
        String[] strArgsMonth = mtvMonth.getText().toString().trim().split("[^0-9]");
        if (strArgsMonth.length > 0) {
            setMonth = Integer.parseInt(strArgsMonth[0]);
        }

        // Seeded with the parsed year and month; each stays 0 if its label split gives nothing.
        mDateDlg = new DateChoseDialog(this, R.style.CustomDialog, setYear, setMonth);
        mDateDlg.show();
        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // For months below 10 the period text uses Constant.SJDY[tmp - 1] (month 3 reads
                // SJDY[2]); for 10 to 12 the number is used as is, such as 11 giving "11月".
                int tmp = mDateDlg.getMonth();
                mtvYear.setText(mDateDlg.getYear() + "年");
                mtvMonth.setText(tmp + "月");


                if (tmp < 10) {
                    mSelectTime = mtvYear.getText().toString().trim() +
                            Constant.SJDY[tmp - 1] + "月";
                } else {
                    mSelectTime = mtvYear.getText().toString().trim() +
                            mDateDlg.getMonth() + "月";
                }

                getYJSFInformation();// 获取收费信息
                // The field is cleared on OK and on cancel, so each open builds a new dialog.
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
    }

    /**
     * 季度选择器对话框
     */
    private void quarterDlg() {
        // 当前年份和季度
        String year = mtvYear.getText().toString().trim();
        String quarter = mtvMonth.getText().toString().trim();

        // 获取年份
        String[] strArgs = year.split("[^0-9]");
        if (strArgs.length > 0)
            mYear = Integer.parseInt(strArgs[0]);

        // 遍历对比季度月份
        String[] quarterArgs = null;
        // Only reached for "002" and "003", since mrlDate opens this dialog for those types alone.
        switch (mDeclareType) {
            case "002":  // 季度
                quarterArgs = Constant.YJSF_JB;
                break;
            case "003":  // 半年
                quarterArgs = Constant.YJSF_BNB;
                break;
        }
        // Finds the index of the current label in the chosen array; with no match mQuarter keeps
        // its previous value.
        for (int i = 0; i < quarterArgs.length; i++) {
            String temp = quarterArgs[i];
            if (temp.equals(quarter)) {
                mQuarter = i;
            }
        }

        // 弹出对话框
        mQuarterDlg = new QuarterDialog(this, R.style.CustomDialog, mYear, mQuarter, mDeclareType);
        mQuarterDlg.show();
        Button btnOk = (Button) mQuarterDlg.findViewById(R.id.date_quarter_btn_ok);
        Button btnCancel = (Button) mQuarterDlg.findViewById(R.id.date_quarter_btn_cancel);

        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 获得年份、季度
                mtvYear.setText(mQuarterDlg.getYear() + "年");
                if (mDeclareType.equals("002")) {
                    mtvMonth.setText(Constant.YJSF_JB[mQuarterDlg.getQuarter()]);
                } else if (mDeclareType.equals("003")) {
                    mtvMonth.setText(Constant.YJSF_BNB[mQuarterDlg.getQuarter()]);
                }
                mSelectTime = mtvYear.getText().toString().trim() + mtvMonth.getText().toString().trim();

                mQuarterDlg.dismiss();
                mQuarterDlg = null;

                getYJSFInformation();// 获取收费信息
            }
        });
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mQuarterDlg.dismiss();
                mQuarterDlg = null;
            }
        });
    }

    /**
     * 年份选择器对话框
     */
    private void yearDlg() {
        // 获取当前选中年份
        String year = mtvYear.getText().toString().trim();
        // The month label is cleared as soon as the dialog opens, even if it is then cancelled.
        mtvMonth.setText("");
        // 获取年份
        String[] strArgs = year.split("[^0-9]");
        if (strArgs.length > 0)
            mYear = Integer.parseInt(strArgs[0]);

        //弹出对话框
        mYearDlg = new YearDialog(this, R.style.CustomDialog, mYear);
        mYearDlg.show();
        // 绑定按钮
        Button btnOk = (Button) mYearDlg.findViewById(R.id.date_year_btn_ok);
        Button btnCancel = (Button) mYearDlg.findViewById(R.id.date_year_btn_cancel);
        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Year plus "年" matches the form the year button builds from the label, so both
                // paths send the same period text.
                mSelectTime = mYearDlg.getYear() + "年";
                mtvYear.setText(mSelectTime);
                mYearDlg.dismiss();
                mYearDlg = null;
                getYJSFInformation();// 获取收费信息
            }
        });
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mYearDlg.dismiss();
                mYearDlg = null;
            }
        });
    }

    /**
     * 切换申报期时，改变申报期的背景颜色
     */
    private void changeTimeType(TextView tv) {
        // All four buttons are reset to white with black text before the chosen one is
        // highlighted; since tv is one of the four, the highlight must come last.
        mtvTimeYB.setBackgroundColor(getResources().getColor(R.color.white));
        mtvTimeYB.setTextColor(getResources().getColor(R.color.black));
        mtvTimeJB.setBackgroundColor(getResources().getColor(R.color.white));
        mtvTimeJB.setTextColor(getResources().getColor(R.color.black));
        mtvTimeBN.setBackgroundColor(getResources().getColor(R.color.white));
        mtvTimeBN.setTextColor(getResources().getColor(R.color.black));
        mtvTimeYN.setBackgroundColor(getResources().getColor(R.color.white));
        mtvTimeYN.setTextColor(getResources().getColor(R.color.black));
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setBackgroundColor(getResources().getColor(R.color.yellow));

    }

    // 自定义适配器（可适用于多级列表）
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        /**
         * Stored but unused: the views below are inflated with YJSFActivity.this.
         */
        private Context context;

        public MyExpandableListViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            // 1 after a successful fetch and 0 after a failed one.
            return mGroupList.size(); // 分组长度（父列表项数量）
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group reports all item rows as children, whatever groupPosition is.
            return mItemList.size(); // 子项长度
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupList.get(groupPosition); // 获得父列表（组视图）里的数据
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looked up by childPosition alone, matching getChildrenCount.
            return mItemList.get(childPosition); // 获得子列表（所有项视图）里的数据
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition; // 获得父列表（组视图）的id
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition; // 获得子列表（所有项视图）的id
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves, as returned by getGroupId and getChildId.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Views are recycled: the holder is built once and kept in the view's tag so later
            // calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(YJSFActivity.this)
                        .inflate(R.layout.expandlist_yjsf_group, null);
                groupHolder = new GroupHolder();
                groupHolder.tvGroupYear = (TextView) convertView.findViewById(R.id.expend_group_tv_year);// 年份
                groupHolder.tvGroupMoney = (TextView) convertView.findViewById(R.id.expend_group_tv_money);// 金额
                groupHolder.imgNext = (ImageView) convertView.findViewById(R.id.expendlist_group_img_next);// 向下箭头
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // 根据展开、关闭状态，改变箭头图标
            if (!isExpanded) {
                groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_default_next);
            } else {
                groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_open_down);
            }

            // 文本框内容
            List<String> listGroup = mGroupList.get(groupPosition);
            // Rows built in onResponse always have two entries; the size check only skips an empty
            // row.
            if (listGroup.size() > 0) {
                groupHolder.tvGroupYear.setText(listGroup.get(0));
                groupHolder.tvGroupMoney.setText(listGroup.get(1));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(YJSFActivity.this).inflate(R.layout.expandlist_yjsf_item, null);
                itemHolder = new ItemHolder();
                itemHolder.tvItemNam = (TextView) convertView.findViewById(R.id.yjsf_itm_tv_name);// 名称
                itemHolder.tvItemMoney = (TextView) convertView.findViewById(R.id.yjsf_itm_tv_mony);// 金额
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            // 文本框内容
            List<String> listItem = mItemList.get(childPosition);
            // Item rows are [name, amount], filled in onResponse.
            if (listItem.size() > 0) {
                itemHolder.tvItemNam.setText(listItem.get(0));
                itemHolder.tvItemMoney.setText(listItem.get(1));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child clicks reach the OnChildClickListener set in onClick.
            return true; // 子项是否可选中，如果需要设置子项的点击事件，需要返回true
        }
    }

    // 父列表视图
    class GroupHolder {
        public TextView tvGroupYear, tvGroupMoney;
        public ImageView imgNext;
    }

    // 子列表视图
    class ItemHolder {
        public TextView tvItemNam, tvItemMoney;
    }

    /**
     * Back closes the activity; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
