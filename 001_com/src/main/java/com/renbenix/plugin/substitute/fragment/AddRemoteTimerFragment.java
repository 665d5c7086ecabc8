/*
 * Builds the screen that creates one new remote timer and sends it to a friend inside a
 * RemoteSettingNotification. A single RemoteTimer field is filled in as the user works. The two
 * pickers write its delay and period. The content, name and repeat rows pass that same timer to
 * other fragments under the "newtimer" key. onShow copies the timer's name, weekdays and type back
 * into the labels each time the screen appears, and saving appends the timer to the setting's
 * timer list and sends the whole setting to the friend.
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
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.util.WeekdayFormatter;
import com.renbenix.plugin.substitute.view.NumberSwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AddRemoteTimerFragment extends BaseFragment {

    /**
     * This picker offers 00 to 23, and its value is parsed as the hour field of "HH:mm".
     */
    private NumberSwitchView minutePicker;

    /**
     * This picker offers 00 to 59, and its value is parsed as the minute field of "HH:mm".
     */
    private NumberSwitchView secondPicker;

    TextView nameText;

    TextView repeatText;

    TextView contentText;

    /**
     * Settings read from the arguments. The save button appends to its timer list and sends it,
     * and does nothing at all when the setting or its list is null.
     */
    RemoteSettingNotification setting;

    /**
     * Receiver id used when sending. Bundle.getLong returns 0 when "friend_id" is absent.
     */
    long friendId;

    /**
     * The one timer object this screen builds. It is the object placed in every "newtimer" bundle
     * below and the one appended to the list on save.
     */
    RemoteTimer timer = new RemoteTimer();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_newtimer, container, false);
        // Read under the key "remoteset".
        setting = (RemoteSettingNotification) getArguments().getSerializable("remoteset");
        friendId = getArguments().getLong("friend_id");

        ImageView back_iv = (ImageView) rootView.findViewById(R.id.iv_back);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        minutePicker = (NumberSwitchView) rootView.findViewById(R.id.wv_master_remotenewtimer_min);
        List<String> data = new ArrayList<>();
        // Two-digit strings "00" to "23", so the joined text always has the shape "HH:mm".
        for (int i = 0; i < 24; i++) {
            data.add(String.format("%02d", i));
        }
        minutePicker.setData(data);
        minutePicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Joins the new choice with the other picker's current value; for example, "07"
                // and "30" give "07:30".
                String time = text + ":" + secondPicker.getSelected();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
                try {
                    // parse returns milliseconds since the epoch for that clock time on 1 January
                    // 1970 in the zone CommonUtils names, and dividing by 1000 stores seconds.
                    // Under a zone with zero offset, "07:30" would store 27000. Delay and period
                    // always get the same value. A ParseException is only printed, so the values
                    // stored earlier stay.
                    timer.setPeriod(sdf.parse(time).getTime() / 1000);
                    timer.setDelay(sdf.parse(time).getTime() / 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // A new timer starts out enabled.
        timer.setEnable("enable");
        secondPicker = (NumberSwitchView) rootView.findViewById(R.id.wv_master_remotenewtimer_sec);
        List<String> data2 = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            data2.add(String.format("%02d", i));
        }
        secondPicker.setData(data2);
        secondPicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Same computation as the first picker's listener, with this picker supplying the
                // minutes.
                String time = minutePicker.getSelected() + ":" + text;
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
                try {
                    timer.setPeriod(sdf.parse(time).getTime() / 1000);
                    timer.setDelay(sdf.parse(time).getTime() / 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Sets delay and period once from the pickers' initial selections, so a timer saved
        // without touching either picker still carries a time.
        String time = minutePicker.getSelected() + ":" + secondPicker.getSelected();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
        try {
            timer.setPeriod(sdf.parse(time).getTime() / 1000);
            timer.setDelay(sdf.parse(time).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        RelativeLayout content_rl = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_content);
        content_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The content row opens TimerTypeSelectFragment. That screen sets the timer's type
                // from its weekdays and moves on to choosing text or voice content.
                bundle.putSerializable("newtimer", timer);
                FragmentController.getInstance().chgFragment(TimerTypeSelectFragment.class.getName(), bundle);
            }
        });

        contentText = (TextView) rootView.findViewById(R.id.tv_master_newtimer_content_txt);

        nameText = (TextView) rootView.findViewById(R.id.tv_master_newtimer_name_txt);
        RelativeLayout name_rl = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_name);
        name_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                // The name row opens ModifyTimerNameFragment with the same timer.
                FragmentController.getInstance().chgFragment(ModifyTimerNameFragment.class.getName(), bundle);
            }
        });
        RelativeLayout repeat_rl = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_repeat);
        repeatText = (TextView) rootView.findViewById(R.id.tv_master_newtimer_repeat_txt);
        // "," stands for no repeat weekdays
        timer.setWeeks(",");
        // Default name taken from the new_warning string. onShow puts it in the name label.
        timer.setName(ResourceStrings.getString(R.string.new_warning));
        repeat_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                // The repeat row opens NewTimerWeekFragment. That screen receives the "," set
                // above until weekdays are chosen.
                FragmentController.getInstance().chgFragment(NewTimerWeekFragment.class.getName(), bundle);
            }
        });
        TextView save = (TextView) rootView.findViewById(R.id.tv_master_remotetimer_save);
        save.setOnClickListener(new OnlyClickListener() {
            @Override
            public void onlyClick(View view) {
                // Content is required. With null or empty mms the user gets the set_remind_content
                // toast and nothing is sent.
                if (timer.getMms() == null || timer.getMms().isEmpty()) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.set_remind_content));
                    return;
                }
                if (setting == null || setting.getTimerlst() == null) {
                    return;
                }
                // Used only for the log line below. It counts the timers before the new one is
                // added.
                int size = 0;
                if (setting.getTimerlst() != null) {
                    size = setting.getTimerlst().size();
                }
                HostInterfaceManager.getHostApplicationItf().addlog("TtoR:tv:send:" + minutePicker.getSelected()
                        + ":" + secondPicker.getSelected());
                HostInterfaceManager.getHostApplicationItf().addlog("TtoR:" + size + ":send:" + timer.getDelay() + "," + timer.getPeriod());
                // The timer is added before the send, so the sent setting holds it together with
                // the existing timers.
                setting.getTimerlst().add(timer);
                FragmentSwitcher.showFragment("");
                // Notify type 1021 is also set by ModifyRemoteTimerFragment when it sends an
                // edited timer list.
                setting.setNotify_type(1021);
                C2CMethod.send(friendId + "", setting);
            }
        });
        return rootView;
    }

    @Override
    public String getRealName() {
        return "NewTimer";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        // Runs on every show, including after returning from the name, repeat or type screens, so
        // the labels follow the timer's current fields.
        super.onShow();
        nameText.setText(timer.getName());
        repeatText.setText(WeekdayFormatter.formatWeekdays(timer.getWeeks()));
        // Types 1 and 3 get the word string and types 2 and 4 get the voice string. Any other type
        // leaves the content label unchanged.
        switch (timer.getType()) {
            case 1:
                contentText.setText(ResourceStrings.getString(R.string.word));
                break;
            case 2:
                contentText.setText(ResourceStrings.getString(R.string.voice));
                break;
            case 3:
                contentText.setText(ResourceStrings.getString(R.string.word));
                break;
            case 4:
                contentText.setText(ResourceStrings.getString(R.string.voice));
                break;
        }
    }
}
