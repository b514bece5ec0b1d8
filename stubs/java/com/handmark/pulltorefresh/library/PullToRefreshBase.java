/*
 * Pulling only shows or hides a text header with the pull, release or refreshing label and nothing
 * slides, unlike the handmark library, which moves its header with the finger and scrolls it back
 * on onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshBase (not served here): a
 * vertical container with a label row above the refreshable view. Pulled down at the top (mode
 * permitting) it shows the pull / release label; released far enough it shows the refreshing label
 * and calls onPullDownToRefresh until onRefreshComplete. Children declared in a layout go into
 * the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes exist in this stub, unlike the library, which also has PULL_FROM_END, BOTH
     * and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * This stub never calls onPullUpToRefresh, since it has no pull-from-end mode.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 提示文字 */
    public class LoadingLayoutProxy {

        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedText.setText(label);
            mLastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }

        public void setPullLabel(CharSequence label) {
            mPullLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            mRefreshingLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            mReleaseLabel = label;
        }
    }

    private T mRefreshableView;
    private LinearLayout mHeader;
    private TextView mHeaderText;
    private TextView mLastUpdatedText;
    private LoadingLayoutProxy mProxy = new LoadingLayoutProxy();
    private CharSequence mPullLabel = "";
    private CharSequence mRefreshingLabel = "";
    private CharSequence mReleaseLabel = "";
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mPulling;
    private boolean mRefreshing;
    private float mStartY;
    private int mTouchSlop;
    /** 下拉超过这个距离松手即刷新 */
    private float mReleaseDistance;

    /**
     * No mode or other setting is read from attrs here, unlike the library, which reads its ptr
     * attributes such as ptrMode from the layout.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseDistance = 60 * getResources().getDisplayMetrics().density;
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderText = new TextView(context);
        mLastUpdatedText = new TextView(context);
        mLastUpdatedText.setVisibility(GONE);
        mHeader.addView(mHeaderText);
        mHeader.addView(mLastUpdatedText);
        mHeader.setVisibility(GONE);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新的视图已在顶部 */
    protected abstract boolean isReadyForPullStart();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return mProxy;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            mPulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            checkPullStart(ev);
        }
        return mPulling;
    }

    /** 在顶部向下拉过 touch slop 即开始下拉 */
    private void checkPullStart(MotionEvent ev) {
        if (!mPulling && ev.getY() - mStartY > mTouchSlop && isReadyForPullStart()) {
            mPulling = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 内容没有接收的触摸也由这里处理
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        boolean farEnough = ev.getY() - mStartY >= mReleaseDistance;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(ev);
                if (mPulling) {
                    mHeaderText.setText(farEnough ? mReleaseLabel : mPullLabel);
                    mHeader.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling && farEnough && ev.getAction() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    mHeaderText.setText(mRefreshingLabel);
                    if (mListener != null) {
                        mListener.onPullDownToRefresh(this);
                    }
                } else {
                    mHeader.setVisibility(GONE);
                }
                mPulling = false;
                break;
        }
        return true;
    }
}
