/*
 * Holds one service staff member as six string fields that start empty, so any field that was
 * never set reads back as an empty string rather than null. Callers fill it through setters. No
 * setter checks or trims its input, so a null passed in is stored and returned as null.
 */
package com.brivibex.caiyuntong.bean;

/**
 * 服务人员（头像默认""，不为null）
 */
public class PersonalBean {

    private String khbm = "";
    private String dljgbm = "";
    private String zydm = "";//职员代码
    private String imgLogo = "";//头像
    private String personalName = "";//姓名
    private String personalPosition = "";//职位

    public void setKhbm(String khbm) {
        this.khbm = khbm;
    }

    public void setDljgbm(String dljgbm) {
        this.dljgbm = dljgbm;
    }

    public String getZydm() {
        return zydm;
    }

    public void setZydm(String zydm) {
        this.zydm = zydm;
    }

    public String getImgLogo() {
        return imgLogo;
    }

    public void setImgLogo(String imgLogo) {
        this.imgLogo = imgLogo;
    }

    public String getPersonalName() {
        return personalName;
    }

    public void setPersonalName(String personalName) {
        this.personalName = personalName;
    }

    public String getPersonalPosition() {
        return personalPosition;
    }

    public void setPersonalPosition(String personalPosition) {
        this.personalPosition = personalPosition;
    }
}
