/*
 * Shows a list of incoming friend requests and lets the user accept or reject each one through the
 * host's network interface. The list arrives as a serialized ArrayList under "newlist" in the
 * arguments; initView swaps it into the field and hands it to the adapter, whose convert method
 * wires the row buttons. Row callbacks read the newlist field rather than a captured copy, so they
 * edit whichever list the arguments supplied.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.fragment.InviteByPhoneFragment;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：新的朋友
 */
public class SubInvite3Fragment extends BaseFragment implements View.OnClickListener{

	private View _layout;
	/**
	 * Starts empty and is replaced in initView; the adapter only sees the replacement because
	 * setData is called with it.
	 */
	private ArrayList<FriendInfo> newlist=new ArrayList<FriendInfo>();
	private ListView lv_new_friend;
	private ImageView iv_back,iv_add;
	private TextView tv_back;
	private RelativeLayout rl;

	/**
	 * One FriendInfo per row; a null name shows not_named, and user types 2 and 3 get the home
	 * icon while all other types get the phone icon.
	 */
	private BaseListAdapter<FriendInfo> commonAdapter = new BaseListAdapter<FriendInfo>(getOwner(), newlist, R.layout.item_newfriend_sub) {

		@Override
		public void convert(final ViewHolder helper, final FriendInfo item) {

			CircleImageView civ= helper.getView(R.id.civ_sub_newfriend_photo);
			AvatarImageLoader.loadFriendPhoto(civ, item);

			TextView tv_title= helper.getView(R.id.tv_sub_friend_name);
			if(item.getUser_name()==null){
				tv_title.setText(ResourceStrings.getString(R.string.not_named));
			}else{
				tv_title.setText(item.getUser_name());
			}

			TextView tv_subtitle= helper.getView(R.id.tv_sub_friend_five_number);

			TextView tv_contact_info=helper.getView(R.id.tv_sub_friend_linkman);
			L.e(JsonUtils.objectToJson(item));
			tv_contact_info.setText(item.getUser_tel());

			ImageView iv_sub_newfriend_type=helper.getView(R.id.iv_sub_newfriend_type);
			if(item.getUser_type()==3||item.getUser_type()==2) {
				iv_sub_newfriend_type.setImageDrawable(FragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.pic_master_home));
			}else{
				iv_sub_newfriend_type.setImageDrawable(FragmentController.getInstance().getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
			}

			final TextView tv_newfriend_pass_t = helper.getView(R.id.tv_sub_newfriend_pass);

			// Reject: the host's stored FriendInfo is fetched before the request, so success edits
			// that record rather than the row item; if the host has no such friend, success does
			// nothing and the row stays.
			helper.getView(R.id.tv_sub_newfriend_nopass).setOnClickListener(new OnlyClickListener() {
				@Override
				protected void onlyClick(View v) {
					long friend_id=item.getFriend_id();

					FriendInfo f=HostInterfaceManager.getHostApplicationItf().get_friendById(friend_id);
					ResultCallback cb = new ResultCallback() {
						@Override
						public void processMessage(String data_json) {
							if (f==null) {
								return;
							}
							// Sets flag 50 on the stored record and saves it, then sends the whole
							// current friend list to the rejected user as notify type 1028,
							// addressed by that user's friend id as a string.
							f.setFriend_flag(50);
							HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(f);
							GetFriendNotification n=new GetFriendNotification();
							List<FriendInfo> l=HostInterfaceManager.getHostApplicationItf().get_friendList();
							n.setFriendInfoList(l);
							n.setNotify_type(1028);
							C2CMethod.send(f.getFriend_id()+"", n);
							// A contact view registered under "contactview" in the global map is
							// refreshed so it reflects the new flag.
							if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")!=null&&HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf){
								ContactListUIItf vu=(ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
								vu.changeListOnly();
							}
							FragmentSwitcher.popFragment();

							// The row is removed by the holder's position read when the callback
							// runs, then the adapter is given the list again and invalidated so
							// the ListView redraws.
							newlist.remove(helper.getPosition());

							commonAdapter.setData(newlist);
							commonAdapter.notifyDataSetInvalidated();

						}

						@Override
						public void onError(int error_code) {
							// Failure still pops the fragment, leaving the list unchanged.
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remove_fail));
							FragmentSwitcher.popFragment();

						}
					};
					RelationInfo ri=new RelationInfo();
					ri.setFriend_id(friend_id);
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend",
							"relationinfo", ri, cb);
				}
			});

			// Accept is wired only when the low six bits of friend_flag are neither 10 nor 20; for
			// example flag 74 gives 74 & 63 = 10, so that row gets no accept listener.
			if((item.getFriend_flag()&0x3F)!=10&&(item.getFriend_flag()&0x3F)!=20){

				tv_newfriend_pass_t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResultCallback cb = new ResultCallback() {
						@Override
						public void processMessage(String data_json) {
							// A response arriving after the fragment has finished is dropped
							// without touching the list or adapter.
							if(isFinished()){
								return;
							}
							try {
								HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.has_passed));
								// Removes the bound item itself via List.remove(Object), so the
								// result does not depend on the row position.
								newlist.remove(item);
								commonAdapter.setData(newlist);
								commonAdapter.notifyDataSetInvalidated();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onError(int error_code) {
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.ensure_error)+"("+error_code+")");
						}
					};
					HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.ensure_connection_people));
					RelationInfo ri = new RelationInfo();
					ri.setFriend_alias_name(item.getFriend_alias_name());
					ri.setFriend_id(item.getFriend_id());
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", ri, cb);
				}
			});

			}

		}

	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState) {

		_layout = inflater.inflate(R.layout.fragment_sub_new_friend, container, false);

		rl=(RelativeLayout)_layout.findViewById(R.id.rl_new_friend);

		// Only in the "obtenix.device" start mode is the root container resized, with
		// getScaleWOrH(0) as width and getScaleWOrH(1) as height, and centered in its parent.
		if (PluginCommon.start_mode.equals("obtenix.device")) {
	 		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtils.getScaleWOrH(0),CommonUtils.getScaleWOrH(1));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
	 		rl.setLayoutParams(params);
		}
		iv_back= _layout.findViewById(R.id.iv_back);
		iv_add= _layout.findViewById(R.id.iv_add_friend);
		tv_back= _layout.findViewById(R.id.tv_back);
		lv_new_friend= _layout.findViewById(R.id.lv_new_friend);

		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);


		// Attached before the arguments are read, so the list is empty until setData below; with
		// no arguments it stays empty.
		lv_new_friend.setAdapter(commonAdapter);


		Bundle b=getArguments();
		if(b!=null){
			newlist=(ArrayList<FriendInfo>) b.getSerializable("newlist");
			commonAdapter.setData(newlist);
			commonAdapter.notifyDataSetInvalidated();
		}



		return _layout;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
			case R.id.tv_back:
				FragmentController.getInstance().chgFragment("back");
				break;
			// The current user's own id is stored under "curfriend" in the global map before
			// InviteByPhoneFragment opens.
			case R.id.iv_add_friend:
				long p = HostInterfaceManager.getHostApplicationItf().get_me().getId();
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", p);
				FragmentController.getInstance().chgFragment(InviteByPhoneFragment.class.getName());
				break;
			default:
				break;
		}
	}
	@Override
	public String getRealName() {
		return "SubInvite3";
	}
}
