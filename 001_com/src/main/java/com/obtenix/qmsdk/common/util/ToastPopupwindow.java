package com.obtenix.qmsdk.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.face2face.R;

/**
 * 网络状态提示条: 掉线时在当前界面顶部显示"网络已断开", 重新上线后收起.
 */
public class ToastPopupwindow {
    private static final int STATE_ONLINE = 0;
    private static ToastPopupwindow instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow window;

    public static synchronized ToastPopupwindow getInstance() {
        if (instance == null) {
            instance = new ToastPopupwindow();
        }
        return instance;
    }

    /**
     * state: 0 online (hides the bar), 1 offline (shows it on the current activity, "main_that").
     */
    public void notify(final int state) {
        handler.post(() -> {
            if (state == STATE_ONLINE) {
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
                return;
            }
            Object owner = App.getInst().getGlobalMap().get("main_that");
            if (window != null || !(owner instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) owner;
            View anchor = activity.getWindow().getDecorView();
            if (activity.isFinishing() || anchor.getWindowToken() == null) {
                return;
            }
            TextView text = new TextView(activity);
            text.setText(R.string.network_disconnected);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0xCCD32F2F);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 12, 0, 12);
            window = new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.showAtLocation(anchor, Gravity.TOP, 0, 0);
        });
    }
}
