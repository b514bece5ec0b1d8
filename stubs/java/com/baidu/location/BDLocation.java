package com.baidu.location;

/** Stand-in for Baidu location's BDLocation (Baidu location SDK, not served here): one location fix. */
public class BDLocation {
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /**
     * Set only from this package; Baidu's BDLocation also has public setters such as setLatitude.
     */
    int locType = TypeServerError;
    double latitude;
    double longitude;
    String cityCode;
    String province;
    String city;
    String district;
    String street;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** 城市、区县、街道连成的地址，没有地址时为 null */
    public String getAddrStr() {
        return city == null ? null : city + district + street;
    }
}
