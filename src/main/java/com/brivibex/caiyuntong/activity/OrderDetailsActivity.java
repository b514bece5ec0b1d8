/*
 * Shows one order's details and lets the user open its receipt or go on to payment. onCreate takes
 * the order number from the OrderDatabean passed as the "bean" extra, and getOrderDetails then
 * posts a signed request for it. The OkHttp callback copies the response values into the m* fields
 * on a worker thread, then sends a message to mOrderDetailsHandler, which reads those fields on
 * the main thread to fill the views. Whether the receipt row or the pay row is made visible
 * follows mDDZT, and the pay click hands mJFJE, mDDMC and mOrderNumber from that same response to
 * PayTypeActivity.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.OrderDatabean;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrderDetailsActivity extends BaseActivity {

    private RelativeLayout mrlBack, mrlReceipt, mrlToPay;
    private ImageView mimgPayStatus;
    private TextView mtvPayStatus, mtvOrderNumber, mtvOrderTime, mtvOrderSubject,
            mtvOrderMoney, mtvServeTime, mtvRemark, mtvGSMC;

    /**
     * mOrderNumber starts from the intent bean and is overwritten by DDBH from the response. The
     * receipt URL and the payment screen both use whichever value is current when they are
     * clicked.
     */
    private String mOrderNumber = "", mGSMC ="";

    /**
     * The order amount stays 0 until a successful response sets it from JFJE.
     */
    private double mJFJE = 0;
    /**
     * mDDZT is true only when the response's DDZT is exactly "1"; before any response arrives it
     * is false.
     */
    private boolean mDDZT = false;

    /**
     * mDDMC is passed to the payment screen as order_name, mFWXM_MC is shown as the subject, and
     * mTJSJ is shown as the order time.
     */
    private String mDDMC = "", mFWXM_MC = "", mTJSJ ="", mFKSJ ="";

    private OrderDatabean mOrderBean = null;

    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    private static final int HANDLER_MESSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MESSAGE_GET_LOSE = 0;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private OkHttpClient mOkHttpClient = new OkHttpClient();         //创建OkHttpClient对象

    /**
     * Built with the no-argument constructor during activity construction, so it runs on the main
     * thread and can safely read the fields that the callback wrote before sending its message.
     */
    private Handler mOrderDetailsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closePro();
            switch (msg.what) {
                case HANDLER_MESSAGE_GET_SUCCESS:
                    // Paid orders get green status text and a visible receipt row, and unpaid
                    // orders get a visible pay row. Neither row is hidden again here.
                    if (mDDZT) {
                        mtvPayStatus.setText("已支付");
                        mtvPayStatus.setTextColor(getResources().getColor(R.color.green_two));
                        mimgPayStatus.setBackgroundResource(R.mipmap.pay_success);
                        mrlReceipt.setVisibility(View.VISIBLE);
                    } else {
                        mtvPayStatus.setText("未支付");
                        mimgPayStatus.setBackgroundResource(R.mipmap.un_pay);
                        mrlToPay.setVisibility(View.VISIBLE);
                    }
                    mtvGSMC.setText(mGSMC);
                    mtvOrderNumber.setText(mOrderNumber);
                    mtvOrderTime.setText(mTJSJ);
                    mtvOrderSubject.setText(mFWXM_MC);
                    // The amount goes through Util.doubleToString and then Util.parseNumber before
                    // display; the payment screen gets only the doubleToString form.
                    mtvOrderMoney.setText(Util.parseNumber(Util.doubleToString(mJFJE)));
                    break;

                case HANDLER_MESSAGE_GET_LOSE:
                    MsgToast.toast(OrderDetailsActivity.this, "获取订单详情失败，请重试！", "s");
                    // A failed load disables the pay row, so no payment screen can open with an
                    // amount that was never loaded.
                    if (mrlToPay != null) {
                        mrlToPay.setEnabled(false);
                    }
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(OrderDetailsActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:            //登录超时
                    MsgToast.toast(OrderDetailsActivity.this, "登录超时，请重新登录", "s");
                    Intent intent1 = new Intent(OrderDetailsActivity.this, LoginActivity.class);
                    intent1.putExtra("mark", 1);
                    startActivity(intent1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // If no bean was passed, mOrderNumber stays "" and the request is sent with an empty ddbh.
        mOrderBean = (OrderDatabean) getIntent().getSerializableExtra("bean");
        if (mOrderBean != null) {
            mOrderNumber = mOrderBean.getOrderNumber();
        }

        initViews();

        onClick();

        getOrderDetails();
    }

    //初始化控件
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlReceipt = (RelativeLayout) findViewById(R.id.order_details_rl_read_receipt);
        mrlToPay = (RelativeLayout) findViewById(R.id.order_details_rl_to_pay);
        mimgPayStatus = (ImageView) findViewById(R.id.order_details_img_status);
        mtvPayStatus = (TextView) findViewById(R.id.order_tv_pay_status);
        mtvOrderNumber = (TextView) findViewById(R.id.order_details_tv_order_number);
        mtvOrderTime = (TextView) findViewById(R.id.order_details_tv_order_time);
        mtvOrderSubject = (TextView) findViewById(R.id.order_details_tv_serve_subject);
        mtvOrderMoney = (TextView) findViewById(R.id.order_details_tv_order_money);
        mtvServeTime = (TextView) findViewById(R.id.order_details_tv_serve_time);
        mtvRemark = (TextView) findViewById(R.id.order_details_tv_remark);
        mtvGSMC = (TextView) findViewById(R.id.order_details_tv_gsmc);
    }

    //设置控件监听
    private void onClick() {

        //返回监听
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        //查看收据监听
        mrlReceipt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // The receipt address is the order number appended directly to Constant.shouJuUrl;
                // for example, order A1 gives shouJuUrl followed by "A1".
                bundle.putString("URL", Constant.shouJuUrl + mOrderNumber);
                bundle.putString("title", "我的收据");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //去付款监听
        mrlToPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!mDDZT) {
                    Intent intent4 = new Intent(OrderDetailsActivity.this, PayTypeActivity.class);
                    intent4.putExtra("money", Util.doubleToString(mJFJE));
                    intent4.putExtra("order_name", mDDMC);
                    intent4.putExtra("order_number", mOrderNumber);
                    startActivity(intent4);
                    // This screen finishes after starting payment, so backing out of
                    // PayTypeActivity does not return to these details.
                    finish();
                } else {
                    MsgToast.toast(OrderDetailsActivity.this, "已支付账单，无需再付", "s");
                }
            }
        });
    }
    
    

    //获取订单详情
    private void getOrderDetails() {
        showPro(OrderDetailsActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();     //把参数存进去用来生成签名，Map和body传值一样
        // Only ddbh and timestamp are signed; appkey and sign travel in the body beside them, and
        // the signed values must equal the body values.
        map.put("ddbh", mOrderNumber);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If encoding throws, md5Str stays "" and the request still goes out with an empty
            // sign.
            md5Str = SignToken.createSign(map, true, tokenStr);  //调用算法生成签名
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("ddbh", mOrderNumber)
                .add("appkey",Global.global_appkey)
                .add("timestamp", timeStr)//当前时间
                .add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.getOrderDetailsUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is reported here as a failed load, which also disables the
                // pay row; a non-200 status is reported instead as a connection error.
                Message msg = mOrderDetailsHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_GET_LOSE;
                mOrderDetailsHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mOrderDetailsHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mOrderDetailsHandler.sendMessage(msg);
                    } else {
                        JsonObject jsonResponse = Util.getGsonObject(response.body().string());
                        if (jsonResponse != null) {
                            String result = jsonResponse.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonArray jsonData = jsonResponse.getAsJsonArray("data");
                                // Each element overwrites the same fields, so the last element
                                // wins. An empty array leaves the defaults and still reports
                                // success, which shows the order as unpaid with an amount of 0.
                                for(JsonElement element : jsonData) {
                                    JsonObject jsonElement = element.getAsJsonObject();
                                    // DDBH and JFJE are read with get, which returns null if a key
                                    // is absent. The call on that null then throws, and the catch
                                    // reports a failed load.
                                    mOrderNumber = jsonElement.get("DDBH").getAsString();
                                    mGSMC = Util.getNullKey(jsonElement, "GSMC");

                                    mJFJE = jsonElement.get("JFJE").getAsDouble();
                                    // Any DDZT value other than "1" is treated as unpaid.
                                    mDDZT = Util.getNullKey(jsonElement, "DDZT").equals("1");
                                    mDDMC = Util.getNullKey(jsonElement,"DDMC");
                                    mFWXM_MC = Util.getNullKey(jsonElement,"FWXM_MC");
                                    mTJSJ = Util.getNullKey(jsonElement, "TJSJ");
                                    mFKSJ = Util.getNullKey(jsonElement, "FKSJ");
                                }
                                Message msg = mOrderDetailsHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_SUCCESS;
                                mOrderDetailsHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mOrderDetailsHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mOrderDetailsHandler.sendMessage(msg);
                            } else {
                                Message msg = mOrderDetailsHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_LOSE;
                                mOrderDetailsHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mOrderDetailsHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_GET_LOSE;
                            mOrderDetailsHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing becomes a failed load, so the
                    // progress dialog still closes and the pay row is disabled.
                    Message msg = mOrderDetailsHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_GET_LOSE;
                    mOrderDetailsHandler.sendMessage(msg);
                }
            }
        });
    }

    //点击返回键的时候触发  返回 true 阻止系统执行该按键 ,返回 false 为不阻止，默认返回为false
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the activity finishes, and the expression below then returns true to
        // consume the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        }
        // Back closes the screen; other keys, such as volume, go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
