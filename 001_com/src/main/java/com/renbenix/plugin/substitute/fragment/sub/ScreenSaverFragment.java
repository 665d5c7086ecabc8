/*
 * Lets the user choose between two screen-saver options and stores the choice under "ScreenSaver":
 * "0" for the infrared row, "1" for the manual row. The current choice is shown by which row's
 * check image is visible. Row taps only move the check. The OK button saves the choice and goes
 * back, while the back views leave without saving.
 */
package com.renbenix.plugin.substitute.fragment.sub;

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
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.util.PreferenceUtil;

public class ScreenSaverFragment extends BaseFragment {

    private View _layout;
    private ImageView iv_back;
    private ImageView iv_manual;
    private ImageView iv_infrared;
    private RelativeLayout rl_infrared;
    private RelativeLayout rl_manual;
    private TextView tv_ok;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _layout = inflater.inflate(R.layout.fragment_screen_saver, container, false);
        iv_back = (ImageView)V.f(_layout, R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        TextView tv_back = (TextView)V.f(_layout, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        iv_manual = (ImageView) V.f(_layout, R.id.iv_manual);
        iv_infrared = (ImageView) V.f(_layout, R.id.iv_infrared);
        rl_infrared = (RelativeLayout) V.f(_layout, R.id.rl_infrared);
        rl_manual = (RelativeLayout) V.f(_layout, R.id.rl_manual);
        tv_ok = (TextView)V.f(_layout, R.id.tv_ok);
        // A missing key defaults to "0", which checks infrared. Any stored value other than "0"
        // checks manual.
        if (PreferenceUtil.getInstance().getString("ScreenSaver", "0").equals("0")) {
            iv_manual.setVisibility(View.GONE);
            iv_infrared.setVisibility(View.VISIBLE);
        } else {
            iv_manual.setVisibility(View.VISIBLE);
            iv_infrared.setVisibility(View.GONE);
        }
        // Tapping a row shows its own check and hides the other, so exactly one check is visible
        // at any time.
        rl_infrared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_manual.setVisibility(View.GONE);
                iv_infrared.setVisibility(View.VISIBLE);
            }
        });
        rl_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_manual.setVisibility(View.VISIBLE);
                iv_infrared.setVisibility(View.GONE);
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is read back from whichever check is visible. Since exactly one is
                // visible, one of the two values is always written before navigating back.
                if(iv_infrared.getVisibility() ==View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("ScreenSaver", "0");
                } else if (iv_manual.getVisibility() == View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("ScreenSaver", "1");
                }
                FragmentController.getInstance().chgFragment("back");
            }
        });
        return _layout;
    }

    @Override
    public String getRealName() {
        return "ScreenSetup";
    }
}
