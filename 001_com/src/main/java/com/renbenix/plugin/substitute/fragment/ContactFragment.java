/*
 * Shows the signed-in user's contacts either as swipeable cards in a ViewPager or as a ListView,
 * both fed by one CardListHelper from the filtered `friends` list. Reloading starts in onShow
 * through refreshMystatus. That either rebuilds the list from the host's cached friends after
 * marking them offline, or calls updateListView, which chains the testconnect, experience and
 * getfriend requests until friendCallback rebuilds `friends` and refreshes the adapter. State
 * shared with other screens lives in the host's global map under keys such as experienceList,
 * needShowTip, bindTopic, showNewBindFriend and contactview. A popup "more" menu is built from two
 * index-aligned lists, and the chosen display mode is saved in SharedPreferences.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.CardListHelper;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.MasterNotifyFragment;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.fragment.sub.SubShop;
import com.renbenix.plugin.substitute.photo.MediaSender;
import com.renbenix.plugin.substitute.photo.PhotoSelector;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.PagerContainer;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts home screen. It implements ContactListUIItf so the host can push refreshes into it, and
 * it handles the clicks on the "more" label itself. Most work runs in network callbacks, so each
 * callback checks isFinished before touching views.
 */
public class ContactFragment extends BaseFragment implements ContactListUIItf, View.OnClickListener {

    ImageView messageIcon;
    TextView newMessageText;

    CircleImageView myPhoto;

    PagerContainer pagerContainer;
    ViewPager viewPager;
    CardListHelper pagerAdapter;
    /**
     * Time of the last accepted updateListView call, in milliseconds. Zero means no update has run
     * yet, and refreshMystatus relies on that to allow its first pass.
     */
    long lastUpdateTime = 0;
    /**
     * Counts logo taps for the log-upload gesture, together with lastLogoClickTime.
     */
    int logoClickCount = 0;
    /**
     * Filtered and ordered subset of the host friend list that the adapter shows. It is cleared
     * and refilled in place, so the same list object always stays in use.
     */
    List<FriendInfo> friends = new ArrayList<>();
    /**
     * Set by sendImage. It receives the result of the picker that it opened, through
     * onActivityResult.
     */
    PhotoSelector photoHelper;
    /**
     * Time of the previous logo tap. A gap of more than 10 seconds restarts the count.
     */
    long lastLogoClickTime = 0;
    // 是否第一次上线
    private boolean firstOnline = true;

    private RelativeLayout listContainer;
    private ListView contactList;
    private ListView moreListView;
    private TextView moreText;
    private TextView serviceAppText;
    private PopupWindow moreMenu;
    private View backgroundView, pagerBg;
    private RelativeLayout topContainer;
    /**
     * Holds only the "showMode" entry, in the "ContactShowMode" preferences file.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * True when the preference keyed by the user's own id holds a non-empty string. Recomputed on
     * every refreshTipState call.
     */
    private boolean hasNewBind;

