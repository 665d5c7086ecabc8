package com.tencent.a.a.a.a;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Stand-in for the Tencent SDK's helpers that g_2 and f_2 use (outside code, absent). */
final class h {
    private h() {
    }

    /** The stored form of a record: Base64 of its text. */
    static String g(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String f(String s) {
        if (s == null) return null;
        try {
            return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static boolean c(String s) {
        return s != null && !s.trim().isEmpty();
    }

    static boolean b(String s) {
        return c(s);
    }

    /** The device's id. */
    static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's id on the device. */
    static String b(Context context) {
        return context.getPackageName();
    }
}
