/*
 * Shows the online consultation screen. On creation the fragment registers itself in the host's
 * global map, calls the wake lock manager, and inflates its layout; unless the fragment is already
 * finished, it then binds the widgets and wires the chat toggle. initView(View) must run before
 * any click can reach onClick, because it is the only place the toggle icons get this fragment as
 * their listener and the panel fields get assigned. After that, the open and close icons swap
 * visibility along with the chat panel.
 */
package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.webrtc.PercentFrameLayout;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;

import org.webrtc.SurfaceViewRenderer;

public class OnlineConsultationFragment extends BaseFragment implements View.OnClickListener {
    private int TimeNum = 40;
    private ListView chatList;
    private ImageView img_close, img_open;
    private RelativeLayout ll_chat;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private PercentFrameLayout localRenderLayout;
    private RelativeLayout remoteRenderLayout;
    LinearLayout ll_call_in, ll_call_in2;
    ImageView iv_call_in_accept, iv_call_out_hangup;
    TextView tv_call_out_hungup;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores this fragment under the key "iSwitchLensProcessItf", so any code holding the
        // global map can reach it by that key.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iSwitchLensProcessItf", this);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
        // Reset on every view creation, so a recreated view starts again from 40 rather than from
        // a leftover count.
        TimeNum = 40;
        View view = inflater.inflate(R.layout.fragment_online_consultation, container, false);
        // A finished fragment still gets its inflated layout back but no widget binding, so every
        // view field stays null and no click listener is attached.
        if (isFinished()) {
            return view;
        }
        initView(view);
        return view;
    }
    @Override
    public String getRealName() {
        return "OnlineConsultation";
    }
    @Override
    public void onClick(View v) {
        // Only the two toggle icons are handled; clicks from any other view id fall through with
        // no effect. Opening shows the chat panel and swaps the open icon for the close icon, and
        // closing does the reverse, so after either click just one of the two icons is visible.
        switch (v.getId()){
            case R.id.img_open:
                ll_chat.setVisibility(View.VISIBLE);
                img_open.setVisibility(View.GONE);
                img_close.setVisibility(View.VISIBLE);
                break;
            case R.id.img_close:
                ll_chat.setVisibility(View.GONE);
                img_open.setVisibility(View.VISIBLE);
                img_close.setVisibility(View.GONE);
                break;
        }

    }
    /**
     * Each lookup result is cast to the widget class expected for its id, so changing a widget's
     * type in the layout would throw ClassCastException here.
     */
    public void initView(View view){
        chatList= (ListView) V.f(view, R.id.chatList);
        img_close= (ImageView) V.f(view,R.id.img_close);
        img_open= (ImageView) V.f(view,R.id.img_open);
        ll_chat=(RelativeLayout) V.f(view,R.id.ll_chat);
        localRender = (SurfaceViewRenderer) V.f(view, R.id.local_video_view);
        remoteRender = (SurfaceViewRenderer) V.f(view, R.id.remote_video_view);
        localRenderLayout = (PercentFrameLayout) V.f(view, R.id.local_video_layout);
        remoteRenderLayout = (RelativeLayout) V.f(view, R.id.remote_video_layout);
        ll_call_in = (LinearLayout) V.f(view,R.id.ll_call_in);
        iv_call_out_hangup = (ImageView) V.f(view, R.id.iv_call_out_hungup);
        iv_call_in_accept = (ImageView) V.f(view,R.id.iv_call_in_accept);
        ll_call_in2 = (LinearLayout) V.f(view,R.id.ll_call_in2);
        tv_call_out_hungup = (TextView) V.f(view,R.id.tv_call_out_hungup);

        // These two icons are the only widgets given a listener here; the other bound views get
        // none in this class.
        img_close.setOnClickListener(this);
        img_open.setOnClickListener(this);
    }
}
