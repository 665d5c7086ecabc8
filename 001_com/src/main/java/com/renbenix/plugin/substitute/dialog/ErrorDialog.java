/*
 * Fixed-size message dialog that cannot be cancelled. The text passed to the constructor appears
 * in its title view, the cancel button dismisses it, and the ok action comes only from the caller.
 * Its size is a 466x350 box scaled from a 720x1280 reference. The back button is hidden on create
 * and shown again on stop, which also hides the bottom UI menu.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;

public class ErrorDialog extends Dialog {

    /**
     * Public so callers can change labels after the dialog has been created; all three views are
     * null before onCreate.
     */
    public TextView cancelButton;
    public TextView okButton;
    public TextView titleView;
    private Context context;

    private float widthScale;
    private float heightScale;
    private String message;

    public ErrorDialog(Context context, int themeResId, String message) {
        super(context, themeResId);
        this.context = context;
        this.message = message;
    }


    /**
     * Call this only after the dialog has been shown, because okButton is assigned in onCreate.
     * Without it the ok button has no action.
     */
    public void setOkClickListener(View.OnClickListener okClickListener) {
        okButton.setOnClickListener(okClickListener);
    }

    public void initScale() {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            widthScale = dm.widthPixels / 720.0f;
            heightScale = dm.heightPixels / 1280.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加入隐藏虚拟按键的代码
        CommonUtils.hideDialogUIMenu(this);

        View view = getLayoutInflater().inflate(R.layout.log_error, null);

        initScale();

        CommonUtils.hideAppBackBtn();

        // For example, on a 1080x1920 screen the dialog is 699x525 px. Both sizes are 0 if reading
        // the screen metrics failed.
        int width = (int) (466 * widthScale);
        int height = (int) (350 * heightScale);

        setContentView(view, new LinearLayout.LayoutParams(width, height));
        // Back presses and taps outside the dialog do not close it; only cancel, or whatever the
        // caller attaches to ok, can.
        setCancelable(false);

        titleView = (TextView) V.f(view, R.id.de_title);

        cancelButton = (TextView) V.f(view, R.id.btn_cancel);
        V.f(view, R.id.line);
        okButton = (TextView) V.f(view, R.id.btn_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorDialog.this.dismiss();
            }
        });

        titleView.setText(message);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }
}
