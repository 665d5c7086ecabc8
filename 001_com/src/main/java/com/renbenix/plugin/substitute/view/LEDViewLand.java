/*
 * Shows a landscape clock that redraws itself about once a second through a Handler loop.
 * Construction inflates the layout, finds the hour, minute, separator and date views and gives
 * them fonts loaded from assets. start() marks the clock as running and posts the first tick. Each
 * tick reads the current time into the shared Calendar, writes the texts, toggles the separator
 * and posts the next tick one second later. Detaching from the window drops every pending tick,
 * and reattaching restarts the loop only if start() was called before.
 */
package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LEDViewLand extends LinearLayout {

	/**
	 * Both font paths are relative to the app's assets folder, which is where
	 * Typeface.createFromAsset reads them from.
	 */
	private static final String dateFontPath = "fonts" + File.separator
			+ "Roboto-Light.ttf";// 日期的字体
	private static final String clockFontPath = "fonts" + File.separator
			+ "Clockxiangjiabao02.ttf";// 时钟的字体

	private TextView hourView;
	private TextView minuteView;
	private TextView secondView;
	private TextView dateView;

	/**
	 * Shared by initViews, buildDateText and the tick handler. It uses the time zone that
	 * CommonUtils returns and is set to the current time at the start of each tick, so
	 * buildDateText reads the time of the latest tick.
	 */
	Calendar calendar;

	public LEDViewLand(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		calendar = Calendar.getInstance(TimeZone.getTimeZone(CommonUtils
				.getCurrentTimeZone()));

		View root = LayoutInflater.from(context).inflate(R.layout.ledview_land,
				this);
		hourView = (TextView) root.findViewById(R.id.ledview_clock_hour);
		minuteView = (TextView) root.findViewById(R.id.ledview_clock_min);
		secondView = (TextView) root.findViewById(R.id.ledview_clock_sec);
		dateView = (TextView) root.findViewById(R.id.ledview_clock_date);

		AssetManager asserts = context.getAssets();
		Typeface dateFont = Typeface.createFromAsset(asserts, dateFontPath);
		Typeface clockFont = Typeface.createFromAsset(asserts, clockFontPath);
		hourView.setTypeface(clockFont);
		minuteView.setTypeface(clockFont);
		secondView.setTypeface(clockFont);
		dateView.setTypeface(dateFont);
	}

	/**
	 * Builds the date line from the Calendar's last tick. For a language code ending in "zh" it
	 * joins the month number, the day and a weekday word taken from resources; the month gets +1
	 * because Calendar months start at 0. Other languages get a yyyy-MM-dd date followed by a
	 * weekday name.
	 */
	private String buildDateText() {
		StringBuilder current = new StringBuilder();
		String language = getResources().getConfiguration().locale.getLanguage();// 获取当前语言环境
		if (language.endsWith("zh")) {// 中文
			current.append((calendar.get(Calendar.MONTH) + 1))
					.append(ResourceStrings.getString(R.string.month))
					.append(calendar.get(Calendar.DAY_OF_MONTH)).append(ResourceStrings.getString(R.string.day)+" ");
			current.append(ResourceStrings.getString(R.string.week));
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				current.append((ResourceStrings.getString(R.string.day)));
				break;
			case Calendar.MONDAY:
				current.append((ResourceStrings.getString(R.string.one)));
				break;
			case Calendar.TUESDAY:
				current.append((ResourceStrings.getString(R.string.two)));
				break;
			case Calendar.WEDNESDAY:
				current.append((ResourceStrings.getString(R.string.three)));
				break;
			case Calendar.THURSDAY:
				current.append((ResourceStrings.getString(R.string.four)));
				break;
			case Calendar.FRIDAY:
				current.append((ResourceStrings.getString(R.string.five)));
				break;
			case Calendar.SATURDAY:
				current.append((ResourceStrings.getString(R.string.six)));
				break;
			}
		} else {// 其他语言
			// The date here is formatted from a fresh Date in the Calendar's time zone, while the
			// weekday below still comes from the Calendar.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			simpleDateFormat.setTimeZone(calendar.getTimeZone());
			Date curDate = new Date();// 获取当前时间
			current.append(simpleDateFormat.format(curDate) + " ");
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				current.append((ResourceStrings.getString(R.string.sunday)));
				break;
			case Calendar.MONDAY:
				current.append((ResourceStrings.getString(R.string.monday)));
				break;
			case Calendar.TUESDAY:
				current.append((ResourceStrings.getString(R.string.tuesday)));
				break;
			case Calendar.WEDNESDAY:
				current.append((ResourceStrings.getString(R.string.wednesday)));
				break;
			case Calendar.THURSDAY:
				current.append((ResourceStrings.getString(R.string.thursday)));
				break;
			case Calendar.FRIDAY:
				current.append((ResourceStrings.getString(R.string.friday)));
				break;
			case Calendar.SATURDAY:
				current.append((ResourceStrings.getString(R.string.saturday)));
				break;
			}
		}
		return current.toString();
	}

	/**
	 * Generation number of the tick chain. Each new chain raises it and tags its messages with it,
	 * so only messages that carry the current value are handled.
	 */
	int tickCount = 0;
	private boolean running = false;
	private final Handler tickHandler = new Handler() {
		// Flips on every handled tick, so the separator view shows for one second and is hidden
		// for the next.
		private boolean colonVisible = true;

		@Override
		public void handleMessage(Message message) {

			// ignore messages left over from an earlier tick chain
			if (message.what != tickCount) {
				return;
			}

			calendar.setTimeInMillis(System.currentTimeMillis());

			hourView.setText(Integer.toString(calendar
					.get(Calendar.HOUR_OF_DAY)));

			// The hour is not padded but the minute is: hour 7 shows as "7", while minute 5 shows
			// as "05".
			int curMin = calendar.get(Calendar.MINUTE);

			if (curMin < 10) {
				minuteView.setText("0" + curMin);
			} else {
				minuteView.setText(Integer.toString(curMin));
			}
			dateView.setText(buildDateText());

			if (colonVisible) {
				secondView.setVisibility(View.VISIBLE);
				colonVisible = !colonVisible;
			} else {
				secondView.setVisibility(View.INVISIBLE);
				colonVisible = !colonVisible;
			}

			// Raising the count before posting keeps this chain matched to tickCount. Suppose a
			// delayed what=3 is pending when start() raises tickCount to 4: message 3 is then
			// dropped, and only the chain tagged 4 goes on.
			tickCount++;
			tickHandler.sendEmptyMessageDelayed(tickCount, 1000);
		}
	};

	public void start() {
		running = true;
		// Sends at once, so the first tick draws immediately. Calling start() again replaces the
		// running chain rather than adding a second one.
		tickHandler.sendEmptyMessage(++tickCount);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			// Restarts the chain, because onDetachedFromWindow removed every pending tick.
			tickHandler.sendEmptyMessage(++tickCount);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears all queued ticks so the loop stops while the view is off screen. running stays
		// true for the next attach.
		tickHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

}
