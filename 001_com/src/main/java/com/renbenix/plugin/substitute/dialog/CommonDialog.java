/*
 * Two-button confirmation dialog. The caller sets its title, tip text, button labels and colours,
 * and a ButtonListener receives the button taps. The constructor inflates the layout and wires
 * both buttons, so every setter works before the dialog is shown. onCreate attaches the view at a
 * width scaled from a 720-pixel reference, sets "isDialog" in the host's global map, and
 * initialises and prepares the screen-saver window. onStart hides the app back button. onStop
 * shows it again and hides the bottom UI menu.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.view.screensaver.ScreenSaverWindow;
import com.renbenix.plugincommon.HostInterfaceManager;

import org.webrtc.ContextUtils;

/**
 * Neither button dismisses the dialog on its own. Closing after a choice is left to the listener
 * or to the cancel gesture.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private Button leftButton;
    private Button rightButton;
    private ButtonListener listener;
    private TextView tipsView;
    private TextView titleView;

    private float widthScale;
    private float heightScale;
    private Context context;

    public CommonDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        contentView = getLayoutInflater().inflate(R.layout.commen_dialog, null);
        tipsView = contentView.findViewById(R.id.tv_dialog_tips);
        titleView = contentView.findViewById(R.id.tv_dialog_title);
        leftButton = contentView.findViewById(R.id.btn_left);
        rightButton = contentView.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    /**
     * Ratios of the real screen size to a 720x1280 reference. For example, a 1080x1920 screen
     * gives 1.5 for both. If reading the metrics fails, both stay 0.
     */
    private void initScale() {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            widthScale = dm.widthPixels / 720.0f;
            heightScale = dm.heightPixels / 1280.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty arguments keep the layout's current label or colour. Colours go through
     * Color.parseColor, which accepts forms such as "#RRGGBB" and throws on anything else. Both
     * colours share one try block, so a bad left colour also leaves the right colour unapplied.
     * The error is logged both locally and to the host log.
     */
    public void setButtons(String l, String lColor, String r, String rColor) {
        if (!TextUtils.isEmpty(l)) {
            leftButton.setText(l);
        }
        if (!TextUtils.isEmpty(r)) {
            rightButton.setText(r);
        }
        try {
            if (!TextUtils.isEmpty(lColor)) {
                leftButton.setTextColor(Color.parseColor(lColor));
            }
            if (!TextUtils.isEmpty(rColor)) {
                rightButton.setTextColor(Color.parseColor(rColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sub", "setTextColor error=" + e.toString());
            HostInterfaceManager.getHostApplicationItf().addlog("setTextColor error=" + e.toString());
        }
    }

    public interface ButtonListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * With no listener set, taps on either button do nothing.
     */
    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Empty or null tips keep whatever text the view already has.
     */
    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
        }
    }

    /**
     * Puts the text into the layout's own title view, not the window title. Empty input keeps the
     * previous title.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (listener != null) {
                    listener.onLeftClick();
                }
                break;
            case R.id.btn_right:
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入隐藏虚拟按键的代码
        CommonUtils.hideDialogUIMenu(this);

        initScale();

        // Sets "isDialog" to "1" in the host's global map each time the dialog is created. This
        // class never sets it back.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isDialog", "1");
        ScreenSaverWindow.init(ContextUtils.getApplicationContext());
        ScreenSaverWindow.prepare(ContextUtils.getApplicationContext());

        // For example, with widthScale 1.5 the dialog is 810 px wide. If initScale failed, the
        // width is 0.
        int width = (int) (540 * widthScale);

        // The view is attached here and not in the constructor, so the width can use the scale
        // computed just above.
        setContentView(contentView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.hideAppBackBtn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the hideAppBackBtn call in onStart.
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }
}
