/*
 * Shows a set of contacts as swipeable cards in a ViewPager, with one extra trailing page for
 * adding a contact, and can also show the same contacts as rows in a ListView. Each card button
 * first stores the tapped friend's id under "curfriend" in the host global map, then opens a
 * fragment through FragmentController or shows a toast. Three action sheets built by initSheets
 * send menu picks to their listeners. removeFriend either deletes an entry from the global
 * "experienceList" locally or sends a delete request that deleteCallback completes. One
 * constructor is for the contact list and one for a single card; in single-card mode,
 * setFriendList must run before pages or experience checks have data.
 */
package com.renbenix.plugin.substitute.adapter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.dialog.ErrorDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.base.BindByIdFragment;
import com.renbenix.plugin.substitute.base.MasterHistoryFragment;
import com.renbenix.plugin.substitute.fragment.ContactFragment;
import com.renbenix.plugin.substitute.fragment.MasterInviteFragment;
import com.renbenix.plugin.substitute.fragment.OneCardFragment;
import com.renbenix.plugin.substitute.fragment.RemoteSettingFragment;
import com.renbenix.plugin.substitute.fragment.RemoteTimerListFragment;
import com.renbenix.plugin.substitute.fragment.GetQrFragment;
import com.renbenix.plugin.substitute.fragment.SendTextFragment;
import com.renbenix.plugin.substitute.fragment.SendVoiceFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.common.BitmapTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Page i, for i below friends.size(), shows friend i, and the page at index friends.size() is the
 * add page. Each page view stores position + 1 as its view id, so getItemPosition can recover the
 * position later.
 */
public class CardListHelper extends PagerAdapter {
    /**
     * Shared by the pager pages and the list adapter. It is set by the list constructor or by
     * setFriendList, and stays null in single-card mode until setFriendList runs.
     */
    protected List<FriendInfo> friends;
    /**
     * Set only by the list constructor. deleteCallback checks it to ignore late results, and
     * sendImage forwards to it.
     */
    protected ContactFragment contactFragment;
    /**
     * A single view that is reused for the trailing add page, tagged "last". Only the list
     * constructor creates it.
     */
    protected View addItemView;
    /**
     * Both constructors build these sheets through initSheets. The item order of each sheet fixes
     * the switch positions in its listener.
     */
    protected ActionSheetDialog addSheet, selfSheet, otherSheet;
    /**
     * Friends read from the global map key "experienceList". Membership blocks sending images,
     * text and voice, and decides which path removeFriend takes.
     */
    private List<FriendInfo> experienceList;
    private FriendInfo selectedFriend;
    /**
     * The last friend touched through the option, alarm or share buttons. selfListener reads its
     * online state, so the self sheet depends on the option button having set it first.
     */
    private FriendInfo currentFriend;
    /**
     * Created lazily on the first bindListView call and reused afterwards.
     */
    private BaseListAdapter<FriendInfo> listAdapter;

