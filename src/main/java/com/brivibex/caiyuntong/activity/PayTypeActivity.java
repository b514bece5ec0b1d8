/*
 * Shows the payment choices for one order and starts a WeChat or Alipay payment for the one the
 * user picks. The order's amount, name and number come from the Intent. On creation a signed form
 * request asks the server which of WeChat, Alipay and bank transfer to offer. Tapping a row sets
 * mType, and "go pay" then sends the matching signed order request. Every OkHttp callback and SDK
 * worker thread reports only by sending an integer code to mPayHandler, which closes the progress
 * dialog, updates the views and starts the next step. Fields such as mRequest, mZFBKey and the
 * show flags are written on those background threads before the message is sent, and are read in
 * the handler afterward.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.CoreUtils;
import com.brivibex.caiyuntong.util.PayResult;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

/**
 * 支付方式
 *
 */
public class PayTypeActivity extends BaseActivity {
    private RelativeLayout mrlBack;
    /**
     * Payment rows that the pay-type reply can make visible; the code here only ever sets them
     * VISIBLE.
     */
    private RelativeLayout mrlWX,mrlZFB;
    private LinearLayout mllBank;
    /**
     * Check marks for the two rows, switched between the on and off images by setBackgroundImg.
     */
    private ImageView mimgWX,mimgZFB;
    /**
     * mtvGoPay is shown only when WeChat or Alipay is enabled; the three bank text views are
     * filled only when bank transfer is enabled.
     */
    private TextView mtvGoPay,mtvBankName,mtvBankUserName,mtvBankNumber;

    /**
     * Both switches compare this as a string, so with "0" or any other value Go pay does nothing.
     */
    private String mType="0";//0没选，1微信，2支付宝
    /**
     * Sent unchanged to the Alipay order request, and converted to whole fen for the WeChat
     * request in initWXPayInformation.
     */
    private String mPayMoney = "0";//支付金额
    private String mOrderName="";//交易名称
    private String mOrderNunber="";//交易号
    private String mBankName="";//银行开户网点
    private String mBankUserName="";//银行户主
    private String mBankNumber="";//银行账号

    /**
     * These three flags are set on the OkHttp callback thread in getPayType and read on the main
     * thread once HANDLER_MASSAGE_INIT_PAY_TYPE_SUCCESS arrives.
     */
    private boolean isZFBShow=false;//是否显示支付宝支付
    private boolean isWXShow=false;//是否显示微信支付
    private boolean isBankShow=false;//是否显示银联支付

    /**
     * Message codes sent to mPayHandler; 88 and 99 are shared by all three requests, and 3 serves
     * both the WeChat and the Alipay init failures.
     */
    private static final int SDK_PAY_FLAG = 1;//支付宝支付结果返回
    private static final int HANDLER_MASSAGE_INIT_WX_SUCCESS = 2;//调用微信
    private static final int HANDLER_MASSAGE_INIT_LOSE = 3;//支付信息初始化失败
    private static final int HANDLER_MASSAGE_INIT_ZFB_SUCCESS = 4;//调用支付宝
    private static final int HANDLER_MASSAGE_FINISH_ACTIVTTY = 5;//跳转
    private static final int HANDLER_MASSAGE_INIT_PAY_TYPE_SUCCESS = 6;//获取支付方式成功
    private static final int HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE = 7;//获取支付方式失败
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;//登录超时
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
    /**
     * Built from the WeChat init reply, read by the worker thread in toWXPay, and cleared when an
     * init fails.
     */
    private PayReq mRequest;
    private IWXAPI iwxapi;
    /**
     * Order string the server returns under "key", handed to PayTask.payV2 in payZFB.
     */
    private String mZFBKey="";//支付宝下单key

    /**
     * A single client carries all three requests made by this page.
     */
    private OkHttpClient mOkHttpClient;

