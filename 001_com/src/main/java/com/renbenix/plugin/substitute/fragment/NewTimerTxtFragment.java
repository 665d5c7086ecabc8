/*
 * Edits the text of a RemoteTimer passed in the arguments under "newtimer". The field opens with
 * the timer's getMms value, and finishing writes the edited text back with setMms and navigates
 * back. Back and finish both use the controller's "back" route, but only finish changes the timer.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class NewTimerTxtFragment extends BaseFragment {

    RemoteTimer remoteTimer;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup root, Bundle savedDataBundle){
        final View openView = inflater.inflate(R.layout.fragment_master_newtimer_txt,
                root, false);
        ImageView iv_back = (ImageView) openView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // The arguments must hold this key; the object is read once and changed in place on
        // finish.
        remoteTimer= (RemoteTimer)getArguments().getSerializable("newtimer");
        final EditText et_master_newtimer_txt_text = (EditText)V.f(openView, R.id.et_master_newtimer_txt_text);
        et_master_newtimer_txt_text.setText(remoteTimer.getMms());
        TextView tv_master_newtimer_txt_finish = (TextView) openView.findViewById(R.id.tv_master_newtimer_txt_finish);
        tv_master_newtimer_txt_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is refused with a prompt and the timer keeps its old text, so this
                // screen never sets an empty value.
                if(et_master_newtimer_txt_text.getText().toString().length()<=0){
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.input_word_content));
                    return ;
                }
                remoteTimer.setMms(et_master_newtimer_txt_text.getText().toString());
                FragmentController.getInstance().chgFragment("back");
            }
        });
        return openView;
    }

    @Override
    public String getRealName() {
        return "NewTimerTxt";
    }
}
