/*
 * Shows the pending friend requests from the host's friend list and lets the user accept each one.
 * On each `onShow` it keeps only friends whose `friend_flag` matches a fixed bit pattern and
 * attaches `FriendRequestAdapter` to the list. Each row's pass button sends an add-friend command
 * to the server. A successful reply removes that friend from `newFriends` and refreshes the list.
 * Both back controls return through `FragmentController`.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class AddNewFriendFragment extends BaseFragment implements View.OnClickListener{


    private ListView friendListView;
    private View rootView;
    private LinearLayout emptyView;
    /**
     * Pending requests filtered from the host list. It stays null until the first `onShow`, which
     * is why the adapter is only attached to the list after this is built.
     */
    List<FriendInfo> newFriends;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_add_newfriend, container, false);


        // The icon and the text back control both ask `FragmentController` for "back", so either
        // one leaves the screen.
        ImageView imgv = (ImageView) rootView.findViewById(R.id.iv_back);
        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        emptyView = (LinearLayout) V.f(rootView, R.id.ll_empty);

        TextView tv_back = (TextView) V.f(rootView, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The list is rebuilt from the host's full friend list every time the screen is shown, so
        // accepted or new requests are picked up on return.
        List<FriendInfo> allFriends = HostInterfaceManager.getHostApplicationItf().get_friendList();

        newFriends = new ArrayList<>();
        for (FriendInfo fi : allFriends) {
            // Only the low six bits of the flag are compared, so higher bits are ignored. For
            // example, a flag of 0x5E masks to 0x1E, which is 30, and is kept, while 0x1F masks to
            // 31 and is skipped.
            if ((fi.getFriend_flag() & 0x3F) == 30) {
                newFriends.add(fi);
            }
        }

        friendListView = (ListView) rootView.findViewById(R.id.lv_master_notify_newfriend);
        friendListView.setAdapter(adapter);
        // `ll_empty` is shown instead of the list when no friend passed the filter.
        friendListView.setEmptyView(emptyView);
    }

    /**
     * Created when the fragment is constructed, holding this fragment. The adapter reads
     * `newFriends` through that reference rather than keeping its own copy.
     */
    BaseAdapter adapter = new FriendRequestAdapter(this);


    class FriendRequestAdapter extends BaseAdapter {

        AddNewFriendFragment fragment;

        FriendRequestAdapter(AddNewFriendFragment owner) {
            fragment = owner;
        }

        @Override
        public int getCount() {
            return fragment.newFriends.size();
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
        public View getView(int pos, View convertView, ViewGroup viewGroup) {

            // Row views are recycled. A new `item_newfriend_2` view is inflated only when the list
            // has none to reuse, and every field below is set again on each bind.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) fragment.getOwner()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.item_newfriend_2, null);

            }

            FriendInfo friendInfo = fragment.newFriends.get(pos);

            //设置剩余参数
            ImageView iv_newfriend_type = (ImageView) convertView.findViewById(R.id.iv_newfriend_type);
            // User type 4 gets the phone picture and every other type gets the home picture.
            if (friendInfo.getUser_type() == 4) {
                iv_newfriend_type.setImageDrawable(
                        fragment.getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
            } else {
                iv_newfriend_type.setImageDrawable(
                        fragment.getOwner().getResources().getDrawable(R.drawable.pic_master_home));
            }


            ImageView civ_newfriend_photo = (ImageView) convertView.findViewById(R.id.civ_newfriend_photo);
            friendInfo.setUser_online(2);
            AvatarImageLoader.loadFriendDefaultPhoto(civ_newfriend_photo, friendInfo);

            TextView tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
            // The alias wins when present. Without an alias, a null user name shows the
            // `not_remark` string, otherwise the user name is shown.
            if (friendInfo.getFriend_alias_name() != null) {
                tv_friend_name.setText(friendInfo.getFriend_alias_name());
            } else if (friendInfo.getUser_name() == null) {
                tv_friend_name.setText(ResourceStrings.getString(R.string.not_remark));
            } else {
                tv_friend_name.setText(friendInfo.getUser_name());
            }

            TextView tv_friend_phone = (TextView) convertView.findViewById(R.id.tv_friend_phone);
            // The friend's phone number is placed between a fixed prefix and suffix.
            tv_friend_phone.setText("来自" + friendInfo.getUser_tel() + "分享");

            TextView tv_newfriend_manual = (TextView) convertView.findViewById(R.id.tv_newfriend_manual);
            // Only the pass button stays visible in a row. The manual text, reject text and option
            // icon are hidden on every bind.
            tv_newfriend_manual.setVisibility(View.GONE);

            TextView tv_newfriend_pass = (TextView) convertView.findViewById(R.id.tv_newfriend_pass);
            TextView tv_newfriend_nopass = (TextView) convertView.findViewById(R.id.tv_newfriend_nopass);
            ImageView iv_newfriend_opt = (ImageView) convertView.findViewById(R.id.iv_newfriend_opt);
            iv_newfriend_opt.setVisibility(View.GONE);

            tv_newfriend_pass.setText(ResourceStrings.getString(R.string.pass));
            tv_newfriend_pass.setVisibility(View.VISIBLE);
            // A fresh listener is set on each bind so a recycled row accepts the friend it
            // currently shows, not the one it was first built for.
            tv_newfriend_pass.setOnClickListener(new AcceptFriendClickListener(this, friendInfo));
            tv_newfriend_nopass.setVisibility(View.GONE);

            return convertView;
        }


        class AcceptFriendClickListener implements View.OnClickListener {

            FriendRequestAdapter adapter;
            FriendInfo friend;

            AcceptFriendClickListener(FriendRequestAdapter parentAdapter, FriendInfo info) {
                adapter = parentAdapter;
                friend = info;
            }

            @Override
            public void onClick(View v) {

                // Accepting logs a line through the host, then sends a `RelationInfo` carrying
                // only the alias and friend id. `AddFriendCallback` handles the reply.
                ResultCallback cb = new AddFriendCallback(this);

                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.ensure_connection_people));
                RelationInfo relationInfo = new RelationInfo();
                //设置备注和friend_id
                relationInfo.setFriend_alias_name(friend.getFriend_alias_name());
                relationInfo.setFriend_id(friend.getFriend_id());

                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", relationInfo, cb);
            }

            class AddFriendCallback extends ResultCallback {

                AcceptFriendClickListener listener;

                AddFriendCallback(AcceptFriendClickListener clickListener) {
                    listener = clickListener;
                }

                @Override
                public void onError(int status) {
                    // The status code is appended in parentheses after the error text, e.g. status
                    // 500 gives "…(500)".
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.ensure_error) + "(" + status + ")");
                }

                @Override
                public void processMessage(String msg) {

                    // The reply can arrive after the fragment has finished. In that case nothing
                    // is toasted and the list is left alone.
                    if (listener.adapter.fragment.isFinished()) {
                        return;
                    }
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.has_passed));
                    // The same `FriendInfo` object that was bound to the row is removed, so
                    // `List.remove` finds it. The count then drops by one and the row disappears
                    // on refresh.
                    listener.adapter.fragment.newFriends.remove(listener.friend);
                    listener.adapter.fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public String getRealName() {
        return "AddNewFriend";
    }
}
