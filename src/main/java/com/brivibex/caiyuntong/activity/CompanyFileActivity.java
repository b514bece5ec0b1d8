/*
 * Shows an account's company profile and lets the user replace the company logo. On start the
 * profile comes from the local company_information table when it has a row for
 * Global.global_account; otherwise it comes from the server through a signed POST, and a
 * successful result is written back to the table on a background thread. Replacing the logo runs
 * in this order: the picture popup starts the camera or the gallery, onActivityResult passes the
 * image to the system crop screen, cutPhoto saves the cropped bitmap, uploadLogo puts the file
 * into an OSS bucket, and changeLogo posts the new URL to the server. Every network callback runs
 * off the main thread and reports a message code to mCompanyHandler, which refreshes views, saves
 * or shows toasts. The fields mFileName, mLocalFilePath, mTempPhoto and mLogoUrl carry state from
 * one asynchronous step to the next.
 */
package com.brivibex.caiyuntong.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.model.OSSConfigure;
import com.brivibex.caiyuntong.popwindow.PicPopupWindow;
import com.brivibex.caiyuntong.util.FileUtil;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
 * 企业信息
 * */
public class CompanyFileActivity extends BaseActivity {

    /**
     * Rows of the profile screen. Only the industry and address rows open other activities; the
     * logo popup is opened from the mimgLogo ImageView, not from mrlLogo.
     */
    private RelativeLayout mrlBack, mrlLogo, mrlCompanyName, mrlCompanyCode, mrlCompanyNumber, mrlCompanyFR, mrlCompanyHY, mrlCompanyAddress;
    private ImageView mimgLogo;
    private TextView mtvCompanyName, mtvSHTYXYM, mtvYYZZBM, mtvFaRen, mtvIndustry, mtvAddress, mtvAccount;
    private LinearLayout mllAll, mllPop;

    /**
     * Profile values shared by the loaders, the savers and setDefaultShow. They start as empty
     * strings so setDefaultShow can call length() before any data arrives. mFileName and
     * mLocalFilePath name the cropped image file, mTempPhoto names the camera file, mLogoUrl holds
     * the uploaded logo URL, and mErrorMsg holds the server text shown for arg1 2333.
     */
    private String mCompanyName = "", mNSRSBH = "", mFaRenSFZH = "", mBGDH = "", mTelephoneNumber = "", mCZHM = "", mQQ = "", mEmail = "",
            mYYZZBH = "", mFaRen = "", mIndustry = "", mAddress = "", mErrorMsg = "", mLocalFilePath = "", mFileName = "", mLogoUrl = "", mTempPhoto = "";

    /**
     * Message codes for mCompanyHandler. The CHANGE pair reports the profile fetch and the
     * UPDATE_LOGO pair reports the upload and URL change. 99 means a non-200 reply or an OSS
     * service error, and 88 means the server returned code "2", which sends the user to the login
     * screen.
     */
    private static final int HANDLER_MASSAGE_CHANGE_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_CHANGE_LOSE = 2;
    private static final int HANDLER_MASSAGE_UPDATE_LOGO_SUCCESS = 5;
    private static final int HANDLER_MASSAGE_UPDATE_LOGO_LOSE = 6;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    /**
     * The handler's only action for MSG_VISIBLE is to call saveCompanyInformation.
     */
    private static final int MSG_VISIBLE = 15;
    private static final int MSG_ERROR = 16;

    /**
     * A new popup is built on each tap of the logo image; picPopupItemsOnClick dismisses it after
     * any item is clicked.
     */
    private PicPopupWindow mPopupWindow;

    /**
     * Bitmap from the crop screen's result extras. It is kept in a field so onDestroy can recycle
     * it.
     */
    private Bitmap mLocalBitmap;
    /**
     * MediaStore entry created before the camera starts. onActivityResult later passes this same
     * Uri to the crop screen, because the camera writes to it instead of returning the image in
     * the result Intent.
     */
    private Uri mPhotoUri;
    private static final int REQUEST_CODE_USER_ALBUM = 7; //相册标识
    private static final int REQUEST_CODE_TAKE_PHOTO = 8; //调用相机标识
    private static final int REQUEST_CODE_CUT_PHOTO = 9; //裁剪图片标识
    private static final int REQUEST_REGION_PICK_INDUSTRY = 10; //选择行业标识
    private static final int REQUEST_REGION_PICK_ADDRESS = 11; //选择地区标识

