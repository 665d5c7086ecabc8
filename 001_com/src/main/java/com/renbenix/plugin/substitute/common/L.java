package com.renbenix.plugin.substitute.common;

import android.util.Log;

/**
 * Plug-in log helper.
 */
public class L {
    private static final String TAG = "substitute";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
