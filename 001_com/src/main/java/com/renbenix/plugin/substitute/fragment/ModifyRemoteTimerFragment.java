/*
 * Lists the timers in a RemoteSettingNotification for one friend, lets the user delete them, and
 * sends the edited setting back. The adapter reads rows directly from the setting's timer list,
 * and its delete buttons remove entries from that list and set the modified flag. initView keeps a
 * copy of the list in originalTimers. When modified is set, the back button asks whether to save,
 * sending the setting on confirm or restoring the copy on cancel. The save button sends only after
 * a deletion and otherwise shows a toast.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.base.FriendBaseFragment;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.util.WeekdayFormatter;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ModifyRemoteTimerFragment extends FriendBaseFragment {

    ListView listView;

    RemoteSettingNotification setting;

    /**
     * Copy of the list as it was received. It holds the same timer objects, so restoring it undoes
     * deletions but not changes made inside a timer.
     */
    List<RemoteTimer> originalTimers;

    /**
     * Set by every delete. It decides whether back shows the save dialog and whether save sends
     * anything.
     */
    boolean modified = false;

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Shows one row per timer. While setting is still null, the list shows no rows.
            return setting != null ? setting.getTimerlst().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each call below resets every view it fills.
            if (convertView == null) {
                convertView = ((LayoutInflater) getOwner().getSystemService("layout_inflater"))
                        .inflate(R.layout.item_remotetimer, null);
            }
            final RemoteTimer timer = setting.getTimerlst().get(position);
            ImageView delete_iv = (ImageView) convertView.findViewById(R.id.iv_remotetimer_del);
            delete_iv.setVisibility(View.VISIBLE);
            delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modified = true;
                    // List.remove(Object) drops the first element equal to this row's timer.
                    // notifyDataSetChanged then redraws the list with one row fewer, and getCount
                    // reads the shortened list.
                    setting.getTimerlst().remove(timer);
                    notifyDataSetChanged();
                }
            });
            TextView time_tv = (TextView) convertView.findViewById(R.id.tv_remotetimer_time);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
            // Types 1 and 2 show delay, and types 3 and 4 show period. Stored seconds are
            // multiplied by 1000L and formatted in the same zone AddRemoteTimerFragment used to
            // parse them, so the clock time comes back unchanged. Under a zero-offset zone, 27000
            // shows as "07:30".
            switch (timer.getType()) {
                case 1:
                case 2:
                    time_tv.setText(sdf.format(timer.getDelay() * 1000L));
                    break;
                case 3:
                case 4:
                    time_tv.setText(sdf.format(timer.getPeriod() * 1000L));
                    break;
            }
            TextView weeks_tv = (TextView) convertView.findViewById(R.id.tv_remotetimer_weeks);
            // The name is the default. Repeating types 3 and 4 replace it with the name followed
            // by "," and the formatted weekdays.
            weeks_tv.setText(timer.getName());
            TextView text_tv = (TextView) convertView.findViewById(R.id.tv_remotetimer_text);
            // Both content views start hidden so a recycled row never keeps the previous timer's
            // content. The switch below then shows only the one that matches the type.
            text_tv.setVisibility(View.GONE);
            RelativeLayout voiceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_remotetimer_voice);
            voiceLayout.setVisibility(View.GONE);
            ImageView voice_iv = (ImageView) convertView.findViewById(R.id.iv_remotetimer_voice);
            TextView voiceTimeView = (TextView) convertView.findViewById(R.id.tv_remotetimer_voicetime);
            // 1: text, 2: voice, 3: repeating text, 4: repeating voice
            switch (timer.getType()) {
                case 1:
                    text_tv.setText(timer.getMms());
                    text_tv.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    try {
                        // For voice types, mms holds JSON that is read into VoiceInfo, and its
                        // time is shown with a trailing double quote. If reading it throws, the
                        // voice layout stays hidden and the row shows no content.
                        VoiceInfo info = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
                        voiceTimeView.setText(info.getTime() + "\"");
                        voiceLayout.setVisibility(View.VISIBLE);
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case 3:
                    weeks_tv.setText(timer.getName() + "," + WeekdayFormatter.formatWeekdays(timer.getWeeks()));
                    text_tv.setText(timer.getMms());
                    text_tv.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    weeks_tv.setText(timer.getName() + "," + WeekdayFormatter.formatWeekdays(timer.getWeeks()));
                    try {
                        VoiceInfo info = JsonUtils.jsonToBean(timer.getMms(), VoiceInfo.class);
                        voiceTimeView.setText(info.getTime() + "\"");
                        voiceLayout.setVisibility(View.VISIBLE);
                        break;
                    } catch (Exception e) {
                        break;
                    }
            }
            final SwitchView enableSwitch = (SwitchView) convertView.findViewById(R.id.sv_remotetimer_enable);
            // The switch is hidden but still mirrors the timer's enable text, compared without
            // regard to case. A null enable leaves the switch state untouched.
            enableSwitch.setVisibility(View.GONE);
            if (timer.getEnable() != null) {
                enableSwitch.setState(timer.getEnable().equalsIgnoreCase("enable"));
            }
            // Toggling writes "enable" or "disable" into the timer object itself. originalTimers
            // shares that object, so a cancel does not undo this.
            enableSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOff() {
                    enableSwitch.setState(false);
                    timer.setEnable("disable");
                }

                @Override
                public void toggleToOn() {
                    enableSwitch.setState(true);
                    timer.setEnable("enable");
                }
            });
            return convertView;
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_remotetimer_edit, container, false);
        ImageView back_iv = (ImageView) rootView.findViewById(R.id.iv_back);
        TextView save = (TextView) rootView.findViewById(R.id.tv_save);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modified) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
                    builder.setMessage(ResourceStrings.getString(R.string.ensure_save_setting));
                    builder.setTitle(ResourceStrings.getString(R.string.warning));
                    builder.setPositiveButton(ResourceStrings.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setting.setNotify_type(1021);
                            C2CMethod.send(friendInfo.getFriend_id() + "", setting);
                            FragmentController.getInstance().chgFragment("back");
                            FragmentSwitcher.showFragment("");
                        }
                    });
                    builder.setNegativeButton(ResourceStrings.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel puts the copy back into the setting, which undoes the
                            // deletions, and leaves without sending.
                            setting.setTimerlst(originalTimers);
                            FragmentController.getInstance().chgFragment("back");
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    FragmentController.getInstance().chgFragment("back");
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modified) {
                    // Clearing the flag first means a second save with no new deletion only shows
                    // the save_setting toast.
                    modified = false;
                    setting.setNotify_type(1021);
                    C2CMethod.send(friendInfo.getFriend_id() + "", setting);
                    FragmentController.getInstance().chgFragment("back");
                    FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.remoting_setting));
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.save_setting));
                }
            }
        });

        listView = (ListView) rootView.findViewById(R.id.lv_master_remotetimeredit_list);
        listView.setAdapter(adapter);
        // The setting is assigned after the adapter is attached. getCount's null check covers the
        // gap between the two. Read under the key "remoteSetting".
        setting = (RemoteSettingNotification) getArguments().getSerializable("remoteSetting");
        originalTimers = new ArrayList<>();
        // A separate list, so later removals from the setting's list do not reach this copy.
        originalTimers.addAll(setting.getTimerlst());
        return rootView;
    }

    @Override
    public String getRealName() {
        return "EditRemoteTimer";
    }

    @Override
    public void onShow() {
        super.onShow();
        // Redraws the rows from the current list each time the screen is shown.
        adapter.notifyDataSetChanged();
    }
}
