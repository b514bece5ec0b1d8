/*
 * Watches global layout of the activity's content view and compares the visible window height with
 * the previous one to detect the soft keyboard. A drop of more than a quarter of the root height
 * counts as the keyboard being up and is reported to the activity. Otherwise the web view is sized
 * to the visible height minus its top offset. That offset is measured once, on the first layout
 * without the keyboard, and reused afterwards.
 */
package com.brivibex.caiyuntong.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.WebViewActivity;

/**
 * 沉浸式界面下软键盘弹出时 adjustResize 不起作用（Android issue 5497）。
 * 监听可见区域变化：键盘弹出时让网页上移（webAboutMeUp），收起时移回（webAboutMeDown），
 * 并把网页高度固定为可用高度减去网页上方（标题栏）的高度（setWebHeight）
 */
public class AndroidBug5497Workaround {

    /**
     * The new instance is kept alive by the layout listener it registers, so the caller does not
     * need to hold a reference.
     */
    public static void assistActivity(WebViewActivity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private WebViewActivity mActivity;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private boolean isKeyboardUp;
    private int mVisibleTop;
    private int mWebTop = -1; // 首次布局时网页顶部到可见区域顶部的距离

    private AndroidBug5497Workaround(WebViewActivity activity) {
        mActivity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Only height changes act, so repeated layouts at the same height are ignored.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // For example, with a root height of 2000, a visible height of 1200 gives a difference
            // of 800, which exceeds 500, so the keyboard counts as up. A visible height of 1900
            // gives 100 and falls through to the else branch.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出
                isKeyboardUp = true;
                mActivity.webAboutMeUp(heightDifference);
            } else {
                // 键盘收起（或首次布局）
                if (isKeyboardUp) {
                    isKeyboardUp = false;
                    mActivity.webAboutMeDown();
                }
                if (mWebTop < 0) {
                    int[] location = new int[2];
                    mActivity.findViewById(R.id.about_me_webview).getLocationOnScreen(location);
                    // Clamped at 0, so a web view starting above the visible top gives no negative
                    // offset.
                    mWebTop = Math.max(0, location[1] - mVisibleTop);
                }
                mActivity.setWebHeight(usableHeightNow - mWebTop);
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Stored as a side effect, so the web view offset above is measured from the visible
        // frame's top.
        mVisibleTop = r.top;
        return r.bottom - r.top;
    }
}
