/*
 * Lists the accounts linked to the account whose id is stored under "curfriend" in the host's
 * global map, and turns row taps into rename screens or MngFriendNotification messages. initView
 * picks a topic and calls QMCoreApi.getFriends. The callback, and onShow later, read the result
 * from the global map key "getfriendlst" and split it in two: friends feeds the main ListView, and
 * selectedFriends holds the current user's own entry for a second list. Tapping a row's option
 * icon stores that row's FriendInfo in currentFriend and opens a cached ActionSheetDialog, chosen
 * by the low six bits of the friend flag. The sheet's listener then acts on currentFriend, so that
 * field must be set before any sheet is shown.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.obtenix.qmsdk.QMCoreApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MasterInviteFragment extends BaseFragment {
    /**
     * Caches the eight views of one item_newfriend row in the main list; the holder is kept as the
     * row view's tag so a recycled row skips the findViewById calls.
     */
    private class InviteHolder {
        ImageView typeIcon;
        CircleImageView photo;
        TextView nameText;
        TextView manualText;
        TextView phoneText;
        TextView passText;
        TextView noPassText;
        ImageView optIcon;
    }

    /**
     * Shared between getView and bindFriend: getView assigns it just before bindItem runs, and
     * bindFriend with a null ViewHolder writes through it. It is therefore only meaningful for the
     * row currently being bound.
     */
    private InviteHolder holder;
    TextView countText;
    RelativeLayout noteLayout;
    ImageView noteCloseIcon;
    /**
     * Backing list of the main adapter, indexed by row position. It is cleared and refilled by the
     * getFriends callback and by onShow, and showSheet reads it by the same position.
     */
    List<FriendInfo> friends = new ArrayList<>();
    private ListView listView;
    private BaseListAdapter<FriendInfo> listAdapter;
    /**
     * Holds at most one entry, the current user's own FriendInfo, because both fill loops clear it
     * before each add.
     */
    private List<FriendInfo> selectedFriends = new ArrayList<FriendInfo>();


    /**
     * Adapter for the main list. getItem returns null and getItemId returns 0, so the row position
     * into friends is the only key used to find a row's data.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return friends.size();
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
            // A null convertView means a fresh row, which is inflated and gets a new holder;
            // otherwise the holder stored in the recycled row's tag is reused.
            if (null == convertView) {
                holder = new InviteHolder();
                convertView = ((LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_newfriend, null);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_newfriend_type);
                holder.photo = (CircleImageView) convertView.findViewById(R.id.civ_newfriend_photo);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_friend_name);
                holder.manualText = (TextView) convertView.findViewById(R.id.tv_newfriend_manual);
                holder.phoneText = (TextView) convertView.findViewById(R.id.tv_friend_phone);
                holder.passText = (TextView) convertView.findViewById(R.id.tv_newfriend_pass);
                holder.noPassText = (TextView) convertView.findViewById(R.id.tv_newfriend_nopass);
                holder.optIcon = (ImageView) convertView.findViewById(R.id.iv_newfriend_opt);
                convertView.setTag(holder);
            } else {
                holder = (InviteHolder) convertView.getTag();
            }
            // bindItem relies on the holder field assigned just above, so this call must stay
            // after the if/else.
            bindItem(position);
            return convertView;
        }
    };

    /**
     * 保存当前选中的好友
     */
    private FriendInfo currentFriend;

    /**
     * Passing null as the ViewHolder makes bindFriend write into this.holder, the main-list row
     * that getView just prepared.
     */
    private void bindItem(int position) {
        bindFriend(friends.get(position), null);
        // The click listener is replaced on every bind because rows are recycled; the captured
        // position is always the position this view is currently showing.
        setItemClick(holder.optIcon, position);
    }

    private void setItemClick(final View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSheet(position);
            }
        });
    }

    //dialog
    protected ActionSheetDialog allowItemSheet;
    /**
     * Each sheet is built lazily on first use with a fixed item list and listener, then reused;
     * onStop dismisses any that is still showing.
     */
    protected ActionSheetDialog cancelAutoSheet;
    protected ActionSheetDialog selfSheet;
    protected ActionSheetDialog normalSheet;
    protected ActionSheetDialog allowAutoSheet;

    /**
     * Serves both allowItemSheet (two items, opened from the self list) and allowAutoSheet (three
     * items, opened from the main list). For that reason it dismisses both sheets after any
     * choice.
     */
    ItemClickListener allowItemListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, int position) {
            /** position 0 修改备注  1 允许开启自动切换  2 停止接管 **/
            switch (position) {
                case 0:
                    // Same bundle as the other rename paths: id, alias and full flag of
                    // currentFriend, read by ModifyFriendNameFragment.
                    Bundle args = new Bundle();
                    args.putLong("friend_id", currentFriend.getFriend_id());
                    args.putString("friend_alias_name", currentFriend.getFriend_alias_name());
                    args.putInt("friend_flag", currentFriend.getFriend_flag());
                    FragmentController.getInstance().chgFragment(ModifyFriendNameFragment.class.getName(), args);
                    break;
                // Only the low six bits of the flag are replaced, because & binds tighter than |.
                // Example: flag 75 gives 75 & 0x3F = 11, so the new flag is (75 & 0xFFFFFFC0) | 10
                // = 64 | 10 = 74. Flag 21 gives 0 | 20 = 20.
                case 1:
                    //请求切换
                    if ((currentFriend.getFriend_flag() & 0x3F) == 11) {
                        setFriendFlag(currentFriend, currentFriend.getFriend_flag() & 0xFFFFFFC0 | 10);
                    } else {
                        setFriendFlag(currentFriend, currentFriend.getFriend_flag() & 0xFFFFFFC0 | 20);
                    }
                    break;
                case 2:
                    // The map value is unboxed to long, which throws NullPointerException if
                    // "curfriend" is missing.
                    long cur_user_id = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                    MngFriendNotification notify = new MngFriendNotification();
                    notify.setFriendInfo(currentFriend);
                    // Notification type 0x0402 carries the unchanged currentFriend, unlike
                    // setFriendFlag, which uses 0x0403 with a rewritten flag. It is addressed to
                    // the curfriend id turned into a string.
                    notify.setNotify_type(0x0402);
                    C2CMethod.send(cur_user_id + "", notify);
                    FragmentSwitcher.showFragment("");
                    break;
            }
            // Either sheet may have raised this listener, so both are dismissed; a null check
            // covers a sheet that has never been built.
            if (allowItemSheet != null)
                allowItemSheet.dismiss();
            if (allowAutoSheet != null)
                allowAutoSheet.dismiss();
        }
    };

    /**
     * 切换弹层显示初始化
     */
    private void showSheet(int position) {
        // Saved for the sheet listeners, which receive only the item index and read the friend
        // from this field.
        currentFriend = friends.get(position);
        //当前popsheet 是自己
        if (currentFriend.getFriend_id() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
            // A row whose friend id equals the logged-in user's id gets selfSheet, a one-item
            // sheet wired to selfListener.
            if (selfSheet == null)
                selfSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(
                        R.string.update_remark)}, null, getOwner(),
                        ActionSheetDialog.DialogType.ActionSheet, selfListener);
            selfSheet.show();
        }
        //手动切换（flag 11 或 21）
        if ((currentFriend.getFriend_flag() & 0x3F) == 21 || (currentFriend.getFriend_flag() & 0x3F) == 11) {
            // Low six bits 11 or 21 choose allowAutoSheet, and every other value chooses
            // normalSheet. Example: flag 85 gives 85 & 0x3F = 21, so allowAutoSheet opens; flag 84
            // gives 20, so normalSheet opens.
            if (allowAutoSheet == null)
                allowAutoSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(
                        R.string.update_remark), ResourceStrings.getString(R.string.allow_automatic_switched_on),
                        ResourceStrings.getString(R.string.stop_sharing)}, null, getOwner(),
                        ActionSheetDialog.DialogType.ActionSheet, allowItemListener);
            allowAutoSheet.show();
        } else {
            //其他状态
            if (normalSheet == null) {
                // Built once with three items, and normalListener maps those item indexes 0 to 2.
                normalSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(
                        R.string.update_remark), ResourceStrings.getString(R.string.cancel_automatically_switched_on),
                        ResourceStrings.getString(R.string.stop_sharing)}, null, getOwner(),
                        ActionSheetDialog.DialogType.ActionSheet, normalListener);
            }
            normalSheet.show();
        }
    }

    /**
     * 同意或者取消切换
     */
    private void setFriendFlag(FriendInfo fi, int type) {
        // Every caller passes currentFriend as fi, and the new flag is written into currentFriend
        // before it is attached. The notification therefore carries the updated value, and the
        // local row shows it the next time it is bound.
        Log.e("sub", "type=" + type);
        long cur_user_id = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        MngFriendNotification notify = new MngFriendNotification();
        currentFriend.setFriend_flag(type);
        notify.setFriendInfo(currentFriend);
        // Type 0x0403 is used for every flag change from this screen, whatever the new flag value
        // is.
        notify.setNotify_type(0x0403);
        C2CMethod.send(cur_user_id + "", notify);
        // Every send path in this class ends with this same showFragment("") call.
        FragmentSwitcher.showFragment("");
    }

    /**
     * 自己
     */
    ItemClickListener selfListener = new ItemClickListener() {
        // selfSheet has a single item, so only position 0 does anything; any position still
        // dismisses the sheet.
        @Override
        public void onItemClick(Object item, int position) {
            /** position : 0 修改备注 **/
            switch (position) {
                case 0:
                    Bundle args = new Bundle();
                    args.putLong("friend_id", currentFriend.getFriend_id());
                    args.putString("friend_alias_name", currentFriend.getFriend_alias_name());
                    args.putInt("friend_flag", currentFriend.getFriend_flag());
                    FragmentController.getInstance().chgFragment(ModifyFriendNameFragment.class.getName(), args);
                    break;
            }
            if (selfSheet != null)
                selfSheet.dismiss();
        }
    };

    /**
     * 非手动切换状态
     */
    ItemClickListener normalListener = new ItemClickListener() {
        // Position 1 sets the low six bits to 11 when they are 10, and to 21 for every other
        // value. Example: flag 74 (64 + 10) becomes 64 | 11 = 75; flag 20 becomes 0 | 21 = 21.
        // Higher bits are kept.
        @Override
        public void onItemClick(Object item, int position) {
            /** position : 0 修改备注  1 取消自动切换  2 停止接管  **/
            switch (position) {
                case 0:
                    Bundle args = new Bundle();
                    args.putLong("friend_id", currentFriend.getFriend_id());
                    args.putString("friend_alias_name", currentFriend.getFriend_alias_name());
                    args.putInt("friend_flag", currentFriend.getFriend_flag());
                    FragmentController.getInstance().chgFragment(ModifyFriendNameFragment.class.getName(), args);
                    break;
                case 1:
                    if ((currentFriend.getFriend_flag() & 0x3F) == 10) {
                        //如果type=10 强制修改flag 为 11
                        setFriendFlag(currentFriend, currentFriend.getFriend_flag() & 0xFFFFFFC0 | 11);
                    } else {
                        //否则 强制修改flag 为 21
                        setFriendFlag(currentFriend, currentFriend.getFriend_flag() & 0xFFFFFFC0 | 21);
                    }
                    break;
                case 2:
                    long cur_user_id = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                    MngFriendNotification notify = new MngFriendNotification();
                    notify.setFriendInfo(currentFriend);
                    notify.setNotify_type(0x0402);
                    C2CMethod.send(cur_user_id + "", notify);
                    FragmentSwitcher.showFragment("");
                    break;
            }
            // Only normalSheet uses this listener, so only it needs dismissing.
            if (normalSheet != null)
                normalSheet.dismiss();
        }
    };

    /**
     * 取消自动切换
     */
    ItemClickListener cancelAutoListener = new ItemClickListener() {
        // Wired to cancelAutoSheet, which is opened from the self list when the low six bits are
        // neither 11 nor 21. Positions 0 and 1 follow the same rules as normalListener.
        @Override
        public void onItemClick(Object item, int position) {
            /** position : 0 修改备注  1 取消自动切换 **/
            switch (position) {
                case 0:
                    Bundle args = new Bundle();
                    args.putLong("friend_id", currentFriend.getFriend_id());
                    args.putString("friend_alias_name", currentFriend.getFriend_alias_name());
                    args.putInt("friend_flag", currentFriend.getFriend_flag());
                    FragmentController.getInstance().chgFragment(ModifyFriendNameFragment.class.getName(), args);
                    break;
                case 1:
                    if ((currentFriend.getFriend_flag() & 0x3F) == 10) {
                        //如果type=10 强制修改flag 为 11
                        setFriendFlag(currentFriend, currentFriend.getFriend_flag() & 0xFFFFFFC0 | 11);
                    } else {
                        //否则 强制修改flag 为 21
                        setFriendFlag(currentFriend, currentFriend.getFriend_flag() & 0xFFFFFFC0 | 21);
                    }
                    break;
                case 2:
                    long cur_user_id = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                    MngFriendNotification notify = new MngFriendNotification();
                    notify.setFriendInfo(currentFriend);
                    notify.setNotify_type(0x0402);
                    C2CMethod.send(cur_user_id + "", notify);
                    FragmentSwitcher.showFragment("");
                    break;
            }
            // Dismisses only cancelAutoSheet, the single sheet built with this listener.
            if (cancelAutoSheet != null)
                cancelAutoSheet.dismiss();
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen, starts the friend request and sets up the self list, all in this one
        // call.
        View view = inflater.inflate(R.layout.fragment_master_invite, container, false);
        ImageView back = (ImageView) view.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "back" is passed as the fragment name to FragmentController to leave this
                // screen.
                FragmentController.getInstance().chgFragment("back");
            }
        });
        countText = (TextView) view.findViewById(R.id.tv_master_invite_num);
        noteLayout = (RelativeLayout) view.findViewById(R.id.rl_master_invite_note);
        noteCloseIcon = (ImageView) view.findViewById(R.id.iv_master_invite_note_close);
        // Any stored value other than "GONE", including the "VISIBLE" default when nothing is
        // stored, shows the note.
        if ("GONE".equals(PreferenceUtil.getInstance().getString("invite_note",
                "VISIBLE")))
            noteLayout.setVisibility(View.GONE);
        else
            noteLayout.setVisibility(View.VISIBLE);
        // friends is usually empty here, so the count starts at its current size and is rewritten
        // once the list is filled.
        countText.setText(friends.size() + "");
        TextView inviteText = (TextView) view.findViewById(R.id.tv_master_invite_invite);
        inviteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(
                        InviteShareFragment.class.getName());
            }
        });
        noteCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persisting "GONE" keeps the note hidden on every later initView, not just in
                // this view.
                PreferenceUtil.getInstance().setString("invite_note",
                        "GONE");
                noteLayout.setVisibility(View.GONE);
            }
        });
        ListView inviteList = (ListView) view.findViewById(R.id.lv_master_invite_list);
        inviteList.setAdapter(adapter);
        //获取该主账号下所有的邀请人
        //先从代理服务列表或好友信息里找出主题
        long cur_user_id = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");

        // The topic starts as the curfriend entry's getTopic_tome(). If the "agencyService" list
        // has an entry with the same id, the first such entry's topic replaces it. Example: with
        // entries for ids 5 and 9 and curfriend 9, the topic of entry 9 is used.
        List lst = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        String topic = HostInterfaceManager.getHostApplicationItf().get_friendById(cur_user_id).getTopic_tome();
        if (lst != null && lst.size() > 0) {
            Iterator iter = lst.iterator();
            while (iter.hasNext()) {
                FriendInfo pfi = (FriendInfo) iter.next();
                if (pfi.getFriend_id() == cur_user_id) {
                    topic = pfi.getTopic_tome();
                    break;
                }
            }
        }
        // With a null or empty topic no request is made, and the rows stay as they are until
        // onShow finds a list.
        if (topic != null && !topic.equals("")) {
            // Each callback path calls popFragment once, matching this showFragment("").
            FragmentSwitcher.showFragment("");
            // Removing the old list first means the callback returns early, without touching the
            // rows, when no list has been stored under the key since this request.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("getfriendlst");
            QMCoreApi.getFriends(topic, new ResultCallback() {
                @Override
                public void processMessage(String msg) {
                    //获取该主账号下所有的邀请人
                    FragmentSwitcher.popFragment();
                    // The result is read from the global map under "getfriendlst", not parsed from
                    // msg.
                    List lst = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst");
                    if (lst == null) {
                        return;
                    }
                    // Clearing friends before the loop means a repeated callback or onShow
                    // replaces the rows instead of appending duplicates.
                    friends.clear();
                    Iterator iter = lst.iterator();
                    while (iter.hasNext()) {
                        FriendInfo pfi = (FriendInfo) iter.next();
                        // The logged-in user's own entry goes to the self list, never to friends,
                        // and is replaced if it appears again.
                        if (pfi.getFriend_id() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                            selectedFriends.clear();
                            selectedFriends.add(pfi);
                            listAdapter.setData(selectedFriends);
                            listAdapter.notifyDataSetChanged();
                            continue;
                        }
                        // Entries whose low six bits equal 50, or whose id is -2, are dropped
                        // before the flag test.
                        if ((pfi.getFriend_flag() & 0x3F) == 50 ||
                                pfi.getFriend_id() == -2)
                            continue;
                        // Only low-six-bit values 10, 11, 20 and 21 become rows. Example: flag 84
                        // gives 20 and is kept; flag 114 gives 50 and was already skipped; flag 3
                        // is dropped here.
                        if ((pfi.getFriend_flag() & 0x3F) == 20 ||
                                (pfi.getFriend_flag() & 0x3F) == 10 ||
                                (pfi.getFriend_flag() & 0x3F) == 11 ||
                                (pfi.getFriend_flag() & 0x3F) == 21) {
                            friends.add(pfi);
                        }
                    }
                    // The count label always equals the number of rows shown in the main list.
                    countText.setText(friends.size() + "");
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int code) {
                    FragmentSwitcher.popFragment();
                    Log.e("sub", "getFridend Error=" + code);
                }
            });
        }
        // Second list, which shows only the current user's own entry taken from selectedFriends.
        listView = (ListView) V.f(view,
                R.id.myself_listview);
        //自己的系统账号
        listAdapter = new BaseListAdapter<FriendInfo>(getOwner(),
                selectedFriends, R.layout.item_newfriend) {
            @Override
            public void convert(ViewHolder holder, final FriendInfo friend) {
                // A non-null ViewHolder makes bindFriend look up each view by id in this row
                // instead of using the holder field.
                bindFriend(friend, holder);
                ImageView imgIcon = holder.getView(R.id.iv_newfriend_opt);
                imgIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captured from convert's argument, so each click stores the friend of the
                        // row that was tapped.
                        currentFriend = friend;
                        //根据flag 选择弹层
                        if ((currentFriend.getFriend_flag() & 0x3F) == 11 ||
                                (currentFriend.getFriend_flag() & 0x3F) == 21) {
                            // Low six bits 11 or 21 open allowItemSheet (rename, allow automatic);
                            // any other value opens cancelAutoSheet (rename, cancel automatic).
                            if (allowItemSheet == null)
                                allowItemSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(
                                        R.string.update_remark), ResourceStrings.getString(R.string.allow_automatic_switched_on)}, null,
                                        getOwner(), ActionSheetDialog.DialogType.ActionSheet, allowItemListener);
                            allowItemSheet.show();
                        } else {
                            if (cancelAutoSheet == null)
                                cancelAutoSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(
                                        R.string.update_remark), ResourceStrings.getString(R.string.cancel_automatically_switched_on)},
                                        null, getOwner(), ActionSheetDialog.DialogType.ActionSheet, cancelAutoListener);
                            cancelAutoSheet.show();
                        }
                    }
                });
            }
        };
        listView.setAdapter(listAdapter);
        return view;
    }

    /**
     * Binds one FriendInfo into a row from either list. With a null ViewHolder it writes into the
     * holder field set by getView; otherwise it finds each view by id in the given holder. Both
     * branches make the same choices, and every view is set on each call, so a recycled row keeps
     * no stale state.
     */
    public void bindFriend(FriendInfo friend, ViewHolder holder) {
        // A user type of 4 or 1 gets the phone drawable, and every other type gets the home
        // drawable.
        if (friend.getUser_type() == 4 || friend.getUser_type() == 1) {
            if (holder == null) {
                this.holder.typeIcon.setImageDrawable(getOwner()
                        .getResources().getDrawable(
                                R.drawable.pic_master_phone));
            } else {
                ImageView imgIcon = holder.getView(R.id.iv_newfriend_type);
                imgIcon.setImageDrawable(getOwner()
                        .getResources().getDrawable(
                                R.drawable.pic_master_phone));
            }
        } else {
            if (holder == null) {
                this.holder.typeIcon.setImageDrawable(getOwner()
                        .getResources().getDrawable(
                                R.drawable.pic_master_home));
            } else {
                ImageView imgIcon = holder.getView(R.id.iv_newfriend_type);
                imgIcon.setImageDrawable(getOwner()
                        .getResources().getDrawable(
                                R.drawable.pic_master_home));
            }
        }

        // The avatar is handed to AvatarImageLoader with the whole FriendInfo for both row kinds.
        if (holder == null) {
            AvatarImageLoader.loadFriendPhoto(this.holder.photo, friend);
        } else {
            ImageView img = holder.getView(R.id.civ_newfriend_photo);
            AvatarImageLoader.loadFriendPhoto(img, friend);
        }

        // For low-six-bit codes 20 and 21 the name is the alias, or the phone number when the
        // alias is null, followed by the waite_someone_pass string. Example: alias null and tel
        // "123" show "123" plus that string.
        if ((friend.getFriend_flag() & 0x3F) == 20 ||
                (friend.getFriend_flag() & 0x3F) == 21) {
            if (friend.getFriend_alias_name() == null) {
                if (holder == null)
                    this.holder.nameText
                            .setText(friend.getUser_tel() +
                                    ResourceStrings.getString(R.string.waite_someone_pass));
                else {
                    TextView txt = holder.getView(R.id.tv_friend_name);
                    txt.setText(friend.getUser_tel() +
                            ResourceStrings.getString(R.string.waite_someone_pass));
                }
            } else {
                if (holder == null)
                    this.holder.nameText
                            .setText(friend.getFriend_alias_name() +
                                    ResourceStrings.getString(R.string.waite_someone_pass));
                else {
                    TextView txt = holder.getView(R.id.tv_friend_name);
                    txt.setText(friend.getFriend_alias_name() +
                            ResourceStrings.getString(R.string.waite_someone_pass));
                }
            }
        } else {
            // For other codes the fallback order is alias, then user name, then the is_remark
            // string when both are null.
            if (friend.getFriend_alias_name() != null) {
                if (holder == null)
                    this.holder.nameText.setText(friend.getFriend_alias_name());
                else {
                    TextView txt = holder.getView(R.id.tv_friend_name);
                    txt.setText(friend.getFriend_alias_name());
                }
            } else {
                if (friend.getUser_name() == null) {
                    if (holder == null)
                        this.holder.nameText.setText(ResourceStrings.getString(R.string.is_remark));
                    else {
                        TextView txt = holder.getView(R.id.tv_friend_name);
                        txt.setText(ResourceStrings.getString(R.string.is_remark));
                    }
                } else {
                    if (holder == null)
                        this.holder.nameText.setText(friend.getUser_name());
                    else {
                        TextView txt = holder.getView(R.id.tv_friend_name);
                        txt.setText(friend.getUser_name());
                    }
                }
            }
        }

        // The manual label is visible only for low-six-bit codes 21 and 11, the same codes that
        // choose allowAutoSheet or allowItemSheet.
        if ((friend.getFriend_flag() & 0x3F) == 21 ||
                (friend.getFriend_flag() & 0x3F) == 11) {
            if (holder == null)
                this.holder.manualText.setVisibility(View.VISIBLE);
            else {
                TextView txt = holder.getView(R.id.tv_newfriend_manual);
                txt.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder == null)
                this.holder.manualText.setVisibility(View.GONE);
            else {
                TextView txt = holder.getView(R.id.tv_newfriend_manual);
                txt.setVisibility(View.GONE);
            }
        }
        if (holder == null)
            this.holder.phoneText.setText(friend.getUser_tel());
        else {
            TextView txt = holder.getView(R.id.tv_friend_phone);
            txt.setText(friend.getUser_tel());
        }
        // The pass and no-pass labels are hidden on every bind, and the option icon is always
        // shown.
        if (holder == null)
            this.holder.passText.setVisibility(View.GONE);
        else {
            TextView txt = holder.getView(R.id.tv_newfriend_pass);
            txt.setVisibility(View.GONE);
        }
        if (holder == null)
            this.holder.noPassText.setVisibility(View.GONE);
        else {
            TextView txt = holder.getView(R.id.tv_newfriend_nopass);
            txt.setVisibility(View.GONE);
        }
        if (holder == null)
            this.holder.optIcon.setVisibility(View.VISIBLE);
        else {
            ImageView imgIcon = holder.getView(R.id.iv_newfriend_opt);
            imgIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShow() {
        // Repeats the callback's filter on the list currently stored under "getfriendlst", so rows
        // refresh whenever the fragment is shown again. With no list stored, the previous rows
        // stay.
        super.onShow();
        // Runs through runOnUiThread because it changes adapters and a TextView.
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List lst = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst");
                if (lst == null) {
                    return;
                }
                friends.clear();
                Iterator iter = lst.iterator();
                while (iter.hasNext()) {
                    FriendInfo pfi = (FriendInfo) iter.next();
                    // Same rule as the callback: the user's own entry replaces the self list's
                    // content and is never counted in friends.
                    if (pfi.getFriend_id() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                        selectedFriends.clear();
                        selectedFriends.add(pfi);
                        listAdapter.setData(selectedFriends);
                        listAdapter.notifyDataSetChanged();
                        continue;
                    }
                    if ((pfi.getFriend_flag() & 0x3F) == 50 ||
                            pfi.getFriend_id() == -2)
                        continue;
                    // Kept codes match the callback exactly (10, 11, 20, 21), so both refresh
                    // paths produce the same rows.
                    if ((pfi.getFriend_flag() & 0x3F) == 20 ||
                            (pfi.getFriend_flag() & 0x3F) == 10 ||
                            (pfi.getFriend_flag() & 0x3F) == 11 ||
                            (pfi.getFriend_flag() & 0x3F) == 21) {
                        friends.add(pfi);
                    }
                }
                countText.setText(friends.size() + "");
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // 关闭仍在显示的弹层
        Log.e("sub", "stop");
        // Each sheet is checked for null and isShowing before dismissing; the instances stay
        // cached for reuse after the fragment comes back.
        if (allowItemSheet != null && allowItemSheet.isShowing()) {
            allowItemSheet.dismiss();
        }
        if (cancelAutoSheet != null && cancelAutoSheet.isShowing()) {
            cancelAutoSheet.dismiss();
        }
        if (selfSheet != null && selfSheet.isShowing()) {
            selfSheet.dismiss();
        }
        if (normalSheet != null && normalSheet.isShowing()) {
            normalSheet.dismiss();
        }
        if (allowAutoSheet != null && allowAutoSheet.isShowing()) {
            allowAutoSheet.dismiss();
        }
    }

    @Override
    public String getRealName() {
        return "Invite";
    }
}
