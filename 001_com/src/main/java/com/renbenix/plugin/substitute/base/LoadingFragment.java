/*
 * Shows a spinning loading icon and removes itself after a timeout. initView builds a one-second
 * rotation repeated 30 more times and schedules run to show and start it after one second. It also
 * starts a once-a-second tick on timeoutHandler. onDestroy removes both pending jobs, so neither
 * runs after the page is gone.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.fragment.PayForFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class LoadingFragment extends BaseFragment implements Runnable {

    ImageView loadingIcon;
    private Animation animationRotate;
    /**
     * Number of ticks handled so far; initView resets it to 0 before the first tick.
     */
    int currentCount = 0;

    @Override
    public String getRealName() {
        return "Loading";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loading, container, false);

        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        animationRotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationRotate.setDuration(1000);
        animationRotate.setFillAfter(true);
        // 30 repeats plus the first run give 31 turns of one second each.
        animationRotate.setRepeatCount(30);
        // The icon stays hidden for the first second, so a page removed within that second never
        // shows it.
        loadingIcon.setVisibility(View.INVISIBLE);
        postHandler.postDelayed(this, 1000);
        currentCount = 0;
        // Clears any tick left from an earlier initView on this instance before a new chain
        // starts.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 1000);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tick messages and the pending icon start are removed here.
        timeoutHandler.removeMessages(0);
        postHandler.removeCallbacks(this);
    }

    // Ticks once a second and gives up after about 30 seconds
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: the tick at second k moves the count from k-1 to k, so the count reaches 31
            // at 31 s and the tick at about 32 s takes this branch. That branch shows the timeout
            // toast, goes back if PayForFragment is current, and pops this page without posting
            // another tick.
            if (currentCount > 30) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.operation_timeout));
                if (FragmentController.getInstance().currentTag != null
                        && FragmentController.getInstance().currentTag
                        .equals(PayForFragment.class.getName())) {

                    FragmentController.getInstance().chgFragment("back");
                }
                FragmentSwitcher.popFragment();
            } else {
                currentCount++;
                timeoutHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    Handler postHandler = new Handler();

    @Override
    public void run() {
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(animationRotate);
    }


}
