package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/** Stand-in for MPAndroidChart's BaseEntry: a y value with an optional icon and attached data. */
public abstract class BaseEntry {
    private final float y;
    private final Drawable icon;
    private Object data;

    BaseEntry(float y, Drawable icon) {
        this.y = y;
        this.icon = icon;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
