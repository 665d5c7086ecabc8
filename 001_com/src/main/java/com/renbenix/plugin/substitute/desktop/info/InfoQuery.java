/*
 * Queries the info provider, optionally filtered by key, and wraps the cursor in a ValueCursor
 * that the caller must close.
 */
package com.renbenix.plugin.substitute.desktop.info;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renbenix.plugin.substitute.desktop.base.QueryBuilder;

public class InfoQuery extends QueryBuilder<InfoQuery> {

    @Override
    protected Uri getBaseUri() {
        return InfoColumns.CONTENT_URI;
    }

    public InfoQuery whereKey(String... key) {
        addCondition("key", key);
        return this;
    }


    /**
     * Passes a null projection, which asks for all columns; it does not limit the rows itself.
     */
    public ValueCursor queryFirst(Context context) {
        return query(context, null);
    }

    public ValueCursor query(Context context, String[] projection) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = buildUri();
        Cursor cursor = resolver.query(
                uri,
                projection,
                getSelection(),
                getSelectionArgs(),
                getSortOrder());
        // ContentResolver.query may return null, and that is passed on to the caller as null.
        if (cursor == null) {
            return null;
        }
        return new ValueCursor(cursor);
    }
}
