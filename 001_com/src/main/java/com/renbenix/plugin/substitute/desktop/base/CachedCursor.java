/*
 * getStringColumn resolves a column name through resolveColumnIndex, which checks a per-cursor map
 * and calls getColumnIndexOrThrow only on a miss.
 */
package com.renbenix.plugin.substitute.desktop.base;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.HashMap;

/**
 * 带有列索引缓存的cursor, 避免查询时多次用该方式
 * {@link Cursor#getColumnIndexOrThrow(String)}
 */
public abstract class CachedCursor extends CursorWrapper {

    private final HashMap<String, Integer> columnIndexCache;

    public CachedCursor(Cursor cursor) {
        super(cursor);
        // Sized so that every column of the wrapped cursor fits under the 0.75 load factor without
        // rehashing; for example, 3 columns give capacity 4.
        columnIndexCache = new HashMap<>(cursor.getColumnCount()*4/3, 0.75f);
    }

    protected int resolveColumnIndex(String columnName) {
        Integer index = columnIndexCache.get(columnName);
        if (index == null) {
            // An unknown column throws IllegalArgumentException here, so nothing is cached for it.
            index = getColumnIndexOrThrow(columnName);
            columnIndexCache.put(columnName, index);
        }
        return index;
    }

    public String getStringColumn(String key) {
        int i = resolveColumnIndex(key);
        // A SQL NULL yields Java null.
        if (isNull(i)) {
            return null;
        }
        return getString(i);
    }
}
