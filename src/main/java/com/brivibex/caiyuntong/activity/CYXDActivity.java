/*
 * Collects a loan application (amount and term, borrower details, company details, invoicing
 * totals and both sides of an ID card) and posts it to the server. onCreate builds the local
 * picker lists, loads the province/city/district tree from an asset and asks the server for the
 * contact person's details. Taps and pickers then fill the string fields. On submit the form is
 * checked in a fixed order, and then the front ID photo is uploaded to OSS. Its success message
 * starts the back photo upload, and the second success posts a finish message that deletes the
 * local photo files and calls commitDKSQ. Every network callback reports back through
 * mCommitHandler, which updates the views and shows toasts.
 */
package com.brivibex.caiyuntong.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.OptionsPickerView;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.CommonBean;
import com.brivibex.caiyuntong.bean.CYXDBean;
import com.brivibex.caiyuntong.bean.CityBean;
import com.brivibex.caiyuntong.bean.NumberPickerBean;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.CommonListDialog;
import com.brivibex.caiyuntong.dialog.UpLoadProgressBarDialog;
import com.brivibex.caiyuntong.dialog.XFTJDateDialog;
import com.brivibex.caiyuntong.interfaces.MoneyTextWatcher;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.model.OSSConfigure;
import com.brivibex.caiyuntong.popwindow.PicPopupWindow;
import com.brivibex.caiyuntong.util.FileUtil;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.StringVerifyUtil;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
 * The class relies on showPro and closePro from BaseActivity for the request progress dialog.
 * Every message that reaches mCommitHandler calls closePro first, whatever the outcome.
 */
public class CYXDActivity extends BaseActivity {


    /**
     * Message codes routed through mCommitHandler. The HTTP callbacks and the OSS upload callbacks
     * choose one of these values and send it, and the handler switches on it. Codes are compared
     * by value, so each must stay distinct.
     */
    private static final int HANDLER_MASSAGE_COMMIT_LOSE = 0;               //申请融资提交失败
    private static final int HANDLER_MASSAGE_COMMIT_SUCCESS = 1; //申请融资提交成功
    private static final int HANDLER_MASSAGE_GET_YWLXR_LOSE = 2; //获取业务员信息失败
    private static final int HANDLER_MASSAGE_GET_YWLXR_SUCCESS = 3; //获取业务员信息成功
    private static final int HANDLER_MASSAGE_GET_QYDJLX_LOSE = 4; //获取企业登记类型失败
    private static final int HANDLER_MASSAGE_GET_QYDJLX_SUCCESS = 5; //获取企业登记类型成功
    private static final int HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS = 6;   //OSS图片上传成功
    private static final int HANDLER_MASSAGE_UPDATE_IMAGE_LOSE = 7;   //OSS图片上传失败
    private static final int HANDLER_MASSAGE_UPDATE_IMAGE_FINISH = 8;   //OSS图片全部上传完成
    /**
     * Sent by all three server requests when the JSON "code" field is "2". The handler opens
     * LoginActivity on top of this form.
     */
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;            //登录超时
    /**
     * Sent on a transport failure, on a non-200 status, on any exception while parsing a response,
     * and on an OSS service exception. Its handler also closes the upload dialog and puts back the
     * camera placeholder backgrounds on both ID images.
     */
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;        //网络请求出错



    /**
     * onCreate turns each entry into a CommonBean whose code is its index plus one, so "私营企业" at
     * index 4 gets code "5". That code is what lands in mQYXZ and is sent as "Qyxz".
     */
    private static final String[] QYXZ = {"国有企业", "集体企业", "联营企业", "股份合作制企业", "私营企业",
            "个体户", "合伙企业", "有限责任公司", "股份有限公司"};

    /**
     * Coded the same way as QYXZ: "一般纳税人" becomes "1" and "小规模纳税人" becomes "2", stored in
     * mZZNSRLXDM when picked.
     */
    private static final String[] ZZSNSRLX = {"一般纳税人", "小规模纳税人"};

    /**
     * Shared by the company type, registration type and taxpayer type pickers. Each open replaces
     * the reference with a new dialog, and each item listener dismisses whatever this field
     * currently holds.
     */
    private CommonListDialog mCommonListDlg;    //列表选择框
    private XFTJDateDialog mDateDlg; //时间选择框
    /**
     * Created only by showUploadPro when it is null and set back to null by closeUploadPro, so one
     * upload chain shows at most one dialog from here.
     */
    private UpLoadProgressBarDialog mUploadPro;

    private RelativeLayout mrlPop; //主界面
    private RelativeLayout mrlBack; //返回
    private TextView mtvYWLXRName;  //业务联系人姓名
    private TextView mtvYWLXRTel;  //业务联系人电话
    private EditText metMoney; //借款金额
    private LinearLayout mllMonth3; //3个月期限
    private LinearLayout mllMonth6; //6个月期限
    private LinearLayout mllMonth12; //12个月期限
    private ImageView mimgMonth3; //3个月期限
    private ImageView mimgMonth6; //6个月期限
    private ImageView mimgMonth12; //12个月期限
    private RelativeLayout mrlPersionInfo; //个人信息
    private ImageView mimgPersionInfoNext; //个人信息右箭头
    private LinearLayout mllPersionContent; //个人信息隐藏
    /**
     * Toggled by taps on the section headers. Each flag decides both the arrow icon and whether
     * the matching content layout is VISIBLE or GONE.
     */
    private boolean isPersionShow = false; //个人信息是否显示
    private boolean isCompanyShow = false; //企业信息是否显示
    private LinearLayout mllMan;     //性别--男
    private LinearLayout mllWoman;  //性别--女
    private TextView mtvPersionChoseAddress; //个人信息--地址
    private EditText metPersionName; //个人信息--姓名
    private EditText metPersionTel; //个人信息--电话
    private EditText metPersionSFZHM; //个人信息--身份证号码
    private EditText metPersionZW; //个人信息--职务
    private EditText metPersionAddress; //个人信息--地址
    private ImageView mimgPersionMan; //个人信息--男
    private ImageView mimgPersionWoman; //个人信息--女
    private ImageView mimgPersionSFZZ; //个人信息--身份证(正)
    private ImageView mimgPersionSFZF; //个人信息--身份证(反)
    private RelativeLayout mrlCompanyInfo; //企业信息
    private RelativeLayout mrlCompanyQYXZ; //企业性质
    private RelativeLayout mrlCompanyJYHY; //经营行业
    private RelativeLayout mrlCompanyCLSJ; //成立时间
    private RelativeLayout mrlCompanyJBKHH; //基本开户行
    private RelativeLayout mrlCompanyQYDJLX; //企业登记类型
    private RelativeLayout mrlCompanyZZSNSRLX; //增值税纳税人类型
    private LinearLayout mllCompanyContent; //企业信息展开
    private TextView mtvCompanyCreateTime; //企业成立时间
    private TextView mtvCompanyQYXZ; //企业性质
    private TextView mtvCompanyJYHY; //经营行业
    private TextView mtvCompanyQYDJZCLX; //企业登记注册类型
    private TextView mtvCompanyZZNSRLX; //增值税纳税人类型
    private ImageView mimgCompanyInfoNext; //企业信息下一页
    private EditText metCompanyName; //企业名称信息
    private EditText metCompanyNSRSBH; //纳税人识别号
    private EditText metCompanyRS;  //企业人数
    private EditText metCompanyTel; //企业电话
    private EditText metCompanyAddress; //企业地址
    private EditText metCompanyKHH; //企业开户行
    private RelativeLayout mrlCompanyKPSJ; //企业开票数据
    private ImageView mimgCompanyKPSJNext; //企业开票信息下一页
    private EditText metKPXX2016; //开票信息2016
    private EditText metKPXX2017; //开票信息2017
    private RelativeLayout mrlAccept; //是否接受协议
    private LinearLayout mllKPSJContent; //开票信息展开
    private ImageView mimgAccept;
    private TextView mtvAccept;

