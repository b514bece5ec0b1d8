/*
 * Keeps the running Application in a static field when it is created, builds the shared
 * LocationService from the application context and initialises EaseUI, so other screens can reach
 * both through getInstance().
 */
package com.brivibex.caiyuntong;

import android.app.Application;

import com.brivibex.caiyuntong.service.LocationService;
import com.hyphenate.easeui.EaseUI;

public class MyApplication extends Application {

    private static MyApplication instance;

    // 定位服务，FragmentHome 使用
    public LocationService locationService;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locationService = new LocationService(getApplicationContext());
        // 环信通知需要 Context
        EaseUI.getInstance().init(this);
    }
}
