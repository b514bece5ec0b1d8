/*
 * Holds one account the user can switch to: id, company name, login account, sub-account, user
 * name, taxpayer number, customer code and registration date, all as strings that start empty.
 * Instances are built only through setters. There is no value constructor and no equality method,
 * so two beans with the same fields are still distinct objects.
 */
package com.brivibex.caiyuntong.bean;

/**
 * 子账户 / 可切换的账户
 */
public class SubCompanyBean {

    private String id = "";
    private String companyName = "";//公司名称
    private String dlzh = "";//登录账号
    /**
     * This sub-account value is what the account-picker rows show after the account label.
     */
    private String dlzzh = "";//登录子账号
    private String yhmc = "";//用户名称
    private String nsrsbh = "";//纳税人识别号
    private String khbm = "";//客户编码
    private String zcrq = "";//注册日期

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDlzh() {
        return dlzh;
    }

    public void setDlzh(String dlzh) {
        this.dlzh = dlzh;
    }

    public String getDlzzh() {
        return dlzzh;
    }

    public void setDlzzh(String dlzzh) {
        this.dlzzh = dlzzh;
    }

    public String getYhmc() {
        return yhmc;
    }

    public void setYhmc(String yhmc) {
        this.yhmc = yhmc;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getKhbm() {
        return khbm;
    }

    public void setKhbm(String khbm) {
        this.khbm = khbm;
    }

    public void setZcrq(String zcrq) {
        this.zcrq = zcrq;
    }
}
