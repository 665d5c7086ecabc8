package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.CommonUtils;

/**
 * A list of choices: as a sheet at the bottom of the screen (ActionSheet) or as a centred box
 * (Alert). Each click reports its position to the listener and closes the dialog.
 */
public class ActionSheetDialog extends Dialog {

    public enum DialogType {ActionSheet, Alert}

    private final ItemClickListener listener;

    public ActionSheetDialog(String title, String msg, String cancel, String[] destructive, String[] others,
                             Context context, DialogType type, ItemClickListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean alert = type == DialogType.Alert;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView titleView = text(context, title, Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
        }
        if (msg != null) {
            root.addView(text(context, msg, Color.DKGRAY));
        }
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(alert ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int position = 0;
        if (destructive != null) {
            for (String item : destructive) {
                addItem(items, item, Color.RED, position++, alert);
            }
        }
        if (others != null) {
            for (String item : others) {
                addItem(items, item, Color.BLUE, position++, alert);
            }
        }
        root.addView(items);
        if (cancel != null) {
            addItem(root, cancel, Color.GRAY, -1, false);
        }
        setContentView(root);

        Window window = getWindow();
        if (!alert) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Closes the dialog (used on its cancel entry). */
    public void send() {
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.hideDialogUIMenu(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.hideBottomUIMenu();
    }

    private void addItem(LinearLayout parent, String label, int color, final int position, boolean weighted) {
        TextView item = text(getContext(), label, color);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(ActionSheetDialog.this, position);
                }
                dismiss();
            }
        });
        parent.addView(item, weighted
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView text(Context context, String s, int color) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }
}
