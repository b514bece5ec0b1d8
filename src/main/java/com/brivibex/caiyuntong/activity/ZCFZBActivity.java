/*
 * Shows a balance sheet for a chosen year and month as an expandable list with two tabs, one for
 * assets and one for liabilities and owner's equity. At start-up, row names are read from the
 * local database into a map keyed by row number, and the period data is posted with a signed
 * request. The reply is kept in one JSON field, and the handler then builds the group and child
 * lists for whichever tab is selected. Switching tabs rebuilds the lists from that stored reply
 * without another request. Picking a new date builds a new query key and fetches again.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.DateChoseDialog;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 资产负债表
 */
public class ZCFZBActivity extends BaseActivity {
    /**
     * Message codes sent from the network callback and from changeBackground to the handler; each
     * outcome path sends one of them, so the handler can close the progress dialog.
     */
    private static final int HANDLER_MASSAGE_GET_INFORMATION_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_INFORMATION_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    // 日期选择控件
    private RelativeLayout mrlDate;
    private TextView mtvDate;
    /**
     * 控件绑定
     */
    private RelativeLayout mrlBack;
    private TextView mtvZC, mtvFZCY;
    private View mvLineZC, mvLineFZQY;
    private ExpandableListView mexpandableListview; // 列表
    /**
     * Chooses which array changeBackground reads: true reads "jbxx" with the asset group titles,
     * false reads "bczl" with the liability and equity titles.
     */
    private boolean isChoseZC = true; // 是否选择的是资产
    /**
     * Shown year and month; the month must be 1 or more, because it indexes Constant.SJDY at
     * mMonth - 1.
     */
    private int mYear = 0;
    private int mMonth = 0;
    /**
     * 变量
     */
    private String mSJDY = ""; // 查询数据的关键字
    /**
     * Server "message" text, written in the callback just before the failure message with arg1
     * 2333 is sent, so the handler shows it instead of the generic text.
     */
    private String mErrorMsg = "";
    /**
     * Array for the current tab, taken from the stored reply or replaced by the all-zero layout;
     * each element becomes the children of one group.
     */
    private JsonArray mJsonDate = null;
    /**
     * Row number as text mapped to the row name from the database table, so a JSON key such as "1"
     * finds its label.
     */
    private Map<String, String> mListMap = null;
    /**
     * Last parsed reply; while it is null, changeBackground only recolours the tabs and resets the
     * adapter.
     */
    private JsonObject mJsonResult = null;
    private DBManager db = null;
    private DateChoseDialog mDateDlg; // 日期选择对话框
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Per group, per child, a three-string row: name, monthly amount, yearly amount.
     */
    private List<List<List<String>>> mGroupItem;
    /**
     * mGroupList holds one [title, "", ""] row per group title, so group rows show no amounts;
     * mItemList is the child list being filled for one array element.
     */
    private List<List<String>> mGroupList, mItemList;
    private List<String> mGroupListContent;
    private ProgressBarDialog mProgress;
    private MyExpandableListViewAdapter mExpendAdapter;

    /**
     * Runs the UI side of every request outcome; closePro comes first so the progress shown by
     * getListInformation is closed whatever the result.
     */
    private Handler mZCFZBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_INFORMATION_LOSE: // 获取数据失败
                    // arg1 2333 is set only in the branch where the server returned its own
                    // message; other failures fall through to the generic no-data toast.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ZCFZBActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ZCFZBActivity.this, "暂无数据", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_INFORMATION_SUCCESS: // 获取数据成功
                    // Success only rebuilds the visible tab from mJsonResult, which the callback
                    // stored before sending this message.
                    changeBackground();
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR: // http错误处理
                    MsgToast.toast(ZCFZBActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ZCFZBActivity.this, "登录超时，请重新登录", "s");
                    // Code "2" sends the user to the login screen with mark 1, and this activity
                    // stays open underneath.
                    Intent intent = new Intent(ZCFZBActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcfzb);
        // The database and the name map must exist before getDBDefault fills them, and the views
        // must be bound before onClick attaches listeners to them.
        db = new DBManager(this);
        mListMap = new HashMap<>();
        mYear = Util.getYear();
        mMonth = Util.getMonth();
        // The query key is built from the current month before the first fetch, which comes last
        // so the progress dialog can show over a laid-out screen.
        mSJDY = mYear + Constant.SJDY[mMonth - 1];
        getDBDefault();
        initViews();
        onClick();
        getListInformation();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlDate = (RelativeLayout) findViewById(R.id.zcfzb_rl_date);
        mtvZC = (TextView) findViewById(R.id.zcfzb_tv_zc);
        mtvFZCY = (TextView) findViewById(R.id.zcfzb_tv_fzqy);
        mtvDate = (TextView) findViewById(R.id.zcfzb_tv_date);
        mvLineZC = findViewById(R.id.zcfzb_view_vertical_line1);
        mvLineFZQY = findViewById(R.id.zcfzb_view_vertical_line2);
        mtvDate.setText(mYear + "年" + mMonth + "月");