    /**
     * Opened in onCreate and closed in onDestroy. saveCompanyInformation also uses it from its own
     * worker thread.
     */
    private DBManager db;

    /**
     * Rebuilt on each upload. The success callback reads this field to build the presigned URL, so
     * it must not be replaced while an upload is in flight.
     */
    private OSS oss = null;

    /**
     * Shared by changeLogo and getCompanyFile. OkHttp runs enqueue callbacks on its own worker
     * threads, so results reach the UI only through mCompanyHandler.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_file);
        db = new DBManager(this);

        // Views must be bound before getDBCompany runs, because that method ends by calling
        // setDefaultShow, which writes into them.
        initViews();
        onClick();

        // These Global values are the fallback display when there is no cached row and no server
        // fetch, for example when khbm is empty.
        mCompanyName = Global.global_gsmc;
        mNSRSBH = Global.global_nsrsbh;

        getDBCompany();
    }

    /**
     * Binds the views and shows the login account, then reads the account type through a second
     * DBManager that is separate from the db field.
     */
    private void initViews() {

        mllPop = findViewById(R.id.company_pop_layout);
        mllAll = findViewById(R.id.company_ll_all);
        mrlBack = findViewById(R.id.back);
        mrlLogo = findViewById(R.id.company_rl_logo);
        mrlCompanyName = findViewById(R.id.company_rl_name);
        mrlCompanyCode = findViewById(R.id.company_rl_code);
        mrlCompanyNumber = findViewById(R.id.company_rl_number);
        mrlCompanyFR = findViewById(R.id.company_rl_faren);
        mrlCompanyHY = findViewById(R.id.company_rl_hangye);
        mrlCompanyAddress = findViewById(R.id.company_rl_address);

        mimgLogo = findViewById(R.id.company_img_logo);
        mtvCompanyName = findViewById(R.id.company_tv_name);
        mtvSHTYXYM = findViewById(R.id.company_tv_code);
        mtvYYZZBM = findViewById(R.id.company_tv_number);
        mtvFaRen = findViewById(R.id.company_tv_faren);
        mtvIndustry = findViewById(R.id.company_tv_hangye);
        mtvAddress = findViewById(R.id.company_tv_address);
        mtvAccount = findViewById(R.id.company_tv_account);

        mtvAccount.setText(Global.global_account);

        //账户类别为"0"时禁止点击
        DBManager dbManager = new DBManager(this);
        String zhlb = dbManager.getZHLB();
        // Disabling mimgLogo, not mrlLogo, is what blocks the photo popup, since only the
        // ImageView's listener opens it.
        if ("0".equals(zhlb)) {
            mimgLogo.setEnabled(false);
            mrlCompanyHY.setEnabled(false);
            mrlCompanyAddress.setEnabled(false);
        }
    }

