/*
 * Holds one business entry: name, step, step status and its code as strings, an int color index,
 * and a list of BusinessDetailsSubItemBean entries. String fields start empty and colorIndex
 * starts at 0, so an unset bean reads as blank rather than null.
 */
package com.brivibex.caiyuntong.bean;

import java.util.List;

public class BusinessDetailsBean {
    private String businessName = "";                  // 业务名称
    private String businessStep = "";                  // 业务步骤
    private String businessStepStatus = "";                  // 步骤状态
    private String businessStepStatusDM = "";                  // 代码
    /**
     * Stored as given with no range check; 0 until set.
     */
    private int colorIndex = 0;

    public String getBusinessStepStatusDM() {
        return businessStepStatusDM;
    }

    public void setBusinessStepStatusDM(String businessStepStatusDM) {
        this.businessStepStatusDM = businessStepStatusDM;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Stays null until setSubItemList is called. getSubItemList returns the same list object that
     * was stored, so changes made to that list show through the bean.
     */
    private List<BusinessDetailsSubItemBean> subItemList = null;

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessStep() {
        return businessStep;
    }

    public void setBusinessStep(String businessStep) {
        this.businessStep = businessStep;
    }

    public List<BusinessDetailsSubItemBean> getSubItemList() {
        return subItemList;
    }

    public void setSubItemList(List<BusinessDetailsSubItemBean> subItemList) {
        this.subItemList = subItemList;
    }

    public String getBusinessStepStatus() {
        return businessStepStatus;
    }

    public void setBusinessStepStatus(String businessStepStatus) {
        this.businessStepStatus = businessStepStatus;
    }
}
