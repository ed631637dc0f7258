/*
 * Shows a year, month and day wheel picker in an AlertDialog for future dates, from tomorrow up to
 * fifteen years ahead, and returns the choice through a React Native Callback. years() sets the
 * "today" fields to tomorrow's date, and months() and days() use them to cut the current year and
 * month at the start instead of the end. Wheels are filled in the order year, month, day because
 * each list depends on the fields set before it. Wheel changes, opening, closing and the callback
 * follow the same path as in the past-date picker.
 */
package com.velvirex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.velvirex.R;
import com.velvirex.common.utility.PhoneHelper;
import com.velvirex.common.wheelpicker.ArrayWheelAdapter;
import com.velvirex.common.wheelpicker.OnWheelChangedListener;
import com.velvirex.common.wheelpicker.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePickerIIDialog implements View.OnClickListener, OnWheelChangedListener {
	// 年数量
	private int yearRange = 15;

	private Context mContext;
	private AlertDialog alertDlg;

	private View contentView;
	private View empty;
	private TextView tvAffirm;
	private TextView tvCancel;
	private WheelView yearPicker;
	private WheelView monthPicker;
	private WheelView dayPicker;

	// 当前时间
	private int todayYear;
	private int todayMonth;
	private int todayDay;

	/**
	 * Replaced by each show() and invoked only from the affirm button.
	 */
	private Callback callback;
	/**
	 * Current selections; month and day are zero-padded strings such as "07".
	 */
	private String year;
	private String month;
	private String day;
	/**
	 * Year strings ascending from tomorrow's year, indexed by the year wheel position.
	 */
	private List<String> arrYears;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public WheelDatePickerIIDialog(Context context) {
		mContext = context;
		setupViews();
		setupListener();

		// 初始化年列表
		arrYears = years();
		// 设置年adapter
		ArrayWheelAdapter yearAdapter = new ArrayWheelAdapter<String>(mContext, arrYears.toArray(new String[arrYears.size()]));
		yearAdapter.setTextSuffix("年");
		yearPicker.setViewAdapter(yearAdapter);
		// Index 0 is tomorrow's year, so the dialog opens on tomorrow.
		year = arrYears.get(0);
		yearPicker.setCurrentItem(0);

		// 设置月adapter
		ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<String>(mContext, months().toArray(new String[months().size()]));
		monthAdapter.setTextSuffix("月");
		monthPicker.setViewAdapter(monthAdapter);
		// For that year months() starts at tomorrow's month, so entry 0 is that month.
		month = String.valueOf(months().get(0));

		// 设置天adapter
		ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(mContext, days().toArray(new String[days().size()]));
		dayAdapter.setTextSuffix("日");
		dayPicker.setViewAdapter(dayAdapter);
		// In tomorrow's month days() starts at tomorrow's day, so entry 0 is that day.
		day = String.valueOf(days().get(0));
	}

	private void setupViews() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.whell_date_picker_layout, null);
		empty = contentView.findViewById(R.id.well_top_empty);
		tvAffirm = (TextView) contentView.findViewById(R.id.dialog_button_affirm);
		tvCancel = (TextView) contentView.findViewById(R.id.dialog_button_cancel);
		yearPicker = (WheelView) contentView.findViewById(R.id.year_picker_wheel);
		monthPicker = (WheelView) contentView.findViewById(R.id.month_picker_wheel);
		dayPicker = (WheelView) contentView.findViewById(R.id.day_picker_wheel);
	}

	private void setupListener() {
		tvCancel.setOnClickListener(this);
		empty.setOnClickListener(this);
		tvAffirm.setOnClickListener(this);
		yearPicker.addChangingListener(this);
		monthPicker.addChangingListener(this);
		dayPicker.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == yearPicker) {
			// Resets month and day to the first entries; for tomorrow's year these are tomorrow's
			// month and day.
			year = arrYears.get(newValue);
			// 设置月adapter
			ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<String>(mContext, months().toArray(new String[months().size()]));
			monthAdapter.setTextSuffix("月");
			monthPicker.setViewAdapter(monthAdapter);
			month = String.valueOf(months().get(0));
			monthPicker.setCurrentItem(0, true);

			// 设置天adapter
			ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(mContext, days().toArray(new String[days().size()]));
			dayAdapter.setTextSuffix("日");
			dayPicker.setViewAdapter(dayAdapter);
			day = String.valueOf(days().get(0));
			dayPicker.setCurrentItem(0, true);
		} else if (wheel == monthPicker) {
			// newValue indexes the list months() currently returns for year.
			month = String.valueOf(months().get(newValue));
			// 设置天adapter
			ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(mContext, days().toArray(new String[days().size()]));
			dayAdapter.setTextSuffix("日");
			dayPicker.setViewAdapter(dayAdapter);
			day = String.valueOf(days().get(0));
			dayPicker.setCurrentItem(0, true);
		} else if (wheel == dayPicker) {
			// The day list depends on year and month, both already set.
			day = String.valueOf(days().get(newValue));
		}
	}

	/**
	 * 年列表
	 * 
	 * @return
	 */
	private List<String> years() {
		Calendar calendar = Calendar.getInstance();
		Date today = new Date();
		// Adds 24 hours, so the "today" fields hold tomorrow: on 31 December todayYear becomes the
		// next year and todayMonth 1.
		calendar.setTimeInMillis(today.getTime() + 24 * 60 * 60 * 1000);
		this.todayYear = calendar.get(Calendar.YEAR);
		this.todayMonth = calendar.get(Calendar.MONTH) + 1;
		this.todayDay = calendar.get(Calendar.DATE);

		this.year = String.valueOf(this.todayYear);
		// 更改列表数据源
		arrYears = new ArrayList<String>();

		// Runs from todayYear to todayYear + yearRange inclusive, 16 entries with 15.
		for (int i = this.todayYear; i <= this.todayYear + yearRange; i++) {
			arrYears.add("" + i);
		}

		return arrYears;
	}

	/**
	 * 月列表
	 * 
	 * @return
	 */
	private List<String> months() {
		List<String> arrMonths = new ArrayList<String>();

		for (int i = 1; i <= 12; i++) {
			arrMonths.add(String.format("%02d", i));
		}

		if (Integer.valueOf(year) == this.todayYear) {
			// With todayMonth 5, subList(4, 12) keeps "05".."12".
			arrMonths = arrMonths.subList(this.todayMonth - 1, 12);
		}

		return arrMonths;
	}

	/**
	 * 天列表
	 * 
	 * @return
	 */
	private List<String> days() {
		int nDay = getMonthDays(Integer.valueOf(year), Integer.valueOf(month));
		int firstDay = 1;
		// Only in tomorrow's own month are earlier days dropped.
		if (this.todayYear == Integer.valueOf(year) && this.todayMonth == Integer.valueOf(month)) {
			firstDay = this.todayDay;
		}

		ArrayList<String> arrDays = new ArrayList<String>();
		// This produces nDay - firstDay + 1 entries counting up from firstDay. For a 31-day month
		// with firstDay 20, that gives "20".."31", twelve entries.
		for (int i = 0; i <= nDay - firstDay; i++) {
			arrDays.add(String.format("%02d", i + firstDay));
		}

		return arrDays;
	}

	@Override
	public void onClick(View btn) {
		// Relies on show() having created alertDlg; non-affirm clicks only close the dialog.
		alertDlg.dismiss();
		alertDlg = null;

		// Any exception from the callback is dropped.
		try {
			if (btn == tvAffirm) {
				callback.invoke(year, month, day);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示
	 * 
	 * @param callback
	 */
	public void show(Callback callback) {
		// Closes a dialog still open from an earlier call.
		dismiss();
		alertDlg = new AlertDialog.Builder(mContext).create();
		alertDlg.setCancelable(true);
		alertDlg.setCanceledOnTouchOutside(true);
		// The window is changed only after the dialog is shown.
		alertDlg.show();

		this.callback = callback;

		Window window = alertDlg.getWindow();
		window.setBackgroundDrawableResource(R.color.ColorTransparent);
		// The reused content view must leave its old parent before it is set again.
		if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		window.setContentView(contentView);

		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the window to the full screen width.
		lp.width = PhoneHelper.getScreenWidth(mContext);
		window.setAttributes(lp);
	}

	/**
	 * 取消
	 */
	public void dismiss() {
		// A dialog already closed by back or an outside tap keeps its reference until the next
		// show().
		if (alertDlg != null && alertDlg.isShowing()) {
			alertDlg.dismiss();
			alertDlg = null;
		}
	}

	/**
	 * 获取月份天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private int getMonthDays(int year, int month) {
		// Stays 30 for a month outside 1..12.
		int nDays = 30;

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			nDays = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			nDays = 30;
			break;
		case 2:
			// Gregorian rule: 2024 and 2000 give 29, 2100 gives 28.
			boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
			nDays = isLeapYear ? 29 : 28;
		}

		return nDays;
	}
}
