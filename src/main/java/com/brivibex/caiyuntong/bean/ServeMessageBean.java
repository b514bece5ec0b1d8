/*
 * Holds one service notification as nine string fields, all starting empty, which callers fill one
 * at a time through setters. The type code and type name classify the notice, and the message
 * code, content and send date describe the message itself. No field is parsed or checked, so a
 * date or code is kept exactly as the setter received it.
 */
package com.brivibex.caiyuntong.bean;

/**
 * 服务通知
 */
public class ServeMessageBean {

    private String id = "";
    private String fwtzlxdm = "";//通知类型代码
    private String fwtzlxmc = "";//通知类型名称
    private String dljgbm = "";
    private String zydm = "";
    private String khbm = "";
    private String xxbm = "";//消息编码
    private String xxnr = "";//消息内容
    private String xxfsrq = "";//发送日期

    public void setId(String id) {
        this.id = id;
    }

    public String getFwtzlxdm() {
        return fwtzlxdm;
    }

    public void setFwtzlxdm(String fwtzlxdm) {
        this.fwtzlxdm = fwtzlxdm;
    }

    public String getFwtzlxmc() {
        return fwtzlxmc;
    }

    public void setFwtzlxmc(String fwtzlxmc) {
        this.fwtzlxmc = fwtzlxmc;
    }

    public void setDljgbm(String dljgbm) {
        this.dljgbm = dljgbm;
    }

    public void setZydm(String zydm) {
        this.zydm = zydm;
    }

    public void setKhbm(String khbm) {
        this.khbm = khbm;
    }

    public String getXxbm() {
        return xxbm;
    }

    public void setXxbm(String xxbm) {
        this.xxbm = xxbm;
    }

    public String getXxnr() {
        return xxnr;
    }

    public void setXxnr(String xxnr) {
        this.xxnr = xxnr;
    }

    public String getXxfsrq() {
        return xxfsrq;
    }

    public void setXxfsrq(String xxfsrq) {
        this.xxfsrq = xxfsrq;
    }
}
