/*
 * Holds one group of a spending summary. It keeps display strings, the group's item beans, and two
 * Android resource IDs for the group's background. The strings default to "" and the item list to
 * null, and every setter stores its argument unchanged.
 */
package com.brivibex.caiyuntong.bean;

import com.brivibex.caiyuntong.R;

import java.util.List;

public class XFTJBean {

    private String groupName = "";//消费名称
    private String groupPercentage = "";//消费比例
    private String groupMoney = "";//消费金额

    private String allMoney = "";//总金额
    private String FYLX = "";//费用类型

    /**
     * This stays null until setItemList is called, so check it before iterating. The getter
     * returns the same reference the setter received.
     */
    private List<XFTJItemBean> itemList = null;

    /**
     * This is a drawable resource ID, not a loaded image.
     */
    private int imgBackground = R.mipmap.xftj_group_bg1;
    /**
     * This is a color resource ID, so it must be resolved through Resources before it can be used
     * as an actual color.
     */
    private int imgBackgroundColor = R.color.green_two;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPercentage() {
        return groupPercentage;
    }

    public void setGroupPercentage(String groupPercentage) {
        this.groupPercentage = groupPercentage;
    }

    public String getGroupMoney() {
        return groupMoney;
    }

    public void setGroupMoney(String groupMoney) {
        this.groupMoney = groupMoney;
    }

    public List<XFTJItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<XFTJItemBean> itemList) {
        this.itemList = itemList;
    }

    public int getImgBackground() {
        return imgBackground;
    }

    public void setImgBackground(int imgBackground) {
        this.imgBackground = imgBackground;
    }

    public int getImgBackgroundColor() {
        return imgBackgroundColor;
    }

    public void setImgBackgroundColor(int imgBackgroundColor) {
        this.imgBackgroundColor = imgBackgroundColor;
    }

    public String getFYLX() {
        return FYLX;
    }

    public void setFYLX(String FYLX) {
        this.FYLX = FYLX;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }
}
