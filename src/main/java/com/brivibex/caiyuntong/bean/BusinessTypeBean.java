/*
 * Describes one selectable business type: its display text, its DM code, the FYZK, SJSF and SFBZ
 * strings, and an isChose flag that marks a chosen entry.
 */
package com.brivibex.caiyuntong.bean;

public class BusinessTypeBean {

    private String businessType = "";
    private String businessTypeDM = "";
    private String FYZK = "";
    private String SJSF = "";
    private String SFBZ = "";
    /**
     * Starts false and is written through setChose. This class does not clear the flag on other
     * instances, so keeping only one type chosen at a time is not enforced here.
     */
    private boolean isChose = false;

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }

    public String getBusinessTypeDM() {
        return businessTypeDM;
    }

    public void setBusinessTypeDM(String businessTypeDM) {
        this.businessTypeDM = businessTypeDM;
    }

    public String getFYZK() {
        return FYZK;
    }

    public void setFYZK(String FYZK) {
        this.FYZK = FYZK;
    }

    public String getSJSF() {
        return SJSF;
    }

    public void setSJSF(String SJSF) {
        this.SJSF = SJSF;
    }

    public String getSFBZ() {
        return SFBZ;
    }

    public void setSFBZ(String SFBZ) {
        this.SFBZ = SFBZ;
    }
}
