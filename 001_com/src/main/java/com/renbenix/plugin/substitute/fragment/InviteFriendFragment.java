/*
 * Lists users from the host's "resultLst" global entry as candidates to invite for the user held
 * in the "curfriend" entry, and sends the invite when a row's button is tapped. initView filters
 * and orders the users into the friends field, matching each against the host's friend list
 * through findFriend, then binds a ListView whose adapter reads that same list. A tap goes back,
 * shows the fragment FragmentSwitcher opens for an empty name, and sends a type-1025 notification,
 * to the server when "curfriend" is the current user and peer to peer otherwise.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendFragment extends BaseFragment {
    /**
     * Rows for the adapter in display order; cleared at the start of each initView so that
     * repeated views don't pile up entries.
     */
    List<FriendInfo> friends = new ArrayList<>();
    /**
     * Looks the id up in the friend list. The list comes from the global map in
     * "obtenix.phone" start mode and from get_friendList() otherwise. Returns null when the
     * list is null or has no match.
     */
    private FriendInfo findFriend(long friend_id){
        List<FriendInfo> list;
        if (PluginCommon.start_mode.equals("obtenix.phone")) {
            list = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst");
        } else {
            list = HostInterfaceManager.getHostApplicationItf().get_friendList();
        }
        if( list != null ){
            for(FriendInfo friendInfo : list){
                if( friendInfo.getFriend_id() == friend_id ){
                    return friendInfo;
                }
            }
        }
        return null;
    }
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_master_invite_3, container, false);
        v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        // Precondition: the global map must hold a list under "resultLst" and a Long under
        // "curfriend". A missing list makes the loop throw, and a missing "curfriend" fails when
        // it is unboxed in the comparison.
        List<UserInfo> listUser = (List<UserInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("resultLst");
        friends.clear();
        for (UserInfo user : listUser){
            // Skips the current user and the "curfriend" user, so neither appears as a candidate.
            if (user.getId() == HostInterfaceManager.getHostApplicationItf().get_me().getId() || user.getId() == ((Long)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend"))){
                continue;
            }
            // Known friends keep their stored record and flag; anyone else gets a fresh FriendInfo
            // copied from the user record with flag 0.
            FriendInfo friend = findFriend(user.getId());
            if (friend == null) {
                friend = new FriendInfo();
                friend.setUser_photo(user.getUser_photo());
                friend.setFriend_id(user.getId());
                friend.setDevice_serial_num(user.getDevice_serial_num());
                friend.setUser_name(user.getUser_name());
                friend.setUser_online(user.getUser_online());
                friend.setUser_tel(user.getUser_tel());
                friend.setUser_type(user.getUser_type());
                friend.setFriend_flag(0);
                friends.add(0,friend);
            }else if ((friend.getFriend_flag()&0x3f) != 10 && (friend.getFriend_flag()&0x3f) != 20){
                friends.add(0,friend);
            }else {
                friends.add(friend);
            }
        }

        ListView lv_master_inv3_list = v.findViewById(R.id.lv_master_inv3_list);

        lv_master_inv3_list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return friends.size();
            }

            // getView indexes friends directly instead of going through getItem, so these return
            // placeholders.
            @Override
            public Object getItem(int position) {return null;}

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every view below is reset on each bind. Both branches set
                // the visibility of both the pass and no-pass labels, so no state is left over
                // from another row.
                if( convertView == null ){
                    LayoutInflater inflater = (LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_newfriend, null);
                }
                final FriendInfo friend = friends.get(position);
                ImageView newfriend_type = convertView.findViewById(R.id.iv_newfriend_type);
                // User types 1 and 4 get the phone icon; every other type gets the home icon.
                if (friend.getUser_type() == 4 || friend.getUser_type() == 1) {
                    newfriend_type.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
                } else {
                    newfriend_type.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_home));
                }
                AvatarImageLoader.loadFriendPhoto((CircleImageView)convertView.findViewById(R.id.civ_newfriend_photo),friend);
                TextView tv_friend_name = convertView.findViewById(R.id.tv_friend_name);
                // A null name shows the "not named" text; an empty name is shown as it is.
                if (friend.getUser_name() == null) {
                    tv_friend_name.setText(ResourceStrings.getString(R.string.not_named));
                } else {
                    tv_friend_name.setText(friend.getUser_name());
                }
                TextView tv_friend_phone = convertView.findViewById(R.id.tv_friend_phone);
                tv_friend_phone.setText(friend.getUser_tel());
                int visibility;
                TextView tv_newfriend_manual = convertView.findViewById(R.id.tv_newfriend_manual);
                visibility = View.GONE;
                tv_newfriend_manual.setVisibility(visibility);
                TextView tv_newfriend_pass = convertView.findViewById(R.id.tv_newfriend_pass);
                TextView tv_newfriend_nopass = convertView.findViewById(R.id.tv_newfriend_nopass);
                ImageView iv_newfriend_opt = convertView.findViewById(R.id.iv_newfriend_opt);
                iv_newfriend_opt.setVisibility(View.GONE);
                // Same low-six-bit test as in initView, so the rows sorted as invited are exactly
                // the rows labelled as invited.
                if ((friend.getFriend_flag()&0x3f) == 10 || (friend.getFriend_flag()&0x3f) == 20) {
                    tv_newfriend_nopass.setText(ResourceStrings.getString(R.string.invited));
                    tv_newfriend_pass.setVisibility(View.GONE);
                    tv_newfriend_nopass.setVisibility(View.VISIBLE);
                }else {
                    tv_newfriend_pass.setText(ResourceStrings.getString(R.string.invite));
                    tv_newfriend_pass.setVisibility(View.VISIBLE);
                    // The listener captures this row's friend, so a recycled row gets a new
                    // listener bound to its current entry.
                    tv_newfriend_pass.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "curfriend" is read when the button is tapped, not when the row is
                            // bound, so the target is whatever the global map holds at that
                            // moment.
                            long thisFriend_id = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                            String tel = friend.getUser_tel();
                            String name = friend.getUser_name();
                            if (!TextUtils.isEmpty(name)) {
                                name = tel + '(' + name + ')';
                            }
                            // Leaves this page first, then shows the fragment FragmentSwitcher
                            // opens for an empty name, and only then sends the request.
                            FragmentController.getInstance().chgFragment("back");
                            FragmentSwitcher.showFragment("");

                            final MngFriendNotification notify = new MngFriendNotification();
                            notify.setFriendInfo(friend);
                            notify.setNotify_type(1025);
                            // When "curfriend" is the current user, the add-friend request goes to
                            // the server. Otherwise the notification goes peer to peer to the
                            // curfriend id, sent as its decimal string.
                            if (thisFriend_id == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                                C2SMethod.requestAddFriend(notify);
                            } else {
                                C2CMethod.send("" + thisFriend_id, notify);
                            }
                        }
                    });
                    tv_newfriend_nopass.setVisibility(View.GONE);
                }
                return convertView;
            }
        });

        return v;
    }

    @Override
    public String getRealName() {
        return "Invite3";
    }
}
