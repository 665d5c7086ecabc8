package com.renbenix.plugin.substitute.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 年月日(可选时分)滚轮选择对话框。起止时间和结果都是 "yyyy-MM-dd HH:mm"，年份只能在起止年之间选。
 */
public class DatePickerDialog extends Dialog {
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private final DateSelectListener listener;
	private final NumberPicker year, month, day, hour, minute;

	public interface DateSelectListener {
		void onDateSelected(String date);
	}

	public DatePickerDialog(Context context, DateSelectListener listener, String startDate, String endDate) {
		super(context);
		this.listener = listener;
		Calendar start = Calendar.getInstance();
		start.setTime(parse(startDate));
		Calendar end = Calendar.getInstance();
		end.setTime(parse(endDate));
		year = picker(start.get(Calendar.YEAR), end.get(Calendar.YEAR));
		month = picker(1, 12);
		day = picker(1, 31);
		hour = picker(0, 23);
		minute = picker(0, 59);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		year.setOnValueChangedListener(dayRange);
		month.setOnValueChangedListener(dayRange);
		setTimeVisible(false);
		showDate(start);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout pickers = new LinearLayout(getContext());
		pickers.setGravity(Gravity.CENTER);
		for (NumberPicker p : new NumberPicker[] { year, month, day, hour, minute }) {
			pickers.addView(p);
		}
		LinearLayout buttons = new LinearLayout(getContext());
		Button cancel = new Button(getContext());
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onDateSelected(format.format(selected().getTime()));
			}
		});
		LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancel, weight);
		buttons.addView(ok, weight);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(pickers);
		root.addView(buttons);
		setContentView(root);
	}

	public void setTimeVisible(boolean visible) {
		hour.setVisibility(visible ? View.VISIBLE : View.GONE);
		minute.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCyclic(boolean cyclic) {
		for (NumberPicker p : new NumberPicker[] { year, month, day, hour, minute }) {
			p.setWrapSelectorWheel(cyclic);
		}
	}

	/**
	 * 滚轮定位到 date 后显示。
	 */
	public void show(String date) {
		showDate(date);
	}

	public void showDate(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(parse(date));
		showDate(c);
		show();
	}

	private void showDate(Calendar c) {
		year.setValue(c.get(Calendar.YEAR));
		month.setValue(c.get(Calendar.MONTH) + 1);
		updateDayRange();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		minute.setValue(c.get(Calendar.MINUTE));
	}

	private Calendar selected() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
		return c;
	}

	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker picker(int min, int max) {
		NumberPicker p = new NumberPicker(getContext());
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return p;
	}

	private Date parse(String date) {
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return new Date();
		}
	}
}
