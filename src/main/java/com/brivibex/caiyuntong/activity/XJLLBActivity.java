/*
 * Shows a two-tab expandable table of figures for one month, fetched by a signed POST request. On
 * creation it loads a row-number-to-name map from the local xjllb table, then requests data for
 * the current month. The OkHttp callback runs off the main thread; it keeps the parsed reply in
 * mJsonResult and posts a message to mXJLLBHandler. On success the handler calls
 * changeBackground(), which picks the "jbxx" or "bczl" array for the selected tab and builds the
 * group and child lists that the adapter reads. Picking a new month in the date dialog repeats the
 * request, and switching tabs rebuilds the lists from the stored reply.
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
import java.net.HttpURLConnection;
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

public class XJLLBActivity extends BaseActivity {
    private RelativeLayout mrlBack;
    private RelativeLayout mrlDate;
    private TextView mtvJBZL;
    private TextView mtvBCZL;
    private TextView mtvDate;
    private View mvLineJBZL;
    private View mvLineBCZL;
    private ExpandableListView mexpandableListview;

    /**
     * Maps a row number, as a string, to the item name read from the xjllb table; getItem() uses
     * it to label child rows.
     */
    private Map<String, String> mListMap = null;
    /**
     * The JSON array for the active tab, with one object per group; each object maps a row number
     * to an amount.
     */
    private JsonArray mJsonDate = null;
    /**
     * Child rows of the group being built by getItem(); each row is [name, formatted amount].
     */
    private List<List<String>> mItemList;
    private List<String> mGroupListContent;
    /**
     * One entry per group, as [title, "", ""]; index 0 is shown as the group name and index 1 as
     * the group amount.
     */
    private List<List<String>> mGroupList;
    /**
     * Child rows per group, in the same order as the elements of mJsonDate, so group i shows the
     * rows built from element i.
     */
    private List<List<List<String>>> mGroupItem;
    /**
     * True while the first tab is selected; changeBackground() reads it to decide which array and
     * titles to use.
     */
    private boolean isChoseJBZL = true;
    private int mYear = 0;
    private int mMonth = 0;
    /**
     * Period code sent as "sjdy": the year followed by Constant.SJDY[month - 1], so the month must
     * be 1-based and within the array.
     */
    private String mSJDY = "";
    private ProgressBarDialog mProgress;
    private DateChoseDialog mDateDlg;
    private MyExpandableListViewAdapter mExpendAdapter;
    private static final int HANDLER_MASSAGE_GET_INFORMATION_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_INFORMATION_SUCCESS = 1;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;     //网络请求错误
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Last parsed server reply; it is written on the OkHttp thread and read on the main thread
     * after the handler message arrives.
     */
    private JsonObject mJsonResult = null;
    private DBManager db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjllb);
        // The map must be filled before any reply is parsed, because getItem() looks up every row
        // name in it.
        db = new DBManager(this);
        mListMap = new HashMap<>();
        mYear = Util.getYear();
        mMonth = Util.getMonth();
        // Constant.SJDY[mMonth - 1] throws if the month is not between 1 and the array length.
        mSJDY = mYear + Constant.SJDY[mMonth - 1];
        getDBDefault();
        // initViews() must run before onClick(), which attaches listeners to the views it finds;
        // the date label also needs mYear and mMonth set above.
        initViews();
        onClick();
        getListInformation();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlDate = (RelativeLayout) findViewById(R.id.xjllb_rl_date);
        mtvJBZL = (TextView) findViewById(R.id.xjllb_tv_jbzl);
        mtvBCZL = (TextView) findViewById(R.id.xjllb_tv_bczl);
        mtvDate = (TextView) findViewById(R.id.xjllb_tv_date);
        mvLineJBZL = findViewById(R.id.xjllb_view_vertical_line1);
        mvLineBCZL = findViewById(R.id.xjllb_view_vertical_line2);
//        创建初始的日期
        mtvDate.setText(mYear + "年" + mMonth + "月");

        mexpandableListview = (ExpandableListView) findViewById(R.id.xjllb_expandable_listview);