    /**
     * 自己的操作菜单
     */
    ItemClickListener selfListener = new ItemClickListener() {
        // Positions follow the selfSheet items built in initSheets: details, share, remote
        // setting, remove. Each branch depends on "curfriend" already being in the global map; the
        // option button handler puts it there before showing the sheet.
        @Override
        public void onItemClick(Object item, int position) {
            switch (position) {
                case 0: {
                    FragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    break;
                }
                case 1: {
                    FragmentController.getInstance().chgFragment(MasterInviteFragment.class.getName());
                    break;
                }
                case 2: {
                    // Remote settings open only when the friend's online value is 2, the same
                    // value bindItem uses to show the online icon. Any other value only shows a
                    // toast.
                    if (currentFriend.getUser_online() != 2) {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.offline_can_not_remote_setting));
                    } else {
                        FragmentController.getInstance().chgFragment(RemoteSettingFragment.class.getName());
                    }
                    break;
                }
                case 3: {
                    // Removal runs only when OK is pressed in the confirmation dialog. The sheet
                    // below is dismissed right away, while the dialog stays open.
                    final ErrorDialog errorDialog = CommonUtils.showDialog(ResourceStrings.getString(R.string.delete_ecp) + "?");
                    errorDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                            removeFriend();
                        }
                    });
                    break;
                }
            }
            // Runs after every position, including ones with no matching case, so the sheet always
            // closes after a pick.
            selfSheet.dismiss();
        }
    };

    ItemClickListener addListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, int position) {
            // Position 0 opens QR scanning and position 1 opens binding by a typed ID, matching
            // the two addSheet items.
            switch (position) {
                case 0: {
                    FragmentController.getInstance().chgFragment(GetQrFragment.class.getName());
                    break;
                }
                case 1: {
                    FragmentController.getInstance().chgFragment(BindByIdFragment.class.getName());
                    break;
                }
            }
            addSheet.dismiss();
        }
    };

    /**
     * 其他人的操作菜单
     */

    ItemClickListener otherListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, int position) {
            // Friends that fail the owner test get only details and remove; remote settings are
            // not offered here.
            switch (position) {
                case 0: {
                    FragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    break;
                }
                case 1: {
                    final ErrorDialog errorDialog = CommonUtils.showDialog(ResourceStrings.getString(R.string.delete_ecp) + "?");
                    errorDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                            removeFriend();
                        }
                    });
                    break;
                }
            }
            otherSheet.dismiss();
        }
    };

    /**
     * Takes the friend id from "curfriend" rather than from a parameter, so a listener must have
     * set that key first. An experience entry is removed locally with no network call. Any other
     * friend goes through the server delete request. Example: experienceList ids [7, 9] and
     * curfriend 9 give i = 1, leaving [7].
     */
    private void removeFriend() {
        long friendId = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        int i = indexOfFriend(experienceList, friendId);
        if (i > -1) {
            experienceList.remove(i);
            // Stores the shortened list under the same key that setFriendList reads. The contact
            // view's status is refreshed right after.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", experienceList);
            PreferenceUtil.getInstance().setString("getexperiencexjb", "false");
            ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
            // Has an effect only in single-card mode, where cardFragment is set.
            goBackToCard();
        } else {
            // Pushes a progress page. deleteCallback pops it on both success and error.
            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.removing_linkman));
            RelationInfo relationInfo = new RelationInfo();
            relationInfo.setFriend_id(friendId);
            // The RelationInfo carries only the friend id. The reply arrives in deleteCallback.
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo", relationInfo, deleteCallback);
        }
    }


    ResultCallback deleteCallback = new ResultCallback() {
        @Override
        public void processMessage(String arg0) {
            // Drops the result if the owning fragment has finished, so no UI work runs on a page
            // that is gone. In that case the progress page is not popped here.
            if (contactFragment != null && contactFragment.isFinished()){
                return;
            }
            if (cardFragment != null) {
                if (cardFragment.isFinished()) {
                    return;
                }
            }
            //本地移除
            HostInterfaceManager.getHostApplicationItf().del_friend((long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend"));
            //更新通讯录
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null) {
                // The contact list is refreshed, and the single card closed, only when
                // "contactview" implements ContactListUIItf. The local deletion above happens in
                // any case.
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                    ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).changeListOnly();
                    goBackToCard();
                }
            }
            // Pops the progress page pushed by removeFriend, after the local delete.
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remove_success));
        }

        @Override
        public void onError(int arg0) {
            //移除失败
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remove_fail));
            // On error the friend stays in local data. Only the toast and the progress-page pop
            // happen.
            FragmentSwitcher.popFragment();
        }
    };
    /**
     * Set only by the single-card constructor, and null in list mode.
     */
    private OneCardFragment cardFragment;

    public CardListHelper(List<FriendInfo> friends, ContactFragment contactFragment) {
        this.friends = friends;
        // Uses the FragmentController owner as the inflation context. The add button below opens
        // addSheet.
        addItemView = LayoutInflater.from(FragmentController.getInstance().getOwner()).inflate(R.layout.viewpage_item_add, null);
        TextView tvAdd = (TextView) addItemView.findViewById(R.id.tv_master_itemadd_add);
        this.contactFragment = contactFragment;
        initSheets();
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addSheet != null) {
                    addSheet.show();
                }
            }
        });
        // getItemPosition uses this tag to tell the add page apart from friend pages, which are
        // tagged "item".
        addItemView.setTag("last");
    }

    /**
     * This is the mode for a single card. friends stays null, so getCount is 0 and bindItem does
     * nothing until setFriendList is called. addItemView is not created here.
     */
    public CardListHelper(OneCardFragment cardFragment) {
        // addItemView and contactFragment stay null here, and friends stays null until
        // setFriendList.
        this.cardFragment = cardFragment;
        initSheets();
    }

    private void initSheets() {
        // The labels are read once, at construction. The addSheet second label joins the input_
        // string, the owner's DEVICE_NAME string and " ID".
        selfSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(R.string.detailed_information), ResourceStrings.getString(R.string.share_to_family_friends), ResourceStrings.getString(R.string.remote_setting), ResourceStrings.getString(R.string.remove)},
                null, FragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet, selfListener);
        addSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(R.string.scan_qr_code), ResourceStrings.getString(R.string.input_) + FragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME) + " ID"}, null, FragmentController.getInstance().getOwner(),
                ActionSheetDialog.DialogType.ActionSheet, addListener);
        otherSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(R.string.detailed_information), ResourceStrings.getString(R.string.remove)},
                null, FragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet, otherListener);
    }

    private void goBackToCard() {
        if (cardFragment != null) {
            cardFragment.goBack();
        }
    }


    /**
     * Forwards the token to whichever host fragment is set; each constructor sets only one of
     * them.
     */
    private void sendImage(String token) {
        if (contactFragment != null) {
            contactFragment.sendImage(token);
        }
        if (cardFragment != null) {
            cardFragment.sendImage(token);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == (object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The extra 1 is the add page. Example: 3 friends give 4 pages, positions 0–2 for friends
        // and 3 for the add page.
        if (friends != null) {
            return friends.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {

        // ViewPager calls this after notifyDataSetChanged. Example: friends shrink from 3 to 2, so
        // getCount is 3. The friend view with id 3 (position 2) has id ≥ 3 and returns NONE. The
        // add view with id 4 ≠ 3 also returns NONE and is added again at position 2.
        if (((View) object).getTag().toString().equalsIgnoreCase("item") && ((View) object).getId() >= getCount()) {
            return POSITION_NONE;
        } else if (((View) object).getTag().toString().equalsIgnoreCase("last") && ((View) object).getId() != getCount()) {
            return POSITION_NONE;
        } else if (((View) object).getTag().toString().equalsIgnoreCase("item")) {
            // A surviving friend page is rebound in place at its stored position, id − 1, so it
            // shows the current data for that index.
            bindItem((View) object, ((View) object).getId() - 1);
        }
        return POSITION_UNCHANGED;
    }

    /**
     * Dismisses whichever sheets are showing. Call it when the host page goes away so no dialog
     * stays attached.
     */
    public void release() {
        if (selfSheet != null && selfSheet.isShowing()) {
            selfSheet.dismiss();
        }
        if (addSheet != null && addSheet.isShowing()) {
            addSheet.dismiss();
        }
        if (otherSheet != null && otherSheet.isShowing()) {
            otherSheet.dismiss();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // 最后一页为添加页
        if (position == getCount() - 1) {
            // The same add view is handed out each time. Its id is updated to position + 1, which
            // equals getCount(), so getItemPosition keeps it.
            addItemView.setId(position + 1);
            container.addView(addItemView);
            return addItemView;
        } else {
            // A friend page is inflated fresh on each instantiation; views are not recycled.
            View itemContact = LayoutInflater.from(FragmentController.getInstance().getOwner()).inflate(R.layout.viewpage_item_contact, null);
            itemContact.setTag("item");
            // getItemPosition subtracts 1 from this id to get the position back.
            itemContact.setId(position + 1);
            bindItem(itemContact, position);
            container.addView(itemContact);
            return itemContact;
        }

    }

    /**
     * Does nothing while friends is null. The click listeners capture position and call
     * friends.get(position) when clicked, so they read the list that friends points to at that
     * time.
     */
    public void bindItem(View itemContact, final int position) {
        if (friends != null) {

            final TextView tvType = (TextView) itemContact.findViewById(R.id.tv_master_itemcontact_type);
            // The "amhg" function flag hides the type label. The same flag later hides the alarm
            // and share buttons.
            if (CommonUtils.judgeFunction("amhg")) {
                tvType.setVisibility(View.GONE);
            } else {
                tvType.setVisibility(View.VISIBLE);
            }
            // 设备操作
            ImageView people_ico = (ImageView) itemContact.findViewById(R.id.pov_master_itemcontact_option);
            final ImageView ivXjb = (ImageView) itemContact.findViewById(R.id.civ_master_itemcontact_xjb);

            people_ico.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedFriend = friends.get(position);
                    currentFriend = selectedFriend;
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                            .put("curfriend", selectedFriend.getFriend_id());
                    // Owner test: same phone number as the current user, bit 0x40 set in the
                    // friend flag, or an agency-service friend. Owners get selfSheet and others
                    // get otherSheet. The alarm, share and visibility code repeats this three-part
                    // test.
                    if (TextUtils.equals(selectedFriend.getUser_tel(), HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                            || (selectedFriend.getFriend_flag() & 0x40) > 0
                            || CommonUtils.isAgencyService(selectedFriend)) {
                        if (selfSheet != null) {
                            selfSheet.show();
                        }
                    } else {
                        if (otherSheet != null) {
                            otherSheet.show();
                        }
                    }
                }
            });

            ivXjb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentFriend = friends.get(position);
                    // The negated owner test: non-owners get a toast and return before "curfriend"
                    // is updated.
                    if (!TextUtils.equals(currentFriend.getUser_tel(), HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) &&
                            (currentFriend.getFriend_flag() & 0x40) == 0 && !CommonUtils.isAgencyService(currentFriend)) {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.not_admin_can_not_setting_alarm_clock));
                        return;
                    }
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                            .put("curfriend", currentFriend.getFriend_id());
                    // Even an owner reaches the timer list only when the friend's online value is
                    // 2.
                    if (currentFriend.getUser_online() == 2) {
                        FragmentController.getInstance().chgFragment(RemoteTimerListFragment.class.getName());
                    } else {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.offline_can_not_setting_alarm_clock));
                    }
                }
            });
            ImageView btnShareQR;
            btnShareQR = (ImageView) itemContact.findViewById(R.id.btn_share_pic);

            // A snapshot taken at bind time. The video button checks this snapshot's online state
            // but passes friends.get(position) to selCallMod.
            final FriendInfo friend = friends.get(position);
            // With no phone number, binding stops here. The option and alarm listeners above are
            // already set, but the share, media, avatar, name and online-state setup below is
            // skipped.
            if (friend.getUser_tel() == null) {
                return;
            }

            try {

                btnShareQR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendInfo selectedFriend = friends.get(position);
                        currentFriend = selectedFriend;
                        // Calls equals on the friend's phone number. Binding returned early when
                        // it was null, so a friend shown here had a number at bind time.
                        if (selectedFriend.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                                || (selectedFriend.getFriend_flag() & 0x40) > 0
                                || CommonUtils.isAgencyService(selectedFriend)) {

                            HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                    .put("curfriend", selectedFriend.getFriend_id());
                            FragmentController.getInstance().chgFragment(MasterInviteFragment.class.getName());
                        } else {
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.do_not_have_share_permission));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Non-owners show the alarm and share buttons only when listed in experienceList.
            // Owners also get a label made of the "mine" string plus the device name.
            if (!friend.getUser_tel().equals(
                    HostInterfaceManager.getHostApplicationItf().get_me()
                            .getUser_tel())
                    && (friend.getFriend_flag() & 0x40) <= 0
                    && !CommonUtils.isAgencyService(friend)) {
                //判断是否是体验设备
                if (indexOfFriend(experienceList, friend
                        .getFriend_id()) < 0) {
                    tvType.setText("");
                    ivXjb.setVisibility(View.GONE);
                    btnShareQR.setVisibility(View.GONE);
                } else {
                    tvType.setText("");
                    ivXjb.setVisibility(View.VISIBLE);
                    btnShareQR.setVisibility(View.VISIBLE);
                }
            } else {
                tvType.setText(FragmentController.getInstance().getOwner().getString(R.string.mine) + FragmentController.getInstance().getOwner().getString(R.string.DEVICE_NAME));
                ivXjb.setVisibility(View.VISIBLE);
                btnShareQR.setVisibility(View.VISIBLE);
            }

            // This flag overrides the visibility chosen above and hides both buttons for every
            // friend.
            if (CommonUtils.judgeFunction("amhg")) {
                ivXjb.setVisibility(View.GONE);
                btnShareQR.setVisibility(View.GONE);
            }
            ImageView civ_master_itemcontact_sharepicture = (ImageView) itemContact.findViewById(R.id.civ_master_itemcontact_sharepicture);
            BitmapTool.loadbitmap(civ_master_itemcontact_sharepicture, R.drawable.pic_sharepic, FragmentController.getInstance().getOwner());
            civ_master_itemcontact_sharepicture.setOnClickListener(new OnlyClickListener() {
                @Override
                protected void onlyClick(View v) {
                    FriendInfo curFriend = friends.get(position);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                            .put("curfriend", curFriend.getFriend_id());
                    // 体验设备不能发图片
                    int index = indexOfFriend(experienceList, curFriend
                            .getFriend_id());

                    // Experience friends cannot send images. Others pass their topic token to the
                    // host fragment's sendImage.
                    if (index < 0) {
                        sendImage(curFriend.getTopic_tome());
                    } else {
                        // 提示不能使用
                        HostInterfaceManager.getHostApplicationItf()
                                .toast(ResourceStrings.getString(R.string.exp_can_not_use_function));
                    }
                }
            });
            ImageView civ_master_itemcontact_openvideo = (ImageView) itemContact.findViewById(R.id.civ_master_itemcontact_openvideo);
            BitmapTool.loadbitmap(civ_master_itemcontact_openvideo, R.drawable.pic_openvideo, FragmentController.getInstance().getOwner());
            civ_master_itemcontact_openvideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                    // The user's own online state is checked only when get_me returns non-null. A
                    // null user skips straight to the friend check.
                    if (userInfo != null) {
                        if (userInfo.getUser_online() != 2) {
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.network_disconnected));
                            return;
                        }
                    }
                    // A call mode is offered when the friend's online value is 2 or
                    // CommonUtils.isIOS accepts the friend. Otherwise only a toast is shown.
                    if (friend.getUser_online() != 2 && !CommonUtils.isIOS(friend)) {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.offline_wait_a_litter));
                    } else {
                        CommonUtils.selCallMod(friends.get(position));
                    }
                }
            });

            ImageView civ_master_itemcontact_sendtxt = (ImageView) itemContact.findViewById(R.id.civ_master_itemcontact_sendtxt);
            BitmapTool.loadbitmap(civ_master_itemcontact_sendtxt, R.drawable.pic_sendtxt, FragmentController.getInstance().getOwner());
            civ_master_itemcontact_sendtxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo mfriend = friends.get(position);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                            .put("curfriend", mfriend.getFriend_id());
                    int index = indexOfFriend(experienceList, mfriend
                            .getFriend_id());
                    if (index < 0) {
                        // Puts the friend's topic token under "curToken" before switching to the
                        // text page. Experience friends never get here.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .put("curToken", mfriend.getTopic_tome());
                        FragmentController.getInstance().chgFragment(SendTextFragment.class.getName());
                    } else {
                        HostInterfaceManager.getHostApplicationItf()
                                .toast(ResourceStrings.getString(R.string.exp_can_not_use_function));
                    }
                }
            });

            ImageView civ_master_itemcontact_sendvoice = (ImageView) itemContact.findViewById(R.id.civ_master_itemcontact_sendvoice);
            BitmapTool.loadbitmap(civ_master_itemcontact_sendvoice, R.drawable.pic_sendvoice, FragmentController.getInstance().getOwner());
            civ_master_itemcontact_sendvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo mfriend = friends.get(position);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                            .put("curfriend", mfriend.getFriend_id());
                    int index = indexOfFriend(experienceList, mfriend
                            .getFriend_id());
                    if (index < 0) {
                        // Same flow as the text button, but it opens SendVoiceFragment.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .put("curToken", mfriend.getTopic_tome());
                        FragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName());
                    } else {
                        HostInterfaceManager.getHostApplicationItf()
                                .toast(ResourceStrings.getString(R.string.exp_can_not_use_function));
                    }
                }
            });

            ImageView civ_master_itemcontact_photo = (CircleImageView) itemContact.findViewById(R.id.civ_master_itemcontact_photo);
            AvatarImageLoader.loadFriendPhoto(civ_master_itemcontact_photo, friend);
            // A tap on the avatar opens the history page for this friend.
            civ_master_itemcontact_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendInfo curFriend = friends.get(position);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                            .put("curfriend", curFriend.getFriend_id());
                    FragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());

                }
            });

            // 名字
            TextView tv_master_itemcontact_name = (TextView) itemContact.findViewById(R.id.tv_master_itemcontact_name);
            // Name fallback: the alias if non-empty, else the user name, else the not_remark
            // string. Example: an empty alias with a non-null user name shows the user name.
            if (!TextUtils.isEmpty(friend.getFriend_alias_name())) {

                tv_master_itemcontact_name.setText(friend
                        .getFriend_alias_name());
            } else {
                if (friend.getUser_name() == null) {
                    tv_master_itemcontact_name.setText(ResourceStrings.getString(R.string.not_remark));
                } else {
                    tv_master_itemcontact_name.setText(friend
                            .getUser_name());
                }
            }

            ImageView iv_master_contact_online = (ImageView) itemContact.findViewById(R.id.iv_master_contact_online);
            // Only the online value 2 shows the online icon and uses the txt_username color. Every
            // other value hides the icon and uses txt_unline.
            if (friend.getUser_online() == 2) {
                iv_master_contact_online.setVisibility(View.VISIBLE);
                tv_master_itemcontact_name.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(
                        R.color.txt_username));
            } else {
                iv_master_contact_online.setVisibility(View.GONE);
                tv_master_itemcontact_name.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(
                        R.color.txt_unline));
            }
        }
    }

    /**
     * 在List中查找监护人的index
     */
    public int indexOfFriend(List<FriendInfo> friends, long friend_id) {
        // A linear scan that returns the first matching index, or -1 for a null list, an empty
        // list or no match. Example: ids [4, 8, 8] searched for 8 give 1. The parameter shadows
        // the friends field; callers pass experienceList.
        if (friends != null && friends.size() > 0) {
            int i = -1;
            for (FriendInfo ui : friends) {
                i++;
                if (ui.getFriend_id() == friend_id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void bindListView(final ListView listView) {
        // The adapter is built, and set on the ListView, only on the first call. Later calls skip
        // to the notify below.
        if (listAdapter == null) {
            listAdapter = new BaseListAdapter<FriendInfo>(FragmentController.getInstance().getOwner(), friends, R.layout.item_list_contact) {
                @Override
                public void convert(final ViewHolder holder, final FriendInfo friend) {
                    TextView tv_contact_name = (TextView) holder.getView(R.id.tv_contact_name);
                    TextView tv_contact_online = (TextView) holder.getView(R.id.tv_contact_online);
                    TextView tv_contact_type = (TextView) holder.getView(R.id.tv_contact_type);
                    CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.circle_image);
                    ImageView item_contact_online = (ImageView) holder.getView(R.id.item_contact_online);
                    ImageView iv_item_video = (ImageView) holder.getView(R.id.iv_item_video);
                    iv_item_video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                            if (userInfo != null) {
                                if (userInfo.getUser_online() != 2) {
                                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.network_disconnected));
                                    return;
                                }
                            }
                            // Same rules as the card video button: the user's own online check
                            // first, then the friend must be online or accepted by isIOS.
                            if (friend.getUser_online() != 2 && !CommonUtils.isIOS(friend)) {
                                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.offline_wait_a_litter));
                            } else {
                                CommonUtils.selCallMod(friend);
                            }
                        }
                    });
                    AvatarImageLoader.loadFriendPhoto(circleImageView, friend);
                    tv_contact_type.setText("");
                    if (!TextUtils.isEmpty(friend.getFriend_alias_name())) {

                        tv_contact_name.setText(friend
                                .getFriend_alias_name());
                    } else {
                        if (friend.getUser_name() == null) {
                            tv_contact_name.setText(ResourceStrings.getString(R.string.not_remark));
                        } else {
                            tv_contact_name.setText(friend
                                    .getUser_name());
                        }
                    }
                    // The video button shows only for online friends. The status text switches
                    // between the online and offline strings.
                    if (friend.getUser_online() == 2) {
                        iv_item_video.setVisibility(View.VISIBLE);
                        tv_contact_name.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(
                                R.color.txt_username));
                        tv_contact_online.setText(ResourceStrings.getString(R.string.online));
                    } else {
                        tv_contact_online.setText(ResourceStrings.getString(R.string.offline));
                        iv_item_video.setVisibility(View.GONE);
                        tv_contact_name.setTextColor(FragmentController.getInstance().getOwner().getResources().getColor(
                                R.color.txt_unline));
                    }
                    // A row tap opens OneCardFragment with a "contact" bundle entry holding the
                    // JSON of a one-element list with this friend.
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = 281;
                            msg.arg1 = holder.getPosition();
                            Bundle bundle = new Bundle();
                            List<FriendInfo> list = new ArrayList<>();
                            list.add(friend);
                            bundle.putString("contact", JsonUtils.objectToJson(list));
                            FragmentController.getInstance().chgFragment(OneCardFragment.class.getName(), bundle);
                        }
                    });
                }
            };
            listView.setAdapter(listAdapter);
        }
        if (friends != null && friends.size() >= 0) {
            // Refreshes rows from the current list contents.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the data and does not notify either adapter. The caller must trigger
     * notifyDataSetChanged or bindListView for the views to update.
     */
    public void setFriendList(List<FriendInfo> friends) {
        this.friends = friends;
        // The experience list is reloaded from the global map on every setFriendList. It may be null,
        // which indexOfFriend treats as empty.
        experienceList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
    }

    /**
     * Lets callers outside this class open the add menu. It does nothing in single-card mode only
     * if addSheet is null.
     */
    public void showAddContact() {
        if (addSheet!=null){
            addSheet.show();
        }
    }
}
