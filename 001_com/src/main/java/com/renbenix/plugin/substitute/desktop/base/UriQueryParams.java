package com.renbenix.plugin.substitute.desktop.base;

import android.net.Uri;

/**
 * Adds the query options of a desk provider query to its URI: "distinct" and "limit" as query
 * parameters, a path (may hold several segments) and a single path segment.
 */
public class UriQueryParams {

    public static Uri appendDistinct(Uri uri, boolean distinct) {
        return uri.buildUpon().appendQueryParameter("distinct", String.valueOf(distinct)).build();
    }

    public static Uri appendPath(Uri uri, String path) {
        return uri.buildUpon().appendEncodedPath(path).build();
    }

    public static Uri appendSegment(Uri uri, String segment) {
        return uri.buildUpon().appendPath(segment).build();
    }

    public static Uri appendLimit(Uri uri, String limit) {
        return uri.buildUpon().appendQueryParameter("limit", limit).build();
    }
}
