package com.tencent.a.a.a.a;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for one of the Tencent SDK's record stores (outside code, absent): the system settings, when writable. */
final class b extends f_2 {
    b(Context context) {
        super(context);
    }

    @Override
    protected void a(String str) {
        Settings.System.putString(a_3.getContentResolver(), "tencent_data", str);
    }

    @Override
    protected boolean a() {
        return Settings.System.canWrite(a_3);
    }

    @Override
    protected String b() {
        return Settings.System.getString(a_3.getContentResolver(), "tencent_data");
    }
}