    /**
     * Wires every clickable view through NoDoubleClickListener, so each handler body lives in
     * onNoDoubleClick instead of onClick.
     */
    private void onClick() {
        // Tapping the page background closes the soft keyboard, using the window token of the
        // tapped view.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //得到InputMethodManager的实例
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mrlLogo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        // Popup item clicks are sent to picPopupItemsOnClick, which starts the camera or the
        // gallery.
        mimgLogo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 实例化PicPopupWindow
                mPopupWindow = new PicPopupWindow(CompanyFileActivity.this, mllPop, picPopupItemsOnClick);
            }
        });
        mrlCompanyName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        mrlCompanyCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        mrlCompanyNumber.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        mrlCompanyFR.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        // Both pickers answer through onActivityResult: the industry picker with the extra
        // "industry" and the address picker with the extra "address".
        mrlCompanyHY.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(CompanyFileActivity.this, ChangeIndustryActivity.class);
                startActivityForResult(intent, REQUEST_REGION_PICK_INDUSTRY);
            }
        });
        mrlCompanyAddress.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(CompanyFileActivity.this, ChangeAddressActivity.class);
                startActivityForResult(intent, REQUEST_REGION_PICK_ADDRESS);
            }
        });

    }

    //OSS上传图片
    private void uploadLogo() {

        // Builds the object key by joining the prefix and mFileName, so cutPhoto must set
        // mFileName and mLocalFilePath first. For example, a prefix "logo/" and a file "x.jpg"
        // give the key "logo/x.jpg".
        final String serveFilePath = Constant.OOS_HEADIMG_PATH + mFileName;

        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSSConfigure.accessKeyId,
                OSSConfigure.accessKeySecret);

        // Connections and socket reads time out after 15 000 ms each, at most 5 requests run at
        // once, and a failed request is retried up to 2 times.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        // 创建OSSClient实例
        oss = new OSSClient(getApplicationContext(), OSSConfigure.endpoint, credentialProvider, conf);
        // Uploads the cropped file at mLocalFilePath, which cutPhoto wrote with
        // FileUtil.saveBitmap.
        PutObjectRequest put = new PutObjectRequest(OSSConfigure.bucketName, serveFilePath, mLocalFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // Both callbacks run off the main thread. onSuccess touches no views and calls changeLogo
        // directly; changeLogo reports back through the handler.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL is built locally from the bucket and key, and both temporary files are
                // deleted before the server is told. changeLogo is called only when a non-empty
                // URL came back.
                mLogoUrl = oss.presignPublicObjectURL(OSSConfigure.bucketName, serveFilePath);
                FileUtil.deleteFile(mLocalFilePath); //删除本地切图缓存文件
                FileUtil.deleteFile(mTempPhoto);//删除本地照片缓存文件
                if (mLogoUrl != null && mLogoUrl.length() > 0) {
                    changeLogo(); //调用服务器修改头像url
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The service exception is checked second, so it wins when both are set and gives
                // the HTTP error toast. If neither is set, what stays 0 and the handler only
                // closes the progress dialog.
                Message msg = mCompanyHandler.obtainMessage();
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                }
                if (serviceException != null) {
                    // 服务异常
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                }
                mCompanyHandler.sendMessage(msg);
            }
        });
    }

    //更改服务器图像
    private void changeLogo() {

        // The timestamp goes into both the signed map and the form body, so the two carry the same
        // value.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        String md5Str = "";
        // 修改资料
        // 组织参数
        Map<String, String> parMap = new HashMap<String, String>();
        // The signed map holds only id, grtx and timestamp. appkey and sign are added to the form
        // body but are not part of the signature input.
        parMap.put("id", Global.global_id);
        parMap.put("grtx", mLogoUrl);

        parMap.put("timestamp", timeStr);

        // If signing throws, md5Str stays an empty string and the request is still sent with an
        // empty sign.
        try {
            String secret = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(parMap, true, secret);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("id", Global.global_id)
                .add("grtx", mLogoUrl)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        //new call
        Request request = new Request.Builder()
                .url(Constant.changeInformationUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCompanyHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                mCompanyHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        JsonObject jsonResponse = Util.getGsonObject(response.body().string());
                        if (jsonResponse != null) {
                            String result = jsonResponse.get("code").getAsString();
                            if ("1".equals(result)) {
                                // Global.global_grtx is updated on the worker thread before the
                                // success message reaches the handler, which then redraws the logo
                                // and saves the row.
                                Global.global_grtx = mLogoUrl;
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_UPDATE_LOGO_SUCCESS;
                                mCompanyHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mCompanyHandler.sendMessage(msg);
                            } else {
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                                mCompanyHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCompanyHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                            mCompanyHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mCompanyHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCompanyHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mCompanyHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                    mCompanyHandler.sendMessage(msg);
                }
            }
        });
    }

    //获取企业信息
    private void getCompanyFile() {

        // The progress dialog shown here is closed by the handler as soon as any message arrives,
        // whatever its code.
        showPro(this);

        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        String md5Str = "";
        // 组织参数
        Map<String, String> parMap = new HashMap<String, String>();
        // The signature covers only khbm and the timestamp; appkey is sent unsigned next to them.
        parMap.put("khbm", Global.global_khbm);
        parMap.put("timestamp", timeStr);

        try {
            String secret = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(parMap, true, secret);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("khbm", Global.global_khbm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str).build();
        //new call
        Request request = new Request.Builder()
                .url(Constant.companyFileUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCompanyHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                mCompanyHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On code "1" the fields come from "data". Every field except gsmc and nsrsbh is
                // passed through Util.aesDecrypt. The reply has no industry, address or logo, so
                // those fields keep their earlier values. A missing key makes get return null, and
                // the exception is caught and reported as CHANGE_LOSE.
                try {
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject jsonData = json.getAsJsonObject("data");
                                if (jsonData != null) {
                                    mCompanyName = jsonData.get("gsmc").getAsString();
                                    mNSRSBH = jsonData.get("nsrsbh").getAsString();
                                    mFaRen = Util.aesDecrypt(jsonData.get("frdb").getAsString());
                                    mFaRenSFZH = Util.aesDecrypt(jsonData.get("sfzhm").getAsString());
                                    mBGDH = Util.aesDecrypt(jsonData.get("bgdh").getAsString());
                                    mTelephoneNumber = Util.aesDecrypt(jsonData.get("sjhm").getAsString());
                                    mCZHM = Util.aesDecrypt(jsonData.get("czhm").getAsString());
                                    mQQ = Util.aesDecrypt(jsonData.get("qq").getAsString());
                                    mEmail = Util.aesDecrypt(jsonData.get("email").getAsString());
                                    mYYZZBH = Util.aesDecrypt(jsonData.get("yyzz").getAsString());

                                    Message msg = mCompanyHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
                                    mCompanyHandler.sendMessage(msg);
                                } else {
                                    Message msg = mCompanyHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                    mCompanyHandler.sendMessage(msg);
                                }
                            } else if ("2".equals(result)) {
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mCompanyHandler.sendMessage(msg);
                            } else {
                                // For other codes the server's "message" is stored and arg1 is set
                                // to 2333. That marker is the only case in which the handler shows
                                // a toast for CHANGE_LOSE; network failures and exceptions close
                                // the dialog silently.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                msg.arg1 = 2333;
                                mCompanyHandler.sendMessage(msg);
                            }
                        }
                    } else {
                        Message msg = mCompanyHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCompanyHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mCompanyHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                    mCompanyHandler.sendMessage(msg);
                }
            }
        });
    }

    //查寻数据库，显示企业信息
    private void getDBCompany() {
        // Cached data is used when the table has a row for this account. Otherwise the server is
        // asked when khbm is non-empty; until it answers (or without khbm) the fields keep the
        // Global name and tax number set in onCreate.
        if (db.tableIsExist("company_information")) { //检查数据库是否存在表
            //查询用户数据库是否存在该企业
            String findSql = "select * from company_information where dlzzh= ? ";
            // Looks up rows by login account. If more than one matches, the loop leaves the fields
            // holding the last row's values.
            Cursor cursor = db.find(findSql, new String[]{Global.global_account});
            //表存在，且该用户在数据库中存在该企业数据
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mLogoUrl = cursor.getString(cursor.getColumnIndex("grtx"));
                    mCompanyName = cursor.getString(cursor.getColumnIndex("gsmc"));
                    mNSRSBH = cursor.getString(cursor.getColumnIndex("nsrsbh"));
                    mFaRen = cursor.getString(cursor.getColumnIndex("frdb"));
                    mFaRenSFZH = cursor.getString(cursor.getColumnIndex("sfzhm"));
                    mBGDH = cursor.getString(cursor.getColumnIndex("bgdh"));
                    mTelephoneNumber = cursor.getString(cursor.getColumnIndex("sjhm"));
                    mCZHM = cursor.getString(cursor.getColumnIndex("czhm"));
                    mQQ = cursor.getString(cursor.getColumnIndex("qq"));
                    mEmail = cursor.getString(cursor.getColumnIndex("email"));
                    mIndustry = cursor.getString(cursor.getColumnIndex("industry"));
                    mAddress = cursor.getString(cursor.getColumnIndex("address"));
                    mLocalFilePath = cursor.getString(cursor.getColumnIndex("local_grtx"));
                    mYYZZBH = cursor.getString(cursor.getColumnIndex("yyzz"));
                }
            }
            //表存在，但没有该用户的企业数据，则查询服务器
            else if (Global.global_khbm.length() != 0) {
                // The fetch is asynchronous, so setDefaultShow first draws the current values. The
                // fetch's success message calls setDefaultShow again and then saves the result.
                getCompanyFile();
            }
            // The cursor is closed only in this branch, the one that opened it.
            cursor.close();
        }
        //表不存在，则查询服务器
        else {
            if (Global.global_khbm.length() != 0) {
                getCompanyFile();
            }
        }

        // 界面设置默认数据
        setDefaultShow();
    }

    /**
     * Hands db.saveCompanyDB both an 18-slot positional array, with two empty-string slots, and a
     * ContentValues of 12 columns keyed by name, which leaves out gsmc and nsrsbh. The fields are
     * read when the thread runs, not when this method is called, so a change made in between is
     * what gets saved.
     */
    private void saveCompanyInformation() {
        //存入数据库
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object[] ogjInsert = new Object[]{Global.global_id, Global.global_telephone, mCompanyName, mNSRSBH, mLogoUrl, mFaRen, mFaRenSFZH,
                        mBGDH, mTelephoneNumber, mCZHM, mQQ, mEmail, mIndustry, mAddress, "", mYYZZBH, "", Global.global_account};

                ContentValues value = new ContentValues();

                value.put("grtx", mLogoUrl);
                value.put("frdb", mFaRen);
                value.put("sfzhm", mFaRenSFZH);
                value.put("bgdh", mBGDH);
                value.put("sjhm", mTelephoneNumber);
                value.put("czhm", mCZHM);
                value.put("qq", mQQ);
                value.put("email", mEmail);
                value.put("industry", mIndustry);
                value.put("address", mAddress);
                value.put("yyzz", mYYZZBH);
                value.put("dlzzh", Global.global_account);
                db.saveCompanyDB(ogjInsert, value);
            }
        }).start();

    }

    /**
     * Refreshes the profile views from the fields. The logo is loaded with Glide only for a
     * non-empty URL, and the background is cleared so the default logo does not show behind it. An
     * empty name or tax number falls back to the Global value; the other fields are shown as they
     * are.
     */
    private void setDefaultShow() {
        if (mLogoUrl != null && mLogoUrl.length() > 0) {
            mimgLogo.setBackgroundResource(0); //隐藏默认logo
            Glide.with(this).load(mLogoUrl).into(mimgLogo);
        }
        mtvCompanyName.setText(mCompanyName.length() > 0 ? mCompanyName : Global.global_gsmc);
        mtvSHTYXYM.setText(mNSRSBH.length() > 0 ? mNSRSBH : Global.global_nsrsbh);
        mtvYYZZBM.setText(mYYZZBH);
        mtvFaRen.setText(mFaRen);
        mtvIndustry.setText(mIndustry);
        mtvAddress.setText(mAddress);
    }

    /**
     * closePro runs before the switch, so every message ends the progress dialog, including codes
     * the switch does not handle.
     */
    private Handler mCompanyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closePro();
            switch (msg.what) {
                // A profile fetch success and a logo change success lead to the same refresh and
                // save of the cached row.
                case HANDLER_MASSAGE_CHANGE_SUCCESS:
                    setDefaultShow();
                    saveCompanyInformation();
                    break;
                case HANDLER_MASSAGE_CHANGE_LOSE:
                    if (msg.arg1 == 2333){
                        MsgToast.toast(CompanyFileActivity.this, mErrorMsg, "s");
                    }

                    break;
                case HANDLER_MASSAGE_UPDATE_LOGO_SUCCESS:
                    setDefaultShow();
                    saveCompanyInformation();

                    break;
                case HANDLER_MASSAGE_UPDATE_LOGO_LOSE:
                    MsgToast.toast(CompanyFileActivity.this, "图片上传失败！请重试！", "s");
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(CompanyFileActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                // Opens LoginActivity with the extra "mark" set to 1; this activity is not
                // finished here.
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(CompanyFileActivity.this, "登录超时，请重新登录", "s");
                    Intent intentTimeout = new Intent(CompanyFileActivity.this, LoginActivity.class);
                    intentTimeout.putExtra("mark", 1);
                    startActivity(intentTimeout);
                    break;
                case MSG_VISIBLE:
                    saveCompanyInformation();
                    break;
            }
        }
    };

    //为弹出窗口实现监听类
    private View.OnClickListener picPopupItemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                // The camera writes into a new file under CHECK_PHOTO_PATH, registered in
                // MediaStore. That Uri is passed as EXTRA_OUTPUT and kept in mPhotoUri, and
                // mTempPhoto is kept so the upload can delete the file afterwards.
                case R.id.btn_photograph:
                    //开启相机前检测是否存在sd卡
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        mTempPhoto = Constant.CHECK_PHOTO_PATH + File.separator + FileUtil.getFileName("jpg");
                        File mPhotographFile = new File(mTempPhoto);
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, mPhotographFile.getAbsolutePath());
                        mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                        startActivityForResult(getImageByCamera, REQUEST_CODE_TAKE_PHOTO);
                    } else {
                        MsgToast.toast(getApplicationContext(), "请确认插入内存卡", "s");
                    }
                    break;
                case R.id.btn_user_album:
                    // Opens the gallery picker for images; doPhoto handles the result.
                    Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    choosePictureIntent.setType("image/*");
                    startActivityForResult(choosePictureIntent, REQUEST_CODE_USER_ALBUM);
                    break;
            }
            // 隐藏弹出窗口
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            closePro();
        } else {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PHOTO: //拍照,进行切图
                    startPhotoZoom(mPhotoUri);
                    break;
                case REQUEST_CODE_CUT_PHOTO: //保存和显示照片
                    if (data != null) {
                        cutPhoto(data);
                    } else {
                        closePro();
                    }
                    break;
                case REQUEST_REGION_PICK_INDUSTRY:
                    if (data != null) {
                        // The field is replaced even when the extra is null or empty; only the
                        // TextView keeps its earlier text in that case. The new value reaches the
                        // database only on a later save.
                        mIndustry = data.getStringExtra("industry");
                        if (mIndustry != null && mIndustry.length() > 0) {
                            mtvIndustry.setText(mIndustry);
                        }
                    }
                    break;
                case REQUEST_REGION_PICK_ADDRESS:
                    if (data != null) {
                        mAddress = data.getStringExtra("address");
                        if (mAddress != null && mAddress.length() > 0) {
                            mtvAddress.setText(mAddress);
                        }
                    }
                    break;
                case REQUEST_CODE_USER_ALBUM:
                    doPhoto(data);
                    break;
            }
        }
    }

    /**
     * Reads the bitmap that the crop screen returned under "data" because return-data was true. It
     * writes the bitmap to a new file in the external cache directory and starts the upload; the
     * handler message from the upload or from changeLogo closes the dialog shown here.
     */
    private void cutPhoto(Intent data) {
        showPro(this);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // A missing "data" extra leaves mLocalBitmap null; saveBitmap then decides the
                // outcome, and its result selects between upload and failure.
                mLocalBitmap = data.getExtras().get("data")!=null ? (Bitmap) data.getExtras().get("data") : null;
                String saveDir = this.getExternalCacheDir().getPath();
                mFileName = FileUtil.getFileName("jpg");
                mLocalFilePath = saveDir + File.separator + mFileName;
                File baseFile = new File(mLocalFilePath);
                if (baseFile == null) {
                    Toast.makeText(this, "SD卡不存在，请插入SD卡", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The upload starts only if the bitmap was saved to mLocalFilePath; otherwise
                    // the upload failure is reported. The cropped image is shown either way.
                    boolean isSuccess = FileUtil.saveBitmap(mLocalBitmap, saveDir, mFileName);
                    if (isSuccess) {
                        //上传OSS图片
                        uploadLogo();
                    } else {
                        Message msg = mCompanyHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                        mCompanyHandler.sendMessage(msg);
                    }
                    // The preview is shown right away, before the upload finishes, even when
                    // saving failed.
                    mimgLogo.setBackground(null);
                    mimgLogo.setImageBitmap(mLocalBitmap);
                }
            } else {
                closePro();
            }
        }
    }

    /**
     * Handles the gallery result. A content Uri goes straight to the crop screen. If there is no
     * Uri, a bitmap in the "data" extra is inserted into MediaStore to get a Uri that the crop
     * screen can read. A null Intent does nothing.
     */
    private void doPhoto(Intent data) {
        if (data != null) {
            //获得图片URI
            Uri mImageCaptureUri = data.getData();
            if (mImageCaptureUri != null) {
                startPhotoZoom(mImageCaptureUri);
            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    Uri mImageCaptureUri1 = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, null, null));
                    startPhotoZoom(mImageCaptureUri1);
                }
            }
        }
    }

    /**
     * Asks the system crop screen for a square 300 by 300 image. With return-data true the bitmap
     * comes back in the result extras, where cutPhoto looks for it, under REQUEST_CODE_CUT_PHOTO.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); //宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
    }

    /**
     * Frees the cropped bitmap when it is still live and closes the database opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocalBitmap != null && !mLocalBitmap.isRecycled()) {
            mLocalBitmap.recycle();
        }
        if(db != null){
            db.SQLiteClose();
        }
    }

    /**
     * Back finishes the activity; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The || short-circuits, so super.onKeyDown is called only for keys other than Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //系统返回键
            CompanyFileActivity.this.finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
