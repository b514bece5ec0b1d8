/*
 * Holds four string fields for one contact, ZYDM, YDDH, YGTX and ZYXM. Each starts as an empty
 * string and is exposed through plain getters and setters with no validation.
 */
package com.brivibex.caiyuntong.bean;

public class ContactsBean {
    private String ZYDM = "";
    private String YDDH = "";
    private String YGTX = "";
    private String ZYXM = "";

    public String getZYDM() {
        return ZYDM;
    }

    public void setZYDM(String ZYDM) {
        this.ZYDM = ZYDM;
    }

    public String getYDDH() {
        return YDDH;
    }

    public void setYDDH(String YDDH) {
        this.YDDH = YDDH;
    }

    public String getYGTX() {
        return YGTX;
    }

    public void setYGTX(String YGTX) {
        this.YGTX = YGTX;
    }

    public String getZYXM() {
        return ZYXM;
    }

    public void setZYXM(String ZYXM) {
        this.ZYXM = ZYXM;
    }
}
