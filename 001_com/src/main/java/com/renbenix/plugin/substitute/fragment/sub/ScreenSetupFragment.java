/*
 * Lets the user pick a bright-screen mode and stores it under "BrightscreenWay": "0" for infrared,
 * "1" for manual, "2" for always-on. The always-on and infrared rows, each with its divider,
 * appear only when QMCoreApi.judgeFunction reports that feature. When nothing is stored, the
 * default depends on the "noble" and "usbconneted" preferences and on those features. Check images
 * mark the current pick, row taps move the check, and OK saves the pick and goes back.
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
import com.obtenix.qmsdk.QMCoreApi;

public class ScreenSetupFragment extends BaseFragment {

    private View _layout;
    private ImageView iv_back;
    private ImageView iv_manual;
    private ImageView iv_infrared;
    private RelativeLayout rl_infrared;
    private RelativeLayout rl_manual;
    private TextView tv_ok;
    private RelativeLayout rl_always;
    private ImageView iv_always;
    private View line1;
    private View line2;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _layout = inflater.inflate(R.layout.fragment_srceen_set, container, false);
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
        iv_always = (ImageView)V.f(_layout, R.id.iv_always);
        rl_always = (RelativeLayout)V.f(_layout, R.id.rl_always);
        line1 = V.f(_layout, R.id.line1);
        line2 = V.f(_layout, R.id.line2);
        tv_ok = (TextView)V.f(_layout, R.id.tv_ok);

        // Holds the stored mode or the default chosen below. It decides which check is visible
        // first.
        String BrightscreenWay;
        // The divider visibility follows its row, so a hidden row leaves no stray line.
        if (QMCoreApi.judgeFunction("alwaysbrightscreen")) {
            rl_always.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else {
            rl_always.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        if (QMCoreApi.judgeFunction("infraredbrightscreen")) {
            rl_infrared.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        } else {
            rl_infrared.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }

        // Traces: with noble "1" and usbconneted not "1", the default is "1" (manual). With noble
        // "1" and usbconneted "1", or with noble not "1", the default is "2" when only the
        // always-on feature is present, and "0" otherwise. In every branch a stored value wins
        // over the default.
        if(PreferenceUtil.getInstance().getString("noble", "0").equals("1")) {
            if(!PreferenceUtil.getInstance().getString(("usbconneted"), "0").equals("1")) {
                BrightscreenWay = PreferenceUtil.getInstance().getString("BrightscreenWay", "1");
            } else if(QMCoreApi.judgeFunction("alwaysbrightscreen")&&!QMCoreApi.judgeFunction("infraredbrightscreen")) {
                BrightscreenWay = PreferenceUtil.getInstance().getString("BrightscreenWay", "2");
            }else {
                BrightscreenWay = PreferenceUtil.getInstance().getString("BrightscreenWay", "0");
            }
        }else if(QMCoreApi.judgeFunction("alwaysbrightscreen")&&!QMCoreApi.judgeFunction("infraredbrightscreen")){
            BrightscreenWay = PreferenceUtil.getInstance().getString("BrightscreenWay", "2");
        } else {
            BrightscreenWay = PreferenceUtil.getInstance().getString("BrightscreenWay", "0");
        }

        // Any value other than "0" or "1" checks the always-on row. This check is set
        // independently of the row visibility chosen above.
        if(BrightscreenWay.equals("0")) {
            iv_manual.setVisibility(View.GONE);
            iv_infrared.setVisibility(View.VISIBLE);
            iv_always.setVisibility(View.GONE);
        }else if(BrightscreenWay.equals("1")){
            iv_manual.setVisibility(View.VISIBLE);
            iv_infrared.setVisibility(View.GONE);
            iv_always.setVisibility(View.GONE);
        } else {
            iv_manual.setVisibility(View.GONE);
            iv_infrared.setVisibility(View.GONE);
            iv_always.setVisibility(View.VISIBLE);
        }
        // Each row tap shows only its own check, keeping exactly one of the three visible.
        rl_infrared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_manual.setVisibility(View.GONE);
                iv_infrared.setVisibility(View.VISIBLE);
                iv_always.setVisibility(View.GONE);
            }
        });
        rl_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_manual.setVisibility(View.VISIBLE);
                iv_infrared.setVisibility(View.GONE);
                iv_always.setVisibility(View.GONE);
            }
        });
        rl_always.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_manual.setVisibility(View.GONE);
                iv_infrared.setVisibility(View.GONE);
                iv_always.setVisibility(View.VISIBLE);
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are tested in the order infrared, manual, always. With exactly one
                // check visible, exactly one value is written. The back views skip this and leave
                // without saving.
                if(iv_infrared.getVisibility() ==View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("BrightscreenWay", "0");
                } else if(iv_manual.getVisibility() == View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("BrightscreenWay", "1");
                } else if(iv_always.getVisibility() == View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("BrightscreenWay", "2");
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
