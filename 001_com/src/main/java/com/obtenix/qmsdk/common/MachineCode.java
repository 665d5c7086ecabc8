package com.obtenix.qmsdk.common;

import android.content.Context;
import android.provider.Settings;

/**
 * 本机机器码: 系统的 ANDROID_ID.
 */
public class MachineCode {
    public static String getMachineCode(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