        mexpandableListview = (ExpandableListView) findViewById(R.id.zcfzb_expandable_listview);
        // The default arrow is removed because getGroupView sets its own open or closed image on
        // each group row.
        mexpandableListview.setGroupIndicator(null);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mrlDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dateDlg();
            }
        });
        mtvZC.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                isChoseZC = true;
                changeBackground();
            }
        });
        mtvFZCY.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                isChoseZC = false;
                changeBackground();
            }
        });
        // Keeps only one group open: expanding a group collapses every other index up to the
        // adapter's group count.
        mexpandableListview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = mexpandableListview.getExpandableListAdapter()
                        .getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {// 关闭其他分组
                        mexpandableListview.collapseGroup(i);
                    }
                }
            }
        });
    }


    /**
     * 功能:获取所选期间的资产负债表数据
     */
    private void getListInformation() {
        // Signs khbm, sjdy and timestamp, with the token passed as a prefix, and posts them with
        // appkey. The reply is handled on an OkHttp background thread and reported to the UI only
        // through handler messages.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("khbm", Global.global_khbm);
        map.put("sjdy", mSJDY);
        map.put("timestamp", timeStr);
        // 生成请求签名
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If encoding fails, md5Str stays empty and the request is still sent with an empty
            // sign.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("khbm", Global.global_khbm)
                .add("sjdy", mSJDY)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.zcfzbUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs off the main thread, so the callback touches no views and passes each
        // result to mZCFZBHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mZCFZBHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                mZCFZBHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Outcome mapping: a non-200 status gives the HTTP error, code "1" gives
                    // success, "2" gives timeout, any other code gives the server message, and a
                    // null parse or any exception, such as a missing "code" field, gives the
                    // generic failure.
                    if (response.code() == 200) {
                        mJsonResult = Util.getGsonObject(response.body().string());
                        if (mJsonResult != null) {
                            String result = mJsonResult.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mZCFZBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_INFORMATION_SUCCESS;
                                mZCFZBHandler.sendMessage(msg);
                            } else if ("2".equals(result)) { // 登录超时处理
                                Message msg = mZCFZBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mZCFZBHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = mJsonResult.get("message").getAsString();
                                Message msg = mZCFZBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                                msg.arg1 = 2333;
                                mZCFZBHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mZCFZBHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                            mZCFZBHandler.sendMessage(msg);
                        }
                    } else {
                        // Closes the response whose body is not read on this path.
                        response.close();
                        Message msg = mZCFZBHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mZCFZBHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mZCFZBHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                    mZCFZBHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 功能：日期选择对话框
     */
    private void dateDlg() {
        // Recovers the year and month from the label by splitting on non-digits. Text of the form
        // year 年 month 月 gives two digit runs, because split drops the trailing empty string. Any
        // other count leaves mYear and mMonth unchanged.
        String[] strArgs = mtvDate.getText().toString().trim().split("[^0-9]");
        if (strArgs.length == 2) {
            mYear = Integer.parseInt(strArgs[0]);
            mMonth = Integer.parseInt(strArgs[1]);
        }
        // Only one dialog exists at a time; both buttons dismiss it and set the field back to
        // null, so the next tap builds a fresh dialog preset to the current label.
        if (mDateDlg == null) {
            mDateDlg = new DateChoseDialog(ZCFZBActivity.this, R.style.CustomDialog, mYear, mMonth);
            mDateDlg.show();

            // The buttons are looked up after show(), when the dialog's layout has been created.
            Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
            Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

            btnOk.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    mYear = mDateDlg.getYear();
                    mMonth = mDateDlg.getMonth();
                    // Confirm rebuilds the key and label from the picked values and fetches again
                    // before dismissing; the tab shown stays the same.
                    mSJDY = mYear + Constant.SJDY[mMonth - 1];
                    mtvDate.setText(mYear + "年" + mMonth + "月");
                    getListInformation();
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
    }

    // 切换背景的操作
    private void changeBackground() {
        // 得到JSONarray数据
        try {
            if (isChoseZC) {
                if (mJsonResult != null) {
                    String strData = "[{\"1\":\"0.00&0.00\",\"2\":\"0.00&0.00\",\"3\":\"0.00&0.00\",\"4\":\"0.00&0.00\",\"5\":\"0.00&0.00\",\"6\":\"0.00&0.00\",\"7\":\"0.00&0.00\",\"8\":\"0.00&0.00\",\"9\":\"0.00&0.00\",\"10\":\"0.00&0.00\",\"11\":\"0.00&0.00\",\"12\":\"0.00&0.00\",\"13\":\"0.00&0.00\",\"21\":\"0.00&0.00\",\"24\":\"0.00&0.00\",\"31\":\"0.00&0.00\"},{\"32\":\"0.00&0.00\",\"34\":\"0.00&0.00\",\"38\":\"0.00&0.00\"},{\"39\":\"0.00&0.00\",\"40\":\"0.00&0.00\",\"41\":\"0.00&0.00\",\"42\":\"0.00&0.00\",\"43\":\"0.00&0.00\",\"44\":\"0.00&0.00\",\"45\":\"0.00&0.00\",\"46\":\"0.00&0.00\",\"50\":\"0.00&0.00\"},{\"51\":\"0.00&0.00\",\"52\":\"0.00&0.00\",\"53\":\"0.00&0.00\",\"60\":\"0.00&0.00\"},{\"61\":\"0.00&0.00\",\"67\":\"0.00&0.00\"}]";
                    // Only the first element is re-parsed as a check; if that gives null, the
                    // whole array is replaced by the built-in layout of zero amounts grouped the
                    // same way.
                    mJsonDate = mJsonResult.getAsJsonArray("jbxx"); // 获得数组
                    JsonElement ele = mJsonDate.get(0);
                    JsonObject jsonObject = Util.getGsonObject(ele.getAsJsonObject().toString());
                    if (jsonObject == null) {
                        mJsonDate = Util.strToJsonArray(strData);
                    }
                    // 获取资产的默认
                    getZCDefault();
                }
                mvLineZC.setBackgroundColor(getResources().getColor(R.color.yellow));
                mtvZC.setTextColor(getResources().getColor(R.color.yellow));
                mvLineFZQY.setBackgroundColor(getResources().getColor(R.color.text_gray));
                mtvFZCY.setTextColor(getResources().getColor(R.color.text_gray));
                // A new adapter is set on every call, so the list redraws from the rebuilt lists
                // and every group starts collapsed.
                mExpendAdapter = new MyExpandableListViewAdapter(ZCFZBActivity.this);
                mexpandableListview.setAdapter(mExpendAdapter);
            } else {
                if (mJsonResult != null) {
                    String strData = "[{\"68\":\"0.00&0.00\",\"69\":\"0.00&0.00\",\"70\":\"0.00&0.00\",\"71\":\"0.00&0.00\",\"72\":\"0.00&0.00\",\"73\":\"0.00&0.00\",\"74\":\"0.00&0.00\",\"75\":\"0.00&0.00\",\"80\":\"0.00&0.00\",\"81\":\"0.00&0.00\",\"82\":\"0.00&0.00\",\"83\":\"0.00&0.00\",\"86\":\"0.00&0.00\",\"90\":\"0.00&0.00\",\"100\":\"0.00&0.00\"},{\"101\":\"0.00&0.00\",\"102\":\"0.00&0.00\",\"103\":\"0.00&0.00\",\"106\":\"0.00&0.00\",\"108\":\"0.00&0.00\",\"110\":\"0.00&0.00\"},{\"111\":\"0.00&0.00\",\"114\":\"0.00&0.00\"},{\"115\":\"0.00&0.00\",\"116\":\"0.00&0.00\",\"117\":\"0.00&0.00\",\"118\":\"0.00&0.00\",\"119\":\"0.00&0.00\",\"120\":\"0.00&0.00\",\"121\":\"0.00&0.00\",\"122\":\"0.00&0.00\",\"135\":\"0.00&0.00\"}]";
                    // Same steps as the asset branch, using "bczl", the liability and equity
                    // titles and their own zero layout.
                    mJsonDate = mJsonResult.getAsJsonArray("bczl"); // 获得数组
                    JsonElement ele = mJsonDate.get(0);
                    JsonObject jsonObject = Util.getGsonObject(ele.getAsJsonObject().toString());
                    if (jsonObject == null) {
                        mJsonDate = Util.strToJsonArray(strData);
                    }
                    // 获取负债和所有者权益的默认
                    getFZQYDefault();
                }

                mvLineZC.setBackgroundColor(getResources().getColor(R.color.text_gray));
                mtvZC.setTextColor(getResources().getColor(R.color.text_gray));
                mvLineFZQY.setBackgroundColor(getResources().getColor(R.color.yellow));
                mtvFZCY.setTextColor(getResources().getColor(R.color.yellow));
                mExpendAdapter = new MyExpandableListViewAdapter(ZCFZBActivity.this);
                mexpandableListview.setAdapter(mExpendAdapter);
            }
        } catch (Exception e) {
            // A parse or index failure here, such as an empty or missing array, is reported like a
            // failed fetch; the handler's closePro call is then harmless.
            Message msg = mZCFZBHandler.obtainMessage();
            msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
            mZCFZBHandler.sendMessage(msg);
        }
    }

    // 获得资产数组默认
    private void getZCDefault() {
        // Both group lists are replaced with new ones, so rows from the other tab never remain;
        // mGroupItem is filled by getItem.
        mGroupList = new ArrayList<>();
        mGroupItem = new ArrayList<>();
        for (int i = 0; i < Constant.ZCFZB_ZC.length; i++) {
            mGroupListContent = new ArrayList<>();
            mGroupListContent.add(Constant.ZCFZB_ZC[i]);
            mGroupListContent.add("");
            mGroupListContent.add("");
            mGroupList.add(mGroupListContent);
        }
        getItem();
    }

    // 获得负债和所有者权益默认
    private void getFZQYDefault() {
        // Mirrors getZCDefault, with the liability and equity titles as the group rows.
        mGroupList = new ArrayList<>();
        mGroupItem = new ArrayList<>();
        for (int i = 0; i < Constant.ZCFZB_FZHSYZQY.length; i++) {
            mGroupListContent = new ArrayList<>();
            mGroupListContent.add(Constant.ZCFZB_FZHSYZQY[i]);
            mGroupListContent.add("");
            mGroupListContent.add("");
            mGroupList.add(mGroupListContent);
        }
        getItem();
    }

    // 获得子标题的数据
    private void getItem() {
        // Adds one child list per array element in array order, so element i supplies the children
        // of group i. The adapter treats groups with no matching element as having no children.
        for (JsonElement element : mJsonDate) {
            mItemList = new ArrayList<>();
            Iterator iterator = Util.getJsonEntries(element.toString());
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                List<String> temListContent = new ArrayList<>();
                // The JSON key is the row number; if the database had no such row, the name slot
                // holds null.
                String nameId = entry.getKey().toString();
                temListContent.add(mListMap.get(nameId)); // 名称
                // The value's JSON text still carries quotes, so they are removed before splitting
                // on '&'.
                String value = entry.getValue().toString().replaceAll("\"", "");
                // For example "12.50&300.00" gives "12.50" as the monthly and "300.00" as the
                // yearly value; a value without '&' leaves both amounts empty.
                int index = value.indexOf("&");
                if (index != -1) {
                    String startValue = value.substring(0, index);
                    String lastValue = value.substring(index + 1, value.length());
                    temListContent.add(Util.parseNumber(startValue)); // 月度
                    temListContent.add(Util.parseNumber(lastValue)); // 年度
                } else {
                    temListContent.add("");
                    temListContent.add("");
                }
                mItemList.add(temListContent);
            }
            mGroupItem.add(mItemList);
        }
    }

    // 从数据库读取资产负债表各行次的名称
    private void getDBDefault() {
        // Fills mListMap from every row of zcfzb_jbzl; the integer row number is turned into text
        // so it matches the string keys in the reply. A repeated row number keeps the last name
        // read.
        String findSql = "select * from zcfzb_jbzl";
        Cursor cursor = db.find(findSql, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("zichan"));
            String hangci = cursor.getInt(cursor.getColumnIndex("hangci")) + "";
            mListMap.put(hangci, name);
        }
    }

    /**************
     * 适配器
     *********************************/
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        /**
         * The context is stored but the views are inflated from the activity itself.
         */
        private Context context;

        public MyExpandableListViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return mGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Guards the case where the reply has fewer array elements than group titles; such
            // groups report no children.
            if (groupPosition > mGroupItem.size() - 1)
                return 0;
            return mGroupItem.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroupItem.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which matches hasStableIds because each data change
            // installs a new adapter.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Reuses the row's holder from its tag, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ZCFZBActivity.this).inflate(
                        R.layout.expandable_lrb_group, null);
                groupHolder = new GroupHolder();
                groupHolder.tvGroupName = (TextView) convertView
                        .findViewById(R.id.expendlist_lrb_group_tv_name);
                groupHolder.tvGroupMonthMoney = (TextView) convertView
                        .findViewById(R.id.expendlist_lrb_group_tv_month_money);
                groupHolder.tvGroupYearMoney = (TextView) convertView
                        .findViewById(R.id.expendlist_lrb_group_tv_year_money);
                groupHolder.imgNext = (ImageView) convertView
                        .findViewById(R.id.expendlist_lrb_group_img_next);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // The arrow image follows isExpanded, replacing the group indicator removed in
            // initViews.
            if (!isExpanded) {
                groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_default_next);
            } else {
                groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_open_down);
            }

            // Group rows show the title and the two empty strings set in getZCDefault or
            // getFZQYDefault.
            groupHolder.tvGroupName.setText(mGroupList.get(groupPosition).get(0));
            groupHolder.tvGroupMonthMoney.setText(mGroupList.get(groupPosition)
                    .get(1));
            groupHolder.tvGroupYearMoney.setText(mGroupList.get(groupPosition)
                    .get(2));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ZCFZBActivity.this).inflate(
                        R.layout.expandable_lrb_item, null);
                itemHolder = new ItemHolder();
                itemHolder.tvItemName = (TextView) convertView
                        .findViewById(R.id.expendlist_lrb_item_tv_name);
                itemHolder.tvItemMonthMoney = (TextView) convertView
                        .findViewById(R.id.expendlist_lrb_item_tv_month_money);
                itemHolder.tvItemYearMoney = (TextView) convertView
                        .findViewById(R.id.expendlist_lrb_item_tv_year_money);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            // Each child row is the three-string list built in getItem: name, monthly amount,
            // yearly amount.
            List<List<String>> itemList = mGroupItem.get(groupPosition);
            itemHolder.tvItemName.setText(itemList.get(childPosition).get(0));
            itemHolder.tvItemMonthMoney.setText(itemList.get(childPosition).get(
                    1));
            itemHolder.tvItemYearMoney.setText(itemList.get(childPosition).get(
                    2));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holders cache the row views, stored as each row's tag.
     */
    class GroupHolder {
        public TextView tvGroupName;
        public TextView tvGroupMonthMoney;
        public TextView tvGroupYearMoney;
        public ImageView imgNext;
    }

    class ItemHolder {
        public TextView tvItemName;
        public TextView tvItemMonthMoney;
        public TextView tvItemYearMoney;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
