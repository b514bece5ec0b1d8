/*
 * Holds one line of a spending breakdown as two strings, a month label and an amount. The amount
 * stays text, so no arithmetic is done on it here.
 */
package com.brivibex.caiyuntong.bean;

/**
 * 消费统计明细
 */
public class XFTJItemBean {

    private String itemName = "";//明细月份
    private String itemMoney = "";//明细金额

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemMoney() {
        return itemMoney;
    }

    public void setItemMoney(String itemMoney) {
        this.itemMoney = itemMoney;
    }
}
