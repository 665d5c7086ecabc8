package com.renbenix.util;

/**
 * 开关值在 0/1 与 boolean 之间的转换.
 */
public class NumberUtil {
	public static boolean numberToBoolean(int number) {
		return number != 0;
	}

	public static int booleanToNumber(boolean b) {
		return b ? 1 : 0;
	}
}
