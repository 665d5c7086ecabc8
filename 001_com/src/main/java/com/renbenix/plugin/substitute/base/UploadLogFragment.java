/*
 * Shows a screen whose button asks the host to upload its log, writing a log line first and then a
 * toast saying the upload started. Back navigation is wired to both the back image and the back
 * text.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class UploadLogFragment extends BaseFragment {

    private View rootView;
    private ImageView ivBack;
    Button uploadButton;

    /**
     * Dispatched on view id. The agreement id opens AgreementFragment only when
     * CommonUtils.judgeFunction returns false for both "nb" and "txcx".
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    FragmentController.getInstance().chgFragment("back");
                    break;
                case R.id.tv_aboutus_agree:
                    if (!CommonUtils.judgeFunction("nb") && !CommonUtils.judgeFunction("txcx"))
                        FragmentController.getInstance().chgFragment(AgreementFragment.class.getName());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_uploadlog, container, false);

        HostInterfaceManager.getHostApplicationItf().getApplication();

        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(clickListener);

        TextView tv_back = (TextView) V.f(rootView, R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        uploadButton = (Button) V.f(rootView, R.id.btn_upload_log);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs in order: log line, upload request, toast. No result from uploadLog is
                // read, so the toast appears on every tap.
                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_logcat));
                HostInterfaceManager.getHostApplicationItf().uploadLog();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.upload_logcat_started));
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public String getRealName() {
        return "UploadLog";
    }

}
