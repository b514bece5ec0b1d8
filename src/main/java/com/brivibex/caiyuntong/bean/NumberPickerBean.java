/*
 * Stores picker state as six int indexes, year, month and day for a start and for an end, plus
 * three flags. Indexes start at 0 and are stored exactly as set, with no range check, so negative
 * or too-large values are kept.
 */
package com.brivibex.caiyuntong.bean;

public class NumberPickerBean {

    private int yearIndex = 0;
    private int monthIndex = 0;
    private int dayIndex = 0;
    /**
     * The end indexes are independent fields. Nothing in the class compares them with the start
     * indexes, so an end before the start is accepted.
     */
    private int endYearIndex = 0;
    private int endMonthIndex = 0;
    private int endDayIndex = 0;
    /**
     * All three flags start false and are read and written only through their own getters and
     * setters.
     */
    private boolean isChoseType = false;            // 是否可以选择 类型
    private boolean isStartOrEnd = false;           // 是否是起始 还是 结束
    private boolean isEndChose = false;             // 结束是否可以选择

    public int getYearIndex() {
        return yearIndex;
    }

    public void setYearIndex(int yearIndex) {
        this.yearIndex = yearIndex;
    }

    public int getMonthIndex() {
        return monthIndex;
    }

    public void setMonthIndex(int monthIndex) {
        this.monthIndex = monthIndex;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int getEndYearIndex() {
        return endYearIndex;
    }

    public void setEndYearIndex(int endYearIndex) {
        this.endYearIndex = endYearIndex;
    }

    public int getEndMonthIndex() {
        return endMonthIndex;
    }

    public void setEndMonthIndex(int endMonthIndex) {
        this.endMonthIndex = endMonthIndex;
    }

    public int getEndDayIndex() {
        return endDayIndex;
    }

    public void setEndDayIndex(int endDayIndex) {
        this.endDayIndex = endDayIndex;
    }

    public boolean isChoseType() {
        return isChoseType;
    }

    public void setChoseType(boolean choseType) {
        isChoseType = choseType;
    }

    public boolean isStartOrEnd() {
        return isStartOrEnd;
    }

    public void setStartOrEnd(boolean startOrEnd) {
        isStartOrEnd = startOrEnd;
    }

    public boolean isEndChose() {
        return isEndChose;
    }

    public void setEndChose(boolean endChose) {
        isEndChose = endChose;
    }
}
