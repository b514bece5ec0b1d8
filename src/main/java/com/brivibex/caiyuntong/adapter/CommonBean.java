/*
 * A selection option with a display name and a code. Both start as empty strings, so the getters
 * return null only if a setter was given null.
 */
package com.brivibex.caiyuntong.adapter;

/**
 * 通用选择项：名称和编码
 */
public class CommonBean {

    private String name = "";//名称
    private String BM = "";//编码

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBM() {
        return BM;
    }

    public void setBM(String BM) {
        this.BM = BM;
    }
}
