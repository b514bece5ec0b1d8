/*
 * Shows a screen-wide dialog anchored at the bottom, with one year wheel whose position the caller
 * reads back through getYear. onCreate fills parallel numeric and labelled lists from
 * Util.getYear() down to 1970 and starts the wheel at the constructor's year. The wheel's change
 * listener then keeps mYearIndex in step with the wheel.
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

public class YearDialog extends Dialog implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

	private Context mContext;

	private ArrayList<Integer> mIntYearList;
	private ArrayList<String> mYearList;
	private int mYear = 0;
	/**
	 * Index into the descending year lists; stays 0, the newest year, if the constructor's year is
	 * not in the range.
	 */
	private int mYearIndex = 0;

	public YearDialog(Context context, int theme, int setYear) {
		super(context, theme);
		this.mContext = context;
		mYear = setYear;
	}

	public Integer getYear() {
		// Returns 1970 until onCreate has built the list.
		if (mIntYearList != null && mIntYearList.size() > 0) return mIntYearList.get(mYearIndex);
		return 1970;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_yjsf_year);

		mIntYearList = new ArrayList<>();
		CustomNumberPicker numberYear = findViewById(R.id.yjsf_number_year);
		mYearList = new ArrayList<>();
		// The index found is Util.getYear() minus mYear, since the list counts down from that
		// year.
		for (int i = Util.getYear(); i >= 1970; i--) {
			mIntYearList.add(i);
			mYearList.add(i + "年");
			if (i == mYear) mYearIndex = mYearList.size() - 1;
		}

		//年
		String[] years = mYearList.toArray(new String[mYearList.size()]);
		numberYear.setDisplayedValues(years);
		numberYear.setMinValue(0);
		// Wheel values 0 to size minus 1 are list indices, shown to the user through the year
		// labels.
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

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// Full display width at the bottom of the screen; the attributes apply once passed back
		// through setAttributes.
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;

		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_IDLE: // 滑动完成，不在滑动状态
				break;
			case SCROLL_STATE_TOUCH_SCROLL: // 触摸式滑动状态
				break;
			case SCROLL_STATE_FLING: // 惯性滑动状态
				break;
		}
	}

	@Override
	public String format(int value) {
		// Pads single-digit values with a leading zero, e.g. 5 gives "05".
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}
}
