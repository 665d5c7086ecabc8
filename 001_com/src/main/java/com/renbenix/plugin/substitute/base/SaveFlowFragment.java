/*
 * Lets the user choose one of four video modes, stored as the codes "6", "4", "2" and "1" under
 * the preference key "vedioModel", with a check image marking the chosen row. initView reads the
 * stored code and shows the matching check. Each row tap sets the code, moves the check and saves
 * at once, with no confirm step. Both the back image and the back text go back through
 * FragmentController.
 */
package com.renbenix.plugin.substitute.base;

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
import com.renbenix.util.PreferenceUtil;

public class SaveFlowFragment extends BaseFragment {

    private View rootView;
    private RelativeLayout rlVedio1080;
    private RelativeLayout rlVedioHigh;
    private RelativeLayout rlVedioStandard;
    private RelativeLayout rlVedioFluency;
    private ImageView ivVedio1080;
    private ImageView ivVedioHigh;
    private ImageView ivVedioStandard;
    private ImageView ivVedioFluency;
    private ImageView ivBack;
    /**
     * The current code. After any row tap it equals the stored preference.
     */
    private String videoModel;

    /**
     * Shared by the four rows and the back image, and dispatched on view id. Each row case shows
     * its own check and hides the other three, so exactly one check is visible afterwards.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_vedio_1080:
                    videoModel = "6";
                    ivVedio1080.setVisibility(View.VISIBLE);
                    ivVedioHigh.setVisibility(View.GONE);
                    ivVedioStandard.setVisibility(View.GONE);
                    ivVedioFluency.setVisibility(View.GONE);
                    PreferenceUtil.getInstance().setString("vedioModel", videoModel);
                    break;

                case R.id.rl_vedio_high:
                    videoModel = "4";
                    ivVedio1080.setVisibility(View.GONE);
                    ivVedioHigh.setVisibility(View.VISIBLE);
                    ivVedioStandard.setVisibility(View.GONE);
                    ivVedioFluency.setVisibility(View.GONE);
                    PreferenceUtil.getInstance().setString("vedioModel", videoModel);
                    break;
                case R.id.rl_vedio_standard:
                    videoModel = "2";
                    ivVedio1080.setVisibility(View.GONE);
                    ivVedioHigh.setVisibility(View.GONE);
                    ivVedioStandard.setVisibility(View.VISIBLE);
                    ivVedioFluency.setVisibility(View.GONE);
                    PreferenceUtil.getInstance().setString("vedioModel", videoModel);
                    break;
                case R.id.rl_vedio_fluency:
                    videoModel = "1";
                    ivVedio1080.setVisibility(View.GONE);
                    ivVedioHigh.setVisibility(View.GONE);
                    ivVedioStandard.setVisibility(View.GONE);
                    ivVedioFluency.setVisibility(View.VISIBLE);
                    PreferenceUtil.getInstance().setString("vedioModel", videoModel);
                    break;
                case R.id.iv_back:
                    FragmentController.getInstance().chgFragment("back");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run after rootView is inflated and before initView, since initView changes the check
     * images found here.
     */
    private void findView() {
        rlVedio1080 = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_1080);
        rlVedioHigh = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_high);
        rlVedioStandard = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_standard);
        rlVedioFluency = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_fluency);

        ivVedio1080 = (ImageView) rootView.findViewById(R.id.iv_vedio_1080);
        ivVedioHigh = (ImageView) rootView.findViewById(R.id.iv_vedio_high);
        ivVedioStandard = (ImageView) rootView.findViewById(R.id.iv_vedio_standard);
        ivVedioFluency = (ImageView) rootView.findViewById(R.id.iv_vedio_fluency);

        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);

        rlVedio1080.setOnClickListener(clickListener);

        rlVedioHigh.setOnClickListener(clickListener);

        rlVedioStandard.setOnClickListener(clickListener);

        rlVedioFluency.setOnClickListener(clickListener);

        ivBack.setOnClickListener(clickListener);

        // The back text is found through V.f, made visible and wired to the same back action as
        // the back image.
        TextView tv_back = (TextView) V.f(rootView, R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_save_flow, container, false);

        findView();

        // Runs after findView, so the check image fields are already set.
        initView();

        return rootView;
    }

    private void initView() {
        // Defaults to "1" when nothing is stored.
        videoModel = PreferenceUtil.getInstance().getString("vedioModel", "1");
        if ("6".equals(videoModel)) {
            ivVedio1080.setVisibility(View.VISIBLE);
            ivVedioHigh.setVisibility(View.GONE);
            ivVedioStandard.setVisibility(View.GONE);
            ivVedioFluency.setVisibility(View.GONE);
        } else if ("4".equals(videoModel)) {
            ivVedio1080.setVisibility(View.GONE);
            ivVedioHigh.setVisibility(View.VISIBLE);
            ivVedioStandard.setVisibility(View.GONE);
            ivVedioFluency.setVisibility(View.GONE);
        } else if ("2".equals(videoModel)) {
            ivVedio1080.setVisibility(View.GONE);
            ivVedioHigh.setVisibility(View.GONE);
            ivVedioStandard.setVisibility(View.VISIBLE);
            ivVedioFluency.setVisibility(View.GONE);
        } else if ("1".equals(videoModel)) {
            ivVedio1080.setVisibility(View.GONE);
            ivVedioHigh.setVisibility(View.GONE);
            ivVedioStandard.setVisibility(View.GONE);
            ivVedioFluency.setVisibility(View.VISIBLE);
        } else {
            videoModel = "2";
            ivVedio1080.setVisibility(View.GONE);
            ivVedioHigh.setVisibility(View.GONE);
            ivVedioStandard.setVisibility(View.VISIBLE);
            ivVedioFluency.setVisibility(View.GONE);
        }
    }

    @Override
    public String getRealName() {
        return "SaveFlow";
    }
}
