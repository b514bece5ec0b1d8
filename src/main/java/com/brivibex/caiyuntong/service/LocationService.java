/*
 * Wraps one location client and applies a default option at construction that requests addresses
 * and a 3000 ms scan span. Listeners should be registered before start. setLocationOption replaces
 * the client's option without touching mOption, so getDefaultLocationClientOption keeps returning
 * the original while getOption reflects the replacement.
 */
package com.brivibex.caiyuntong.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位的封装，整个应用共用一个（MyApplication.locationService）
 */
public class LocationService {

    private final LocationClient client;
    /**
     * Built before the client, so the option is complete when setLocOption first runs.
     */
    private final LocationClientOption mOption = new LocationClientOption();

    public LocationService(Context context) {
        mOption.setIsNeedAddress(true);
        mOption.setScanSpan(3000);
        client = new LocationClient(context);
        client.setLocOption(mOption);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    /**
     * 默认配置：需要地址信息，每 3 秒定位一次直到 stop
     */
    public LocationClientOption getDefaultLocationClientOption() {
        return mOption;
    }

    /**
     * 当前使用的配置
     */
    public LocationClientOption getOption() {
        return client.getLocOption();
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
