/*
 * Holds one contract entry for display: its number, time and content. All three are strings that
 * start empty, so a fresh instance returns empty strings rather than null from every getter.
 */
package com.brivibex.caiyuntong.bean;

/**
 * 合同
 */
public class ContractListBean {

    private String contractNumber = "";//合同编号
    private String time = "";//时间
    private String content = "";//内容

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
