/*
 * Shows a screen-wide dialog anchored at the bottom, with year, month and day wheels. It picks
 * either a single month or, in day mode, a start date and an end date. onCreate fills three
 * descending value lists and maps the constructor's year, month and day to wheel indices. After
 * that, each wheel change writes the three current indices into the NumberPickerBean's start or
 * end slot, chosen by its isStartOrEnd flag, and refreshes the matching label. The start and end
 * labels switch which slot the wheels edit and restore that slot's saved indices, and the getters
 * turn stored indices back into numbers.
 */
package com.brivibex.caiyuntong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.NumberPickerBean;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.CustomNumberPicker;

import java.util.ArrayList;
import java.util.List;

public class XFTJDateDialog extends Dialog implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

	private Context mContext;

	private CustomNumberPicker numberYear;
	private CustomNumberPicker numberMonth;
	private CustomNumberPicker numberDate;

	/**
	 * Numeric values parallel to mYearList; both lists share one index, which is what the wheel
	 * value and every stored index refer to.
	 */
	private ArrayList<Integer> mIntYearList;
	private ArrayList<String> mYearList;
	/**
	 * Year, month and day passed to the constructor; initNumberPicker uses them only to find each
	 * wheel's starting index, and changeType builds the start label from them.
	 */
	private int mYear = 0;
	/**
	 * Current wheel position, which is also the list index because each wheel's minimum is 0.
	 */
	private int mYearIndex = 0;
	private ArrayList<Integer> mIntMonthList;
	private ArrayList<String> mMonthList;
	private int mMonth = 0;
	private int mMonthIndex = 0;
	private ArrayList<Integer> mIntDateList;
	private ArrayList<String> mDateList;
	private int mDate = 0;
	private int mDateIndex = 0;

	private RelativeLayout mrlTimeShow;
	private TextView mtvType;
	private TextView mtvStartTime;
	private TextView mtvEndTime;

	/**
	 * 0 means month mode and 1 means day mode; the change row flips between these.
	 */
	private int changeType = 0;

	private NumberPickerBean mNumberPickerBean = null;

	public XFTJDateDialog(Context context) {
		super(context);
	}

	public XFTJDateDialog(Context context, int theme, int setYear, int setMonth, int setDate) {
		super(context, theme);
		this.mContext = context;
		mYear = setYear;
		mMonth = setMonth;
		mDate = setDate;
		mNumberPickerBean = new NumberPickerBean();
	}

	/**
	 * The given bean is stored as is, so the caller's object receives the mode and the start and
	 * end indices this dialog writes.
	 */
	public XFTJDateDialog(Context context, int theme, int setYear, int setMonth, int setDate, NumberPickerBean bean) {
		super(context, theme);
		this.mContext = context;
		mYear = setYear;
		mMonth = setMonth;
		mDate = setDate;
		mNumberPickerBean = bean;
	}

	//切换按月、按日选择
	public void setChangeType(int type) {
		changeType = type;
	}

	/**
	 * In day mode the start index saved in the bean is used, otherwise the live wheel index;
	 * before onCreate has filled the lists, 1970 is returned.
	 */
	public Integer getYear() {
		if (mNumberPickerBean.isChoseType()) {
			if (mIntYearList != null && mIntYearList.size() > 0) {
				return mIntYearList.get(mNumberPickerBean.getYearIndex());
			}
		} else {
			if (mIntYearList != null && mIntYearList.size() > 0) {
				return mIntYearList.get(mYearIndex);
			}
		}
		return 1970;
	}

	public Integer getMonth() {
		if (mNumberPickerBean.isChoseType()) {
			if (mIntMonthList != null && mIntMonthList.size() > 0) {
				return mIntMonthList.get(mNumberPickerBean.getMonthIndex());
			}
		} else {
			if (mIntMonthList != null && mIntMonthList.size() > 0) {
				return mIntMonthList.get(mMonthIndex);
			}
		}
		return 1;
	}

	public Integer getDate() {
		if (mNumberPickerBean.isChoseType()) {
			if (mIntDateList != null && mIntDateList.size() > 0) {
				return mIntDateList.get(mNumberPickerBean.getDayIndex());
			}
		} else {
			if (mIntDateList != null && mIntDateList.size() > 0) {
				return mIntDateList.get(mDateIndex);
			}
		}
		return 1;
	}

	/**
	 * Reads the bean's end index whatever the mode; returns 1970 until onCreate fills the list.
	 */
	public Integer getEndYear() {
		if (mIntYearList != null && mIntYearList.size() > 0)
			return mIntYearList.get(mNumberPickerBean.getEndYearIndex());
		return 1970;
	}

	public Integer getEndMonth() {
		if (mIntMonthList != null && mIntMonthList.size() > 0)
			return mIntMonthList.get(mNumberPickerBean.getEndMonthIndex());
		return 1;
	}

	public Integer getEndDate() {
		if (mIntDateList != null && mIntDateList.size() > 0)
			return mIntDateList.get(mNumberPickerBean.getEndDayIndex());
		return 1;
	}

	public NumberPickerBean getNumberPickerBean() {
		return mNumberPickerBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_xftj_date);

		mIntYearList = new ArrayList<>();
		mIntMonthList = new ArrayList<>();
		mIntDateList = new ArrayList<>();
		numberYear = findViewById(R.id.xftj_number_year);
		numberMonth = findViewById(R.id.xftj_number_month);
		numberDate = findViewById(R.id.xftj_number_date);
		RelativeLayout rlChange = findViewById(R.id.dialog_xftj_rl_date_change);
		mrlTimeShow = findViewById(R.id.dialog_xftj_date_rl_time);
		mtvType = findViewById(R.id.dialog_xftj_tv_type);
		mtvStartTime = findViewById(R.id.dialog_xftj_date_tv_start);
		mtvEndTime = findViewById(R.id.dialog_xftj_date_tv_end);

		rlChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles between 0 and 1 and reapplies the mode; any other value set through
				// setChangeType becomes 0 on the first click.
				changeType = changeType == 0 ? 1 : 0;
				changeType(changeType);
			}
		});

		mtvStartTime.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				// From here on, picker moves update the start slot. NumberPicker.setValue does not
				// fire the change listener, so restoring the start indices below leaves the stored
				// end date as it was; the index fields are restored with the pickers.
				mNumberPickerBean.setStartOrEnd(false);
				// If the end date was never opened, the wheels still show the start date, so
				// nothing is restored.
				if (mNumberPickerBean.isEndChose()) {
					numberYear.setValue(mNumberPickerBean.getYearIndex());
					numberMonth.setValue(mNumberPickerBean.getMonthIndex());
					numberDate.setValue(mNumberPickerBean.getDayIndex());
					mYearIndex = mNumberPickerBean.getYearIndex();
					mMonthIndex = mNumberPickerBean.getMonthIndex();
					mDateIndex = mNumberPickerBean.getDayIndex();
				}
				mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
				mtvEndTime.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		});

		mtvEndTime.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				mNumberPickerBean.setStartOrEnd(true);
				// On the first switch to the end date, the label and the end slot copy the current
				// picker position and the pickers stay put. On later switches, the saved end indices
				// are restored.
				if (!mNumberPickerBean.isEndChose()) {
					mNumberPickerBean.setEndYearIndex(mYearIndex);
					mNumberPickerBean.setEndMonthIndex(mMonthIndex);
					mNumberPickerBean.setEndDayIndex(mDateIndex);
					String text = String.valueOf(mIntYearList.get(mYearIndex)) + "-" + Constant.SJDY[(mIntMonthList.get(mMonthIndex) - 1)]
							+ "-" + Constant.SJDY_DAY[(mIntDateList.get(mDateIndex) - 1)];
					mtvEndTime.setText(text);
				} else {
					numberYear.setValue(mNumberPickerBean.getEndYearIndex());
					numberMonth.setValue(mNumberPickerBean.getEndMonthIndex());
					numberDate.setValue(mNumberPickerBean.getEndDayIndex());
					mYearIndex = mNumberPickerBean.getEndYearIndex();
					mMonthIndex = mNumberPickerBean.getEndMonthIndex();
					mDateIndex = mNumberPickerBean.getEndDayIndex();
				}
				// Marks the end slot as initialized, so later clicks restore it instead of copying
				// the wheels.
				mNumberPickerBean.setEndChose(true);
				mtvEndTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
				mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		});

		// Runs before initNumberPicker, so in day mode the bean's start indices are first set from
		// the index fields' initial values and then overwritten by initNumberPicker with the
		// computed positions.
		changeType(changeType);
		initNumberPicker();

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// The dialog spans the full display width and sits at the bottom; the edited attributes
		// take effect once passed back through setAttributes.
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;

		dialogWindow.setAttributes(lp);
	}

	private void changeType(int type) {
		switch (type) {
			case 0:
				mNumberPickerBean.setChoseType(false);
				mtvType.setText("按月选择");
				// INVISIBLE rather than GONE keeps the day wheel's and the range row's space in
				// the layout.
				numberDate.setVisibility(View.INVISIBLE);
				mrlTimeShow.setVisibility(View.INVISIBLE);
				break;
			case 1:
				mNumberPickerBean.setChoseType(true);
				mtvType.setText("按日选择");
				numberDate.setVisibility(View.VISIBLE);
				mrlTimeShow.setVisibility(View.VISIBLE);
				// Entering day mode takes the wheels' current position as the start slot.
				mNumberPickerBean.setYearIndex(mYearIndex);
				mNumberPickerBean.setMonthIndex(mMonthIndex);
				mNumberPickerBean.setDayIndex(mDateIndex);
				// The label comes from the constructor's mYear, mMonth and mDate, not from the
				// wheels; mMonth and mDate must be at least 1 because they index Constant.SJDY and
				// Constant.SJDY_DAY from zero.
				String text = mYear + "-" + Constant.SJDY[(mMonth - 1)] + "-" + Constant.SJDY_DAY[(mDate - 1)];
				mtvStartTime.setText(text);
				mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
				break;
		}
	}

	private void initNumberPicker() {
		mYearList = new ArrayList<>();
		// Years run from Util.getYear() down to 1970, so index 0 is the newest and a year's index
		// is Util.getYear() minus mYear, e.g. 2 for a year two below it; a year outside the range
		// leaves mYearIndex at 0.
		for (int i = Util.getYear(); i >= 1970; i--) {
			mIntYearList.add(i);
			mYearList.add(i + "年");
			if (i == mYear)
				mYearIndex = mYearList.size() - 1;
		}
		mMonthList = new ArrayList<>();
		// Months also descend: mMonth 3 is reached as the tenth entry, giving index 9.
		for (int i = 12; i >= 1; i--) {
			mIntMonthList.add(i);
			mMonthList.add(i + "月份");
			if (i == mMonth)
				mMonthIndex = mMonthList.size() - 1;
		}

		mDateList = new ArrayList<>();
		// Days run 31 down to 1, so the index is 31 minus the day, e.g. mDate 5 gives 26; the list
		// is the same 31 entries for every month.
		for (int i = 31; i >= 1; i--) {
			mIntDateList.add(i);
			mDateList.add(i + "日");
			if (i == mDate) {
				mDateIndex = mDateList.size() - 1;
			}
		}
		// Seeds the start slot with the initial position, so the day-mode getters return it even
		// if no wheel moves.
		mNumberPickerBean.setYearIndex(mYearIndex);
		mNumberPickerBean.setMonthIndex(mMonthIndex);
		mNumberPickerBean.setDayIndex(mDateIndex);
		//年
		String[] years = mYearList.toArray(new String[mYearList.size()]);
		numberYear.setDisplayedValues(years);
		numberYear.setMinValue(0);
		numberYear.setMaxValue(mYearList.size() - 1);
		numberYear.setValue(mYearIndex);
		numberYear.setNumberPickerDividerColor(numberYear);
		numberYear.setNumberPickerDividerHight(numberYear);
		numberYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only the moved wheel's index changes; setNumberChangeValue then saves all three
				// indices into whichever slot is active.
				mYearIndex = newVal;
				setNumberChangeValue();
			}
		});

		//月
		String[] months = mMonthList.toArray(new String[mMonthList.size()]);
		numberMonth.setDisplayedValues(months);
		numberMonth.setMinValue(0);
		// The fixed maximum of 11 matches the 12 entries in the month list, so wheel values stay
		// valid list indices.
		numberMonth.setMaxValue(11);
		numberMonth.setValue(mMonthIndex);
		numberMonth.setNumberPickerDividerColor(numberMonth);
		numberMonth.setNumberPickerDividerHight(numberMonth);
		numberMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mMonthIndex = newVal;
				setNumberChangeValue();
			}
		});

		//日
		String[] dates = mDateList.toArray(new String[mDateList.size()]);
		numberDate.setDisplayedValues(dates);
		numberDate.setMinValue(0);
		// The fixed maximum of 30 matches the 31 entries in the day list.
		numberDate.setMaxValue(30);
		numberDate.setValue(mDateIndex);
		numberDate.setNumberPickerDividerColor(numberDate);
		numberDate.setNumberPickerDividerHight(numberDate);
		numberDate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDateIndex = newVal;
				setNumberChangeValue();
			}
		});

	}

	/**
	 * Called after every wheel move; with isStartOrEnd false the start slot and label are updated,
	 * with true the end slot and label. The label reads the numeric year, month and day at the
	 * current indices, and picks the month and day entries from Constant.SJDY and
	 * Constant.SJDY_DAY at value minus one.
	 */
	private void setNumberChangeValue() {
		String text = String.valueOf(mIntYearList.get(mYearIndex)) + "-" + Constant.SJDY[(mIntMonthList.get(mMonthIndex) - 1)] + "-"
				+ Constant.SJDY_DAY[(mIntDateList.get(mDateIndex) - 1)];
		if (!mNumberPickerBean.isStartOrEnd()) {
			mNumberPickerBean.setYearIndex(mYearIndex);
			mNumberPickerBean.setMonthIndex(mMonthIndex);
			mNumberPickerBean.setDayIndex(mDateIndex);
			mtvStartTime.setText(text);

		} else {
			mNumberPickerBean.setEndYearIndex(mYearIndex);
			mNumberPickerBean.setEndMonthIndex(mMonthIndex);
			mNumberPickerBean.setEndDayIndex(mDateIndex);
			mtvEndTime.setText(text);
		}
	}

	@Override
	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {

	}

	@Override
	public String format(int value) {
		// Zero-pads values below 10 to two digits, e.g. 7 becomes "07" while 12 stays "12".
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}
}
