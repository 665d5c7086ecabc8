/*
 * Shows one friend's conversation history with a parallax header, the friend's name and action
 * rows for calling, sharing a picture, and sending text or voice. The friend comes from the
 * inherited friendInfo, or from the "curfriend" id in the host global map when friendInfo is null.
 * initView builds the views and wires the listeners. onShow refreshes the name, removes this
 * conversation's entry from the "msgNotify" preference and rebuilds the list, and onStop removes
 * the friend from the saved unread map. Friends found in the global "experienceList" are in
 * experience mode, where the send actions only show a toast.
 */
package com.renbenix.plugin.substitute.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.adapter.HistoryAdapter;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.entity.UnReadMsgBean;
import com.renbenix.plugin.substitute.fragment.SendTextFragment;
import com.renbenix.plugin.substitute.fragment.SendVoiceFragment;
import com.renbenix.plugin.substitute.photo.MediaSender;
import com.renbenix.plugin.substitute.photo.PhotoSelector;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.ParallaxListView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterHistoryFragment extends FriendBaseFragment {

    private ParallaxListView listView;
    // header
    ImageView parallaxImage;
    TextView nameView;
    CircleImageView headAvatar;

    ImageView moreButton;

    /**
     * Set on each initView from whether the friend's id is in "experienceList"; when true, the
     * share, text and voice rows toast instead of acting.
     */
    private boolean experienceMode = false;

    /**
     * Linear scan that returns the position of the first entry with a matching friend id, or -1
     * for a null list, an empty list or no match. For example, ids [5, 9] with id 9 give 1.
     */
    private int indexOfFriend(List<FriendInfo> friendInfos, long id) {
        if (friendInfos != null) {
            if (friendInfos.size() > 0) {
                int index = -1;
                for (FriendInfo f : friendInfos) {
                    index++;
                    if (f.getFriend_id() == id) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_master_history, container, false);
        // Without a friend, navigation goes back and the bare layout is returned, so no listeners
        // are wired and the view fields stay unset.
        if (friendInfo == null) {
            FragmentController.getInstance().chgFragment("back");
            return contentView;
        }
        // The global entry may be absent; indexOfFriend then gets null and returns -1, so
        // experience mode is off.
        List<FriendInfo> friendInfos = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
        int index = indexOfFriend(friendInfos, friendInfo.getFriend_id());
        if (index >= 0) {
            experienceMode = true;
        } else {
            experienceMode = false;
        }
        listView = (ParallaxListView) contentView.findViewById(R.id.lv_master_history);
        View headView = View.inflate(getActivity(), R.layout.master_listview_item_headview, null);
        ((ImageView)contentView.findViewById(R.id.iv_back)).setOnClickListener(v -> FragmentController.getInstance().chgFragment("back"));
        TextView tvBack = (TextView) V.f(contentView, R.id.tv_back);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(v -> FragmentController.getInstance().chgFragment("back"));

        headAvatar = (CircleImageView) headView.findViewById(R.id.civ_master_item_photo);
        parallaxImage = (ImageView) headView.findViewById(R.id.iv_master_item_head);
        AvatarImageLoader.loadFriendBlurPhoto(parallaxImage, friendInfo);
        AvatarImageLoader.loadFriendPhoto(headAvatar, friendInfo);
        // Friend id -2 gets a fixed drawable on both header images, set right after the loader
        // calls.
        if (friendInfo.getFriend_id() == (long)-2) {
            headAvatar.setImageResource(R.drawable.jgkf);
            parallaxImage.setImageResource(R.drawable.jgkf);
        }
        // The header is added before setAdapter, which ListView required before API 19.
        listView.addHeaderView(headView);
        // The adapter shares the historyList instance, so updateListView refills that same list in
        // place rather than replacing it.
        adapter = new HistoryAdapter(getOwner(), historyList);
        listView.setAdapter(adapter);
        listView.setParallaxImageView(parallaxImage);
        TextView mHead_bg = (TextView) contentView.findViewById(R.id.tv_master_history_head_bg);
        listView.setmHeadBg(mHead_bg);
        // moreButton
        moreButton = (ImageView) contentView.findViewById(R.id.iv_history_more);
        // The more button is hidden in the "obtenix.device" start mode and for friend id -2, and
        // its listener also ignores id -2.
        if (PluginCommon.start_mode.equals("obtenix.device")) {
            moreButton.setVisibility(View.GONE);
        }
        if (friendInfo.getFriend_id() == Long.valueOf("-2")) {
            moreButton.setVisibility(View.GONE);
        }
        moreButton.setOnClickListener(v -> {
            if (friendInfo != null) {
                if (friendInfo.getFriend_id() != -2) {
                    FragmentController.getInstance().chgFragment(HistoryMoreFragment.class.getName());
                }
            }
        });
        // name
        nameView = (TextView) contentView.findViewById(R.id.tv_history_name);
        // Display name falls back from alias to user name to phone number; onShow repeats this
        // chain so a changed name shows on return.
        if (friendInfo.getFriend_alias_name() != null) {
            nameView.setText(friendInfo.getFriend_alias_name());
        } else if (friendInfo.getUser_name() != null) {
            nameView.setText(friendInfo.getUser_name());
        } else {
            nameView.setText(friendInfo.getUser_tel());
        }

        RelativeLayout rootvideo = contentView.findViewById(R.id.rl_master_history_video);
        rootvideo.setOnClickListener(v -> {
            // Friend id -2 goes to CommonUtils.callKefu; any other friend first has the
            // "serivcecall" global entry removed, with failures ignored, before selCallMod picks
            // the call mode.
            if (friendInfo.getFriend_id() == Long.valueOf("-2")) {
                CommonUtils.callKefu();
            } else {
                try {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("serivcecall");
                } catch (Exception e) {
                }
                CommonUtils.selCallMod(friendInfo);
            }
        });

        RelativeLayout rootshare = contentView.findViewById(R.id.rl_master_history_sharepic);
        rootshare.setOnClickListener(v -> {
            try {
                // Each send row requires getTopic_aboutme to be non-null, but the token it passes
                // on is getTopic_tome.
                if (friendInfo.getTopic_aboutme() == null) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.canotsendmsg));
                    return;
                }
                // "curfriend" is stored even in experience mode; updateListView, onShow and onStop
                // read it as the fallback friend id.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friendInfo.getFriend_id());

                if (experienceMode == false) {
                    sendTopicImage(friendInfo.getTopic_tome());
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.exp_can_not_use_function));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        RelativeLayout roottxt = contentView.findViewById(R.id.rl_master_history_sendtxt);
        roottxt.setOnClickListener(v -> {
            try {
                if (friendInfo.getTopic_aboutme() == null) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.canotsendmsg));
                    return;
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friendInfo.getFriend_id());

                if (experienceMode == false) {
                    // "curToken" hands the token to SendTextFragment, which is opened by class
                    // name through FragmentController.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", friendInfo.getTopic_tome());
                    FragmentController.getInstance().chgFragment(SendTextFragment.class.getName());
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.exp_can_not_use_function));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        RelativeLayout rootvoice = contentView.findViewById(R.id.rl_master_history_sendvoice);
        rootvoice.setOnClickListener(v -> {
            try {
                if (friendInfo.getTopic_aboutme() == null) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.canotsendmsg));
                    return;
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", friendInfo.getFriend_id());
                if (experienceMode == false) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curToken", friendInfo.getTopic_tome());
                    FragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName());
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.exp_can_not_use_function));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return contentView;
    }

    /**
     * Kept so onActivityResult can route the picker result; it stays null until the first share
     * tap.
     */
    PhotoSelector sender;
    HistoryAdapter adapter;
    private List<VideoHistory> historyList = new ArrayList<>();

    public void sendTopicImage(String token) {
        // A new MediaSender replaces any earlier one, so only the most recent picker receives
        // results.
        sender = new MediaSender(getOwner());
        sender.setToken(token);
        sender.openPicker(ResourceStrings.getString(R.string.send_image));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any share tap are ignored.
        if (sender != null) {
            sender.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (friendInfo != null) {
            if (friendInfo.getFriend_alias_name() != null) {
                nameView.setText(friendInfo.getFriend_alias_name());
            } else if (friendInfo.getUser_name() != null) {
                nameView.setText(friendInfo.getUser_name());
            } else {
                nameView.setText(friendInfo.getUser_tel());
            }
        }
        // The stored value is a run of JSON entries, each followed by ";". Only an entry whose
        // JSON exactly equals this conversation's bean is removed, so "A;B;" with B matching
        // becomes "A;".
        String msgNotify = PreferenceUtil.getInstance().getString("msgNotify", "");
        if (!TextUtils.isEmpty(msgNotify)) {
            MsgNotify notifyBean = new MsgNotify();
            // The receiver is the current user and the sender is this friend, so the serialized
            // bean matches the entry for this conversation.
            notifyBean.setRevUID(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getId()));
            try {
                notifyBean.setSenderUID(String.valueOf(friendInfo.getFriend_id()));
            }catch (Exception e) {
                long uid = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                Log.e("sub", "error uid=" + uid);
                notifyBean.setSenderUID("" + uid);
            }
            String msgNotifyJson = JsonUtils.objectToJson(notifyBean);
            if (msgNotify.contains("" + msgNotifyJson)) {
                String replace = msgNotify.replace(msgNotifyJson + ";", "");
                PreferenceUtil.getInstance().setString("msgNotify", replace);
            }
        }
        updateListView();
    }

    @Override
    public String getRealName() {
        return "History";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The unread map is stored as JSON under the current user's id followed by
        // "UnReadMsgBean"; an empty string, or a null parse result, gives a fresh map.
        Map<Long, UnReadMsgBean> map = new HashMap<>();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Type type = new com.google.gson.reflect.TypeToken<Map<Long, UnReadMsgBean>>() {
        }.getType();
        String string = PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "UnReadMsgBean", "");
        if (!string.equals("")) {
            map = (Map<Long, UnReadMsgBean>) gson.fromJson(string, type);
        }
        if (map == null) {
            map = new HashMap<>();
        }

        try {
            if (friendInfo != null) {
                // Keys are Long, so the boxed friend id matches the deserialized key.
                Long cur_id = friendInfo.getFriend_id();
                map.remove(cur_id);
            } else {
                // With no friendInfo, the "curfriend" global, when present, picks the entry to
                // remove.
                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                if (obj != null) {
                    long cur_id = (Long) obj;
                    map.remove(cur_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is written back even when nothing was removed.
        String json = gson.toJson(map);
        String logstr = json;
        Log.e("sub", "remove=" + logstr);
        PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "UnReadMsgBean", json);
    }

    public void updateListView() {
        // Clearing first keeps repeated onShow calls from duplicating entries.
        historyList.clear();
        // friendInfo is recovered from the "curfriend" id; if neither is available, the fragment
        // navigates back and leaves the list empty.
        if (friendInfo == null) {
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend") == null) {
                FragmentController.getInstance().chgFragment("back");
                return;
            }
            long curfriend_id = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
            friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(curfriend_id);
        }

        if (friendInfo == null) {
            FragmentController.getInstance().chgFragment("back");
            return;
        }
        // History is read from a database named after the user identity plus ".db", filtered by
        // the friend id as a string.
        List<VideoHistory> history_list = HostInterfaceManager.getHostApplicationItf().getHistoryById(getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", "" + friendInfo.getFriend_id());
        Date old = null;
        for (int i = 0; i < history_list.size(); i++) {
            VideoHistory vh = history_list.get(i);

            // Each entry's time is parsed as "yyyy-MM-dd HH:mm:ss", and a msg_type 2 separator is
            // inserted whenever the day differs from the last separator's day. Entries at 10:00
            // and 18:00 on one day and 09:00 on the next give: separator, entry, entry, separator,
            // entry.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = format.parse(vh.getTime());
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                // insert a date separator entry whenever the day changes
                if (old == null || !format1.format(d).equalsIgnoreCase(format1.format(old))) {
                    VideoHistory t = new VideoHistory();
                    t.setMsg_type(2);
                    // The separator's text uses the localized date_format pattern rather than the
                    // storage pattern.
                    t.setTime(new SimpleDateFormat(ResourceStrings.getString(R.string.date_format)).format(d));
                    historyList.add(t);
                    old = d;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            historyList.add(vh);
        }
        // The shared list was changed in place, so the adapter must be told to redraw.
        adapter.notifyDataSetChanged();
    }
}
