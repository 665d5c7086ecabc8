/*
 * Builds up the parts of a content-provider query: a WHERE clause with ? placeholders, its
 * argument list, a sort order and optional URI parameters. A subclass supplies the base URI and
 * adds conditions through addCondition. The caller then passes buildUri, getSelection,
 * getSelectionArgs and getSortOrder to a resolver query. The state is mutable, so each query needs
 * a fresh instance; reusing one appends to the same clause.
 */
package com.renbenix.plugin.substitute.desktop.base;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class QueryBuilder<T  extends QueryBuilder<?>> {

    private String path;
    private Boolean distinct;
    private String segment;
    private Integer limit;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>(5);
    private final StringBuilder sortOrder = new StringBuilder();

    protected abstract Uri getBaseUri();

    public String[] getSelectionArgs() {
        int size = selectionArgs.size();
        // With no arguments it returns null, not an empty array.
        return (size == 0) ? null : selectionArgs.toArray(new String[size]);
    }

    public String getSortOrder() {
        return (sortOrder.length() > 0) ? sortOrder.toString() : null;
    }

    public String getSelection() {
        return selection.toString();
    }

    /**
     * Each optional part is appended only when set, in the order distinct, path, segment, limit.
     */
    public Uri buildUri() {
        Uri uri = getBaseUri();
        if (distinct != null) {
            uri = UriQueryParams.appendDistinct(uri, distinct);
        }

        if (path != null) {
            uri = UriQueryParams.appendPath(uri, path);
        }

        if (segment != null) {
            uri = UriQueryParams.appendSegment(uri, segment);
        }

        if (limit != null) {
            uri = UriQueryParams.appendLimit(uri, String.valueOf(limit));
        }
        return uri;
    }

    /**
     * A Date becomes epoch milliseconds, a Boolean becomes 1 or 0, and an enum becomes its
     * ordinal, so the third constant gives 2.
     */
    private String toSqlArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        } else if (value instanceof Enum) {
            return String.valueOf(((Enum<?>) value).ordinal());
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * A null array or a single null value gives key IS NULL, and one value gives key=?. For {a, b}
     * the clause is key IN (?,?) with args a and b. An empty array reaches values[0] and throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void addCondition(String key, Object[] values) {
        selection.append(key);
        if (values == null) {
            selection.append(" IS NULL");
        } else if (values.length > 1) {
            selection.append(" IN (");
            for (int i = 0; i < values.length; i++) {
                selection.append("?");
                if (i < (values.length - 1)) {
                    selection.append(",");
                }
                selectionArgs.add(toSqlArg(values[i]));
            }
            selection.append(")");
        } else {
            if (values[0] == null) {
                selection.append(" IS NULL");
            } else {
                selection.append("=?");
                selectionArgs.add(toSqlArg(values[0]));
            }
        }
    }
}
