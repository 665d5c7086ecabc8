/*
 * Lets the user turn a no-disturb mode on or off and pick its start and end times on hour and
 * minute wheels, keeping the values in PreferenceUtil under "NoDisturbMode", "NDTimeStart" and
 * "NDTimeEnd". initView finds the views, wires the back buttons and the switch, then calls
 * refresh. refresh loads the saved switch state, fills the four wheels, restores the saved or
 * default times, and keeps tv_interval showing "start - end" as any wheel moves. Nothing is stored
 * until OK is pressed: the OK handler writes the mode, rejects equal start and end times, saves
 * both times and navigates back.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.view.NumberSwitchView;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class NoDisturbModeFragment extends BaseFragment {

    private View _layout;
    private ImageView iv_back;
    private SwitchView sv_no_disturb_mode;
    private TextView   tv_ok;
    private LinearLayout ll_master_abnormalsetting_interval;
    NumberSwitchView nsv_abnormal_begin;
    NumberSwitchView nsv_abnormal_begin_m;
    NumberSwitchView nsv_abnormal_end;
    NumberSwitchView nsv_abnormal_end_m;
    /**
     * Shows the chosen span as "start - end". It is rebuilt from all four wheels whenever any one
     * of them changes.
     */
    TextView         tv_interval;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _layout = inflater.inflate(R.layout.fragment_no_disturb_mode, container, false);
        iv_back = (ImageView) V.f(_layout, R.id.iv_back);
        TextView tv_back = (TextView) V.f(_layout, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        sv_no_disturb_mode = (SwitchView) V.f(_layout, R.id.sv_no_disturb_mode);
        tv_ok = (TextView)V.f(_layout, R.id.tv_ok);
        // Row holding the time wheels. It is visible only while the switch is on, both when
        // loading and when toggling.
        ll_master_abnormalsetting_interval = (LinearLayout) V.f(_layout, R.id.ll_master_abnormalsetting_interval);
        nsv_abnormal_begin = (NumberSwitchView) V.f(_layout, R.id.nsv_master_abnormalsetting_begin);
        nsv_abnormal_end = (NumberSwitchView) V.f(_layout, R.id.nsv_master_abnormalsetting_end);
        nsv_abnormal_begin_m = (NumberSwitchView) V.f(_layout, R.id.nsv_master_abnormalsetting_begin_m);
        nsv_abnormal_end_m = (NumberSwitchView) V.f(_layout, R.id.nsv_master_abnormalsetting_end_m);
        tv_interval = (TextView) V.f(_layout, R.id.tv_master_remotesetting_abnormal_interval_txt);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // The listener sets the switch state itself and shows or hides the time row to match.
        // Toggling only changes the screen; preferences are written only by the OK handler.
        sv_no_disturb_mode.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff() {
                sv_no_disturb_mode.setState(false);
                ll_master_abnormalsetting_interval.setVisibility(View.GONE);
            }

            @Override
            public void toggleToOn() {
                sv_no_disturb_mode.setState(true);
                ll_master_abnormalsetting_interval.setVisibility(View.VISIBLE);
            }
        });
        nsv_abnormal_begin = (NumberSwitchView)_layout.findViewById(R.id.nsv_master_abnormalsetting_begin);
        nsv_abnormal_begin_m = (NumberSwitchView)_layout.findViewById(R.id.nsv_master_abnormalsetting_begin_m);
        nsv_abnormal_end = (NumberSwitchView)_layout.findViewById(R.id.nsv_master_abnormalsetting_end);
        nsv_abnormal_end_m = (NumberSwitchView)_layout.findViewById(R.id.nsv_master_abnormalsetting_end_m);
        // refresh sets state, data and listeners on the views found above, so it must run after
        // every lookup.
        refresh();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switch state 4 is on, 1 is off
                if (sv_no_disturb_mode.getState() == 4) {
                    // Any switch state other than 4 or 1 writes no mode value, so the stored mode
                    // stays as it was.
                    PreferenceUtil.getInstance().setString("NoDisturbMode", "1");
                } else if (sv_no_disturb_mode.getState() == 1) {
                    // Turning the mode off also turns call ringing back on and sends the
                    // "callring" broadcast through CommonUtils. The contact fragment is refreshed
                    // only when the controller's current tag is that fragment's class name.
                    PreferenceUtil.getInstance().setCallringring(true);
                    CommonUtils.sendBdcastToDesk(1,"com.obtenix.home.call.ring", "callring");
                    if (FragmentController.getInstance().currentTag != null
                            &&FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                        SubContactFragment contactFragment = (SubContactFragment) FragmentController.
                                getInstance().
                                        getFragmentByTag(SubContactFragment.class.getName());
                        contactFragment.refresh();
                    }

                    PreferenceUtil.getInstance().setString("NoDisturbMode", "0");
                }
                // Each time is built from the wheel texts. For example, "07" plus the
                // R.string.point suffix and "30" plus the R.string.minute suffix become "07:" +
                // "30" = "07:30". This is the hour:minute form that refresh later splits on ":".
                String starttime= "";
                String endtime = "";
                starttime = nsv_abnormal_begin.getSelected().replace(ResourceStrings.getString(R.string.point), ":") +
                        nsv_abnormal_begin_m.getSelected().replace(ResourceStrings.getString(R.string.minute), "");
                endtime = nsv_abnormal_end.getSelected().replace(ResourceStrings.getString(R.string.point), ":")+
                        nsv_abnormal_end_m.getSelected().replace(ResourceStrings.getString(R.string.minute), "");
                // Equal start and end times show a tip and return before the times are saved or
                // the screen is left. The NoDisturbMode value has already been written at this
                // point.
                if(starttime.trim().equals(endtime.trim())){
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_disturb_time_tip));
                    return;
                }
                    PreferenceUtil.getInstance().setString("NDTimeStart", starttime);
                    PreferenceUtil.getInstance().setString("NDTimeEnd", endtime);
                // Leaves the screen only after both times have been saved.
                FragmentController.getInstance().chgFragment("back");
            }
        });
        return _layout;
    }

    @Override
    public String getRealName() {
        return "NoDisturbMode";
    }

    /**
     * Syncs the screen with stored preferences. It sets the switch and the time-row visibility,
     * builds the wheel entries, attaches listeners that keep tv_interval current, and selects the
     * saved or default times.
     */
    public void refresh() {
        // Only the stored value "1" counts as on. A missing key defaults to "0", so a fresh
        // install shows the mode off with the wheels hidden.
        if (PreferenceUtil.getInstance().getString("NoDisturbMode", "0").equals("1")) {
            sv_no_disturb_mode.setState(true);
            ll_master_abnormalsetting_interval.setVisibility(View.VISIBLE);

        } else {
            sv_no_disturb_mode.setState(false);
            ll_master_abnormalsetting_interval.setVisibility(View.GONE);
        }

        // 开始时间
        List<String> strings = new ArrayList<String>();
        List<String> strings2 = new ArrayList<String>();
        // The entry at position i is i as two digits plus a suffix; position 9 is "09" followed by
        // the point text. The saved hour and minute numbers are passed to setSelected below, and
        // they match this ordering.
        for (int i = 0; i < 24; i++) {
            strings.add(String.format("%02d", i) + ResourceStrings.getString(R.string.point));
        }
        for (int i = 0; i < 60; i++) {
            strings2.add(String.format("%02d", i) + ResourceStrings.getString(R.string.minute));
        }
        // Each wheel's listener rebuilds the whole span. It uses the new text for its own wheel
        // and getSelected for the other three, so the four listeners differ only in which part
        // comes from the argument.
        nsv_abnormal_begin.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                String time =
                        text.replace(ResourceStrings.getString(R.string.point), ":")+
                                nsv_abnormal_begin_m.
                                        getSelected().replace(ResourceStrings.getString(R.string.minute), "")+
                                " - " +
                                nsv_abnormal_end.getSelected().replace(ResourceStrings.getString(R.string.point), ":") +
                        nsv_abnormal_end_m.getSelected().replace(ResourceStrings.getString(R.string.minute), "");

                tv_interval.setText(time);
            }
        });
        nsv_abnormal_begin_m.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                String time = nsv_abnormal_begin.getSelected().replace(ResourceStrings.getString(R.string.point), ":")+
                        text.replace(ResourceStrings.getString(R.string.minute), "") +
                        " - " +
                        nsv_abnormal_end.getSelected().replace(ResourceStrings.getString(R.string.point), ":") +
                        nsv_abnormal_end_m.getSelected().replace(ResourceStrings.getString(R.string.minute), "");
                tv_interval.setText(time);
            }
        });
        // The begin wheels get their data before their saved positions are selected below.
        nsv_abnormal_begin.setData(strings);
        nsv_abnormal_begin_m.setData(strings2);


        // A saved "22:05" splits into "22" and "05", and Integer.valueOf turns these into 22 and 5
        // for the hour and minute wheels. A stored value with no colon would make index 1 throw.
        if (!PreferenceUtil.getInstance().getString("NDTimeStart", "").equals("")) {
            String timer = PreferenceUtil.getInstance().getString("NDTimeStart", "");
            int time = Integer.valueOf(timer.split(":")[0]);
            int timem = Integer.valueOf(timer.split(":")[1]);
            nsv_abnormal_begin.setSelected(time);
            nsv_abnormal_begin_m.setSelected(timem);
        }else{
            // With no saved start, the start defaults to hour 22, minute 0.
            nsv_abnormal_begin.setSelected(22);
            nsv_abnormal_begin_m.setSelected(0);
        }

        // The end wheels get their own lists with the same contents as the begin wheels.
        List<String> strings3 = new ArrayList<String>();
        List<String> strings4 = new ArrayList<String>();

        for (int i = 0; i < 24; i++) {
            strings3.add(  String.format("%02d", i)+ ResourceStrings.getString(R.string.point));
        }
        for (int i = 0; i < 60; i++) {
            strings4.add(String.format("%02d", i) + ResourceStrings.getString(R.string.minute));
        }
        // Same rebuild as the begin listeners, with the end hour taken from the argument.
        nsv_abnormal_end.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                String time =
                        nsv_abnormal_begin.getSelected().replace(ResourceStrings.getString(R.string.point), ":")+
                        nsv_abnormal_begin_m.
                                getSelected().replace(ResourceStrings.getString(R.string.minute), "")+
                                " - " +
                                text.replace(ResourceStrings.getString(R.string.point), ":")+
                        nsv_abnormal_end_m.getSelected().replace(ResourceStrings.getString(R.string.minute), "");
                tv_interval.setText(time);
            }
        });
        nsv_abnormal_end_m.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                String time = nsv_abnormal_begin.getSelected().replace(ResourceStrings.getString(R.string.point), ":")+
                        nsv_abnormal_begin_m.getSelected().replace(ResourceStrings.getString(R.string.minute), "")+
                        " - " +
                        nsv_abnormal_end.getSelected().replace(ResourceStrings.getString(R.string.point), ":")+
                        text.replace(ResourceStrings.getString(R.string.minute), "");
                tv_interval.setText(time);
            }
        });
        nsv_abnormal_end.setData(strings3);
        nsv_abnormal_end_m.setData(strings4);

        // Parsed the same way as the start: "06:00" gives hour 6 and minute 0.
        if(!PreferenceUtil.getInstance().getString("NDTimeEnd", "").equals("")) {
            String timer = PreferenceUtil.getInstance().getString("NDTimeEnd", "");
            int time = Integer.valueOf(timer.split(":")[0]);
            int timem = Integer.valueOf(timer.split(":")[1]);
            nsv_abnormal_end.setSelected(time);
            nsv_abnormal_end_m.setSelected(timem);
        }else{
            // With no saved end, the default is 6 and 0, so a first visit displays 22:00 - 06:00
            // once the final setText below runs.
            nsv_abnormal_end.setSelected(6);
            nsv_abnormal_end_m.setSelected(0);
        }
        // Sets the interval text explicitly after all four selections, whatever the setSelected
        // calls above may or may not have triggered in the listeners.
        tv_interval.setText(nsv_abnormal_begin.getSelected().replace(ResourceStrings.getString(R.string.point), ":")+
                nsv_abnormal_begin_m.getSelected().replace(ResourceStrings.getString(R.string.minute), "")+
                " - " +
                nsv_abnormal_end.getSelected().replace(ResourceStrings.getString(R.string.point), ":")+
                nsv_abnormal_end_m.getSelected().replace(ResourceStrings.getString(R.string.minute), ""));
    }

}
