/*
 * Formats the current time and splits millisecond timestamps into hour, minute and second fields,
 * both in the default time zone. It also computes how long to wait until a given time.
 */
package com.renbenix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	public static String getFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = format.format(curDate);
		return str;
	}

	public static String getDateEN() {
		java.text.SimpleDateFormat format1 = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");// HH是表示24小时，hh是12小时
		String date1 = format1.format(new Date(System.currentTimeMillis()));
		return date1;
	}

	public static int getMuniteForDay(long times) {
		return getTimeForHour(times) * 60 + getTimeForMinute(times);
	}

	public static int getSecondForDay(long times) {
		return ((getTimeForHour(times) * 60) + getTimeForMinute(times)) * 60 + getTimeForSecond(times);
	}

	private static int getTimeForSecond(long times) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date(times));
		return ca.get(Calendar.SECOND);
	}

	public static int getTimeForHour(long times) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date(times));
		return ca.get(Calendar.HOUR_OF_DAY);
	}

	public static int getTimeForMinute(long times) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date(times));
		return ca.get(Calendar.MINUTE);
	}

	/**
	 * inputTime is in seconds. A future time gives the plain difference in ms; a past time is
	 * treated as a daily time of day and gives the wait until that minute next comes round.
	 */
	public static long getDelay(long inputTime) {
		long times = inputTime * 1000;
		long curTime = new Date().getTime();
		long delay = times - curTime;
		if (delay < 0) {

			int wakeUpTime = getMuniteForDay(times);

			// With a wake time of 08:00 (480) and a current time of 09:30 (570), the difference is
			// 90, so delay is 1350 min = 81,000,000 ms. Equal minutes give a full day, and seconds
			// are ignored.
			delay = ((getMuniteForDay(curTime) - wakeUpTime) % (24 * 60) + 24 * 60) % (24 * 60);

			delay = (24 * 60 - delay) * 60 * 1000;
		}
		return delay;
	}

}
