/*
 * Starts the plugin the first time the service is bound or started, and wires it to the host
 * application and the messaging core. initOnce runs a fixed sequence: it initializes the core SDK
 * and its listeners, clears the fragment stacks, and registers a processor for each notification
 * type code. It then builds two main-looper handlers and registers broadcast receivers only in
 * "obtenix.device" mode. mainHandler, handed to the host, reacts to what codes 1 to 6: kick-off,
 * unknown user, bad password, status-bar indicators, short messages and background calls. Each
 * short message shares msgCounter with timeoutHandler, so only the latest message's 5-second
 * timeout hides it.
 */
package com.renbenix.plugin.substitute;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.plugin.substitute.activity.MainActivity;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.call.CallEventListener;
import com.renbenix.plugin.substitute.call.MessageReceiver;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.BluetoothMsgHandler;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.TimerHandler;
import com.renbenix.plugin.substitute.fragment.sub.receiver.BatteryReceiver;
import com.renbenix.plugin.substitute.fragment.sub.receiver.ScreenOffReceiver;
import com.renbenix.plugin.substitute.fragment.ContactFragment;
import com.renbenix.plugin.substitute.fragment.LoginFragment;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugin.substitute.receiver.BgCallReceiver;
import com.renbenix.plugin.substitute.receiver.ScreenReceiver;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.ryg.dynamicload.DLBasePluginService;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.obtenix.qmsdk.notification.impl.BindRspSeccussNotificationProc;
import com.obtenix.qmsdk.notification.impl.CallBusyNotificationProc;
import com.obtenix.qmsdk.notification.impl.FriendGETOKNotificationProc;
import com.obtenix.qmsdk.notification.impl.FlashlightOpenNotificationProc;
import com.obtenix.qmsdk.notification.impl.NewMessageNotificationProc;
import com.obtenix.qmsdk.notification.impl.StuckHeartBeat;
import com.obtenix.qmsdk.notification.impl.WebRTCIINotificationImpl;
import com.obtenix.qmsdk.notification.impl.WebRtcDataNotificationProc;
import com.renbenix.plugin.substitute.notification.AddFriendHandler;
import com.renbenix.plugin.substitute.notification.BindFailProcessor;
import com.renbenix.plugin.substitute.notification.BindRequestProcessor;
import com.renbenix.plugin.substitute.notification.CallNotifyProcessor;
import com.renbenix.plugin.substitute.notification.CallResProcessor;
import com.renbenix.plugin.substitute.notification.ChangeVoiceProcessor;
import com.renbenix.plugin.substitute.notification.CheckOnlineHandler;
import com.renbenix.plugin.substitute.notification.DeleteFriendHandler;
import com.renbenix.plugin.substitute.notification.EcpNotificationDispatcher;
import com.renbenix.plugin.substitute.notification.EcpRequestProcessor;
import com.renbenix.plugin.substitute.notification.FriendListRefreshHandler;
import com.renbenix.plugin.substitute.notification.FriendListRefresher;
import com.renbenix.plugin.substitute.notification.FriendListRequestHandler;
import com.renbenix.plugin.substitute.notification.FriendListResponseHandler;
import com.renbenix.plugin.substitute.notification.FriendRequestProcessor;
import com.renbenix.plugin.substitute.notification.KickoffHandler;
import com.renbenix.plugin.substitute.notification.MedicationRemindHandler;
import com.renbenix.plugin.substitute.notification.ModifyFriendHandler;
import com.renbenix.plugin.substitute.notification.MsgReplyProcessor;
import com.renbenix.plugin.substitute.notification.NoopNotificationProcessor;
import com.renbenix.plugin.substitute.notification.OnlineCheckProcessor;
import com.renbenix.plugin.substitute.notification.OnlineNotifyProcessor;
import com.renbenix.plugin.substitute.notification.RemoteNotificationProcessor;
import com.renbenix.plugin.substitute.notification.RemoteSettingFailedHandler;
import com.renbenix.plugin.substitute.notification.RemoteSettingSuccessProcessor;
import com.renbenix.plugin.substitute.notification.SharedPhotoProcessor;
import com.renbenix.plugin.substitute.notification.ShareFailedHandler;
import com.renbenix.plugin.substitute.notification.TianMaoCommandProcessor;
import com.renbenix.plugin.substitute.notification.TurnScreenProcessor;
import com.renbenix.plugin.substitute.notification.UserOptionChangeProcessor;
import com.renbenix.plugin.substitute.notification.UserStatusProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 插件初始化服务
 *
 */
