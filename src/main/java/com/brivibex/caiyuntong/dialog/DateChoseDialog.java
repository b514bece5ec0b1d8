/*
 * Full-width year-and-month picker dialog that sits at the bottom of the screen. The constructor
 * only stores the requested year and month. onCreate builds descending year and month lists, maps
 * the requested values to picker positions, and wires two CustomNumberPicker listeners that record
 * the selected position. getYear and getMonth turn those positions back into numbers through the
 * integer lists, so they only give real choices after onCreate has run.
 */
package com.brivibex.caiyuntong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.CustomNumberPicker;

import java.util.ArrayList;

public class DateChoseDialog extends Dialog implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

    private Context mContext;
    private int mYear = 0;
    private ArrayList<String> mYearList;
    /**
     * Parallel to mYearList: the same index gives the year number and its label.
     */
    private ArrayList<Integer> mIntYearList;
    /**
     * Position in mIntYearList, not a year. It tracks the year picker's value, which runs from 0
     * to the list size minus 1.
     */
    private int mYearIndex = 0;

    private int mMonth = 0;
    private ArrayList<String> mMonthList;
    private ArrayList<Integer> mIntMonthList;
    private int mMonthIndex = 0;

    public DateChoseDialog(Context mContext, int themeResId, int setYear, int setMonth) {
        super(mContext, themeResId);

        this.mContext = mContext;
        this.mYear = setYear;
        this.mMonth = setMonth;
    }

    /**
     * Returns 1970 until onCreate has filled the list. After that it returns the year at the
     * current picker position.
     */
    public Integer getYear() {
        if (mIntYearList != null && mIntYearList.size() > 0) {
            return mIntYearList.get(mYearIndex);
        } else return 1970;
    }

    /**
     * Works like getYear, with 1 as the fallback month.
     */
    public Integer getMonth() {
        if (mIntMonthList != null && mIntMonthList.size() > 0) {
            return mIntMonthList.get(mMonthIndex);
        } else return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date);

        mIntYearList = new ArrayList<>();
        mIntMonthList = new ArrayList<>();

        CustomNumberPicker numberYear = findViewById(R.id.yjsf_number_year);
        CustomNumberPicker numberMonth = findViewById(R.id.yjsf_number_month);

        mYearList = new ArrayList<>();
        // Years run downward from Util.getYear() to 1970, so index 0 is the newest year and a
        // requested year k below the top lands at index k. A requested year outside this range
        // leaves mYearIndex at 0.
        for (int i = Util.getYear(); i >= 1970; i--) {
            mIntYearList.add(i);
            mYearList.add(i + "年");

            if (i == mYear) {
                mYearIndex = mYearList.size() - 1;
            }
        }

        mMonthList = new ArrayList<>();
        // Months are listed 12 down to 1, so month m sits at index 12 − m; for example, month 3 is
        // position 9.
        for (int i = 12; i >= 1; i--) {
            mIntMonthList.add(i);
            mMonthList.add(i + "月份");

            if (i == mMonth) {
                mMonthIndex = mMonthList.size() - 1;
            }
        }

        // 年份
        String[] years = new String[mYearList.size()];
        mYearList.toArray(years);
        numberYear.setDisplayedValues(years);
        numberYear.setMinValue(0);
        // Picker values are list positions, the same indices that getYear reads.
        numberYear.setMaxValue(mYearList.size() - 1);
        numberYear.setValue(mYearIndex);
        numberYear.setNumberPickerDividerColor(numberYear);
        numberYear.setNumberPickerDividerHight(numberYear);
        // Only the position is stored here; getYear converts it to a year when asked.
        numberYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mYearIndex = newVal;
            }
        });

        // 月份
        String[] months = new String[mMonthList.size()];
        mMonthList.toArray(months);
        numberMonth.setDisplayedValues(months);
        numberMonth.setMinValue(0);
        // 11 fits the twelve month entries, positions 0 to 11.
        numberMonth.setMaxValue(11);
        numberMonth.setValue(mMonthIndex);
        numberMonth.setNumberPickerDividerColor(numberMonth);
        numberMonth.setNumberPickerDividerHight(numberMonth);
        numberMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMonthIndex = newVal;
            }
        });

        Window window = this.getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();
        //得到当前屏幕的宽度和高度
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        // Sets the width in pixels to the display width and the gravity to bottom, so once
        // setAttributes applies them the dialog spans the screen at its lower edge.
        wl.width = dm.widthPixels;//宽度全屏

        wl.gravity = Gravity.BOTTOM;

        window.setAttributes(wl);
    }


    @Override
    public String format(int value) {
        // Pads one-digit values with a leading zero: 7 becomes "07", while 12 stays "12".
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

        // Each scroll state ends in a bare break, so scrolling does nothing here. Selection state
        // changes only through the listeners set in onCreate.
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }
}
