/*
 * Builds a notice screen from three sources: an order-state banner read from preferences under the
 * current user's id, a list of friends whose flag bits mark them as pending, and a list of stored
 * message notices that name a known friend. onShow rebuilds all three on every call and is also
 * where both list views are looked up, so onDestroyView depends on onShow having run first.
 * Approving a pending friend sends an addfriend command through the host network interface; on
 * success that friend is removed from newFriends and the adapter is refreshed. When the view is
 * destroyed, the fragment writes "needShowTip" into the host global map, true if anything was
 * still showing.
 */
package com.renbenix.plugin.substitute.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.entity.OrderStateNotify;
import com.renbenix.plugin.substitute.fragment.WorkOrderFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class MasterNotifyFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Created during field setup, before newFriends exists. It reads newFriends on every getCount,
     * so onShow assigns the list before attaching this adapter.
     */
    BaseAdapter newFriendAdapter = new NotifyListAdapter(this);
    /**
     * Replaced by a fresh list on each onShow. The approve callback removes entries from it.
     */
    List<FriendInfo> newFriends;
    private ListView newMsgListView;
    private ListView newFriendListView;
    private TextView hasOrderText;


    /**
     * Parses msg as a MsgNotify and looks for the first friend whose friend_id equals the sender
     * UID, but only when the receiver UID equals the current user's id. The name is the alias if
     * non-empty, else the user name if non-null, else the phone. Returns null when no friend
     * matches or when any step throws, for example bad JSON or a sender UID that is not a number;
     * the caller treats null as a notice to drop.
     */
    private String buildNewMsgText(List<FriendInfo> friends, String msg) {
        try {
            MsgNotify msgNotify = JsonUtils.jsonToBean(msg, MsgNotify.class);
            // The user id as text, so a receiver UID matches only if it is exactly the same
            // digits, e.g. id 123 matches "123".
            String remoteId = String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getId());
            for (FriendInfo friend : friends) {
                // Long.valueOf throws NumberFormatException for a non-numeric sender UID; the
                // catch below turns that into null.
                if (friend.getFriend_id() == Long.valueOf(msgNotify.getSenderUID()).longValue() && remoteId.equals(msgNotify.getRevUID())) {
                    String friendName;
                    if (!TextUtils.isEmpty(friend.getFriend_alias_name())) {
                        friendName = friend.getFriend_alias_name();
                    } else if (friend.getUser_name() != null) {
                        friendName = friend.getUser_name();
                    } else {
                        friendName = friend.getUser_tel();
                    }

                    // The row text is the receiver string, then the friend's name, then the
                    // rev_msg string.
                    friendName = ResourceStrings.getString(R.string.receiver) + friendName + ResourceStrings.getString(R.string.rev_msg);
                    return friendName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Only the banner and the back image are wired here. Both lists are filled in onShow.
        rootView = inflater.inflate(R.layout.fragment_master_notify, container, false);
        hasOrderText = (TextView) rootView.findViewById(R.id.tv_has_order);
        hasOrderText.setOnClickListener(this);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_has_order) {
            // User category 3 or 4 opens WorkOrderFragment. Any other category opens
            // MyOrderFragment.
            if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 3 || HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
                FragmentController.getInstance().chgFragment(WorkOrderFragment.class.getName());
            } else {
                FragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // With a null adapter, getCount returns 0, so a screen with no notices and a hidden banner
        // stores false.
        if (newFriendListView.getCount() > 0 || newMsgListView.getCount() > 0 || hasOrderText.getVisibility() == View.VISIBLE) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", true);
        } else {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", false);
        }
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The key is the user id joined to an empty string. The default "" means no order state is
        // stored, and the banner is hidden.
        String orderState = PreferenceUtil.getInstance().getString("" + HostInterfaceManager.getHostApplicationItf().get_me().getId(), "");
        if (!TextUtils.isEmpty(orderState)) {
            OrderStateNotify bean = JsonUtils.jsonToBean(orderState, OrderStateNotify.class);
            hasOrderText.setVisibility(View.VISIBLE);
            hasOrderText.setText(bean.getOrderTxt());
        } else {
            hasOrderText.setVisibility(View.GONE);
        }


        List<FriendInfo> _friends = HostInterfaceManager.getHostApplicationItf().get_friendList();

        //扫出新朋友
        newFriends = new ArrayList<>();
        for (FriendInfo friend : _friends) {
            // Keeps the low six bits and compares them with 30. For example, flag 94 (0x5E) gives
            // 94 & 0x3f = 30, so it counts as pending; flag 31 does not.
            if ((friend.getFriend_flag() & 0x3f) == 30) {
                newFriends.add(friend);
            }
        }
        // Attaching the adapter again on every show makes the list re-read the new newFriends
        // list.
        newFriendListView = (ListView) rootView.findViewById(R.id.lv_master_notify_newfriend);
        newFriendListView.setAdapter(newFriendAdapter);

        // Notices are stored with a trailing separator. For example, "{a};{b};" becomes "{a};{b}"
        // and splits into two entries. An empty piece between separators, as in "{a};;{b}",
        // becomes an empty entry that is skipped below.
        String msgStr = PreferenceUtil.getInstance().getString("msgNotify", "");
        final String[] msgNotify;
        if (!TextUtils.isEmpty(msgStr)) {
            // drop the trailing separator before splitting
            msgNotify = msgStr.substring(0, msgStr.length() - 1).split(";");
        } else {
            // null means nothing is stored, and the notice list is cleared further down.
            msgNotify = null;
        }
        newMsgListView = (ListView) rootView.findViewById(R.id.lv_new_msg);
        if (msgNotify != null) {
            // newMsgs keeps the same indices as msgNotify. Entries that build to null are dropped
            // when copying into newMsgTxt; rowNotify keeps the notice of each row beside it.
            String[] newMsgs = new String[msgNotify.length];
            final List<String> newMsgTxt = new ArrayList<>();
            final List<String> rowNotify = new ArrayList<>();
            // An empty entry leaves newMsgs[i] null. An entry that fails to build also leaves it
            // null.
            for (int i = 0; i < msgNotify.length; i++) {
                if (!TextUtils.isEmpty(msgNotify[i])) {
                    newMsgs[i] = buildNewMsgText(_friends, msgNotify[i]);
                }
            }
            // Copies only entries that built to text, adding each raw notice at the same time so
            // that row positions line up. For example, if entry 1 of 3 builds to null, rows 0 and
            // 1 map to notices 0 and 2.
            for (int i = 0; i < newMsgs.length; i++) {
                if (!TextUtils.isEmpty(newMsgs[i])) {
                    newMsgTxt.add(newMsgs[i]);
                    rowNotify.add(msgNotify[i]);
                }
            }
            BaseListAdapter<String> baseListAdapter = new BaseListAdapter<String>(getOwner(), newMsgTxt, R.layout.item_new_msg) {
                @Override
                public void convert(ViewHolder holder, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        holder.setText(R.id.tv_new_msg, msg);
                    }
                }
            };
            newMsgListView.setAdapter(baseListAdapter);
            newMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (TextUtils.isEmpty(rowNotify.get(position))) {
                        FragmentController.getInstance().chgFragment("back");
                        return;
                    }
                    String msg = rowNotify.get(position);
                    try {
                        MsgNotify msgNotify = JsonUtils.jsonToBean(msg, MsgNotify.class);
                        // The sender id is stored under "curfriend" as a Long before the fragment
                        // switch, so it is already in the global map when MasterHistoryFragment is
                        // shown.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(msgNotify.getSenderUID()));
                        FragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    } catch (Exception e) {
                        // A parse or number failure is only logged. The click then does nothing.
                        Log.e("sub", "e.=" + e.toString());
                    }
                }
            });
        } else {
            // Clears rows left over from an earlier show when no notices are stored now.
            newMsgListView.setAdapter(null);
        }
    }

    @Override
    public String getRealName() {

        return "Notify";
    }

    /**
     * Each row is built from fragment.newFriends. getItem always returns null and getItemId always
     * returns 0, so rows are identified only by position.
     */
    class NotifyListAdapter extends BaseAdapter {
        MasterNotifyFragment fragment;

        NotifyListAdapter(MasterNotifyFragment fragment) {
            this.fragment = fragment;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row view when one is given and inflates a new one only otherwise.
            // Because of reuse, every field below is set again on each bind.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.item_newfriend, null);
            }

            FriendInfo friend = fragment.newFriends.get(i);
            ImageView ivNewfriendType = (ImageView) view.findViewById(R.id.iv_newfriend_type);
            // User type 4 gets the phone picture. Every other type gets the home picture.
            if (friend.getUser_type() == 4) {
                ivNewfriendType.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
            } else {
                ivNewfriendType.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_home));
            }

            CircleImageView photo = (CircleImageView) view.findViewById(R.id.civ_newfriend_photo);
            AvatarImageLoader.loadFriendPhoto(photo, friend);

            TextView nameText = (TextView) view.findViewById(R.id.tv_friend_name);
            // Unlike buildNewMsgText, any non-null alias wins here, even an empty one. A null user
            // name shows the not_remark text.
            if (friend.getFriend_alias_name() != null) {
                nameText.setText(friend.getFriend_alias_name());
            } else if (friend.getUser_name() == null) {
                nameText.setText(ResourceStrings.getString(R.string.not_remark));
            } else {
                nameText.setText(friend.getUser_name());
            }

            TextView friendPhone = (TextView) view.findViewById(R.id.tv_friend_phone);
            friendPhone.setText(friend.getUser_tel());

            TextView approveManual = (TextView) view.findViewById(R.id.tv_newfriend_manual);
            // Only the pass button is shown. The manual label, the no-pass button and the result
            // image are hidden on each bind so that a reused view cannot keep old state.
            approveManual.setVisibility(View.GONE);

            TextView approvePass = (TextView) view.findViewById(R.id.tv_newfriend_pass);
            TextView approveNoPass = (TextView) view.findViewById(R.id.tv_newfriend_nopass);
            ImageView approveResult = (ImageView) view.findViewById(R.id.iv_newfriend_opt);
            approveResult.setVisibility(View.GONE);

            approvePass.setText(ResourceStrings.getString(R.string.pass));
            approvePass.setVisibility(View.VISIBLE);
            // A new listener per bind captures this row's friend, so a tap acts on the friend
            // currently shown in the row.
            approvePass.setOnClickListener(new ApproveClickListener(this, friend));
            approveNoPass.setVisibility(View.GONE);

            return view;
        }

        class ApproveClickListener implements View.OnClickListener {
            NotifyListAdapter adapter;
            FriendInfo friend;

            ApproveClickListener(NotifyListAdapter adapter, FriendInfo friend) {
                this.adapter = adapter;
                this.friend = friend;
            }

            @Override
            public void onClick(View view) {
                // Logs the action, builds a RelationInfo from this friend's alias and id, and
                // sends it to "/app/relation/addfriend" under the key "relationinfo". The result
                // comes back through the callback.
                AddFriendCallback callback = new AddFriendCallback(this);
                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.ensure_connection_people));
                RelationInfo relationInfo = new RelationInfo();
                relationInfo.setFriend_alias_name(friend.getFriend_alias_name());
                relationInfo.setFriend_id(friend.getFriend_id());
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", relationInfo, callback);
            }

            class AddFriendCallback extends ResultCallback {
                ApproveClickListener listener;

                AddFriendCallback(ApproveClickListener listener) {
                    this.listener = listener;
                }

                @Override
                public void processMessage(final String cmdResult) {
                    // A result that arrives after the fragment has finished is ignored, so the
                    // list and adapter are not touched.
                    if (listener.adapter.fragment.isFinished()) {
                        return;
                    }
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.has_passed));
                    // Removes the friend by equals. notifyDataSetChanged then makes the list ask
                    // getCount again, so the row disappears.
                    listener.adapter.fragment.newFriends.remove(listener.friend);
                    listener.adapter.fragment.newFriendAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int status) {
                    // Shows the status in parentheses, e.g. status 500 gives "...(500)". The
                    // friend stays in the list, so the user can tap pass again.
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.ensure_error) + "(" + status + ")");
                }
            }
        }
    }
}