public class InitPluginService extends DLBasePluginService {

	static {
		// Runs once when the class is loaded, before any service instance exists.
		Log.d("sub", "InitPluginService!");
	}
	
	/**
	 * Static and null until setupHandlers runs inside initOnce; after that the host holds it
	 * through setGlobalMessage and posts status codes to it.
	 */
	public static Handler mainHandler;
	/**
	 * Sentinel compared with actionState in case 4, action 1: the first action 1 after start finds
	 * actionState still -1, so it updates fragments but leaves the network text hidden. Only a
	 * later action 1 shows that text.
	 */
	public static int initialActionState = -1;
	/**
	 * Remembers whether the last network action handled in case 4 was 0 or 1; it starts at -1.
	 */
	public static int actionState = -1;
	
	 /**
	  * Raised by one for each short message handled in case 5 and used as the what of its delayed
	  * timeout. Example: messages at 0 s and 3 s post whats 1 and 2. At 5 s, what 1 no longer
	  * matches the counter of 2 and is ignored; at 8 s, what 2 hides the text.
	  */
	 int msgCounter = 0; 
	 /**
	  * Stays null until setupHandlers assigns it; case 5 of mainHandler posts to it.
	  */
	 Handler timeoutHandler =null ;

	/**
	 * One worker thread, so background-call retry loops run one after another in the order they
	 * were queued. It is static, so every service instance shares it.
	 */
	private static final ExecutorService bgCallExecutor = Executors.newSingleThreadExecutor();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Both onBind and onStartCommand call initOnce, so setup happens on whichever comes first;
		// the flag turns the second call into a no-op.
		initOnce();
		return super.onBind(intent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Set to true before the setup work runs, so a setup that throws part way is not retried on a
	 * later bind or start.
	 */
	private boolean initialized=false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The same one-time setup as onBind, for when the service is started rather than bound.
		initOnce();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Called only in device mode, after setupHandlers. It attaches the Bluetooth message handler,
	 * the timer thread and the battery and screen-off receivers. It then adds the screen and
	 * background-call receivers unless the host's global map already holds them.
	 */
	private void registerDeviceReceivers(){
             // Starts the host timer thread with id 1, which delivers to
             // TimerHandler.getTimerHandler().
             HostInterfaceManager.getHostApplicationItf().startTimerThread(1, TimerHandler.getTimerHandler());
             BluetoothConnectManager.getInstance().setMsgHandler2(
                     BluetoothMsgHandler.attachListener(null));
             BatteryReceiver.register(that.getApplication());
             ScreenOffReceiver.register(that.getApplication());
             // 亮灭屏
             if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("screenReceiver")==null){
        	    IntentFilter filter = new IntentFilter();
        	    filter.addAction(Intent.ACTION_SCREEN_OFF);
        	    filter.addAction(Intent.ACTION_SCREEN_ON);
        	    //注册动态监听
        	    ScreenReceiver screenReceiver = new ScreenReceiver();
        	    that.registerReceiver(screenReceiver, filter);
        	    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("screenReceiver", screenReceiver);
             }
             if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bgCallReceiver")==null){
            	 IntentFilter  intentFilter  =new IntentFilter();
            	 // The custom broadcast action that BgCallReceiver is registered for.
            	 intentFilter.addAction("renbenix.action.BGCALL");
            	 BgCallReceiver bgCallReceiver = new BgCallReceiver();
            	 that.registerReceiver(bgCallReceiver, intentFilter);
            	 HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bgCallReceiver", bgCallReceiver);
        	 }
	}

	private void startPhoneMode() {
	}
	
	//重置所有的fragment栈 
	private void resetFragments(){
		NavFragmentController.getOrCreate(null);
        FragmentController.getInstance().removeAll();

	}
	
	private void setupHandlers(){
	    	// Both handlers use the application's main looper, so their callbacks run on the UI
	    	// thread whichever thread sends the message.
	    	mainHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),new Handler.Callback(){

				@Override
				public boolean handleMessage(Message msg) {
					// Codes: 1 is kicked off, 2 is unknown user, 3 is wrong password, 4 is a
					// status-bar action in obj, 5 is a text in obj to flash, and 6 is a background
					// call from the sender in obj.
					switch (msg.what) {
					// In phone mode, nothing happens unless main_that is in the global map. In
					// device mode, the outcome depends on the Bluetooth link state.
					case 1:
						HostInterfaceManager.getHostApplicationItf().addlog("be kicked off!");
						if(PluginCommon.start_mode.equals("obtenix.phone")){
							Log.e("sub", "main_that="+HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that"));
							if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that")==null){
								break;
							}

							// Active calls are ended only when the call screen is the current
							// fragment, and this happens before the fragment stack is cleared.
							if((FragmentController.getInstance().currentTag!=null)&&( FragmentController.getInstance().currentTag.equals(CallFragment.class.getName()))){
								QMCoreApi.byeAll();
							}
							FragmentController.getInstance().removeAll();
							// Drops the cached contact view so that later lookups, such as in case
							// 2, no longer reach the fragment that was just removed.
							HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
							FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
							HostInterfaceManager.getHostNetItf().closeConnetion();
						}
						else{
							// With link state 3, the device logs in again through the cached
							// contact view if one exists. Any other state wipes the stored
							// account, the friend list and the selected friend, then asks the host
							// to restart.
							if(BluetoothConnectManager.getInstance().bluetoothLink.getState()==3){
								SubContactFragment cv = (SubContactFragment)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
								if(cv!=null){
									//重新登录
									cv.login();
								}
							}else{
								//删除本地的信息，重新初始化应用程序
								PreferenceUtil.getInstance().setIdentify("");
								PreferenceUtil.getInstance().setPassword("");
								PreferenceUtil.getInstance().setDevSN("");
								
								PreferenceUtil.getInstance().saveUserMe(null);
								PreferenceUtil.getInstance().setFriendlst("");
								PreferenceUtil.getInstance().saveSelFriend(null);
								//恢复到初始情况
								HostInterfaceManager.getHostApplicationItf().restart(true);
							}
						}
						
						break;
					// The current user is always cleared. Phone mode shows a toast, wipes the
					// stored account and closes the connection; device mode clears only the saved
					// user and registers again through the cached contact view.
					case 2:
						HostInterfaceManager.getHostApplicationItf().addlog("user not exist?");
						HostInterfaceManager.getHostApplicationItf().set_me(null);
						if(PluginCommon.start_mode.equals("obtenix.phone")){
							 HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.user_not_exist));
							 PreferenceUtil.getInstance().setIdentify("");
							PreferenceUtil.getInstance().setPassword("");
							PreferenceUtil.getInstance().setDevSN("");
							
							PreferenceUtil.getInstance().saveUserMe(null);
							PreferenceUtil.getInstance().setFriendlst("");
							PreferenceUtil.getInstance().saveSelFriend(null);
							HostInterfaceManager.getHostNetItf().closeConnetion();
						}else{
							PreferenceUtil.getInstance().saveUserMe(null);
							SubContactFragment cv = (SubContactFragment)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
							if(cv!=null)
							    cv.regist();
						}
						break;
					// Only phone mode closes the connection; device mode shows a different toast
					// and keeps the link open.
					case 3:
						HostInterfaceManager.getHostApplicationItf().addlog("invalid password?");
						if(PluginCommon.start_mode.equals("obtenix.phone")){
							 HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.account_or_password_error));
							HostInterfaceManager.getHostNetItf().closeConnetion();
						}
						else{
							 HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.check_machine_true));
						}
						break;
					case 4:
					{
						// obj must hold an Integer; the cast and unboxing throw otherwise.
						int action = (Integer)msg.obj;
						//顶部的控制通知
						if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity")==null){
							break;
						}
						Activity act=(Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity");
						if(act instanceof MainActivity){
							MainActivity mainAct = (MainActivity) act;
							// The layout is shown first, then each action changes one indicator.
							// The check below hides the layout again when all four texts are gone;
							// for example, action 3 with only the battery text showing ends with
							// the layout hidden.
							mainAct.messageLayout.setVisibility(View.VISIBLE);
							Log.w("sub","G_ACTION_MSG:"+action);
							// -1 hides the layout; 0 and 1 hide or show the network text and
							// refresh the current contact or phone-main fragment; 2/3 and 4/5 show
							// or hide the battery and low-battery texts; 6 shows the layout.
							switch(action){
							case -1:
								mainAct.messageLayout.setVisibility(View.GONE);
								break;
							case 0:
								mainAct.networkText.setVisibility(View.GONE);
								// Only the current fragment gets onShow, and only when it is
								// ContactFragment or NewPhoneMain; any other current tag gets no
								// refresh.
								if((FragmentController.getInstance().currentTag!=null)&&(FragmentController.getInstance().currentTag.equals(ContactFragment.class.getName()))){
									BaseFragment fragment =  (BaseFragment) FragmentController.getInstance().getFragmentByTag(ContactFragment.class.getName());
									if(fragment!=null){
										fragment.onShow();
									}
								}else if((FragmentController.getInstance().currentTag!=null)&&(FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName()))){
									BaseFragment fragment =  (BaseFragment) FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName());
									if(fragment!=null){
										fragment.onShow();
									}
									
								}
							
								actionState = 0;
								break;
							case 1:
								if(actionState!=initialActionState){
									mainAct.networkText.setVisibility(View.VISIBLE);
								}
								if((FragmentController.getInstance().currentTag!=null)&&(FragmentController.getInstance().currentTag.equals(ContactFragment.class.getName()))){
									BaseFragment fragment =  (BaseFragment) FragmentController.getInstance().getFragmentByTag(ContactFragment.class.getName());
									if(fragment!=null){
										fragment.onShow();
									}
								}else if((FragmentController.getInstance().currentTag!=null)&&(FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName()))){
									BaseFragment fragment =  (BaseFragment) FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName());
									if(fragment!=null){
										fragment.onShow();
									}
									
								}
								actionState = 1;
								break;
							case 2:
								mainAct.batteryText.setVisibility(View.VISIBLE);
								break;
							case 3:
								mainAct.batteryText.setVisibility(View.GONE);
								break;
							case 4:
								mainAct.lowBatteryText.setVisibility(View.VISIBLE);
								break;
							case 5:
								mainAct.lowBatteryText.setVisibility(View.GONE);
								break;
							case 6:
								mainAct.messageLayout.setVisibility(View.VISIBLE);
								break;
							default:
								break;
							}
							if(mainAct.batteryText.getVisibility()==View.GONE && mainAct.lowBatteryText.getVisibility()==View.GONE
									&& mainAct.networkText.getVisibility()==View.GONE && mainAct.messageText.getVisibility()==View.GONE){
								mainAct.messageLayout.setVisibility(View.GONE);
							}
						}
						break;
					}
									
					case 5:
					{
						// obj must hold a String, since msgtext.equals is called on it.
						String msgtext = (String)msg.obj;
						//顶部的控制通知
						if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity")==null){
							break;
						}
						Activity act=(Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity");
						if(act instanceof MainActivity){
							MainActivity mainAct = (MainActivity) act;
							// A text equal to the network text is dropped without scheduling a
							// timeout, so any earlier timeout stays current.
							if(msgtext.equals(mainAct.networkText.getText().toString()))
								break;
							Log.w("sub", "G_SHOWMSG_MSG:"+msgtext+":"+mainAct.networkText.getText().toString());
							// While the network text is showing, the service-busy text is dropped
							// in the same way.
							if(mainAct.networkText.getVisibility()==View.VISIBLE && msgtext.equals(ResourceStrings.getString(R.string.service_busy_try_again_later)))
								break;
							// When ignoreCode is "1", one message other than the
							// whole-service-busy and send-success texts uses up the flag and
							// leaves the visibility unchanged. Its text is still written below and
							// its timeout is still scheduled.
							if(PreferenceUtil.getInstance().getString("ignoreCode", "").equals("1") && !msgtext.equals(ResourceStrings.getString(R.string.whole_service_busy)) && !msgtext.equals(ResourceStrings.getString(R.string.send_success)))
								PreferenceUtil.getInstance().setString("ignoreCode", "");
							else
								mainAct.messageText.setVisibility(View.VISIBLE);
							mainAct.messageText.setText(msgtext);
							// Device mode uses 30 for the text size and every other mode uses 20.
							if(PluginCommon.start_mode.equals("obtenix.device")){
								mainAct.messageText.setTextSize(30.0f);
							}else{
								mainAct.messageText.setTextSize(20.0f);
							}
						}
						// Raising the counter before each post makes every pending timeout from an
						// older message stale. This step also runs when main_activity is not a
						// MainActivity.
						msgCounter +=1;
						timeoutHandler.sendEmptyMessageDelayed(msgCounter, 5000L);
						break;
					}
					case 6:
					{
						Log.e("sub","G_BGCALL_MSG");
						// The sender is captured as final because the worker thread uses it to
						// address the reply.
						final String sender = (String)msg.obj;
						try{
							// Any failure to wake the screen is swallowed so that the reconnect
							// loop still starts.
							WakeLockMgr.getInst(HostInterfaceManager.getHostApplicationItf().getApplication()).showScreen(0);
						}catch(Exception e){
						}
						
						bgCallExecutor.execute(new Runnable(){
							public void run(){
								// Up to 201 attempts. Each attempt while MQTT is disconnected
								// sleeps 100 ms, so the loop waits about 20 s plus reconnect time
								// before it ends without sending. An exception also uses up an
								// attempt, but without the sleep.
								for (int i = 0; i <= 200; i++) {
									try{
									    // The UI runnable is posted on every attempt, but the
									    // bgcallProcessShow check inside it shows the fragment
									    // only once. Nothing in this class clears that flag.
									    if(FragmentController.getInstance().getOwner()!=null)
											FragmentController.getInstance().getOwner().runOnUiThread(new Runnable(){
												public void run() {
													if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bgcallProcessShow")==null){
														FragmentSwitcher.showFragment("");
														HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bgcallProcessShow","1");
													}
												}
												});
										// A reconnect is requested on every attempt until MQTT
										// reports it is connected.
										HostInterfaceManager.getHostNetItf().startReconnect(false); //在后台被唤醒时，不断尝试重连网络
										if(!MqttUtil.getInst().isConnected())
										{
											Thread.sleep(100);
											continue;
										}
																			
									    // Sends notification type 2012 to the sender's topic,
									    // carrying this user's id, then leaves the loop. 2012 is
									    // also the code mapped to CallNotifyProcessor below. If
									    // get_me() returns null, the exception is caught and the
									    // next attempt runs.
									    Notification ntf = new Notification();
								        ntf.setNotify_type(2012);
								        ntf.setSenderUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
								        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(sender, ntf);
								        //发送成功后退出循环
								        break;
									}catch(Exception e){
										e.printStackTrace();
									}
								}
                            }
	                   });
						break;
					}
					default:
						break;
					
					}
					// Returning false passes the message on to Handler.handleMessage, which does
					// nothing in a plain Handler.
					return false;
				}});
			
			timeoutHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),new Handler.Callback(){

				@Override
				public boolean handleMessage(Message msg) {
							// Only the timeout from the latest case-5 message matches the current
							// msgCounter; all others return at once.
							if(msg.what!=msgCounter)
								return false;		
				     	if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity")==null){
				     		return false;
				     	}
						
						Activity act=(Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_activity");
						
						if(act instanceof MainActivity){
							MainActivity mainAct = (MainActivity) act;
							// Hides the flashed text, and also the whole layout when the battery,
							// low-battery and network texts are hidden too.
							mainAct.messageText.setVisibility(View.GONE);
							if(mainAct.batteryText.getVisibility()==View.GONE && mainAct.lowBatteryText.getVisibility()==View.GONE
									&& mainAct.networkText.getVisibility()==View.GONE && mainAct.messageText.getVisibility()==View.GONE){
								mainAct.messageLayout.setVisibility(View.GONE);
							}
						}
						return false;
						}});

			// Must come after mainHandler is built; from here on the host delivers codes 1 to 6 to
			// it.
			HostInterfaceManager.getHostApplicationItf().setGlobalMessage(mainHandler);
	}
	

	/**
	 * The core SDK is initialized before its listeners are registered, and the handlers exist
	 * before device receivers are attached. Any exception skips the remaining steps and is written
	 * to the host log one stack frame per line. The hardware-acceleration default sits after the
	 * try block, so it is written even when setup fails.
	 */
	private void initOnce() {
		if(initialized)
			return;
		initialized=true;
		 try{
		        Log.e("sub","InitPluginService onCreate!");
		    	HostInterfaceManager.getHostApplicationItf().addlog("InitPluginService start!");
		       	String plugin_verion = "";
		       	// Concatenating with an empty string turns a missing map entry into the text
		       	// "null" instead of throwing.
		       	plugin_verion = plugin_verion+HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion");
		       	HostInterfaceManager.getHostApplicationItf().addlog("plugin_verion:"+plugin_verion);

		       	QMCoreApi.initXJBCore(HostInterfaceManager.getHostApplicationItf().getApplication(), CommonUtils.getAppParentFileName());
		       	QMCoreApi.registMessageListener(new MessageReceiver());
		        QMCoreApi.registVideoListener(new CallEventListener());

		        // 清空fragment
				resetFragments();
		        registerNotificationProcessors();
		        putRemoteTimerList();
		        setupHandlers();

		        Log.d("sub","PluginCommon.start_mode="+PluginCommon.start_mode);
	            if(PluginCommon.start_mode.equals("obtenix.device")){  //如果是设备，则需要注册广播接收器
	            	registerDeviceReceivers();
	            }else{
	            	startPhoneMode();
	            }
	            //将通知栏的图标增加到最后
	            HostInterfaceManager.getHostApplicationItf().deleteIconFromStatusbar();
	    	    HostInterfaceManager.getHostApplicationItf().addIconToStatusbar();
	            // Sets searchBlue to "1" only when every earlier step succeeded.
	            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("searchBlue", "1");
	        }catch(Exception e){
        		Log.d("sub", "onCreate error:",e);
        		HostInterfaceManager.getHostApplicationItf().addlog("InitPluginService start failed："+e.getMessage());
                e.printStackTrace();
                StackTraceElement[] st = e.getStackTrace();
                // Writes each stack frame to the host log on its own line, so the failing call can
                // be found without logcat.
                for(int i=0;i<st.length;i++){
                	HostInterfaceManager.getHostApplicationItf().addlog(st[i].toString());
                }
                
        	 }
	       //未设置过时写入硬件加速的默认值
			if(!PluginCommon.start_mode.equals("obtenix.device") && PreferenceUtil.getInstance().getString("HARDWARE_ACCELERATION", "-1").equals("-1")){
				// "-1" means unset; only non-device modes write the default "0", and a value set
				// earlier is kept.
				PreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", "0");
			}  
	}
	
	 /**
	  * If the host has no remote setting, remotetimerlst is left as it is, so any earlier value in
	  * the global map stays.
	  */
	 private  void  putRemoteTimerList(){
		 //如果保存了远程设置，则保存上次的设置
		 if(HostInterfaceManager.getHostApplicationItf().getRemoteSetting()!=null)
		       HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("remotetimerlst",HostInterfaceManager.getHostApplicationItf().getRemoteSetting().getTimerlst());
	 }
	 
	 //注册各类通知的处理器
		public static void registerNotificationProcessors(){
			// new Handler() binds to the calling thread's looper; reached through initOnce from
			// onBind or onStartCommand, that is the main thread.
			HostInterfaceManager.getHostNetItf().setProcessor(new Handler());
			// Each call maps one notification type code to its processor. Every code appears once
			// in this method, and 2012 is the type that case 6 sends.
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1007, new BindRequestProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1009,
					new BindRspSeccussNotificationProc());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1010,
					new BindFailProcessor());

			HostInterfaceManager.getHostNetItf().addNotificationProcessor(6, new NoopNotificationProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(7,
					new FriendListRefreshHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(3, new UserStatusProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(4, new FriendRequestProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(5, new FriendListRefresher());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(2, new KickoffHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1008,
					new SharedPhotoProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1012, new OnlineCheckProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1013, new OnlineNotifyProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1021,
					new RemoteNotificationProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1019, new EcpRequestProcessor());
			HostInterfaceManager.getHostNetItf()
					.addNotificationProcessor(1020, new EcpNotificationDispatcher());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1022, new RemoteSettingSuccessProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1023, new RemoteSettingFailedHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1025, new AddFriendHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1026, new DeleteFriendHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1027, new ModifyFriendHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1028, new FriendListResponseHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1029,  new ShareFailedHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1030, new FriendListRequestHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(2001, new WebRTCIINotificationImpl());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1005, new CallBusyNotificationProc());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1015, new StuckHeartBeat());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1024, new NewMessageNotificationProc());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1031, new FriendGETOKNotificationProc());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1011, new WebRtcDataNotificationProc());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(2002, new FlashlightOpenNotificationProc());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1035, new MedicationRemindHandler());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1036, new TurnScreenProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(2012, new CallNotifyProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(4010, new CallResProcessor());
			
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(12, new UserOptionChangeProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(13, new MsgReplyProcessor());
			
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(16, new ChangeVoiceProcessor());
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(15, new TianMaoCommandProcessor());
			
			HostInterfaceManager.getHostNetItf().addNotificationProcessor(1104, new CheckOnlineHandler());
		}

}
