package com.baidu.location;

/** Stand-in for Baidu location's LocationClientOption (Baidu location SDK, not served here). */
public class LocationClientOption {
    private boolean needAddress;
    private int scanSpan;

    /** 为 false 时定位结果不带地址 */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    /** 连续定位的间隔（毫秒）；小于 1000 时每次 start 只定位一次 */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
