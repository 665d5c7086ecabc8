/*
 * Clock widget that inflates a layout with hour, minute, blinking separator and date text views,
 * using fonts loaded from assets. A Handler posts itself a message every second whose what field
 * equals the current tick. start() and each reschedule raise tick, and the handler ignores any
 * message whose what no longer matches, so older pending chains die out. Nothing runs until
 * start() is called once. After that, onAttachedToWindow restarts the clock and
 * onDetachedFromWindow clears pending messages. The calendar's time zone comes from CommonUtils
 * once, at construction.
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

public class LEDView extends LinearLayout {

	private final static String dateFontPath = "fonts" + File.separator +"Roboto-Light.ttf";
	private final static String clockFontPath = "fonts" + File.separator +"Clockxiangjiabao02.ttf";

	private TextView hourText;

	private TextView minuteText;

	private TextView secondText;

	private TextView dateText;

	/**
	 * Shared by the handler and formatDate; the handler sets it to the current time before
	 * formatDate reads it.
	 */
	Calendar calendar ;

	/**
	 * Generation counter for tick messages; 0 means start() has never run.
	 */
	int tick = 0;


	public LEDView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		calendar = Calendar.getInstance(TimeZone.getTimeZone(CommonUtils.getCurrentTimeZone()));
        View view = LayoutInflater.from(context).inflate(R.layout.ledview, this);
		hourText = view.findViewById(R.id.ledview_clock_hour);
		minuteText = view.findViewById(R.id.ledview_clock_min);
		secondText = view.findViewById(R.id.ledview_clock_sec);
		dateText = view.findViewById(R.id.ledview_clock_date);
		AssetManager mgr = context.getAssets();
		Typeface dateF = Typeface.createFromAsset(mgr, dateFontPath);
		Typeface clockF = Typeface.createFromAsset(mgr, clockFontPath);
		hourText.setTypeface(clockF);
		minuteText.setTypeface(clockF);
		secondText.setTypeface(clockF);
		dateText.setTypeface(dateF);
	}

	/**
	 * Picks one of two formats by whether the locale language ends with "zh". The first is month
	 * number, month string, day number, day string, week string, then a weekday string. The second
	 * is yyyy-MM-dd followed by a localized weekday name.
	 */
	private String formatDate()
	{
		
		StringBuilder ret = new StringBuilder();
				
		if(getResources().getConfiguration().locale.getLanguage().endsWith("zh"))
		{
			// Calendar.MONTH is zero-based, so March (2) is shown as 3.
			ret.append((calendar.get(Calendar.MONTH) + 1) + ResourceStrings.getString(R.string.month));
			ret.append(calendar.get(Calendar.DAY_OF_MONTH) + ResourceStrings.getString(R.string.day) + " ");
	
			ret.append(ResourceStrings.getString(R.string.week));
	
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				ret.append(ResourceStrings.getString(R.string.one));
				break;
			case Calendar.TUESDAY:
				ret.append(ResourceStrings.getString(R.string.two));
				break;
			case Calendar.WEDNESDAY:
				ret.append(ResourceStrings.getString(R.string.three));
				break;
			case Calendar.THURSDAY:
				ret.append(ResourceStrings.getString(R.string.four));
				break;
			case Calendar.FRIDAY:
				ret.append(ResourceStrings.getString(R.string.five));
				break;
			case Calendar.SATURDAY:
				ret.append(ResourceStrings.getString(R.string.six));
				break;
			case Calendar.SUNDAY:
				ret.append(ResourceStrings.getString(R.string.day));
			}
		}
		else
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Without this the formatter would use the device's default zone, and the date could
			// disagree with the calendar's fields.
			dateFormat.setTimeZone(calendar.getTimeZone());
			ret.append(dateFormat.format(calendar.getTime()) + " ");
	
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				ret.append(ResourceStrings.getString(R.string.monday));
				break;
			case Calendar.TUESDAY:
				ret.append(ResourceStrings.getString(R.string.tuesday));
				break;
			case Calendar.WEDNESDAY:
				ret.append(ResourceStrings.getString(R.string.wednesday));
				break;
			case Calendar.THURSDAY:
				ret.append(ResourceStrings.getString(R.string.thursday));
				break;
			case Calendar.FRIDAY:
				ret.append(ResourceStrings.getString(R.string.friday));
				break;
			case Calendar.SATURDAY:
				ret.append(ResourceStrings.getString(R.string.saturday));
				break;
			case Calendar.SUNDAY:
				ret.append(ResourceStrings.getString(R.string.sunday));
			}
		}
		
		return ret.toString();
		
	}

	private final Handler tickHandler = new Handler() {

		// Flips on every tick, so the separator is shown for one second and hidden for the next.
		private boolean blinkVisible = true;

		@Override
		public void handleMessage(Message msg) {
			// Discards messages from a chain that a later start() has replaced.
			if (msg.what != tick)
				return;

			calendar.setTimeInMillis(System.currentTimeMillis());
			// Hours are not zero-padded (0 to 23), but minutes are: 7 becomes "07".
			hourText.setText(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
			int min = calendar.get(Calendar.MINUTE);
			if(min<10){
				minuteText.setText("0"+min);
			}else{
				minuteText.setText(Integer.toString(min));
			}


			dateText.setText(formatDate());

			if (blinkVisible) {
				secondText.setVisibility(View.VISIBLE);
				blinkVisible = !blinkVisible;
			} else {
				secondText.setVisibility(View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}

			// reschedule
			tick++;
			// The next message carries the incremented tick, so it matches when it arrives one
			// second later.
			tickHandler.sendEmptyMessageDelayed(tick, 1000);
		}

	};

	public void start() {
		// For example, with a message for tick 5 still pending, start() makes tick 6. The old
		// message is then dropped on arrival and only the new chain keeps running.
		tick++;
		tickHandler.sendEmptyMessage(tick);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only a clock that was started before; a never-started view stays idle.
		if (tick != 0) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes every pending tick so nothing updates while detached; tick stays nonzero, so
		// reattaching restarts the clock.
		tickHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
