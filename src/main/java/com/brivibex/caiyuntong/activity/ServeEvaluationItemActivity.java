/*
 * Collects a three-part star rating and a text comment for one staff member, then posts them as a
 * signed form to the server. onCreate reads the staff name, position, logo and zydm from the
 * launching intent and stamps today's date. initViews fills the header, and onClick wires every
 * listener. Star taps go through changeStar, which stores each grade as a string worth twice the
 * star count; the commit button checks those grades and the text before serveEvaluation builds the
 * signature and form and enqueues an OkHttp call. The network callback only posts message codes to
 * mCommitHandler, which updates the UI on the main thread, while a global-layout listener lifts
 * the content above the soft keyboard.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.GlideCircleTransform;
import com.brivibex.caiyuntong.view.MsgToast;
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

public class ServeEvaluationItemActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private RelativeLayout mrlNM;
    private LinearLayout mllAll;

    private ImageView mimgOneStar1, mimgOneStar2, mimgOneStar3, mimgOneStar4, mimgOneStar5;//服务态度的5个星星图标
    private ImageView mimgTwoStar1, mimgTwoStar2, mimgTwoStar3, mimgTwoStar4, mimgTwoStar5;//专业素质的5个星星图标
    private ImageView mimgThreeStar1, mimgThreeStar2, mimgThreeStar3, mimgThreeStar4, mimgThreeStar5;//及时性的5个星星图标

    private TextView mtvEvaluateOne, mtvEvaluateTwo, mtvEvaluateThree;//评价的3个分数内容

    private TextView mtvEvaluateName, mtvEvaluatePosition, mtvCommit;//服务人姓名和职位及提交按钮
    private EditText metEvaluate;//输入的评价内容

    private ProgressBarDialog mProgress;

    private ImageView mimgLogo;//头像
    private ImageView mimgAccept;//接受匿名评价勾选

    /**
     * The message codes are only compared against msg.what inside this class, so their values just
     * need to be distinct from each other.
     */
    private static final int HANDLER_MASSAGE_COMMIT_LOSE = 4;//提交失败
    private static final int HANDLER_MASSAGE_COMMIT_SUCCESS = 5;//提交成功
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;//登录超时
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;//网络连接错误
    /**
     * These three types tell changeStar which row's stars, grade field and score label to update.
     */
    private static final int BUTTON_TYPE_FWPJ = 1;//第一个按钮的类型
    private static final int BUTTON_TYPE_ZYSZ = 2;//第二个按钮的类型
    private static final int BUTTON_TYPE_JSX = 3;//第三个按钮的类型

    /**
     * Each activity instance builds its own client, and only serveEvaluation uses it.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    private String mYGName = "";//服务人员的姓名
    private String mPosition = "";//服务人员的职位
    private String mLogo = "";//服务人员的头像
    private String mEvaluatContent = "";//评价内容
    /**
     * These Global values are copied when the activity object is constructed, so later changes to
     * Global are not seen here; grtx, token and appkey are read from Global at submit time
     * instead.
     */
    private String mKHBM = Global.global_khbm;
    private String mKHMC = Global.global_yhmc;
    private String mNSRSBH = Global.global_nsrsbh;
    private String mDLJGBM = Global.global_dljgbm;
    /**
     * Filled from the "zydm" intent extra in onCreate and sent unchanged as the zydm form field.
     */
    private String mZYDM = "";
    /**
     * "0" means the row has not been rated; changeStar replaces it with "2" through "10", and the
     * commit button refuses to submit while any of the three is still "0".
     */
    private String mGradeFWPJ = "0";//服务态度
    private String mGradeZYSZ = "0";//专业素质
    private String mGradeJSX = "0";//及时性
    /**
     * Both dates get the same day-level string in onCreate and are sent as khpisj and khpixgsj.
     */
    private String mKHPJSJ = "";//客户评价时间
    private String mKHPJXGSJ = "";//客户评价修改时间
    private String mGSMC = Global.global_gsmc;
    /**
     * Written on the OkHttp callback thread just before a failure message with arg1 2333 is
     * posted, and read by the handler for that message.
     */
    private String mErrorMsg = "";//错误提示

    /**
     * Starts checked; serveEvaluation turns true into pjlx "0" and false into pjlx "1".
     */
    private boolean isAcceptCheck = true;//是否勾选匿名选项

    //服务评价
    private Handler mCommitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed before the switch, so every message code dismisses it,
            // including a code that matches no case.
            closePro();
            switch (msg.what) {

                //提交失败
                case HANDLER_MASSAGE_COMMIT_LOSE:

                    // arg1 is 2333 only when the server answered with a code other than "1" or "2"
                    // and its message was stored in mErrorMsg; network failures, unparseable
                    // bodies and exceptions arrive with arg1 0 and get the generic text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ServeEvaluationItemActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ServeEvaluationItemActivity.this, "评价失败！", "s");
                    }
                    break;

                case HANDLER_MASSAGE_COMMIT_SUCCESS:

                    MsgToast.toast(ServeEvaluationItemActivity.this, "评价成功！", "s");
                    // On success the screen closes and the user returns to the previous activity.
                    finish();

                    break;

                // Posted when the server answers with any HTTP status other than 200.
                case HANDLER_MESSAGE_HTTP_ERROR:

                    MsgToast.toast(ServeEvaluationItemActivity.this, getString(R.string.http_connection_error), "s");

                    break;

                case HANDLER_MASSAGE_TIMEOUT:

                    MsgToast.toast(ServeEvaluationItemActivity.this, "登录超时，请重新登录", "s");
                    // The login screen is opened with extra mark=1, and this activity is not
                    // finished here, so it stays on the back stack behind the login screen.
                    Intent intent = new Intent(ServeEvaluationItemActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);

                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serve_evaluation_item);

        getWindow().setBackgroundDrawableResource(R.color.white);
        // This registration is paired with the removal in onDestroy, so the listener does not
        // outlive the activity.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras: with none, bundle is null and these getString
        // calls throw, and a missing key simply yields null.
        mYGName = bundle.getString("name");
        mPosition = bundle.getString("position");
        mLogo = bundle.getString("logo");
        mZYDM = bundle.getString("zydm");
        // The evaluation date and the modification date are formatted at day precision from the
        // same clock, so they always carry the same day.
        mKHPJSJ = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");//当前的时间
        mKHPJXGSJ = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");//当前的时间

        initViews();//初始化所有控件
        onClick();
    }

    private void initViews() {

        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlNM = (RelativeLayout) findViewById(R.id.serve_evaluation_rl_check);
        mllAll = (LinearLayout) findViewById(R.id.evaluate_all);

        //服务评价的5个小图标
        mimgOneStar1 = (ImageView) findViewById(R.id.evaluate_fwpj_img_star1);
        mimgOneStar2 = (ImageView) findViewById(R.id.evaluate_fwpj_img_star2);
        mimgOneStar3 = (ImageView) findViewById(R.id.evaluate_fwpj_img_star3);
        mimgOneStar4 = (ImageView) findViewById(R.id.evaluate_fwpj_img_star4);
        mimgOneStar5 = (ImageView) findViewById(R.id.evaluate_fwpj_img_star5);

        //专业素质的5个小图标
        mimgTwoStar1 = (ImageView) findViewById(R.id.evaluate_zysz_img_star1);
        mimgTwoStar2 = (ImageView) findViewById(R.id.evaluate_zysz_img_star2);
        mimgTwoStar3 = (ImageView) findViewById(R.id.evaluate_zysz_img_star3);
        mimgTwoStar4 = (ImageView) findViewById(R.id.evaluate_zysz_img_star4);
        mimgTwoStar5 = (ImageView) findViewById(R.id.evaluate_zysz_img_star5);

        //及时性的5个小图标
        mimgThreeStar1 = (ImageView) findViewById(R.id.evaluate_jsx_img_star1);
        mimgThreeStar2 = (ImageView) findViewById(R.id.evaluate_jsx_img_star2);
        mimgThreeStar3 = (ImageView) findViewById(R.id.evaluate_jsx_img_star3);
        mimgThreeStar4 = (ImageView) findViewById(R.id.evaluate_jsx_img_star4);
        mimgThreeStar5 = (ImageView) findViewById(R.id.evaluate_jsx_img_star5);

        mtvEvaluateOne = (TextView) findViewById(R.id.evaluate_fwpj_tv_grade);//服务态度的分数标识
        mtvEvaluateTwo = (TextView) findViewById(R.id.evaluate_zysz_tv_grade);//专业素质的分数标识
        mtvEvaluateThree = (TextView) findViewById(R.id.evaluate_jsx_tv_grade);//及时性的分数标识

        mtvEvaluateName = (TextView) findViewById(R.id.evaluate_name);
        mtvEvaluatePosition = (TextView) findViewById(R.id.evaluate_position);
        metEvaluate = (EditText) findViewById(R.id.evaluate_et);
        mtvCommit = (TextView) findViewById(R.id.evaluate_btn_commit);
        mimgLogo = (ImageView) findViewById(R.id.evaluate_img_logo);//头像

        mimgAccept = (ImageView) findViewById(R.id.serve_evaluation_img_check);//匿名评价勾选

        // The transparent colour is passed to the circle transform together with 0; the logo's
        // shape comes from that transform.
        int color = getResources().getColor(R.color.transparent);
        // The layout's placeholder background is cleared only when a logo URL exists, so an empty
        // or null logo leaves the placeholder visible.
        if (mLogo != null && mLogo.length() > 0) {
            mimgLogo.setBackgroundResource(0);
        }
        // Glide is asked to load even an empty or null URL; DiskCacheStrategy.SOURCE keeps only
        // the original downloaded data on disk.
        Glide.with(this).load(mLogo)
                .transform(new GlideCircleTransform(this, 0, color))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mimgLogo);

        mtvEvaluateName.setText(mYGName);
        mtvEvaluatePosition.setText(mPosition);

    }

    /**
     * Most listeners are NoDoubleClickListener subclasses that override onNoDoubleClick, while the
     * anonymous-check row uses a plain View.OnClickListener.
     */
    private void onClick() {

        //收起键盘
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Tapping the blank area of the main layout hides the soft keyboard using that
                // view's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        });

        //返回操作
        mrlBack.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        //所有的星星评分
        mimgOneStar1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Each star passes its 1-based position in the row, so changeStar only ever
                // receives counts from 1 to 5.
                changeStar(BUTTON_TYPE_FWPJ, 1);
            }

        });

        mimgOneStar2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_FWPJ, 2);
            }

        });

        mimgOneStar3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_FWPJ, 3);
            }

        });

        mimgOneStar4.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_FWPJ, 4);
            }

        });

        mimgOneStar5.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_FWPJ, 5);
            }

        });

        mimgTwoStar1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_ZYSZ, 1);
            }
        });

        mimgTwoStar2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_ZYSZ, 2);
            }
        });

        mimgTwoStar3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_ZYSZ, 3);
            }
        });

        mimgTwoStar4.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_ZYSZ, 4);
            }
        });

        mimgTwoStar5.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_ZYSZ, 5);
            }
        });

        mimgThreeStar1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_JSX, 1);
            }
        });

        mimgThreeStar2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_JSX, 2);
            }
        });

        mimgThreeStar3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_JSX, 3);
            }
        });

        mimgThreeStar4.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_JSX, 4);
            }
        });

        mimgThreeStar5.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                changeStar(BUTTON_TYPE_JSX, 5);
            }
        });

        //勾选操作
        mrlNM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Each tap flips the flag, and the icon below is chosen from the new value so the
                // picture and the flag stay in step.
                isAcceptCheck = !isAcceptCheck;

                if (isAcceptCheck) {
                    mimgAccept.setBackground(getResources().getDrawable(R.mipmap.registe_check));
                } else {
                    mimgAccept.setBackground(getResources().getDrawable(R.mipmap.registe_normal));
                }
            }
        });

        //提交评价
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {

                //收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The rows are checked in a fixed order (attitude, then ZYSZ, then JSX), so only
                // the first unrated row is reported; with all three unrated, only the attitude
                // prompt appears.
                if (mGradeFWPJ.equals("0") || mGradeJSX.equals("0") || mGradeZYSZ.equals("0")) {
                    if (mGradeFWPJ.equals("0")) {
                        MsgToast.toast(ServeEvaluationItemActivity.this, "请给服务人员的服务态度打分", "s");
                    } else if (mGradeZYSZ.equals("0")) {
                        MsgToast.toast(ServeEvaluationItemActivity.this, "请给服务人员的专业水准打分", "s");
                    } else if (mGradeJSX.equals("0")) {
                        MsgToast.toast(ServeEvaluationItemActivity.this, "请给服务人员的及时性打分", "s");
                    }
                } else {

                    // The text is read only after all grades pass, and its length is checked
                    // without trimming, so a comment made only of spaces counts as content and is
                    // submitted.
                    mEvaluatContent = metEvaluate.getText().toString();
                    if (mEvaluatContent.length() > 0) {
                        serveEvaluation();
                    } else {
                        MsgToast.toast(ServeEvaluationItemActivity.this, "请输入内容后提交!", "s");
                    }
                }
            }
        });

        //过滤输入的emoj表情的TextWatcher
        metEvaluate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the character just before the cursor is examined, which is the last one
                // typed; with the cursor at position 0 the index is -1 and nothing is checked.
                int selectionIndex = metEvaluate.getSelectionStart() - 1;

                // The emoji test comes from Util and is applied to a single UTF-16 char value.
                if ((selectionIndex >= 0) && Util.isEmojiCharacter(s.charAt(selectionIndex))) {
                    Editable editable = metEvaluate.getText();
                    String content = s.toString();
                    String str = content.substring(selectionIndex, selectionIndex + 1);

                    //全角标点不删除
                    if (!"，".equals(str) && !"？".equals(str) && !"！".equals(str) && !"；".equals(str)) {
                        // Deleting inside afterTextChanged makes the watcher run again on the
                        // changed text, so the character now before the cursor is checked in turn.
                        editable.delete(selectionIndex, selectionIndex + 1);
                    }
                }
            }
        });

    }

    //切换星星图片的选中和未选中属性
    private void changeStar(int buttonType, int count) {

        // Each threshold block turns its own star on and every later star off, and higher blocks
        // then switch further stars on. Tracing count 3: block 1 lights star 1 and clears 2–5,
        // block 2 lights star 2 and clears 3–5, block 3 lights star 3 and clears 4–5, and blocks 4
        // and 5 are skipped, leaving three stars lit, grade "6" and label "6.0".
        if (buttonType == BUTTON_TYPE_FWPJ) {

            // The stored grade is twice the star count as a string, so 1 star gives "2" and 5
            // stars give "10"; a count of 0 would store "0" and change no images.
            mGradeFWPJ = count * 2 + "";

            if (count >= 1) {
                mimgOneStar1.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgOneStar2.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgOneStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgOneStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgOneStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 2) {
                mimgOneStar2.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgOneStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgOneStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgOneStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 3) {
                mimgOneStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgOneStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgOneStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 4) {
                mimgOneStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgOneStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 5) {
                mimgOneStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
            }

            // The label adds ".0" to the same doubled value, so 4 stars show "8.0".
            String s = count * 2 + "" + ".0";
            mtvEvaluateOne.setText(s);

        } else if (buttonType == BUTTON_TYPE_ZYSZ) {

            // The ZYSZ row follows the same doubling and cascade as the attitude row, writing
            // mGradeZYSZ and mtvEvaluateTwo.
            mGradeZYSZ = count * 2 + "";

            if (count >= 1) {
                mimgTwoStar1.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgTwoStar2.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgTwoStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgTwoStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgTwoStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 2) {
                mimgTwoStar2.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgTwoStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgTwoStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgTwoStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 3) {
                mimgTwoStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgTwoStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgTwoStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 4) {
                mimgTwoStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgTwoStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 5) {
                mimgTwoStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
            }

            String s = count * 2 + "" + ".0";
            mtvEvaluateTwo.setText(s);

        } else if (buttonType == BUTTON_TYPE_JSX) {

            // The timeliness row repeats the scheme for mGradeJSX and mtvEvaluateThree.
            mGradeJSX = count * 2 + "";

            if (count >= 1) {
                mimgThreeStar1.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgThreeStar2.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgThreeStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgThreeStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgThreeStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 2) {
                mimgThreeStar2.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgThreeStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgThreeStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgThreeStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 3) {
                mimgThreeStar3.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgThreeStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
                mimgThreeStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 4) {
                mimgThreeStar4.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
                mimgThreeStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_off));
            }

            if (count >= 5) {
                mimgThreeStar5.setBackground(getResources().getDrawable(R.mipmap.evaluate_on));
            }

            String s = count * 2 + "" + ".0";
            mtvEvaluateThree.setText(s);

        }
    }

    //提交评论内容
    private void serveEvaluation() {

        // The dialog shown here is closed by mCommitHandler, which runs for each outcome the
        // callback posts.
        showPro(this);

        // The anonymous checkbox maps inversely to pjlx: checked sends "0" and unchecked sends
        // "1".
        String NMPJ = "0";
        if (!isAcceptCheck) {
            NMPJ = "1";
        }

        // If createSign throws UnsupportedEncodingException, strSign stays empty and the request
        // is still sent with an empty sign field.
        String strSign = "";

        long currentTime = System.currentTimeMillis();
        String strCurrentTime = String.valueOf(currentTime);

        // The map holds the fields that are signed: it matches the form body except that the form
        // also carries appkey and sign, so appkey is not part of the signed set.
        Map<String, String> map = new HashMap<String, String>();
        map.put("khbm", mKHBM);
        map.put("khmc", mKHMC);
        map.put("nsrsbh", mNSRSBH);
        map.put("dljgbm", mDLJGBM);
        map.put("zydm", mZYDM);
        map.put("ygxm", mYGName);
        map.put("fwtd", mGradeFWPJ);
        map.put("zysz", mGradeZYSZ);
        map.put("jsx", mGradeJSX);
        map.put("plxx", mEvaluatContent);
        map.put("khpisj", mKHPJSJ);
        map.put("khpixgsj", mKHPJXGSJ);
        map.put("gsmc", mGSMC);
        map.put("pjlx", NMPJ);
        map.put("grtx", Global.global_grtx);

        // One timestamp string goes into both the map and the form, so the signed value and the
        // sent value are identical.
        map.put("timestamp", strCurrentTime);

        try {
            // The token is passed to createSign only as a "token=...&" prefix and is never sent as
            // a form field of its own.
            String strToken = "token=" + Global.global_token + "&";//最前面加上token
            strSign = SignToken.createSign(map, true, strToken);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The form fields mirror the map key for key; adding or renaming a field in one place
        // without the other makes the sent parameters differ from the signed ones.
        RequestBody body = new FormBody.Builder()
                .add("khbm", mKHBM)
                .add("khmc", mKHMC)
                .add("nsrsbh", mNSRSBH)
                .add("dljgbm", mDLJGBM)
                .add("zydm", mZYDM)
                .add("ygxm", mYGName)
                .add("fwtd", mGradeFWPJ)
                .add("zysz", mGradeZYSZ)
                .add("jsx", mGradeJSX)
                .add("plxx", mEvaluatContent)
                .add("khpisj", mKHPJSJ)
                .add("khpixgsj", mKHPJXGSJ)
                .add("gsmc", mGSMC)
                .add("pjlx", NMPJ)
                .add("grtx", Global.global_grtx)

                .add("appkey", Global.global_appkey)

                .add("timestamp", strCurrentTime)
                .add("sign", strSign)
                .build();

        // The POST goes to Constant.fwpjUrl, and enqueue returns at once, with the OkHttp
        // callbacks running on a worker thread, which is why they only post messages.
        Request request = new Request.Builder().url(Constant.fwpjUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // A transport failure posts the generic failure code, and obtainMessage leaves
                // arg1 at 0, so the handler shows the fixed failure text.
                Message msg = mCommitHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                mCommitHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // Any status other than 200 is reported as a connection error, and the body is
                    // not read in that case.
                    if (response.code() != 200) {

                        Message msg = mCommitHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCommitHandler.sendMessage(msg);

                    } else {

                        String res = response.body().string();//string.body.string不能重复调用，否则出现异常
                        JsonObject json = Util.getGsonObject(res);
                        // A body that Util.getGsonObject cannot turn into an object gives null and
                        // is treated as a generic failure.
                        if (json != null) {

                            // The "code" field is read as a string: "1" means success, "2" means
                            // the login has timed out, and anything else is treated as a failure
                            // carrying the server's message. A missing "code" makes json.get
                            // return null, and the call on it throws into the catch below.
                            String result = json.get("code").getAsString();

                            if ("1".equals(result)) {

                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_COMMIT_SUCCESS;
                                mCommitHandler.sendMessage(msg);

                            } else if ("2".equals(result)) {

                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mCommitHandler.sendMessage(msg);

                            } else {

                                // mErrorMsg is assigned before the message is sent, so the handler
                                // reads the new text when it processes arg1 2333.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCommitHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                                msg.arg1 = 2333;
                                mCommitHandler.sendMessage(msg);
                            }

                        } else {

                            Message msg = mCommitHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                            mCommitHandler.sendMessage(msg);

                        }
                    }

                } catch (Exception e) {

                    // Any exception in parsing, including a missing "message" field, ends as the
                    // generic failure toast.
                    Message msg = mCommitHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                    mCommitHandler.sendMessage(msg);

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (onGlobalLayoutListener != null) {
            // Removal uses the same listener instance that onCreate registered on the decor view's
            // tree observer.
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    //键盘弹起时监听界面变化，使评价框在键盘上方
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        //设置主界面布局的根节点
        private View rootView = null;

        @Override
        public void onGlobalLayout() {

            // The first layout pass only captures the content root and changes nothing; margin
            // adjustments start from the second pass.
            if (rootView == null) {

                rootView = findViewById(android.R.id.content);

            } else {

                //矩形对象
                Rect r = new Rect();

                //获取当前界面可视部分
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                //获取屏幕的高度
                int screenHeight = getScreenHeight();

                //此处就是软件盘的高度
                int heightDifference = screenHeight - r.bottom;
                // 边距未变时不再请求布局：否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }

                // The new bottom margin is the screen height minus the bottom of the visible
                // frame; for example, a 1920-pixel screen with the visible frame ending at 1080
                // gives 840, and a hidden keyboard brings the margin back toward 0. Both
                // layout-param branches apply that same value.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    //如果是Relativelayout一般这样处理
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    //填充新的底边距
                    p.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    p.setMargins(0, 0, 0, heightDifference);
                }

                //请求重新布局
                rootView.requestLayout();
            }
        }


        // Returns heightPixels from the default display's metrics, which the listener compares
        // with the visible frame's bottom.
        private int getScreenHeight() {
            WindowManager windowManager = getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; other keys get the default activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning true consumes Back, so the superclass handler is not called for this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
