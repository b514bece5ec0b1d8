/*
 * Shows a splash image for three seconds and then opens LoginActivity. The flow starts only once
 * storage permission is granted. It then reads the stored image URL and phone from row id 1 of
 * caiyuntong_default_setting. Online, it requests a fresh URL from the server; offline, it shows
 * the stored one. The OkHttp callback stores the URL in mImgUrl and posts a message to
 * mStartHandler. On the main thread, the handler compares that URL with the stored one, saves a
 * changed URL and loads it with Glide. onDestroy closes the database and clears every pending
 * message and runnable.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.util.StatusBarUtil;
import com.brivibex.caiyuntong.util.Util;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Title:StartActivity
 * Description:启动页
 */
public class StartActivity extends BaseActivity {

    /**
     * Opened only after storage permission is granted. onDestroy closes it and sets it to null,
     * which updateDefaultDB checks before writing.
     */
    private DBManager db;
    private ImageView mimgBackground;
    private String mDBOldUrl = "";  //上一次加载的启动图
    private String mImgUrl = "";  //这一次加载的启动图
    /**
     * Set in onDestroy so a late image result no longer touches the view.
     */
    private boolean isDestory = false;

    /**
     * Delay before goHome. The timer runs whether or not the image request has finished, so a slow
     * server never holds back the login screen.
     */
    private static final long SPLASH_DELAY_MILLIS = 3000;
    private static final int HANDLER_MESSAGE_GET_IMAGE_SUCCESE = 0x01;
    private static final int HANDLER_MESSAGE_GET_IMAGE_LOSE = 0x02;

    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        StatusBarUtil.transparencyBar(this);
        // Without the permission, only the request is made here, and onRequestPermissionsResult
        // repeats the start-up sequence once it is granted.
        int isHave = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isHave == PackageManager.PERMISSION_GRANTED){//已有权限
            db = new DBManager(this);
            // Must run before the network branch so mDBOldUrl holds the stored URL, both for the
            // offline display and for the comparison in handleMessage.
            getDefaultDB();
            mimgBackground = (ImageView) findViewById(R.id.start_img_bg);
            if (Util.isOpenNetwork(StartActivity.this)){
                getServerImage();  //不管之前有没有，都先获取网络图片
            }else {
                Glide.with(StartActivity.this).load(mDBOldUrl).into(mimgBackground); //有图片旧直接显示
            }
            // Posted on mStartHandler so that onDestroy's removeCallbacksAndMessages also cancels
            // the pending jump to login.
            mStartHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goHome();
                }
            }, SPLASH_DELAY_MILLIS);
        }else {
            ActivityCompat.requestPermissions(StartActivity.this,new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the first request from onCreate, and a refusal asks again with code 2. A
        // second refusal sends the user to this app's system settings page and ends the process.
        switch (requestCode){
            case 1:
                // Same start-up sequence as in onCreate, run once the permission arrives.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    db = new DBManager(this);
                    getDefaultDB();
                    mimgBackground = (ImageView) findViewById(R.id.start_img_bg);
                    if (Util.isOpenNetwork(StartActivity.this)){
                        getServerImage();  //不管之前有没有，都先获取网络图片
                    }else {
                        Glide.with(StartActivity.this).load(mDBOldUrl).into(mimgBackground); //有图片旧直接显示
                    }
                    mStartHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, SPLASH_DELAY_MILLIS);
                }else {
                    ActivityCompat.requestPermissions(StartActivity.this,new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    db = new DBManager(this);
                    getDefaultDB();
                    mimgBackground = (ImageView) findViewById(R.id.start_img_bg);
                    if (Util.isOpenNetwork(StartActivity.this)){
                        getServerImage();  //不管之前有没有，都先获取网络图片
                    }else {
                        Glide.with(StartActivity.this).load(mDBOldUrl).into(mimgBackground); //有图片旧直接显示
                    }
                    mStartHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, SPLASH_DELAY_MILLIS);
                }else {
                    // Opens the app details settings screen so the permission can be granted by
                    // hand. It then finishes and exits the process right away, so nothing else
                    // runs here.
                    final Intent intent  =  new  Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 1);
                    finish();
                    System.exit(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在启动页面跳转到登录页
     */
    private void goHome(){
        // Runs from the delayed runnable. Finishing keeps the user from returning to the splash
        // from the login screen.
        Intent intent = new Intent(StartActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 处理启动图请求的结果
     */
    private Handler mStartHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_MESSAGE_GET_IMAGE_SUCCESE:
                    // Skips all view and database work after onDestroy.
                    if (!isDestory){
                        if (mDBOldUrl!= null && mDBOldUrl.equals(mImgUrl)){ //原来的图片和新的一样
                            Glide.with(StartActivity.this).load(mDBOldUrl).into(mimgBackground); //有图片旧直接显示
                        }else {  //原来的图片和新的不一样
                            if (mImgUrl != null && mImgUrl.length()>0){ //网络路径真的存在
                                mDBOldUrl = mImgUrl;  //把新的图片路径保存给旧的
                                // Writes the new URL to row id 1 so the next launch, even offline,
                                // starts with it. For example, stored a.jpg and server b.jpg
                                // leaves b.jpg stored and shown.
                                updateDefaultDB();
                                Glide.with(StartActivity.this).load(mImgUrl).into(mimgBackground);
                            }else { //网络图片路径为空
                                Glide.with(StartActivity.this).load(mDBOldUrl).into(mimgBackground); //有图片旧直接显示
                            }
                        }
                    }
                    break;
                // A failed request changes nothing: the layout's own background stays and goHome
                // still fires after the delay.
                case HANDLER_MESSAGE_GET_IMAGE_LOSE:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 请求服务器获取数据
     */
    private void getServerImage(){
        // Sends an empty form POST to Constant.appStartIconUrl. The callback runs off the main
        // thread and reports back only by sending messages to mStartHandler.
        RequestBody body = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(Constant.appStartIconUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg2 = mStartHandler.obtainMessage();
                msg2.what = HANDLER_MESSAGE_GET_IMAGE_LOSE;
                mStartHandler.sendMessage(msg2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code()!= 200) { //失败
                        Message msg2 = mStartHandler.obtainMessage();
                        msg2.what = HANDLER_MESSAGE_GET_IMAGE_LOSE;
                        mStartHandler.sendMessage(msg2);
                    }else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        // Only a "code" of "1" sends SUCCESE. A parsed body with any other code
                        // sends no message at all.
                        if (json != null){
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) { //获取到数据
                                JsonObject jsonDate = json.getAsJsonObject("data");
                                // The URL comes from data.TPLJ. It is stored in the field before
                                // the message is sent, so handleMessage reads the new value.
                                mImgUrl = jsonDate.get("TPLJ").getAsString();
                                Message msg = mStartHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_GET_IMAGE_SUCCESE;
                                mStartHandler.sendMessage(msg);
                            }
                        }
                    }
                }catch (Exception e){
                    // Any parse or field error, such as a missing "code" or "data" member, is
                    // reported as LOSE.
                    Message msg2 = mStartHandler.obtainMessage();
                    msg2.what = HANDLER_MESSAGE_GET_IMAGE_LOSE;
                    mStartHandler.sendMessage(msg2);
                }

            }
        });
    }

    /**
     * 第一次读取默认的数据
     */
    private void getDefaultDB(){
        // Reads row id 1 when the settings table exists. Otherwise it saves a default row through
        // saveDefaultSetting and leaves mDBOldUrl and the global phone as they were.
        if (db.tableIsExist("caiyuntong_default_setting")){ //存在表
            String findSql = "select * from caiyuntong_default_setting where id= ? ";
            Cursor cursor = db.find(findSql, new String[]{"1"});
            if(cursor.getCount() != 0){
                // If several rows matched, the last one read would win.
                while (cursor.moveToNext()){
                    //读取旧的启动图地址和电话
                    mDBOldUrl = cursor.getString(cursor.getColumnIndex("old_start_bg_url"));
                    Global.global_telephone = cursor.getString(cursor.getColumnIndex("tel"));
                }
            }
            cursor.close();
        }else {
            // Default row with id "1", carrying the current Global.global_account and
            // Global.global_telephone values.
            Object[] defaultInsert = new Object[]{"1", "0", "0", "0", "", "",Global.global_account,Global.global_telephone,""};
            db.saveDefaultSetting(defaultInsert,null);
        }
    }

    /**
     * 更新默认表对应字段
     */
    private void updateDefaultDB(){
        // Guards against a late call after onDestroy has set db to null.
        if(db != null){
            ContentValues value = new ContentValues();
            value.put("old_start_bg_url", mDBOldUrl);
            db.update("caiyuntong_default_setting", value, "id=?", new String[]{"1"});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestory = true;
        if (db != null){
            db.SQLiteClose();
            db = null;
        }
        // Clears the pending goHome runnable and any queued image result, so neither runs after
        // destroy.
        mStartHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /**
     * 如果按下手机自带的返回键，不放行
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back press so the splash cannot be left before goHome runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
