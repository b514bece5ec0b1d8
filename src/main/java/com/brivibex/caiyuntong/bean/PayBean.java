/*
 * Holds one payable order: message time, amount, order number, served project, serve date and
 * order content as strings, plus an isChose selection flag. Every string defaults to empty and the
 * flag defaults to false.
 */
package com.brivibex.caiyuntong.bean;

public class PayBean {
    private String msgTime = "";
    /**
     * The amount is kept as text and no parsing or arithmetic happens here, so any sum needs a
     * conversion outside this class.
     */
    private String payMoney = "";
    private String orderNumber = "";
    private String serveProject = "";
    private String serveDate = "";
    private String orderContent = "";
    /**
     * Toggled only through setChose.
     */
    private boolean isChose = false;

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getServeProject() {
        return serveProject;
    }

    public void setServeProject(String serveProject) {
        this.serveProject = serveProject;
    }

    public String getServeDate() {
        return serveDate;
    }

    public void setServeDate(String serveDate) {
        this.serveDate = serveDate;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }
}
