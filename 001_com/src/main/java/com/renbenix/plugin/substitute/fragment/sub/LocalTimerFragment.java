/*
 * Shows a read-only list of the timers in the host's RemoteSettingNotification, with add and edit
 * hidden, and lets each timer be switched on or off. The list data is the remoteSetting field:
 * initView loads it from the host, and refresh replaces it on the UI thread and then notifies the
 * adapter. getView formats each timer's time and weekdays by its type and shows either its text or
 * a voice clip row. Tapping the voice row plays the clip from the download cache, first
 * downloading it through ImageCache when needed. Switch changes edit the timer in place and push
 * the whole setting back with setRemoteSetting.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.base.FriendBaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.download.ImageCache;
import com.renbenix.plugin.substitute.util.FilePathResolver;
import com.renbenix.plugin.substitute.util.UrlMediaPlayer;
import com.renbenix.plugin.substitute.util.WeekdayFormatter;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class LocalTimerFragment extends FriendBaseFragment {

    TextView tv_edit;
    ListView lv_timer;
    /**
     * Latest host notification; it stays null until one arrives, and while null the list stays
     * empty.
     */
    RemoteSettingNotification remoteSetting;
    /**
     * One player shared by every row, used for both cached and freshly downloaded voice clips.
     */
    UrlMediaPlayer playUtil = new UrlMediaPlayer();
    private LinearLayout lv_noclock;
    /**
     * Bound to the main looper and passed to each ImageCache; it treats msg.obj as a file name and
     * plays its resolved download cache path.
     */
    Handler finishhandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication()
            .getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            String path = FilePathResolver.getDownloadCachePath(msg.obj.toString());
            playUtil.play(path);
            return false;
        }

    });

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_remotetimer, container, false);

        // Add and edit are hidden, so this screen only lists timers and toggles them.
        TextView tv_add = (TextView) view.findViewById(R.id.tv_master_remotetimer_add);
        tv_add.setVisibility(View.GONE);
        lv_noclock = (LinearLayout) V.f(view, R.id.lv_noclock);

        ImageView iv_timer_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_timer_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        TextView backbutton = (TextView) V.f(view, R.id.tv_back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        lv_timer = (ListView) view.findViewById(R.id.lv_master_remotetimer_list);
        lv_timer.setAdapter(adapter);
        // lv_noclock is shown whenever getCount returns 0.
        lv_timer.setEmptyView(lv_noclock);
        tv_edit = (TextView) view.findViewById(R.id.tv_master_remotetimer_mod);
        tv_edit.setVisibility(View.GONE);
        // Fills the list from the host's current setting at creation; later notifications arrive
        // through refresh.
        refresh(HostInterfaceManager.getHostApplicationItf().getRemoteSetting());

        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Runs on the UI thread because it swaps the adapter's data and notifies the ListView, both of
     * which belong to that thread. A null notification is ignored, so the previous list stays.
     */
    public void refresh(final RemoteSettingNotification notification) {
        getOwner().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (notification == null)
                    return;
                remoteSetting = notification;
                adapter.notifyDataSetChanged();
            }

        });
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (remoteSetting != null)
                return remoteSetting.getTimerlst().size();
            return 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getOwner().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_remotetimer, null);
            }
            final RemoteTimer lt = remoteSetting.getTimerlst().get(position);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_remotetimer_time);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
            // Times are stored in seconds: delay for types 1 and 2, period for types 3 and 4. They
            // are multiplied by 1000 into a millisecond instant and shown as HH:mm in the zone
            // from getBeiJingTimeZone. For example, 30600 seconds becomes 30600000 ms, which reads
            // 08:30 in a zone with zero offset.
            switch (lt.getType()) {
                case 1:
                case 2:
                    tv_time.setText(sdf.format(lt.getDelay() * 1000L));
                    break;
                case 3:
                case 4:
                    tv_time.setText(sdf.format(lt.getPeriod() * 1000L));
                    break;
            }
            final TextView tv_weeks = (TextView) convertView.findViewById(R.id.tv_remotetimer_weeks);
            // The default second line is the name plus the no-repeat string; types 3 and 4 replace
            // it with the formatted weeks below.
            tv_weeks.setText(lt.getName() + "," + ResourceStrings.getString(R.string.no_repeat));
            final TextView tv_text = (TextView) convertView.findViewById(R.id.tv_remotetimer_text);
            // Text and voice rows are hidden first because convertView may be a recycled row that
            // showed them for another timer; the type switch below turns the right one back on.
            tv_text.setVisibility(View.GONE);
            final RelativeLayout rl_voice = (RelativeLayout) convertView.findViewById(R.id.rl_remotetimer_voice);
            rl_voice.setVisibility(View.GONE);
            ImageView iv_voice = (ImageView) convertView.findViewById(R.id.iv_remotetimer_voice);
            final TextView tv_voicetime = (TextView) convertView.findViewById(R.id.tv_remotetimer_voicetime);
            rl_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses mms as a VoiceInfo and plays its path from the download cache,
                    // downloading it first when it is not cached yet.
                    ImageCache imageCache = new ImageCache(finishhandler, 6);
                    final VoiceInfo voiceInfo = JsonUtils.jsonToBean(lt.getMms(), VoiceInfo.class);
                    if (imageCache.isCached(voiceInfo.getPath())) {
                        String path = FilePathResolver.getDownloadCachePath(voiceInfo.getPath());
                        playUtil.play(path);
                    } else {
                        // This Handler has no explicit looper, so it uses the looper of the thread
                        // handling the click; playback starts only for message code 11011, and
                        // other codes are ignored.
                        imageCache.downloadToCache(voiceInfo.getPath(), new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 11011:
                                        String path = FilePathResolver.getDownloadCachePath(voiceInfo.getPath());
                                        playUtil.play(path);
                                        break;
                                }
                                return false;
                            }
                        }));
                    }
                }
            });
            // Types 1 and 3 show mms as text. Types 2 and 4 parse mms as VoiceInfo JSON and show
            // its time followed by a double quote; if parsing throws, the voice row stays hidden.
            switch (lt.getType()) {
                case 1:
                    tv_text.setText(lt.getMms());
                    tv_text.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    tv_weeks.setText(lt.getName() + "," + WeekdayFormatter.formatWeekdays(lt.getWeeks()));
                    tv_text.setText(lt.getMms());
                    tv_text.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    tv_weeks.setText(lt.getName() + "," + WeekdayFormatter.formatWeekdays(lt.getWeeks()));
                    try {
                        VoiceInfo voiceInfo = JsonUtils.jsonToBean(lt.getMms(), VoiceInfo.class);
                        tv_voicetime.setText(voiceInfo.getTime() + "\"");
                        rl_voice.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    try {
                        VoiceInfo voiceInfo = JsonUtils.jsonToBean(lt.getMms(), VoiceInfo.class);
                        tv_voicetime.setText(voiceInfo.getTime() + "\"");
                        rl_voice.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    break;
            }
            final SwitchView sv_enable = (SwitchView) convertView.findViewById(R.id.sv_remotetimer_enable);
            // A null enable counts as off. The switch is changed only when its state disagrees.
            boolean isOn = (lt.getEnable() == null) ? false : lt.getEnable()
                    .equalsIgnoreCase("enable");
            if ((sv_enable.getState() == 4) != isOn)// 需要设置
                sv_enable.setState(isOn);
            // Toggling writes "enable" or "disable" into the timer object inside remoteSetting,
            // then sends the whole setting to the host, so the change is stored and not only
            // drawn.
            sv_enable.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn() {
                    sv_enable.setState(true);
                    lt.setEnable("enable");
                    HostInterfaceManager.getHostApplicationItf().setRemoteSetting(remoteSetting);
                }

                @Override
                public void toggleToOff() {
                    sv_enable.setState(false);
                    lt.setEnable("disable");
                    HostInterfaceManager.getHostApplicationItf().setRemoteSetting(remoteSetting);
                }
            });
            return convertView;
        }
    };

    @Override
    public String getRealName() {
        return "LocalTimer";
    }
}
