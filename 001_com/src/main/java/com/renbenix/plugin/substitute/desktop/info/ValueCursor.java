/*
 * A cursor over info rows whose getValue reads the value column by its cached index.
 */
package com.renbenix.plugin.substitute.desktop.info;

import android.database.Cursor;

import com.renbenix.plugin.substitute.desktop.base.CachedCursor;

public class ValueCursor extends CachedCursor {

    public ValueCursor(Cursor cursor) {
        super(cursor);
    }

    public String getValue() {
        return getStringColumn("value");
    }

}
