/*
 * Builds a settings screen for a friend's remote device, covering up to three emergency contacts,
 * an abnormal-alert time window, an auto-answer ring switch with its seconds count, and a
 * no-disturb time window. initView wires the pickers and switches, then sends the friend a
 * notification of type 1019. applyRemoteSetting takes a received RemoteEcpNotification, keeps it
 * in remoteSettingNotification and fills the views on the UI thread. The save button runs
 * saveAndSend, which calls collectChanges to copy view state into that same stored object and
 * sends it with type 1021 only when something differs. Contact data sits in static fields so the
 * static addEcp and changeECPName can update it without an instance, but refreshEcpList needs
 * initEcpSection to have run first.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.NoDisturbModeInfo;
import com.renbenix.plugin.substitute.base.FriendBaseFragment;
import com.renbenix.plugin.substitute.base.ModifyEcpNameFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.NumberSwitchView;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.NumberUtil;
import com.renbenix.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RemoteSettingFragment extends FriendBaseFragment {
	RelativeLayout infraredLayout, abnormalIntervalLayout;
	LinearLayout noXjbLayout, abnormalIntervalPanel;
	TextView noDisturbIntervalText, xjbText, ringNumText, abnormalIntervalText;
	/**
	 * Static so that the static refreshEcpList can reach it; it holds the list view from the most
	 * recent initEcpSection call.
	 */
	private static ListView ecpListView;
	private ImageView addEcpButton;
	private static TextView ecpCountView;
	/**
	 * Format string with one integer placeholder, always filled with ecpList.size().
	 */
	private static String ecpCountFormat;
	private static BaseListAdapter<EmergencyContactsInfo> ecpAdapter;
	/**
	 * Set by every add, rename or removal of a contact; collectChanges counts it as a change, and
	 * only a successful send in saveAndSend clears it.
	 */
	private static boolean ecpChanged;
	private View infraredTopLine, infraredMidLine;
	SwitchView abnormalSwitch, ringSwitch;
	private SwitchView noDisturbSwitch;
	private LinearLayout noDisturbIntervalLayout;
	NoDisturbModeInfo noDisturbInfo;

	/**
	 * Null until applyRemoteSetting runs, and saveAndSend does nothing while it is null;
	 * collectChanges edits this object in place and casts it to RemoteSettingNotification.
	 */
	RemoteEcpNotification remoteSettingNotification;
	/**
	 * Assigned by collectChanges and read right afterwards by saveAndSend, so it must not be used
	 * before collectChanges has run.
	 */
	ExceptionRemind exceptionRemind;
	NumberSwitchView secondsPicker;

	/**
	 * Shared contact list; applyRemoteSetting swaps in the received list, so other code must not
	 * hold on to an old reference.
	 */
	public static List<EmergencyContactsInfo> ecpList = new ArrayList<>();
	private ActionSheetDialog actionSheet;
	/**
	 * Contact of the row last tapped; the action sheet items act on this value.
	 */
	private EmergencyContactsInfo selectedEcp;

	/**
	 * ecpIdx indexes ecpList, as passed on by actionSheetListener under "position"; an index
	 * outside the list throws IndexOutOfBoundsException before anything is marked changed.
	 */
	public static void changeECPName(int ecpIdx, String newName) {
		ecpList.get(ecpIdx).setECName(newName);
		ecpChanged = true;
		refreshEcpList();
	}

	/**
	 * Rejects an empty number, a fourth contact and a number already present, each with a toast;
	 * for example, with three contacts stored any further call only shows the limit toast.
	 */
	public static void addEcp(String name, String number) {
		if (TextUtils.isEmpty(number)) {
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.add_ecp_number_empty));
			return;
		}
		if (ecpList != null) {
			if (ecpList.size() < 3) {
				if (ecpList.size() != 0) {
					for (EmergencyContactsInfo ecpInfo : ecpList) {
						// Match is exact string equality, so the same number written with
						// different spacing or a country prefix counts as a new contact.
						if (ecpInfo.getECNumber().equals(number)) {
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.add_ecp_exit));
							return;
						}
					}
				}
				ecpChanged = true;
				ecpList.add(new EmergencyContactsInfo(name, number));
				refreshEcpList();
			} else
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.add_ecp_count_max));
		}
	}

	/**
	 * An empty or null list makes this a no-op; with one entry the list is cleared whatever
	 * contact is passed, otherwise List.remove drops the first element equal to ecp.
	 */
	private void removeEcp(EmergencyContactsInfo ecp) {
		if (ecpList != null && ecpList.size() > 0) {
			if (ecpList.size() == 1) {
				ecpList.clear();
			} else {
				ecpList.remove(ecp);
			}
			ecpChanged = true;
			refreshEcpList();
		}
	}

	/**
	 * Binds the contact views, shows the current count and builds the shared adapter;
	 * refreshEcpList, addEcp, changeECPName and removeEcp all depend on the fields set here.
	 */
	private void initEcpSection(View root) {
		addEcpButton = (ImageView) root.findViewById(R.id.iv_master_remotesetting_add_ecp);
		ecpCountView = (TextView) root.findViewById(R.id.tv_ecp_count);
		LinearLayout llAddEcp = (LinearLayout) root.findViewById(R.id.ll_add_ecp);
		ecpCountFormat = ResourceStrings.getString(R.string.add_ecp_count);
		ecpCountView.setText(String.format(ecpCountFormat, ecpList.size()));

		ecpListView = (ListView) root.findViewById(R.id.add_ecp_list);

		addEcpButton.setOnClickListener(new OnlyClickListener() {
			@Override
			protected void onlyClick(View mView) {
				FragmentController.getInstance().chgFragment(AddEcpFragment.class.getName());
			}
		});

		// Item order here fixes the positions handled in actionSheetListener: 0 edits the remark,
		// 1 deletes the contact.
		actionSheet = new ActionSheetDialog(null,null,ResourceStrings.getString(R.string.cancel_), new String[]{
				ResourceStrings.getString(R.string.update_remark), ResourceStrings.getString(R.string.delete_ecp)
		}, null, FragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet, actionSheetListener);

		// Adapter starts on the current ecpList; refreshEcpList hands it the list again after the
		// list reference is replaced.
		ecpAdapter = new BaseListAdapter<EmergencyContactsInfo>(FragmentController.getInstance().getOwner(), ecpList, R.layout.item_ecp) {
			@Override
			public void convert(ViewHolder holder, final EmergencyContactsInfo data) {
				if (data != null) {
					TextView ecpName = (TextView) holder.getView(R.id.tv_ecp_name);
					TextView ecpNumber = (TextView) holder.getView(R.id.tv_ecp_number);
					ImageView ivMore = (ImageView)holder.getView(R.id.iv_ecp_more);
					ecpName.setText(data.getECName());
					ecpNumber.setText(data.getECNumber());

					// A row click records that row's contact in selectedEcp before showing the
					// sheet, so the sheet always acts on the last tapped row.
					holder.getConvertView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedEcp = data;
							if (actionSheet != null) actionSheet.show();
						}
					});
				}
			}
		};
		ecpListView.setAdapter(ecpAdapter);
	}

	/**
	 * Position 0 opens ModifyEcpNameFragment with the contact's name and its current index;
	 * position 1 removes it; the sheet is dismissed whatever was chosen.
	 */
	ItemClickListener actionSheetListener = new ItemClickListener() {
		@Override
		public void onItemClick(Object data, int position) {
			switch (position) {
				case 0:
					Bundle bundle = new Bundle();
					bundle.putString("name", selectedEcp.getECName());
					// indexOf runs at click time and yields -1 when no element of the current list
					// equals selectedEcp.
					bundle.putInt("position", ecpList.indexOf(selectedEcp));
					FragmentController.getInstance().chgFragment(ModifyEcpNameFragment.class.getName(), bundle);
					break;
				case 1:
					if (selectedEcp != null) removeEcp(selectedEcp);
					break;
			}
			actionSheet.dismiss();
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_master_remotesetting, container, false);

		noDisturbIntervalLayout = (LinearLayout) V.f(root, R.id.ll_master_no_disturb_interval);
		noDisturbSwitch = (SwitchView) V.f(root, R.id.sv_no_disturb_mode);
		noDisturbBeginHourPicker = (NumberSwitchView) V.f(root, R.id.nsv_master_no_disturb_begin);
		noDisturbEndHourPicker = (NumberSwitchView) V.f(root, R.id.nsv_master_no_disturb_end);
		noDisturbBeginMinutePicker = (NumberSwitchView) V.f(root, R.id.nsv_master_no_disturb_begin_m);
		noDisturbEndMinutePicker = (NumberSwitchView) V.f(root, R.id.nsv_master_no_disturb_end_m);
		noDisturbIntervalText = (TextView) V.f(root, R.id.tv_master_no_disturb_interval_txt);

		// Without a friend the screen navigates back and returns a root that has only the
		// no-disturb views bound.
		if (friendInfo == null) {
			FragmentController.getInstance().chgFragment("back");
			return root;
		}
		secondsPicker = (NumberSwitchView) root.findViewById(R.id.nsv_master_remotesetting_sec);

		List<String> mData = new ArrayList<>();
		// Seconds labels run from 1 to 13, each number followed by the seconds string.
		for (int i = 1; i < 14; i++) {
			mData.add(i + ResourceStrings.getString(R.string.second));
		}
		secondsPicker.setData(mData);

		ImageView ivBack = (ImageView) root.findViewById(R.id.iv_back);
		TextView tvSave = (TextView) root.findViewById(R.id.tv_save);

		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndSend();
			}

		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});

		noXjbLayout = (LinearLayout) root.findViewById(R.id.ll_master_remotesetting_noxjb);
		xjbText = (TextView) root.findViewById(R.id.tv_master_remotesetting_xjb);
		xjbText.setVisibility(View.GONE);

		infraredTopLine = root.findViewById(R.id.line_remote_settting_top);
		infraredMidLine = root.findViewById(R.id.line_remote_settting_mid);

		initEcpSection(root);

		abnormalSwitch = (SwitchView) root.findViewById(R.id.sv_master_remotesetting_abnormal_enable);
		infraredLayout = (RelativeLayout) root.findViewById(R.id.rl_master_remotesetting_abnormal);
		abnormalIntervalLayout = (RelativeLayout) root.findViewById(R.id.rl_master_abnormalsetting_interval);
		abnormalIntervalPanel = (LinearLayout) root.findViewById(R.id.ll_master_abnormalsetting_interval);

		abnormalIntervalText = (TextView) root.findViewById(R.id.tv_master_remotesetting_abnormal_interval_txt);
		abnormalBeginHourPicker = (NumberSwitchView) root.findViewById(R.id.nsv_master_abnormalsetting_begin);
		abnormalBeginMinutePicker = (NumberSwitchView) root.findViewById(R.id.nsv_master_abnormalsetting_begin_m);
		List<String> abnormalBeginHourStrList = new ArrayList<>();
		List<String> abnormalBeginMinuteStrList = new ArrayList<>();

		// Hour labels are "00" to "23" followed by the point string, minute labels "00" to "59"
		// followed by the minute string; the listeners below turn them into "HH:mm" by replacing
		// the point suffix with ":" and removing the minute suffix.
		for (int i = 0; i < 24; i++) {
			String abnormalBeginHourStr = String.format("%02d", i) + ResourceStrings.getString(R.string.point);
			abnormalBeginHourStrList.add(abnormalBeginHourStr);
		}
		for (int i = 0; i < 60; i++) {
			String abnormalBeginMinuteStr = String.format("%02d", i) + ResourceStrings.getString(R.string.minute);
			abnormalBeginMinuteStrList.add(abnormalBeginMinuteStr);
		}

		// Each of the four listeners combines its new value with the other three pickers' current
		// selection, so "05" plus point and "30" plus minute give "05:30 - ..."; the end pickers
		// read here are only assigned further down, when the listeners run.
		abnormalBeginHourPicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				abnormalIntervalText.setText(string.replace(ResourceStrings.getString(R.string.point), ":")
						+ abnormalBeginMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "") + " - "
						+ abnormalEndHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ abnormalEndMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), ""));
			}
		});
		abnormalBeginMinutePicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				abnormalIntervalText.setText(abnormalBeginHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ string.replace(ResourceStrings.getString(R.string.minute), "") + " - "
						+ abnormalEndHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ abnormalEndMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), ""));
			}
		});

		abnormalBeginHourPicker.setData(abnormalBeginHourStrList);
		abnormalBeginMinutePicker.setData(abnormalBeginMinuteStrList);

		abnormalEndHourPicker = (NumberSwitchView) root.findViewById(R.id.nsv_master_abnormalsetting_end);
		abnormalEndMinutePicker = (NumberSwitchView) root.findViewById(R.id.nsv_master_abnormalsetting_end_m);
		List<String> abnormalEndHourStrList = new ArrayList<>();
		List<String> abnormalEndMinuteStrList = new ArrayList<>();

		for (int i = 0; i < 24; i++) {
			String abnormalEndHourStr = String.format("%02d", i) + ResourceStrings.getString(R.string.point);
			abnormalEndHourStrList.add(abnormalEndHourStr);
		}
		for (int i = 0; i < 60; i++) {
			String abnormalEndMinuteStr = String.format("%02d", i) + ResourceStrings.getString(R.string.minute);
			abnormalEndMinuteStrList.add(abnormalEndMinuteStr);
		}

		abnormalEndHourPicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				abnormalIntervalText.setText(abnormalBeginHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ abnormalBeginMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "") + " - "
						+ string.replace(ResourceStrings.getString(R.string.point), ":")
						+ abnormalEndMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), ""));
			}
		});
		abnormalEndMinutePicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				abnormalIntervalText.setText(abnormalBeginHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ abnormalBeginMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "") + " - "
						+ abnormalEndHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ string.replace(ResourceStrings.getString(R.string.minute), ""));
			}
		});
		abnormalEndHourPicker.setData(abnormalEndHourStrList);
		abnormalEndMinutePicker.setData(abnormalEndMinuteStrList);

		ringSwitch = (SwitchView) root.findViewById(R.id.sv_master_remotesetting_ring);
		ringNumText = (TextView) root.findViewById(R.id.tv_master_remotesetting_ringnum);
		ringNumText.setVisibility(View.GONE);
		// Default alert window of 05 to 08 hours until remote values arrive; applyRemoteSetting
		// reuses these defaults when both remote times are zero.
		abnormalBeginHourPicker.setSelected("05" + ResourceStrings.getString(R.string.point));
		abnormalEndHourPicker.setSelected("08" + ResourceStrings.getString(R.string.point));
		// Ring text and picker labels swap "Sec" and "s" in both directions, here, in the seconds
		// listener and in applyRemoteSetting, so the two stay comparable.
		secondsPicker.setSelected((ringNumText.getText().toString()).replace("Sec", "s"));

		RelativeLayout rlAutoRingTime = (RelativeLayout) root.findViewById(R.id.rl_master_remotesetting_ring);
		// Seconds picker and alert interval panel are shown one at a time; the interval row click
		// does the reverse.
		rlAutoRingTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				secondsPicker.setVisibility(View.VISIBLE);
				abnormalIntervalPanel.setVisibility(View.GONE);
			}
		});

		// Both handlers hide the two panels and set the switch state explicitly, since
		// collectChanges later reads it through getState.
		ringSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOff() {
				abnormalIntervalPanel.setVisibility(View.GONE);
				secondsPicker.setVisibility(View.GONE);
				ringSwitch.setState(false);
			}

			@Override
			public void toggleToOn() {
				abnormalIntervalPanel.setVisibility(View.GONE);
				secondsPicker.setVisibility(View.GONE);
				ringSwitch.setState(true);
			}
		});
		secondsPicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				String str = string.replace("s", "Sec");
				ringNumText.setText(str);
			}
		});
		// Starting visibility: both panels hidden, the noXjb layout hidden and xjbText shown.
		secondsPicker.setVisibility(View.GONE);
		abnormalIntervalPanel.setVisibility(View.GONE);
		noXjbLayout.setVisibility(View.GONE);
		xjbText.setVisibility(View.VISIBLE);

		abnormalIntervalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abnormalIntervalPanel.setVisibility(View.VISIBLE);
				secondsPicker.setVisibility(View.GONE);
			}
		});
		// Unlike the ring switch, this switch also shows or hides the interval row itself.
		abnormalSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOff() {
				abnormalIntervalPanel.setVisibility(View.GONE);
				secondsPicker.setVisibility(View.GONE);
				abnormalIntervalLayout.setVisibility(View.GONE);
				abnormalSwitch.setState(false);
			}

			@Override
			public void toggleToOn() {
				abnormalIntervalPanel.setVisibility(View.GONE);
				secondsPicker.setVisibility(View.GONE);
				abnormalIntervalLayout.setVisibility(View.VISIBLE);
				abnormalSwitch.setState(true);
			}
		});
		// switch state 4 is the "on" state
		if (abnormalSwitch.getState() == 4) {
			abnormalIntervalLayout.setVisibility(View.VISIBLE);
		} else {
			abnormalIntervalLayout.setVisibility(View.GONE);
		}
		/* 免打扰模式 */

		List<String> noDisturbBeginHourStrList = new ArrayList<>();
		List<String> noDisturbBeginMinuteStrList = new ArrayList<>();
		// Same hour and minute label format as the alert pickers, which collectChanges relies on
		// when it rebuilds the no-disturb start and end strings.
		for (int i = 0; i < 24; i++) {
			String abnormalBeginHourStr = String.format("%02d", i) + ResourceStrings.getString(R.string.point);
			noDisturbBeginHourStrList.add(abnormalBeginHourStr);
		}
		for (int i = 0; i < 60; i++) {
			String abnormalBeginMinuteStr = String.format("%02d", i) + ResourceStrings.getString(R.string.minute);
			noDisturbBeginMinuteStrList.add(abnormalBeginMinuteStr);
		}
		noDisturbBeginHourPicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				noDisturbIntervalText.setText(string.replace(ResourceStrings.getString(R.string.point), ":")
						+ noDisturbBeginMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "") + " - "
						+ noDisturbEndHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ noDisturbEndMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), ""));
			}
		});
		noDisturbBeginMinutePicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				noDisturbIntervalText.setText(noDisturbBeginHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ string.replace(ResourceStrings.getString(R.string.minute), "") + " - "
						+ noDisturbEndHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ noDisturbEndMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), ""));
			}
		});
		noDisturbBeginHourPicker.setData(noDisturbBeginHourStrList);
		noDisturbBeginMinutePicker.setData(noDisturbBeginMinuteStrList);

		List<String> noDisturbEndHourStrList = new ArrayList<>();
		List<String> noDisturbEndMinuteStrList = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			String abnormalEndHourStr = String.format("%02d", i) + ResourceStrings.getString(R.string.point);
			noDisturbEndHourStrList.add(abnormalEndHourStr);
		}
		for (int i = 0; i < 60; i++) {
			String abnormalEndMinuteStr = String.format("%02d", i) + ResourceStrings.getString(R.string.minute);
			noDisturbEndMinuteStrList.add(abnormalEndMinuteStr);
		}

		noDisturbEndHourPicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				noDisturbIntervalText.setText(noDisturbBeginHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ noDisturbBeginMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "") + " - "
						+ string.replace(ResourceStrings.getString(R.string.point), ":")
						+ noDisturbEndMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), ""));
			}
		});
		noDisturbEndMinutePicker.setOnSelectListener(new NumberSwitchView.OnSelectListener() {
			@Override
			public void onSelect(String string) {
				noDisturbIntervalText.setText(noDisturbBeginHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ noDisturbBeginMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "") + " - "
						+ noDisturbEndHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
						+ string.replace(ResourceStrings.getString(R.string.minute), ""));
			}
		});
		noDisturbEndHourPicker.setData(noDisturbEndHourStrList);
		noDisturbEndMinutePicker.setData(noDisturbEndMinuteStrList);

		// Only shows or hides the no-disturb interval layout; the times themselves are read from
		// the pickers at save time.
		noDisturbSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOff() {
				noDisturbSwitch.setState(false);
				noDisturbIntervalLayout.setVisibility(View.GONE);
			}

			@Override
			public void toggleToOn() {
				noDisturbSwitch.setState(true);
				noDisturbIntervalLayout.setVisibility(View.VISIBLE);
			}
		});

		FragmentSwitcher.showFragment("");
		// ask the remote side for its current settings
		Notification noti = new Notification();
		noti.setNotify_type(1019);
		C2CMethod.send("" + friendInfo.getFriend_id(), noti);
		return root;
	}

	/**
	 * Handles a picked contact for request code 0 when the result code is -1, the value of
	 * Activity.RESULT_OK; the contact's name and _ID come from the returned URI.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == -1) {
				// data 中返回被选中联系人信息
				ContentResolver reContentResolverol = FragmentController.getInstance().getOwner().getContentResolver();
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = FragmentController.getInstance().getOwner().managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				// 取得联系人姓名
				final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				// 取得电话号码
				String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// Gets every phone row for that contact ID; the array below is sized to the row
				// count so each row fills one slot.
				Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ContactId}, null);

				int numbers = phone.getCount();
				final String[] number = new String[numbers];
				int i = 0;
				while (phone.moveToNext()) {
					number[i] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					i++;
				}
				phone.close();

				// With no numbers nothing is added; one number is added directly; several are
				// offered in a single-choice dialog with the first preselected.
				if (numbers > 0) {
					if (numbers == 1) {
						addEcp(name, number[0]);
					} else {
						// Choosing an entry adds it and closes the dialog; addEcp still enforces
						// the empty, duplicate and three-contact rules.
						new AlertDialog.Builder(getOwner()).setSingleChoiceItems(number, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								addEcp(name, number[which]);
								dialog.dismiss();
							}
						}).create().show();
					}
				}
			}
		}
	}

	/**
	 * All eight pickers are assigned in initView and read again by applyRemoteSetting and
	 * collectChanges.
	 */
	NumberSwitchView abnormalBeginHourPicker;
	NumberSwitchView abnormalBeginMinutePicker;
	NumberSwitchView abnormalEndHourPicker;
	NumberSwitchView abnormalEndMinutePicker;
	NumberSwitchView noDisturbBeginHourPicker;
	NumberSwitchView noDisturbBeginMinutePicker;
	NumberSwitchView noDisturbEndHourPicker;
	NumberSwitchView noDisturbEndMinutePicker;

	/**
	 * Set by collectChanges when the no-disturb start equals the end; saveAndSend uses it to
	 * choose which toast to show when nothing is sent.
	 */
	boolean timeInvalid = false;

	/**
	 * 处理回调的配置要放在这里设置
	 */
	public void applyRemoteSetting(final RemoteEcpNotification notification) {
		// All work is posted to the UI thread because it touches views; a null notification is
		// ignored.
		getOwner().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (notification == null)
					return;
				if (notification.getListEcp() != null) {
					// Replaces the static list reference with the received one; the count view is
					// updated only for a non-empty list, otherwise it keeps its earlier state.
					ecpList = notification.getListEcp();
					if (ecpList.size() > 0) {
						ecpCountView.setText(String.format(ecpCountFormat, ecpList.size()));
						ecpCountView.setVisibility(View.VISIBLE);
					}
					refreshEcpList();
				}

				if (notification.isHasInfrared()) {
					infraredLayout.setVisibility(View.VISIBLE);
					infraredTopLine.setVisibility(View.VISIBLE);
					infraredMidLine.setVisibility(View.VISIBLE);
				} else {
					infraredLayout.setVisibility(View.GONE);
					infraredTopLine.setVisibility(View.GONE);
					infraredMidLine.setVisibility(View.GONE);
				}

				// Kept so collectChanges can later compare the views against these received values
				// and write changes into the same object.
				remoteSettingNotification = notification;

				// A missing exception object is replaced by a new one, as collectChanges also does.
				if (((RemoteSettingNotification) remoteSettingNotification).getExceptionObj() == null)
					((RemoteSettingNotification) remoteSettingNotification).setExceptionObj(new ExceptionRemind());
				// Mirrors the switch's own toggle handlers: panels hidden, the interval row shown
				// only when the alert is open.
				if (NumberUtil.numberToBoolean(((RemoteSettingNotification) remoteSettingNotification).getExceptionObj().getIsOpen())) {
					abnormalIntervalPanel.setVisibility(View.GONE);
					secondsPicker.setVisibility(View.GONE);
					abnormalIntervalLayout.setVisibility(View.VISIBLE);
					abnormalSwitch.setState(true);
				} else {
					abnormalIntervalPanel.setVisibility(View.GONE);
					secondsPicker.setVisibility(View.GONE);
					abnormalIntervalLayout.setVisibility(View.GONE);
					abnormalSwitch.setState(false);
				}

				if (NumberUtil.numberToBoolean(((RemoteSettingNotification) notification).isbCallringring())) {
					ringSwitch.setState(true);
				} else {
					ringSwitch.setState(false);
				}
				ringNumText.setVisibility(View.VISIBLE);
				// Text is the auto-answer count plus the seconds string, and the seconds picker is
				// then selected from that text after swapping "Sec" for "s".
				ringNumText.setText(((RemoteSettingNotification) notification).getiAutoAnswerNum() + ResourceStrings.getString(R.string.pickerview_seconds));
				secondsPicker.setSelected((ringNumText.getText().toString()).replace("Sec", "s"));

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				SimpleDateFormat sdfh = new SimpleDateFormat("HH" + ResourceStrings.getString(R.string.point));
				SimpleDateFormat sdfm = new SimpleDateFormat("mm" + ResourceStrings.getString(R.string.minute));
				// Times arrive in seconds and are scaled to milliseconds in long arithmetic; a
				// start of 75600 becomes 75,600,000 ms, which these formats show as 21:00 in a UTC
				// default zone.
				long abnormalIntervalBegin = ((RemoteSettingNotification) notification).getExceptionObj().getStartTime() * 1000L;
				long abnormalIntervalEnd = ((RemoteSettingNotification) notification).getExceptionObj().getEndTime() * 1000L;

				// Zero for both times means no window is set, so the screen keeps its default 05
				// to 08 hours.
				if (abnormalIntervalBegin == 0 && abnormalIntervalEnd == 0) {
					abnormalIntervalText.setText(abnormalIntervalText.getText().toString());
					abnormalBeginHourPicker.setSelected("05" + ResourceStrings.getString(R.string.point));
					abnormalEndHourPicker.setSelected("08" + ResourceStrings.getString(R.string.point));
				} else {
					abnormalIntervalText.setText(sdf.format(abnormalIntervalBegin) + " - " + sdf.format(abnormalIntervalEnd));
					abnormalBeginHourPicker.setSelected(sdfh.format(abnormalIntervalBegin));
					abnormalBeginMinutePicker.setSelected(sdfm.format(abnormalIntervalBegin));
					abnormalEndHourPicker.setSelected(sdfh.format(abnormalIntervalEnd));
					abnormalEndMinutePicker.setSelected(sdfm.format(abnormalIntervalEnd));
				}

				// isopen "1" means on; any other value means off.
				noDisturbInfo = notification.getNoDisturbModeInfo();
				if (noDisturbInfo != null) {
					if (noDisturbInfo.getIsopen().equals("1")) {
						noDisturbSwitch.setState(true);
						noDisturbIntervalLayout.setVisibility(View.VISIBLE);
					} else {
						noDisturbSwitch.setState(false);
						noDisturbIntervalLayout.setVisibility(View.GONE);
					}
					// A stored time such as "22:30" is split on ":" into 22 and 30 and selected in
					// the pickers; a blank start falls back to 21:00 and a blank end to 06:00.
					if (noDisturbInfo.getStartTime() != null && !noDisturbInfo.getStartTime().equals("")) {
						String startTime = noDisturbInfo.getStartTime();
						int startH = Integer.valueOf(startTime.split(":")[0]);
						int startM = Integer.valueOf(startTime.split(":")[1]);
						noDisturbBeginHourPicker.setSelected(startH);
						noDisturbBeginMinutePicker.setSelected(startM);
					} else {
						noDisturbBeginHourPicker.setSelected(21);
						noDisturbBeginMinutePicker.setSelected(0);
					}
					if (noDisturbInfo.getEndTime() != null && !noDisturbInfo.getEndTime().equals("")) {
						String endTime = noDisturbInfo.getEndTime();
						int endH = Integer.valueOf(endTime.split(":")[0]);
						int endM = Integer.valueOf(endTime.split(":")[1]);
						noDisturbEndHourPicker.setSelected(endH);
						noDisturbEndMinutePicker.setSelected(endM);
					} else {
						noDisturbEndHourPicker.setSelected(6);
						noDisturbEndMinutePicker.setSelected(0);
					}
					// Summary text is rebuilt from the pickers, not from the stored strings, so it
					// uses the same "HH:mm" form as the picker listeners.
					noDisturbIntervalText.setText(noDisturbBeginHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
							+ noDisturbBeginMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "") + " - "
							+ noDisturbEndHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
							+ noDisturbEndMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), ""));
				} else {
					// A fresh object replaces a missing one so collectChanges always has a
					// NoDisturbModeInfo to write into.
					noDisturbInfo = new NoDisturbModeInfo();
					noDisturbSwitch.setState(false);
					noDisturbIntervalLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public String getRealName() {
		return "RemoteSetting";
	}

	/**
	 * Compares each view value with the stored notification, writes any difference into it and
	 * returns true if at least one value changed, or false when the no-disturb times are invalid.
	 */
	private boolean collectChanges() {
		timeInvalid = false;
		boolean bChanged = false;
		// Ring state is on when getState returns 4; the stored value is a number, converted
		// through NumberUtil in both directions.
		if (NumberUtil.numberToBoolean(((RemoteSettingNotification) remoteSettingNotification).isbCallringring()) != (ringSwitch.getState() == 4)) {
			((RemoteSettingNotification) remoteSettingNotification).setbCallringring(NumberUtil.booleanToNumber(ringSwitch.getState() == 4));
			bChanged = true;
		}
		String ringNum = ringNumText.getText().toString();

		// Ring text may end in the seconds string or in "Sec"; each suffix is stripped and the
		// rest parsed, so "10Sec" gives 10, compared with the stored auto-answer count.
		if (ringNum.contains(ResourceStrings.getString(R.string.second))) {
			ringNum = ringNum.replace(ResourceStrings.getString(R.string.second), "");
			if (Integer.parseInt(ringNum) != ((RemoteSettingNotification) remoteSettingNotification).getiAutoAnswerNum()) {
				((RemoteSettingNotification) remoteSettingNotification).setiAutoAnswerNum(Integer.parseInt(ringNum));
				bChanged = true;
			}
		}

		if (ringNum.contains("Sec")) {
			String str = ringNum.replace("Sec", "");
			if (Integer.parseInt(str) != ((RemoteSettingNotification) remoteSettingNotification).getiAutoAnswerNum()) {
				((RemoteSettingNotification) remoteSettingNotification).setiAutoAnswerNum(Integer.parseInt(str));
				bChanged = true;
			}
		}

		exceptionRemind = ((RemoteSettingNotification) remoteSettingNotification).getExceptionObj();
		if (exceptionRemind == null)
			exceptionRemind = new ExceptionRemind();
		if (NumberUtil.numberToBoolean(exceptionRemind.getIsOpen()) != (abnormalSwitch.getState() == 4)) {
			exceptionRemind.setIsOpen(NumberUtil.booleanToNumber(abnormalSwitch.getState() == 4));
			bChanged = true;
		}
		if (abnormalSwitch.getState() == 4) {
			String abnormalInterval = abnormalIntervalText.getText().toString();
			// Alert text such as "05:30 - 08:00" splits on "-" into "05:30" and "08:00"; each part
			// that differs from the stored time shown as HH:mm is parsed and stored in seconds.
			if (abnormalInterval.contains("-")) {
				String[] temp = abnormalInterval.split("-");
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				start.setTimeInMillis(exceptionRemind.getStartTime() * 1000L);
				for (int i = 0; i < 2; i++) {
					try {
						String tempStr = temp[i].trim();
						// parse puts the time on 1 January 1970 in the default zone, so "05:30"
						// becomes 19800 seconds under UTC; a parse failure is logged and that part
						// left unchanged.
						Date date = sdf.parse(tempStr);
						if (i == 0) {
							// Each parsed time is written back and counts as a change only when
							// it differs from the stored time shown as HH:mm.
							if (!tempStr.equalsIgnoreCase(sdf.format(exceptionRemind.getStartTime() * 1000L))) {
								exceptionRemind.setStartTime(date.getTime() / 1000);
								bChanged = true;
							}
						} else {
							if (!tempStr.equalsIgnoreCase(sdf.format(exceptionRemind.getEndTime() * 1000L))) {
								exceptionRemind.setEndTime(date.getTime() / 1000);
								bChanged = true;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// A pending contact edit counts as a change even when every other setting matches.
		if (ecpChanged) bChanged = true;
		((RemoteSettingNotification) remoteSettingNotification).setExceptionObj(exceptionRemind);

		String isOpen;
		// Encodes the no-disturb switch as "1" or "0", the same encoding applyRemoteSetting reads.
		if (noDisturbSwitch.getState() == 4) {
			isOpen = "1";
		} else {
			isOpen = "0";
		}

		// noDisturbInfo must already be set, which applyRemoteSetting guarantees before any save
		// can pass the null check in saveAndSend.
		if (!isOpen.equals(noDisturbInfo.getIsopen())) {
			noDisturbInfo.setIsopen(isOpen);
			bChanged = true;
		}
		// Start and end are built exactly like the summary text, for example "21:00" and "06:00".
		String start = noDisturbBeginHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
				+ noDisturbBeginMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "");
		String end = noDisturbEndHourPicker.getSelected().replace(ResourceStrings.getString(R.string.point), ":")
				+ noDisturbEndMinutePicker.getSelected().replace(ResourceStrings.getString(R.string.minute), "");
		// Equal start and end stops here with timeInvalid set, so nothing is sent even if other
		// fields changed, though values copied above remain in the stored notification.
		if (start.equals(end)) {
			timeInvalid = true;
			return false;
		}
		if (!start.equals(noDisturbInfo.getStartTime())
				|| !end.equals(noDisturbInfo.getEndTime())) {
			noDisturbInfo.setStartTime(start);
			noDisturbInfo.setEndTime(end);
			bChanged = true;
		}
		remoteSettingNotification.setNoDisturbModeInfo(noDisturbInfo);

		return bChanged;
	}

	/**
	 * Hands the adapter the current ecpList, needed after applyRemoteSetting replaced it, then
	 * resizes the list view to fit its rows; ecpAdapter is null until initEcpSection has run.
	 */
	private static void refreshEcpList() {
		ecpAdapter.setData(ecpList);
		ecpAdapter.notifyDataSetChanged();
		CommonUtils.setListViewHeightBasedOnChildren(ecpListView);
	}

	/**
	 * Does nothing until remote settings have been received; otherwise it gathers changes, checks
	 * the alert window, updates the contact count and sends only when something changed.
	 */
	private void saveAndSend() {
		if (remoteSettingNotification != null) {
			boolean bChanged = collectChanges();
			// With the alert on, a start and end on the same minute of the day are rejected by
			// toast before sending, leaving ecpChanged set.
			if (NumberUtil.numberToBoolean(exceptionRemind.getIsOpen())) {
				if (TimeUtil.getMuniteForDay(((RemoteSettingNotification) remoteSettingNotification).getExceptionObj().getStartTime() * 1000L) == TimeUtil
						.getMuniteForDay(((RemoteSettingNotification) remoteSettingNotification).getExceptionObj().getEndTime() * 1000L)) {
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.setting_right_exception_time));
					return;
				}
			}
			// The contact list is attached to the notification only when it is non-empty.
			if (ecpList == null || ecpList.size() == 0) {
				ecpCountView.setVisibility(View.GONE);
			} else {
				ecpCountView.setVisibility(View.VISIBLE);
				ecpCountView.setText(String.format(ecpCountFormat, ecpList.size()));
				remoteSettingNotification.setListEcp(ecpList);
			}
			Log.e("sub", "bChanged=" + bChanged);
			if (bChanged) {
				// ecpChanged is cleared only here, once a send is actually made.
				ecpChanged = false;
				// push the changed settings to the remote side
				((RemoteSettingNotification) remoteSettingNotification).setNotify_type(1021);
				C2CMethod.send("" + friendInfo.getFriend_id(), remoteSettingNotification);
				FragmentSwitcher.showFragment("");
			} else {
				// No change to send: timeInvalid picks the no-disturb time tip, otherwise the
				// already-saved toast.
				if (timeInvalid)
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_disturb_time_tip));
				else
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.save_setting_already));
			}
		}
	}
}
