/*
 * Shows three cascading pickers for province, city and area, built from a CityBean tree. The
 * pickers reuse the year, month and date pickers of a date layout, with its title hidden. Picking
 * a province resets city and area to index 0 and rebuilds both lists. Picking a city resets and
 * rebuilds the area list. The caller's OK listener reads the chosen indices through the getters.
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
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.CityBean;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.view.CustomNumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址dialog
 */
public class ChoseAddressDialog extends Dialog
		implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

	private CustomNumberPicker numberProvince;
	private CustomNumberPicker numberCity;
	private CustomNumberPicker numberArea;

	private ArrayList<Integer> mIntProvinceList;
	private ArrayList<Integer> mIntCityList;
	private ArrayList<Integer> mIntAreaList;

	private ArrayList<String> mProvinceList;
	private ArrayList<String> mCityList;
	private ArrayList<String> mAreaList;

	private Context mContext;

	/**
	 * These are the current selections and index straight into the CityBean tree. A change at a
	 * higher level resets the lower indices to 0.
	 */
	private int mProvinceIndex = 0;
	private int mCityIndex = 0;
	private int mAreaIndex = 0;
	private CityBean mCityBean = null;
	private NoDoubleClickListener mOnclick = null;

	public int getProvinceIndex(){
		return mProvinceIndex;
	}

	public int getCityIndex(){
		return mCityIndex;
	}

	public int getAreaIndex(){
		return mAreaIndex;
	}

	/**
	 * initCity reads data.get(mProvinceIndex) at creation, so cityBean.data needs at least one
	 * entry.
	 */
	public ChoseAddressDialog(Context context, CityBean cityBean, NoDoubleClickListener onclick) {
		super(context, R.style.CustomDialog);
		mContext = context;
		mCityBean = cityBean;
		mOnclick = onclick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before any findViewById call below.
		setContentView(R.layout.dialog_xftj_date);

		mIntProvinceList = new ArrayList<>();
		mIntCityList = new ArrayList<>();
		mIntAreaList = new ArrayList<>();

		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.dialog_xftj_date_rl_title);
		rl_title.setVisibility(View.GONE);

		numberProvince = (CustomNumberPicker) findViewById(R.id.xftj_number_year);
		numberCity = (CustomNumberPicker) findViewById(R.id.xftj_number_month);
		numberArea = (CustomNumberPicker) findViewById(R.id.xftj_number_date);

		Button btnOk = (Button) findViewById(R.id.date_btn_ok);
		Button btnCancel = (Button) findViewById(R.id.date_btn_cancel);

		btnCancel.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				dismiss();
			}
		});

		// OK goes straight to the caller's listener, so closing the dialog on OK is up to that
		// listener.
		btnOk.setOnClickListener(mOnclick);

		// This must run after the pickers are looked up, because it configures them.
		initNumberPicker();

		// The window is stretched to the screen width and anchored to the bottom edge.
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		//设置窗口宽度为充满全屏
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;//设置dialog 在底部
		window.setAttributes(lp);
	}

	/**
	 * The order matters: initCity reads the province index, and initArea reads both the province
	 * and city indices.
	 */
	private void initNumberPicker() {
		initProvince();
		initCity();
		initArea();
	}

	private void initProvince() {
		mProvinceList = new ArrayList<>();
		mIntProvinceList = new ArrayList<>();
		int i = 0;
		for (i = 0; i < mCityBean.data.size(); i++) {
			mIntProvinceList.add(i);
			String mcBean = mCityBean.data.get(i).mc;
			mProvinceList.add(mcBean);
		}
		// Displayed value i is the mc of data[i], so the picker value is the province index
		// itself.
		String[] province = mProvinceList.toArray(new String[mProvinceList.size()]);
		numberProvince.setWrapSelectorWheel(false);
		numberProvince.setDisplayedValues(province);
		numberProvince.setMinValue(0);
		numberProvince.setMaxValue(mProvinceList.size() - 1);
		numberProvince.setNumberPickerDividerColor(numberProvince);
		numberProvince.setNumberPickerDividerHight(numberProvince);
		// Example: picking province 2 sets mProvinceIndex=2, city=0 and area=0. The area list then
		// comes from the first city of province 2.
		numberProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mProvinceIndex = newVal;
				mCityIndex = 0;
				mAreaIndex = 0;
				initCity();
				initArea();
			}
		});
	}

	private void initCity() {
		mCityList = new ArrayList<>();
		mIntCityList = new ArrayList<>();
		int j = 0;
		for (j = 0; j < mCityBean.data.get(mProvinceIndex).child.size(); j++) {
			mIntCityList.add(j);
			String mcBean = mCityBean.data.get(mProvinceIndex).child.get(j).mc;
			mCityList.add(mcBean);
		}
		// The displayed values are cleared before the range changes, so the old labels never sit
		// against a new range of a different size.
		if (mCityList.size() > 0) {
			String[] city = mCityList.toArray(new String[mCityList.size()]);
			numberCity.setWrapSelectorWheel(false);
			// The old values are taken off first, so the range shrinks before the shorter list is set.
			numberCity.setDisplayedValues(null);
			numberCity.setMinValue(0);
			numberCity.setMaxValue(mCityList.size() - 1);
			numberCity.setDisplayedValues(city);
			numberCity.setValue(mCityIndex);
		} else {
			String[] city = {"", "", ""};
			numberCity.setWrapSelectorWheel(false);
			numberCity.setDisplayedValues(null);
			numberCity.setMinValue(0);
			numberCity.setMaxValue(1);
			numberCity.setDisplayedValues(city);
		}

		numberCity.setNumberPickerDividerColor(numberCity);
		numberCity.setNumberPickerDividerHight(numberCity);
		// Each rebuild replaces the previous listener, so only one is active at a time.
		numberCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mCityIndex = newVal;
				mAreaIndex = 0;
				initArea();
			}
		});
	}

	private void initArea() {
		mAreaList = new ArrayList<>();
		mIntAreaList = new ArrayList<>();
		int k = 0;
		List<CityBean.DataBean.ChildBean> cityList = mCityBean.data.get(mProvinceIndex).child;
		// This guard skips child.get(mCityIndex) when the province has no cities, so the area
		// picker falls to the blank branch.
		if (cityList.size() > 0) {
			for (k = 0; k < cityList.get(mCityIndex).child.size(); k++) {
				mIntAreaList.add(k);
				String mcBean = mCityBean.data.get(mProvinceIndex).child.get(mCityIndex).child.get(k).mc;
				mAreaList.add(mcBean);
			}
		}
		if (mAreaList.size() > 0) {
			String[] area = mAreaList.toArray(new String[mAreaList.size()]);
			numberArea.setWrapSelectorWheel(false);
			// The old values are taken off first, so the range shrinks before the shorter list is set.
			numberArea.setDisplayedValues(null);
			numberArea.setMinValue(0);
			numberArea.setMaxValue(mAreaList.size() - 1);
			numberArea.setDisplayedValues(area);
			numberArea.setValue(mAreaIndex);
		} else {
			String[] area = {"", "", ""};
			numberArea.setWrapSelectorWheel(false);
			numberArea.setDisplayedValues(null);
			numberArea.setMinValue(0);
			numberArea.setMaxValue(1);
			numberArea.setDisplayedValues(area);
		}

		numberArea.setNumberPickerDividerColor(numberArea);
		numberArea.setNumberPickerDividerHight(numberArea);
		// An area change only records the index, because no level sits below it.
		numberArea.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAreaIndex = newVal;
			}

		});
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

	/**
	 * Single digits get a leading zero: 5 gives "05" and 12 stays "12".
	 */
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}
}