//        隐藏掉默认的GroupIndicator 使用自己的GroupImage 进行显示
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
        mtvJBZL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                isChoseJBZL = true;
                changeBackground();
            }
        });

        mtvBCZL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                isChoseJBZL = false;
                changeBackground();
            }
        });
        mexpandableListview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group so that at most one group is open at a time.
                int count = mexpandableListview.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        mexpandableListview.collapseGroup(i);
                    }
                }
            }
        });

    }

    /**
     * Sends the current period to the server and reports the outcome through mXJLLBHandler; the
     * progress dialog opened here is closed by the handler for every outcome.
     */
    private void getListInformation() {
        //显示加载动画
        showPro(this);
        String md5Str = "";
        String timeStr = "";
        long time = System.currentTimeMillis();
        timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("khbm", Global.global_khbm);
        map.put("sjdy", mSJDY);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // The sign covers khbm, sjdy and timestamp, using the token as a prefix; if signing
            // throws, the "sign" field stays empty and the request is still sent.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The body repeats the signed values and adds appkey and sign, so the timestamp must be
        // the same string that was signed.
        RequestBody body = new FormBody.Builder()
                .add("khbm", Global.global_khbm)
                .add("sjdy", mSJDY)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.xjllbUrl)
                .post(body)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are shown the same way as an empty reply, with the "no data"
                // toast.
                Message msg = mXJLLBHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                mXJLLBHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status closes the response without reading the body and is
                    // reported as a connection error.
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        response.close();
                        Message msg = mXJLLBHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mXJLLBHandler.sendMessage(msg);
                    } else {
                        mJsonResult = Util.getGsonObject(response.body().string());
                        if (mJsonResult != null) {
                            // The reply's "code" selects the message: "1" for data, "2" for an
                            // expired login, and any other value for no data; a missing "code"
                            // throws and falls to the catch below.
                            String result = mJsonResult.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mXJLLBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_INFORMATION_SUCCESS;
                                mXJLLBHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mXJLLBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mXJLLBHandler.sendMessage(msg);
                            } else {
                                Message msg = mXJLLBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                                mXJLLBHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mXJLLBHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                            mXJLLBHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or read error is reported as no data, so the progress dialog is
                    // still closed.
                    Message msg = mXJLLBHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
                    mXJLLBHandler.sendMessage(msg);
                }
            }
        });


    }

    //    日期选择对话框
    private void dateDlg() {
        // Splitting "2024年5月" on non-digits gives ["2024", "5"], because trailing empty strings
        // are dropped; any other shape keeps the current mYear and mMonth.
        String[] strArgs = mtvDate.getText().toString().trim().split("[^0-9]");
        if (strArgs.length == 2) {
            mYear = Integer.parseInt(strArgs[0]);
            mMonth = Integer.parseInt(strArgs[1]);
        }
        // The dialog is built only when none is held; both buttons reset mDateDlg to null so the
        // next tap builds a new one.
        if (mDateDlg == null) {
            mDateDlg = new DateChoseDialog(this, R.style.CustomDialog, mYear, mMonth);
            mDateDlg.show();
            Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
            Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
            btnOk.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    mYear = mDateDlg.getYear();
                    mMonth = mDateDlg.getMonth();
                    // The period code, label and request are all updated from the chosen date
                    // before the dialog is closed.
                    mSJDY = mYear + Constant.SJDY[mMonth - 1];
                    mtvDate.setText(mYear+"年"+mMonth+"月");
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

    /**
     * Applies the selected tab: it rebuilds the lists from mJsonResult when a reply exists,
     * recolours the tab labels and lines, and sets a new adapter.
     */
    private void changeBackground() {
        try {
            if (isChoseJBZL) {
                if (mJsonResult != null) {
                    // Fallback rows used when the first element of "jbxx" cannot be parsed as an
                    // object; every amount is "0.00", keyed by row number.
                    String strData = "[" +
                            "{\"1\":\"0.00\",\"3\":\"0.00\",\"8\":\"0.00\",\"9\":\"0.00\",\"10\":\"0.00\",\"12\":\"0.00\",\"13\":\"0.00\",\"18\":\"0.00\",\"20\":\"0.00\",\"21\":\"0.00\"}," +
                            "{\"22\":\"0.00\",\"23\":\"0.00\",\"25\":\"0.00\",\"28\":\"0.00\",\"29\":\"0.00\",\"30\":\"0.00\",\"31\":\"0.00\",\"35\":\"0.00\",\"36\":\"0.00\",\"37\":\"0.00\"}," +
                            "{\"38\":\"0.00\",\"40\":\"0.00\",\"43\":\"0.00\",\"44\":\"0.00\",\"45\":\"0.00\",\"46\":\"0.00\",\"52\":\"0.00\",\"53\":\"0.00\",\"54\":\"0.00\"}," +
                            "{\"55\":\"0.00\"}," +
                            "{\"56\":\"0.00\"}]";
                    // Only element 0 is checked; an empty or missing array throws, and the catch
                    // below reports no data.
                    mJsonDate = mJsonResult.getAsJsonArray("jbxx");
                    JsonElement ele = mJsonDate.get(0);
                    JsonObject jsonObject = Util.getGsonObject(ele.getAsJsonObject().toString());
//                    组成员异常
                    if (jsonObject == null) {
                        mJsonDate = Util.strToJsonArray(strData);
                    }
                    // The group titles come from Constant.XJLLB_JBZL, while the children come from
                    // mJsonDate, so the two counts can differ.
                    getJBZLDefault();
                }
                mvLineJBZL.setBackgroundColor(getResources().getColor(R.color.yellow));
                mtvJBZL.setTextColor(getResources().getColor(R.color.yellow));
                mvLineBCZL.setBackgroundColor(getResources().getColor(R.color.text_gray));
                mtvBCZL.setTextColor(getResources().getColor(R.color.text_gray));
                // A new adapter is set on each switch so the list reads the rebuilt mGroupList and
                // mGroupItem.
                mExpendAdapter = new MyExpandableListViewAdapter(XJLLBActivity.this);
                mexpandableListview.setAdapter(mExpendAdapter);
            } else {
                if (mJsonResult != null) {
                    String strData = "[" +
                            "{\"57\":\"0.00\",\"58\":\"0.00\",\"59\":\"0.00\",\"60\":\"0.00\",\"61\":\"0.00\",\"64\":\"0.00\",\"65\":\"0.00\",\"66\":\"0.00\",\"67\":\"0.00\",\"68\":\"0.00\",\"69\":\"0.00\",\"70\":\"0.00\",\"71\":\"0.00\",\"72\":\"0.00\",\"73\":\"0.00\",\"74\":\"0.00\",\"75\":\"0.00\"}," +
                            "{\"76\":\"0.00\",\"77\":\"0.00\",\"78\":\"0.00\"}," +
                            "{\"79\":\"0.00\",\"80\":\"0.00\",\"81\":\"0.00\",\"82\":\"0.00\",\"83\":\"0.00\"}]";
                    // Same steps as the first tab, using the "bczl" array, its own fallback rows
                    // and the XJLLB_BCZL titles.
                    mJsonDate = mJsonResult.getAsJsonArray("bczl");
                    JsonElement ele = mJsonDate.get(0);
                    JsonObject jsonObject = Util.getGsonObject(ele.getAsJsonObject().toString());
//                    组成员异常
                    if (jsonObject == null) {
                        mJsonDate = Util.strToJsonArray(strData);
                    }
                    getBCZLDefault();
                }
                mvLineJBZL.setBackgroundColor(getResources().getColor(R.color.text_gray));
                mtvJBZL.setTextColor(getResources().getColor(R.color.text_gray));
                mvLineBCZL.setBackgroundColor(getResources().getColor(R.color.yellow));
                mtvBCZL.setTextColor(getResources().getColor(R.color.yellow));
                mExpendAdapter = new MyExpandableListViewAdapter(XJLLBActivity.this);
                mexpandableListview.setAdapter(mExpendAdapter);

            }

        } catch (Exception e) {
            // Exceptions here are turned into the no-data message, which also closes the progress
            // dialog.
            Message msg = mXJLLBHandler.obtainMessage();
            msg.what = HANDLER_MASSAGE_GET_INFORMATION_LOSE;
            mXJLLBHandler.sendMessage(msg);
        }

    }

    //    JBZL 标签点击后主目
    private void getJBZLDefault() {
        // Fresh lists are created so that rows from the other tab or an earlier reply are not
        // kept; getItem() then appends to the new mGroupItem.
        mGroupList = new ArrayList<>();
        mGroupItem = new ArrayList<List<List<String>>>();
        for (int i = 0; i < Constant.XJLLB_JBZL.length; i++) {
            mGroupListContent = new ArrayList<String>();
            mGroupListContent.add(Constant.XJLLB_JBZL[i]);
            // The two empty slots keep each group row at three entries; slot 1 fills the group
            // amount text, so groups show no total.
            mGroupListContent.add("");
            mGroupListContent.add("");
            mGroupList.add(mGroupListContent);
        }
        getItem();
    }

    //    BCZL 标签点击后主目
    private void getBCZLDefault() {
        // Builds the group titles for the second tab the same way, using Constant.XJLLB_BCZL.
        mGroupList = new ArrayList<>();
        mGroupItem = new ArrayList<List<List<String>>>();
        for (int i = 0; i < Constant.XJLLB_BCZL.length; i++) {
            mGroupListContent = new ArrayList<>();
            mGroupListContent.add(Constant.XJLLB_BCZL[i]);
            mGroupListContent.add("");
            mGroupListContent.add("");
            mGroupList.add(mGroupListContent);
        }
        getItem();
    }

    //    获取小目
    private void getItem() {
        for (JsonElement element : mJsonDate) {
            mItemList = new ArrayList<>();
            Iterator iterator = Util.getJsonEntries(element.toString());
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                List<String> temListContent = new ArrayList<>();
                String nameId = entry.getKey().toString();
                temListContent.add(mListMap.get(nameId));
                // Quotes are stripped because the value is the JSON text of the element, such as
                // "\"0.00\"".
                temListContent.add(Util.parseNumber(entry.getValue().toString().replaceAll("\"", "")));
                mItemList.add(temListContent);
            }
            mGroupItem.add(mItemList);
        }
    }

    /**
     * Reads every row of xjllb into mListMap, keyed by hangci as a string; if two rows share a
     * hangci, the later row's name is kept.
     */
    private void getDBDefault() {
        String findSql = "select * from xjllb";
        Cursor cursor = db.find(findSql, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("xiangmu"));
            String hangci = "" + cursor.getInt(cursor.getColumnIndex("hangci"));
            mListMap.put(hangci, name);
        }
    }


    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        private Context context;

        public MyExpandableListViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            // The group count follows the title list, not the number of JSON objects.
            return mGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Groups with no matching element in mGroupItem, for example when the array is shorter
            // than the title list, report zero children instead of throwing.
            return groupPosition > mGroupItem.size() - 1 ? 0 : mGroupItem.get(groupPosition).size();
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
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions; the adapter is replaced rather than updated when data
            // changes.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Inflates and caches the row views once; recycled rows reuse the holder stored in the
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(XJLLBActivity.this).inflate(R.layout.expandable_xjllb_group, null);
                groupHolder = new GroupHolder();
                groupHolder.tvGroupName = (TextView) convertView.findViewById(R.id.expend_xjl_group_tv_Name);
                groupHolder.tvGroupMoney = (TextView) convertView.findViewById(R.id.expend_xjl_group_tv_money);
                groupHolder.imgNext = (ImageView) convertView.findViewById(R.id.expend_xjl_group_img_next);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // The arrow image follows the expanded state every time the row is bound, because
            // recycled rows may hold either image.
            if (!isExpanded) {
                groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_default_next);
            } else {
                groupHolder.imgNext.setBackgroundResource(R.mipmap.yjsf_open_down);
            }
            groupHolder.tvGroupName.setText(mGroupList.get(groupPosition).get(0));
            groupHolder.tvGroupMoney.setText(mGroupList.get(groupPosition).get(1));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(XJLLBActivity.this).inflate(R.layout.expandable_xjllb_item, null);
                itemHolder = new ItemHolder();
                itemHolder.tvItemName = (TextView) convertView.findViewById(R.id.expendlist_xjl_item_tv_name);
                itemHolder.tvItemMoney = (TextView) convertView.findViewById(R.id.expendlist_xjl_item_tv_year_money);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            // Each child row is a two-entry list: name at 0 and formatted amount at 1.
            List<List<String>> itemList = mGroupItem.get(groupPosition);
            itemHolder.tvItemName.setText(itemList.get(childPosition).get(0));
            itemHolder.tvItemMoney.setText(itemList.get(childPosition).get(1));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    class GroupHolder {
        public TextView tvGroupName;
        public TextView tvGroupMoney;
        public ImageView imgNext;
    }

    class ItemHolder {
        public TextView tvItemName;
        public TextView tvItemMoney;
    }

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread,
     * where the UI may be changed.
     */
    private Handler mXJLLBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every outcome closes the progress dialog that getListInformation() opened.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_INFORMATION_LOSE:
                    MsgToast.toast(XJLLBActivity.this, "暂无数据", "s");
                    break;
                case HANDLER_MASSAGE_GET_INFORMATION_SUCCESS:
//                    得到数据后按当前选中的标签显示
                    changeBackground();
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(XJLLBActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(XJLLBActivity.this, "登录超时，请重新登录", "s");
                    // Opens the login screen with mark 1; this activity stays on the back stack.
                    Intent intent = new Intent(XJLLBActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            // Closes the database opened in onCreate().
            db.SQLiteClose();
        }
    }
}
