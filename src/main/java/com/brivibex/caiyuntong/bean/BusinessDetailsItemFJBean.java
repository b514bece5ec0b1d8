/*
 * Describes one fj entry attached to a sub-item: whether a file is present, plus its fjName,
 * fjType and fjAddress strings, all empty until set.
 */
package com.brivibex.caiyuntong.bean;

public class BusinessDetailsItemFJBean {
    /**
     * False by default. Nothing in this class ties it to whether fjAddress is filled.
     */
    private boolean isHaveFile = false;
    private String fjName = "";
    private String fjType = "";
    private String fjAddress = "";

    public boolean isHaveFile() {
        return isHaveFile;
    }

    public void setHaveFile(boolean haveFile) {
        isHaveFile = haveFile;
    }

    public String getFjName() {
        return fjName;
    }

    public void setFjName(String fjName) {
        this.fjName = fjName;
    }

    public String getFjType() {
        return fjType;
    }

    public void setFjType(String fjType) {
        this.fjType = fjType;
    }

    public String getFjAddress() {
        return fjAddress;
    }

    public void setFjAddress(String fjAddress) {
        this.fjAddress = fjAddress;
    }
}