    private TextView mtvCommit; //提交

    private boolean isKPSJShow = false; //开票数据是否显示

    private PicPopupWindow mPopupWindow; //照相框
    /**
     * Set by the tap on an ID image before the photo popup opens. The popup, onActivityResult and
     * cutPhoto read it to decide whether they work on mCameraBeanZ and the front image or on
     * mCameraBeanF and the back image.
     */
    private boolean isSFZZF = true; //是否为身份证正面

    /**
     * Flipped by the agreement row. Submit checks it before any other field.
     */
    private boolean isAccept = false; //是否接受协议
    private String TAG = "City ===";

    /**
     * Filled from the "data" object of the contact request and of the submit response. These
     * values are sent back unchanged as ywlxrxm, ywlxrsjh and fkyh in commitDKSQ.
     */
    private String mYWLXRXM = ""; //业务联系人姓名
    private String mYWLXRTel = ""; //业务联系人电话
    private String mFKYH = ""; //放款银行
    /**
     * Term in months, sent as "sqqx". It starts at "3", and only the three term rows change it, to
     * "3", "6" or "12". choseMonth redraws the check icons from this value.
     */
    private String mMonth = "3"; //借款期限
    /**
     * "0" is set by the male row and "1" by the female row. The value is sent as "jkrxb".
     */
    private String mGender = "0"; //性别
    private String mJKRName = "";//借款人姓名
    private String mJKRTel = "";//借款人电话
    private String mJKRSFZ = ""; //借款人身份证
    /**
     * The six address fields are set only by the city picker callback. Names feed the address
     * label, and both names and codes are sent in commitDKSQ.
     */
    private String mProvinceDM = ""; //借款人省份代码
    private String mProvinceMC = ""; //借款人省份名称
    private String mCityDM = ""; //借款人城市代码
    private String mCityMC = ""; //借款人城市名称
    private String mAreaDM = ""; //借款人县区代码
    private String mAreaMC = ""; //借款人县区名称
    private String mXXDZ = ""; //详细地址
    private String mCompanyName = ""; //企业名称
    private String mNSRSBH = ""; //纳税人识别号
    /**
     * Set only by the date dialog's OK button. Submit refuses to continue while it is empty.
     */
    private String mCreateTime = ""; //成立时间
    private String mKPMoneyFront = ""; //企业开票金额2016
    private String mKPMoneyLater = ""; //企业开票金额2017
    private String mZYDM = "";
    private String mMoney = ""; //借款金额
    private String mDKYT = ""; //贷款用途
    private String mJKRZW = ""; //借款人职务
    private String mQYXZ = ""; //企业性质
    private String mCompanyNumber = ""; //企业人数
    private String mCompanyTel = "";//企业电话
    private String mCompanyAddress = "";//企业地址
    private String mJBKHH = ""; //基本开户行
    private String mQYDJLXMC = ""; //企业登记类型名称
    private String mQYDJLXDM = ""; //企业登记类型代码
    private String mZZNSRLXMC = ""; //增值税纳税人类型名称
    private String mZZNSRLXDM = ""; //增值税纳税人类型代码
    private String mJYHYDM = ""; //经营行业代码
    private String mJYHYMC = ""; //经营行业名称
    /**
     * Comma-joined URLs of the uploaded ID photos, in upload order: after both uploads it reads
     * "frontUrl,backUrl". Submit clears it before each upload chain, so URLs do not pile up across
     * attempts.
     */
    private String mFJUrl = ""; //上传图片返回的url
    /**
     * Replaced in onCreate by the "id" string extra of the launching intent. It is sent as "key"
     * to fetch the contact details.
     */
    private String mID = "1"; //ID
    /**
     * Written on a network callback thread from the server "message" field. The handler shows it
     * only when a COMMIT_LOSE message carries arg1 2333.
     */
    private String mErrorMsg = ""; //错误提示

    /**
     * Counts finished uploads in the current chain. onSuccess raises it 0→1 after the front photo
     * and 1→2 after the back photo, then resets it to 0 when posting FINISH. Submit also sets it
     * to 0 before starting.
     */
    private int mUploadSuccesFileNum = 0; //上传的图片数量


    /**
     * Built anew by every uploadLogo call. onSuccess reads this field to presign the URL, so it
     * refers to the client of the most recent upload.
     */
    private OSS oss = null;

    private CityBean mCityBean = null;
    /**
     * Each bean carries, for one ID side, the camera temp file and its content Uri, the cropped
     * bitmap, and the generated file name and local path. Submit treats a side as ready only when
     * both file name and local path are non-empty.
     */
    private CYXDBean mCameraBeanZ = null; //身份证正面信息
    private CYXDBean mCameraBeanF = null; //身份证反面信息

    private List<CommonBean> mQYXZList = null;
    private List<CommonBean> mNSRLXList = null;
    /**
     * Filled from the server on each successful registration type request, replacing the earlier
     * list, and shown in the list dialog.
     */
    private List<CommonBean> mQYDJZCLXList = null;


    //省市代码解析
    private ArrayList<String> options1Items = new ArrayList<>();
    /**
     * The three picker lists run in parallel: index i is a province, options2Items.get(i) its
     * cities, and options3Items.get(i).get(c) the districts of city c. initJsonData fills them
     * once, and ShowPickerView passes them to the wheel picker.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * One OkHttp client shared by the contact, registration type and submit requests.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * The handler is created with the activity on the UI thread, so its handleMessage runs there.
     * The background callbacks post here instead of touching views directly.
     */
    private Handler mCommitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_COMMIT_LOSE:
                    // The value 2333 in arg1 is set only where the server answered with a code
                    // other than "1" or "2". In that case its own message is shown. A COMMIT_LOSE
                    // without it comes from a response body that did not parse into JSON.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(CYXDActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(CYXDActivity.this, "提交申请失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_COMMIT_SUCCESS:
                    MsgToast.toast(CYXDActivity.this, "提交申请成功！", "s");
                    // A successful submit closes the form and returns to the previous screen.
                    finish();
                    break;
                case HANDLER_MASSAGE_GET_YWLXR_LOSE:
                    // On failure only the name label changes to "暂无". The phone label keeps
                    // whatever it showed before.
                    mtvYWLXRName.setText("暂无");
                    break;
                case HANDLER_MASSAGE_GET_YWLXR_SUCCESS:
                    mtvYWLXRName.setText(mYWLXRXM);
                    mtvYWLXRTel.setText(mYWLXRTel);
                    break;
                case HANDLER_MASSAGE_GET_QYDJLX_LOSE:
                    MsgToast.toast(CYXDActivity.this, "获取失败，请重试", "s");
                    if (mCommonListDlg != null && mCommonListDlg.isShowing()) {
                        mCommonListDlg.dismiss();
                    }
                    break;
                case HANDLER_MASSAGE_GET_QYDJLX_SUCCESS:
                    // The dialog is built here rather than on the tap, so it lists the entries
                    // that arrived in the response.
                    mCommonListDlg = new CommonListDialog(CYXDActivity.this, qydjzclxItemOnclick, mQYDJZCLXList);
                    mCommonListDlg.show();
                    break;
                case HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS:
                    // A count of 1 means the front ID photo has been uploaded, so the back photo
                    // is uploaded next. A count of 2 is ignored here, because onSuccess handles
                    // the finish.
                    if (mUploadSuccesFileNum == 1) {
                        uploadLogo(mCameraBeanF.getFileName(), mCameraBeanF.getLocalFilePath(), mCameraBeanF.getTempPhoto());
                    }
                    break;
                case HANDLER_MASSAGE_UPDATE_IMAGE_LOSE:
                    // The chain stops at the failed photo. The counter and URL list are left as
                    // they are here, and the next submit resets both before uploading the front
                    // photo again.
                    closeUploadPro();
                    MsgToast.toast(CYXDActivity.this, "身份证上传失败！请重试！", "s");
                    break;
                case HANDLER_MASSAGE_UPDATE_IMAGE_FINISH:
                    closeUploadPro();
                    // Both sides' cropped files and camera temp files are deleted before the form
                    // is posted. The beans are then cleared, so a later submit reports missing ID
                    // photos until both sides are captured again.
                    FileUtil.deleteFile(mCameraBeanZ.getLocalFilePath());
                    FileUtil.deleteFile(mCameraBeanZ.getTempPhoto());
                    FileUtil.deleteFile(mCameraBeanF.getLocalFilePath());
                    FileUtil.deleteFile(mCameraBeanF.getTempPhoto());
                    // By this point mFJUrl holds both photo URLs, which commitDKSQ sends as
                    // "fjurl".
                    commitDKSQ();

