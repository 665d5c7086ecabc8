/*
 * A lazily created singleton holds three f_2 stores under keys 1, 2 and 4. p() asks them in that
 * order and keeps the first record whose c passes h.c, or else returns a new empty c_2. a(String)
 * takes that record, sets c to the new content, fills a and b from the application context when
 * h.b rejects them, stamps T with the time, and writes it to all three stores.
 */
package com.tencent.a.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据管理。
 *
 */
public final class g_2 {
    // instance
    private static g_2 V = null;
    private Map<Integer, f_2> U = null;
    private int b = 0;
    // application context
    private Context c = null;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized g_2 E(Context context) {
        if (V == null) {
            V = new g_2(context);
        }
        return V;
    }

    private g_2(Context context) {
        // The application context is kept so the singleton does not hold an Activity.
        c = context.getApplicationContext();
        U = new HashMap<Integer, f_2>(3);
        U.put(1, new e_2(context));
        U.put(2, new b(context));
        U.put(4, new d_2(context));
    }

    private c_2 b(List<Integer> provideTasklist) {
        c_2 record = null;
        for (int i = 0, len = provideTasklist.size(); i < len; i++) {
            f_2 provider = U.get(provideTasklist.get(i));
            if (provider != null) {
                record = provider.o();
                if (record != null && h.c(record.c)) {
                    return record;
                }
            }
        }
        // A fresh record is returned instead of null, so a() in this class can fill it in without
        // a null check.
        return new c_2();
    }

    public final void a(String content) {
        c_2 info_rec = p();
        info_rec.c = content;
        if (!h.b(info_rec.a)) {
            info_rec.a = h.a(this.c);
        }
        if (!h.b(info_rec.b)) {
            info_rec.b = h.b(this.c);
        }

        info_rec.T = System.currentTimeMillis();
        // Every store gets the same record, whatever store it was read from.
        for (Map.Entry<Integer, f_2> entry : U.entrySet()) {
            entry.getValue().a(info_rec);
        }
    }

    public final c_2 p() {
        ArrayList<Integer> taskList = new ArrayList<Integer>(Arrays.asList(new Integer[] { 1, 2, 4 }));
        c_2 info_rec = b(taskList);


        return info_rec;
    }

}
