package com.tencent.a.a.a.a;

import android.content.Context;

/** Stand-in for one of the Tencent SDK's record stores (outside code, absent): the app's preferences. */
final class e_2 extends f_2 {
    e_2(Context context) {
        super(context);
    }

    @Override
    protected void a(String str) {
        a_3.getSharedPreferences("tencent_data", Context.MODE_PRIVATE).edit().putString("record", str).apply();
    }

    @Override
    protected boolean a() {
        return true;
    }

    @Override
    protected String b() {
        return a_3.getSharedPreferences("tencent_data", Context.MODE_PRIVATE).getString("record", null);
    }
}