    /**
     * Final step of the load chain. It merges the server's friend list with the presence already
     * known to the host, then publishes the full list to the host and the filtered list to the
     * adapter.
     */
    ResultCallback friendCallback = new ResultCallback() {
        @Override
        public void processMessage(String rev) {
            if (isFinished()) {
                return;
            }
            // Snapshot taken before the host list is replaced, so the loop below can carry over
            // each friend's online and device status by id.
            List<FriendInfo> beforeFriend = HostInterfaceManager.getHostApplicationItf().get_friendList();
            if (rev != null) {
                FriendListResult friendcb = JsonUtils.jsonToBean(rev, FriendListResult.class);
                List<FriendInfo> tmpfriends = friendcb.getFriendlst();
                // A missing list is treated as empty, so the experience fallback below can still
                // fill it.
                if (tmpfriends == null) {
                    tmpfriends = new ArrayList<>();
                }

                // With no real friends, the cached experience entries from experienceCallback are
                // shown in their place.
                if (tmpfriends.size() == 0) {
                    List<FriendInfo> expList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                    if (expList != null) {
                        tmpfriends.addAll(expList);
                    }
                }
                friends.clear();
                boolean haveOrder = false;
                if (tmpfriends != null && tmpfriends.size() > 0) {
                    for (FriendInfo fi : tmpfriends) {
                        // Matches on friend_id with ==. A friend absent from the earlier snapshot
                        // keeps whatever status the server sent.
                        for (FriendInfo beforeInfo : beforeFriend) {
                            if (beforeInfo.getFriend_id() == fi.getFriend_id()) {
                                fi.setUser_online(beforeInfo.getUser_online());
                                fi.setDev_status(beforeInfo.getDev_status());
                                break;
                            }
                        }
                        // A friend with a topic gets a notification of type 1012 that carries this
                        // user's id, client version and topics, and is also added to the host
                        // offline list. A friend without a topic gets user_online set to 1
                        // directly.
                        if (fi.getTopic_tome() != null && !fi.getTopic_tome().isEmpty()) {
                            CheckOLNotification register = new CheckOLNotification();
                            register.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                            register.setNotify_type(1012);
                            register.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            register.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            register.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(fi.getTopic_tome(), register);
                            HostInterfaceManager.getHostApplicationItf().addOfflineList("" + fi.getFriend_id());
                        } else {
                            fi.setUser_online(1);
                        }
                        // Only friends whose low six flag bits equal 10, and whose user_type is
                        // not 1, are shown. Example: flag 74 (0x4A) gives 74 & 0x3f = 10 with the
                        // 0x40 bit set, so it goes to the front. Flag 10 with another phone number
                        // is appended. An entry with the user's own phone number also goes to the
                        // front.
                        if ((fi.getFriend_flag() & 0x3f) == 10 && fi.getUser_type() != 1) {
                            if (!fi.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) && (fi.getFriend_flag() & 0x40) <= 0) {
                                friends.add(fi);
                            } else {
                                friends.add(0, fi);
                            }
                        }
                        // Compares the whole flag value, so a flag of 94 (30 plus the 0x40 bit)
                        // does not set haveOrder in this method.
                        if (fi.getFriend_flag() == 30) {
                            haveOrder = true;
                        }
                    }
                }
                // The host receives the unfiltered list, experience entries included. A failure
                // here is only logged, so the screen still updates.
                try {
                    HostInterfaceManager.getHostApplicationItf().set_friendList(tmpfriends);
                    HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The sound plays only once per stored revAddFriendMsg, because the key is
                // removed. The tip stays visible while any flag-30 entry exists. Otherwise
                // refreshTipState decides from unread messages and bind notices.
                if (haveOrder) {
                    Object revAddFriendMsg = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("revAddFriendMsg");
                    boolean isNewMsg = revAddFriendMsg != null && ((boolean) revAddFriendMsg);
                    if (isNewMsg) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("revAddFriendMsg");
                        HostInterfaceManager.getHostApplicationItf().playTipSound();
                    }
                    setTipVisible(true);
                } else {
                    refreshTipState(0);
                }

                pagerAdapter.setFriendList(friends);
                pagerAdapter.notifyDataSetChanged();
                // A raw response of exactly "[]" leaves the list view bound as it was. Every other
                // response rebinds it.
                if (!rev.equals("[]")) {
                    pagerAdapter.bindListView(contactList);
                }
                // The page limit equals the page count, so the pager keeps every card alive
                // instead of recreating cards on swipe.
                viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
                // Both keys must be present to jump to a card. showNewBindFriend comes from
                // onNewBindFriend. The card whose topic_tome equals bindTopic is selected. Both
                // keys are removed even when no card matches, so the jump is tried only once.
                Object topic = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bindTopic");
                Object needShowFriend = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("showNewBindFriend");
                if (needShowFriend != null && topic != null) {
                    for (FriendInfo friend : friends) {
                        if (friend != null && !TextUtils.isEmpty(friend.getTopic_tome()) && friend.getTopic_tome().equals((String) topic)) {
                            // 选中用户
                            int position = friends.indexOf(friend);
                            viewPager.setCurrentItem(position);
                            break;
                        }
                    }
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("bindTopic");
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("showNewBindFriend");
                }

            }
            // Runs even when rev is null, so a reconnect is requested after every successful
            // callback.
            HostInterfaceManager.getHostNetItf().startReconnect(false);
            Log.w("sub", "更新联系人成功");
        }

