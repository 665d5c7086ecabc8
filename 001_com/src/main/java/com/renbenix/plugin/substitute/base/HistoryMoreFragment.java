/*
 * Shows the details page for the contact held in friendInfo: its alias, links to H5 sub-pages, a
 * delete action and, for some contacts, remote management entries. initView inflates the layout,
 * hides or shows sections based on the contact and the wristwatch feature check, and wires each
 * click to a FragmentController navigation. Deleting goes through removeFriend. It either drops
 * the contact from the experience list in the host global map, or sends a delfriend request whose
 * reply lands in removeCallback. The friendId field carries the id from removeFriend to that
 * callback, and onShow refreshes the alias text each time the page is shown again.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ErrorDialog;
import com.renbenix.plugin.substitute.fragment.MasterInviteFragment;
import com.renbenix.plugin.substitute.fragment.ModFriendNameFragment;
import com.renbenix.plugin.substitute.fragment.RemoteSettingFragment;
import com.renbenix.plugin.substitute.fragment.RemoteTimerListFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubDTDWH5Fragment;
import com.renbenix.plugin.substitute.fragment.sub.SubHDGJH5Fragment;
import com.renbenix.plugin.substitute.fragment.sub.SubJKSJH5Fragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;

import java.util.List;

public class HistoryMoreFragment extends FriendBaseFragment {

    RelativeLayout nameLayout;
    TextView nameText;
    View rootView;
    TextView backText;
    TextView deleteText;
    RelativeLayout jksjLayout;
    RelativeLayout dtdwLayout;
    RelativeLayout hdgjLayout;
    View separator1, separator2, separator3, separator4, separator6, separator7;
    /**
     * Experience list read from the host global map under "experienceList"; it holds only the last
     * value seen by removeFriend.
     */
    private List<FriendInfo> listFriend;
    /**
     * Id of the contact being removed. removeFriend sets it and removeCallback reads it, because
     * the callback receives only the server reply.
     */
    private long friendId = 0;
    private LinearLayout bottomLayout;

    @Override
    public String getRealName() {
        return "HistoryMore";
    }

    /**
     * Removes a contact in one of two ways. If the id is in the experience list, it is removed
     * from that list in memory, the list is stored back, the "getexperiencexjb" preference is set
     * to "false" and the contact view is forced to refresh; no request is sent. Otherwise a
     * progress page is shown and a delfriend request is sent with a RelationInfo that carries only
     * the id.
     */
    private void removeFriend(long friend_id) {
        friendId = friend_id;
        // The raw cast assumes the list holds FriendInfo items; a null list gives index -1 and
        // takes the network path.
        listFriend = (List) HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("experienceList");
        int index = indexOfFriend(listFriend, friend_id);
        if (index > -1) {
            // index is an int, so remove(int) removes by position, not by object.
            listFriend.remove(index);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .put("experienceList", listFriend);
            PreferenceUtil.getInstance().setString("getexperiencexjb", "false");
            ((ContactListUIItf)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview"))
                    .refreshMystatusforce();
        } else {
            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.removing_linkman));
            RelationInfo rinfo = new RelationInfo();
            rinfo.setFriend_id(friend_id);
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo", rinfo,
                    removeCallback);
        }
    }

    /**
     * Handles the delfriend reply. It closes the progress page, deletes the contact from the
     * host's data by friendId, goes back once, and goes back a second time when the current tag is
     * then MasterHistoryFragment, before showing the success toast. On error only a failure toast
     * is shown and the progress page closed, and the contact is kept.
     */
    ResultCallback removeCallback = new ResultCallback() {
        @Override
        public void processMessage(String result) {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().del_friend(friendId);
            FragmentController.getInstance().chgFragment("back");
            // currentTag is read after the first back call, so this check sees whatever tag is
            // current after it.
            if (FragmentController.getInstance().currentTag != null
                    && FragmentController.getInstance().currentTag
                    .equals(MasterHistoryFragment.class.getName())) {

                FragmentController.getInstance().chgFragment("back");

            }
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remove_success));

        }

        @Override
        public void onError(int status) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remove_fail));
            FragmentSwitcher.popFragment();
        }
    };

    /**
     * Linear search by friend id that returns the position of the first match, or -1 when the list
     * is null, empty or has no match. For ids [5, 9, 9] and friendId 9, i goes 0 then 1, and 1 is
     * returned.
     */
    public int indexOfFriend(List<FriendInfo> list, long friendId) {
        if (list != null && list.size() > 0) {
            // i starts at -1 and is raised before the comparison, so it always equals the position
            // of the current item.
            int i = -1;
            for (FriendInfo fInfo:list) {
                i++;
                if (fInfo.getFriend_id() == friendId) {
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_history_more, container, false);
        // With no contact, or the -2 id, the page goes back at once and returns the bare layout.
        // None of the listeners below are set and the view fields stay null, which is why onShow
        // checks nameText.
        if (friendInfo == null || friendInfo.getFriend_id() == -2L) {
            FragmentController.getInstance().chgFragment("back");
            return rootView;
        }
        separator1 = V.f(rootView, R.id.view_1);
        separator2 = V.f(rootView, R.id.view_2);
        separator3 = V.f(rootView, R.id.view_3);
        separator4 = V.f(rootView, R.id.view_4);
        bottomLayout= (LinearLayout) V.f(rootView,R.id.btm_view);
        jksjLayout = (RelativeLayout) V.f(rootView, R.id.rl_master_jksj);
        dtdwLayout = (RelativeLayout) V.f(rootView, R.id.rl_master_dtdw);
        hdgjLayout = (RelativeLayout) V.f(rootView, R.id.rl_master_hdgj);
        separator6 = V.f(rootView, R.id.view_6);
        separator7 = V.f(rootView, R.id.view_7);
        // When the "nowristwatch" feature check is true, the three watch entries and two of their
        // separators are hidden; their click listeners are still set below.
        if (QMCoreApi.judgeFunction("nowristwatch")){
            jksjLayout.setVisibility(View.GONE);
            dtdwLayout.setVisibility(View.GONE);
            hdgjLayout.setVisibility(View.GONE);
            separator6.setVisibility(View.GONE);
            separator7.setVisibility(View.GONE);
        }
        jksjLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(SubJKSJH5Fragment.class.getName());
            }
        });
        dtdwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The id is passed as a decimal string, so 12345L becomes "12345".
                bundle.putString("fId", friendInfo.getFriend_id() + "");
                FragmentController.getInstance().chgFragment(SubDTDWH5Fragment.class.getName(), bundle);
            }
        });
        hdgjLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fId", friendInfo.getFriend_id() + "");
                FragmentController.getInstance().chgFragment(SubHDGJH5Fragment.class.getName(),bundle);
            }
        });
        backText = (TextView) V.f(rootView, R.id.tv_back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        deleteText = (TextView) V.f(rootView, R.id.tv_friend_del);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; nothing is removed until OK is pressed.
                final ErrorDialog dialog = CommonUtils.showDialog(ResourceStrings.getString(R.string.delete_ecp) + "?");
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("sub", "friendInfo=" + friendInfo.getFriend_id());
                        // removeFriend returns without waiting for any network reply, so the back
                        // steps below run right away.
                        removeFriend(friendInfo.getFriend_id());
                        dialog.dismiss();
                        // The two checks run in sequence. If this page is current it goes back,
                        // and if the tag is then MasterHistoryFragment it goes back again.
                        if (FragmentController.getInstance().currentTag != null
                                && FragmentController.getInstance().currentTag
                                .equals(HistoryMoreFragment.class.getName())) {
                            FragmentController.getInstance().chgFragment("back");
                        }

                        if (FragmentController.getInstance().currentTag != null
                                && FragmentController.getInstance().currentTag
                                .equals(MasterHistoryFragment.class.getName())) {

                            FragmentController.getInstance().chgFragment("back");

                        }
                    }
                });
            }
        });
        nameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_master_history_more_name);
        nameLayout.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              FragmentController.getInstance().chgFragment(ModFriendNameFragment.class.getName());
                                          }
                                      }
        );
        nameText = (TextView) rootView.findViewById(R.id.tv_master_history_more_name);
        // onShow sets the same text again, so a changed alias appears when the page is shown
        // again.
        nameText.setText(friendInfo.getFriend_alias_name());
        ImageView backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FragmentController.getInstance().chgFragment("back");
                                        }
                                    }
        );
        RelativeLayout remoteSettingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_master_history_more_remotesetting);
        RelativeLayout timerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_master_history_more_timer);
        RelativeLayout friendListLayout = (RelativeLayout) rootView.findViewById(R.id.rl_master_history_more_friendlst);
        // Management entries only for the own device, agency services or friends with flag 0x40
        if (friendInfo.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) || CommonUtils.isAgencyService(friendInfo) || (friendInfo.getFriend_flag() & 0x40) > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            remoteSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an online status of exactly 2 opens remote settings; any other value
                    // shows the offline toast.
                    if (friendInfo.getUser_online() != 2) {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.offline_can_not_remote_setting));
                    } else {
                        FragmentController.getInstance().chgFragment(RemoteSettingFragment.class.getName());
                    }
                }
            });
            timerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same status rule as remote settings: only 2 opens the timer list.
                    if (friendInfo.getUser_online() != 2) {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.offline_can_not_setting_alarm_clock));
                    } else {
                        FragmentController.getInstance().chgFragment(RemoteTimerListFragment.class.getName());
                    }
                }
            });
            remoteSettingLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.VISIBLE);
            friendListLayout.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
            separator3.setVisibility(View.VISIBLE);
            separator4.setVisibility(View.VISIBLE);
            // Both keys are cleared each time this view is built with the management block
            // visible, so pages that read them find no earlier value.
            HostInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().remove("getfriendlst");
            HostInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().remove("remoteSetting");
            friendListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentController.getInstance().chgFragment(MasterInviteFragment.class.getName());

                }
            });
        } else {
            // Otherwise the management block and its four separators are hidden, and no listeners
            // are attached to its three entries.
            bottomLayout.setVisibility(View.GONE);
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
            separator3.setVisibility(View.GONE);
            separator4.setVisibility(View.GONE);
            remoteSettingLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);
            friendListLayout.setVisibility(View.GONE);

        }
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        try {
            if (nameText != null) {
                nameText.setText(friendInfo.getFriend_alias_name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
