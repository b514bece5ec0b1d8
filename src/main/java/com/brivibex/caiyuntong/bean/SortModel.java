/*
 * Holds one city entry for a list grouped by first letter: display name, address code, province
 * code, province name and sort letter. All five fields are strings that start empty. Nothing here
 * computes sortLetters, so it stays empty until a caller sets it.
 */
package com.brivibex.caiyuntong.bean;

/**
 * 城市（按拼音首字母排序）
 */
public class SortModel {

    private String name = "";//名称
    private String DZDM = "";//地址代码
    private String SFDM = "";//省份代码
    private String SFMC = "";//省份名称
    private String sortLetters = "";//首字母

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDZDM() {
        return DZDM;
    }

    public void setDZDM(String DZDM) {
        this.DZDM = DZDM;
    }

    public String getSFDM() {
        return SFDM;
    }

    public void setSFDM(String SFDM) {
        this.SFDM = SFDM;
    }

    public String getSFMC() {
        return SFMC;
    }

    public void setSFMC(String SFMC) {
        this.SFMC = SFMC;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
