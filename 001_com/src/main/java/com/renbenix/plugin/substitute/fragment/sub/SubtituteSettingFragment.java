/*
 * Builds a device settings screen, fills its labels from stored preferences and the host's current
 * user, and hides rows based on feature flags from CommonUtils.judgeFunction and
 * QMCoreApi.judgeFunction. Each row opens another screen by passing a class name, or "back", to
 * FragmentController.chgFragment. onShow and refresh redraw the labels from views that initView
 * assigns, so they rely on initView having run first. The update check passes updateHandler to the
 * host, which then drives a progress dialog through message codes. The clear action shows an
 * action sheet, and its listener field deletes an ini file, clears preferences and restarts the
 * host.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.base.AboutFragment;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.CommentFragment;
import com.renbenix.plugin.substitute.base.ModifyUserNameFragment;
import com.renbenix.plugin.substitute.base.MyInfoFragment;
import com.renbenix.plugin.substitute.base.MyOrderFragment;
import com.renbenix.plugin.substitute.base.SaveFlowFragment;
import com.renbenix.plugin.substitute.base.ScreenSetFragment;
import com.renbenix.plugin.substitute.base.WebShowFragment;
import com.renbenix.plugin.substitute.fragment.AdvancedSetupFragment;
import com.renbenix.plugin.substitute.fragment.InviteByPhoneFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.photo.AvatarSelector;
import com.renbenix.plugin.substitute.photo.PhotoSelector;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.LocalFilePreference;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;

import java.io.File;

public class SubtituteSettingFragment extends BaseFragment{
	/**
	 * Replaced with a new AvatarSelector on each avatar tap; onActivityResult forwards picker
	 * results to the most recent one.
	 */
	PhotoSelector selpic;
	CircleImageView civ_myphoto;
	TextView tv_myname;
	/**
	 * Update progress dialog, built when updateHandler gets message 0 and dismissed on message
	 * 101.
	 */
	private Dialog mDownloadDialog;
	/**
	 * Progress bar inside mDownloadDialog. A non-null value tells updateHandler that the dialog
	 * already exists; each update-check tap resets it to null.
	 */
	private ProgressBar mProgress;
	/**
	 * Ring preference as read in initView; it sets the switch's initial state.
	 */
	boolean tempRingState = false;

	SwitchView sv_sub_remotesetting_ring;
	TextView tv_subsetting_screen;
	private TextView tv_sub_video;
	private TextView tv_subsetting_led;
	/**
	 * Action sheet rebuilt on every clear-row tap; listener calls send() on it for any choice
	 * other than position 0.
	 */
	private ActionSheetDialog mAlertView;

	/**
	 * Returns true only when the path names an existing regular file and the delete succeeds. A
	 * directory or a missing path returns false and nothing changes.
	 */
	public boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return flag;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_subtitute_setting, container, false);
		tv_subsetting_led = (TextView) v.findViewById(R.id.tv_subsetting_led);
		// LEDMode defaults to "2": "2" shows smart, "0" shows close and "1" shows open. Any other
		// value leaves the text from the layout. onShow repeats the same mapping.
		String model = PreferenceUtil.getInstance()
				.getString("LEDMode", "2");
		((TextView) V.f(v, R.id.tv_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentController.getInstance().chgFragment("back");
					}
				});
		if (model.equals("2")) {
			tv_subsetting_led.setText(ResourceStrings
					.getString(R.string.smart));
		} else if (model.equals("0")) {
			tv_subsetting_led.setText(ResourceStrings
					.getString(R.string.close));
		} else if (model.equals("1")) {
			tv_subsetting_led.setText(ResourceStrings
					.getString(R.string.open));
		}
		// The sheet has a cancel label and a single ensure item; the listener field decides what a
		// chosen position does.
		TextView tv_subsetting_clear = (TextView) v.findViewById(R.id.tv_subsetting_clear);
		tv_subsetting_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertView = new ActionSheetDialog(ResourceStrings
						.getString(R.string.restart_app), null,
						ResourceStrings.getString(R.string.cancel_), new String[] { ResourceStrings
						.getString(R.string.ensure) }, null, getOwner(),
						ActionSheetDialog.DialogType.ActionSheet, listener);
				if (mAlertView!=null){
					mAlertView.show();
				}
			}
		});
		// The avatar comes from the host's current user. Tapping it starts a picker whose result
		// comes back through onActivityResult.
		civ_myphoto=(CircleImageView) v.findViewById(R.id.civ_subsetting_myphoto);
		AvatarImageLoader.loadUserPhoto(civ_myphoto, HostInterfaceManager.getHostApplicationItf().get_me());
		civ_myphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selpic = new AvatarSelector(getOwner(),civ_myphoto);
				selpic.openPicker("");
			}
		});
		tv_myname = (TextView) v.findViewById(R.id.tv_subsetting_myname);
		// If get_me returns null, getUser_name throws and the trace is printed. The second block
		// then swaps a null name for not_named and silently ignores the same failure.
		try {
			tv_myname.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			if(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name()==null){
				tv_myname.setText(ResourceStrings.getString(R.string.not_named));
			}
		} catch (Exception e) {
			
		}
		// Opens the rename screen only when the host has a current user; otherwise it shows a
		// disconnection toast.
		tv_myname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HostInterfaceManager.getHostApplicationItf().get_me()==null) {
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.disconn_obtenix));
				} else {
					FragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
				}
			}
		});
		RelativeLayout rl_onekeybutton = (RelativeLayout) v.findViewById(R.id.rl_subsetting_onekeybutton);
		rl_onekeybutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(SubOneKeyButtonFragment.class.getName());
			}
		});
		RelativeLayout rl_subsetting_led = (RelativeLayout) v.findViewById(R.id.rl_subsetting_led);
		rl_subsetting_led.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(LEDSetFragment.class.getName());
			}
		});
		RelativeLayout rl_order = (RelativeLayout) v.findViewById(R.id.rl_master_setting_order);
		rl_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
			}
		});
		// The noshop flag hides the order row first. The bind-type check below can still hide it
		// when there is a user, but it shows the row again only when noshop is off.
		if (CommonUtils.judgeFunction("noshop")) {
			rl_order.setVisibility(View.GONE);
		}
		//绑定类型为1时才显示我的订单
		UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
		View v_line = v.findViewById(R.id.line_s);
		// With a user, bind type 1 and no noshop flag, the order row and line_s are shown; every
		// other bind type hides both. With no user, line_s keeps its layout visibility.
		if (userInfo!=null) {
			int bindType = HostInterfaceManager.getHostApplicationItf().get_me().getBind_type();
			if (bindType==1) {
				if(!CommonUtils.judgeFunction("noshop")) {
					v_line.setVisibility(View.VISIBLE);
					rl_order.setVisibility(View.VISIBLE);
				}else{
					v_line.setVisibility(View.GONE);
					rl_order.setVisibility(View.GONE);
				}
			} else {
				v_line.setVisibility(View.GONE);
				rl_order.setVisibility(View.GONE);
			}
		}
		RelativeLayout rl_no_disturb_mode = (RelativeLayout) v.findViewById(R.id.rl_no_disturb_mode);
		rl_no_disturb_mode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(NoDisturbModeFragment.class.getName());
			}
		});
		RelativeLayout rl_remind_medication = (RelativeLayout) v.findViewById(R.id.rl_remind_medication);
		rl_remind_medication.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(SubMedicationFragment.class.getName());
			}
		});
		RelativeLayout rl_turn = (RelativeLayout) v.findViewById(R.id.rl_turn);
		rl_turn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(TurnScreenFragment.class.getName());
			}
		});
		// Each feature flag below shows or hides a row together with its divider line, so the two
		// never disagree.
		View rl_turn_line=v.findViewById(R.id.rl_turn_line);
		View rl_no_disturb_mode_line=v.findViewById(R.id.rl_no_disturb_mode_line);
		View rl_remind_medication_line=v.findViewById(R.id.rl_remind_medication_line);
		View rl_screens_saver_line=v.findViewById(R.id.rl_screen_saver_line);
		RelativeLayout rl_screens_save_setting= (RelativeLayout) v.findViewById(R.id.rl_screen_saver_setting);
		rl_screens_save_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(ScreenSaverFragment.class.getName());
			}
		});
		if (CommonUtils.judgeFunction("nodisturb")){
			rl_no_disturb_mode.setVisibility(View.VISIBLE);
			rl_no_disturb_mode_line.setVisibility(View.VISIBLE);
		}else{
			rl_no_disturb_mode.setVisibility(View.GONE);
			rl_no_disturb_mode_line.setVisibility(View.GONE);
		}
		if (CommonUtils.judgeFunction("medication")){
			rl_remind_medication.setVisibility(View.VISIBLE);
			rl_remind_medication_line.setVisibility(View.VISIBLE);
		}else{
			rl_remind_medication.setVisibility(View.GONE);
			rl_remind_medication_line.setVisibility(View.GONE);
		}
		if (CommonUtils.judgeFunction("screentrun")){
			rl_turn.setVisibility(View.VISIBLE);
			rl_turn_line.setVisibility(View.VISIBLE);
		}else{
			rl_turn.setVisibility(View.GONE);
			rl_turn_line.setVisibility(View.GONE);
		}
		if (CommonUtils.judgeFunction("screensaver")){
			rl_screens_saver_line.setVisibility(View.VISIBLE);
			rl_screens_save_setting.setVisibility(View.VISIBLE);
		}else{
			rl_screens_saver_line.setVisibility(View.GONE);
			rl_screens_save_setting.setVisibility(View.GONE);
		}

		RelativeLayout rl_master_screen_setting = (RelativeLayout) v.findViewById(R.id.rl_master_screen_setting);
		rl_master_screen_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(ScreenSetupFragment.class.getName());
			}
		});
		View rl_master_screen_line=v.findViewById(R.id.rl_master_screen_line);
		// The master screen row is hidden only when "noble" is "1" and "usbconneted" is not "1".
		// For example, noble "1" with usbconneted "0" hides it, while noble "0" shows it whatever
		// the USB state is.
		String currentMode=PreferenceUtil.getInstance().getString("noble","0");
		String USBConnetedState=PreferenceUtil.getInstance().getString("usbconneted","0");
		if (currentMode.equals("1")&&!USBConnetedState.equals("1")){
			rl_master_screen_setting.setVisibility(View.GONE);
			rl_master_screen_line.setVisibility(View.GONE);
		}else{
			rl_master_screen_setting.setVisibility(View.VISIBLE);
			rl_master_screen_line.setVisibility(View.VISIBLE);
		}
		RelativeLayout rl_advanced_setup = (RelativeLayout) v.findViewById(R.id.rl_master_setting_advanced_setup);
		rl_advanced_setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(AdvancedSetupFragment.class.getName());
			}
		});
		TextView tv_subsetting_myphonenum = (TextView) v.findViewById(R.id.tv_subsetting_myphonenum);
		// A missing user or a failing getter prints the trace and leaves the layout's text in
		// place.
		try {
			tv_subsetting_myphonenum.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RelativeLayout rl_myinfo = (RelativeLayout) v.findViewById(R.id.rl_subsetting_myinfo);
		rl_myinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(MyInfoFragment.class.getName());
			}
		});
		tv_sub_video = (TextView) v
				.findViewById(R.id.tv_subsetting_video);
		RelativeLayout rl_saveflow = (RelativeLayout) v.findViewById(R.id.rl_mastersetting_saveflow);
		rl_saveflow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(SaveFlowFragment.class.getName());
			}
		});

		RelativeLayout rl_screen = (RelativeLayout) v.findViewById(R.id.rl_subsetting_screen);
		rl_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(ScreenSetFragment.class.getName());
			}
		});
		sv_sub_remotesetting_ring = (SwitchView) v.findViewById(R.id.sv_sub_remotesetting_ring);
		// The switch starts from the stored call-ring preference; its listener is attached further
		// down.
		tempRingState = PreferenceUtil.getInstance().getCallringring();
		if(tempRingState){
			sv_sub_remotesetting_ring.setState(true);
		}else{
			sv_sub_remotesetting_ring.setState(false);
		}
		RelativeLayout rl_timer = (RelativeLayout) v.findViewById(R.id.rl_subsetting_timer);
		rl_timer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentController.getInstance().chgFragment(LocalTimerFragment.class.getName());
			}
		});
		TextView tv_subsetting_exit = (TextView) v.findViewById(R.id.tv_subsetting_exit);
		// Clears the saved selected friend, then calls QMCoreApi.userExit, then asks the host to
		// exit, in that order.
		tv_subsetting_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtil.getInstance().saveSelFriend(null);
				QMCoreApi.userExit();
				HostInterfaceManager.getHostApplicationItf().exit();
			}
		});
		ImageView iv_back = (ImageView) v.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});
		RelativeLayout rl_ecp = (RelativeLayout) v.findViewById(R.id.rl_master_setting_ecp);
		rl_ecp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(SubEcpFragment.class.getName());
			}
		});
		TextView tv_subsetting_unbind = (TextView) v.findViewById(R.id.tv_subsetting_unbind);
		tv_subsetting_unbind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unbind screen opens only for a user with a phone number. A user without one
				// gets the unbind toast; no user at all gets the server-disconnection toast.
				UserInfo user=HostInterfaceManager.getHostApplicationItf().get_me();
				if (user!=null) {
					if (user.getUser_tel()!=null) {
						FragmentController.getInstance().chgFragment(UnbindFragment.class.getName());
					} else {
						HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.unbind));
					}
				} else {
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.disconn_obtenix_server));
				}
			}
		});
		RelativeLayout rl_about = (RelativeLayout) v.findViewById(R.id.rl_subsetting_about);
		rl_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(AboutFragment.class.getName());
			}
		});
		RelativeLayout rl_fb = (RelativeLayout) v.findViewById(R.id.rl_subsetting_feedback);
		rl_fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment(CommentFragment.class.getName());
			}
		});
		RelativeLayout rl_master_setting_checkupdate = (RelativeLayout) v
				.findViewById(R.id.rl_master_setting_checkupdate);
		// "isuploading" in the host's global map acts as a guard. Only a tap made while the key is
		// absent stores "1" and asks the host to run check_main_update, reporting to
		// updateHandler. Nothing in this class removes the key, so later taps do nothing while it
		// is still set.
		rl_master_setting_checkupdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset so that message 0 from this check builds a fresh dialog.
				mProgress=null;
				if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isuploading")==null){
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isuploading", "1");
					CommonUtils.hideAppBackBtn();
					HostInterfaceManager.getHostApplicationItf().hostMethod("check_main_update",null,updateHandler);
				}
			}
		});
		RelativeLayout rl_help = (RelativeLayout) v
				.findViewById(R.id.rl_subsetting_help);
		rl_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The three web rows each pass a URL string resource under "webUrl" and a title
				// under "webTitle" to WebShowFragment.
				Bundle bd =new Bundle();
				bd.putString("webUrl", getString(R.string.str_url_fun));
				bd.putString("webTitle", ResourceStrings.getString(R.string.function_information));
				FragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), bd);
			}
		});

		RelativeLayout rl_versiondescribe = (RelativeLayout) v
				.findViewById(R.id.rl_master_setting_versiondescribe);
		rl_versiondescribe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bd =new Bundle();
				bd.putString("webUrl", getString(R.string.str_url_ver));
				bd.putString("webTitle", ResourceStrings.getString(R.string.release_notes));
				FragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), bd);
			}
		});

		RelativeLayout rl_que = (RelativeLayout) v
				.findViewById(R.id.rl_subsetting_que);
		rl_que.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bd =new Bundle();
				bd.putString("webUrl", getString(R.string.str_url_que));
				bd.putString("webTitle", ResourceStrings.getString(R.string.common_question));
				FragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), bd);
			}
		});
		LinearLayout ll_explain_1=(LinearLayout) v.findViewById(R.id.ll_explain_1);
		if (CommonUtils.judgeFunction("noexplain")){
			ll_explain_1.setVisibility(View.GONE);
		}else{
			ll_explain_1.setVisibility(View.VISIBLE);
		}
		RelativeLayout rl_qrcode = (RelativeLayout) v.findViewById(R.id.rl_master_setting_qrcode);
		RelativeLayout rl_add_contact = (RelativeLayout) v.findViewById(R.id.rl_setting_add_contact);
		rl_add_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No logged-in user, or one without a phone number, gets a toast and goes no further.
				// Otherwise the current user's id is stored as "curfriend" before the invite
				// screen opens.
				if(HostInterfaceManager.getHostApplicationItf().get_me()!=null){
					if(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()==null){
						HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_bind_admin));
						return;
					}
				} else {
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.disconn_obtenix));
					return;
				}
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend",HostInterfaceManager.getHostApplicationItf().get_me().getId());
				FragmentController.getInstance().chgFragment(InviteByPhoneFragment.class.getName());
			}
		});
		rl_qrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentController.getInstance().chgFragment(BindFragment.class.getName());
			}
		});
		tv_subsetting_screen = (TextView) v.findViewById(R.id.tv_subsetting_screen);
		// Only the exact value "landscape" shows horizontal; anything else, including the default
		// "portrait", shows vertical.
		String screenOrientation=PreferenceUtil.getInstance().getString("screenOrientation","portrait");
		if("landscape".equals(screenOrientation)){
			tv_subsetting_screen.setText(ResourceStrings.getString(R.string.horizontal));
		}else{
			tv_subsetting_screen.setText(ResourceStrings.getString(R.string.vertical));
		}
		// Each toggle sets the switch state, saves the preference, shows a toast and broadcasts 1
		// for on or 0 for off with the call-ring action and the "callring" key.
		sv_sub_remotesetting_ring.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				sv_sub_remotesetting_ring.setState(true);
				PreferenceUtil.getInstance().setCallringring(true);
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.open_celling));
				CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.call.ring", "callring");
			}
			@Override
			public void toggleToOff() {
				sv_sub_remotesetting_ring.setState(false);
				PreferenceUtil.getInstance().setCallringring(false);
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.close_celling));
				CommonUtils.sendBdcastToDesk(0, "com.obtenix.home.call.ring", "callring");
			}
		});
		int version1=PreferenceUtil.getInstance().getVersionNum1();
		int version2=PreferenceUtil.getInstance().getVersionNum2();
		Object desktop=HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
		// 拼接版本号，次版本号补足两位
		String version=String.valueOf(version1);
		version=version2<10?version+"0"+version2:version+version2;
		RelativeLayout rl_add_emergency=(RelativeLayout) V.f(v, R.id.rl_add_emergency);
		Log.e("sub", "verson="+Integer.valueOf(version)+","+desktop);
		// The emergency row is hidden only when the joined version is below 460 and the global map
		// has no "usbDeviceTypeFlag". The click listener is attached only when the row is shown.
		if (Integer.valueOf(version)<460&&desktop==null) {
			rl_add_emergency.setVisibility(View.GONE);
		} else {
			rl_add_emergency.setVisibility(View.VISIBLE);
			rl_add_emergency.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentController.getInstance().chgFragment(AddEmergencyToolFragment.class.getName());
				}
			});
		}

		// 根据功能配置各项的显示隐藏
		LinearLayout ll_1= (LinearLayout) V.f(v, R.id.ll_1);
		LinearLayout ll_2= (LinearLayout) V.f(v, R.id.ll_2);
		LinearLayout ll_3= (LinearLayout) V.f(v, R.id.ll_3);
		LinearLayout ll_4= (LinearLayout) V.f(v, R.id.ll_4);
		LinearLayout ll_5= (LinearLayout) V.f(v, R.id.ll_5);
		LinearLayout ll_6= (LinearLayout) V.f(v, R.id.ll_6);
		LinearLayout ll_7= (LinearLayout) V.f(v, R.id.ll_7);
		LinearLayout ll_8= (LinearLayout) V.f(v, R.id.ll_8);
		LinearLayout ll_9= (LinearLayout) V.f(v, R.id.ll_9);
		LinearLayout ll_10= (LinearLayout) V.f(v, R.id.ll_10);
		LinearLayout ll_11= (LinearLayout) V.f(v, R.id.ll_11);
		LinearLayout ll_12= (LinearLayout) V.f(v, R.id.ll_12);
		LinearLayout ll_13= (LinearLayout) V.f(v, R.id.ll_13);
		LinearLayout ll_14= (LinearLayout) V.f(v, R.id.ll_14);
		LinearLayout ll_15= (LinearLayout) V.f(v, R.id.ll_15);
		// amhg shows ll_2, hides ll_1, ll_3 and ll_5 through ll_15, and leaves ll_4 as laid out.
		// The later checks only hide, so they can narrow this result but never widen it.
		if (CommonUtils.judgeFunction("amhg")) {
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.VISIBLE);
			ll_3.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
			ll_6.setVisibility(View.GONE);
			ll_7.setVisibility(View.GONE);
			ll_8.setVisibility(View.GONE);
			ll_9.setVisibility(View.GONE);
			ll_10.setVisibility(View.GONE);
			ll_11.setVisibility(View.GONE);
			ll_12.setVisibility(View.GONE);
			ll_13.setVisibility(View.GONE);
			ll_14.setVisibility(View.GONE);
			ll_15.setVisibility(View.GONE);
		}
		if (CommonUtils.judgeFunction("wdmj")) {
			rl_screen.setVisibility(View.GONE);
		}
		if (CommonUtils.judgeFunction("zdk")) {
			ll_7.setVisibility(View.GONE);
			ll_9.setVisibility(View.GONE);
		}
		// no433m is checked through QMCoreApi, not CommonUtils like the other flags.
		if (QMCoreApi.judgeFunction("no433m")) {
			ll_10.setVisibility(View.GONE);
		}
		return v;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards to the selector created by the last avatar tap.
		selpic.handleActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PreferenceUtil.getInstance()
				.getCallringring();
	}
	@Override
	public String getRealName() {
		return "SubtituteSetting";
	}
	@Override
	public void onShow() {
		super.onShow();
		// Stores 1 under "iswitchtime" in the host's global map on every show, then redraws the
		// labels from the current preferences and user.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);
		if(tv_subsetting_screen!=null){
			String screenOrientation=PreferenceUtil.getInstance().getString("screenOrientation","portrait");
			if("landscape".equals(screenOrientation)){
				tv_subsetting_screen.setText(ResourceStrings.getString(R.string.horizontal));
			}else{
				tv_subsetting_screen.setText(ResourceStrings.getString(R.string.vertical));
			}
		}
		// A failure while setting the name skips the avatar reload, because both share one try
		// block.
		try {
			tv_myname.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
			if(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name()==null){
			tv_myname.setText(ResourceStrings.getString(R.string.not_named));
			}
			AvatarImageLoader.loadUserPhoto(civ_myphoto, HostInterfaceManager.getHostApplicationItf().get_me());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String str_model = PreferenceUtil.getInstance()
				.getString("LEDMode", "2");
		if (str_model.equals("2")) {
			tv_subsetting_led.setText(ResourceStrings
					.getString(R.string.smart));
		} else if (str_model.equals("0")) {
			tv_subsetting_led.setText(ResourceStrings
					.getString(R.string.close));
		} else if (str_model.equals("1")) {
			tv_subsetting_led.setText(ResourceStrings
					.getString(R.string.open));
		}
		// vedioModel defaults to "1": "6" shows 1080, "4" high definition, "2" standard definition
		// and "1" fluency. Other values leave the current text.
		String str_video = PreferenceUtil.getInstance()
				.getString("vedioModel", "1");
		if ("6".equals(str_video)) {
			tv_sub_video.setText(ResourceStrings
					.getString(R.string.high_1080));
		} else if ("4".equals(str_video)) {
			tv_sub_video.setText(ResourceStrings
					.getString(R.string.high_definition));
		} else if ("2".equals(str_video)) {
			tv_sub_video.setText(ResourceStrings
					.getString(R.string.standard_definition));
		} else if ("1".equals(str_video)) {
			tv_sub_video.setText(ResourceStrings
					.getString(R.string.fluency));
		}
	}
	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
	 * fragment. Message 0 opens the dialog, 101 closes it, and any other what value is taken as a
	 * progress value.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 开始下载
			case 0:
				// A non-null mProgress means the dialog is already built, so repeated 0 messages
				// during one check do not stack dialogs.
				if (mProgress == null) {
					CommonUtils.hideAppBackBtn();
					AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
					builder.setTitle(ResourceStrings.getString(R.string.updating));
					final LayoutInflater inflater = LayoutInflater.from(getOwner());
					View v = inflater.inflate(R.layout.download_process, null);
					mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
					builder.setView(v);
					// Cancel closes the dialog and asks the host to run cancel_update.
					builder.setNegativeButton(ResourceStrings.getString(R.string.cancel_),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
									HostInterfaceManager.getHostApplicationItf().hostMethod("cancel_update",null,null);
								}
							});
					mDownloadDialog = builder.create();
					// Not cancelable, so the back key cannot close it; only the cancel button or
					// message 101 does.
					mDownloadDialog.setCancelable(false);
					mDownloadDialog.show();
					CommonUtils.hideDialogUIMenu(mDownloadDialog);
					// On any dismissal, shows the app back button hidden earlier and hides the
					// bottom UI menu again.
					mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							CommonUtils.showAppBackBtn();
							CommonUtils.hideBottomUIMenu();
						}
					});

				}
				break;
			// 关闭下载对话框
			case 101:
				if (mDownloadDialog!=null) {
					mDownloadDialog.dismiss();
				}
				break;
			// 修改进度条
			default:
				// Example: what 57 sets the bar to 57. This needs message 0 to have built
				// mProgress first.
				mProgress.setProgress(msg.what);
				break;
			}
		};
	};
	/**
	 * Posts the work to the UI thread. Unlike onShow, it turns an empty name into the unnamed
	 * string, and it leaves the label alone when there is no user.
	 */
	public void refresh() {
		getOwner().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
					String name = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
					tv_myname.setText(TextUtils.isEmpty(name)? ResourceStrings.getString(R.string.unnamed) : name);
				}
			}
		});
	}
	ItemClickListener listener = new ItemClickListener() {
		@Override
		public void onItemClick(Object mview, int position) {
			// Position 0 is the ensure item. The ini file is deleted and the preferences cleared
			// before the host restarts with true, so the restarted app starts without them.
			if (position == 0) {
				String iniPath = LocalFilePreference.getIniFileDir(QMCoreApi.getParentFileName()).getAbsolutePath()
						+ File.separator + "qm.ini";
				Log.i("LocalFilePreference","iniPath="+iniPath);
				deleteFile(iniPath);
				PreferenceUtil.getInstance().clearSharePreference();
				HostInterfaceManager.getHostApplicationItf().restart(true);
			} else {
				mAlertView.send();
			}
		}
	};

}
