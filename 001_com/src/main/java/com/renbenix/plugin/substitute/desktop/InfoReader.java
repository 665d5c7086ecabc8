/*
 * Reads one string by key from the info content provider through InfoQuery and ValueCursor, taking
 * the value column of the first matching row.
 */
package com.renbenix.plugin.substitute.desktop;

import android.content.Context;

import com.renbenix.plugin.substitute.desktop.info.InfoQuery;
import com.renbenix.plugin.substitute.desktop.info.ValueCursor;

public class InfoReader {

    Context   context;
    static InfoReader instance;

    public InfoReader(Context context) {
        this.context = context;
    }

    /**
     * Keeps the context from the first call, and later calls get that instance whatever context
     * they pass.
     */
    public static InfoReader getInstance(Context context) {
        if (instance == null) {
            instance = new InfoReader(context);
        }
        return instance;
    }

    public String getValue(String key){
        InfoQuery query = new InfoQuery();
        query.whereKey(key);
        ValueCursor infoCursor = query.queryFirst(context);
        if (infoCursor == null) {
            return null;
        }
        try {
            // Gives null when no row matches, and the finally block closes the cursor in both
            // cases.
            return infoCursor.moveToNext() ? infoCursor.getValue() : null;
        } finally {
            infoCursor.close();
        }
    }
}
