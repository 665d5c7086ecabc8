/*
 * Shows a friend's remote timers in a list and lets the user add, change or switch them on and
 * off. When the view is built, the fragment sends the friend a notification of type 1019 and shows
 * an empty list until refresh delivers a RemoteSettingNotification on the UI thread. The adapter
 * draws one row per timer in that setting's timer list. Toggling a row's switch changes that timer
 * inside the shared remoteSetting object. It then sends the whole setting back to the friend with
 * type 1021. Voice timers play their clip from the download cache, downloading it first when it is
 * not yet cached.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renbenix.common.Notification;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.download.ImageCache;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.FriendBaseFragment;
import com.renbenix.plugin.substitute.util.FilePathResolver;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.util.UrlMediaPlayer;
import com.renbenix.plugin.substitute.util.WeekdayFormatter;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RemoteTimerListFragment extends FriendBaseFragment {
    /**
     * Stays null until refresh supplies a non-null setting; the adapter, the switch listeners and
     * the add and modify buttons all read this same object, and toggles change it in place.
     */
    RemoteSettingNotification remoteSetting;

    ListView listView;
    TextView modifyButton;

    /**
     * One player is shared by every row and by the fragment-level handler.
     */
    UrlMediaPlayer player = new UrlMediaPlayer();

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null setting counts as zero rows, so getView runs only once a setting exists and
            // can dereference it without a check.
            if(remoteSetting!=null){
                return remoteSetting.getTimerlst().size();
            }

            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View contentView;
            if(view == null){
                // Rows are recycled, so everything below resets or overwrites each child view and
                // listener instead of assuming a freshly inflated layout.
                contentView = ((LayoutInflater)getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_remotetimer,null);
            }else{
                contentView = view;
            }
            final RemoteTimer timer = remoteSetting.getTimerlst().get(i);
            TextView timeText = contentView.findViewById(R.id.tv_remotetimer_time);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            dateFormat.setTimeZone(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
            // types 1 and 2 show the delay, types 3 and 4 the period
            switch (timer.getType()){
                case 1:{
                    // Delay and period are treated as seconds: they are multiplied into
                    // milliseconds in long arithmetic and printed as HH:mm in the zone from
                    // getBeiJingTimeZone. For example, 5400 becomes 5,400,000 ms, which is 01:30
                    // when read in UTC.
                    timeText.setText(dateFormat.format(timer.getDelay()*1000L));
                    break;
                }
                case 2:{
                    timeText.setText(dateFormat.format(timer.getDelay()*1000L));
                    break;
                }
                case 3:{
                    timeText.setText(dateFormat.format(timer.getPeriod()*1000L));
                    break;
                }
                case 4:{
                    timeText.setText(dateFormat.format(timer.getPeriod()*1000L));
                    break;
                }
            }

            TextView weekText = contentView.findViewById(R.id.tv_remotetimer_weeks);
            // This is the default second line; types 3 and 4 below replace it when the timer has
            // week days set.
            weekText.setText(timer.getName()+","+ ResourceStrings.getString(R.string.no_repeat));

            final TextView textBox = contentView.findViewById(R.id.tv_remotetimer_text);
            // Both content views start hidden so a recycled row never keeps the text or voice box
            // of the timer it showed before; each case makes visible only what it fills.
            textBox.setVisibility(View.GONE);
            final RelativeLayout voiceBox = contentView.findViewById(R.id.rl_remotetimer_voice);
            voiceBox.setVisibility(View.GONE); 

            final ImageView voiceIcon = contentView.findViewById(R.id.iv_remotetimer_voice);
            final TextView voiceTime = contentView.findViewById(R.id.tv_remotetimer_voicetime);
            voiceBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new cache object is created on every click and is given the fragment's
                    // handler and the value 6.
                    final ImageCache imageCache = new ImageCache(handler, 6);

                    // The timer's mms string holds VoiceInfo JSON for voice timers, and its path
                    // is both the cache key and the download source.
                    final VoiceInfo info = JsonUtils.jsonToBean(timer.getMms(),VoiceInfo.class);

                    if(imageCache.isCached(info.getPath())){
                        player.play(FilePathResolver.getDownloadCachePath(info.getPath()));
                    }else{
                        imageCache.downloadToCache(info.getPath(), new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                // Only message code 11011 from the download starts playback; other
                                // messages are ignored.
                                if(message.what == 11011){
                                    player.play(FilePathResolver.getDownloadCachePath(info.getPath()));
                                }
                                return false;
                            }
                        }));
                    }
                }
            });

            switch (timer.getType()){
                case 1:{
                    // Types 1 and 3 show mms as plain text, and types 2 and 4 parse it as voice
                    // info.
                    textBox.setText(timer.getMms());
                    textBox.setVisibility(View.VISIBLE);
                    break;
                }
                case 2:{
                    try {
                        VoiceInfo voiceInfo = JsonUtils.jsonToBean(timer.getMms(),VoiceInfo.class);
                        // The clip length is shown followed by a double-quote mark, e.g. a time of
                        // 12 displays as 12".
                        voiceTime.setText(voiceInfo.getTime()+"\"");
                        voiceBox.setVisibility(View.VISIBLE);

                    }catch (Exception e){
                        // voice info could not be read; leave the voice box hidden
                    }

                    break;
                }
                case 3:{
                    String weeks = ResourceStrings.getString(R.string.no_repeat);
                    // An empty weeks string keeps the no-repeat label; otherwise WeekdayFormatter
                    // turns it into the label shown after the name.
                    if(!timer.getWeeks().equals("")){
                        weeks = WeekdayFormatter.formatWeekdays(timer.getWeeks());
                    }
                    weekText.setText(timer.getName()+","+weeks);
                    textBox.setText(timer.getMms());
                    textBox.setVisibility(View.VISIBLE);
                    break;
                }
                case 4:{
                    String weeks = ResourceStrings.getString(R.string.no_repeat);
                    if(!timer.getWeeks().equals("")){
                        weeks = WeekdayFormatter.formatWeekdays(timer.getWeeks());
                    }
                    weekText.setText(timer.getName()+","+weeks);

                    try {
                        VoiceInfo voiceInfo = JsonUtils.jsonToBean(timer.getMms(),VoiceInfo.class);
                        voiceTime.setText(voiceInfo.getTime()+"\"");
                        voiceBox.setVisibility(View.VISIBLE);

                    }catch (Exception e){
                        // voice info could not be read; leave the voice box hidden
                    }

                    break;
                }
            }

            final SwitchView switchView = contentView.findViewById(R.id.sv_remotetimer_enable);
            // setState is called only when the switch's state differs from the timer's flag. The
            // switch counts as on when getState() returns 4, and the flag counts as on when enable
            // equals "enable" in any case. A null flag leaves the switch as it is.
            if(timer.getEnable() !=null && (switchView.getState() == 4) != timer.getEnable().equalsIgnoreCase("enable")){
                switchView.setState((timer.getEnable().equalsIgnoreCase("enable")?true:false));
            }
            // Both callbacks write the new flag into the timer object held by remoteSetting. They
            // then send the entire setting, not just this timer, to the friend with notify type
            // 1021.
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn() {
                    switchView.setState(true);
                    timer.setEnable("enable");
                    FragmentSwitcher.showFragment("");
                    remoteSetting.setNotify_type(1021);
                    C2CMethod.send(""+friendInfo.getFriend_id(),remoteSetting);
                }

                @Override
                public void toggleToOff() {
                    switchView.setState(false);
                    timer.setEnable("disable");
                    FragmentSwitcher.showFragment("");
                    remoteSetting.setNotify_type(1021);
                    C2CMethod.send(""+friendInfo.getFriend_id(),remoteSetting);
                }
            });
            return contentView;
        }
    };

    /**
     * Bound to the host application's main looper, so playback started from a message runs on the
     * UI thread; message.obj must carry the cached file's path.
     */
    Handler handler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            player.play(FilePathResolver.getDownloadCachePath(message.obj.toString()));
            return false;
        }
    });
    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_master_remotetimer,viewGroup,false);

        TextView addButton = view.findViewById(R.id.tv_master_remotetimer_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // remoteSetting may still be null here, because the add button has no null guard,
                // unlike the modify button.
                bundle.putSerializable("remoteset",remoteSetting);
                bundle.putLong("friend_id",friendInfo.getFriend_id());

                FragmentController.getInstance().chgFragment(AddRemoteTimerFragment.class.getName(),bundle);
            }
        });

        ImageView backbutton = (ImageView)view.findViewById(R.id.iv_back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        TextView backButton = (TextView) V.f(view, R.id.tv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        listView = view.findViewById(R.id.lv_master_remotetimer_list);

        listView.setAdapter(adapter);

        modifyButton = view.findViewById(R.id.tv_master_remotetimer_mod);

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a fetched setting there is nothing to modify, so a toast is shown and
                // the modify screen is not opened.
                if(remoteSetting == null){
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_remind_setting_now));
                    return;
                }
                Bundle bundle = new Bundle();
                // The setting goes in under the key "remoteSetting", while the add button uses
                // "remoteset".
                bundle.putSerializable("remoteSetting",remoteSetting);

                FragmentController.getInstance().chgFragment(ModifyRemoteTimerFragment.class.getName(),bundle);
            }
        });
        FragmentSwitcher.showFragment("");

        Notification getAll = new Notification();
        // The request carries only the type 1019 and is sent to the current friend's id as a
        // string.
        getAll.setNotify_type(1019);

        C2CMethod.send(""+friendInfo.getFriend_id(),getAll);

        return view;
    }

    @Override
    public void onShow() {
        super.onShow();

        adapter.notifyDataSetChanged();

        // modifyButton is assigned only in initView, so onShow can run before the view exists; the
        // button is shown only while the list has rows.
        if(modifyButton != null){
            if(adapter.getCount()>0){
                modifyButton.setVisibility(View.VISIBLE);
            }else{
                modifyButton.setVisibility(View.GONE);
            }
        }
    }

    public void refresh(RemoteSettingNotification rsn){
        // The new setting is applied inside runOnUiThread because the adapter and views may be
        // touched only on the UI thread. This lets refresh be called from any thread.
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null notification is ignored, so the list keeps the last setting it showed
                // rather than emptying.
                if (rsn == null) {
                    return;
                }

                remoteSetting = rsn;
                adapter.notifyDataSetChanged();
                if(modifyButton != null){
                    modifyButton.setVisibility(adapter.getCount()>0 ? View.VISIBLE : View.GONE);
                }
            }
        });


    }

    @Override
    public String getRealName() {
        // The fixed name "RemoteTimer" is returned regardless of state.
        return "RemoteTimer";
    }
}
