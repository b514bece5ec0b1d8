/*
 * Holds one message detail record as a flat set of strings. Every field starts as "" and each
 * setter stores its argument unchanged with no checks, so a getter returns "" until set and
 * afterwards whatever was last passed, null included. Fields fall into groups by name suffix (_01,
 * _02, _03, _05, _07 and _TXBZ). The class does not link the groups or need any order of calls.
 */
package com.brivibex.caiyuntong.bean;

public class ServeMessageDetailsBean {
    /**
     * This is the only camel-case field and sits outside the suffixed groups. Like the rest, it
     * defaults to "" rather than null.
     */
    private String msgXxfsrq = "";

    /**
     * The five fields ending in _01 share only their suffix, so each one must be set on its own.
     */
    private String GJRQ_01 = "";
    private String GJNR_01 = "";
    private String XCGJRQ_01 = "";
    private String XCGJR_01 = "";
    private String XCGJSX_01 = "";

    /**
     * The _02 group has two fields, both defaulting to "".
     */
    private String PGJS_MC_02 = "";
    private String YGXM_02 = "";

    /**
     * The _03 group holds five values as raw text. Any date or amount formatting is left to
     * whoever fills and reads them.
     */
    private String FWQXQ_03 = "";
    private String FWQXZ_03 = "";
    private String QYRQ_03 = "";
    private String SFXM_MC_03 = "";
    private String FKFS_MC_03 = "";

    /**
     * The six _05 fields are plain strings too, so this class never parses or adds up the amounts.
     */
    private String SFNF_05 = "";
    private String SFXM_MC_05 = "";
    private String SFSJ_05 = "";
    private String YSK_05 = "";
    private String SJSK_05 = "";
    private String QTSF_05 = "";

    /**
     * The _07 group has five more raw strings with empty defaults.
     */
    private String ZSXM_MC_07 = "";
    private String SBZQ_MC_07 = "";
    private String BSQ_07 = "";
    private String BSR_07 = "";
    private String SKJE_07 = "";

    /**
     * The three _TXBZ fields carry no numeric suffix and are set independently of the other
     * groups.
     */
    private String XJLLB_TXBZ = "";
    private String LRB_TXBZ = "";
    private String ZCFZB_TXBZ = "";


    /**
     * Each field has one getter/setter pair. The setter replaces the value without validation.
     */
    public String getMsgXxfsrq() {
        return msgXxfsrq;
    }

    public void setMsgXxfsrq(String msgXxfsrq) {
        this.msgXxfsrq = msgXxfsrq;
    }

    public String getXCGJRQ_01() {
        return XCGJRQ_01;
    }

    public void setXCGJRQ_01(String XCGJRQ_01) {
        this.XCGJRQ_01 = XCGJRQ_01;
    }


    public String getGJRQ_01() {
        return GJRQ_01;
    }

    public void setGJRQ_01(String GJRQ_01) {
        this.GJRQ_01 = GJRQ_01;
    }

    public String getXCGJR_01() {
        return XCGJR_01;
    }

    public void setXCGJR_01(String XCGJR_01) {
        this.XCGJR_01 = XCGJR_01;
    }

    public String getGJNR_01() {
        return GJNR_01;
    }

    public void setGJNR_01(String GJNR_01) {
        this.GJNR_01 = GJNR_01;
    }

    public String getXCGJSX_01() {
        return XCGJSX_01;
    }

    public void setXCGJSX_01(String XCGJSX_01) {
        this.XCGJSX_01 = XCGJSX_01;
    }


    public String getPGJS_MC_02() {
        return PGJS_MC_02;
    }

    public void setPGJS_MC_02(String PGJS_MC_02) {
        this.PGJS_MC_02 = PGJS_MC_02;
    }

    public String getYGXM_02() {
        return YGXM_02;
    }

    public void setYGXM_02(String YGXM_02) {
        this.YGXM_02 = YGXM_02;
    }

    public String getFWQXQ_03() {
        return FWQXQ_03;
    }

    public void setFWQXQ_03(String FWQXQ_03) {
        this.FWQXQ_03 = FWQXQ_03;
    }

    public String getFWQXZ_03() {
        return FWQXZ_03;
    }

    public void setFWQXZ_03(String FWQXZ_03) {
        this.FWQXZ_03 = FWQXZ_03;
    }

    public String getQYRQ_03() {
        return QYRQ_03;
    }

    public void setQYRQ_03(String QYRQ_03) {
        this.QYRQ_03 = QYRQ_03;
    }

    public String getSFXM_MC_03() {
        return SFXM_MC_03;
    }

    public void setSFXM_MC_03(String SFXM_MC_03) {
        this.SFXM_MC_03 = SFXM_MC_03;
    }

    public String getFKFS_MC_03() {
        return FKFS_MC_03;
    }

    public void setFKFS_MC_03(String FKFS_MC_03) {
        this.FKFS_MC_03 = FKFS_MC_03;
    }

    public String getSFNF_05() {
        return SFNF_05;
    }

    public void setSFNF_05(String SFNF_05) {
        this.SFNF_05 = SFNF_05;
    }

    public String getSFXM_MC_05() {
        return SFXM_MC_05;
    }

    public void setSFXM_MC_05(String SFXM_MC_05) {
        this.SFXM_MC_05 = SFXM_MC_05;
    }

    public String getSFSJ_05() {
        return SFSJ_05;
    }

    public void setSFSJ_05(String SFSJ_05) {
        this.SFSJ_05 = SFSJ_05;
    }

    public String getYSK_05() {
        return YSK_05;
    }

    public void setYSK_05(String YSK_05) {
        this.YSK_05 = YSK_05;
    }

    public String getSJSK_05() {
        return SJSK_05;
    }

    public void setSJSK_05(String SJSK_05) {
        this.SJSK_05 = SJSK_05;
    }

    public String getQTSF_05() {
        return QTSF_05;
    }

    public void setQTSF_05(String QTSF_05) {
        this.QTSF_05 = QTSF_05;
    }

    public String getZSXM_MC_07() {
        return ZSXM_MC_07;
    }

    public void setZSXM_MC_07(String ZSXM_MC_07) {
        this.ZSXM_MC_07 = ZSXM_MC_07;
    }

    public String getSBZQ_MC_07() {
        return SBZQ_MC_07;
    }

    public void setSBZQ_MC_07(String SBZQ_MC_07) {
        this.SBZQ_MC_07 = SBZQ_MC_07;
    }

    public String getBSQ_07() {
        return BSQ_07;
    }

    public void setBSQ_07(String BSQ_07) {
        this.BSQ_07 = BSQ_07;
    }

    public String getBSR_07() {
        return BSR_07;
    }

    public void setBSR_07(String BSR_07) {
        this.BSR_07 = BSR_07;
    }

    public String getSKJE_07() {
        return SKJE_07;
    }

    public void setSKJE_07(String SKJE_07) {
        this.SKJE_07 = SKJE_07;
    }

    public String getXJLLB_TXBZ() {
        return XJLLB_TXBZ;
    }

    public void setXJLLB_TXBZ(String XJLLB_TXBZ) {
        this.XJLLB_TXBZ = XJLLB_TXBZ;
    }

    public String getLRB_TXBZ() {
        return LRB_TXBZ;
    }

    public void setLRB_TXBZ(String LRB_TXBZ) {
        this.LRB_TXBZ = LRB_TXBZ;
    }

    public String getZCFZB_TXBZ() {
        return ZCFZB_TXBZ;
    }

    public void setZCFZB_TXBZ(String ZCFZB_TXBZ) {
        this.ZCFZB_TXBZ = ZCFZB_TXBZ;
    }
}
