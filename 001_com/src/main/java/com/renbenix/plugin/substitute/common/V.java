package com.renbenix.plugin.substitute.common;

import android.view.View;

/**
 * Finds a child view by id, typed for the caller.
 */
public class V {

    @SuppressWarnings("unchecked")
    public static <T extends View> T f(View v, int id) {
        return (T) v.findViewById(id);
    }
}
