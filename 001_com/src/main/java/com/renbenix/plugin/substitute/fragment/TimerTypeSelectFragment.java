/*
 * Lets the user choose text or voice content for the timer passed under "newtimer". Each choice
 * sets the timer's type from its weekdays and sends "back" to FragmentController. It then opens
 * SendVoiceFragment or NewTimerTxtFragment with the same timer under the same key.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.base.BaseFragment;

public class TimerTypeSelectFragment extends BaseFragment {

    RemoteTimer timer;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_newtimer_1, container, false);
        timer = (RemoteTimer) getArguments().getSerializable("newtimer");
        ImageView close = (ImageView) rootView.findViewById(R.id.iv_master_newtimer1_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // Types: 1 text, 2 voice, 3 repeating text, 4 repeating voice; "," means no weekdays
        TextView voice = (TextView) rootView.findViewById(R.id.tv_master_newtimer1_voice);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty weeks string, or the "," that AddRemoteTimerFragment starts with,
                // counts as no repeat and gives type 2. Any other string gives the repeating type
                // 4. getWeeks must not return null here.
                if (timer.getWeeks().isEmpty() || timer.getWeeks().equals(",")) {
                    timer.setType(2);
                } else {
                    timer.setType(4);
                }
                // "back" is sent before the content screen is opened, and the content screen gets
                // the timer with its type already set.
                FragmentController.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                FragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), bundle);
            }
        });
        TextView txt = (TextView) rootView.findViewById(R.id.tv_master_newtimer1_txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for text: type 1 with no repeat days, type 3 with repeat days.
                if (timer.getWeeks().isEmpty() || timer.getWeeks().equals(",")) {
                    timer.setType(1);
                } else {
                    timer.setType(3);
                }
                FragmentController.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                FragmentController.getInstance().chgFragment(NewTimerTxtFragment.class.getName(), bundle);
            }
        });
        return rootView;
    }

    @Override
    public String getRealName() {
        return "NewTimerSel";
    }
}
