/*
 * Shows the user's contacts in a list with one switch per row; a row is on when the contact is in
 * a JSON list kept in preferences under the current user's id followed by "emlst". Each time the
 * fragment is shown, updateListView asks the server for the friend list. relationhandler merges
 * online states, may put a made-up service contact first, refreshes the stored entries and
 * replaces friendInfos. initData then rebuilds mlist: stored contacts come first as rows that are
 * on, then eligible contacts not yet stored as rows that are off. Tapping a row edits the stored
 * list and calls initData again, so each switch follows the stored data, not the tap.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugin.substitute.entity.EmergentFriendBean;
import com.renbenix.plugin.substitute.entity.OneKeyButtonBean;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SubOneKeyButtonFragment extends BaseFragment {
	private View _layout;
	private Context context;

	private ImageView iv_back;


	/**
	 * Adapter built in findView over mlist; initData refreshes it after each rebuild.
	 */
	private BaseListAdapter<OneKeyButtonBean> mAdapter;

	private ListView my_listview;
	/**
	 * Backing list shared with mAdapter; initData clears it and refills it in place.
	 */
	private List<OneKeyButtonBean> mlist = new ArrayList<OneKeyButtonBean>();

	/**
	 * Only relationhandler fills this list, and initData reads it to choose which contacts get
	 * rows.
	 */
	private List<FriendInfo> friendInfos = new ArrayList<>(); // 联系人全部

	/**
	 * Only inflates the layout and wires the views. No data loads here; the list fills when onShow
	 * triggers the server request.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_layout = inflater.inflate(R.layout.fragment_subonekeybutton, container, false);
		context = HostInterfaceManager.getHostApplicationItf().getApplication();
		findView();
		fillView();
		return _layout;
	}

	@Override
	public String getRealName() {
		return "SubOnekeyButton";
	}

	private void findView() {
		iv_back = (ImageView) _layout.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mClickListener);

		// Both this text view and iv_back send the same "back" command to FragmentController.
		TextView tvBack = (TextView) V.f(_layout, R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentController.getInstance().chgFragment("back");

			}
		});

		my_listview = (ListView) V.f(_layout, R.id.my_listview);

		mAdapter = new BaseListAdapter<OneKeyButtonBean>(getOwner(),
				mlist, R.layout.item_list_onekeybutton) {
			@Override
			public void convert(ViewHolder helper, OneKeyButtonBean item) {

				ImageView iv_contact = (ImageView) helper.getView(R.id.iv_contact);
				TextView tv_name = (TextView) helper.getView(R.id.tv_name);
				SwitchView sv_okb = (SwitchView) helper.getView(R.id.sv_okb);
				View ll_okb = helper.getView(R.id.ll_okb);

				AvatarImageLoader.loadFriendOnlinePhoto(iv_contact, item.getFriendInfo());
				// The display name falls back from alias to user name to phone number, taking the
				// first one that is not null.
				tv_name.setText(item.getFriendInfo().getFriend_alias_name() != null? item.getFriendInfo().getFriend_alias_name():(item.getFriendInfo().getUser_name() != null ? item.getFriendInfo().getUser_name() : item.getFriendInfo().getUser_tel()) );

				// Brings the recycled switch in line with the item. A state of 4 is handled as on,
				// so it is turned off when the item is not stored. Any other state is turned on
				// when the item is stored.
				if(sv_okb .getState() == 4){
					if(item.isIsokb() != false){

					}else {
						sv_okb.setState(false);
					}}else{
					if(item.isIsokb() != false){

						sv_okb.setState(true);
					}else {

					}}

				// The tap never flips the switch itself. It edits the stored list, and initData's
				// notifyDataSetChanged runs convert again, which sets the switch from isIsokb.
				ll_okb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sv_okb .getState() == 4){
							String emlst =  PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId()+ "emlst","");
							if (null == emlst || emlst.equals(""))
								return;
							List<EmergentFriendBean> emlst2 = JsonUtils.jsonToList(emlst ,new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>(){}.getType());
							// The stored list must keep at least one entry. With one entry left,
							// turning it off only shows a toast.
							if(emlst2.size()<=1){
								HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.musthaveone));
								return;
							}

							// With no break, the last matching entry is the one removed.
							EmergentFriendBean emItem = null;
							for (EmergentFriendBean emf: emlst2){

								if (emf.getFriendId() == item.getFriendInfo().getFriend_id()){

									emItem = emf;

								}
							}
							if(emItem!= null)
								emlst2.remove(emItem);

							PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId()+ "emlst", JsonUtils.objectToJson(emlst2));
							initData();
						}else {
							// A null parse result is treated as an empty list, so the first
							// contact switched on starts a new list.
							List<EmergentFriendBean> emlst = JsonUtils.jsonToList(PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId()+ "emlst",""),new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>(){}.getType());
							if ( emlst == null)
								 emlst = new ArrayList<>();

							EmergentFriendBean em = new EmergentFriendBean();
							em.setFriendId(item.getFriendInfo().getFriend_id());
							em.setFriendInfo(item.getFriendInfo());
							// The entry is flagged as the service one only for the made-up contact
							// relationhandler creates (friend_id -2) and only when its phone
							// equals the user's service provider flag as text.
							if (item.getFriendInfo().getFriend_id() == Long.valueOf("-2") && item.getFriendInfo().getUser_tel().equals(""+HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag())){
								em.setService(true);
							}else
								em.setService(false);
							emlst.add(em);
							PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId()+"emlst", JsonUtils.objectToJson(emlst));
						initData();
						}
					}
				});
			}
		};

		my_listview.setAdapter(mAdapter);

	}

	/**
	 * Rebuilds the rows from the stored list and friendInfos, and writes the pruned stored list
	 * back before building rows.
	 */
	private void initData(){
		mlist.clear();
		List<EmergentFriendBean> emlst = JsonUtils.jsonToList(PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId()+ "emlst",""),new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>(){}.getType());
		for (FriendInfo f_item:friendInfos){

			// Stored entries whose contact has 50 in the low six bits of friend_flag are dropped.
			// For example, flag 114 gives 114 & 0x3F = 50. Only the first matching entry is
			// removed for each such contact.
			if((f_item.getFriend_flag() & 0x3F) == 50) {
				EmergentFriendBean emItem = null;
				for (EmergentFriendBean emf: emlst){
					if (emf.getFriendId() == f_item.getFriend_id()){

						emItem = emf;
						break;
					}
				}
				if(emItem!= null)
					emlst.remove(emItem);
			}
		}
		PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId()+"emlst",JsonUtils.objectToJson(emlst));
		if(emlst != null && emlst.size() > 0) {
			for (EmergentFriendBean emlst_item : emlst) {
				OneKeyButtonBean btn_item = new OneKeyButtonBean();
				btn_item.setFriendInfo(emlst_item.getFriendInfo());
				btn_item.setIsokb(true);
				mlist.add(btn_item);
			}
		}

		for (FriendInfo f_item:friendInfos){
			boolean hasF = f_item.getFriend_id() == 0;

			// Only contacts whose friend_flag has 10 or 11 in its low six bits are offered; e.g.
			// flag 74 gives 74 & 0x3F = 10. A contact with friend_id 0 is always skipped.
			if((f_item.getFriend_flag() & 0x3F) == 10 ||(f_item.getFriend_flag() & 0x3F) == 11) {
				for (OneKeyButtonBean btn_item : mlist) {
					// Skips contacts already added from the stored list, so a stored contact never
					// gets a second row that is off.
					if ((btn_item.getFriendInfo().getFriend_id() == f_item.getFriend_id()) || f_item.getFriend_id() == 0) {
						hasF = true;
						break;
					}
				}
				if (!hasF){
				OneKeyButtonBean btn_item = new OneKeyButtonBean();
				btn_item.setFriendInfo(f_item);
				btn_item.setIsokb(false);
				mlist.add(btn_item);}
			}
		}
		// mlist is handed to the adapter again, then notified so every visible row runs convert.
		mAdapter.setData(mlist);
		mAdapter.notifyDataSetChanged();
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.iv_back://return
					FragmentController.getInstance().chgFragment("back");
					break;
			}
		}
	};


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void fillView() {
	}

	/**
	 * Requests a fresh friend list every time the fragment is shown, not just once.
	 */
	@Override
	public void onShow() {
		super.onShow();
		updateListView();
	}

	/**
	 * The reply comes later through relationhandler. An exception from c2s_cmd is only printed,
	 * which leaves the list as it was.
	 */
	public void updateListView() {
		HostInterfaceManager.getHostApplicationItf().addlog("update relation");
		try {
			HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, relationhandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	ResultCallback relationhandler = new ResultCallback() {
		@Override
		public void processMessage(String json) {
			// Online states are copied from the host's cached friend list, matched by friend_id.
			final List<FriendInfo> fs = HostInterfaceManager.getHostApplicationItf().get_friendList();
			if(json == null) {
				Log.w("sub", "\u66f4\u65b0\u8054\u7cfb\u4eba\u6210\u529f");
				return;
			}
			FriendListResult ret = JsonUtils.jsonToBean(json, FriendListResult.class);
			List<FriendInfo> tmp_f = ret.getFriendlst();
			if (tmp_f == null)
				tmp_f = new ArrayList<>();
			List<FriendInfo> target = new ArrayList<>();
			// 决定是否拼接服务联系人
			if (!PreferenceUtil.getInstance().getString("noneedKF","0").equals("1")) {
				// The made-up service contact is added only when the user exists and has bind_type
				// 1. It gets friend_id -2, friend_flag 10 so initData offers it, and the user's
				// own phone number.
				if ((HostInterfaceManager.getHostApplicationItf().get_me() != null) && (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1)) {
					List<FriendInfo> serviceList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
					FriendInfo f = new FriendInfo();
					f.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
					f.setUser_online(2);
					f.setFriend_flag(10);
					f.setUser_type(1);
					f.setUser_name(ResourceStrings.getString(R.string.agency_service));
					f.setFriend_id(-2L);
					tmp_f.add(0, f);
					// When agencyService holds any entry, the first one's name and photo replace
					// the defaults. The customer-service suffix is added only for a language that
					// is not English.
					if((serviceList!=null) && (serviceList.size() > 0)) {
						if(CommonUtils.isEnLanguage()){
							tmp_f.get(0).setUser_name(serviceList.get(0).getUser_name());
						}else{
							tmp_f.get(0).setUser_name(serviceList.get(0).getUser_name() + ResourceStrings.getString(R.string.customer_service));
						}
						tmp_f.get(0).setUser_photo(serviceList.get(0).getUser_photo());

					}
				}
			}

			List<EmergentFriendBean> emlst = JsonUtils.jsonToList(PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId()+ "emlst",""),new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>(){}.getType());
			if ( emlst == null)
				emlst = new ArrayList<>();
			List<FriendInfo> nkf = new ArrayList<>();
			if ((tmp_f!=null) && (tmp_f.size() > 0)) {
				for (FriendInfo f_item : tmp_f) {
					for (FriendInfo f : fs) {
						if (f.getFriend_id() == f_item.getFriend_id()) {
							f_item.setUser_online(f.getUser_online());
							break;
						}
					}

					// A service-type contact whose phone equals the user's service provider flag
					// is always set to online state 2.
					if (f_item.getUser_type() == 1 && String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(f_item.getUser_tel())) {
						f_item.setUser_online(2);

					} else if (f_item.getTopic_tome() != null && !f_item.getTopic_tome().isEmpty()) {
						CheckOLNotification n = new CheckOLNotification();
						n.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
						n.setNotify_type(1012);
						n.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
						n.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
						n.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
						// dev_status is set only when the Bluetooth connection state is 3.
						if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
							n.setDev_status("xjb");
						}
						HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(f_item.getTopic_tome(), n);
						HostInterfaceManager.getHostApplicationItf().addOfflineList(f_item.getFriend_id() + "");

					} else {
						f_item.setUser_online(1);
					}
					// Every contact lands in target. Those with 10 or 11 in the low six bits of
					// friend_flag go to the front when their phone matches the user's and
					// user_type is 1 or 4. The made-up service contact (type 1, flag 10, the
					// user's phone) therefore ends up first.
					if (((f_item.getFriend_flag() & 0x3f) != 10) && ((f_item.getFriend_flag() & 0x3f) != 11))
						target.add(f_item);
					else {
						if ((f_item.getUser_tel() != null) && (f_item.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) && (f_item.getUser_type() == 1 || f_item.getUser_type() == 4)) {
							nkf.add(0, f_item);
							target.add(0, f_item);
						} else {
							nkf.add(f_item);
							target.add(f_item);
						}
					}

			// Stored entries take the latest FriendInfo of the matching contact, so stored names,
			// photos and online states stay current. The list is written back after each contact.
			for (EmergentFriendBean em :emlst){
						if (em.getFriendId() == f_item.getFriend_id())
							em.setFriendInfo(f_item);
			}
					PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(emlst));


			}

		}

			// friendInfos is replaced only after a reply parses, then initData rebuilds the rows
			// from it.
			friendInfos.clear();
			friendInfos.addAll(target);
			initData();
			Log.w("sub", "\u66f4\u65b0\u8054\u7cfb\u4eba\u6210\u529f");
		}

		@Override
		public void onError(int errorCode) {
			Log.e("sub","GET_FRIEND_URL:"+errorCode);
		}

	};

}
