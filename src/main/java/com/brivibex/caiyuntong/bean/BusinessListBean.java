/*
 * Carries one row of a business list: name, order number, status, the SQ and SL time strings, the
 * BLJD string, and an int businessPlan. Every string starts empty, so a bean whose setters were
 * never called still returns non-null text.
 */
package com.brivibex.caiyuntong.bean;

public class BusinessListBean {
    private String businessName = "";
    private String orderNumber = "";
    private String businessStatus = "";
    /**
     * Both time fields are plain strings; no date parsing or ordering between them happens here.
     */
    private String businessSQTime = "";
    private String businessSLTime = "";
    private String businessBLJD = "";
    /**
     * Defaults to 0 and is stored without any bounds check.
     */
    private int businessPlan = 0;

    public String getBusinessBLJD() {
        return businessBLJD;
    }

    public void setBusinessBLJD(String businessBLJD) {
        this.businessBLJD = businessBLJD;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public int getBusinessPlan() {
        return businessPlan;
    }

    public void setBusinessPlan(int businessPlan) {
        this.businessPlan = businessPlan;
    }

    public String getBusinessStatus() {
        return businessStatus;
    }

    public void setBusinessStatus(String businessStatus) {
        this.businessStatus = businessStatus;
    }

    public String getBusinessSQTime() {
        return businessSQTime;
    }

    public void setBusinessSQTime(String businessSQTime) {
        this.businessSQTime = businessSQTime;
    }

    public String getBusinessSLTime() {
        return businessSLTime;
    }

    public void setBusinessSLTime(String businessSLTime) {
        this.businessSLTime = businessSLTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
