package com.renbenix.plugin.substitute.common;

import android.view.View;

/**
 * Click listener that drops a click coming within 1 s of the last one it passed on.
 */
public abstract class OnlyClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    protected abstract void onlyClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        onlyClick(v);
    }
}
