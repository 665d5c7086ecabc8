/*
 * Runs a periodic housekeeping loop in which each handled message is one tick, and separate
 * counters run jobs every so many ticks: screensaver sync, foreground-state debouncing, medication
 * list fetch, record uploads, Bluetooth and USB heartbeats, watchdog and update checks, and idle
 * switching to the LED or album screen. Ticks whose Long timestamp in msg.obj is over 1000 ms old
 * still advance the counters checked before the staleness test, but stop before the rest. Once per
 * wall-clock minute it checks the exception window, the remote timers and the medication
 * reminders. fireDelayTimer and fireRepeatTimer push MsgInfo entries to the front of the shared
 * new_msg_list in the host global map and bring up the LED screen. getTimerHandler keeps one
 * instance in that global map and must be called first, since it seeds the map values and the
 * static calendar that handleMessage reads.
 */
package com.renbenix.plugin.substitute.fragment.sub.bluetooth;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.face2face.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.common.c2s.SMSInfo;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.bluetooth.connect.FirmwareCommands;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.DeviceLEDUtils;
import com.renbenix.plugin.substitute.common.MessageReadCommon;
import com.renbenix.plugin.substitute.common.PhoneSensorManager;
import com.renbenix.plugin.substitute.common.SendSmsUtils;
import com.renbenix.plugin.substitute.entity.MedicationBean;
import com.renbenix.plugin.substitute.entity.WDRecordBean;
import com.renbenix.plugin.substitute.entity.WDRecordInfo;
import com.renbenix.plugin.substitute.util.ProximityLedController;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.sub.BlackFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugin.substitute.fragment.sub.album.AlbumShowFragment;
import com.renbenix.plugin.substitute.base.LoadingFragment;
import com.renbenix.plugin.substitute.desktop.InfoReader;
import com.renbenix.plugin.substitute.usb.UsbConnectManager;
import com.renbenix.plugin.substitute.view.screensaver.ScreenSaverWindow;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.NumberUtil;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.webrtc.ContextUtils;

/**
 * All counters below are per instance; getTimerHandler keeps one instance in the host global map,
 * so the counts carry over from tick to tick while that entry stays.
 */
public class TimerHandler extends Handler{
	/**
	 * Remembers, for each repeat timer, the MsgInfo last put in new_msg_list and when, so a later
	 * firing can move that same entry to the front instead of adding a copy.
	 */
	private class TimerRecord{
		MsgInfo msgInfo;
		long lastTriggerTime;
	}
	/**
	 * Starts one below its 180 threshold, so the ChargingHandler message goes out on the second
	 * fresh tick: 179 becomes 180 on the first, and the second sees 180, sends and resets to 0;
	 * after that it fires every 181st fresh tick.
	 */
	int pingCounter = 180 - 1;
	/**
	 * Each threshold counter follows one pattern in handleMessage: compared with N, reset to 0
	 * when it reaches N and incremented otherwise, so its job runs once every N+1 counted ticks;
	 * watchdogTicks with N = 15 fires on ticks 16, 32, 48.
	 */
	int backgroundTicks = 0;
	int minuteTicks = 0;
	int checkUpdateTicks = 0;
	int watchdogTicks = 0;
	/**
	 * Hold the hour and minute of the last minute pass; both start at 0, so if the first tick
	 * lands at 00:00 that minute's exception, timer and medication checks are skipped.
	 */
	int lastHour = 0;
	int lastMinute = 0;
	/**
	 * Written only together with lastHour and lastMinute, so it is the day of the current minute
	 * when the repeat-timer weekday test reads it.
	 */
	int lastWeekday = 0;
	/**
	 * Counts fresh ticks once, up to one step past 600000; it is never reset, so its action
	 * happens a single time per instance.
	 */
	int exceptionCleanTicks = 0;
	int bleHeartbeatTicks = 0;

	/**
	 * Starts at its threshold of 3 so the screensaver check runs on the very first tick that has
	 * no isDialog flag.
	 */
	int dialogTicks = 3;
	int uploadTicks = 0;
	/**
	 * Static and reassigned on every getTimerHandler call with the zone from getCurrentTimeZone;
	 * handleMessage dereferences it without a check, and the minute pass also reuses it to convert
	 * the exception start and end times.
	 */
	static Calendar calendar;
	
	Gson gson = new Gson();
	/**
	 * Assigned on each wd upload round and read again inside that round's success callback, which
	 * uses whatever the fields hold when the reply arrives.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	int medicationTicks=0;
	
	
	
	/**
	 * Debounce counter for isBg; together with lastBackground it holds back nowIsForward until the
	 * same isBg value has been read on several ticks in a row.
	 */
	private int bgCheckTicks = 0;
	private boolean lastBackground = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this TimerHandler,
	 * so screensaver runnables posted through it run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Keyed by RemoteTimer objects, so lookups depend on RemoteTimer's equals and hashCode;
	 * fireRepeatTimer adds entries and nothing here removes them.
	 */
	Map<RemoteTimer,TimerRecord> timerRecords = new ConcurrentHashMap<RemoteTimer, TimerRecord>();
	