    public static int Guid=100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_type);

        // Missing extras fall back to "0" and "", so a missing amount still parses as a number in
        // initWXPayInformation.
        mPayMoney = getIntent().getStringExtra("money") == null ? "0" : getIntent().getStringExtra("money");
        mOrderName = getIntent().getStringExtra("order_name") == null ? "" : getIntent().getStringExtra("order_name");
        mOrderNunber = getIntent().getStringExtra("order_number") == null ? "" : getIntent().getStringExtra("order_number");
        mOkHttpClient = new OkHttpClient();
        // initViews must run before onClick, because the listeners are attached to the fields it
        // assigns; getPayType comes last and shows the progress dialog.
        initViews();
        onClick();//点击事件监听
        getPayType();
    }

    /**获取控件*/
    private void initViews(){
        mrlBack= (RelativeLayout) findViewById(R.id.back);
        mrlWX= (RelativeLayout) findViewById(R.id.pay_type_rl_wx);
        mrlZFB= (RelativeLayout) findViewById(R.id.pay_type_rl_zfb);
        mllBank= (LinearLayout) findViewById(R.id.pay_type_ll_bank);
        mimgWX= (ImageView) findViewById(R.id.pay_type_img_wx_ischose);
        mimgZFB= (ImageView) findViewById(R.id.pay_type_img_zfb_ischose);
        mtvGoPay= (TextView) findViewById(R.id.pay_type_tv_go_pay);
        mtvBankName= (TextView) findViewById(R.id.pay_type_tv_bank_name);
        mtvBankUserName= (TextView) findViewById(R.id.pay_type_tv_bank_user_name);
        mtvBankNumber= (TextView) findViewById(R.id.pay_type_tv_bank_number);
        // With mType still "0", this leaves both check marks off.
        setBackgroundImg();
    }


    /**点击事件监听*/
    private void onClick(){

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                finish();
            }
        });

        mrlWX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Only these two taps change mType, so Go pay can start a payment only after one
                // of the rows has been tapped.
                mType="1";
                setBackgroundImg();
            }
        });

        mrlZFB.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                mType="2";
                setBackgroundImg();
            }
        });

        mtvGoPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // "1" and "2" each start their own signed init request; the payment SDK is invoked
                // only after the handler receives the success message for that request.
                switch (mType){
                    case "0":
                        break;
                    case "1":
                        initWXPayInformation();
                        break;
                    case "2":
                        initZFBPayInformation();
                        break;
                }
            }
        });
    }

    /**
     * 调起支付宝支付
     * */
    private void payZFB(){
        // payV2 blocks until Alipay returns, so it runs on a new thread, and its result map goes
        // to the handler as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayTypeActivity.this);
                Map<String, String> result = alipay.payV2(mZFBKey, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**调起微信*/
    private void toWXPay(){
        //微信第一步
        iwxapi = WXAPIFactory.createWXAPI(this, null);//new一个IWXAPI对象，得到Api
        // The app is registered with WeChat on each call, just before the request is sent, because
        // iwxapi is created anew each time.
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");//将该app注册到微信
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // mRequest is null if an init failure cleared it; the handler then shows the retry
                // toast instead of sending anything.
                if(mRequest!=null){
                    iwxapi.sendReq(mRequest);
                    // After the request is handed to WeChat, this page closes three seconds later;
                    // the result of the WeChat payment is not handled here.
                    Message msg = mPayHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_FINISH_ACTIVTTY;
                    mPayHandler.sendMessage(msg);
                }else {
                    Message msg = mPayHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_INIT_LOSE;
                    mPayHandler.sendMessage(msg);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**获取支付方式*/
    private void getPayType(){
        // The handler closes this dialog for every message it gets, so each path below must send
        // exactly one message.
        showPro(PayTypeActivity.this);
        String md5Str="";
        long time = System.currentTimeMillis();
        String timeStr=String.valueOf(time);
        // Only dljgbm and timestamp are signed; appkey goes in the body unsigned, and the token
        // goes into the sign as the prefix "token=<value>&" but is never sent itself.
        Map<String, String > map = new HashMap<String, String>();
        map.put("dljgbm",Global.global_dljgbm);
        map.put("timestamp",timeStr);
        try {
            String tokenStr="token="+Global.global_token+"&";
            // If createSign throws, the request is still sent, carrying md5Str as it was first
            // set.
            md5Str= SignToken.createSign(map,true,tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljgbm",Global.global_dljgbm)
                .add("appkey",Global.global_appkey)
                .add("timestamp",timeStr)
                .add("sign",md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.payTypeUrl).post(body).build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue calls back on an OkHttp worker thread, so results reach the UI only through
        // mPayHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPayHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE;
                mPayHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    // Any status other than 200 leads to the generic connection-error toast,
                    // whatever the body says.
                    if (response.code() != 200) {
                        Message msg = mPayHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mPayHandler.sendMessage(msg);
                    }else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A code of "1" means success and "2" means login timeout; anything
                            // else, including a missing field that throws, counts as failure.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject jsonData = json.getAsJsonObject("data");//进入data属性
                                // Each method is enabled only when its flag reads "1"; for
                                // example, alipay "1" and weipay "0" shows only the Alipay row.
                                isZFBShow=Util.getNullKey(jsonData,"alipay").equals("1")?true:false;
                                isWXShow=Util.getNullKey(jsonData,"weipay").equals("1")?true:false;
                                isBankShow=Util.getNullKey(jsonData,"bankpay").equals("1")?true:false;
                                if(isBankShow) {
                                    // If any of the three bank fields is absent or not a plain
                                    // string, get or getAsString throws, and all three are shown
                                    // as "暂无".
                                    try {
                                        mBankName = jsonData.get("YH_KHH").getAsString() == null ? "" : jsonData.get("YH_KHH").getAsString();
                                        mBankUserName = jsonData.get("YH_YHHM").getAsString() == null ? "" : jsonData.get("YH_YHHM").getAsString();
                                        mBankNumber = jsonData.get("YH_YHZH").getAsString() == null ? "" : jsonData.get("YH_YHZH").getAsString();
                                    }catch (Exception e){
                                        mBankName="暂无";
                                        mBankUserName="暂无";
                                        mBankNumber="暂无";
                                    }
                                }
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_SUCCESS;
                                mPayHandler.sendMessage(msg);

                            } else if ("2".equals(result)) {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mPayHandler.sendMessage(msg);

                            }else {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE;
                                msg.arg1=2333;
                                mPayHandler.sendMessage(msg);

                            }
                        } else {
                            Message msg = mPayHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE;
                            mPayHandler.sendMessage(msg);
                        }
                    }
                }catch (Exception e){
                    Message msg = mPayHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE;
                    mPayHandler.sendMessage(msg);

                }
            }
        });

    }

    /**微信支付,初始化支付信息*/
    private void initWXPayInformation() {
        // 金额转换为分，四舍五入以避免浮点误差
        int payMoney=(int)Math.round(Double.parseDouble(mPayMoney)*100);
        // Math.round guards against binary floating-point error: "0.29" times 100 gives
        // 28.999999999999996, which rounds to 29 fen, whereas a plain int cast would give 28.
        // mPayMoney must parse as a double, or parseDouble throws before any request is made.
        showPro(PayTypeActivity.this);
        String md5Str="";
        long time = System.currentTimeMillis();
        String timeStr=String.valueOf(time);
        // The signature covers every body field except appkey and sign, so a field added to the
        // body must also be added here or it will not be signed.
        Map<String, String > map = new HashMap<String, String>();
        // WeChat uses "002" here, while the Alipay request uses "001"; the two methods differ
        // otherwise only in the amount format and the URL.
        map.put("jflx","002");
        map.put("subject",mOrderName);
        map.put("body",mOrderName);
        map.put("out_trade_no",mOrderNunber);
        map.put("total_amount",""+payMoney);
        map.put("dljg_bm",Global.global_dljgbm);
        map.put("timestamp",timeStr);
        try {
            String tokenStr="token="+Global.global_token+"&";
            md5Str=SignToken.createSign(map,true,tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("jflx","002")
                .add("subject",mOrderName)
                .add("body",mOrderName)
                .add("out_trade_no",mOrderNunber)
                .add("total_amount",""+payMoney)
                .add("dljg_bm",Global.global_dljgbm)
                .add("appkey",Global.global_appkey)
                .add("timestamp",timeStr)
                .add("sign",md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.initWXPayUrl).post(body).build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPayHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_INIT_LOSE;
                mPayHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    if (response.code() != 200) {
                        Message msg = mPayHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mPayHandler.sendMessage(msg);
                    }else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {

                                // All six values come from the top level of the reply rather than
                                // a data object; a missing one throws, and the catch below turns
                                // that into an init failure.
                                mRequest=new PayReq();
                                mRequest.appId = "WX_APP_ID_PLACEHOLDER";//第三方身份标识
                                mRequest.partnerId =json.get("mch_id").getAsString();//商户号
                                mRequest.prepayId=json.get("prepay_id").getAsString();//预支付交易会话ID
                                mRequest.packageValue = "Sign=WXPay";//扩展字段,暂填写固定值Sign=WXPay
                                mRequest.nonceStr=json.get("nonce_str").getAsString();//随机字符串
                                mRequest.timeStamp= json.get("timestamp").getAsString();//时间戳
                                mRequest.sign=json.get("sign").getAsString();//签名

                                // The handler calls toWXPay on receiving this, after mRequest has
                                // been fully assigned.
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_WX_SUCCESS;
                                mPayHandler.sendMessage(msg);

                            } else if ("2".equals(result)) {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mPayHandler.sendMessage(msg);

                            }else {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_LOSE;
                                msg.arg1=2333;
                                mPayHandler.sendMessage(msg);

                            }
                        } else {
                            Message msg = mPayHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_INIT_LOSE;
                            mPayHandler.sendMessage(msg);

                        }
                    }
                }catch (Exception e){
                    Message msg = mPayHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_INIT_LOSE;
                    mPayHandler.sendMessage(msg);

                }
            }
        });
    }

    /**支付宝支付，初始化支付信息*/
    private void initZFBPayInformation() {
        showPro(PayTypeActivity.this);
        String md5Str="";
        long time = System.currentTimeMillis();
        String timeStr=String.valueOf(time);
        Map<String, String > map = new HashMap<String, String>();
        map.put("jflx","001");
        map.put("subject",mOrderName);
        map.put("body",mOrderName);
        map.put("out_trade_no",mOrderNunber);
        // Unlike the WeChat request, the amount goes out in its original decimal form.
        map.put("total_amount",mPayMoney);
        map.put("dljg_bm",Global.global_dljgbm);
        map.put("timestamp",timeStr);
        try {
            String tokenStr="token="+Global.global_token+"&";
            md5Str=SignToken.createSign(map,true,tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("jflx","001")
                .add("subject",mOrderName)
                .add("body",mOrderName)
                .add("out_trade_no",mOrderNunber)
                .add("total_amount",mPayMoney)
                .add("dljg_bm",Global.global_dljgbm)
                .add("appkey",Global.global_appkey)
                .add("timestamp",timeStr)
                .add("sign",md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.initZFBPayUrl).post(body).build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPayHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_INIT_LOSE;
                mPayHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    if (response.code() != 200) {
                        Message msg = mPayHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mPayHandler.sendMessage(msg);
                    }else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {

                                // The key must exist on success, or the exception becomes an init
                                // failure.
                                mZFBKey=json.get("key").getAsString();
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_ZFB_SUCCESS;
                                mPayHandler.sendMessage(msg);

                            } else if ("2".equals(result)) {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mPayHandler.sendMessage(msg);

                            }else {
                                Message msg = mPayHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_INIT_LOSE;
                                msg.arg1=2333;
                                mPayHandler.sendMessage(msg);

                            }
                        } else {
                            Message msg = mPayHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_INIT_LOSE;
                            mPayHandler.sendMessage(msg);

                        }
                    }
                }catch (Exception e){
                    Message msg = mPayHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_INIT_LOSE;
                    mPayHandler.sendMessage(msg);

                }
            }
        });
    }

    /**
     * 设置选中背景图片
     * */
    private void setBackgroundImg(){
        // Both marks are reset first, so at most one is on after the switch.
        mimgWX.setBackgroundResource(R.mipmap.sign_chose_off);
        mimgZFB.setBackgroundResource(R.mipmap.sign_chose_off);
        switch (mType){
            case "1":
                mimgWX.setBackgroundResource(R.mipmap.sign_chose_on);
                break;
            case "2":
                mimgZFB.setBackgroundResource(R.mipmap.sign_chose_on);
                break;
            default:
                break;
        }
    }

    /**
     * 处理支付及网络请求结果
     * */
    private Handler mPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first for every message; the two SDK steps below reopen it
            // while the payment app starts.
            closePro();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that payZFB got from payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    Intent intent=new Intent(PayTypeActivity.this, PaySuccessActivity.class);
                    Bundle mBundle = new Bundle();
                    // Only status "9000" counts as success; every other status is passed on as
                    // pay_code -1.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        mBundle.putInt("pay_code",0);
                    } else {
                        // 支付失败
                        mBundle.putInt("pay_code",-1);
                    }
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    // This page is closed, so going back from the result page does not return to
                    // it.
                    PayTypeActivity.this.finish();
                    break;
                }
                case HANDLER_MASSAGE_INIT_WX_SUCCESS: {
                    showPro(PayTypeActivity.this);
                    toWXPay();
                    break;
                }
                case HANDLER_MASSAGE_INIT_LOSE: {
                    // With mRequest dropped, toWXPay cannot send a request until a new WeChat init
                    // succeeds.
                    mRequest=null;
                    MsgToast.toast(PayTypeActivity.this, "支付初始化失败，请重新支付", "s");
                    break;
                }
                case HANDLER_MASSAGE_INIT_ZFB_SUCCESS: {
                    showPro(PayTypeActivity.this);
                    payZFB();
                    break;
                }
                case HANDLER_MASSAGE_FINISH_ACTIVTTY: {
                    // The new Handler is made on the main thread and runs after 3000 ms, calling
                    // CoreUtils.finishSingleActivityByClass for this class.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CoreUtils.finishSingleActivityByClass(PayTypeActivity.class);//退出到上个页面
                        }
                    }, 3000);
                    break;
                }
                // Rows are only made visible here, never hidden, so anything the reply leaves
                // disabled keeps the visibility set in the layout.
                case HANDLER_MASSAGE_INIT_PAY_TYPE_SUCCESS:{
                    if(isWXShow){
                        mrlWX.setVisibility(View.VISIBLE);
                    }
                    if(isZFBShow){
                        mrlZFB.setVisibility(View.VISIBLE);
                    }
                    if(isBankShow){
                        mllBank.setVisibility(View.VISIBLE);
                        mtvBankName.setText(mBankName);
                        mtvBankUserName.setText(mBankUserName);
                        mtvBankNumber.setText(mBankNumber);
                    }
                    // Bank transfer is shown as account details only, so Go pay is hidden when it
                    // is the only method.
                    if(isWXShow||isZFBShow){
                        mtvGoPay.setVisibility(View.VISIBLE);
                    }else {
                        mtvGoPay.setVisibility(View.GONE);
                    }
                    break;
                }
                // A failed lookup does nothing beyond the dialog closing above, and the views stay
                // as the layout defines them.
                case HANDLER_MASSAGE_INIT_PAY_TYPE_LOSE:{
                    break;
                }
                case HANDLER_MASSAGE_TIMEOUT:{
                    MsgToast.toast(PayTypeActivity.this, "登录超时，请重新登录", "s");
                    // The login page is opened with mark 1, and this page stays on the back stack
                    // underneath it.
                    Intent intent=new Intent(PayTypeActivity.this, LoginActivity.class);
                    intent.putExtra("mark",1);
                    startActivity(intent);
                    break;
                }
                case  HANDLER_MESSAGE_HTTP_ERROR:{
                    MsgToast.toast(PayTypeActivity.this,getString(R.string.http_connection_error),"s");
                    break;
                }
                default:
                    break;

            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // This closes any open dialog when the page leaves the foreground, for example when the
        // WeChat or Alipay screen takes over.
        closePro();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page directly. Other keys, such as volume, go on to the default
        // handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        // Returning true for Back consumes the event, so super does not handle it a second time
        // after finish.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
