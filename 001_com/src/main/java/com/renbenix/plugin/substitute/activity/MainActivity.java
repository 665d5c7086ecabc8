/*
 * Hosts a plugin's main screen inside a host application and picks the first fragment from the
 * start mode ("obtenix.phone" or "obtenix.device"), the login state and feature switches. It
 * publishes itself, a Bluetooth handler and a blank-screen handler in the host's global map. In
 * device mode it seeds preferences from xjbInitialize.txt and registers USB and fragment-change
 * receivers. It also runs a blank screen that sets brightness to 0 and shows BlackFragment, then
 * restores the saved level. Blank and wake requests come in as message 111, are re-posted with a
 * delay and stamped with toggleToken, so a newer request or onDestroy cancels older ones.
 */
package com.renbenix.plugin.substitute.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.BrightnessTools;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugin.substitute.bluetooth.connect.FirmwareCommands;
import com.renbenix.plugin.substitute.entity.NBFunctionCodeInfo;
import com.renbenix.plugin.substitute.util.MovieFlagReader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.sub.BlackFragment;
import com.renbenix.plugin.substitute.fragment.sub.FaceFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.base.FirstUseFragment;
import com.renbenix.plugin.substitute.fragment.ServiceStaffFragment;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugin.substitute.fragment.ContactFragment;
import com.renbenix.plugin.substitute.fragment.LoginFragment;
import com.renbenix.plugin.substitute.fragment.SelServiceProjectFragment;
import com.renbenix.plugin.substitute.receiver.DeskIntentReceiver;
import com.renbenix.plugin.substitute.receiver.UsbReceiver;
import com.renbenix.plugin.substitute.usb.UsbConnectManager;
import com.renbenix.plugin.substitute.usb.UsbSerialController;
import com.renbenix.plugin.substitute.view.screen.ScreenKeeper;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.MachineCode;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DLBasePluginActivity {

	/**
	 * These views are filled in by initActivity on every call and are public so other code can
	 * update the status text.
	 */
	public LinearLayout messageLayout;
	public TextView networkText;
	public TextView batteryText;
	public TextView lowBatteryText;
	public TextView messageText;

	/**
	 * Created lazily on the first message 111 and bound to the application's main looper. Each
	 * delayed message it carries has the toggleToken value from when it was sent in what, and 0
	 * (wake) or 1 (blank) in arg1.
	 */
	Handler delayedHandler;
	/**
	 * Generation counter. Each blank or wake request, each toggleBlackScreen call and onDestroy
	 * increment it, and a delayed message or pending blank runs only if its value still equals it.
	 */
	volatile int toggleToken = 0;
	/**
	 * Both fields record the brightness state before blanking so that waking can put it back. The
	 * blank path and initBrightness write them and the wake path reads them. savedBrightness is
	 * written only in manual mode, so in auto mode it keeps its earlier value.
	 */
	boolean wasAutoBrightness = false;
	int savedBrightness = 0;

	public MainActivity()
	{
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg)
			{
				messageCounter = 0;
				return false;
			}
		});
	}

	/**
	 * toBack true blanks the screen and false wakes it. The token is bumped first, so a polling
	 * thread left over from an earlier blank sees the change and gives up. A movie flag of 1, the
	 * tvdev function, or a BrightscreenWay other than "1" each end the call before any screen
	 * change.
	 */
	private void toggleBlackScreen(boolean toBack){
		toggleToken++;
		try
		{
			// An exception while reading the flag is printed and ignored, so blanking goes ahead
			// as if the flag were not 1.
			int movieFlag = MovieFlagReader.readMovieFlag("ui/ismovie.txt");
			if (movieFlag == 1)
			{
				return;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if (CommonUtils.judgeFunction("tvdev"))
			return;
		// BrightscreenWay "1" is the only mode that does anything here, and the default "0" is a
		// no-op. applyVideoParameters sets it to "2" when alwaysbrightscreen is on and
		// infraredbrightscreen is off, which turns this path off.
		String bswStr = PreferenceUtil.getInstance().getString("BrightscreenWay", "0");
		if (bswStr.equals("1"))
		{
			HostInterfaceManager.getHostApplicationItf().addlog("addorRemoveBlackFragment=" + toBack + "," + PreferenceUtil.getInstance().getBoolean("isGoBackground", false));
			if (toBack)
			{
				// onStop sets isGoBackground. When it is set, isBackground is set to true in the
				// global map and the host is asked to bring the app forward so the black fragment
				// shows in front. Otherwise isBackground is cleared, unless BlackFragment is
				// already current.
				if (PreferenceUtil.getInstance().getBoolean("isGoBackground", false))
				{
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", true);
					HostInterfaceManager.getHostApplicationItf().toForegrand();
				}
				else
				{
					if (FragmentController.getInstance().currentTag != null)
					{
						if (!(FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())))
							HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBackground", false);
					}
				}
				// Blanking is skipped during an incoming or outgoing call, when BlackFragment is
				// already current, and when no fragment tag is set.
				if (FragmentController.getInstance().currentTag != null)
				{
					if (!(FragmentController.getInstance().currentTag.equals("call_in")) && !(FragmentController.getInstance().currentTag.equals("call_out")) && !(FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())))
					{
						HostInterfaceManager.getHostApplicationItf().addlog("close screen");
						// The ScreenKeeper work is posted to the current thread's looper.
						// toggleBlackScreen is called from delayedHandler on the main looper, so
						// this runs on the main thread after the method returns. It is done only
						// when isNeeded reports true.
						new Handler().post(new Runnable() {
							@Override
							public void run()
							{
								if (ScreenKeeper.isNeeded())
								{
									ScreenKeeper.prepare(getApplicationContext());
									ScreenKeeper.show(getApplicationContext());
								}
							}
						});

						// The owner may not be attached yet, so a background thread polls every
						// 100 ms until it is. It then changes brightness and switches fragment on
						// the owner's UI thread. Polling stops on interrupt or once toggleToken
						// changes.
						final int token = toggleToken;
						new Thread(new Runnable() {
							@Override
							public void run()
							{
								// wait until the fragment owner is attached
								while (FragmentController.getInstance().getOwner() == null)
								{
									if (token != toggleToken)
										return;
									try
									{
										Thread.sleep(100);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
										return;
									}
								}
								FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
									public void run()
									{
										// Auto brightness is switched off and remembered. In
										// manual mode the current level is saved instead. The
										// level is then set to 0 and BlackFragment is shown, both
										// on the owner's UI thread.
										if (com.renbenix.plugin.substitute.common.BrightnessTools.isAutoBrightness(FragmentController.getInstance().getOwner().getContentResolver()))
										{
											wasAutoBrightness = true;
											com.renbenix.plugin.substitute.common.BrightnessTools.stopAutoBrightness(FragmentController.getInstance().getOwner());
										}
										else
										{
											wasAutoBrightness = false;
											savedBrightness = com.renbenix.plugin.substitute.common.BrightnessTools.getScreenBrightness(FragmentController.getInstance().getOwner());
										}
										com.renbenix.plugin.substitute.common.BrightnessTools.setBrightness(FragmentController.getInstance().getOwner(), 0);
										FragmentController.getInstance().chgFragment(BlackFragment.class.getName());
									}
								});
							}
						}).start();
					}
				}
			}
			else
			{
				HostInterfaceManager.getHostApplicationItf().addlog("open screen");
				if (FragmentController.getInstance().currentTag != null)
				{
					// Waking acts only when the current tag is BlackFragment, call_in or call_out.
					// In all three cases brightness is restored and chgFragment("back") then
					// leaves the current fragment.
					if (FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName()) || FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out"))
					{
						// Auto mode is turned back on with level 255. In manual mode a saved level
						// of 0, whether never recorded or recorded as 0, is raised to 255 so
						// waking never leaves the screen black. For example, a saved 120 comes
						// back as 120, and a saved 0 comes back as 255.
						if (wasAutoBrightness)
						{
							com.renbenix.plugin.substitute.common.BrightnessTools.startAutoBrightness(FragmentController.getInstance().getOwner());
							com.renbenix.plugin.substitute.common.BrightnessTools.setBrightness(FragmentController.getInstance().getOwner(), 255);
						}
						else
						{
							if (savedBrightness == 0)
							{
								savedBrightness = 255;
							}
							com.renbenix.plugin.substitute.common.BrightnessTools.setBrightness(FragmentController.getInstance().getOwner(), savedBrightness);
						}
						FragmentController.getInstance().chgFragment("back");
					}
				}
			}
		}
	}

	int messageCounter;
	/**
	 * Created once per instance. Other code sends it what=111 with arg1 set to a delay in
	 * milliseconds, and it is published under "blackfragmentHandler".
	 */
	private Handler blackFragmentHandler;

	/**
	 * Runs from onCreate and onNewIntent. System UI hiding, view lookups and the handler
	 * publishing happen on every call. Fragment selection and activity registration run only when
	 * the global map's "main_that" differs from this activity, so a second call for the same
	 * activity does not reset its fragments.
	 */
	private void initActivity(){
		hideSystemUi();
		HostInterfaceManager.getHostApplicationItf().addlog("enter init");

		messageLayout = (LinearLayout) findViewById(R.id.ll_message);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_substitute_mastermain);

		networkText = (TextView) messageLayout.findViewById(R.id.tv_network);
		batteryText = (TextView) messageLayout.findViewById(R.id.tv_battery);
		lowBatteryText = (TextView) messageLayout.findViewById(R.id.tv_lowbattery);
		// messageText is looked up from the whole activity, not from messageLayout, so it does not
		// have to sit inside ll_message.
		messageText = (TextView) that.findViewById(R.id.tv_showmsg);

		// Created once per process in device mode and kept in the global map. Message 11101
		// carries strDx, strDy and a cmd byte. They go to FirmwareCommands.sendAdjustAngle only
		// when both strings are non-empty, and any exception is printed.
		if (PluginCommon.start_mode.equals("obtenix.device") && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bluetoothHandler") == null)
		{
			Handler bluetoothHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 11101:
						{
							try
							{
								Bundle b = msg.getData();
								String mtu = b.getString("strDx", "");
								String xdpi = b.getString("strDy", "");
								byte code = b.getByte("cmd");
								if (!(mtu.equals("")) && !(xdpi.equals("")))
									FirmwareCommands.sendAdjustAngle(mtu, xdpi, code);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
					return false;
				}
			});
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHandler", bluetoothHandler);
		}

		// This block runs when no main activity is recorded yet, or when the recorded one is
		// another instance, such as after the activity was recreated.
		if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that") == null || !HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that").equals(that))
		{
			HostInterfaceManager.getHostApplicationItf().addActivity(that);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_that", that);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_activity", this);

			// Binds the navigation controller to this activity before any fragment change, then
			// drops fragments left from an earlier instance. onDestroy later casts
			// FragmentController.getInstance() to NavFragmentController to clear its owner.
			NavFragmentController.getOrCreate(that);
			FragmentController.getInstance().removeAll();
			// ISOLDAPP is rewritten from the oldapp switch on each pass and read back by the
			// branches below and by onResume.
			if (CommonUtils.judgeFunction("oldapp"))
				PreferenceUtil.getInstance().setString("ISOLDAPP", "1");
			else
				PreferenceUtil.getInstance().setString("ISOLDAPP", "0");
			// Phone mode picks the start fragment as follows. With face2face on, a logged-in user
			// with a known profile gets ServiceStaffFragment or ContactFragment in old-app mode,
			// depending on serviceapp, or NewPhoneMain otherwise; anyone else gets LoginFragment.
			// Without face2face, the first start shows LoginFragment under serviceapp, otherwise
			// FirstUseFragment, and clears the first-start flag; later starts follow the same
			// login rule. Example: first launch, no face2face, no serviceapp gives
			// FirstUseFragment.
			if (PluginCommon.start_mode.equals("obtenix.phone"))
			{
				if (com.renbenix.plugin.substitute.common.CommonUtils.judgeFunction("face2face"))
				{
					if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null)
					{
						if (PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1"))
						{
							if (CommonUtils.judgeFunction("serviceapp"))
							{
								FragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
							}
							else
							{
								FragmentController.getInstance().chgFragment(ContactFragment.class.getName());
							}
						}
						else
						{
							FragmentController.getInstance().chgFragment(NewPhoneMain.class.getName());
						}
					}
					else
					{
						FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
					}
				}
				else
				{
					if (PreferenceUtil.getInstance().getIsFirstStart())
					{
						if (CommonUtils.judgeFunction("serviceapp"))
						{
							PreferenceUtil.getInstance().setFirstStart(false);
							FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
						}
						else
						{
							FragmentController.getInstance().chgFragment(FirstUseFragment.class.getName());
							PreferenceUtil.getInstance().setFirstStart(false);
						}
					}
					else
					{
						if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null)
						{
							if (PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1"))
							{
								if (CommonUtils.judgeFunction("serviceapp"))
								{
									FragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
								}
								else
								{
									FragmentController.getInstance().chgFragment(ContactFragment.class.getName());
								}
							}
							else
							{
								FragmentController.getInstance().chgFragment(NewPhoneMain.class.getName());
							}
						}
						else
						{
							FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
						}
					}
				}
			}
			else if (PluginCommon.start_mode.equals("obtenix.device"))
			{
				//注册广播
				registerReceivers();
				// Device mode always starts on SubContactFragment once the receivers are
				// registered. Any other mode is only logged and leaves no fragment chosen.
				FragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
			}
			else
			{
				Log.d("sub", "start_mode:" + PluginCommon.start_mode);
			}

			// A "change_tag" extra on the host's stored start intent replaces the default fragment
			// just chosen and passes along its "change_tag_bundle". An incoming call whose
			// CallFragment needs landscape switches orientation before the change.
			Intent i = (Intent) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
			if (i != null && i.getStringExtra("change_tag") != null)
			{
				if (i.getStringExtra("change_tag").equals("call_in") && CallFragment.getInstance() != null && CallFragment.getInstance().isNeedLand())
					that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				FragmentController.getInstance().chgFragment(i.getStringExtra("change_tag"), i.getBundleExtra("change_tag_bundle"));
			}
		}
		HostInterfaceManager.getHostApplicationItf().addlog("init finished");

		// For English UI the Segoe UI asset is applied to every text view under the decor view.
		if (com.renbenix.plugin.substitute.common.CommonUtils.isEnLanguage())
		{
			applyTypeface((ViewGroup) this.getWindow().getDecorView());
		}

		if (blackFragmentHandler == null)
		{
			// arg1 is both the delay and the direction. 0 means wake with no delay, and any other
			// value means blank after arg1 ms. Each request bumps toggleToken, so only the newest
			// one can fire. Example: a blank with arg1=30000 gets token n+1. A wake 5 s later gets
			// n+2 and runs, and toggleBlackScreen raises the token to n+3. When the blank fires at
			// 30 s, n+1 no longer matches and it is dropped.
			blackFragmentHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg)
				{
					if (msg.what == 111)
					{
						toggleToken++;
						Message m = new Message();
						if (msg.arg1 == 0)
							m.arg1 = 0;
						else
							m.arg1 = 1;
						m.what = toggleToken;
						if (delayedHandler == null)
						{
							// Bound to the main looper so toggleBlackScreen's fragment and
							// ScreenKeeper work runs on the UI thread, whichever thread delivered
							// message 111.
							delayedHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication()
									.getMainLooper(), new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg)
								{
									HostInterfaceManager.getHostApplicationItf().addlog("blackfragmentHandler");
									Log.e("sub", "msg.what=" + msg.what + "," + toggleToken + "--" + msg.arg1);
									// BrightscreenWay is read again when the message is delivered,
									// so changing it during the delay cancels a request that is
									// already queued.
									String bswStr = PreferenceUtil.getInstance().getString("BrightscreenWay", "0");
									if (bswStr.equals("1"))
									{
										{
											// only the most recent request is applied
											if (msg.what == toggleToken)
											{
												if (msg.arg1 == 1)
													toggleBlackScreen(true);
												else
													toggleBlackScreen(false);
											}
										}
									}
									return false;
								}
							});
						}
						delayedHandler.sendMessageDelayed(m, msg.arg1);
					}
					return false;
				}
			});
		}
		// Stored again on every call, but it is the same handler object each time, so senders keep
		// working across onNewIntent.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("blackfragmentHandler", blackFragmentHandler);

		// Runs on every initActivity call unless the black fragment is showing, and seeds
		// wasAutoBrightness and savedBrightness before any blank request arrives.
		if (!BlackFragment.class.getName().equals(FragmentController.getInstance().currentTag))
			initBrightness();
	}

	/**
	 * Device mode only. It records the brightness mode the same way blanking does and then
	 * restores it at once. Auto mode is stopped and restarted at 255, and a manual level is
	 * re-applied, with 0 raised to 255. The net effect is to seed the two fields and bring a
	 * screen left at 0 back to a visible level. It dereferences the fragment controller's owner,
	 * so an owner must be attached when this runs.
	 */
	private void initBrightness(){
		if (PluginCommon.start_mode.equals("obtenix.device"))
		{
			HostInterfaceManager.getHostApplicationItf().addlog("initBrightScreen");
			if (com.renbenix.plugin.substitute.common.BrightnessTools.isAutoBrightness(FragmentController.getInstance().getOwner().getContentResolver()))
			{
				wasAutoBrightness = true;
				com.renbenix.plugin.substitute.common.BrightnessTools.stopAutoBrightness(FragmentController.getInstance().getOwner());
			}
			else
			{
				wasAutoBrightness = false;
				savedBrightness = com.renbenix.plugin.substitute.common.BrightnessTools.getScreenBrightness(FragmentController.getInstance().getOwner());
			}

			if (wasAutoBrightness)
			{
				com.renbenix.plugin.substitute.common.BrightnessTools.startAutoBrightness(FragmentController.getInstance().getOwner());
				com.renbenix.plugin.substitute.common.BrightnessTools.setBrightness(FragmentController.getInstance().getOwner(), 255);
			}
			else
			{
				if (savedBrightness == 0)
				{
					savedBrightness = 255;
				}
				com.renbenix.plugin.substitute.common.BrightnessTools.setBrightness(FragmentController.getInstance().getOwner(), savedBrightness);
			}
		}
	}

	/*
	读取xjbInitialize.txt文件，将其内的属性参数插入到SharedPreferences中
	ScreenOrientation	屏幕方向	portrait,landscape
	SpeakerphoneOn	扬声器是否打开	true,false
	*/
	private void loadInitializeConfig(){
		// Only device mode reads the file. The app folder under external storage is tried first,
		// then the renbenix folder. An empty result from both leaves preferences untouched.
		if (!PluginCommon.start_mode.equals("obtenix.device"))
			return;
		String content = CommonUtils.readFileData(Environment.getExternalStorageDirectory() + "/" + com.renbenix.plugin.substitute.common.CommonUtils.getAppParentFileName() + "/ui/xjbInitialize.txt");
		if (content.equals(""))
			content = CommonUtils.readFileData(Environment.getExternalStorageDirectory() + "/renbenix" + "/ui/xjbInitialize.txt");
		if (!content.equals(""))
		{

			try
			{
				// Each key is read in its own try block, so a missing or mistyped key skips only
				// that key, while a file that is not valid JSON is printed and stores nothing. A
				// key is applied only the first time it is read. Its init flag, such as
				// initOrientation, is set afterwards and later reads keep the stored value.
				// Example: the file says landscape, the first launch stores it, and the user picks
				// portrait. Portrait then survives every restart even though the file still says
				// landscape.
				JSONObject con = new JSONObject(content);
				try
				{
					String screenOrientation = con.get("ScreenOrientation").toString();
					// For string keys the init flag is set only when the value is non-empty, so an
					// empty value leaves the key open to a later file.
					if (screenOrientation != null && !(screenOrientation.equals("")))
					{
						if (!PreferenceUtil.getInstance().getBoolean("initOrientation", false))
							PreferenceUtil.getInstance().setString("screenOrientation", screenOrientation);
						PreferenceUtil.getInstance().setBoolean("initOrientation", true);
					}
				}
				catch (JSONException ex)
				{
				}

				try
				{
					// org.json getBoolean accepts a JSON boolean or the strings "true"/"false".
					// Anything else throws JSONException and skips the key without setting its
					// init flag.
					boolean SpeakerphoneOn = con.getBoolean("SpeakerphoneOn");
					if (!PreferenceUtil.getInstance().getBoolean("initSpeakerphoneOn", false))
						PreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", SpeakerphoneOn);
					PreferenceUtil.getInstance().setBoolean("initSpeakerphoneOn", true);
				}
				catch (JSONException ex)
				{

				}

				try
				{
					boolean NoPopUp = con.getBoolean("NoPopUp");
					if (!PreferenceUtil.getInstance().getBoolean("initNoPopUp", false))
						PreferenceUtil.getInstance().setBoolean("NoPopUp", NoPopUp);
					PreferenceUtil.getInstance().setBoolean("initNoPopUp", true);
				}
				catch (JSONException ex)
				{
				}

				try
				{
					String CODED_FORMAT = con.get("CODED_FORMAT").toString();
					if (CODED_FORMAT != null && !(CODED_FORMAT.equals("")))
					{
						if (!PreferenceUtil.getInstance().getBoolean("initCODED_FORMAT", false))
							PreferenceUtil.getInstance().setString("CODED_FORMAT", CODED_FORMAT);
						PreferenceUtil.getInstance().setBoolean("initCODED_FORMAT", true);
					}
				}
				catch (JSONException ex)
				{
				}
				try
				{
					String HARDWARE_ACCELERATION = con.get("HARDWARE_ACCELERATION").toString();
					if (HARDWARE_ACCELERATION != null && !(HARDWARE_ACCELERATION.equals("")))
					{
						if (!PreferenceUtil.getInstance().getBoolean("initHARDWARE_ACCELERATION", false))
							PreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", HARDWARE_ACCELERATION);
						PreferenceUtil.getInstance().setBoolean("initHARDWARE_ACCELERATION", true);
					}
				}
				catch (JSONException ex)
				{
				}
				try
				{
					String ACOUSTIC_CODE = con.get("ACOUSTIC_CODE").toString();
					if (ACOUSTIC_CODE != null && !(ACOUSTIC_CODE.equals("")))
					{
						if (!PreferenceUtil.getInstance().getBoolean("initACOUSTIC_CODE", false))
							PreferenceUtil.getInstance().setString("ACOUSTIC_CODE", ACOUSTIC_CODE);
						PreferenceUtil.getInstance().setBoolean("initACOUSTIC_CODE", true);
					}
				}
				catch (JSONException ex)
				{
				}
				try
				{
					String BUILT_IN_AEC = con.get("BUILT_IN_AEC").toString();
					if (BUILT_IN_AEC != null && !(BUILT_IN_AEC.equals("")))
					{
						if (!PreferenceUtil.getInstance().getBoolean("initBUILT_IN_AEC", false))
							PreferenceUtil.getInstance().setString("BUILT_IN_AEC", BUILT_IN_AEC);
						PreferenceUtil.getInstance().setBoolean("initBUILT_IN_AEC", true);
					}
				}
				catch (JSONException ex)
				{
				}
				try
				{
					String BUILT_IN_AGC = con.get("BUILT_IN_AGC").toString();
					if (BUILT_IN_AGC != null && !(BUILT_IN_AGC.equals("")))
					{
						if (!PreferenceUtil.getInstance().getBoolean("initBUILT_IN_AGC", false))
							PreferenceUtil.getInstance().setString("BUILT_IN_AGC", BUILT_IN_AGC);
						PreferenceUtil.getInstance().setBoolean("initBUILT_IN_AGC", true);
					}
				}
				catch (JSONException ex)
				{
				}
				try
				{
					String BUILT_IN_NS = con.get("BUILT_IN_NS").toString();
					if (BUILT_IN_NS != null && !(BUILT_IN_NS.equals("")))
					{
						if (!PreferenceUtil.getInstance().getBoolean("initBUILT_IN_NS", false))
							PreferenceUtil.getInstance().setString("BUILT_IN_NS", BUILT_IN_NS);
						PreferenceUtil.getInstance().setBoolean("initBUILT_IN_NS", true);
					}
				}
				catch (JSONException ex)
				{
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}


	// Splits the comma separated VideoParameter resource into the call and codec preferences.
	private void applyVideoParameters(){
		// The VideoParameter resource must hold at least nine comma-separated fields, since
		// indexes 0 to 8 are read unconditionally; fewer throws ArrayIndexOutOfBoundsException out
		// of onCreate. A tenth field sets OPENSLES, and with exactly nine OPENSLES is left as
		// stored.
		String[] params = FragmentController.getInstance().getOwner().getString(R.string.VideoParameter).split(",");
		PreferenceUtil.getInstance().setString("CODED_FORMAT", params[0]);
		PreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", params[1]);
		PreferenceUtil.getInstance().setString("ACOUSTIC_CODE", params[2]);
		PreferenceUtil.getInstance().setString("BUILT_IN_AEC", params[3]);
		PreferenceUtil.getInstance().setString("BUILT_IN_AGC", params[4]);
		PreferenceUtil.getInstance().setString("BUILT_IN_NS", params[5]);

		PreferenceUtil.getInstance().setString("isASAutoAnswer", params[6]);

		PreferenceUtil.getInstance().setString("BundlePolicy", params[7]);
		PreferenceUtil.getInstance().setString("RtcpMuxPolicy", params[8]);
		if (params.length >= 10)
			PreferenceUtil.getInstance().setString("OPENSLES", params[9]);

		// NoDisturbMode defaults to "1" only when unset. BLEOPTION "1" is always reset to "0".
		// Under the sd function, vedioModel defaults to "2" only when unset.
		if (PreferenceUtil.getInstance().getString("NoDisturbMode", "").equals(""))
		{
			PreferenceUtil.getInstance().setString("NoDisturbMode", "1");
		}
		if (PreferenceUtil.getInstance().getString("BLEOPTION", "").equals("1"))
		{
			PreferenceUtil.getInstance().setString("BLEOPTION", "0");
		}
		if (QMCoreApi.judgeFunction("sd"))
		{
			if (PreferenceUtil.getInstance().getString("vedioModel", "").equals(""))
				PreferenceUtil.getInstance().setString("vedioModel", "2");
		}
		if (QMCoreApi.judgeFunction("alwaysbrightscreen") && !QMCoreApi.judgeFunction("infraredbrightscreen"))
			PreferenceUtil.getInstance().setString("BrightscreenWay", "2");
	}

	/**
	 * Called only in device mode, from the once-per-instance block of initActivity. Receivers go
	 * to the application context and are unregistered in onDestroy.
	 */
	private void registerReceivers(){
		// usbdev and fyusbdev are mutually exclusive here. Both register the same attach/detach
		// receiver on the application context but open different transports, usbdev through
		// UsbConnectManager and fyusbdev through UsbSerialController. The fragment-change receiver
		// is registered in either case.
		if (QMCoreApi.judgeFunction("usbdev"))
		{
			IntentFilter usbs = new IntentFilter();
			usbs.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
			usbs.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
			usbReceiver = new UsbReceiver();
			HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(usbReceiver, usbs);
			UsbConnectManager.getInstance().openUsb();
		}
		else if (QMCoreApi.judgeFunction("fyusbdev"))
		{
			IntentFilter usbs = new IntentFilter();
			usbs.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
			usbs.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
			usbReceiver = new UsbReceiver();
			HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(usbReceiver, usbs);
			UsbSerialController.getInstance().openUsbSerial();
		}

		IntentFilter filter = new IntentFilter();
		changeFragmentReceiver = new DeskIntentReceiver(that);
		filter.addAction("com.renbenix.change.fragment");
		HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(changeFragmentReceiver, filter);
	}

	/**
	 * Sets or clears only the translucent-status bit and keeps the other window flags.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on){
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			winParams.flags |= bits;
		}
		else
		{
			winParams.flags &= ~bits;
		}

		win.setAttributes(winParams);
	}

	/**
	 * Moves the whole task to the back without finishing it, whichever activity is at the task's
	 * root.
	 */
	public void moveToBackground(){
		that.moveTaskToBack(true);
	}

	/**
	 * Walks the view tree depth-first and sets the font on every TextView, Button included, and
	 * recurses into other ViewGroups. Non-text leaf views are left alone.
	 */
	protected void applyTypeface(ViewGroup vg){
		Typeface typeface = Typeface.createFromAsset(FragmentController.getInstance().getOwner().getAssets(), "fonts/SegoeUI-Regular.ttf");
		for (int i = 0; i < vg.getChildCount(); ++i)
		{
			View v = vg.getChildAt(i);
			if (v instanceof Button)
			{
				((Button) v).setTypeface(typeface);
			}
			else if (v instanceof TextView)
			{
				((TextView) v).setTypeface(typeface);
			}
			else if (v instanceof EditText)
			{
				((EditText) v).setTypeface(typeface);
			}
			else if (v instanceof ViewGroup)
			{
				applyTypeface((ViewGroup) v);
			}
		}
	}

	/**
	 * Device mode only. API 12–18 get a raw visibility value, and API 19 and later hide the
	 * navigation and status bars in sticky immersive mode, where a swipe shows them only briefly.
	 * API 11 and below are untouched.
	 */
	public void hideSystemUi(){
		if (PluginCommon.start_mode.equals("obtenix.device"))
		{
			int sdk = Build.VERSION.SDK_INT;
			if (sdk > 11 && sdk < 19)
			{
				View decorView = that.getWindow().getDecorView();
				decorView.setSystemUiVisibility(8);
			}
			else if (sdk >= 19)
			{
				View decorView = that.getWindow().getDecorView();
				// Hide NavigationBar
				int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN;
				decorView.setSystemUiVisibility(flags);
			}
		}
	}

	/**
	 * Request code 10 is consumed here. Any other result goes to the current fragment when one is
	 * registered under the current tag.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 10)
		{
			return;
		}
		if (FragmentController.getInstance().getFragmentByTag(FragmentController.getInstance().currentTag) != null)
		{
			FragmentController.getInstance().getFragmentByTag(FragmentController.getInstance().currentTag).onActivityResult(requestCode, resultCode, data);
		}
	}

	private DeskIntentReceiver changeFragmentReceiver;
	private UsbReceiver usbReceiver;
	/**
	 * Counts back presses on SubContactFragment. The first press shows the exit hint and the
	 * second moves the app to the background and resets the count. Nothing else resets it, so two
	 * presses far apart still count.
	 */
	private int backPressCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		// QMCoreApi gets its context and server addresses before the start-mode check, so they are
		// set even when the activity finishes straight away. requestWindowFeature has to run
		// before setContentView. loadInitializeConfig runs before screenOrientation is read, so on
		// a first run the file's orientation applies to this launch.
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		HostInterfaceManager.getHostApplicationItf().addlog("plugin on Create");
		PreferenceUtil.getInstance().setString("OEMInfo", that.getString(R.string.OEMInfo));
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		QMCoreApi.initActivityContext(that);
		QMCoreApi.initIPAddress(getResources().getString(R.string.MAIN_SERVER), getResources().getString(R.string.MASTSERVER_IP));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (PluginCommon.start_mode == null || PluginCommon.start_mode.isEmpty())
		{
			finish();
			return;
		}

		//加载xjbInitialize.txt配置参数
		loadInitializeConfig();
		if (PluginCommon.start_mode.equals("obtenix.device"))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}

		String screenStr = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
		HostInterfaceManager.getHostApplicationItf().addlog("screenOrientation:" + screenStr);
		if ("landscape".equals(screenStr))
			that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		int flag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
		that.getWindow().setFlags(flag, flag);

		setContentView(R.layout.activity_substitute_main);

		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= 19)
		{
			// Translucent status bar
			setTranslucentStatus(true);
		}
		HostInterfaceManager.getHostApplicationItf().addlog("TtoR:timezone:" + com.renbenix.plugin.substitute.common.CommonUtils.getCurrentTimeZone());
		initActivity();
		applyVideoParameters();

		// With screenrecording on API 21 and later, the projection manager is kept in the global
		// map for use elsewhere.
		if (com.renbenix.plugin.substitute.common.CommonUtils.judgeFunction("screenrecording") && sdk >= 21)
		{
			MediaProjectionManager mMediaProjectionManager;
			mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("mMediaProjectionManager", mMediaProjectionManager);
		}
		HostInterfaceManager.getHostApplicationItf().addlog("sdk:" + sdk);
		Log.i("sub", "machine code:" + MachineCode.getMachineCode(that));
		HostInterfaceManager.getHostApplicationItf().hostMethod("isIgnoreBatteryOption", null, null);
	}

	@Override
	public void onDestroy(){
		// Bumping the token stops any polling blank thread and makes every queued delayed request
		// fail its token check. Each receiver is nulled after it is unregistered, so a repeat call
		// skips it. blackfragmentHandler and bluetoothHandler stay in the global map.
		super.onDestroy();
		toggleToken++;
		Log.d("sub", "mainactivity:onDestroy");
		HostInterfaceManager.getHostApplicationItf().addlog("main onDestroy");
		if ("obtenix.device".equals(PluginCommon.start_mode))
		{
			//释放唤醒
			HostInterfaceManager.getHostApplicationItf().hostMethod("releaseWakeUp", "", null);
		}
		if (usbReceiver != null)
		{
			HostInterfaceManager.getHostApplicationItf().getApplication().unregisterReceiver(usbReceiver);
			usbReceiver = null;
		}
		if (changeFragmentReceiver != null)
		{
			HostInterfaceManager.getHostApplicationItf().getApplication().unregisterReceiver(changeFragmentReceiver);
			changeFragmentReceiver = null;
		}
		HostInterfaceManager.getHostApplicationItf().removeActivity(that);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_that");
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("main_activity");

		((NavFragmentController) FragmentController.getInstance()).clearOwner();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		Log.e("sub", "keyCode=" + keyCode);
		// On a TV device every key goes to the current fragment's BaseFragment.onKeyDown. Any
		// exception, such as a missing or non-BaseFragment fragment, is swallowed and the key is
		// reported unhandled.
		if (PluginCommon.start_mode.equals("obtenix.device") && CommonUtils.judgeFunction("tvdev"))
		{
			try
			{
				if (FragmentController.getInstance().currentTag != null)
				{
					return ((BaseFragment) FragmentController.getInstance().getFragmentByTag(FragmentController.getInstance().currentTag)).onKeyDown(keyCode, event);
				}
			}
			catch (Exception e)
			{

			}
			return false;
		}

		// During call_in or call_out, back (4), volume up (24) and volume down (25) go to
		// WDMJCallFragment when "wdmjcallfragment" is in the global map, otherwise to
		// CallFragment, and the activity returns false. Other keys fall through to the superclass.
		if (FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out")))
		{
			if (keyCode == 4 || keyCode == 24 || keyCode == 25)
			{
				if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null)
				{
					if (WDMJCallFragment.getInstance() != null)
					{
						WDMJCallFragment.getInstance().onKeyDown(keyCode, event);
					}
				}
				else
				{
					if (CallFragment.getInstance() != null)
					{
						CallFragment.getInstance().onKeyDown(keyCode, event);
					}
				}
				return false;
			}
		}
		else
		{
			switch (keyCode)
			{
				// Outside calls, back with no fragment exits the host. ContactFragment and
				// NewPhoneMain move the task back, and SubContactFragment needs two presses. Any
				// other fragment goes back, and "selmap" is cleared when leaving
				// SelServiceProjectFragment.
				case KeyEvent.KEYCODE_BACK:
					Log.w("sub", "KEYCODE_BACK");
					if (FragmentController.getInstance().currentTag == null)
					{
						HostInterfaceManager.getHostApplicationItf().exit();
						return false;
					}
					else if (FragmentController.getInstance().currentTag.equalsIgnoreCase(ContactFragment.class.getName()))
					{
						that.moveTaskToBack(true);
					}
					else if (FragmentController.getInstance().currentTag.equalsIgnoreCase(NewPhoneMain.class.getName()))
					{
						that.moveTaskToBack(true);
					}
					else if (FragmentController.getInstance().currentTag.equalsIgnoreCase(SubContactFragment.class.getName()))
					{
						backPressCount += 1;
						if (backPressCount == 1)
						{
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.again_pressing_to_exit));
							HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.again_pressing_to_exit));
						}
						else if (backPressCount == 2)
						{
							backPressCount = 0;
							moveToBackground();
						}
					}
					else
					{
						if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SelServiceProjectFragment.class.getName()))
							HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
						FragmentController.getInstance().chgFragment("back");
					}
					return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		setIntent(intent);
		HostInterfaceManager.getHostApplicationItf().addlog("onNewIntent");
		if (PluginCommon.start_mode == null || PluginCommon.start_mode.isEmpty())
		{
			finish();
			return;
		}
		initActivity();
		if (com.renbenix.plugin.substitute.common.CommonUtils.judgeFunction("qmcall"))
		{
			Intent i = (Intent) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startIntent");
			if (i == null || i.getData() == null)
				return;
			String queryUrl = i.getData().getQueryParameter("code");
			Log.e("sub", "funcode=" + queryUrl);
			if (queryUrl == null || queryUrl.equals(""))
				return;

			NBFunctionCodeInfo ncf = new NBFunctionCodeInfo();
			ncf.setFunctionCode(queryUrl);
			ncf.setCodeType(1);
			ncf.setOption("2");
			FragmentSwitcher.showFragment("");
			HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", ncf, functionCodeCallback);
		}
	}

	public static int sLaunchCount;
	public static int sRestartCount;
	/**
	 * On success the reply's second "/"-separated part is parsed as the friend id, and the whole
	 * reply, trimmed and without quotes, becomes the topic. Example: "\"x/42/y\"" gives friend 42
	 * and topic x/42/y. A reply without a numeric second part throws. A user whose online state is
	 * not 2 gets a disconnected toast and no call. A null profile passes this check.
	 */
	ResultCallback functionCodeCallback = new ResultCallback() {

		@Override
		public void processMessage(String data){
			FragmentSwitcher.popFragment();
			HostInterfaceManager.getHostApplicationItf().addlog("success=" + data);

			String friendId = data.split("/")[1];
			FriendInfo friend = new FriendInfo();
			friend.setUser_name(ResourceStrings.getString(R.string.shop));
			friend.setFriend_id(Long.valueOf(friendId));
			friend.setTopic_tome(data.trim().replace("\"", ""));
			UserInfo mInfo = HostInterfaceManager.getHostApplicationItf().get_me();
			if (mInfo != null && mInfo.getUser_online() != 2)
			{
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.network_disconnected));
				return;
			}
			HostInterfaceManager.getHostApplicationItf().set_selFriend(friend);

			CallFragment frag = CallFragment.createCallInstance(friend);
			if (frag == null)
			{
				HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
				return;
			}
			CallUtils.getInst().setIsCallOut(true);
			FragmentController.getInstance().chgFragment("call_out");
		}

		@Override
		public void onError(int errno){
			FragmentSwitcher.popFragment();
			HostInterfaceManager.getHostApplicationItf().addlog("error=" + errno);
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.calling_fail));
		}
	};


	/**
	 * Clears isGoBackground so a later blank does not ask the host to come forward. In device mode
	 * the wake-up handler is handed to the host on every resume, and its message 11111 opens
	 * FaceFragment.
	 */
	@Override
	public void onResume(){
		super.onResume();
		HostInterfaceManager.getHostApplicationItf().addlog("fg");
		PreferenceUtil.getInstance().setBoolean("isGoBackground", false);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", false);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		if (PluginCommon.start_mode.equals("obtenix.device"))
		{
			Log.e("sub", "initKDXFWakeUp");
			HostInterfaceManager.getHostApplicationItf().hostMethod("initKDXFWakeUp", "", new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg){
					if (msg.what == 11111)
					{
						Log.e("sub", "wakeUp=" + (String) msg.obj);
						FragmentController.getInstance().chgFragment(FaceFragment.class.getName());
					}
					return false;
				}
			}));
		}
		// With no fragment showing, the start fragment is chosen as in initActivity, with two
		// differences. A non-face2face first start always shows FirstUseFragment, whatever
		// serviceapp is. Device mode does not register receivers here.
		if (FragmentController.getInstance().currentTag == null)
		{
			FragmentController.getInstance().removeAll();
			if (PluginCommon.start_mode.equals("obtenix.phone"))
			{
				if (CommonUtils.judgeFunction("face2face"))
				{
					if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null)
					{
						if (PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1"))
						{
							if (CommonUtils.judgeFunction("serviceapp"))
							{
								FragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
							}
							else
							{
								FragmentController.getInstance().chgFragment(ContactFragment.class.getName());
							}
						}
						else
						{
							FragmentController.getInstance().chgFragment(NewPhoneMain.class.getName());
						}
					}
					else
					{
						FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
					}
				}
				else
				{
					if (PreferenceUtil.getInstance().getIsFirstStart())
					{
						FragmentController.getInstance().chgFragment(FirstUseFragment.class.getName());
						PreferenceUtil.getInstance().setFirstStart(false);
					}
					else
					{
						if (PreferenceUtil.getInstance().getIsLogin() && HostInterfaceManager.getHostApplicationItf().get_me() != null)
						{
							if (PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1"))
							{
								if (CommonUtils.judgeFunction("serviceapp"))
								{
									FragmentController.getInstance().chgFragment(ServiceStaffFragment.class.getName());
								}
								else
								{
									FragmentController.getInstance().chgFragment(ContactFragment.class.getName());
								}
							}
							else
							{
								FragmentController.getInstance().chgFragment(NewPhoneMain.class.getName());
							}
						}
						else
						{
							FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
						}
					}
				}
			}
			else if (PluginCommon.start_mode.equals("obtenix.device"))
			{
				FragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
			}
			else
			{
				Log.d("sub", "start_mode:" + PluginCommon.start_mode);
			}
		}
	}

	@Override
	public void onStop(){
		// When stopping while blank, WakeLockMgr is told to turn the screen off. isGoBackground
		// set here is what toggleBlackScreen reads to decide whether to bring the app forward.
		super.onStop();
		if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName()))
		{
			WakeLockMgr.getInst(that).showScreen(0);
		}

		HostInterfaceManager.getHostApplicationItf().addlog("bg");
		PreferenceUtil.getInstance().setBoolean("isGoBackground", true);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBg", true);
	}
}
