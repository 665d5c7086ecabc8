package com.renbenix.util;

import android.content.Context;

/**
 * dp 与像素之间的换算.
 */
public class UnitConversionUtil {
	public static int Dp2Px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int Px2Dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
