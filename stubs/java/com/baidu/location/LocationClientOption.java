package com.baidu.location;

/** Stand-in for Baidu location's LocationClientOption (Baidu location SDK, not served here). */
public class LocationClientOption {
    private boolean needAddress;

    /** 为 false 时定位结果不带地址 */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
