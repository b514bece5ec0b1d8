/*
 * Subclasses put the click action in onNoDoubleClick, and onClick filters calls using the
 * elapsed-time clock.
 */
package com.brivibex.caiyuntong.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：同一监听器在 MIN_CLICK_DELAY_TIME 毫秒内只响应第一次点击
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus the delay lets the very first click pass even when elapsedRealtime is
     * below 1000 ms.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        // After a click at 1000 ms, a click at 1500 ms is dropped and a click at 2000 ms passes.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
