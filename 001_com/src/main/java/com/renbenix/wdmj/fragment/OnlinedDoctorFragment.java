package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Online doctor: the video consultation calls the health service's doctors through the agency
 * call. "wdmjcallfragment" makes the call screen WDMJCallFragment (video plus the doctor chat).
 */
public class OnlinedDoctorFragment extends BaseFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_doctor, container, false);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        };
        V.f(view, R.id.iv_back).setOnClickListener(back);
        V.f(view, R.id.tv_back).setOnClickListener(back);
        V.f(view, R.id.btn_video_consult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("wdmjcallfragment", "1");
                CommonUtils.callKefu();
            }
        });
        return view;
    }

    @Override
    public String getRealName() {
        return "OnlinedDoctor";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // leaving without a consultation: later calls use the ordinary call screen again
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("wdmjcallfragment");
    }
}