                    mCameraBeanZ = null;
                    mCameraBeanF = null;
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(CYXDActivity.this, "登录超时，请重新登录", "s");
                    // LoginActivity is started on top of this form without finishing it, with an
                    // int extra "mark" set to 1.
                    Intent intent = new Intent(CYXDActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    closeUploadPro();
                    MsgToast.toast(CYXDActivity.this, getString(R.string.http_connection_error), "s");
                    // The upload dialog is closed and both ID images show their camera placeholder
                    // backgrounds again.
                    mimgPersionSFZZ.setBackgroundResource(R.mipmap.camera_z);
                    mimgPersionSFZF.setBackgroundResource(R.mipmap.camera_f);
                    break;
            }
        }
    };

    /**
     * 企业性质选择
     */
    private AdapterView.OnItemClickListener qyxzItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position maps to the CommonBean built in onCreate. Position 0 stores code
            // "1" and shows "国有企业".
            mQYXZ = mQYXZList.get(position).getBM();
            mtvCompanyQYXZ.setText(mQYXZList.get(position).getName());
            if (mCommonListDlg != null && mCommonListDlg.isShowing()) {
                mCommonListDlg.dismiss();
            }
        }
    };

    /**
     * 企业登记类型选择
     */
    private AdapterView.OnItemClickListener qydjzclxItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both name and code are kept, because commitDKSQ sends them as qydjzclxmc and
            // qydjzclxdm.
            mQYDJLXMC = mQYDJZCLXList.get(position).getName();
            mQYDJLXDM= mQYDJZCLXList.get(position).getBM();
            mtvCompanyQYDJZCLX.setText(mQYDJLXMC);
            if (mCommonListDlg != null && mCommonListDlg.isShowing()) {
                mCommonListDlg.dismiss();
            }
        }
    };

    /**
     * 纳税人类型选择
     */
    private AdapterView.OnItemClickListener zznsrlxItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same pattern as the registration type: name for the label and for zzsnsrlxmc, code
            // for zzsnsrlxdm.
            mZZNSRLXMC = mNSRLXList.get(position).getName();
            mZZNSRLXDM= mNSRLXList.get(position).getBM();
            mtvCompanyZZNSRLX.setText(mZZNSRLXMC);
            if (mCommonListDlg != null && mCommonListDlg.isShowing()) {
                mCommonListDlg.dismiss();
            }
        }
    };

    /**
     * 选择图片
     */
    private View.OnClickListener picPopupItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles the two popup buttons. After either branch, and for any other id, the popup
            // is dismissed below.
            switch (v.getId()) {
                case R.id.btn_photograph:
                    // The camera branch needs mounted external storage, because the full-size
                    // photo is written to a file under Constant.CHECK_PHOTO_PATH. Without it only
                    // a toast is shown.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        final CYXDBean bean = new CYXDBean();
                        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A new file path is registered in MediaStore to get a content Uri. That
                        // Uri goes to the camera as EXTRA_OUTPUT, so the camera writes the photo
                        // there. onActivityResult later sends the same Uri to the crop screen.
                        bean.setTempPhoto(Constant.CHECK_PHOTO_PATH + File.separator + FileUtil.getFileName("jpg"));
                        File file = new File(bean.getTempPhoto());
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        bean.setPhotoUri(getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, bean.getPhotoUri());
                        startActivityForResult(getImageByCamera, Constant.REQUEST_CODE_TAKE_PHOTO);
                        // The bean replaces the empty one created by the image tap, so the Uri is
                        // found again when the camera result arrives.
                        if (isSFZZF) {
                            mCameraBeanZ = bean;
                        } else {
                            mCameraBeanF = bean;
                        }
                    } else {
                        MsgToast.toast(getApplicationContext(), "请确认插入内存卡", "s");
                    }
                    break;
                // The album branch creates no bean. The empty bean made by the image tap gets its
                // bitmap and file data later in cutPhoto.
                case R.id.btn_user_album:
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );
                    openAlbumIntent.setType("image/*");
                    startActivityForResult(openAlbumIntent, Constant.REQUEST_CODE_USER_ALBUM);
                    break;
            }
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    /**
     * 键盘显示监听器
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // The content root is looked up lazily. The first layout pass only stores it and changes
        // no margins, and later passes resize it for the keyboard.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                // The visible frame shrinks while the soft keyboard is open. With a 1920 px screen
                // height and a visible bottom of 1100, heightDifference is 820, so the content
                // root gets an 820 px bottom margin and stays above the keyboard. When the
                // keyboard closes the difference falls back and the margin follows it.
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                int heightDifference = screenHeight - rect.bottom;
                // 边距未变时不再请求布局：否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }

                // The margin is set only for RelativeLayout and LinearLayout params. Other param
                // types keep their margin, though a layout pass is still requested.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relayoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    relayoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linparams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    linparams.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout();
            }

        }

        // 获取屏幕的高度.
        private int getScreenHeight() {
            // Uses the default display's metrics. heightPixels is the height compared with the
            // visible frame above.
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyxd);
        // Registered on the decor view's tree so every layout pass checks for the keyboard.
        // onDestroy removes it from the same observer.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Builds the company type beans with index-plus-one codes. The list is then reused by
        // every opening of that picker.
        mQYXZList = new ArrayList<CommonBean>();
        for (int i = 0; i < QYXZ.length; i++) {
            CommonBean bean = new CommonBean();
            bean.setName(QYXZ[i]);
            bean.setBM((i + 1) + "");
            mQYXZList.add(bean);
        }

        mNSRLXList = new ArrayList<CommonBean>();
        for (int i = 0; i < ZZSNSRLX.length; i++) {
            CommonBean bean = new CommonBean();
            bean.setName(ZZSNSRLX[i]);
            bean.setBM((i + 1) + "");
            mNSRLXList.add(bean);
        }
        // The extra replaces the default "1", and getYWLXR sends it as "key".
        mID = getIntent().getStringExtra("id");

        // Order matters here. Views must be found before onClick attaches listeners to them.
        // mCityBean must be loaded before initJsonData walks it. choseMonth and choseGender draw
        // the default choices "3" and "0". The contact request is sent last.
        initView();
        onClick();
        mCityBean = getAllCity();
        initJsonData();
        choseMonth();
        choseGender();

        getYWLXR();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Each cast must match the widget type in activity_cyxd, or the cast fails at start-up.
        mrlPop = (RelativeLayout) findViewById(R.id.cyxd_rl_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvYWLXRName = (TextView) findViewById(R.id.cyxd_tv_ywlxr_name);
        mtvYWLXRTel = (TextView) findViewById(R.id.cyxd_tv_ywlxr_tel);
        metMoney = (EditText) findViewById(R.id.cyxd_et_money);
        mllMonth3 = (LinearLayout) findViewById(R.id.cyxd_ll_month3);
        mllMonth6 = (LinearLayout) findViewById(R.id.cyxd_ll_month6);
        mllMonth12 = (LinearLayout) findViewById(R.id.cyxd_ll_month12);
        mimgMonth3 = (ImageView) findViewById(R.id.cyxd_img_month3);
        mimgMonth6 = (ImageView) findViewById(R.id.cyxd_img_month6);
        mimgMonth12 = (ImageView) findViewById(R.id.cyxd_img_month12);
        mrlPersionInfo = (RelativeLayout) findViewById(R.id.cyxd_rl_persion_info);
        mimgPersionInfoNext = (ImageView) findViewById(R.id.persion_info_img_next);
        mllPersionContent = (LinearLayout) findViewById(R.id.persion_ll_content);
        mllMan = (LinearLayout) findViewById(R.id.persion_ll_nan);
        mllWoman = (LinearLayout) findViewById(R.id.persion_ll_nv);
        mtvPersionChoseAddress = (TextView) findViewById(R.id.persion_tv_chose_address);
        metPersionName = (EditText) findViewById(R.id.persion_et_name);
        metPersionTel = (EditText) findViewById(R.id.persion_et_tel);
        metPersionSFZHM = (EditText) findViewById(R.id.persion_et_sfzhm);
        metPersionZW = (EditText) findViewById(R.id.persion_et_zw);
        metPersionAddress = (EditText) findViewById(R.id.persion_et_address);
        mimgPersionMan = (ImageView) findViewById(R.id.persion_img_nan);
        mimgPersionWoman = (ImageView) findViewById(R.id.persion_img_nv);
        mimgPersionSFZZ = (ImageView) findViewById(R.id.persion_img_sfz_z);
        mimgPersionSFZF = (ImageView) findViewById(R.id.persion_img_sfz_f);
        mrlCompanyInfo = (RelativeLayout) findViewById(R.id.ci_rl_info);
        mrlCompanyQYXZ = (RelativeLayout) findViewById(R.id.ci_rl_qyxz);
        mrlCompanyJYHY = (RelativeLayout) findViewById(R.id.ci_rl_jyhy);
        mrlCompanyCLSJ = (RelativeLayout) findViewById(R.id.ci_rl_clsj);
        mrlCompanyJBKHH = (RelativeLayout) findViewById(R.id.ci_rl_jbkhh);
        mrlCompanyQYDJLX = (RelativeLayout) findViewById(R.id.ci_rl_qydjlx);
        mrlCompanyZZSNSRLX = (RelativeLayout) findViewById(R.id.ci_rl_zzsnsrlx);
        mllCompanyContent = (LinearLayout) findViewById(R.id.ci_ll_company_content);
        mtvCompanyCreateTime = (TextView) findViewById(R.id.ci_tv_time);
        mtvCompanyQYXZ = (TextView) findViewById(R.id.ci_tv_qyxz);
        mtvCompanyJYHY = (TextView) findViewById(R.id.ci_tv_jyhy);
        mtvCompanyQYDJZCLX = (TextView) findViewById(R.id.ci_tv_qydjlx);
        mtvCompanyZZNSRLX = (TextView) findViewById(R.id.ci_tv_zznsrlx);
        mimgCompanyInfoNext = (ImageView) findViewById(R.id.ci_img_info_next);
        metCompanyName = (EditText) findViewById(R.id.ci_et_company_name);
        metCompanyNSRSBH = (EditText) findViewById(R.id.ci_et_nsrsbh);
        metCompanyRS = (EditText) findViewById(R.id.ci_et_company_people_number);
        metCompanyTel = (EditText) findViewById(R.id.ci_et_company_tel);
        metCompanyAddress = (EditText) findViewById(R.id.ci_et_company_address);
        metCompanyKHH = (EditText) findViewById(R.id.ci_et_company_khh);
        mrlCompanyKPSJ = (RelativeLayout) findViewById(R.id.ci_rl_qykpsj);
        mimgCompanyKPSJNext = (ImageView) findViewById(R.id.ci_img_kpsj_next);
        metKPXX2016 = (EditText) findViewById(R.id.ci_et_2016_money);
        metKPXX2017 = (EditText) findViewById(R.id.ci_et_2017_money);
        mrlAccept = (RelativeLayout) findViewById(R.id.cyxd_rl_accept);
        mllKPSJContent = (LinearLayout) findViewById(R.id.ci_ll_kpsj_content);
        mimgAccept = (ImageView) findViewById(R.id.cyxd_img_accept);
        mtvAccept = (TextView) findViewById(R.id.cyxd_tv_sm);
        mtvCommit = (TextView) findViewById(R.id.ci_tv_commit);
    }


    /**
     * 选择器的监听
     */
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // The loan amount and both yearly invoicing fields each get their own MoneyTextWatcher
        // bound to that field.
        metMoney.addTextChangedListener(new MoneyTextWatcher(metMoney));
        metKPXX2016.addTextChangedListener(new MoneyTextWatcher(metKPXX2016));
        metKPXX2017.addTextChangedListener(new MoneyTextWatcher(metKPXX2017));


        // Each term row stores its month count and redraws all three icons, so only the chosen
        // term shows as checked.
        mllMonth3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonth = "3";
                choseMonth();
            }
        });

        mllMonth6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonth = "6";
                choseMonth();
            }
        });

        mllMonth12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonth = "12";
                choseMonth();
            }
        });

        mllMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGender = "0";
                choseGender();
            }
        });

        mllWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGender = "1";
                choseGender();
            }
        });

        mrlPersionInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, then swaps the arrow icon and shows or hides the
                // borrower section to match.
                isPersionShow = !isPersionShow;
                if (isPersionShow) {
                    mimgPersionInfoNext.setBackgroundResource(R.mipmap.yjsf_open_down);
                    mllPersionContent.setVisibility(View.VISIBLE);
                } else {
                    mimgPersionInfoNext.setBackgroundResource(R.mipmap.yjsf_default_next);
                    mllPersionContent.setVisibility(View.GONE);
                }
            }
        });

        mrlCompanyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCompanyShow = !isCompanyShow;
                if (isCompanyShow) {
                    mimgCompanyInfoNext.setBackgroundResource(R.mipmap.yjsf_open_down);
                    mllCompanyContent.setVisibility(View.VISIBLE);
                } else {
                    mimgCompanyInfoNext.setBackgroundResource(R.mipmap.yjsf_default_next);
                    mllCompanyContent.setVisibility(View.GONE);
                }
            }
        });

        mrlCompanyKPSJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKPSJShow = !isKPSJShow;
                if (isKPSJShow) {
                    mimgCompanyKPSJNext.setBackgroundResource(R.mipmap.yjsf_open_down);
                    mllKPSJContent.setVisibility(View.VISIBLE);
                } else {
                    mimgCompanyKPSJNext.setBackgroundResource(R.mipmap.yjsf_default_next);
                    mllKPSJContent.setVisibility(View.GONE);
                }
            }
        });


        mtvPersionChoseAddress.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The soft keyboard is hidden before the province/city/district picker opens.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                ShowPickerView();
            }
        });

        mimgPersionSFZZ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                // Starting a new front capture drops any earlier front photo data by replacing the
                // bean with an empty one. The popup then offers camera or album.
                isSFZZF = true;
                mCameraBeanZ = new CYXDBean();
                mPopupWindow = new PicPopupWindow(CYXDActivity.this, mrlPop, picPopupItemsOnClick);
            }
        });

        mimgPersionSFZF.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                isSFZZF = false;
                // Same flow for the back side, with isSFZZF false so results go to mCameraBeanF
                // and the back image.
                mCameraBeanF = new CYXDBean();
                mPopupWindow = new PicPopupWindow(CYXDActivity.this, mrlPop, picPopupItemsOnClick);
            }
        });

        //企业登记类型
        mrlCompanyQYDJLX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Registration types come from the server on every tap. The list dialog opens only
                // when the success message reaches the handler.
                getQYDJLX();
            }
        });

        //企业成立时间
        mtvCompanyCreateTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showDateDialog();
            }
        });

        //企业性质列表
        mrlCompanyQYXZ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Company type uses the local list, so the dialog opens at once without a request.
                mCommonListDlg = new CommonListDialog(CYXDActivity.this, qyxzItemOnclick, mQYXZList);
                mCommonListDlg.show();
            }
        });

        //增值税纳税人类型
        mrlCompanyZZSNSRLX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonListDlg = new CommonListDialog(CYXDActivity.this, zznsrlxItemOnclick, mNSRLXList);
                mCommonListDlg.show();
            }
        });

        //行业选择
        mrlCompanyJYHY.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Industry selection runs in another screen with request code 1 and "isChose"
                // true. onActivityResult accepts its answer only when the result code is 10.
                Intent intent = new Intent(CYXDActivity.this, ChangeIndustryActivity.class);
                intent.putExtra("isChose",true);
                startActivityForResult(intent, 1);
            }
        });

        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Free-text fields are read and trimmed only at submit time. Picker-driven values
                // (address codes, date, types, industry) are already in their fields.
                mMoney = metMoney.getText().toString().trim();
                mJKRName = metPersionName.getText().toString().trim();
                mJKRTel = metPersionTel.getText().toString().trim();
                mJKRSFZ = metPersionSFZHM.getText().toString().trim();
                mXXDZ = metPersionAddress.getText().toString().trim();
                mJKRZW = metPersionZW.getText().toString().trim();
                mCompanyName = metCompanyName.getText().toString().trim();
                mNSRSBH = metCompanyNSRSBH.getText().toString().trim();
                mCompanyNumber = metCompanyRS.getText().toString().trim();
                mCompanyTel = metCompanyTel.getText().toString().trim();
                mCompanyAddress = metCompanyAddress.getText().toString().trim();
                mJBKHH = metCompanyKHH.getText().toString().trim();
                mKPMoneyFront = metKPXX2016.getText().toString().trim();
                mKPMoneyLater = metKPXX2017.getText().toString().trim();
                // Checks run in a fixed order: agreement, name, phone, ID number, detail address,
                // company name, taxpayer number, creation date, both invoicing amounts, both
                // photos. The first failure shows its toast and stops. For example, with
                // agreement, a valid name and a bad phone, only "请填写正确格式手机号" appears and nothing
                // is uploaded. The company type, headcount, company phone, address and bank fields
                // are not checked and may be sent empty.
                if (isAccept) {
                    if (StringVerifyUtil.strVerify("name", mJKRName)){
                        if (StringVerifyUtil.strVerify("tel", mJKRTel)){
                            if (StringVerifyUtil.strVerify("sfzh", mJKRSFZ)){
                                if (!TextUtils.isEmpty(mXXDZ)) {
                                    if (!TextUtils.isEmpty(mCompanyName)) {
                                        if (StringVerifyUtil.strVerify("nsrsbh",mNSRSBH)){
                                            if (!TextUtils.isEmpty(mCreateTime)) {
                                                // Both invoicing totals must be non-empty. The toast
                                                // asks for 0 when there is no data, which passes
                                                // this check.
                                                if (!TextUtils.isEmpty(mKPMoneyFront) && !TextUtils.isEmpty(mKPMoneyLater)) {
                                                    boolean isSFZZAdd = false;//身份证正面 是否添加完成
                                                    boolean isSFZFAdd = false;//身份证反面 是否添加完成
                                                    // A side counts as added only when its bean exists
                                                    // and has both a file name and a local file path,
                                                    // which cutPhoto sets after cropping.
                                                    if (mCameraBeanZ != null) {
                                                        if (mCameraBeanZ.getFileName().length() > 0 && mCameraBeanZ.getLocalFilePath().length() > 0) {
                                                            isSFZZAdd = true;
                                                        }
                                                    }
                                                    if (mCameraBeanF != null) {
                                                        if (mCameraBeanF.getFileName().length() > 0 && mCameraBeanF.getLocalFilePath().length() > 0) {
                                                            isSFZFAdd = true;
                                                        }
                                                    }
                                                    if (isSFZZAdd && isSFZFAdd) {
                                                        // Starts the upload chain from the front photo with
                                                        // a fresh counter and URL list. The back upload and
                                                        // the final submit are driven by the upload
                                                        // callbacks.
                                                        showUploadPro();
                                                        mUploadSuccesFileNum = 0;
                                                        mFJUrl = "";
                                                        uploadLogo(mCameraBeanZ.getFileName(), mCameraBeanZ.getLocalFilePath(), mCameraBeanZ.getTempPhoto());
                                                    } else {
                                                        MsgToast.toast(CYXDActivity.this, "请补全身份证照片", "s");
                                                    }

                                                } else {
                                                    MsgToast.toast(CYXDActivity.this, "请填写企业开票数据,无开票数据请填0", "s");
                                                }
                                            } else {
                                                MsgToast.toast(CYXDActivity.this, "请选择成立时间", "s");
                                            }
                                        }else {
                                            MsgToast.toast(CYXDActivity.this, "请填写正确格式纳税人识别号", "s");
                                        }
                                    } else {
                                        MsgToast.toast(CYXDActivity.this, "请填写企业名称", "s");
                                    }
                                } else {
                                    MsgToast.toast(CYXDActivity.this, "请填写详细地址", "s");
                                }
                            }else {
                                MsgToast.toast(CYXDActivity.this, "请填写正确格式身份证号", "s");
                            }
                        }else {
                            MsgToast.toast(CYXDActivity.this, "请填写正确格式手机号", "s");
                        }
                    } else {
                        MsgToast.toast(CYXDActivity.this, "请填写正确格式名字", "s");
                    }
                }else {
                    MsgToast.toast(CYXDActivity.this, "请选择同意条款", "s");
                }
            }
        });

        mrlAccept.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                isAccept = !isAccept;
                if (isAccept) {
                    mimgAccept.setBackgroundResource(R.mipmap.registe_check);
                } else {
                    mimgAccept.setBackgroundResource(R.mipmap.registe_normal);
                }
            }
        });
    }

    /**
     * 选择城市
     */
    private void ShowPickerView() {// 弹出选择器
        // The callback gets the wheel indexes of the three levels. All six address fields are
        // cleared first, so a city or district from an earlier pick does not survive when the new
        // province has fewer levels.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mProvinceMC = "";
                mProvinceDM = "";
                mCityMC = "";
                mCityDM = "";
                mAreaMC = "";
                mAreaDM = "";
                //返回的分别是三个级别的选中位置
                mProvinceMC = mCityBean.data.get(options1).mc;
                mProvinceDM = mCityBean.data.get(options1).dm;
                // City and district are read only when the index lies inside the real child list.
                // A province without cities has the placeholder "" at index 0 in the wheel, so
                // options2 is 0 while the child size is 0, and the city stays empty.
                if (mCityBean.data.get(options1).child.size() > 0 && mCityBean.data.get(options1).child.size() > options2) {
                    mCityMC = mCityBean.data.get(options1).child.get(options2).mc;
                    mCityDM = mCityBean.data.get(options1).child.get(options2).dm;
                    if (mCityBean.data.get(options1).child.get(options2).child.size() > 0 && mCityBean.data.get(options1).child.get(options2).child.size() > options3) {
                        mAreaMC = mCityBean.data.get(options1).child.get(options2).child.get(options3).mc;
                        mAreaDM = mCityBean.data.get(options1).child.get(options2).child.get(options3).dm;
                    }
                }

                // Empty levels add nothing, so a province with no cities shows just the province
                // name.
                String allAddress = mProvinceMC
                        + mCityMC
                        + mAreaMC;
                mtvPersionChoseAddress.setText(allAddress);

            }
        }).setTitleText("").setSubCalSize(16)//确定和取消文字大小
                .setDividerColor(getResources().getColor(R.color.yellow))//设置分割线的颜色
                .setTextColorCenter(getResources().getColor(R.color.black))//设置选中项的颜色
                .setContentTextSize(14)//滚轮文字大小
                .build();

        // The three lists must stay aligned by index, which initJsonData ensures with its
        // empty-string placeholders.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * 提交申请
     */
    private void commitDKSQ() {
        // The progress dialog shown here is closed by whichever message the request leads to. The
        // ZYDM value comes from the local database and is sent as "zydm".
        showPro(this);
        DBManager db = new DBManager(this);
        final String zydm = db.getZYDM();

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The map is used only to build the sign. It holds the same keys and values as the form
        // body except "appkey" and "sign", so a field added to the body and not to the map is not
        // covered by the sign.
        Map<String, String> map = new HashMap<>();
        map.put("fkyh",mFKYH);
        map.put("ywlxrxm",mYWLXRXM);
        map.put("ywlxrsjh",mYWLXRTel);
        map.put("sqqx",mMonth);
        map.put("jkrxm",mJKRName);
        map.put("jkrxb",mGender);
        map.put("jkrsjh",mJKRTel);
        map.put("jkrsfzh",mJKRSFZ);
        map.put("jkrsfdm",mProvinceDM);
        map.put("jkrsfmc",mProvinceMC);
        map.put("jkrcsdm",mCityDM);
        map.put("jkrcsmc",mCityMC);
        map.put("jkrxqdm",mAreaDM);
        map.put("jkrxqmc",mAreaMC);
        map.put("jkrljmc",mXXDZ);
        map.put("qymc",mCompanyName);
        map.put("nsrsbh",mNSRSBH);
        map.put("clsj",mCreateTime);
        map.put("snkpje",mKPMoneyLater);
        map.put("qnkpje",mKPMoneyFront);
        map.put("zydm",zydm);
        map.put("khbm",Global.global_khbm);
        map.put("sqdkje",mMoney);
        map.put("dkyt","");
        map.put("jkrzw",mJKRZW);
        map.put("Qyxz",mQYXZ);
        map.put("qyrs",mCompanyNumber);
        map.put("qygh",mCompanyTel);
        map.put("qydz",mCompanyAddress);
        map.put("jbkhh",mJBKHH);
        map.put("qydjzclxmc",mQYDJLXMC);
        map.put("qydjzclxdm",mQYDJLXDM);
        map.put("zzsnsrlxmc",mZZNSRLXMC);
        map.put("zzsnsrlxdm",mZZNSRLXDM);
        map.put("jyhyDm",mJYHYDM);
        map.put("jyhyMc",mJYHYMC);
        map.put("fjurl",mFJUrl);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If building the sign throws, md5Str stays "" and the request is still sent with an
            // empty sign.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The form body repeats the map fields in full and then adds appkey, the same timestamp
        // string and the sign.
        RequestBody body = new FormBody.Builder()
                .add("fkyh",mFKYH)
                .add("ywlxrxm",mYWLXRXM)
                .add("ywlxrsjh",mYWLXRTel)
                .add("sqqx",mMonth)
                .add("jkrxm",mJKRName)
                .add("jkrxb",mGender)
                .add("jkrsjh",mJKRTel)
                .add("jkrsfzh",mJKRSFZ)
                .add("jkrsfdm",mProvinceDM)
                .add("jkrsfmc",mProvinceMC)
                .add("jkrcsdm",mCityDM)
                .add("jkrcsmc",mCityMC)
                .add("jkrxqdm",mAreaDM)
                .add("jkrxqmc",mAreaMC)
                .add("jkrljmc",mXXDZ)
                .add("qymc",mCompanyName)
                .add("nsrsbh",mNSRSBH)
                .add("clsj",mCreateTime)
                .add("snkpje",mKPMoneyLater)
                .add("qnkpje",mKPMoneyFront)
                .add("zydm",zydm)
                .add("khbm",Global.global_khbm)
                .add("sqdkje",mMoney)
                .add("dkyt","")
                .add("jkrzw",mJKRZW)
                .add("Qyxz",mQYXZ)
                .add("qyrs",mCompanyNumber)
                .add("qygh",mCompanyTel)
                .add("qydz",mCompanyAddress)
                .add("jbkhh",mJBKHH)
                .add("qydjzclxmc",mQYDJLXMC)
                .add("qydjzclxdm",mQYDJLXDM)
                .add("zzsnsrlxmc",mZZNSRLXMC)
                .add("zzsnsrlxdm",mZZNSRLXDM)
                .add("jyhyDm",mJYHYDM)
                .add("jyhyMc",mJYHYMC)
                .add("fjurl",mFJUrl)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.commitDKSQUrl)
                .post(body)
                .build();

        Call call = mOkHttpClient.newCall(request);

        // The request runs asynchronously, and the callbacks run on an OkHttp worker thread. They
        // only set fields and post messages, leaving view changes to the handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCommitHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mCommitHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 is treated like a connection failure.
                    if (response.code() != 200) {
                        Message msg = mCommitHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCommitHandler.sendMessage(msg);
                    } else {
                        // The JSON "code" field decides the outcome: "1" means success, "2" means
                        // the login has timed out, and any other value means rejection with the
                        // server's "message" text.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject jsonData = json.getAsJsonObject("data");
                                if (jsonData != null) {
                                    mYWLXRXM = Util.getNullKey(jsonData, "ywlxrxm");
                                    mYWLXRTel = Util.getNullKey(jsonData, "ywlxrsjh");
                                    mFKYH = Util.getNullKey(jsonData, "fkyh");
                                }
                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_COMMIT_SUCCESS;
                                mCommitHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mCommitHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCommitHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                                mCommitHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCommitHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                            mCommitHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mCommitHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mCommitHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取业务联系人基本信息
     */
    private void getYWLXR() {
        // Fetches the contact person for the record in mID. The sign covers key and timestamp, and
        // appkey is sent unsigned as in the other requests.
        showPro(this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("key",mID);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("key",mID)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.getYWLXRUrl)
                .post(body)
                .build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCommitHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mCommitHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mCommitHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCommitHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            // The three values are kept for display and for the later submit,
                            // where they are sent back unchanged.
                            if ("1".equals(result)) {
                                JsonObject jsonData = json.getAsJsonObject("data");
                                if (jsonData != null) {
                                    mYWLXRXM = Util.getNullKey(jsonData, "ywlxrxm");
                                    mYWLXRTel = Util.getNullKey(jsonData, "ywlxrsjh");
                                    mFKYH = Util.getNullKey(jsonData, "fkyh");
                                }
                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_YWLXR_SUCCESS;
                                mCommitHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mCommitHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCommitHandler.obtainMessage();
                                // arg1 and mErrorMsg are set, but the GET_YWLXR_LOSE handler
                                // ignores both and only shows "暂无".
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_YWLXR_LOSE;
                                mCommitHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCommitHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_YWLXR_LOSE;
                            mCommitHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mCommitHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mCommitHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取企业登记类型
     */
    private void getQYDJLX() {
        // The registration type list needs no form data, so only the timestamp is signed.
        showPro(this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.getQYDJZCLXUrl)
                .post(body)
                .build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCommitHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mCommitHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mCommitHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCommitHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // The list is replaced before the loop. If an element lacks CSMC
                                // or CSDM the loop throws, the list stays partly filled, and a
                                // network error is posted instead of opening the dialog.
                                mQYDJZCLXList = new ArrayList<>();
                                JsonArray jsonData = json.getAsJsonArray("data");
                                for (JsonElement element:jsonData){
                                    JsonObject jsonElement = element.getAsJsonObject();
                                    CommonBean bean = new CommonBean();
                                    bean.setName(jsonElement.get("CSMC").getAsString());
                                    bean.setBM(jsonElement.get("CSDM").getAsString());
                                    mQYDJZCLXList.add(bean);
                                }
                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_QYDJLX_SUCCESS;
                                mCommitHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mCommitHandler.sendMessage(msg);
                            } else {
                                // On rejection the handler shows a generic retry toast, not this
                                // message, and closes any open list dialog.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCommitHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_QYDJLX_LOSE;
                                mCommitHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCommitHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_QYDJLX_LOSE;
                            mCommitHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mCommitHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mCommitHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadLogo(String fileName, String localFilePath, String tempPath) {
        // The object key is the configured folder followed by the file name that cutPhoto
        // generated for this side.
        String serveFilePath = Constant.OOS_CYXD_SFZ_PATH + fileName;
        OSSCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider(OSSConfigure.accessKeyId, OSSConfigure.accessKeySecret);
        //设置网络参数
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);//连接超时15秒
        conf.setSocketTimeout(15 * 1000);//socket超时15秒
        conf.setMaxConcurrentRequest(5);//最大并发请求数5个
        conf.setMaxErrorRetry(2);//失败后最大重试2次
        // Client settings: 15 s connect and socket timeouts, up to 5 concurrent requests and 2
        // retries after a failure.
        oss = new OSSClient(getApplicationContext(), OSSConfigure.endpoint, credentialProvider, conf);

        // Uploads the cropped local file, not the full-size camera temp file, into the configured
        // bucket under the key built above.
        PutObjectRequest put = new PutObjectRequest(OSSConfigure.bucketName, serveFilePath, localFilePath);

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The public URL for the uploaded key is appended to mFJUrl with a comma
                // separator.
                String url = oss.presignPublicObjectURL(OSSConfigure.bucketName, serveFilePath);
                if (mFJUrl.length() == 0) {
                    mFJUrl = url;
                } else {
                    mFJUrl = mFJUrl + "," + url;
                }
                // The success callback drives the upload chain, so the back-side upload starts
                // only after the front URL is added. At a count of 1 a SUCCESS message makes the
                // handler start the back-side upload. At a count of 2 FINISH is posted, and the
                // count is reset to 0 so the next submit starts again from the front photo.
                mUploadSuccesFileNum++;
                Message msg = mCommitHandler.obtainMessage();
                if (mUploadSuccesFileNum == 2) {
                    mUploadSuccesFileNum = 0;
                    msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_FINISH;
                } else {
                    msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS;
                }
                mCommitHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                Message msg = mCommitHandler.obtainMessage();
                // A client-side error ends the chain with the photo upload failure toast. A
                // service error is reported as a network error. When both are present, the service
                // error wins because it is assigned last.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_LOSE;
                }
                if (serviceException != null) {
                    // 服务异常
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                }
                mCommitHandler.sendMessage(msg);
            }
        });

    }

    /**
     * 企业成立时间选择
     */
    private void showDateDialog() {
        // The wheel dialog opens on today's date taken from Util.
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        //滑动的滚轮
        NumberPickerBean defaultBean = new NumberPickerBean();
        defaultBean.setChoseType(true);
        mDateDlg = new XFTJDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay, defaultBean);
        mDateDlg.setChangeType(1);
        mDateDlg.show();
        // The title bar is hidden, and the OK and cancel buttons are looked up after show() so
        // their listeners can be replaced here.
        RelativeLayout rl_title = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);
        rl_title.setVisibility(View.GONE);
        Button mbtnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button mbtnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
        mbtnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                if (bean != null) {
                    int year = mDateDlg.getYear();
                    int month = mDateDlg.getMonth();
                    int day = mDateDlg.getDate();
                    // The chosen day is clamped to the month's length before formatting. For
                    // example, 4/31 becomes 4/30, and 2/30 becomes 2/29 when the year divides by 4
                    // and 2/28 otherwise.
                    switch (month) {
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            if (day > 30)
                                day = 30;
                            break;
                        case 2:
                            int ys = year % 4;
                            if (ys == 0) {
                                if (day > 29)
                                    day = 29;
                            } else {
                                if (day > 28)
                                    day = 28;
                            }
                            break;
                    }
                    // Month and day index the Constant.SJDY and SJDY_DAY tables from zero. Month 2
                    // day 28 uses SJDY[1] and SJDY_DAY[27], giving a value such as year-month-day
                    // joined by hyphens.
                    String timeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
                    mCreateTime = timeStart;
                    mtvCompanyCreateTime.setText(mCreateTime);
                }
                if (mDateDlg != null) {
                    mDateDlg.dismiss();
                }
                // The reference is cleared after dismissal, so the next tap on the date builds a
                // fresh dialog.
                mDateDlg = null;
            }
        });

        mbtnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from any of the screens only closes the request progress dialog. The
        // bean created by the image tap stays in place.
        if (resultCode == RESULT_CANCELED) {
            closePro();
        } else {
            switch (requestCode) {
                case 1: //行业选择返回
                    // The industry screen's answer is accepted only with result code 10. The name
                    // is shown and sent as jyhyMc, and the code is sent as jyhyDm.
                    if (data != null && resultCode == 10) {
                        mJYHYMC = data.getStringExtra("industry");
                        mJYHYDM = data.getStringExtra("industry_dm");
                        mtvCompanyJYHY.setText(mJYHYMC);
                    }
                    break;
                case Constant.REQUEST_CODE_USER_ALBUM:
                    doPhoto(data);
                    break;
                // The camera wrote the photo to the Uri stored in the side's bean, so the returned
                // intent is not read. That Uri goes straight to the crop screen.
                case Constant.REQUEST_CODE_TAKE_PHOTO:
                    if (isSFZZF) {
                        startPhotoZoom(mCameraBeanZ.getPhotoUri());
                    } else {
                        startPhotoZoom(mCameraBeanF.getPhotoUri());
                    }
                    break;
                case Constant.REQUEST_CODE_CUT_PHOTO:
                    // The crop screen returns its bitmap in the intent, so a null intent only
                    // closes the progress dialog.
                    if (data != null) {
                        if (isSFZZF) {
                            cutPhoto(data, mimgPersionSFZZ);
                        } else {
                            cutPhoto(data, mimgPersionSFZF);
                        }
                    } else {
                        closePro();
                    }
                    break;
            }
        }
    }

    /**
     * 剪切图片
     *
     * @param data
     */
    private void cutPhoto(Intent data, ImageView img) {
        // The crop result carries the bitmap under "data" because startPhotoZoom asks for
        // return-data. The bitmap is saved as a jpg in the external cache dir and shown on the
        // side's image.
        if (data != null) {
            //拿到剪切数据
            Bundle extras = data.getExtras();
            if (extras != null) {
                CYXDBean bean;
                if (isSFZZF) {
                    bean = mCameraBeanZ;
                } else {
                    bean = mCameraBeanF;
                }
                bean.setLocalBitmap((Bitmap) data.getExtras().get("data"));
                //获取外部缓存目录路径
                String saveDir = getExternalCacheDir().getPath();

                // Each crop gets a new file name, so redoing a side writes a new file. The earlier
                // cropped file is not deleted here.
                bean.setFileName(FileUtil.getFileName("jpg"));
                bean.setLocalFilePath(saveDir + File.separator + bean.getFileName());
                File baseFile = new File(bean.getLocalFilePath());
                if (baseFile == null) {
                    Toast.makeText(CYXDActivity.this, "SD卡不存在，请插入SD卡", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isSuccess = FileUtil.saveBitmap(bean.getLocalBitmap(), saveDir, bean.getFileName());
                    // The bean is stored back only when saving succeeds. The image is shown either
                    // way.
                    if (isSuccess) {
                        if (isSFZZF) {
                            mCameraBeanZ = bean;
                        } else {
                            mCameraBeanF = bean;
                        }
                    }

                    img.setBackground(null);
                    img.setImageBitmap(bean.getLocalBitmap());
                }
            } else {
                closePro();
            }
        }
    }

    /**
     * 处理拍照或获取相册返回数据
     *
     * @param data
     */

    private void doPhoto(Intent data) {
        // Album results usually carry a content Uri, which goes straight to cropping. Without one,
        // an extras bitmap is inserted into MediaStore to get a Uri for the crop screen.
        if (data != null) {
            //检测是否找到图片
            Uri mImageCaptureUri = data.getData();
            if (mImageCaptureUri != null) {
                startPhotoZoom(mImageCaptureUri);
            } else {
                //没有返回uri时从extras中取图片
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
     * 调用裁剪工具
     * 这里需要注意的是：
     * outputX和outputY的单位是px
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Crop settings: a 1:1 aspect and a 300 by 300 px output. return-data true makes the
        // cropped bitmap come back in the result extras, where cutPhoto reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Constant.REQUEST_CODE_CUT_PHOTO);
    }

    /**
     * 选择借款期限
     */
    private void choseMonth() {
        // All three icons are reset first, then the one matching mMonth is checked. A value
        // outside "3", "6" and "12" leaves all three unchecked.
        mimgMonth3.setBackgroundResource(R.mipmap.cyxd_check_off);
        mimgMonth6.setBackgroundResource(R.mipmap.cyxd_check_off);
        mimgMonth12.setBackgroundResource(R.mipmap.cyxd_check_off);
        switch (mMonth) {
            case "3":
                mimgMonth3.setBackgroundResource(R.mipmap.cyxd_check_on);
                break;
            case "6":
                mimgMonth6.setBackgroundResource(R.mipmap.cyxd_check_on);
                break;
            case "12":
                mimgMonth12.setBackgroundResource(R.mipmap.cyxd_check_on);
                break;
        }
    }

    /**
     * 选择借款人性别
     */
    private void choseGender() {
        // Same reset-then-set pattern for gender: "0" checks the male icon and "1" the female
        // icon.
        mimgPersionMan.setBackgroundResource(R.mipmap.cyxd_check_off);
        mimgPersionWoman.setBackgroundResource(R.mipmap.cyxd_check_off);
        switch (mGender) {
            case "0":
                mimgPersionMan.setBackgroundResource(R.mipmap.cyxd_check_on);
                break;
            case "1":
                mimgPersionWoman.setBackgroundResource(R.mipmap.cyxd_check_on);
                break;
        }
    }


    /**
     * 获取城市解析
     */
    private CityBean getAllCity() {
        // The asset named address.xml holds JSON that Gson maps onto CityBean. The result stays
        // null when reading throws IOException or the text is empty.
        CityBean city = null;
        try {
            InputStream is = getAssets().open("address.xml");
            StringBuffer ssb = InpustStreamToBean(is);
            Gson gson = new Gson();
            if (ssb != null && ssb.length() > 0) {
                city = gson.fromJson(ssb.toString(), CityBean.class);
                Log.i(TAG, "省市==" + city.toString());
            }
            Log.i(TAG, "SSB === " + ssb.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "文件有误==");
        }
        return city;
    }

    private void initJsonData() {//解析数据
        // Walks provinces, then cities, then districts to build the three aligned picker lists.
        // For a province with city A (three districts) and city B (no districts), the city entry
        // is [A, B] and the district entry is [[d1, d2, d3], [""]].
        List<CityBean.DataBean> jsonBean = mCityBean.data;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> areaList = new ArrayList<>();//该省的所有地区列表（第三极）
            // A province without cities still gets one "" city holding one "" district, so the
            // wheel indexes for that province stay in range.
            if (jsonBean.get(i).child == null || jsonBean.get(i).child.size() == 0) {
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                CityList.add("");
                City_AreaList.add("");
                areaList.add(City_AreaList);
            } else {
                for (int c = 0; c < jsonBean.get(i).child.size(); c++) {//遍历该省份的所有城市
                    String CityName = jsonBean.get(i).child.get(c).mc;
                    CityList.add(CityName);//添加城市
                    ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                    //如果无地区数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                    if (jsonBean.get(i).child.get(c).child == null
                            || jsonBean.get(i).child.get(c).child.size() == 0) {
                        City_AreaList.add("");
                    } else {
                        for (int d = 0; d < jsonBean.get(i).child.get(c).child.size(); d++) {//该城市对应地区所有数据
                            String AreaName = jsonBean.get(i).child.get(c).child.get(d).mc;
                            City_AreaList.add(AreaName);//添加该城市所有地区数据
                        }
                    }
                    areaList.add(City_AreaList);//添加该省所有地区数据
                }
            }
            /**
             * 添加省份数据
             */
            options1Items.add(jsonBean.get(i).mc);
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加县区数据
             */
            options3Items.add(areaList);
        }
    }


    /*显示上传进度*/
    private void showUploadPro() {
        if (mUploadPro == null) {
            // The progress text is a fixed "1/2" label passed at creation, and a dialog is created
            // only when none exists.
            String progress = "1/2";
            mUploadPro = new UpLoadProgressBarDialog(this, R.style.CustomDialog, progress);
            mUploadPro.show();
        }
    }

    /*关闭上传进度*/
    private void closeUploadPro() {
        // The dialog is dismissed and released only while showing. Setting it to null lets the
        // next submit create a new one.
        if (mUploadPro != null && mUploadPro.isShowing()) {
            mUploadPro.dismiss();
            mUploadPro = null;
        }
    }


    /**
     * Lines are joined without separators, which keeps JSON content intact. Both readers are
     * closed in finally even after a read error, and whatever was read so far is returned.
     */
    private StringBuffer InpustStreamToBean(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer();
        try {
            String temp = null;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
                Log.i(TAG, "读取到的字节==" + temp);
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                isr.close();
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the keyboard layout listener added in onCreate from the same decor view
        // observer.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns true, so the event is consumed. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
