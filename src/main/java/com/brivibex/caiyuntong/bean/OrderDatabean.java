/*
 * Holds one order's amount due, paid flag, number, service item, time and selection flag as plain
 * mutable fields. Every field is a primitive or a String, so Java serialization of the whole
 * object needs no extra handling.
 */
package com.brivibex.caiyuntong.bean;

import java.io.Serializable;

/**
 * 订单（经 Intent 传递，须可序列化）
 */
public class OrderDatabean implements Serializable {

    /**
     * Held as a double, so an amount such as 0.1 is stored as the nearest binary value rather than
     * an exact decimal.
     */
    private double money;//应缴费用
    private boolean payStates;//是否已缴费
    private String orderNumber = "";//订单编号
    private String type = "";//服务项目
    private String time = "";//时间
    /**
     * Selection state lives on the order object itself, so it travels with the object instead of
     * being tracked by list position.
     */
    private boolean choosed;//是否选中

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public boolean isPayStates() {
        return payStates;
    }

    public void setPayStates(boolean payStates) {
        this.payStates = payStates;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
