/*
 * Settings screen with a speakerphone switch stored in preferences and an entry into the
 * call-quality screen. The switch starts from the stored "SpeakerphoneOn" flag, default false.
 * Each toggle sets the switch and writes the same value back, so the stored flag and the switch
 * stay in step. The icon and text back controls both return through `FragmentController`.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.util.PreferenceUtil;

public class AdvancedSetupFragment extends BaseFragment{

        private View rootView;
        /**
         * The row that opens `QualitySettingFragment`, by class name, when clicked.
         */
        private RelativeLayout  rl_thzl;    // 通话质量

        private ImageView backButton;

        private SwitchView speakerSwitch;


        @Override
        protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_gaojishezhi, container, false);
            rl_thzl = (RelativeLayout) V.f(rootView, R.id.rl_master_setting_thzl);
            speakerSwitch = (SwitchView)V.f(rootView, R.id.sv_using_external);
            backButton = (ImageView) V.f(rootView, R.id.iv_back);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentController.getInstance().chgFragment("back");
                }
            });

            rl_thzl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentController.getInstance().chgFragment(QualitySettingFragment.class.getName());
                }
            });

            // An absent key reads as false, so the switch starts off until the user turns it on
            // once.
            if(PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn",false)) {
                speakerSwitch.setState(true);
            } else {
                speakerSwitch.setState(false);
            }

            speakerSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener(){

                @Override
                public void toggleToOn() {
                    // The listener sets the switch state itself before saving, so the visible
                    // state and the stored preference always get the same value.
                    speakerSwitch.setState(true);
                    PreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", true);
                }

                @Override
                public void toggleToOff() {
                    speakerSwitch.setState(false);
                    PreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", false);
                }
            });

            TextView tv_back = (TextView) V.f(rootView, R.id.tv_back);
            // The text back control is made visible here and behaves the same as the back icon.
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentController.getInstance().chgFragment("back");
                }
            });

            return rootView;
        }

        @Override
        public String getRealName() {
            return "AdvancedSetup";
        }
}
