/*
 * Builds a friend picker inside a container shared by every instance, used to invite more people
 * into the call that callFragment runs. Candidates come from the host's own friend list when the
 * current contacts id equals the user's id, and otherwise from a server query shown with a loading
 * fragment. Either way, the same filter drops offline non-iOS friends, the user, id -2 and anyone
 * already in the call. Checkbox changes keep list1 and the call button label in step, and the call
 * button invites each entry of list1 in turn on a background thread. initView needs container set,
 * so the constructor assigns it first.
 */
package com.renbenix.plugin.substitute.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteView extends LinearLayout{
    private ListView listView;
    /**
     * Rows the adapter shows, rebuilt by getFriends; the adapter is handed this same list at
     * creation and again after each rebuild.
     */
    private List<FriendInfo> friendList = new ArrayList<>();
    /**
     * Checkboxes bound since row 0 was last drawn; the back button uses them to untick everything.
     */
    private List<CheckBox> _checkList = new ArrayList<CheckBox>();
    private BaseListAdapter<FriendInfo> adapter;

    private Context context;
    private CallFragment callFragment;

    /**
     * Static, so each new instance replaces the container used by all of them, including the one
     * hideView and showView act on for older instances.
     */
    private static LinearLayout container;
    private LinearLayout select_layout;
    private TextView btn_back;
    private TextView btn_call;
    /**
     * Friends currently ticked, in tick order; the invite thread also walks this list.
     */
    public List<FriendInfo> list1 = new ArrayList<>();

    public InviteView(Context context, LinearLayout view, CallFragment callFragment){
        super(context);
        this.context = context;
        // Assigned before initView, which clears this container and adds the new layout to it.
        this.container = view;
        this.callFragment = callFragment;
        initView();
    }
    /**
     * Shows the count at full opacity when anything is picked, so three picks give the call label
     * followed by (3); with none, the plain label is dimmed to 0.4.
     */
    private void setSelectList(){
        if(list1.size() > 0){
            btn_call.setText(ResourceStrings.getString(R.string.invite_text_call)+"("+list1.size()+")");
            btn_call.setAlpha(1);
        }else{
            btn_call.setText(ResourceStrings.getString(R.string.invite_text_call));
            btn_call.setAlpha(0.4f);
        }
    }

    public void getFriends() {
        // The local branch is taken when the current contacts id matches the user's own id; it
        // fills the list synchronously and returns without showing a loading fragment.
        if (QMCoreApi.getCurContacts() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
            friendList.clear();
            List<FriendInfo> friendinfolist = HostInterfaceManager.getHostApplicationItf().get_friendList();
            // The first friend whose phone field equals the user's service provider flag as text
            // is removed from the list returned by get_friendList before filtering.
            FriendInfo t = null;
            for(int i=0;i<friendinfolist.size();i++){
                if(friendinfolist.get(i).getUser_tel().equals(
                        String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me()
                                .getService_provider_flag()))){
                    t = friendinfolist.get(i);
                    break;
                }
            }
            if(t != null){
                friendinfolist.remove(t);
            }

            for(int i=0;i<friendinfolist.size();i++){
                // A friend is kept only if its online state is 2 or CommonUtils.isIOS accepts it,
                // it is not the user, and its id is not -2.
                if(friendinfolist.get(i).getUser_online() != 2 && !CommonUtils.isIOS(friendinfolist.get(i))){
                    continue;
                }
                if(friendinfolist.get(i).getFriend_id()==HostInterfaceManager.getHostApplicationItf().get_me().getId()){
                    continue;
                }
                if(friendinfolist.get(i).getFriend_id() == -2){
                    continue;
                }
                //如果通话列表中有该好友，当前列表则不显示该好友
                long gid = 0;
                // gid is the friend id when getPeerInfoById finds a peer for it, else 0. A row is
                // added only when gid is 0 and, if any peer exists, its id also differs from the
                // first peer's. For example, with a first peer of id 7, a friend with id 7 is left
                // out even when getPeerInfoById returns null.
                if(CallUtils.getInst().getPeerInfoById(friendinfolist.get(i).getFriend_id()) == null){
                    gid = 0;
                }else{
                    gid = friendinfolist.get(i).getFriend_id();
                }
                if(CallUtils.getInst().getPeer_info_list().size() > 0){
                    if(gid == 0 && CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()
                            != friendinfolist.get(i).getFriend_id() ){
                        friendList.add(friendinfolist.get(i));
                    }
                }else if(gid == 0){
                    friendList.add(friendinfolist.get(i));
                }
            }
            // The adapter receives the rebuilt list and redraws.
            adapter.setData(friendList);
            adapter.notifyDataSetChanged();
            return;
        }
        // Otherwise friends come from a server query by group. The loading fragment shown after
        // the request is popped by both callbacks, and an error leaves the list as it was.
        QMCoreApi.getFriendsByGid(new ResultCallback() {
            @Override
            public void onError(int i) {
                FragmentSwitcher.popFragment();
            }

            @Override
            public void processMessage(String s) {
                Log.e("sub", "getFriends==" + s);
                FragmentSwitcher.popFragment();
                // The reply replaces the list entirely, using the same filter as the local branch
                // but without removing the service-provider entry.
                friendList.clear();
                GetFriendNotification getFriendNotification = 
                        JsonUtils.jsonToBean(s, GetFriendNotification.class);

                for(int i=0;i<getFriendNotification.getFriendInfoList().size();i++){
                    if(getFriendNotification.getFriendInfoList().get(i).getUser_online() != 2 &&
                            !CommonUtils.isIOS((getFriendNotification.getFriendInfoList().get(i)))){
                        continue;
                    }
                    if(getFriendNotification.getFriendInfoList().get(i).getFriend_id()==HostInterfaceManager.getHostApplicationItf().get_me().getId()){
                        continue;
                    }
                    if(getFriendNotification.getFriendInfoList().get(i).getFriend_id()==-2){
                        continue;
                    }
                    //如果通话列表中有该好友，当前列表则不显示该好友
                    long gid = 0;
                    if(CallUtils.getInst().getPeerInfoById(getFriendNotification.getFriendInfoList().get(i).getFriend_id()) == null){
                        gid = 0;
                    }else{
                        gid = getFriendNotification.getFriendInfoList().get(i).getFriend_id();
                    }
                    if(CallUtils.getInst().getPeer_info_list().size() > 0){
                        if(gid == 0&& CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()
                                != getFriendNotification.getFriendInfoList().get(i).getFriend_id() ){
                            friendList.add(getFriendNotification.getFriendInfoList().get(i));
                        }
                    }else{
                        if(gid == 0){
                            friendList.add(getFriendNotification.getFriendInfoList().get(i));
                        }
                    }
                }
                adapter.setData(friendList);
                adapter.notifyDataSetChanged();
            }
        });
        FragmentSwitcher.showFragment("");
    }
    public void hideView(){
        container.setVisibility(GONE);
    }
    /**
     * Replaces whatever the shared container held with a freshly inflated invitation layout, then
     * wires the adapter, the back button and the call button.
     */
    public void initView(){
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.invitation_dialog, null);
        listView = (ListView) V.f(view,R.id.my_list);
        btn_back = (TextView) V.f(view,R.id.tv_back);
        btn_call = (TextView) V.f(view,R.id.tv_hj);
        select_layout = (LinearLayout) V.f(view,R.id.sel_layout);
        Button btn_cancel = (Button) V.f(view,R.id.btn_cancel);
        Button btn_connect = (Button) V.f(view,R.id.btn_connect);

        adapter = new BaseListAdapter<FriendInfo>(context,
                friendList, R.layout.friend_list_item) {
            @Override
            public void convert(ViewHolder holder, final FriendInfo item) {
                // Row 0 starts a new pass, so the tracked checkbox list restarts there, and the
                // divider is hidden for the first row only.
                if (holder.getPosition() == 0) {
                    _checkList.clear();
                    holder.getView(R.id.line_fg).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.line_fg).setVisibility(View.VISIBLE);
                }
                CircleImageView friend_photo = (CircleImageView) holder.getView(R.id.civ_newfriend_photo);
                TextView friend_name = (TextView) holder.getView(R.id.tv_friend_name);
                TextView tv_newfriend_manual = (TextView) holder.getView(R.id.tv_newfriend_manual);
                TextView tv_friend_phone = (TextView) holder.getView(R.id.tv_friend_phone);
                AvatarImageLoader.loadFriendPhoto(friend_photo, item);
                // The name falls back from alias to user name, and then to the is_remark string
                // when both are null.
                if (item.getFriend_alias_name() != null) {
                    friend_name.setText(item.getFriend_alias_name());
                } else {
                    if (item.getUser_name() == null) {
                        friend_name.setText(ResourceStrings.getString(R.string.is_remark));
                    } else {
                        friend_name.setText(item.getUser_name());
                    }
                }
                // The manual tag shows only when the low six bits of friend_flag equal 21 or 11.
                if ((item.getFriend_flag() & 0x3F) != 21 && (item.getFriend_flag() & 0x3F) != 11) {
                    tv_newfriend_manual.setVisibility(View.GONE);
                } else {
                    tv_newfriend_manual.setVisibility(View.VISIBLE);
                }
                ImageView iv_newfriend_type = (ImageView)  holder.getView(R.id.iv_newfriend_type);
                // User types 2 and 3 get the home icon, and all others the phone icon.
                if (item.getUser_type() == 3 || item.getUser_type() == 2) {
                    iv_newfriend_type.setImageDrawable(FragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.pic_home));
                } else {
                    iv_newfriend_type.setImageDrawable(FragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.pic_phone));
                }
                tv_friend_phone.setText(item.getUser_tel());
                CheckBox checkBox = (CheckBox) holder.getView(R.id.btn_ck);
                // The listener is detached before the checked state is restored from list1.
                // Otherwise a recycled row's old listener would add or remove a friend while the
                // state is set. A new listener for this item is attached afterwards.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(list1.contains(item));
                _checkList.add(checkBox);
                // Tapping the row goes through ItemClickListener, which enforces the invite limit
                // before toggling the checkbox.
                holder.getConvertView().setOnClickListener(new ItemClickListener(checkBox,item));
                checkBox.setOnCheckedChangeListener(new FriendCheckListener(item));
            }

        };
        listView.setAdapter(adapter);
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking each box fires its listener, which removes that friend. list1 is then
                // cleared outright to drop any picks whose boxes are no longer tracked.
                for(CheckBox checkBox:_checkList){
                    checkBox.setChecked(false);
                }
                list1.clear();
                setSelectList();
                hideView();
            }
        });
        btn_call.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // call_count starts at 1 for the user and adds one per current peer; one peer
                // gives 2, which marks this as the first invite on callFragment.
                int call_count = 1;
                if(CallUtils.getInst().getPeer_info_list() != null){
                    call_count += CallUtils.getInst().getPeer_info_list().size();
                }
                if(CallUtils.getInst().getPeer_info_list().size() > 0 && CallUtils.getInst().getPeer_info_list().get(0) != null){
                    int ff = 1;
                    if(CallUtils.getInst().getPeer_info_list() != null){
                        for(int j=0;j<CallUtils.getInst().getPeer_info_list().size();j++){
                            if(CallUtils.getInst().getPeer_info_list().get(j).getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()){
                                ff=0;
                            }
                        }
                        if(ff != 0){
                            call_count ++;
                        }
                    }else{
                        call_count ++;
                    }
                }
                // With nothing picked, only a toast appears and the picker stays open.
                if(list1 == null||list1.size()==0){
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.invite_judge));
                }else{

                    if(call_count == 2){
                        callFragment.firstInvite = true;
                    }
                    Log.e("sub","count="+call_count+",callFragment.isFirstInvite="+callFragment.firstInvite);
                    select_layout.setVisibility(View.GONE);
                    hideView();
                    // Invitations run off the UI thread, one per picked friend, in list order.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < list1.size(); i++) {
                                // wait until the previous invitation has been sent
                                while(CallUtils.getInst().isSending()){
                                }
                                // The index is stored under "callpostion" while judgeCallIOS and
                                // startThridCall run. It is removed only when judgeCallIOS returns
                                // false, so it remains after an entry for which judgeCallIOS
                                // returns true.
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("callpostion",i);
                                Log.e("sub","flist i:"+i+" uid:"+list1.get(i).getFriend_id()+" version:"+list1.get(i).getClient_version());
                                    if (!callFragment.judgeCallIOS(list1.get(i))) {
                                        callFragment.startThridCall();
                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callpostion");
                                    }
                            }
                        }
                    }).start();
                }
            }
        });

        container.addView(view);
    }
    /**
     * Makes the shared container visible again without reloading the rows.
     */
    public void showView(){
        container.setVisibility(VISIBLE);
    }
    /**
     * 选列表
     */
    private class FriendCheckListener implements CompoundButton.OnCheckedChangeListener{
        /**
         * The item for the row this listener's checkbox belongs to.
         */
        private FriendInfo friendInfo;
        public FriendCheckListener(FriendInfo info){
            friendInfo = info;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Ticking appends the friend to list1 and unticking removes it by equals, and the call
            // button label is refreshed either way.
            if(isChecked){
                list1.add(friendInfo);
            }else{
                list1.remove(friendInfo);
            }
            setSelectList();
        }
    }
    /**
     * Handles taps on a whole row by toggling that row's checkbox.
     */
    private class ItemClickListener implements View.OnClickListener{
        private CheckBox checkBox;
        public ItemClickListener(CheckBox checkBox,FriendInfo info){
            this.checkBox = checkBox;
        }
        @Override
        public void onClick(View v) {
            // Once selections plus current peers exceed 4, ticking another row is refused before
            // toggling, e.g. 2 picked plus 3 peers gives 5 and shows the limit toast.
            if(!checkBox.isChecked() && list1.size() +CallUtils.getInst().getPeer_info_list().size() > 4)
            {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.invite_max_num));
                return;
            }
            // setChecked changes the state and so fires FriendCheckListener, which updates list1
            // and the label.
            if(!checkBox.isChecked()){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        }
    }
}
