/*
 * Holds one sub-entry of a BusinessDetailsBean: time and date strings, a current-step flag,
 * content text, and an optional list of BusinessDetailsItemFJBean entries.
 */
package com.brivibex.caiyuntong.bean;

import java.util.List;

public class BusinessDetailsSubItemBean {
    private String subTime = "";                  // 子提交时间
    /**
     * Kept separate from subTime; both default to an empty string.
     */
    private String subDate = "";
    private boolean isCurrentStep = false;                  // 是否是当前的步骤
    private String subContent = "";                  // 内容
    /**
     * Null until setmFJList is called, so a sub-item without entries has no list at all rather
     * than an empty one.
     */
    private List<BusinessDetailsItemFJBean> mFJList = null;

    public String getSubTime() {
        return subTime;
    }

    public void setSubTime(String subTime) {
        this.subTime = subTime;
    }

    public String getSubDate() {
        return subDate;
    }

    public void setSubDate(String subDate) {
        this.subDate = subDate;
    }

    public boolean isCurrentStep() {
        return isCurrentStep;
    }

    public void setCurrentStep(boolean currentStep) {
        isCurrentStep = currentStep;
    }

    public String getSubContent() {
        return subContent;
    }

    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }

    public List<BusinessDetailsItemFJBean> getmFJList() {
        return mFJList;
    }

    public void setmFJList(List<BusinessDetailsItemFJBean> mFJList) {
        this.mFJList = mFJList;
    }
}
