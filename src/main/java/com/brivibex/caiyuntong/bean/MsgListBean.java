/*
 * Holds one message list row: eight string fields, among them TZTGID, TZTGBT, TZTGNR, nr and the
 * tv-prefixed display texts, plus an isRead flag. Strings start empty and isRead starts false, so
 * a fresh bean counts as unread.
 */
package com.brivibex.caiyuntong.bean;

public class MsgListBean {
    private String tvContent = "";
    private String tvJJ = "";
    private String tvXTXX = "";
    private String tvTime = "";
    /**
     * Held as text, not as a number.
     */
    private String TZTGID = "";
    private String TZTGBT = "";
    private String nr = "";
    private String TZTGNR = "";
    /**
     * Changed only through setRead. The bean keeps no link to any other stored copy, so marking it
     * read changes this object alone.
     */
    private boolean isRead = false;

    public String getTvContent() {
        return tvContent;
    }

    public void setTvContent(String tvContent) {
        this.tvContent = tvContent;
    }

    public String getTvXTXX() {
        return tvXTXX;
    }

    public void setTvXTXX(String tvXTXX) {
        this.tvXTXX = tvXTXX;
    }

    public String getTvTime() {
        return tvTime;
    }

    public void setTvTime(String tvTime) {
        this.tvTime = tvTime;
    }

    public String getTvJJ() {
        return tvJJ;
    }

    public void setTvJJ(String tvJJ) {
        this.tvJJ = tvJJ;
    }

    public String getTZTGID() {
        return TZTGID;
    }

    public void setTZTGID(String TZTGID) {
        this.TZTGID = TZTGID;
    }

    public String getTZTGBT() {
        return TZTGBT;
    }

    public void setTZTGBT(String TZTGBT) {
        this.TZTGBT = TZTGBT;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getTZTGNR() {
        return TZTGNR;
    }

    public void setTZTGNR(String TZTGNR) {
        this.TZTGNR = TZTGNR;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
