/*
 * Backs the account page: it shows the company name, the nsrsbh code, the app version and a
 * Glide-loaded logo, and wires each row of the layout to an activity, a web page, a share sheet, a
 * cache purge, logout or an update check. Network work goes through one shared OkHttpClient whose
 * callbacks run on worker threads and only post Message codes to mMeHandler; the handler closes
 * the progress dialog and then does all UI and database work on the main thread. An update check
 * posts a version result, which starts the APK download; the download posts percent steps, then
 * success or failure, and success opens a dialog whose confirm button checks the file's package
 * name and signatures before handing it to the installer. onCreateView must run before
 * onActivityCreated, because initViews reads the cached view.
 */
package com.brivibex.caiyuntong.fragment;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.CompanyFileActivity;
import com.brivibex.caiyuntong.activity.FeedBackActivity;
import com.brivibex.caiyuntong.activity.LoginActivity;
import com.brivibex.caiyuntong.activity.SettingActivity;
import com.brivibex.caiyuntong.activity.SignActivity2;
import com.brivibex.caiyuntong.activity.WebViewActivity;
import com.brivibex.caiyuntong.db.DBManager;
import com.brivibex.caiyuntong.dialog.CommonDialog;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.DataCleanManager;
import com.brivibex.caiyuntong.util.FileUtil;
import com.brivibex.caiyuntong.util.ShareUtil;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FragmentMe extends Fragment {

    /**
     * Inflated once and kept across onCreateView calls, so every findViewById in initViews looks
     * into the same layout.
     */
    private View view;
    private LinearLayout mlinearCompanyInformation;
    private LinearLayout mlinearCompany;
    private LinearLayout mlinearWYQY;
    private LinearLayout mlinearWYFK;
    private LinearLayout mlinearFXHY;
    private LinearLayout mlinearSetting;
    private LinearLayout mlinearJCGX;
    private LinearLayout mlinearGNJS;
    private LinearLayout mlinearGYCYT;
    private LinearLayout mlinearClearCache;
    private LinearLayout mlinearTCDL;
    private TextView mtvCompanyName;
    private TextView mtvNSRSBH;
    private TextView mtvAppVersion;
    private ImageView mimgLogo;
    /**
     * Logo address chosen in getDBCompany; while it stays empty no image is loaded.
     */
    private String mLogoUrl = "";
    /**
     * Non-null only while a progress dialog is held: showPro creates it once and closePro nulls
     * it, so repeated showPro calls share one dialog.
     */
    private ProgressBarDialog mProgress;
    /**
     * Message codes for mMeHandler; worker callbacks post these instead of touching views
     * themselves.
     */
    private final static int HANDLER_MASSAGE_LOGIN_OUT_LOSE = 0;
    private final static int HANDLER_MASSAGE_LOGIN_OUT_SUCCESS = 1;
    private final static int HANDLER_MASSAGE_CLEAN_CACHE = 4;
    private final static int HANDLER_MESSAGE_HTTP_ERROR = 99;
    private final static int HANDLER_MASSAGE_UPDATE_VERSION_UI = 5;
    private final static int HANDLER_MASSAGE_UPDATE_VERSION_LOSE = 6;
    private final static int HANDLER_MASSAGE_UPDATE_VERSION_SUCCESS = 7;
    private final static int HANDLER_MASSAGE_UPDATE_APK_SUCCESS = 8;
    private final static int HANDLER_MASSAGE_UPDATE_APK_LOSE = 9;

    //最新apk的下载路径
    private String mDownLoadUrl = "";
    private String mErrorMsg = "";
    //app版本号
    private String mAppVersion = "";
    //是否取消更新
    private boolean mCancelUpdate = false;
    //公共的弹出dialog
    private CommonDialog mCommonDlg;
    //数据库操作类
    private DBManager db = null;
    /**
     * Shared by the version check, the download and logout; each call is enqueued, so its
     * callbacks arrive on OkHttp worker threads.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Parsed reply of the last version check, written on the worker thread inside the callback.
     */
    private JsonObject mJsonObjectUpdate;

    /**
     * Inflates frag_me only on the first call and returns the same View afterwards, so the fields
     * bound in initViews keep pointing into it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_me, container, false);
            return view;
        } else {
            return view;
        }
    }

    /**
     * Runs after onCreateView, so view is set. db and mAppVersion must be ready before initViews,
     * which reads mAppVersion for the version label and db in getDBCompany, and onClick needs the
     * rows initViews found.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        db = new DBManager(getActivity());
        mAppVersion = Util.getAppVersion(getActivity());
        initViews();
        onClick();
    }

    /**
     * Binds the views of frag_me and fills the header from Global: company name, then the
     * company_code string, a full-width colon and the nsrsbh value, then the app version; the logo
     * is resolved last by getDBCompany.
     */
    private void initViews() {
        mlinearCompanyInformation = (LinearLayout) view.findViewById(R.id.me_ll_company_information);
        mlinearCompany = (LinearLayout) view.findViewById(R.id.me_ll_company);
        mlinearWYQY = (LinearLayout) view.findViewById(R.id.me_ll_wyqy);
        mlinearWYFK = (LinearLayout) view.findViewById(R.id.me_ll_wyfk);
        mlinearFXHY = (LinearLayout) view.findViewById(R.id.me_ll_fxhy);
        mlinearSetting = (LinearLayout) view.findViewById(R.id.me_ll_setting);
        mlinearJCGX = (LinearLayout) view.findViewById(R.id.me_ll_jcgx);
        mlinearGNJS = (LinearLayout) view.findViewById(R.id.me_ll_gnjs);
        mlinearGYCYT = (LinearLayout) view.findViewById(R.id.me_ll_gycyt);
        mlinearClearCache = (LinearLayout) view.findViewById(R.id.me_ll_clear);
        mlinearTCDL = (LinearLayout) view.findViewById(R.id.me_ll_tcdl);
        mtvCompanyName = (TextView) view.findViewById(R.id.me_tv_company_name);
        mtvNSRSBH = (TextView) view.findViewById(R.id.me_tv_nsrsbh);
        mimgLogo = (ImageView) view.findViewById(R.id.me_img_logo);
        mtvCompanyName.setText(Global.global_gsmc);
        String text = getString(R.string.company_code) + "：" + Global.global_nsrsbh;
        mtvNSRSBH.setText(text);
        mtvAppVersion = (TextView) view.findViewById(R.id.me_tv_app_version);
        mtvAppVersion.setText(mAppVersion);
        getDBCompany();
    }

    /**
     * Attaches a NoDoubleClickListener to each row. Most rows only open an activity; the share,
     * update, clear-cache and logout rows start work whose end reaches mMeHandler or, for sharing,
     * onResume.
     */
    private void onClick() {

        mlinearCompany.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), CompanyFileActivity.class);
                startActivity(intent);
            }
        });

        mlinearWYQY.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity2.class);
                startActivity(intent);
            }
        });

        mlinearWYFK.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });

        // The progress dialog is shown but no message is posted on this path, so it stays until
        // onResume or a later handler message calls closePro.
        mlinearFXHY.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showPro();
                ShareUtil share = new ShareUtil(getActivity());
                share.showShare();
            }
        });

        mlinearSetting.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        //检查更新
        mlinearJCGX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //先删除之前下载的文件再下载最新的
                File file = new File(Constant.DOWNLOAD_PATH, Constant.UPDATE_APK_NAME);
                // An APK left from an earlier run is removed first, so installApk cannot pick it
                // up before the new download finishes.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                // Disabled to block a second check while one runs. The handler re-enables it on
                // lookup failure, on a server error, on a version result, on download failure and
                // when the finished dialog opens.
                mlinearJCGX.setEnabled(false);
                // The dialog is closed by whichever message the check posts, since handleMessage
                // calls closePro before its switch.
                showPro();
                updateVersion();
            }
        });

        // Both web rows pass their page address to WebViewActivity under the key URL and differ
        // only in the constant used.
        mlinearGNJS.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", Constant.introduceUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mlinearGYCYT.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", Constant.aboutMeUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mlinearClearCache.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                clearCacheDlg();
            }
        });

        mlinearTCDL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // loginOut posts LOGIN_OUT_SUCCESS on every outcome, so the dialog closes and the
                // user returns to LoginActivity even when the request fails.
                showPro();
                loginOut();
            }
        });
    }

    /**
     * 查询是否有新的版本
     */
    private void updateVersion() {
        // Posts sjlx to the update URL and maps the reply to one handler message: a network
        // failure, a code other than 1 or any exception gives UPDATE_VERSION_LOSE, a non-200
        // status gives HTTP_ERROR, and code 1 gives UPDATE_VERSION_SUCCESS, with arg1 set to 111
        // when no newer build exists.
        final String url = Constant.updateUrl;
        RequestBody body = new FormBody.Builder()
                .add("sjlx", Global.global_sjlx)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mMeHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_UPDATE_VERSION_LOSE;
                mMeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mMeHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mMeHandler.sendMessage(msg);
                    } else {
                        //获取到服务器返回的数据
                        mJsonObjectUpdate = Util.getGsonObject(response.body().string());
                        if (mJsonObjectUpdate != null) {
                            String code = mJsonObjectUpdate.get("code").getAsString();
                            // code is read with getAsString, so a numeric 1 and the string "1"
                            // both match; a missing code field throws and is caught as
                            // UPDATE_VERSION_LOSE.
                            if (code.equals("1")) {
                                JsonObject jsonDate = mJsonObjectUpdate.getAsJsonObject("data");
                                String serveVer = jsonDate.get("rjbb").getAsString();
                                // rjbb must be an integer string inside data; a missing field or a
                                // non-numeric value throws and lands in the catch below. Example:
                                // rjbb "12" against APK_VERSION 11 stores xzdz and asks for a
                                // download, while "11" or "10" sends arg1 111.
                                int versionServe = Integer.parseInt(serveVer);
                                if (versionServe > Constant.APK_VERSION) {
                                    // Written on the worker thread and read by the handler after
                                    // the message arrives, which then calls downloadApk from the
                                    // main thread.
                                    mDownLoadUrl = jsonDate.get("xzdz").getAsString();
                                    Message msg = mMeHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_UPDATE_VERSION_SUCCESS;
                                    mMeHandler.sendMessage(msg);
                                } else {
                                    Message msg = mMeHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_UPDATE_VERSION_SUCCESS;
                                    msg.arg1 = 111;
                                    mMeHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = mMeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_UPDATE_VERSION_LOSE;
                                mMeHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    Message msg = mMeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_UPDATE_VERSION_LOSE;
                    mMeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        // 判断SD卡是否存在，并且是否具有读写权限
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Runs only when external storage is mounted; otherwise the method does nothing and no
            // message follows. Accept-Encoding identity asks for an uncompressed body, so
            // contentLength counts the same bytes the read loop sums for the percent.
            Request request = new Request.Builder().url(mDownLoadUrl).header("Accept-Encoding", "identity").build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = mMeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_UPDATE_APK_LOSE;
                    mMeHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos1 = null;
                        // 储存下载文件的目录
                        File downloadDir = new File(Constant.DOWNLOAD_PATH);
                        File file = new File(Constant.DOWNLOAD_PATH, Constant.UPDATE_APK_NAME);
                        // When the folder exists an older APK in it is deleted; when it does not,
                        // mkdir creates it and there is no file to delete.
                        if (!downloadDir.exists()) {
                            downloadDir.mkdir();
                        } else {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        try {
                            is = response.body().byteStream();
                            long total = response.body().contentLength();
                            fos1 = new FileOutputStream(file);
                            long sum = 0;
                            int progress = 0;
                            int currentPro = 0;
                            // Reads 2048-byte chunks until read returns -1. After each read sum
                            // and a whole percent of total are updated, and a message goes out
                            // only when that percent changes on a real read, so the handler gets
                            // one message per percent step rather than one per chunk. Example:
                            // total 10000 and sum 2048 give (int) 20.48 = 20.
                            while (true) {
                                len = is.read(buf);
                                sum += len;
                                progress = (int) (sum * 1.0f / total * 100);
                                if (progress != currentPro && len != -1) {
                                    currentPro = progress;
                                    Message msg = mMeHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_UPDATE_VERSION_UI;
                                    msg.arg1 = progress;
                                    mMeHandler.sendMessage(msg);
                                }
                                // A read that returns no bytes ends the loop and posts
                                // APK_SUCCESS; any exception from reading or writing posts
                                // APK_LOSE instead.
                                if (len > 0) {
                                    fos1.write(buf, 0, len);
                                } else {
                                    //下载完毕
                                    mMeHandler.sendEmptyMessage(HANDLER_MASSAGE_UPDATE_APK_SUCCESS);
                                    break;
                                }

                                // Checked only after the chunk has been written; stopping here
                                // posts neither success nor failure.
                                if (mCancelUpdate) {
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            //下载失败
                            mMeHandler.sendEmptyMessage(HANDLER_MASSAGE_UPDATE_APK_LOSE);
                        } finally {
                            // Closes both streams whether the loop finished, stopped early or
                            // threw; errors while closing are ignored.
                            try {
                                if (is != null)
                                    is.close();
                                if (fos1 != null)
                                    fos1.close();
                            } catch (IOException e) {
                            }
                        }
                    } catch (Exception e) {
                        Message msg = mMeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_UPDATE_APK_LOSE;
                        mMeHandler.sendMessage(msg);
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            });

        }
    }


    /**
     * Posts notification id 0 each time, so each call replaces the last, using a RemoteViews
     * layout with the percent text and a progress bar out of total; the handler passes total 100
     * and the percent. Default sound, vibration and lights are set only when current is 1. When
     * current equals total the integer quotient is 1 and all of the app's notifications are
     * cancelled: 100/100 cancels, 99/100 gives 0 and keeps it.
     */
    private void showNotifi(int total, int current) {
        NotificationManager notiManage = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = new Notification();
        note.flags = Notification.FLAG_AUTO_CANCEL;

        //只运行一次声音
        if (current == 1)
            note.defaults = Notification.DEFAULT_ALL;

        RemoteViews contentView = new RemoteViews(getActivity().getPackageName(), R.layout.activity_notifi);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载...");
        // Integer math: current 37 of total 100 gives 3700 / 100 = 37, shown as 37%.
        String str_progress = (current * 100) / total + "%";
        contentView.setTextViewText(R.id.notificationPercent, str_progress);
        contentView.setProgressBar(R.id.notificationProgress, total, current, false);

        note.icon = R.mipmap.caiyuntong;
        note.contentView = contentView;
        note.tickerText = "开始下载...";
        notiManage.notify(0, note);

        if (current / total == 1) {
            notiManage.cancelAll();
        }
    }

    /**
     * 安装 apk
     */
    protected void installApk() {
        // Opens the system installer only when the file exists and isSignedAsThisApp accepts it; a
        // rejected file is deleted and a toast shown. On API 24 and up the file is shared through
        // the FileProvider authority packageName plus .fileprovider with a temporary read grant,
        // because passing a file Uri to another app there raises FileUriExposedException; older
        // versions use the file Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction(Intent.ACTION_VIEW);
        // The constants are joined with no separator, while the download builds the path with new
        // File(dir, name); both name the same file only when DOWNLOAD_PATH ends with a separator.
        String filePath = Constant.DOWNLOAD_PATH + Constant.UPDATE_APK_NAME;
        File apkfile = new File(filePath);
        if (!apkfile.exists()) {
            MsgToast.toast(getActivity(), "安装包不存在!请确认已经下载完成!", "s");
        } else if (!isSignedAsThisApp(apkfile)) {
            MsgToast.toast(getActivity(), "安装包校验失败!", "s");
            apkfile.delete();
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 给目标应用一个临时授权
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", apkfile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }
    }

    /**
     * 安装包的包名和签名须与当前应用一致
     */
    private boolean isSignedAsThisApp(File apkfile) {
        // Reads the archive's package name and signatures without installing it; null info, no
        // signatures or a different package name fail at once. Otherwise the installed app's
        // signatures are compared with Arrays.equals, which needs the same count and order with
        // each pair equal. NameNotFoundException counts as a failure.
        try {
            PackageManager pm = getActivity().getPackageManager();
            String packageName = getActivity().getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 退出登陆
     */
    private void loginOut() {
        // Signs dlzh and timestamp with SignToken.createSign, handing the token only to the signer
        // as a token= prefix, then posts dlzh, appkey, timestamp and sign. If signing throws, sign
        // stays empty and the request is still sent.
        String sign = "";
        // One millisecond timestamp feeds both the signed map and the form field, so the two
        // values always match.
        String time = String.valueOf(System.currentTimeMillis());
        final String url = Constant.loginOutUrl;
        Map<String, String> map = new HashMap<>();
        map.put("dlzh", Global.global_account);
        map.put("timestamp", time);
        try {
            String paramStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, paramStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("dlzh", Global.global_account)
                .add("appkey", Global.global_appkey)
                .add("timestamp", time)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mMeHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_LOGIN_OUT_SUCCESS;
                mMeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mMeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_LOGIN_OUT_SUCCESS;
                        mMeHandler.sendMessage(msg);
                    } else {
                        //退出环信登陆
                        Util.LoginOutHuanXin();
                        Util.getGsonObject(response.body().string());
                        Message msg = mMeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_LOGIN_OUT_SUCCESS;
                        mMeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mMeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_LOGIN_OUT_SUCCESS;
                    mMeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 下载完成弹出dialog
     */
    private void downFinishDlg() {
        // The check row is enabled again here, and mCommonDlg holds this dialog so its button
        // listeners can dismiss it; clearCacheDlg reuses the same field.
        mlinearJCGX.setEnabled(true);
        mCommonDlg = new CommonDialog(getActivity(), R.style.CustomDialog, R.layout.dialog_down_finish);
        mCommonDlg.show();
        TextView tvContent = (TextView) mCommonDlg.findViewById(R.id.common_dialog_content);
        tvContent.setText("下载完成，是否安装?");
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.common_dialog_cancel);

        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The dialog is dismissed before installApk, so it is gone when the installer or a
                // failure toast appears.
                mCommonDlg.dismiss();
                installApk();
            }
        });

        tvCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the fragment, the main thread, and every case runs there. closePro runs for every
     * message, progress ones included, so the dialog is gone once the first message arrives.
     */
    private Handler mMeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity touches nothing.
            if (getActivity() == null) {
                return;
            }
            closePro();
            switch (msg.what) {
                // A failed request, a server code other than 1 and any parsing exception all reach
                // this case and show the same toast.
                case HANDLER_MASSAGE_UPDATE_VERSION_LOSE:
                    mlinearJCGX.setEnabled(true);
                    MsgToast.toast(getActivity(), "未找到更新", "s");
                    break;

                case HANDLER_MASSAGE_LOGIN_OUT_LOSE:
                    break;

                case HANDLER_MASSAGE_LOGIN_OUT_SUCCESS:
                    //退出登陆
                    updateDefaultDB();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;

                case HANDLER_MASSAGE_CLEAN_CACHE:
                    MsgToast.toast(getActivity(), "清理完成", "s");
                    break;

                case HANDLER_MASSAGE_UPDATE_VERSION_SUCCESS:
                    // Only updateVersion sets arg1 to 111, when the server version is not higher
                    // than APK_VERSION.
                    if (msg.arg1 == 111) {
                        MsgToast.toast(getActivity(), "您已是最新版本", "s");
                    } else {
                        // An empty mDownLoadUrl means no download; otherwise downloadApk starts,
                        // and the row enabled below is disabled again by the first progress
                        // message.
                        if (mDownLoadUrl != null && mDownLoadUrl.length() > 0) {
                            downloadApk();
                        }
                    }
                    mlinearJCGX.setEnabled(true);
                    break;

                //下载中的进度条
                case HANDLER_MASSAGE_UPDATE_VERSION_UI:
                    // Keeps the row disabled while the download runs; with total 100 the
                    // notification text equals arg1.
                    mlinearJCGX.setEnabled(false);
                    showNotifi(100, msg.arg1);
                    break;

                //下载完成
                case HANDLER_MASSAGE_UPDATE_APK_SUCCESS:
                    // The row is enabled again inside downFinishDlg, once the confirm dialog
                    // opens.
                    downFinishDlg();
                    break;

                //下载中断
                case HANDLER_MASSAGE_UPDATE_APK_LOSE:
                    mlinearJCGX.setEnabled(true);
                    MsgToast.toast(getActivity(), "下载失败，请稍后再试", "s");
                    // Removes the partial file so installApk cannot later find a cut-off APK.
                    String deleteFilePath = Constant.DOWNLOAD_PATH + Constant.UPDATE_APK_NAME;
                    FileUtil.deleteFile(deleteFilePath);
                    break;

                case HANDLER_MESSAGE_HTTP_ERROR:
                    // Only the version check sends this, so its entry is enabled again.
                    mlinearJCGX.setEnabled(true);
                    MsgToast.toast(getActivity(), getString(R.string.http_connection_error), "s");
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Writes row id 1 of caiyuntong_default_setting: tel from Global, is_login 0 and first_install
     * 1.
     */
    private void updateDefaultDB() {
        //首次安装，默认手机登陆
        ContentValues value = new ContentValues();
        value.put("tel", Global.global_telephone);
        value.put("is_login", 0);
        value.put("first_install", 1);
        db.update("caiyuntong_default_setting", value, "id=?", new String[]{"1"});
    }


    /**
     * Picks the logo address in three steps: the grtx column of company_information rows whose
     * dlzzh equals the account, the last row winning when there are several; then a non-empty
     * Global.global_grtx overrides it; then Glide loads it only when the network check passes and
     * the address is non-empty.
     */
    private void getDBCompany() {
        // The table check keeps the query away from a table that does not exist yet.
        if (db.tableIsExist("company_information")) {
            String findSql = "select * from company_information where dlzzh= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_account});
            if (cursor.getCount() == 0) {

            } else {
                while (cursor.moveToNext()) {
                    mLogoUrl = cursor.getString(cursor.getColumnIndex("grtx"));
                }
            }
        }

        if (Global.global_grtx != null && Global.global_grtx.length() > 0) {
            mLogoUrl = Global.global_grtx;
        }

        if (Util.isOpenNetwork(getActivity())) {
            if (mLogoUrl != null && mLogoUrl.length() > 0) {
                if (Util.isOpenNetwork(getActivity())) {
                    // The view's background is removed before Glide sets the image.
                    mimgLogo.setBackgroundResource(0);
                    Glide.with(getActivity()).load(mLogoUrl).into(mimgLogo);
                }
            }
        }
    }

    /**
     * Shows the current cache size and, on confirm, clears the image cache on the main thread and
     * the rest on a worker thread whose CLEAN_CACHE message closes the progress dialog and shows a
     * toast.
     */
    private void clearCacheDlg() {
        mCommonDlg = new CommonDialog(getActivity(), R.style.CustomDialog, R.layout.dialog_clear_cache);
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();
        TextView tvSize = (TextView) mCommonDlg.findViewById(R.id.dialog_clear_tv_size);
        tvSize.setText(getCacheSizeAndShow());
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.dialog_clear_tv_ok);
        TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.dialog_clear_tv_cencel);
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
                showPro();
                // 清理图片缓存
                DataCleanManager.clearImageAllCache(getActivity());
                ClearCacheThread clear = new ClearCacheThread();
                Thread thread = new Thread(clear);
                thread.start();

            }
        });

        tvCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
    }

    /**
     * Any exception from the size query shows 0M rather than leaving the label empty.
     */
    private String getCacheSizeAndShow() {
        String cacheSize;
        try {
            cacheSize = DataCleanManager.getTotalCacheSize(getActivity());
        } catch (Exception e) {
            cacheSize = "0M";
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * Creates and shows a dialog only when none is held, so calls before closePro reuse one dialog
     * and one close removes it.
     */
    private void showPro() {
        if (mProgress == null) {
            mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
            mProgress.show();
        }
    }

    /**
     * Dismisses only a showing dialog, then drops the reference so the next showPro builds a new
     * one.
     */
    private void closePro() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
    /**
     * Closes a progress dialog left open when the fragment resumes, for example after the share
     * sheet.
     */
    @Override
    public void onResume() {
        super.onResume();
        closePro();
    }

    /**
     * Runs off the main thread: waits 500 ms, deletes the internal and external caches and the
     * files under LOG_PATH, then posts CLEAN_CACHE. getActivity is read on this thread, so the
     * fragment must still be attached when it runs.
     */
    class ClearCacheThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DataCleanManager.cleanInternalCache(getActivity());
            DataCleanManager.cleanExternalCache(getActivity());
            File logFileDir = new File(Constant.LOG_PATH);
            DataCleanManager.deleteFilesByDirectory(logFileDir);
            // A new Message rather than obtainMessage; the handler only reads what, so both behave
            // the same.
            Message msg = new Message();
            msg.what = HANDLER_MASSAGE_CLEAN_CACHE;
            mMeHandler.sendMessage(msg);
        }
    }
}
