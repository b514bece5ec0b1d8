/*
 * Turns an axis tick value into a label by truncating it to an index into the given list, so 2.0
 * or 2.9 gives the third string; an index outside the list gives an empty label.
 */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * X 轴文字：第 i 个刻度显示列表中的第 i 个字符串（月份或季度）
 */
public class CustomXValueFormatter implements IAxisValueFormatter {

    private List<String> mList;

    public CustomXValueFormatter(List<String> list) {
        this.mList = list;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = (int) value;
        // 列表之外的刻度不显示文字
        if (index < 0 || index >= mList.size()) {
            return "";
        }
        return mList.get(index);
    }
}
