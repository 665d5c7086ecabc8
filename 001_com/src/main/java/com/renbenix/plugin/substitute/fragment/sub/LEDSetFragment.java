/*
 * Lets the user pick one of three LED modes, kept as the string "0", "1" or "2" under the LEDMode
 * preference, and applies the choice only after a confirmation sheet. initView shows the check
 * mark for the saved mode. Row taps change only the ledMode field and the marks. The OK tap opens
 * an ActionSheetDialog whose listener saves ledMode, applies it and goes back. Modes "0" and "1"
 * unregister the ProximityLedController light-sensor listener and then close or open the LED
 * through DeviceLEDUtils, while "2" registers a new ProximityLedController on the light sensor.
 * ledMode and mAlertView are the state the two listeners share.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.common.DeviceLEDUtils;
import com.renbenix.plugin.substitute.common.PhoneSensorManager;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.ProximityLedController;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.util.PreferenceUtil;

public class LEDSetFragment extends BaseFragment {

    /**
     * Root view inflated in initView; findView and the view lookups read from it, so it must be
     * set before they run.
     */
    private View _layout;

    private RelativeLayout rl_led_close;
    private RelativeLayout rl_led_norm;
    private RelativeLayout rl_led_adaptive;
    private ImageView iv_led_close;
    private ImageView iv_led_norm;
    private ImageView iv_led_adaptive;
    private ImageView iv_back;
    private TextView tv_ok;

    /**
     * Confirmation sheet, built anew on each OK tap; the item listener reads it and dismisses it.
     */
    private ActionSheetDialog mAlertView;

    /**
     * Pending mode, "0", "1" or "2"; row taps change only this field and the check marks, and it
     * reaches preferences only after the user confirms.
     */
    private String ledMode;

    /**
     * Relies on mClickListener already being set by its field initializer, which runs when the
     * fragment is constructed, before initView calls this method.
     */
    private void findView() {
        rl_led_adaptive = _layout.findViewById(R.id.rl_led_adaptive);
        rl_led_close = _layout.findViewById(R.id.rl_led_close);
        rl_led_norm =_layout.findViewById(R.id.rl_led_norm);
        iv_led_close = _layout.findViewById(R.id.iv_led_close);
        iv_led_norm = _layout.findViewById(R.id.iv_led_norm);
        iv_led_adaptive = _layout.findViewById(R.id.iv_led_adaptive);
        iv_back = _layout.findViewById(R.id.iv_back);
        TextView backbutton = (TextView) V.f(_layout, R.id.tv_back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        tv_ok = _layout.findViewById(R.id.tv_ok);
        rl_led_adaptive.setOnClickListener(mClickListener);
        rl_led_close.setOnClickListener(mClickListener);
        rl_led_norm.setOnClickListener(mClickListener);
        iv_back.setOnClickListener(mClickListener);
        tv_ok.setOnClickListener(mClickListener);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _layout = inflater.inflate(R.layout.fragment_led_set, container, false);

        // findView must come first, since initView sets the visibility of the check marks that
        // findView looks up.
        findView();
        initView();
        return _layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Shows the mark for the saved mode, falling back to "2" when nothing is stored; a stored
     * value other than the three known ones leaves the marks as the layout defines them.
     */
    private void initView() {
        ledMode = PreferenceUtil.getInstance().getString("LEDMode", "2");
        if ("2".equals(ledMode)) {
            iv_led_close.setVisibility(View.GONE);
            iv_led_norm.setVisibility(View.GONE);
            iv_led_adaptive.setVisibility(View.VISIBLE);
        } else if ("0".equals(ledMode)) {
            iv_led_close.setVisibility(View.VISIBLE);
            iv_led_norm.setVisibility(View.GONE);
            iv_led_adaptive.setVisibility(View.GONE);
        } else if ("1".equals(ledMode)) {
            iv_led_close.setVisibility(View.GONE);
            iv_led_norm.setVisibility(View.VISIBLE);
            iv_led_adaptive.setVisibility(View.GONE);
        }
    }

    /**
     * Only the row cases change state, each setting ledMode and leaving exactly one check mark
     * visible; nothing is saved or applied until OK is confirmed.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    FragmentController.getInstance().chgFragment("back");
                    break;
                case R.id.rl_led_adaptive:
                {
                    ledMode = "2";
                    iv_led_close.setVisibility(View.GONE);
                    iv_led_norm.setVisibility(View.GONE);
                    iv_led_adaptive.setVisibility(View.VISIBLE);
                }
                break;
                case R.id.rl_led_close:
                {
                    ledMode = "0";
                    iv_led_close.setVisibility(View.VISIBLE);
                    iv_led_norm.setVisibility(View.GONE);
                    iv_led_adaptive.setVisibility(View.GONE);
                }
                    break;
                case R.id.rl_led_norm:
                    ledMode = "1";
                    iv_led_close.setVisibility(View.GONE);
                    iv_led_norm.setVisibility(View.VISIBLE);
                    iv_led_adaptive.setVisibility(View.GONE);
                    break;
                case R.id.tv_ok:
                    // The sheet has a single action button labelled with the ensure string; its
                    // answer is handled by listener.
                    mAlertView = new ActionSheetDialog(ResourceStrings.getString(R.string.ensure_),
                            null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(R.string.ensure)}, null, getOwner(),
                            ActionSheetDialog.DialogType.ActionSheet, listener);
                    if(mAlertView != null) {
                        mAlertView.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ItemClickListener listener = new ItemClickListener() {
        @Override
        public void onItemClick(Object o, int position) {
            // Position 0 is that single action button; it saves and applies ledMode, then leaves
            // the screen. Any other position only dismisses the sheet.
            if (position == 0) {
                if(mAlertView != null) {
                    if (ledMode.equals("0")) {
                        PreferenceUtil.getInstance().setString("LEDMode", "0");
                        // Manual modes first unregister the ProximityLedController light-sensor
                        // listener that mode "2" registers, then force the LED off here or on
                        // below.
                        PhoneSensorManager.unRegSensor(ProximityLedController.class, Sensor.TYPE_LIGHT);
                        DeviceLEDUtils.closeLED();
                    } else if (ledMode.equals("1")) {
                        PreferenceUtil.getInstance().setString("LEDMode", "1");
                        PhoneSensorManager.unRegSensor(ProximityLedController.class, Sensor.TYPE_LIGHT);
                        DeviceLEDUtils.openLED();
                    } else if (ledMode.equals("2")) {
                        PreferenceUtil.getInstance().setString("LEDMode", "2");
                        // Adaptive mode does not switch the LED directly; it hands control to a
                        // new ProximityLedController listening to the light sensor at normal
                        // delay.
                        PhoneSensorManager.regSensor(new ProximityLedController(),  Sensor.TYPE_LIGHT, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                    FragmentController.getInstance().chgFragment("back");
                }
            }
            mAlertView.dismiss();
        }
    };

    @Override
    public String getRealName() {
        return "LEDSet";
    }
}