        @Override
        public void onError(int code) {
            Log.e("sub", "GET_FRIEND_URL:" + code);
            if (code != 9 && code != 4 && code != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();
                    }
                }, 200);
            }
        }
    };
    /**
     * First step of the load chain. A successful reply only triggers the experience-list request.
     */
    ResultCallback testConnectCallback = new ResultCallback() {
        @Override
        public void processMessage(String rev) {
            if (isFinished()) {
                return;
            }
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null, experienceCallback);
        }

        @Override
        public void onError(int code) {
            if (code != 9 && code != 4 && code != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();
                    }
                }, 200);
            }
        }
    };
    /**
     * Second step of the chain. It relabels the server's experience entries, caches them in the
     * global map, then requests the real friend list. A null reply ends the chain here.
     */
    ResultCallback experienceCallback = new ResultCallback() {
        @Override
        public void processMessage(String rev) {
            Log.e("sub", "experienceHander=" + rev);
            if (isFinished()) {
                return;
            }
            List<FriendInfo> experienceList = null;
            if (rev != null) {
                FriendListResult friendcb = JsonUtils.jsonToBean(rev, FriendListResult.class);
                experienceList = friendcb.getFriendlst();
                if (experienceList != null && experienceList.size() > 0) {
                    // Labels are numbered from the second entry onward. With three entries the
                    // names are the label, label+"2" and label+"3".
                    for (int i = 0; i < experienceList.size(); i++) {
                        if (i == 0) {
                            experienceList.get(i).setUser_name(ResourceStrings.getString(R.string.exp_user));
                        } else {
                            experienceList.get(i).setUser_name(ResourceStrings.getString(R.string.exp_user) + (i + 1));
                        }
                        // Flag 10 and an empty phone number make these entries pass the display
                        // filter in friendCallback. Unless the user's own number is empty, they
                        // are appended rather than moved to the front.
                        experienceList.get(i).setFriend_flag(10);
                        experienceList.get(i).setUser_tel("");
                    }
                    // Only a non-empty list is cached. updateListView checks this key, so it keeps
                    // restarting the chain until a list is cached.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", experienceList);
                }
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendCallback);
            }
        }

        @Override
        public void onError(int code) {
            Log.e("sub", "experienceHanderonError=" + code);
            if (code != 9 && code != 4 && code != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();
                    }
                }, 200);
            }
        }
    };
    /**
     * Keeps the update dialog to at most one showing per fragment instance, however many times
     * onShow asks the host again.
     */
    private boolean updateDialogShown = false;
    /**
     * Passed to the host's check_plugin_version call in onShow. A message with what == 1 opens the
     * dialog. Confirming asks the host to run check_plugin_update and shows a toast. Cancelling
     * only writes a log line.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !updateDialogShown) {
                updateDialogShown = true;
                AlertDialog.Builder bd = new AlertDialog.Builder(getOwner());
                bd.setTitle(ResourceStrings.getString(R.string.obtenix_warning)).setMessage(ResourceStrings.getString(R.string.find_new_version));
                bd.setNegativeButton(ResourceStrings.getString(R.string.cancel_),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.cancel_update_plugin));
                                dialog.dismiss();
                            }
                        });
                bd.setPositiveButton(ResourceStrings.getString(R.string.ensure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                HostInterfaceManager.getHostApplicationItf().hostMethod(
                                        "check_plugin_update", null, null);
                                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.download_plugin));
                                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.download_plugin));
                            }
                        });
                bd.show();
            }
        }
    };
    /**
     * Either "card" or "list". initView overwrites it from preferences, with "card" as the
     * default.
     */
    private String showMode = "list";
    /**
     * Icons for the popup rows. moreIcons and moreTexts must hold the same number of entries in
     * the same order, because the adapter iterates icons and looks up the text at the same
     * position.
     */
    private List<Integer> moreIcons = new ArrayList<>();
    /**
     * Row renderer for the popup. Text colour follows the current showMode. The background is
     * chosen by position so the first and last rows get the top and bottom shapes.
     */
    private BaseListAdapter<Integer> moreAdapter = new BaseListAdapter<Integer>(getOwner(), moreIcons, R.layout.item_master_more) {

        @Override
        public void convert(ViewHolder holder, Integer integer) {
            ImageView itemIcon = (ImageView) holder.getConvertView().findViewById(R.id.iv_item_icon);
            TextView itemText = (TextView) holder.getConvertView().findViewById(R.id.tv_item_describe);
            itemText.setText(moreTexts.get(holder.getPosition()));
            itemIcon.setImageResource(integer);
            if (showMode.equals("card")) {
                itemText.setTextColor(getOwner().getResources()
                        .getColor(R.color.title_bg));
            } else {
                itemText.setTextColor(getOwner().getResources()
                        .getColor(R.color.title_bg_list));
            }

            // 点击效果
            View layout = holder.getConvertView();
            // Position 0 is checked first, so a one-row menu uses the top shape. With four rows,
            // row 0 is top, row 3 is bottom, and rows 1 and 2 are center.
            if (holder.getPosition() == 0) {
                layout.setBackgroundResource(showMode.equals("card") ?
                        R.drawable.pop_white_top_style :
                        R.drawable.pop_gray_top_style);
            } else if (holder.getPosition() == moreIcons.size() - 1) {
                layout.setBackgroundResource(showMode.equals("card") ?
                        R.drawable.pop_white_bottom_style :
                        R.drawable.pop_gray_bottom_style);
            } else {
                layout.setBackgroundResource(showMode.equals("card") ?
                        R.drawable.pop_white_center_style :
                        R.drawable.pop_gray_center_style);
            }
        }
    };
    /**
     * Row labels, kept index-aligned with moreIcons. The item click handler reads them to tell
     * apart rows whose position varies.
     */
    private List<String> moreTexts = new ArrayList<String>();

    /**
     * Adds the white or gray icon variant for the current showMode. showMode must already be set
     * when this is called.
     */
    private void addMoreIcon(int white, int gray) {
        if (showMode.equals("card")) {
            moreIcons.add(white);
        } else {
            moreIcons.add(gray);
        }
    }

    /**
     * Builds the popup once, because it is guarded by the null check. Its lists are filled only
     * here and in the toggle case of the click handler. Each optional row is added to icons and
     * texts under the same condition, so the two lists stay aligned.
     */
    private void initMoreMenu() {
        if (moreMenu == null) {
            View v = LayoutInflater.from(FragmentController.getInstance().getOwner()).inflate(R.layout.pop_contact_more, null);
            moreListView = v.findViewById(R.id.lv_master_more);

            if (showMode.equals("card")) {
                moreIcons.add(R.drawable.change_show_way_black);
                moreIcons.add(R.drawable.add_more_black);
                // The intercom row appears only when judgeFunction reports no "face2face".
                if (!QMCoreApi.judgeFunction("face2face")) {
                    moreIcons.add(R.drawable.call);
                }
                // The service-call row needs no "nocallservice" feature, a service-provider flag
                // other than 1 and a user category other than 2.
                if (!QMCoreApi.judgeFunction("nocallservice") && HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1 && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() != 2) {
                    moreIcons.add(R.drawable.call);
                }
            } else {
                moreIcons.add(R.drawable.change_show_way);
                moreIcons.add(R.drawable.add_more);
                if (!QMCoreApi.judgeFunction("face2face")) {
                    moreIcons.add(R.drawable.call_2);
                }
                if (!QMCoreApi.judgeFunction("nocallservice") && HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1 && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() != 2) {
                    moreIcons.add(R.drawable.call_2);
                }
            }
            // 切换展示样式
            moreTexts.add(ResourceStrings.getString(R.string.toggle_display_mode));
            moreTexts.add(ResourceStrings.getString(R.string.add_contact));
            if (!QMCoreApi.judgeFunction("face2face")) {
                moreTexts.add(ResourceStrings.getString(R.string.call_tyj));
            }
            if (!QMCoreApi.judgeFunction("nocallservice") && HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1 && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() != 2) {
                moreTexts.add(ResourceStrings.getString(R.string.callservice));
            }

            backgroundView = v.findViewById(R.id.view_bg);
            Log.e("sub", "getService_provider_flag=" + HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() + ";bindType=" + HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() + ";category=" + HostInterfaceManager.getHostApplicationItf().get_me().getUser_category());

            UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
            Log.e("sub", "userInfo.getUser_category()=" + userInfo.getUser_category());
            // Categories 0 and 1 with bind_type 1 get a shop row. Categories 3 and 4 get a
            // work-order row. The "noshop" feature removes either row.
            if (userInfo != null) {
                if ((((userInfo.getUser_category() == 1) || (userInfo.getUser_category() == 0)) && userInfo.getBind_type() == 1)) {
                    if (!CommonUtils.judgeFunction("noshop")) {
                        addMoreIcon(R.drawable.shop_black, R.drawable.sub_contact_shop);
                        moreTexts.add(ResourceStrings.getString(R.string.master_store));
                    }
                } else if (userInfo.getUser_category() == 3 || userInfo.getUser_category() == 4) {
                    if (!CommonUtils.judgeFunction("noshop")) {
                        addMoreIcon(R.drawable.work_order_balck, R.drawable.work_order_white);
                        moreTexts.add(ResourceStrings.getString(R.string.master_workorder_management));
                    }
                }
            }

            moreListView.setAdapter(moreAdapter);
            // Example: if the intercom row is absent and the service row is present, the rows are
            // toggle, add, service and shop. Position 2 is then the service text and is handled as
            // row 3, so it calls service, and position 3 falls to the shop branch.
            moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String s = moreTexts.get(position);
                    // Handled by position. Rows 2 to 4 check the row text, because the call_tyj
                    // and call service rows may or may not occupy those slots depending on the
                    // conditions above: a row 2 other than call_tyj is handled as row 3.
                    switch (position == 2 && !s.equals(ResourceStrings.getString(R.string.call_tyj)) ? 3 : position) {
                        // The new mode comes from which container is visible, not from showMode.
                        // Both lists are rebuilt from scratch for that mode, in the same order as
                        // initMoreMenu, then saved and redrawn.
                        case 0:
                            moreIcons.clear();
                            moreTexts.clear();
                            // 切换显示样式
                            if (contactList.getVisibility() == View.VISIBLE && pagerContainer.getVisibility() == View.GONE) {
                                showMode = "card";
                                moreIcons.add(R.drawable.change_show_way_black);
                                moreIcons.add(R.drawable.add_more_black);
                                if (!QMCoreApi.judgeFunction("face2face")) {
                                    moreIcons.add(R.drawable.call);
                                }
                                if (!QMCoreApi.judgeFunction("nocallservice") && HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1 && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() != 2) {
                                    moreIcons.add(R.drawable.call);
                                }
                                showCardMode();
                            } else {
                                showMode = "list";
                                moreIcons.add(R.drawable.change_show_way);
                                moreIcons.add(R.drawable.add_more);
                                if (!QMCoreApi.judgeFunction("face2face")) {
                                    moreIcons.add(R.drawable.call_2);
                                }
                                if (!QMCoreApi.judgeFunction("nocallservice") && HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1 && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() != 2) {
                                    moreIcons.add(R.drawable.call_2);
                                }
                                showListMode();
                            }
                            // 切换展示样式
                            moreTexts.add(ResourceStrings.getString(R.string.toggle_display_mode));
                            moreTexts.add(ResourceStrings.getString(R.string.add_contact));
                            if (!QMCoreApi.judgeFunction("face2face")) {
                                moreTexts.add(ResourceStrings.getString(R.string.call_tyj));
                            }
                            if (!QMCoreApi.judgeFunction("nocallservice") && HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1 && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() != 2) {
                                moreTexts.add(ResourceStrings.getString(R.string.callservice));
                            }
                            UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                            if (userInfo != null) {
                                if (userInfo != null) {
                                    if ((((userInfo.getUser_category() == 1) || userInfo.getUser_category() == 0) && userInfo.getBind_type() == 1)) {
                                        if (!CommonUtils.judgeFunction("noshop")) {
                                            addMoreIcon(R.drawable.shop_black, R.drawable.sub_contact_shop);
                                            moreTexts.add(ResourceStrings.getString(R.string.master_store));
                                        }
                                    } else if (userInfo.getUser_category() == 3 || userInfo.getUser_category() == 4) {
                                        if (!CommonUtils.judgeFunction("noshop")) {
                                            addMoreIcon(R.drawable.work_order_balck, R.drawable.work_order_white);
                                            moreTexts.add(ResourceStrings.getString(R.string.master_workorder_management));
                                        }
                                    }
                                }
                            }
                            L.e("listMoreImageID.size=" + moreIcons.size());
                            // commit writes synchronously, so the mode survives even if the
                            // process ends right after the toggle.
                            prefsEditor.putString("showMode", showMode);
                            prefsEditor.commit();
                            moreMenu.dismiss();
                            moreAdapter.notifyDataSetChanged();
                            break;
                        // Add-contact is always the second row, so it is handled by position
                        // alone.
                        case 1:
                            // 添加联系人
                            pagerAdapter.showAddContact();
                            moreMenu.dismiss();
                            break;
                        // Uses the first cached experience entry, with user_online set to 2, as
                        // the call target. Nothing is started when no experience list is cached.
                        case 2:
                            //对讲
                            moreMenu.dismiss();
                            List<FriendInfo> experienceList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                            if (experienceList != null && experienceList.size() > 0) {
                                FriendInfo friend = experienceList.get(0);
                                friend.setUser_online(2);
                                CommonUtils.startCallFragment(friend);
                            }
                            break;
                        // Any row that is not the service call is the shop or work-order row,
                        // chosen again by the same category and bind_type rule used to add it.
                        case 3:
                            moreMenu.dismiss();
                            // 服务电话
                            if (s.equals(ResourceStrings.getString(R.string.callservice))) {
                                CommonUtils.callKefu();
                            } else {
                                userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                                if (userInfo != null) {
                                    if ((((userInfo.getUser_category() == 1) || userInfo.getUser_category() == 0) && userInfo.getBind_type() == 1)) {
                                        FragmentController.getInstance().chgFragment(SubShop.class.getName());
                                    } else if (userInfo.getUser_category() == 3 || userInfo.getUser_category() == 4) {
                                        FragmentController.getInstance().chgFragment(WorkOrderFragment.class.getName());
                                    }
                                }
                            }
                            break;
                        // Reached when both the intercom and service rows are present, which
                        // pushes the shop or work-order row to position 4.
                        case 4:
                            moreMenu.dismiss();
                            // 服务电话
                            if (s.equals(ResourceStrings.getString(R.string.callservice))) {
                                CommonUtils.callKefu();
                            } else {
                                userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                                if (userInfo != null) {
                                    if ((((userInfo.getUser_category() == 1) || userInfo.getUser_category() == 0) && userInfo.getBind_type() == 1)) {
                                        FragmentController.getInstance().chgFragment(SubShop.class.getName());
                                    } else if (userInfo.getUser_category() == 3 || userInfo.getUser_category() == 4) {
                                        FragmentController.getInstance().chgFragment(WorkOrderFragment.class.getName());
                                    }
                                }
                            }
                            break;
                    }
                }
            });

            // The popup fills the screen, so a tap on its dim background view is how the user
            // closes it.
            backgroundView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (moreMenu != null) {
                        if (moreMenu.isShowing()) {
                            moreMenu.dismiss();
                        }
                    }
                }
            });
            // Full-screen and focusable, so the popup takes input until it is dismissed.
            moreMenu = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            moreMenu.setOutsideTouchable(true);
            moreMenu.setTouchable(true);
            // Returning false leaves every touch to the popup's own views.
            moreMenu.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // ColorDrawable(0) is fully transparent, so only the layout's own background view is
            // seen behind the list.
            ColorDrawable drawable = new ColorDrawable(0);
            moreMenu.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sends the friend-list requests. Calls less than 200 ms after the last accepted one are
     * dropped. Example: accepted at 1000, ignored at 1150, accepted again at 1250.
     */
    private void updateListView() {
        long l = System.currentTimeMillis();
        if (l - lastUpdateTime < 200) {
            return;
        }
        lastUpdateTime = l;
        Log.w("联系人列表界面", "更新联系人");
        HostInterfaceManager.getHostApplicationItf().addlog("updateListView");
        // An unset preference counts as "true". While no experience list is cached, the chain
        // restarts at testconnect and the method returns, so the operator notification below is
        // skipped on that pass.
        if (PreferenceUtil.getInstance().getString("getexperiencexjb", "true").equals("true") && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList") == null) {
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, testConnectCallback);
            return;
        } else {
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendCallback);
        }
        //拿到所有操作员的tome_topic 向操作员发送通知
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, new ResultCallback() {
            @Override
            public void processMessage(String rev) {
                if (rev != null) {
                    FriendListResult friendcb = JsonUtils.jsonToBean(rev, FriendListResult.class);
                    List<FriendInfo> tmpfriends = friendcb.getFriendlst();
                    if (tmpfriends == null) {
                        return;
                    }
                    for (FriendInfo fi : tmpfriends) {
                        if (fi.getTopic_tome() != null) {
                            CheckOLNotification register = new CheckOLNotification();
                            register.setNotify_type(1104);
                            register.setTopic_tome(fi.getTopic_tome());
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(fi.getTopic_tome(), register);
                        }
                    }
                }
            }

            @Override
            public void onError(int code) {

            }
        });
    }

    // 设置提示
    private void setTipVisible(boolean visible) {
        // Stored in the global map so onShow can restore a hidden tip. The views are touched only
        // when their state differs, and the icon is clickable only while visible.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", visible);
        if (visible) {
            if (messageIcon.getVisibility() != View.VISIBLE) {
                newMessageText.setVisibility(View.VISIBLE);
                messageIcon.setVisibility(View.VISIBLE);
                messageIcon.setClickable(true);
            }
        } else {
            if (messageIcon.getVisibility() != View.GONE) {
                newMessageText.setVisibility(View.GONE);
                messageIcon.setVisibility(View.GONE);
                messageIcon.setClickable(false);
            }
        }
    }

    /**
     * Shows the pager and its background and hides the list. It also recolours the title bar and
     * popup list, leaving the row icons unchanged.
     */
    private void showCardMode() {
        pagerBg.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.VISIBLE);
        topContainer.setBackgroundColor(getOwner().getResources()
                .getColor(R.color.title_bg));
        moreListView.setBackgroundResource(R.drawable.pop_bg_white2);
        moreListView.setCacheColorHint(0x00000000);
    }

    /**
     * Shows the list and hides the pager, using the list-mode title colour and the dark popup
     * background.
     */
    private void showListMode() {
        pagerBg.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        pagerContainer.setVisibility(View.GONE);
        topContainer.setBackgroundColor(getOwner().getResources()
                .getColor(R.color.title_bg_list));
        moreListView.setBackgroundResource(R.drawable.pop_bg_black2);
        moreListView.setCacheColorHint(0x00000000);
    }

    /**
     * Marks that the next friend reload should jump to the bound friend's card. If updateListView
     * is throttled, the flag stays set until a later reload consumes it.
     */
    public void onNewBindFriend() {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("showNewBindFriend", "1");
        updateListView();
    }

    /**
     * Rebuilds the displayed list from the host's cached friends without any network request,
     * using the same ordering as friendCallback. Here the flag-30 check masks the low six bits.
     */
    @Override
    public void changeListOnly() {
        List<FriendInfo> tmpfriends = HostInterfaceManager.getHostApplicationItf().get_friendList();
        friends.clear();
        boolean haveOrder = false;
        for (FriendInfo fi : tmpfriends) {
            if ((fi.getFriend_flag() & 0x3f) == 10 && fi.getUser_type() != 1) {
                if (!fi.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) && (fi.getFriend_flag() & 0x40) <= 0) {
                    friends.add(fi);
                } else {
                    friends.add(0, fi);
                }
            }
            if ((fi.getFriend_flag() & 0x3f) == 30) {
                haveOrder = true;
            }
        }
        if (haveOrder) {
            setTipVisible(true);
        } else {
            refreshTipState(0);
        }
        pagerAdapter.setFriendList(friends);
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.bindListView(contactList);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up first, because initMoreMenu, showCardMode and showListMode below all
        // use them.
        View view = inflater.inflate(R.layout.fragment_master_contact, container, false);
        pagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        pagerBg = view.findViewById(R.id.view_vp_bg);
        contactList = (ListView) view.findViewById(R.id.lv_contact);
        topContainer = view.findViewById(R.id.viewPagerContainer);
        listContainer = view.findViewById(R.id.rl_lv_bg);
        moreText = (TextView) view.findViewById(R.id.tv_more);
        serviceAppText = view.findViewById(R.id.tv_master_service_app);
        if (CommonUtils.isEnLanguage()) {
            Typeface mTypeface = Typeface.createFromAsset(getOwner().getAssets(), "fonts/SegoeUI-Regular.ttf");
            moreText.setTypeface(mTypeface);
        }
        moreText.setOnClickListener(this);

        // Other code reaches this fragment through the "contactview" key until onDestroy removes
        // it. Clearing experienceList makes the next updateListView start the full chain again.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("contactview", this);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("experienceList");

        myPhoto = (CircleImageView) view.findViewById(R.id.civ_master_contact_myphoto);
        // 跳转到个人信息
        myPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // service staff have their own settings menu
                FragmentController.getInstance().chgFragment(CommonUtils.judgeFunction("serviceapp")
                        ? MasterSettingFragment.class.getName() : MasterSettingFragment3.class.getName());
            }
        });
        // 调试 上传日志
        ImageView logoImage = (ImageView) view.findViewById(R.id.iv_master_contact_logo);
        // Example: taps at 0, 2 and 4 s give counts 1, 2 and 3, and a fourth tap uploads the log
        // and resets. A gap over 10 s before the count reaches 3 restarts at 1. Once the count is
        // 3, the next tap uploads whatever the delay.
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10秒内连续点击后上传日志
                if (logoClickCount < 3) {
                    long now = System.currentTimeMillis();
                    if (now - lastLogoClickTime > 10000) {
                        logoClickCount = 1;
                    } else {
                        logoClickCount++;
                    }
                    lastLogoClickTime = now;
                } else {
                    logoClickCount = 0;
                    lastLogoClickTime = 0;
                    HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_logcat));
                    HostInterfaceManager.getHostApplicationItf().uploadLog();
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.upload_logcat_started));
                }
            }
        });
        // 跳转到通知列表
        messageIcon = (ImageView) view.findViewById(R.id.iv_master_contact_message);
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(MasterNotifyFragment.class.getName());
            }
        });
        newMessageText = (TextView) view.findViewById(R.id.tv_master_contact_newmessage);
        // Runs while `friends` is still empty, so only a pending bind notice can show the tip at
        // this point.
        refreshTipState(0);


        viewPager = pagerContainer.getViewPager();
        // The adapter starts with no list. friendCallback, changeListOnly and refreshMystatus
        // supply it later.
        pagerAdapter = new CardListHelper(null, this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        viewPager.setClipChildren(false);

        prefs = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("ContactShowMode", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A first launch with no saved mode shows cards.
        showMode = prefs.getString("showMode", "card");

        // Must follow the showMode read because icon variants depend on it, and must precede the
        // mode calls because they set the popup list background.
        initMoreMenu();
        if (showMode.equals("card")) {
            showCardMode();
        } else {
            showListMode();
        }

        return view;
    }

    /**
     * Only the helper from the latest sendImage receives results. Before any sendImage call,
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (photoHelper != null) {
            photoHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The dim level depends on the mode: 0.1 in card mode and 0.4 in list mode. It is set each
        // time the popup opens.
        switch (v.getId()) {
            case R.id.tv_more:
                if (moreMenu != null && moreMenu.isShowing()) {
                    moreMenu.dismiss();
                } else {
                    if (moreMenu != null) {
                        moreMenu.showAtLocation(topContainer, Gravity.CENTER, 0, 0);
                    }
                    if (showMode.equals("card")) {
                        backgroundView.setAlpha(0.1f);
                    } else {
                        backgroundView.setAlpha(0.4f);
                    }
                }
                break;

        }
    }

    @Override
    public String getRealName() {
        // Fixed name that the base class can use to identify this screen.
        return "Contact";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the global reference so other code stops reaching this fragment after it is
        // destroyed.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        // Also the retry path for the load-chain callbacks, so every step below can run again on
        // each retry.
        super.onShow();
        //更新头像
        AvatarImageLoader.loadUserPhoto(myPhoto, HostInterfaceManager.getHostApplicationItf().get_me());
        // 保持状态
        Object showTip = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needShowTip");
        if (showTip != null) {
            Boolean tip = (Boolean) showTip;
            if (!tip) {
                setTipVisible(tip);
            }
        }
        refreshMystatus();


        // 检测更新
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("update_canceled") == null) {
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.phone_version_detection));
            HostInterfaceManager.getHostApplicationItf().hostMethod("check_plugin_version", null, updateHandler);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iCheckPlugin", Boolean.FALSE);
        }

        // Whether the user update succeeds or fails, this callback pops the current fragment
        // through FragmentSwitcher.
        ResultCallback updateVersion = new ResultCallback() {
            @Override
            public void onError(int code) {
                FragmentSwitcher.popFragment();
            }

            @Override
            public void processMessage(String rev) {
                HostInterfaceManager.getHostApplicationItf().addlog("Update Plugin_version Suc");
                FragmentSwitcher.popFragment();
            }
        };
        UserInfo t2 = HostInterfaceManager.getHostApplicationItf().get_me();
        if (t2 != null) {
            Log.e("sub", "maintopic=" + t2.getTopic_tome());
            Log.i("sub", "userInfo.getPlugin_version()=" + t2.getPlugin_version());
            // A missing or different plugin_version is overwritten with the fixed string and sent
            // to the server, so the update runs until the stored value matches.
            if (t2.getPlugin_version() == null || !t2.getPlugin_version().equals("1.2.210117b")) {
                t2.setPlugin_version("1.2.210117b");
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo", t2, updateVersion);
            }
        }

        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("app_start_complete", "1");
    }

    /**
     * Runs only on the first load, while lastUpdateTime is 0, or while this fragment is the
     * current one, so background refreshes from the host are skipped.
     */
    @Override
    public void refreshMystatus() {
        if (lastUpdateTime == 0 || (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(getClass().getName()))) {
            try {
                HostInterfaceManager.getHostApplicationItf().hostMethod("doMyLoc", "", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The host answers with what 11111 and a "latitude;longitude" string.
                        // Example: "31.2;121.5" uploads 31.2 and 121.5. A malformed string is
                        // caught and logged.
                        if (msg.what == 11111) {
                            try {
                                String Latitude = ((String) msg.obj).split(";")[0];
                                String Longitude = ((String) msg.obj).split(";")[1];
                                Log.e("sub", "Latitude=" + Latitude + ",Longitude=" + Longitude);
                                C2SMethod.uploadLocation(Double.valueOf(Latitude), Double.valueOf(Longitude));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the user's own user_online is 1, the host marks every friend offline and the
            // list is rebuilt on the UI thread. Filtered friends are appended in host order, with
            // no move to the front.
            if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 1) {
                Log.e("sub", "（离线）");
                HostInterfaceManager.getHostApplicationItf().setAllFriendOffline();
                getOwner().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<FriendInfo> tmpfriends = HostInterfaceManager.getHostApplicationItf().get_friendList();
                        friends.clear();
                        for (FriendInfo fi : tmpfriends) {
                            if ((fi.getFriend_flag() & 0x3f) == 10 && fi.getUser_type() != 1) {
                                friends.add(fi);
                            }
                        }
                        pagerAdapter.setFriendList(friends);
                        pagerAdapter.notifyDataSetChanged();
                        pagerAdapter.bindListView(contactList);
                        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
                    }
                });
            } else {
                Log.e("sub", "（在线）");
                // The avatar is reloaded only on the first pass through this branch.
                if (firstOnline) {
                    firstOnline = false;
                    AvatarImageLoader.loadUserPhoto(myPhoto, HostInterfaceManager.getHostApplicationItf().get_me());
                }

                updateListView();
                //判断网络状态 是否隐藏
                CommonUtils.showOrHideNetTips(false);

                // 加载服务提供商名称
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 3 || HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo", null, null, new ResultCallback() {
                        @Override
                        public void onError(int code) {
                            // On error the label is still shown, holding whatever text it already
                            // had.
                            serviceAppText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void processMessage(String rev) {
                            PeopleInfoApp info = JsonUtils.jsonToBean(rev, PeopleInfoApp.class);
                            String result = ResourceStrings.getString(R.string.service_app);
                            if (info.getPpl_name() != null) {
                                result = info.getPpl_name();
                            }
                            if (info.getPpl_merchant_info() != null && !info.getPpl_merchant_info().equals("") && info.getPpl_merchant_info().getPpl_name() != null && !info.getPpl_merchant_info().getPpl_name().equals("")) {
                                result += "-" + info.getPpl_merchant_info().getPpl_name();
                            }
                            serviceAppText.setText(result);
                            serviceAppText.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }
    }

    @Override
    public void refreshMystatusforce() {
        // Resetting the time passes both the first-load check here and the 200 ms throttle in
        // updateListView.
        lastUpdateTime = 0;
        refreshMystatus();
    }

    /**
     * Lets other code close the popup without needing to know whether it is showing.
     */
    public void dismissMoreMenu() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
    }

    /**
     * Each call makes a new MediaSender tagged with the friend id, replacing any earlier one, so
     * onActivityResult feeds the latest picker.
     */
    public void sendImage(String friend_id) {
        photoHelper = new MediaSender(getOwner());
        photoHelper.setToken(friend_id);
        photoHelper.openPicker(ResourceStrings.getString(R.string.send_image));
    }

    /**
     * The tip shows when any displayed friend has an unread notice or a bind notice is pending.
     */
    public void refreshTipState(final int tipState) {
        String msgNotify = PreferenceUtil.getInstance().getString("msgNotify", "");
        boolean hasUnreadMsg = false;
        if (friends != null && friends.size() > 0 && !TextUtils.isEmpty(msgNotify)) {

            for (FriendInfo friend : friends) {
                MsgNotify notify = new MsgNotify();
                notify.setSenderUID(String.valueOf(friend.getFriend_id()));
                notify.setRevUID(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getId()));
                // Matches by substring. The JSON form of a MsgNotify, with this friend as sender
                // and the user as receiver, must appear in the stored msgNotify string. The loop
                // stops at the first match.
                if (msgNotify.contains(JsonUtils.objectToJson(notify))) {
                    hasUnreadMsg = true;
                    break;
                }
            }


        }
        // A non-empty preference under the user's own id counts as a pending bind notice.
        String notify = PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "", "");
        if (!TextUtils.isEmpty(notify)) {
            hasNewBind = true;
        } else {
            hasNewBind = false;
        }
        setTipVisible(hasUnreadMsg || hasNewBind);

    }
}
