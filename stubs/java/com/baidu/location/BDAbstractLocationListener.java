package com.baidu.location;

/** Stand-in for Baidu location's BDAbstractLocationListener (Baidu location SDK, not served here). */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
