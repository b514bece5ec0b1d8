/*
 * Base for the app's screens. It registers each activity in CoreUtils from onCreate until
 * onDestroy. It holds one lazily created progress dialog, shown with showPro and hidden with
 * closePro. It closes the screen on a left-to-right swipe unless a subclass returns false from
 * enableSliding.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.util.CoreUtils;

/**
 * 所有界面的基类：加载对话框、右滑关闭、打开中界面的登记（CoreUtils）
 */
public class BaseActivity extends FragmentActivity {

    private ProgressBarDialog mProgress;
    private boolean mSliding;
    private float mDownX;
    private float mDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreUtils.addActivity(this);
        // enableSliding is read only here, so an override must give its answer at creation; later
        // changes are not seen.
        mSliding = enableSliding();
    }

    /**
     * 是否允许从左向右滑动关闭界面，创建时询问一次
     */
    protected boolean enableSliding() {
        return true;
    }

    /**
     * 从左向右滑过屏幕宽度的三分之一（且以横向为主）时关闭界面
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSliding) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getRawX() - mDownX;
                    float dy = Math.abs(ev.getRawY() - mDownY);
                    // Needs rightward travel over a third of the screen width and vertical drift
                    // under half that travel. On a 1080-px screen, a 400-px swipe passes only if
                    // dy is below 200. The event still goes on to super, so child views also
                    // receive the touch.
                    if (dx > getResources().getDisplayMetrics().widthPixels / 3f && dy < dx / 2) {
                        finish();
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showPro(Context context) {
        if (mProgress == null) {
            // Built with the first context passed and reused by later calls.
            mProgress = new ProgressBarDialog(context, R.style.CustomDialog);
        }
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
    }

    public void closePro() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away.
        closePro();
        CoreUtils.removeActivity(this);
        super.onDestroy();
    }
}
