/*
 * Full-width dialog at the bottom of the screen for picking a year and a period within it; a type
 * code chooses which set of period labels is shown. The constructor stores the requested year, a
 * zero-based period position and the type. onCreate builds the year list, picks the label array
 * from Constant by type, then sets both pickers' start positions and listeners that record each
 * position. getYear and getQuarter map those positions back to values and return fixed defaults
 * before onCreate.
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

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.CustomNumberPicker;

import java.util.ArrayList;

public class QuarterDialog extends Dialog implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

    private Context mContext;
    /**
     * Type code: "002" selects Constant.YJSF_JB labels and "003" selects Constant.YJSF_BNB.
     */
    private String mType = "";
    private int mYear = 0;
    private ArrayList<String> mYearList;
    private ArrayList<Integer> mIntYearList;
    private int mYearIndex = 0;

    /**
     * Read as a zero-based position in the label array, not as a one-based number.
     */
    private int mQuarter = 0;
    private int mQuarterIndex = 0;
    /**
     * Holds 0 to n−1 for n labels, so getQuarter returns the chosen position itself.
     */
    private ArrayList<Integer> mIntQuarterList;

    public QuarterDialog(Context mContext, int themeResId, int setYear, int setQuarter, String type) {
        super(mContext, themeResId);

        this.mContext = mContext;
        this.mYear = setYear;
        this.mQuarter = setQuarter;
        this.mType = type;
    }

    public Integer getYear() {
        if (mIntYearList != null && mIntYearList.size() > 0) {
            return mIntYearList.get(mYearIndex);
        } else return 1970;
    }

    /**
     * Returns 1 before onCreate. After that it returns the selected zero-based position, so the
     * first label yields 0.
     */
    public Integer getQuarter() {
        if (mIntQuarterList != null && mIntQuarterList.size() > 0) {
            return mIntQuarterList.get(mQuarterIndex);
        } else return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yjsf_quarter);

        mIntYearList = new ArrayList<>();
        mIntQuarterList = new ArrayList<>();

        CustomNumberPicker numberYear = findViewById(R.id.yjsf_number_year);
        CustomNumberPicker numberQuarter = findViewById(R.id.yjsf_number_quarter);

        mYearList = new ArrayList<>();
        // Years descend from Util.getYear() to 1970, so index 0 is the newest year. A requested
        // year outside that range leaves mYearIndex at 0.
        for (int i = Util.getYear(); i >= 1970; i--) {
            mIntYearList.add(i);
            mYearList.add(i + "年");

            if (i == mYear) {
                mYearIndex = mYearList.size() - 1;
            }
        }

        String[] quarterArgs = null;
        // The label array depends on mType, and the period picker below takes its range from that
        // array's length.
        switch (mType) {
            case "002":
                quarterArgs = Constant.YJSF_JB;
                break;
            case "003":
                quarterArgs = Constant.YJSF_BNB;
                break;
        }
        // Positions equal indices: with four labels and mQuarter 2, the picker starts on the third
        // label. A value outside 0 to length−1 leaves the index at 0.
        for (int i = 0; i < quarterArgs.length; i++) {
            mIntQuarterList.add(i);

            if (i == mQuarter) {
                mQuarterIndex = i;
            }
        }

        // 年份
        String[] years = new String[mYearList.size()];
        mYearList.toArray(years);
        numberYear.setDisplayedValues(years);
        numberYear.setMinValue(0);
        numberYear.setMaxValue(mYearList.size() - 1);
        numberYear.setValue(mYearIndex);
        numberYear.setNumberPickerDividerColor(numberYear);
        numberYear.setNumberPickerDividerHight(numberYear);
        numberYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mYearIndex = newVal;
            }
        });

        // 季度
        numberQuarter.setDisplayedValues(quarterArgs);
        numberQuarter.setMinValue(0);
        numberQuarter.setMaxValue(quarterArgs.length - 1);
        numberQuarter.setValue(mQuarterIndex);
        numberQuarter.setNumberPickerDividerColor(numberQuarter);
        numberQuarter.setNumberPickerDividerHight(numberQuarter);
        numberQuarter.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mQuarterIndex = newVal;
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        //得到当前屏幕的宽度和高度
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Width becomes the display width in pixels and gravity bottom; setAttributes applies
        // both, so the dialog spans the screen at its lower edge.
        wl.width = dm.widthPixels;//宽度全屏
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    public String format(int value) {
        // Pads one-digit values with a leading zero, so 5 gives "05" and 10 gives "10".
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

        // Each scroll state ends in a bare break, so scrolling changes nothing here.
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