	/**
	 * Posts a one-shot timer: builds a MsgInfo of type 6 for timer type 2 and 7 otherwise (so type
	 * 1 gives 7), puts it at the front of new_msg_list, and disables the timer. Expects
	 * new_msg_list to already hold a List.
	 */
	private void fireDelayTimer(RemoteTimer rt){
		List msgInfoList = (List)(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("new_msg_list"));
		MsgInfo info =new MsgInfo();
		if(rt.getType() == 2){
			info.setMsg_type(6);
		}else{
			info.setMsg_type(7);
		}
		info.setMsg_content(rt.getMms());
		info.setMsg_tag(rt.getName());
		// The timestamp is formatted in the device default time zone, not in the zone from
		// getCurrentTimeZone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		info.setTime(formatter.format(new Date()));
		msgInfoList.add(0, info);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list", msgInfoList);
		// The flag is set on the timer object held in the remote setting list, which is what makes
		// the minute loop's enable check skip it on later minutes.
		rt.setEnable("disable");
		// The sound follows the call-ringing setting, which the do-not-disturb logic in
		// handleMessage turns off, so timers inside that window fire silently.
		if(PreferenceUtil.getInstance().getCallringring()){
			HostInterfaceManager.getHostApplicationItf().playTipSound();
		}
		
		// From the black screen the screen is woken and the controller sent back before the LED
		// screen is requested below.
		if(FragmentController.getInstance().currentTag != null && 
				FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())){
			WakeLockMgr.getInst(FragmentController.getInstance().getOwner()).showScreen(0);
			FragmentController.getInstance().chgFragment("back");
		}
		if(!CommonUtils.judgeFunction("amhg")){
			// The app is pulled to the foreground only in the "obtenix.device" start mode.
			// With amhg on, neither this nor the LED switch happens.
			if(HostInterfaceManager.getHostApplicationItf().isBackground() && PluginCommon.start_mode.equals("obtenix.device")){
				HostInterfaceManager.getHostApplicationItf().toForegrand();
			}
			FragmentController.getInstance().chgFragment(SubLedFragment.class.getName());
		}
	}
	
	/**
	 * Posts a repeating timer at most once per 2 minutes: a second call for the same timer within
	 * 120000 ms of the last returns without effect, and a later call reuses the earlier MsgInfo,
	 * moving it to the front with a new time. Timer type 4 gives message type 6, others 7.
	 */
	private void fireRepeatTimer(RemoteTimer rt){
		List msgInfoList = (List)(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("new_msg_list"));
		TimerRecord previousRecord = timerRecords.get(rt);
		MsgInfo msgInfo = null;
		if(previousRecord != null){
			// Example: fired at 08:00:00 and called again at 08:00:30, the gap is 30000 ms and it
			// returns; called a week later the gap exceeds 120000 ms, so the old entry is taken
			// out and re-added at the front.
			if((System.currentTimeMillis() - previousRecord.lastTriggerTime) > 120000){
				msgInfo = previousRecord.msgInfo;
				// Removing the old entry keeps each repeat timer to a single entry in
				// new_msg_list; the removal relies on MsgInfo equality.
				msgInfoList.remove(msgInfo);
				previousRecord.lastTriggerTime = System.currentTimeMillis();
			}else{
				return;
			}
		}else{
			// First firing for this timer: a fresh record whose msgInfo is filled in below.
			previousRecord = new TimerRecord();
			previousRecord.lastTriggerTime = System.currentTimeMillis();
		}
		
		//previousRecord = null，now has not exist. must new a msgInfo
		if(msgInfo == null){
			msgInfo = new MsgInfo();
			if(rt.getType() == 4){
				msgInfo.setMsg_type(6);
			}else{
				msgInfo.setMsg_type(7);
			}
			msgInfo.setMsg_content(rt.getMms());
			msgInfo.setMsg_tag(rt.getName());
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		msgInfo.setTime(formatter.format(new Date()));
		msgInfoList.add(0, msgInfo);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list", msgInfoList);
		// The record is stored after the message is built, on a first firing and on reuse alike,
		// so the next call finds both the entry and its time.
		previousRecord.msgInfo = msgInfo;
		timerRecords.put(rt, previousRecord);
		
		if(PreferenceUtil.getInstance().getCallringring()){
			HostInterfaceManager.getHostApplicationItf().playTipSound();
		}
		
		if(FragmentController.getInstance().currentTag != null && 
				FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())){
			WakeLockMgr.getInst(FragmentController.getInstance().getOwner()).showScreen(0);
			FragmentController.getInstance().chgFragment("back");
		}
		// Same screen handling as fireDelayTimer: foreground and LED screen unless amhg is on.
		if(!CommonUtils.judgeFunction("amhg")){
			if(HostInterfaceManager.getHostApplicationItf().isBackground() && PluginCommon.start_mode.equals("obtenix.device")){
				HostInterfaceManager.getHostApplicationItf().toForegrand();
			}
			FragmentController.getInstance().chgFragment(SubLedFragment.class.getName());
		}
	}
	
	
	/**
	 * Returns the single TimerHandler stored under "TimerHanlder" in the host global map, creating
	 * it on the first call and seeding bluetoothHeartBeatFailCount to 0 and iswitchtime to 2,
	 * which handleMessage casts to Integer without null checks. The first call must be made on a
	 * thread with a Looper, as the no-argument Handler constructor needs one. Every call refreshes
	 * the static calendar's zone.
	 */
	public static Handler getTimerHandler(){
		if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("TimerHanlder") == null){
			Handler timerHandler = new TimerHandler();
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("TimerHanlder",timerHandler);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHeartBeatFailCount",0);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",2);
		}
		calendar = Calendar.getInstance(TimeZone.getTimeZone(CommonUtils.getCurrentTimeZone()));
		return (Handler)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("TimerHanlder");
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg ==null || msg.obj == null){
			HostInterfaceManager.getHostApplicationItf().addlog("handleMessage:msg null");
			return;
		}
		
		
		// While isDialog is present in the global map the screensaver check is skipped and
		// dialogTicks is frozen, so counting resumes where it stopped once the flag is gone.
		Object isdialog = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isDialog");
		
		if(isdialog == null){

			// Runs on the first tick, then every 4th tick: the reset to 0 is followed by three
			// increments back to 3.
			if(dialogTicks >= 3){
				if(FragmentController.getInstance().getOwner() == null){

				}
				else if(CommonUtils.deskIsInstalled(FragmentController.getInstance().getOwner()) && !CommonUtils.judgeFunction("tvdev")){
					// Show and dismiss are posted to handler rather than run inline, so they run
					// later on that handler's thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							// On the black screen a showing saver is removed; on any other screen
							// it is shown if not already showing, with a dismiss first.
							if(FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())){
								if(ScreenSaverWindow.isShowing()){
									ScreenSaverWindow.dismiss(ContextUtils.getApplicationContext());
								}
							}
							else{
								if(!ScreenSaverWindow.isShowing()){
									ScreenSaverWindow.dismiss(FragmentController.getInstance().getOwner());
									ScreenSaverWindow.show(FragmentController.getInstance().getOwner());
								}
							}
						}
					});
				}
				else{
					// Without the desk, isBg decides: true hides a showing saver, false applies
					// the same screen-based rule as above, and a missing value changes nothing.
					Object isBg = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBg");
					if(isBg != null){
						if((Boolean)isBg){
							if(ScreenSaverWindow.isShowing()){
								handler.post(new Runnable() {
	
									@Override
									public void run() {
										ScreenSaverWindow.dismiss(ContextUtils.getApplicationContext());
									}
								});
							}
						}
						else{
							handler.post(new Runnable() {
	
								@Override
								public void run() {
									if(FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())){
										if(ScreenSaverWindow.isShowing()){
											ScreenSaverWindow.dismiss(ContextUtils.getApplicationContext());
										}
									}
									else{
										if(!ScreenSaverWindow.isShowing()){
											ScreenSaverWindow.dismiss(FragmentController.getInstance().getOwner());
											ScreenSaverWindow.show(FragmentController.getInstance().getOwner());
										}
									}
								}
							});
						}
					}
				}
				dialogTicks = 0;
			}else{
				dialogTicks++;
			}
		}
		
		// A new isBg value reaches nowIsForward only after it is read unchanged on the five
		// following counted ticks; a change seen at counts 0 to 4 restarts the count at 1. The
		// tick after a count of 6 only resets it, and call and loading screens pause the counting.
		if(bgCheckTicks >= 6){
			bgCheckTicks = 0;
		}
		else{
			if(FragmentController.getInstance().currentTag != null && !FragmentController.getInstance().currentTag.equals("call_in") && !FragmentController.getInstance().currentTag.equals("call_out") && !FragmentController.getInstance().currentTag.equals(LoadingFragment.class.getName())){
				Object isBg = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBg");
				
				if(bgCheckTicks >= 5){
					// The stable isBg value, not its negation, is what gets written into
					// nowIsForward.
					if(isBg != null && lastBackground == ((Boolean)isBg).booleanValue()){
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("nowIsForward", lastBackground);
					}
				}
				else if(bgCheckTicks < 5){
					if(isBg != null && lastBackground != ((Boolean)isBg).booleanValue()){
						bgCheckTicks = 0;
					}
				}
				if(isBg != null){
					lastBackground = (Boolean)isBg;
				}
				bgCheckTicks++;
			}
		}
	
		
		// Every 3601st tick, when a user is present (get_me not null), the medication list is
		// fetched and the raw reply stored as medication_remind for the minute pass to parse; the
		// counter resets even when no user is present.
		if(medicationTicks>=3600){
			Notification no = new Notification();
			no.setNotify_type(1035);
			if(HostInterfaceManager.getHostApplicationItf().get_me() != null){
				ResultCallback mediccb = new ResultCallback() {
					@Override
					public void onError(int errorCode) {
						HostInterfaceManager.getHostApplicationItf().addlog("getMedication error code:" + errorCode);
					}

					@Override
					public void processMessage(String message) {
						PreferenceUtil.getInstance().setString("medication_remind", message);
					}
				};
				HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null, null, mediccb);
			}
			medicationTicks = 0;
		}
		else{
			medicationTicks++;
		}
		
		// Every 61st tick: upload pending wd records when the bind type is 1, then the stored
		// electric quantity alarms when that function is on.
		if(uploadTicks >= 60){
			
			if(HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1){
				prefs = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", 0);
				prefsEditor = prefs.edit();

				Type type = new TypeToken<ArrayList<WDRecordBean>>(){}.getType();

				// Gson returns null for an empty string, the default here, so an empty store
				// becomes an empty list and nothing is sent.
				List wds = (List)gson.fromJson(prefs.getString("wdlist", ""), type);

				if(wds == null){
					wds = new ArrayList<WDRecordBean>();
				}
				if(wds.size() > 0){
					// Only the newest 1000 records are kept, and the trimmed list is written back
					// before sending: with 1250 stored, indices 250 to 1249 remain.
					if (wds.size() > 1000){
						wds = wds.subList(wds.size() - 1000, wds.size());
						prefsEditor.putString("wdlist", gson.toJson(wds)).commit();
					}

					final WDRecordInfo info = new WDRecordInfo();
					info.setWdRecordList(wds);
					// The list as sent is captured so the success callback can tell sent records
					// from ones added to wdlist while the request was in flight.
					final List sent_wds = wds;

					ResultCallback cb = new ResultCallback() {
						@Override
						public void onError(int errorCode) {
							PreferenceUtil.getInstance().setString("ignoreCode", "");
						}

						@Override
						public void processMessage(String msg) {
							Log.e("sub", "uploadsuc2="+msg);
							try{
								// Both stored lists are read again at reply time rather than
								// reusing the copies taken at send time.
								List uploaded_wds = (List)gson.fromJson(prefs.getString("uploaded_wdlist", ""), type);
								if(uploaded_wds == null){
									uploaded_wds = new ArrayList<WDRecordBean>();
								}
								List current_wds = (List)gson.fromJson(prefs.getString("wdlist", ""), type);
								// only the records this request sent move; records added meanwhile stay pending
								MessageReadCommon.moveSentRecords(gson, sent_wds, current_wds, uploaded_wds);
								prefsEditor.putString("uploaded_wdlist", gson.toJson(uploaded_wds)).commit();
								// An empty remaining list is stored as "" rather than "[]",
								// matching the empty default read above.
								prefsEditor.putString("wdlist", current_wds.isEmpty() ? "" : gson.toJson(current_wds)).commit();
							PreferenceUtil.getInstance().setString("ignoreCode", "");
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					};
					cb.setIsFaultTolerant(true);
					// ignoreCode is set to "1" just before each upload request, and both callbacks
					// set it back to "".
					PreferenceUtil.getInstance().setString("ignoreCode", "1");
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/uploadwdrecordlist", "wdrecordinfo", info, cb);
				}
			}
			
			// Same 1000-record cap and send as the wd records, but on success the whole
			// electricquantityalarm value is cleared, not only the records that were sent.
			if(QMCoreApi.judgeFunction("electricquantity")){
				Type type = new TypeToken<ArrayList<WDRecordBean>>(){}.getType();
				List wds = (ArrayList<WDRecordBean>)JsonUtils.jsonToList(PreferenceUtil.getInstance().getString("electricquantityalarm", ""), type);
				if(wds == null){
					wds = new ArrayList<WDRecordBean>();
				}
				if(wds.size() > 0){
					if (wds.size() > 1000){
						wds = wds.subList(wds.size() - 1000, wds.size());
						PreferenceUtil.getInstance().setString("electricquantityalarm", JsonUtils.objectToJson(wds));
					}

					final WDRecordInfo info = new WDRecordInfo();
					info.setWdRecordList(wds);

					ResultCallback cb = new ResultCallback() {
						@Override
						public void onError(int errorCode) {
							PreferenceUtil.getInstance().setString("ignoreCode", "");
						}

						@Override
						public void processMessage(String msg) {
							Log.e("sub", "uploadsuc2="+msg);
							try{
								PreferenceUtil.getInstance().setString("electricquantityalarm", "");
							PreferenceUtil.getInstance().setString("ignoreCode", "");
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					};
					cb.setIsFaultTolerant(true);
					PreferenceUtil.getInstance().setString("ignoreCode", "1");
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/uploadDeviceAlarms", "alarmList", info, cb);
				}
			}
			
			uploadTicks = 0;
		}else{
			uploadTicks++;
		}
		
		
		// Every 16th tick the link is probed according to its connection state.
		// bluetoothHeartBeatFailCount grows by one per heartbeat in state 3, and in state 7 only
		// with usbdev, whatever the probe returned; once it is 4 the next heartbeat reconnects and
		// stores 0, so from 0 the fifth heartbeat reconnects.
		if( bleHeartbeatTicks >= 15 ){
			HostInterfaceManager.getHostApplicationItf().addlog("ble HeartBeat "+BluetoothConnectManager.getInstance().getConnectionState());
			if(BluetoothConnectManager.getInstance().getConnectionState() == 7){
					
					// A successful state-7 command kicks ChargingHandler with an empty message 0,
					// as the state-3 branch does after its serial query.
					boolean isconnect =  FirmwareCommands.sendFixedCommand();
				Log.e("debug", "isconnect="+isconnect);
					if(isconnect){
						ChargingHandler.getChargingHandler().sendEmptyMessage(0);
					}
					int count = (Integer)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bluetoothHeartBeatFailCount");
					if(count >= 4){
						HostInterfaceManager.getHostApplicationItf().addlog("usb connecting time out!");
						UsbConnectManager.getInstance().reconnect();
						count = 0;
					}else if(QMCoreApi.judgeFunction("usbdev")){
						count++;
					}
					
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHeartBeatFailCount", count);
			}else if(BluetoothConnectManager.getInstance().getConnectionState() == 5){
				Log.e("debug", "usb not insert..");
				if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag")!=null){
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("usbDeviceTypeFlag");
				}
			}

			// A separate if rather than else-if, so the state is read again after the state-7
			// branch.
			if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
				BluetoothConnectManager.getInstance().bluetoothLink.checkConnection();
				// Returning here ends the whole tick before bleHeartbeatTicks is reset, so each
				// following tick retries the heartbeat until writes are unblocked, and the
				// fresh-tick work below is skipped on those ticks.
				if(BluetoothConnectManager.getInstance().writeBlocked){
					return;
				}
				boolean isconnect =  FirmwareCommands.sendAskSerial();
				Log.e("sub", "isconnect="+isconnect);
				if(isconnect){
					ChargingHandler.getChargingHandler().sendEmptyMessage(0);
				}
				int count = (Integer)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bluetoothHeartBeatFailCount");
				if(count >= 4){
					HostInterfaceManager.getHostApplicationItf().addlog("ble 60s fail");
					BluetoothConnectManager.getInstance().bluetoothLink.reconnect();
					count = 0;
				}else{
					count++;
				}
				
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHeartBeatFailCount", count);
			}else if(BluetoothConnectManager.getInstance().getConnectionState() == 4){
				BluetoothConnectManager.getInstance().bluetoothLink.reconnect();
			}
			
			bleHeartbeatTicks = 0;

		}else{
			bleHeartbeatTicks++;
		}

		
		// A tick more than 1000 ms old returns here, so delayed or queued messages do not drive
		// the clock-based work below. Example: sent at 10000 and handled at 11200, the gap of 1200
		// exceeds 1000 and the rest is skipped.
		long t = (Long)msg.obj;
		long c = System.currentTimeMillis();
		if(c - t > 1000){
			return;
		}
		// On the tick where the count equals 600000, exception_plugin_ver is set to "0" and the
		// count moves to 600001, so later ticks pass over both branches.
		if(exceptionCleanTicks < 600000){
			exceptionCleanTicks++;
		}
		else if(exceptionCleanTicks == 600000){
			HostInterfaceManager.getHostApplicationItf().addlog("remove exception_plugin_ver");
			PreferenceUtil.getInstance().setString("exception_plugin_ver", "0");
			exceptionCleanTicks++;
		}
		
		if(pingCounter >= 180){
			ChargingHandler.getChargingHandler().sendEmptyMessage(0);
			pingCounter = 0;
		}else{
			pingCounter++;
		}
		
		// Every 16th fresh tick the host watchdog is restarted, a network reconnect with false is
		// started and the daemon service keep-alive is called.
		if(watchdogTicks >= 15){
			
			// backgroundTicks counts watchdog rounds spent in the background with curAct "main"; a
			// foreground round or any other activity resets it. Once it reaches 240, the next
			// round calls toForegrand unless NoPopUp is true, without checking the background
			// state again; at 16 ticks a round that is 241 rounds, 3856 fresh ticks.
			if(backgroundTicks >= 240){
				if(!PreferenceUtil.getInstance().getBoolean("NoPopUp", false)){
					HostInterfaceManager.getHostApplicationItf().toForegrand();
				}
				backgroundTicks = 0;
			}else if(HostInterfaceManager.getHostApplicationItf().isBackground()){
				String curAct = InfoReader.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).getValue("curAct");
				if(curAct != null && curAct.equals("main")){
					backgroundTicks ++;
				}else{
					backgroundTicks = 0;
				}
			}else{
				backgroundTicks = 0;
			}
			
			HostInterfaceManager.getHostApplicationItf().hostMethod("startWatchDog", null, null);
			HostInterfaceManager.getHostNetItf().startReconnect(false);
			HostInterfaceManager.getHostApplicationItf().keepDeamonService();
			watchdogTicks = 0;
		}else{
			watchdogTicks++;
		}
		
		// Every 301st fresh tick an update check is requested while in the foreground; during a
		// call the counter is reset without checking, so the check waits a full period after the
		// call.
		if(checkUpdateTicks >= 300){
			if(FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out"))){
				checkUpdateTicks = 0;
			}
			else{
				if(!HostInterfaceManager.getHostApplicationItf().isBackground()){
					HostInterfaceManager.getHostApplicationItf().addlog("check_plugin_update");
					HostInterfaceManager.getHostApplicationItf().hostMethod("check_plugin_update", null, null);
				}
				checkUpdateTicks = 0;
			}
		}else{
			checkUpdateTicks++;
		}
		
		// Every 61st fresh tick iswitchtime counts idle rounds on ordinary screens; the black,
		// LED, album and call screens pause the countdown, and a value of 1000 or more turns it
		// off. From the seeded 2, two rounds bring it to 0 and the third switches screen.
		if(minuteTicks >= 60){
			minuteTicks = 0;
			int switchTime = (Integer)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("iswitchtime");
			if(switchTime < 1000 && FragmentController.getInstance().currentTag != null && !FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName()) && !FragmentController.getInstance().currentTag.equals(SubLedFragment.class.getName()) && !FragmentController.getInstance().currentTag.equals(AlbumShowFragment.class.getName()) && !FragmentController.getInstance().currentTag.equals("call_in") && !FragmentController.getInstance().currentTag.equals("call_out")){
				if(switchTime > 0){
					switchTime--;
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", switchTime);
				}else{
					// At zero, an ordinary screen other than the contact screen with no bind view
					// goes back; the contact screen or a shown bind view goes to the LED or album
					// screen unless amhg is on. iswitchtime stays 0 here, so any later qualifying
					// round switches again.
					Boolean isBindViewShow = (Boolean)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
					if(!FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName()) && (isBindViewShow == null || !isBindViewShow)){
						FragmentController.getInstance().chgFragment("back");
					}else{
						if(!CommonUtils.judgeFunction("amhg")){
							if(FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
								((SubContactFragment)FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).dismessPopupWindow();
							}
							
							// ScreenSaver "0" selects the LED screen; any other value selects the
							// album slideshow, with needSlide and photoPlaying set around the
							// change.
							if(PreferenceUtil.getInstance().getString("ScreenSaver", "0").equals("0")){
									FragmentController.getInstance().chgFragment(SubLedFragment.class.getName());
							}else{
								HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSlide", "1");
								FragmentController.getInstance().chgFragment(AlbumShowFragment.class.getName());
								HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying",true);
							}
						}
					}
				}
			}
		}else{
			minuteTicks++;
		}

		/** 免打扰模式 */
		if(PreferenceUtil.getInstance().getString("NoDisturbMode","0").equals("1")){
			// Both NDTimeStart and NDTimeEnd must be non-blank, otherwise the enabled mode changes
			// nothing on this tick, not even the contact refresh.
			if(!PreferenceUtil.getInstance().getString("NDTimeStart","").trim().equals("")
					&&!PreferenceUtil.getInstance().getString("NDTimeEnd","").trim().equals("")){
				String NDTimeStart = PreferenceUtil.getInstance().getString("NDTimeStart","").trim();
				String NDTimeEnd = PreferenceUtil.getInstance().getString("NDTimeEnd","").trim();
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				// nowTime is formatted in the device default time zone.
				String nowTime = format.format(new Date());
				// When compareDate holds, the window is tested as two ranges split at midnight:
				// start 22:00 and end 07:00 pass "22:00-23:59" and "00:00-07:00"; otherwise the
				// single range start-end is used.
				if(CommonUtils.compareDate(NDTimeStart, NDTimeEnd)){
					if(CommonUtils.isInDate(NDTimeStart+"-23:59",nowTime)||CommonUtils.isInDate("00:00"+"-"+NDTimeEnd,nowTime)){
						//免打扰时间段内
						if(PreferenceUtil.getInstance().getCallringring()){
							PreferenceUtil.getInstance().setCallringring(false);
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.close_celling));
							CommonUtils.sendBdcastToDesk(0, "com.obtenix.home.call.ring", "callring");
						}
						// YXPower is switched off on entry only while ISCall2OpenYX is not "1" and
						// the link is in state 3.
						if(PreferenceUtil.getInstance().getString("YXPower","1").equals("1")){
							if(!PreferenceUtil.getInstance().getString("ISCall2OpenYX","0").equals("1")){
								if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
									FirmwareCommands.sendYXPower(0);
								}
							}
						}
						// A new Handler on the current thread's Looper posts the LED change 200 ms
						// later; LEDMode, the value this check compares, is written inside that
						// runnable.
						if(!PreferenceUtil.getInstance().getString("LEDMode","").equals("0")) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									PreferenceUtil.getInstance().setString("LEDMode","0");
									PhoneSensorManager.unRegSensor(ProximityLedController.class, 5);
									DeviceLEDUtils.closeLED();
								}
							}, 200);
						}
					}else{
						// Leaving the window undoes each change once: ringing back on with its
						// toast and broadcast, YXPower on when stored as "0", LED on.
						if(!PreferenceUtil.getInstance().getCallringring()){
							PreferenceUtil.getInstance().setCallringring(true);
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.open_celling));
							CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.call.ring", "callring");
						}
						if(PreferenceUtil.getInstance().getString("YXPower","1").equals("0")){
							if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
								FirmwareCommands.sendYXPower(1);
							}
						}
						// Outside the window any LEDMode other than "1", including the unset
						// default "", turns the LED on.
						if(!PreferenceUtil.getInstance().getString("LEDMode","").equals("1")) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									PreferenceUtil.getInstance().setString("LEDMode","1");
									PhoneSensorManager.unRegSensor(ProximityLedController.class, 5);
									DeviceLEDUtils.openLED();
								}
							}, 200);
						}
					}
				}else{
					if(CommonUtils.isInDate(NDTimeStart+"-"+NDTimeEnd,nowTime)){
						//免打扰时间段内
						if(PreferenceUtil.getInstance().getCallringring()){
							PreferenceUtil.getInstance().setCallringring(false);
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.close_celling));
							CommonUtils.sendBdcastToDesk(0, "com.obtenix.home.call.ring", "callring");
						}
						if(PreferenceUtil.getInstance().getString("YXPower","1").equals("1")){
							if(!PreferenceUtil.getInstance().getString("ISCall2OpenYX","0").equals("1")){
								if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
									FirmwareCommands.sendYXPower(0);
								}
							}
						}
						if(!PreferenceUtil.getInstance().getString("LEDMode","").equals("0")) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									PreferenceUtil.getInstance().setString("LEDMode","0");
									PhoneSensorManager.unRegSensor(ProximityLedController.class, 5);
									DeviceLEDUtils.closeLED();
								}
							}, 200);
						}
					}else{
						//免打扰时间段外
						if(!PreferenceUtil.getInstance().getCallringring()){
							PreferenceUtil.getInstance().setCallringring(true);
							HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.open_celling));
							CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.call.ring", "callring");
						}
						if(PreferenceUtil.getInstance().getString("YXPower","1").equals("0")){
							if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
								FirmwareCommands.sendYXPower(1);
							}
						}if(!PreferenceUtil.getInstance().getString("LEDMode","").equals("1")) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									PreferenceUtil.getInstance().setString("LEDMode","1");
									PhoneSensorManager.unRegSensor(ProximityLedController.class, 5);
									DeviceLEDUtils.openLED();
								}
							}, 200);
						}
					}
				}

				// While the mode is on, the contact screen is refreshed on every fresh tick,
				// whether or not anything changed.
				if(FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
					((SubContactFragment)FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).refresh();
				}
			}
		}else{
			// With the mode off, ringing is restored once, and the contact screen is refreshed
			// only on the tick that actually changed it.
			if(!PreferenceUtil.getInstance().getCallringring()){
				PreferenceUtil.getInstance().setCallringring(true);
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.open_celling));
				CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.call.ring", "callring");


				if(FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
					((SubContactFragment)FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).refresh();
				}
			}

			if(PreferenceUtil.getInstance().getString("YXPower","1").equals("0")){
				if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
					FirmwareCommands.sendYXPower(1);
				}
			}

			// Here only an LEDMode of exactly "0" turns the LED back on; an unset "" is left
			// alone, unlike the out-of-window branch above.
			if(PreferenceUtil.getInstance().getString("LEDMode","").equals("0")) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PreferenceUtil.getInstance().setString("LEDMode","1");
						PhoneSensorManager.unRegSensor(ProximityLedController.class, 5);
						DeviceLEDUtils.openLED();
					}
				}, 200);

			}

		}

		// Runs after the do-not-disturb block on every fresh tick; inside the window YXPower is
		// not switched off while this is "1", so the two paths do not send opposite commands.
		if(PreferenceUtil.getInstance().getString("ISCall2OpenYX","0").equals("1")){
			if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
				FirmwareCommands.sendYXPower(1);
			}
		}
		
		// The minute pass runs once per change of hour or minute in the zone set by
		// getTimerHandler. lastHour, lastMinute and lastWeekday are captured before calendar is
		// reused for the exception times, so that order must stay.
		calendar.setTimeInMillis(System.currentTimeMillis());
		if(lastHour != calendar.get(Calendar.HOUR_OF_DAY) || lastMinute != calendar.get(Calendar.MINUTE)){
			lastHour = calendar.get(Calendar.HOUR_OF_DAY);
			lastMinute = calendar.get(Calendar.MINUTE);
			lastWeekday = calendar.get(Calendar.DAY_OF_WEEK);
			RemoteSettingNotification setting = HostInterfaceManager.getHostApplicationItf().getRemoteSetting();
			// Start and end are seconds turned into hour and minute in calendar's zone. At the
			// start minute the count is reset; at the end minute an SMS goes out both through
			// SendSmsUtils and the server sendsms command when the count is low enough, then the
			// count is reset. If both fall on the same minute only the start branch runs.
			if(NumberUtil.numberToBoolean(setting.getExceptionObj().getIsOpen())){
				calendar.setTimeInMillis(setting.getExceptionObj().getStartTime()*1000L);
				int Sh = calendar.get(Calendar.HOUR_OF_DAY);
				int Sm = calendar.get(Calendar.MINUTE);
				calendar.setTimeInMillis(setting.getExceptionObj().getEndTime()*1000L);
				int Eh = calendar.get(Calendar.HOUR_OF_DAY);
				int Em = calendar.get(Calendar.MINUTE);
				if(lastHour == Sh && lastMinute == Sm){
					PreferenceUtil.getInstance().setSomneoneCount(0);
					HostInterfaceManager.getHostApplicationItf().addlog("setSomneoneCount:0");
				}else if(lastHour == Eh && lastMinute == Em){
					int getSomneoneCount =PreferenceUtil.getInstance().getSomneoneCount();
					int getExceptionTimesNum =PreferenceUtil.getInstance().getExceptionTimesNum();
					HostInterfaceManager.getHostApplicationItf().addlog("getSomneoneCount:"+getSomneoneCount+";exceptionTimesNum:"+getExceptionTimesNum);
					// Example: with exceptionTimesNum 2, a count of 2 sends the SMS and a count of
					// 3 does not.
					if(getSomneoneCount <= getExceptionTimesNum){
						ResultCallback callback = new ResultCallback(){
							@Override
							public void onError(int errorcode) {
								HostInterfaceManager.getHostApplicationItf().addlog("send sms error(exception time) code:"+errorcode);
							}
							@Override
							public void processMessage(String msg) {
								HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.msg_send_success));
								HostInterfaceManager.getHostApplicationItf().addlog("send sms(exception time) success ");
							}
						};
						HostInterfaceManager.getHostApplicationItf().addlog("start send sms(exception time)");
						SMSInfo reg = new SMSInfo();
						String txt = ResourceStrings.getString(R.string.your_obtenix)+"("+ HostInterfaceManager.getHostApplicationItf().get_me().getUser_name()+")"+ ResourceStrings.getString(R.string.suffix_bj_sms);
						String tel = HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel();
						reg.setContent(txt);
						reg.setPhonenum(tel);
						SendSmsUtils.sendSms(txt);
						HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendsms", "smsinfo", reg, callback);
					}
					PreferenceUtil.getInstance().setSomneoneCount(0);
				}
			}
			
			List rts = setting.getTimerlst();
			if(rts == null){
				// A null timer list is treated as empty, so the medication check below still runs
				// for this minute.
				rts = new ArrayList();
			}
			// Delay and period seconds are converted in the zone from getBeiJingTimeZone and
			// matched against lastHour and lastMinute; only hour and minute are compared, so the
			// date part of those values is ignored.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(CommonUtils.getBeiJingTimeZone()));
			for(int i = 0; i < rts.size(); i++){
				RemoteTimer rt = (RemoteTimer)rts.get(i);
				// Timers whose enable is "disable" are skipped; a null enable counts as enabled.
				if(rt.getEnable() != null && rt.getEnable().equals("disable")){
					continue;
				}
				
				switch(rt.getType()){
				
				// Types 1 and 2 fire at the first matching minute, and fireDelayTimer then
				// disables them.
				case 1:
				case 2:
					cal.setTimeInMillis(rt.getDelay()*1000L);
					if(lastHour == cal.get(Calendar.HOUR_OF_DAY) && lastMinute == cal.get(Calendar.MINUTE)){
						fireDelayTimer(rt);
						HostInterfaceManager.getHostApplicationItf().addlog("TtoR:" + lastHour +"=Delay="+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
						HostInterfaceManager.getHostApplicationItf().addlog("TtoR:" + i +"=Delay="+ rt.getDelay() + "," + rt.getPeriod());
					}
					break;
					
				case 3:
				case 4:
					cal.setTimeInMillis(rt.getPeriod()*1000L);
					if(lastHour == cal.get(Calendar.HOUR_OF_DAY) && lastMinute == cal.get(Calendar.MINUTE)){
						cal.get(Calendar.DAY_OF_WEEK);
						// Calendar counts Sunday as 1; the weeks string counts Monday as 1 and Sunday as 7
						int weekday = lastWeekday - 1;
						// Example: Sunday gives DAY_OF_WEEK 1, so weekday 0 becomes 7; Tuesday
						// gives 3, so weekday 2.
						if(weekday == 0){
							weekday = 7;
						}
						// contains is a substring test on the weeks string, so "1,3,5" fires on
						// Monday, Wednesday and Friday.
						if(rt.getWeeks().contains("" + weekday)){
							fireRepeatTimer(rt);
						}else if(rt.getWeeks().equals(",") || TextUtils.isEmpty(rt.getWeeks())){
							if(rt.getType() == 3){
								rt.setType(1);
							}else if(rt.getType() == 4){
								rt.setType(2);
							}
							fireDelayTimer(rt);
						}
						HostInterfaceManager.getHostApplicationItf().addlog("TtoR:" + lastHour +"=Period="+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
						HostInterfaceManager.getHostApplicationItf().addlog("TtoR:" + i + "=Period="+ rt.getDelay() +","+ rt.getPeriod());
					}
					
					break;
					default:
						break;
				}
			  }

			// Medication reminders are checked once per minute against the medication_remind JSON
			// array; an empty value skips them.
			List<MedicationBean> medicationBeans = new ArrayList<MedicationBean>();
			List<MedicationBean> newMedicationBeans = new ArrayList<MedicationBean>();
			String medicationRemind = PreferenceUtil.getInstance().getString("medication_remind", "");
			String msgTxt = "";
			if(!medicationRemind.equals("")) {
				try{
					JSONArray medicationArray = new JSONArray(medicationRemind);
					medicationBeans.clear();
					newMedicationBeans.clear();
					for(int i = 0; i < medicationArray.length(); i++){
						medicationBeans.add(gson.fromJson(medicationArray.getJSONObject(i).toString(), MedicationBean.class));
					}
					SimpleDateFormat format = new SimpleDateFormat("HH:mm");
					SimpleDateFormat chinaformat = new SimpleDateFormat("HH：mm");
					for(MedicationBean a : medicationBeans){
						// The first four medicationTimes entries are joined with commas; an array
						// with fewer than four throws, and the catch below drops every reminder
						// for this minute.
						String s = a.getMedicationTimes()[0] + "," + a.getMedicationTimes()[1] + "," + a.getMedicationTimes()[2] + "," + a.getMedicationTimes()[3];
						// The current time is matched with an ASCII colon and with a full-width
						// colon, after parse and format zero-pad it: hour 8, minute 5 gives
						// "08:05".
						if(s.trim().contains(format.format(format.parse(lastHour + ":" + lastMinute)))
								||s.trim().contains(chinaformat.format(chinaformat.parse(lastHour + "："+ lastMinute)))){
							newMedicationBeans.add(a);
						}
					}
					if(newMedicationBeans.size() > 0){
						for (int i =0 ;i < newMedicationBeans.size();i++){
							// One line per matching medicine: name, dose and note separated by two
							// spaces.
							msgTxt+=newMedicationBeans.get(i).getName()
									+"  "+newMedicationBeans.get(i).getDose()
			                        +"  "+newMedicationBeans.get(i).getNote()
			                        +"\n";

						}
						MsgInfo  _msgInfo  = new MsgInfo();
						// The receiver is the current user; the sender is the first agencyService
						// friend, the current user if reading that fails, and left unset when
						// agencyService is absent.
						_msgInfo.setReceiver_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
						Object totalPhones = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
						if(totalPhones != null){
							try {
								FriendInfo agencyService = ((ArrayList<FriendInfo>) totalPhones).get(0);
								_msgInfo.setSender_uid(agencyService.getFriend_id());
							}catch (Exception ex){
								ex.printStackTrace();
								_msgInfo.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
							}
						}

						_msgInfo.setMsg_content(msgTxt);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						_msgInfo.setTime(formatter.format(new Date()));
						_msgInfo.setMsg_type(9);

						// Unlike the timer paths, a missing new_msg_list is created here; the
						// entry has message type 9 and goes to the front.
						List msgInfoList = (List)(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("new_msg_list"));
						if(msgInfoList == null){
							msgInfoList = new ArrayList<>();
						}
						msgInfoList.add(0, _msgInfo);
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list", msgInfoList);
						if(PreferenceUtil.getInstance().getCallringring()){
							HostInterfaceManager.getHostApplicationItf().playMedicationSound();
						}
						// This path brings the app forward whenever it is in the background,
						// without the amhg or start-mode checks the timer paths use, and a failure
						// to wake the screen is only logged.
						if(HostInterfaceManager.getHostApplicationItf().isBackground()){
							HostInterfaceManager.getHostApplicationItf().toForegrand();

						}
						try {
							WakeLockMgr.getInst(FragmentController.getInstance().getOwner()).showScreen(0);
						}catch (Exception ex){
							ex.printStackTrace();
						}

						if(FragmentController.getInstance().currentTag != null &&
								FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())){
							WakeLockMgr.getInst(FragmentController.getInstance().getOwner()).showScreen(0);
							FragmentController.getInstance().chgFragment("back");
						}

						// On the LED screen the message is shown in place; anywhere else the LED
						// screen is opened unless amhg is on.
						if(FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubLedFragment.class.getName())){
							((SubLedFragment)FragmentController.getInstance().getFragmentByTag(SubLedFragment.class.getName())).showMsg();
						}else{
							if(!CommonUtils.judgeFunction("amhg")){
								FragmentController.getInstance().chgFragment(SubLedFragment.class.getName());
							}
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}

			}
		}
	}
}
