/*
 * Acts as the process-wide application object and the hub other classes reach through the static
 * application field. In the main process onCreate sets that field, then sets up preferences, the
 * start mode, crash handling, timers, the cached friend list and the background services. Shared
 * state lives here: the friend list under userListLock, the pending-offline set under offlineLock,
 * a concurrent global map, the current user, and the log writer and calendar under logLock. Other
 * parts handle plugin version checks and downloads over OkHttp, restart and exit through
 * AlarmManager and a process kill, sounds, a UDP client for background calls, FTP upload of
 * recorded videos, and watchdog and tick threads. onCreate must run before any member that reads
 * the static application field.
 */
package com.renbenix.obtenix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import com.face2face.home.R;
import com.lcw.library.imagepicker.ImagePicker;
import com.renbenix.common.IceServer;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.WXPayInfo;
import com.renbenix.service.RecordService;
import com.renbenix.util.Converter;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.obtenix.common.CrashHandler;
import com.renbenix.obtenix.common.FolderGetter;
import com.renbenix.obtenix.common.GlideLoader;
import com.renbenix.obtenix.common.LocationHelper;
import com.renbenix.obtenix.common.PackageUtils;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.util.Tea;
import com.renbenix.obtenix.pay.PayMethod;
import com.renbenix.obtenix.plugin.HostApplicationImp;
import com.renbenix.obtenix.receiver.BootUpReceiver;
import com.renbenix.obtenix.service.DaemonService;
import com.renbenix.obtenix.service.MainService;
import com.renbenix.obtenix.service.PlayMedicationService;
import com.renbenix.obtenix.service.StrongService;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.renbenix.obtenix.update.ParseXmlService;
import com.renbenix.obtenix.update.UpdateManager;
import com.renbenix.obtenix.util.Ftp;
import com.velladex.udp.ActionListener;
import com.velladex.udp.VelladexClient;
import com.velladex.util.AESOperator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fields that onCreate uses, such as logLock, calendar and handler, are declared lower down but
 * are instance initialisers, so they are already set when onCreate runs.
 */
public class MyApplication extends Application {
	/**
	 * 主程序运行标志
	 */
	public static final int APP_STARTED = 1;

	/**
	 * 主程序关闭标志
	 */
	public static final int APP_STOPED  = 0;

	/**
	 * Not synchronized. addActivity keeps it free of duplicates by equals. finishAll,
	 * nativeRestart and exit iterate it, and getCurrent scans it from the newest entry back.
	 */
	public List<Activity> activityList = new LinkedList<Activity>();
	// 实例化一个MyApplication对象
	public static MyApplication application;

	/**
	 * uploadRecordVideo checks this flag and sets it before starting a worker thread, so it skips
	 * a new upload while one is flagged as running; the worker clears it in a finally block.
	 */
	public static AtomicBoolean isuploading = new AtomicBoolean();

	/**
	 * Created lazily by playMedicationSound and then reused; nativeRestart and exit stop the
	 * service only when this intent exists.
	 */
	Intent playMedicationService;
	/**
	 * Looping tone player handed out by getMediaPlayerInstance and released by
	 * releaseMediaPlayerInstance; each new request replaces and releases the previous instance.
	 */
	private MediaPlayer player;

	private  LocationHelper mLocationHelper;

	protected final int RESULT = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG,"getCurProcessName:"+getCurProcessName(this));
		// The daemon process also instantiates this class; returning here leaves the static
		// application field null in that process and skips all setup.
		if (getCurProcessName(this).endsWith(":daemon"))
		{
			return;
		}
		// getParentFileName reads the static field, so setting it first lets preferences use the
		// FolderName resource instead of the default folder name it falls back to when the lookup
		// throws.
		application = this;
		PreferenceUtil.initPreference(this,getParentFileName());//初始化配置文件
		// onCreate never opens the log file, so this message reaches the file only if printWriter
		// has already been set; otherwise it goes to logcat alone.
		addLog("app start!");
		startTime = System.currentTimeMillis();
		// initStartMod reads the static application and PreferenceUtil, so it must come after both
		// are initialised above.
		initStartMod();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		Utilities.init();
		// Marked false at start; nativeRestart and exit set it true just before killing the
		// process, so a false value on the next start means the previous run ended some other way.
		PreferenceUtil.getInstance().setExitNomal(false);
		PreferenceUtil.getInstance().setBoolean("is_new_plugin",false);
		HostInterfaceManager.setHostApplicationItf(new HostApplicationImp());
		initUUID();
		// hasProperty("bgcall") is true when the OEM resource contains ":bgcall:". In that case
		// screen on/off broadcasts are watched and, if a user is stored, their online state is set
		// to 1 and the host is asked to connect.
		if(MyApplication.application.hasProperty("bgcall")){
			registReciever();
			if(getUserMe()!=null){
				getUserMe().setUser_online(1);
				HostInterfaceManager.getHostApplicationItf().hostMethod("connectVelladex",null,null);
			}
		}
		// Seeds an empty list so readers of "new_msg_list" find a value; the map is a
		// ConcurrentHashMap, so a missing key reads as null.
		if (getGlobalMap().get("new_msg_list")==null)
		{
			getGlobalMap().put("new_msg_list",new ArrayList<>());
		}
		isInHeartBeatThread=false;
		isuploading.set(false);
		// Fires one hour after start and then hourly. When the hour in the GMT+8 calendar is 0,
		// the writer is closed and reopened, so logging moves to a file named for the new day and
		// older files are pruned.
		timerForLog = new Timer();
		timerForLog.schedule(new TimerTask() {
			@Override
			public void run() {
				int hour;
				// calendar is mutable and shared with addLog, so it is only read under logLock.
				synchronized (logLock) {
					calendar.setTimeInMillis(System.currentTimeMillis());
					hour = calendar.get(Calendar.HOUR_OF_DAY);
				}
				// An hourly tick that lands anywhere in the 00:00–00:59 hour matches; every other
				// hour leaves the writer untouched.
				if(hour == 00){
					synchronized (logLock) {
						if(printWriter!=null){
							printWriter.close();
							printWriter = null;
						}
						createLogPrintWriter();
					}
				}

			}
		},1*60*60*1000,1*60*60*1000);

		// Only with the ":amhg" OEM flag: every 300000 ms (five minutes), first after five
		// minutes, pending recorded videos are uploaded.
		if(isamhg()) {
			timerForLog = new Timer();
			timerForLog.schedule(new TimerTask() {
				@Override
				public void run() {
					uploadRecordVideo();
				}
			}, 300000, 300000);
		}
		// Restores the friend list saved by setFriendList; if the conversion throws, the list
		// keeps its initial empty value.
		String friendlist = PreferenceUtil.getInstance().getFriendlist();
		try
		{
			userListResult = Converter.String2ContactList(friendlist);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		PackageManager pckMan = this.getPackageManager();
		try {
			// Flags 0 asks only for basic package data; the version name is logged and kept in the
			// global map under "main_verion_str".
			PackageInfo packageInfo = pckMan.getPackageInfo(this.getPackageName(),
					0);
			addLog(packageInfo.packageName+":"+packageInfo.versionName);
			getGlobalMap().put("main_verion_str", packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// After 10 seconds the handler below logs a line if no activity has been registered by
		// then.
		handler.sendEmptyMessageDelayed(0, 1000*10);
		// On API 24 and above, the VM policy becomes one built from a fresh builder, replacing
		// whatever policy was set before.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
			// MainService is started only outside phone mode, only if it is not already running,
			// and only when SubstituteStart.mContext is non-null.
			if(PluginCommon.start_mode!="obtenix.phone")
			if (!isServiceWork(this, "com.renbenix.obtenix.service.MainService")) {
				Log.i("main","SubstituteStart.mContext:"+SubstituteStart.mContext);
				//激活服务
				if (SubstituteStart.mContext != null)
					startService(new Intent(MyApplication.this, MainService.class));
			}

		// RecordService is started on every main-process start, whatever the mode.
		startService(new Intent(this,RecordService.class));
	}
	/**
	 * True when the OEM resource contains ":amhg" anywhere; unlike hasProperty, no trailing colon
	 * is required.
	 */
	private boolean isamhg(){
		return MyApplication.application.getString(R.string.OEM).contains(":amhg");
	}
	/**
	 * True when the OEM resource contains ":logcat"; createLogPrintWriter uses it to choose
	 * between running logcat and deleting .txt logs.
	 */
	private boolean isLogCatOpen(){
		return MyApplication.application.getString(R.string.OEM).contains(":logcat");
	}
	/**
	 * Chooses PluginCommon.start_mode and the stored type (1 phone, 2 device) from the package
	 * suffix. With an OEM value starting "false", ".phone" gives phone and ".home" gives device,
	 * and any other suffix leaves start_mode untouched. Otherwise ".device" or ".home" gives
	 * device and anything else gives phone. The boot receiver is reset to its default enabled
	 * state first.
	 */
	private void initStartMod(){
		PackageUtils.setComponentDefault(application, BootUpReceiver.class.getName());
		if(MyApplication.application.getString(R.string.OEM).startsWith("false")){
			if(getPackageName().endsWith(".phone")) {
				PluginCommon.start_mode = "obtenix.phone";
				PreferenceUtil.getInstance().setType(1);
			} else if(getPackageName().endsWith(".home")){
				PluginCommon.start_mode = "obtenix.device";
				PreferenceUtil.getInstance().setType(2);
			}
		}
		else{
			if (getPackageName().endsWith(".device")||getPackageName().endsWith(".home")) {
				PluginCommon.start_mode = "obtenix.device";
				PreferenceUtil.getInstance().setType(2);
			} else {
				PluginCommon.start_mode = "obtenix.phone";
				PreferenceUtil.getInstance().setType(1);
			}
		}
		application.addLog("start mod:"+PluginCommon.start_mode);

	}
	/**
	 * Looks at up to 40 running services and matches on the full class name. Passing "print
	 * service" logs every service name to logcat; it then returns true only if a service has that
	 * exact name.
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		boolean alarm = serviceName.equals("print service");
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (alarm)
				Log.w(TAG,"service list:"+mName);
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}
	/**
	 * Reports through the handler. Message 0 means no known plugin version, or an error before or
	 * after parsing. Message 1 means the server offers a newer plugin and this app meets its
	 * minimum version. No message is sent on network failure, on a null or failed parse, or when
	 * no update applies.
	 */
	public void checkPluginVersion(final Handler handler){
		if(handler==null)
			return;
		if(MyApplication.application.getGlobalMap().get("plugin_verion")==null)
		{
			handler.sendEmptyMessage(0);
			return;
		}
		try
		{
			// The version file address is Utilities.getIPAddress() followed directly by the
			// VERSIONFILE resource, so the resource must supply any separator.
			final String requestUrl = Utilities.getIPAddress() + MyApplication.application.getString(R.string.VERSIONFILE);
			Log.e("sub","checkUpdate="+requestUrl);
			// 请求网络链接Service，获取XML文件
			Request request = new Request.Builder()
					.url(requestUrl)
					.build();
			UpdateManager.mOkHttpClient.newCall(request)
					.enqueue(new okhttp3.Callback() {

						@Override
						public void onFailure(Call call, IOException e) {

						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {

							int pluginVersionCode = 0;
							InputStream inputStream =null;
							ParseXmlService service;
							try
							{
								String xmlData = response.body().string();
								 inputStream = new ByteArrayInputStream(xmlData.getBytes());
								// The global map stores "plugin_verion" as a boxed Integer; this
								// cast unboxes it, and a value of any other type lands in the
								// catch and sends 0.
								pluginVersionCode = (int) MyApplication.application.getGlobalMap().get("plugin_verion");
								service = new ParseXmlService();
							}catch (Exception e)
							{
								handler.sendEmptyMessage(0);
								return;
							}
							HashMap<String, String> mHashMap;
							try {
								mHashMap = service
										.parseXml(inputStream);
								if(mHashMap==null)
									return;
							} catch (Exception e) {
								return;
							}
							try {
								// Integer.valueOf throws NumberFormatException for a missing key,
								// which sends 0. Example: app versionCode 30, min_version 25,
								// plugin_version 12 and a local plugin 10 gives 30>=25 and 12>10,
								// so message 1 is sent.
								int serviceCode = Integer.valueOf(mHashMap
										.get("plugin_version"));
								int serviceMinVersion = Integer.valueOf(mHashMap
										.get("min_version"));
								// 版本判断
								int versionCode = MyApplication.application.getPackageManager().getPackageInfo(MyApplication.application.getPackageName(), 0).versionCode;
								if (versionCode >= serviceMinVersion
										&& serviceCode > pluginVersionCode) {
									addLog("found new plugin version!!!!");
									handler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(0);
							}
						}

					});
		}catch (Exception e)
		{
			handler.sendEmptyMessage(0);
			return;
		}
	}
	/**
	 * Same version test as checkPluginVersion, but it downloads instead of reporting, and every
	 * failure is silent. It is skipped for a ".phone" package whose SERVICEAPP resource is "true",
	 * and when no plugin version is known.
	 */
	public void checkPluginUpdate(){
		if (MyApplication.application.getPackageName().endsWith(".phone")
				&&MyApplication.application.getString(R.string.SERVICEAPP).equalsIgnoreCase("true"))
			return;
		if(MyApplication.application.getGlobalMap().get("plugin_verion")==null)
			return;
		try
		{
			final String requestUrl = Utilities.getIPAddress() + MyApplication.application.getString(R.string.VERSIONFILE);
			Log.e("sub","checkUpdate="+requestUrl);
			// 请求网络链接Service，获取XML文件
			Request request = new Request.Builder()
					.url(requestUrl)
					.build();
			UpdateManager.mOkHttpClient.newCall(request)
					.enqueue(new okhttp3.Callback() {

						@Override
						public void onFailure(Call call, IOException e) {

						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {

							int pluginVersionCode = 0;
							InputStream inputStream =null;
							try
							{
								String xmlData = response.body().string();
								 inputStream = new ByteArrayInputStream(xmlData.getBytes());
								pluginVersionCode = (int) MyApplication.application.getGlobalMap().get("plugin_verion");
								
							}catch (Exception e)
							{
								return;
							}

							ParseXmlService service = new ParseXmlService();
							try {
								HashMap<String, String> mHashMap = service
										.parseXml(inputStream);
								if(mHashMap==null)
									return;
								if (null != mHashMap) {
									int serviceCode = Integer.valueOf(mHashMap
											.get("plugin_version"));
									int serviceMinVersion = Integer.valueOf(mHashMap
											.get("min_version"));
									// 版本判断
									int versionCode = MyApplication.application.getPackageManager().getPackageInfo(MyApplication.application.getPackageName(), 0).versionCode;
									Log.e("sub","mainVer="+versionCode+"minVer="+serviceMinVersion+"pluginCode="+serviceCode+"versionCode="+pluginVersionCode);
									if (versionCode >= serviceMinVersion
											&& serviceCode > pluginVersionCode) {
										addLog("new plugin version!!!!downloading");
										downloadPlugin(mHashMap);
									}
								}
							} catch (Exception e) {

							}
						}

					});
		}catch (Exception e)
		{

		}
	}
	/**
	 * Needs a plugin folder from FolderGetter with 5 MB (5,242,880 bytes) to spare, and a
	 * plugin_name that resolves inside that folder. The body is written to temp.apk, which is then
	 * renamed to the plugin name before a restart.
	 */
	private void downloadPlugin(final HashMap<String, String> mHashMap) {
		try
		{
			String folder = FolderGetter.getPluginFolder(1024*1024*5);
			if(folder.isEmpty())
			{
				addLog("no mem for plugin!");
				return;
			}
			final String pluginFolder = folder;
			String pluginName = mHashMap.get("plugin_name");
			// Rejects names like "../x.apk" that canonicalise outside the folder, so the later
			// renames stay within the plugin folder.
			if(pluginName == null || !isInsideFolder(new File(folder), new File(folder, pluginName)))
			{
				addLog("invalid plugin name!");
				return;
			}
			final File apkFile = new File(folder,"temp.apk");
			// Opened before the request is queued, so both the failure and the response callback
			// are responsible for closing it.
			final FileOutputStream fos = new FileOutputStream(apkFile);
			String url = mHashMap.get("plugin_url");
			Request request = new Request.Builder()
					.url(url)
					.build();
			UpdateManager.mOkHttpClient.newCall(request)
					.enqueue(new okhttp3.Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							try {
								fos.close();
							} catch (IOException e1) {
							}
						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {

							InputStream is;
							try
							{
								if (!response.isSuccessful())
									throw new IOException("download failed:" + response.code());
								is = response.body().byteStream();
								byte[] buf = new byte[2048];
								int ch = -1;
								int length = 0;
								// Copies in 2048-byte chunks and stops once 50,000,000 bytes have
								// been written, so the file can end up at most 2047 bytes over
								// that limit.
								while ((ch = is.read(buf)) > 0) {
									length+=ch;
									fos.write(buf, 0, ch);
									if(length>=50000000)
										break;
								}
								fos.close();
								is.close();
								// 旧插件备份为bak.apk，新下载的临时文件改名为插件文件
								File fbak = new File(pluginFolder,mHashMap.get("plugin_name"));
								fbak.renameTo(new File(pluginFolder,"bak.apk"));

								File file = new File(pluginFolder,mHashMap.get("plugin_name"));
								apkFile.renameTo(file);
								Utilities.showToast(MyApplication.this.getString(R.string.new_plugin_downloaded),MyApplication.application);
								// Restarts after one second so the new plugin file is the one
								// loaded on the next start.
								MyApplication.this.reStartForce(1000);
							}catch (Exception e)
							{
								try {
									fos.close();
								} catch (IOException e1) {
								}
							}

						}

					});
		}catch (Exception e)
		{}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator is appended so that a base
	 * such as /x/plugin does not accept /x/plugin2/a as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public void closeVelladex(){
		if(velladexClient!=null)
			velladexClient.closeSocket();
	}
	private void initUUID()
	{
		// A device ID is generated once as a random UUID and kept in preferences; later starts
		// reuse the stored value.
		if(PreferenceUtil.getInstance().getDevID().isEmpty())
		{
			UUID uuid = UUID.randomUUID();
			PreferenceUtil.getInstance().setDevID(uuid.toString());
		}
	}
	/**
	 * A linear equals scan keeps the list free of duplicates, so registering the same activity
	 * twice has no effect.
	 */
	public void addActivity(Activity activity) {
		for(Activity a :activityList){
			if(a.equals(activity))
				return;
		}
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
	/**
	 * 遍历所有Activity并finish
	 */
	public void finishAll() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	/**
	 * Only receives the delayed message sent from onCreate; the message content is not read.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(activityList==null||activityList.size()==0)
			{
				application.addLog("no activity after 10");
			}
		}
		
	};
	public List getActivityList() {
		return activityList;
	}

	/**
	 * Hours, dates and log timestamps are taken in GMT+8 regardless of the device zone; this
	 * instance is shared, so it is read under logLock.
	 */
	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
	/**
	 * 强制重启应用
	 */
	public void reStartForce(final long interval) {
		if(PluginCommon.start_mode!="obtenix.phone")
		if (SubstituteStart.mContext != null)
			keepService();
		new Thread(new Runnable() {
			@Override
			public void run() {
				nativeRestart(interval);
			}
		}).start();
	}
	private void keepService()
	{
		// Checks by the name in Service_Name and starts DaemonService only when LogoActivity.isRun
		// reports it absent.
		if (!LogoActivity.isRun(this, Service_Name))
		{
			Log.i(TAG, "MainService:重新启动 DaemonService");
			// 启动双进程守护
			Intent i = new Intent(getBaseContext(), DaemonService.class);
			getBaseContext().startService(i);
		}
	}
	/**
	 * Schedules LogoActivity through an RTC alarm at now plus interval, stops services and
	 * activities, records a normal exit, closes the log and kills the process. The kill sits in
	 * finally, so it happens even when a step throws.
	 */
	private void nativeRestart(long interval)
	{
		try
		{
			addLog("reStartForce");
			Intent intent = new Intent(MyApplication.application.getApplicationContext(), LogoActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
			// a new alarm set with it replaces one that is still pending.
			PendingIntent restartIntent = PendingIntent.getActivity(
					MyApplication.application.getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager mgr = (AlarmManager) MyApplication.application
					.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis()+interval,
					restartIntent);
			SubstituteStart.stop(MyApplication.this);
			stopService(new Intent(MyApplication.this,MainService.class));
			stopService(new Intent(MyApplication.this,RecordService.class));
			try{
				for (Activity activity : activityList) {
					activity.finish();
				}
			}catch (Exception e){
				addLog("activity.finish error!e:"+e.getMessage());
			}
			Log.e(TAG,"exit");
			addLog("exit");
			PreferenceUtil.getInstance().setExitNomal(true);
			synchronized (logLock) {
				if(printWriter!=null){
					printWriter.close();
					printWriter = null;
				}
			}
			if(playMedicationService!=null)
				stopService(playMedicationService);
		}
		catch (Exception e) {

		}finally {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	/**
	 * Schedules the same relaunch alarm as nativeRestart, then leaves through exit(true), which
	 * skips the status broadcast.
	 */
	public void reStart(long interval) {
		addLog("reStart");
		Intent intent = new Intent(MyApplication.application.getApplicationContext(), LogoActivity.class);
		PendingIntent restartIntent = PendingIntent.getActivity(
				MyApplication.application.getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) MyApplication.application
				.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+interval,
				restartIntent);
		application.exit(true);
	}
	/**
	 * With forceExit false, APPSTATUS 0 is broadcast and committed to the multi-process
	 * preferences, and in phone mode the boot receiver is disabled. Either way, services,
	 * activities, the log, the status-bar icon, the network connection and the UDP client are
	 * closed, and finally the process is killed.
	 */
	public void exit(boolean forceExit) {
		try
		{
			setAppStatus(APP_STOPED);
			if(!forceExit)
			{
				intent.putExtra("APPSTATUS", 0);
				sendBroadcast(intent);
				SharedPreferences sharedPre=getSharedPreferences("renbenix.service", MODE_MULTI_PROCESS);
				SharedPreferences.Editor e = sharedPre.edit();
				e.putInt("APPSTATUS", 0);
				e.commit();
				if(PluginCommon.start_mode.equals("obtenix.phone"))
					PackageUtils.setComponentDisable(application,BootUpReceiver.class.getName());
			}

			SubstituteStart.stop(MyApplication.this);
			stopService(new Intent(MyApplication.this,MainService.class));
			stopService(new Intent(MyApplication.this,RecordService.class));
			try{
				for (Activity activity : activityList) {
					activity.finish();
				}
			}catch (Exception e){
				addLog("activity.finish error!e:"+e.getMessage());
			}
			if(timerForLog!=null)
				timerForLog.cancel();
			Log.e(TAG,"exit");
			addLog("exit");
			// The writer is closed under the same lock as addLog, so a concurrent log call sees
			// either an open writer or null.
			synchronized (logLock) {
				if(printWriter!=null){
					printWriter.close();
					printWriter = null;
				}
			}
			deleteIconFromStatusbar();
			HostInterfaceManager.getHostNetItf().closeConnetion();
			uPushfinish();
			PreferenceUtil.getInstance().setExitNomal(true);
			if(playMedicationService!=null)
				stopService(playMedicationService);
		}
		catch (Exception e) {
			Log.e(TAG,"Exception:"+e.getMessage());
		}
		finally {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	/**
	 * Each call starts PlayMedicationService again with the same intent object.
	 */
	public void playMedicationSound(){
		Log.e("sub","play Sound");
		if(playMedicationService==null)
			playMedicationService = new Intent(this, PlayMedicationService.class);
		startService(playMedicationService);
	}
	/**
	 * Like isServiceWork but static and limited to the first 30 running services.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	/**
	 * Each call makes its own player, and the completion listener releases it. With the
	 * SpeakerphoneOn preference it plays on the ring stream. Errors are only printed, and start is
	 * called regardless.
	 */
	public void playTipSound(){
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tip);
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player.setDataSource(MyApplication.this, uri);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false)) {
			player.setAudioStreamType(AudioManager.STREAM_RING);
		}
		player.setLooping(false);
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.start();
	}

	/**
	 * Same flow as playTipSound, using the order sound resource.
	 */
	public void playNewOrderSound() {
		Log.e("sub", "playNewOrderSound");
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.order);
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player.setDataSource(MyApplication.this, uri);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false)) {
			player.setAudioStreamType(AudioManager.STREAM_RING);
		}
		player.setLooping(false);
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.start();
	}

	/**
	 * Always returns a newly built looping player, dialogtone when talking and waiting otherwise,
	 * and releases any earlier one first. A caller holding the old instance must drop it. Setup
	 * errors are only logged, so the result may not be prepared.
	 */
	public MediaPlayer getMediaPlayerInstance(boolean isTalking) {
		if(isTalking){
			if(player == null){
				Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dialogtone);
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(MyApplication.this, uri);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				}
				
				if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false)) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				}
			}else{
				player.release();
				Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dialogtone);
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(MyApplication.this, uri);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				}
				
				if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false)) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				}
			}
		}else{
			if(player == null){
				Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.waiting);
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(MyApplication.this, uri);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				}
				if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false)) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				}
			}else{
				player.release();
				Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.waiting);
				player = new MediaPlayer();
				try {
					player.reset();
					player.setDataSource(MyApplication.this, uri);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				}
				if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false)) {
					player.setAudioStreamType(AudioManager.STREAM_RING);
				}
				player.setLooping(true);
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("main","getMediaPlayerInstance:"+e.getMessage());
				}
			}
		}
		return player;
	}

	/**
	 * Stops the shared player if it is playing, then releases and clears it so the next
	 * getMediaPlayerInstance builds a fresh one.
	 */
	public void releaseMediaPlayerInstance() {
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * Sets user_online to 1 on every friend while holding userListLock.
	 */
	public void setAllContactOffline() {
		userListLock.lock();
		try {
			for (int i = 0; i < userListResult.size(); i++) {
				userListResult.get(i).setUser_online(1);
			}
		} finally {
			userListLock.unlock();
		}
	}

	/**
	 * 全局动作变化消息
	 */
	private static final int G_ACTION_MSG   = 4;
	/**
	 * 全局显示提示消息
	 */
	private static final int G_SHOWMSG_MSG  = 5;
	private String TAG = "main";
	/**
	 * Token for the offline check. Each setOfflineTimer call increments it and posts a message
	 * whose what equals the new value, and only the message matching the current value acts.
	 * Example: calls at 0 s and 2 s with 5000 ms post tokens 1 and 2; token 1 at 5 s is ignored
	 * and token 2 at 7 s runs.
	 */
	int offlineTimercount = -1;
	private Handler offlinetimer;
	private Timer timerForLog;
	private Timer timerForUploadVideo;
	// 与程序角色相关的数据
	private UserInfo userMe = null;
	private FriendInfo selFriend = null;
	/**
	 * Guarded by userListLock; the getters hand out clones, but addFriend and setFriendList store
	 * the caller's objects themselves.
	 */
	private List<FriendInfo> userListResult = new ArrayList<FriendInfo>();
	private Lock userListLock = new ReentrantLock();
	/**
	 * Friend IDs as decimal strings, as built by removeOffline; guarded by offlineLock.
	 */
	private Set<String> offlineList = new HashSet<String>();
	private Lock offlineLock = new ReentrantLock();
	public boolean isInHeartBeatThread = false;
	private int appStatus = APP_STOPED;

	/**
	 * 发送广播
	 */
	private Intent intent = new Intent("com.renbenix.service.action");


	/**
	 * 设置检测离线定时器
	 * 
	 * @param delayMillis
	 */
	public void setOfflineTimer(int delayMillis){
		// The handler is built once on the main looper, so the checks always run on the main
		// thread.
		if(offlinetimer==null){
			offlineTimercount = 0;
			offlinetimer = new Handler(this.getMainLooper()) {
				public void handleMessage(Message msg) {
					if(msg.what==offlineTimercount){
						List<String> offlineIds;
						offlineLock.lock();
						try {
							// The set is copied and cleared under offlineLock, which is released
							// before userListLock is taken, so the two locks are never held
							// together.
							offlineIds = new ArrayList<String>(offlineList);
							offlineList.clear();
						} finally {
							offlineLock.unlock();
						}
						if(offlineIds.size()>0){
							userListLock.lock();
							try {
								Iterator<String> iterator = offlineIds.iterator();
								while(iterator.hasNext()) {
									String friendID = iterator.next();
									for (FriendInfo friendInfo : userListResult) {
										// Each pending ID string is parsed to a long and compared
										// with friend_id; matching friends get online state 1.
										if (friendInfo.getFriend_id() == Long
												.parseLong(friendID)) {
											friendInfo.setUser_online(1);
										}
									}
								}
							} finally {
								userListLock.unlock();
							}
						}
						// The contact view is refreshed only when the global map holds a
						// ContactListUIItf under "contactview".
						if(getGlobalMap().get("contactview")!=null&&getGlobalMap().get("contactview") instanceof ContactListUIItf)
							((ContactListUIItf)getGlobalMap().get("contactview")).changeListOnly();
					}
				}
			};
		}
		offlineTimercount++;
		offlinetimer.sendEmptyMessageDelayed(offlineTimercount, delayMillis);
	}

	// 角色属性的操作函数
	/**
	 * 获取当前选中好友信息对象
	 * 
	 * @return
	 */
	public FriendInfo getSelFriend()
	{
		// Loaded lazily from preferences; if none is stored it stays null and preferences are read
		// again on the next call.
		if(selFriend==null)
			selFriend = PreferenceUtil.getInstance().getSelFriend();
		return selFriend;
	}

	/**
	 * 设置当前选中好友信息对象
	 * 
	 * @param f
	 */
	public void setSelFriend(FriendInfo f)
	{
		// Persists first, then updates the cache, so the next lazy load matches memory.
		PreferenceUtil.getInstance().saveSelFriend(f);
		selFriend=f;
	}

	/**
	 * 获得当前设备类型
	 * 
	 * @return
	 */
	public int getType()
	{
		return PreferenceUtil.getInstance().getType();
	}

	/**
	 * 获取当前用户信息对象
	 * 
	 * @return
	 */
	public UserInfo getUserMe() {
		// Loaded lazily from preferences. Each ICE server's username and password are passed
		// through Tea.encrypt, so the cached user holds the encrypted forms that setUserMe also
		// leaves in memory.
		if (userMe == null) {
			userMe = PreferenceUtil.getInstance().getUserMe();
			if (userMe != null) {//加密
				LinkedList<IceServer> iceServers = userMe.getIceServers();
				LinkedList<IceServer> iceServers_encrpt = new LinkedList<>();
				for (IceServer server : iceServers) {
					IceServer iceServer = new IceServer(server.getUri(), Tea.encrypt(server.getUsername()), Tea.encrypt(server.password));
					iceServers_encrpt.add(iceServer);
				}
				userMe.setIceServers(iceServers_encrpt);
			}
		}
		return userMe;
	}

	/**
	 * 设置当前用户信息对象
	 * 
	 * @param u
	 */
	public void setUserMe(UserInfo u)
	{
		// Usernames longer than 12 characters are treated as encrypted and decrypted. Such a
		// server is kept only if the result is null or at most 12 characters; shorter ones are
		// kept as they are. The decrypted list is saved, then re-encrypted for the in-memory copy.
		// Note that u itself is changed.
		if(u!=null){//解密
			LinkedList<IceServer> iceServers = u.getIceServers();
			LinkedList<IceServer> iceServers_decrpt = new LinkedList<>();
			for(IceServer server:iceServers){
				if(server.getUsername()!=null&&server.getUsername().length()>12) {
					IceServer iceServer = new IceServer(server.getUri(), Tea.decrypt(server.getUsername()), Tea.decrypt(server.password));
					if (iceServer.getUsername() == null ||(iceServer.getUsername() != null && iceServer.getUsername().length() <= 12)) {
						iceServers_decrpt.add(iceServer);
					}
				}else{
					iceServers_decrpt.add(server);
				}
			}
			u.setIceServers(iceServers_decrpt);
			PreferenceUtil.getInstance().saveUserMe(u);

			LinkedList<IceServer> iceServers2 = u.getIceServers();
			LinkedList<IceServer> iceServers_encrpt = new LinkedList<>();
			for(IceServer server:iceServers2){
				IceServer iceServer = new IceServer(server.getUri(),Tea.encrypt(server.getUsername()),Tea.encrypt(server.password));
				iceServers_encrpt.add(iceServer);
			}
			u.setIceServers(iceServers_encrpt);
		}
		userMe = u;
	}

	/**
	 * Finds this process's name by matching its pid among running processes; returns an empty
	 * string when no entry matches.
	 */
	public String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}
	/**
	 * 将日志信息写入文件
	 *
	 */
	byte[] logLock = new byte[0];
	public PrintWriter printWriter = null;// 输出文本文件类
	private Process logcatProcess = null;
	public static final boolean isNeedLog = true;

	/**
	 * Callers hold logLock, as the hourly timer does. It appends to a yyyyMMdd.log file in the log
	 * folder and removes files three or more days old. With the ":logcat" flag it restarts logcat
	 * into a yyyyMMdd.txt file; without it, .txt files are deleted. Any exception leaves
	 * printWriter null.
	 */
	public void createLogPrintWriter() {
		try {
			File file = getLogFileDir();
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String timestamp = sdf.format(dt) + ".log";
			deleteOldFiles(file, dt);// 删除三天前的文件
			File logFile = new File(file, timestamp);
			printWriter = new PrintWriter(new FileWriter(logFile, true));
			if(isLogCatOpen()){
				try {
					String txtFileName = sdf.format(dt) + ".txt";
					File path = new File(file, txtFileName);
					if (logcatProcess != null)
						logcatProcess.destroy();
					logcatProcess = Runtime.getRuntime().exec("logcat -f " + path.getAbsolutePath());
				} catch (IOException e2) {
					addLog("logcat error:" + e2.getMessage());
				}
			}else{
				File[] files = file.listFiles();
				if(files!=null){
					for (File f : files) {
						String name = f.getName();
						try {
							if (name.endsWith(".txt"))
								f.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			printWriter = null;
		}
	}

	/**
	 * Uses the FolderName resource and falls back to "renbenix" when the lookup throws or gives an
	 * empty string.
	 */
	public static String getParentFileName(){
		String parentFileName = null;
		try
		{
			parentFileName =MyApplication.application.getString(R.string.FolderName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if(parentFileName==null||parentFileName.equals(""))
			parentFileName = "renbenix";
		return parentFileName;
	}
	/**
	 * Prefers external storage when it is mounted and internal files storage otherwise; in both
	 * cases the folder is created if missing.
	 */
	public File getLogFileDir(){
		File file;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory(), "/"
					+ getParentFileName() + "/logfile");
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			file = new File(getFilesDir().getAbsolutePath(), "/"
					+ getParentFileName() + "/logfile");
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return file;
	}

	/**
	 * Takes the part of each name before the first dot as yyyyMMdd and deletes the file when that
	 * midnight is at or before dt minus three days. A file from three days back is removed, one
	 * from two days back stays, and names that do not parse are kept.
	 */
	public void deleteOldFiles(File dir, Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dt);
		gc.add(Calendar.DAY_OF_MONTH, -3);
		Date s = gc.getTime();
		if(dir.listFiles()!=null){
			for (File f : dir.listFiles()) {
				String name = f.getName();
				int point = name.indexOf('.');
				name = name.substring(0, point);
				try {
					if (sdf.parse(name).getTime() <= s.getTime()) {
						f.delete();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Always logs to logcat as a warning. When a writer is open it also appends "M-D H:m:s>text"
	 * with no zero padding, for example "3-7 9:5:2>text", ends the line with CRLF and flushes each
	 * time.
	 */
	public void addLog(String str) {
		Log.w(TAG,str);
		synchronized (logLock) {
			if(printWriter!=null){
				calendar.setTimeInMillis(System.currentTimeMillis());
				String month = Integer.toString(calendar.get(Calendar.MONTH)+1);
				String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
				String hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
				String minute = Integer.toString(calendar.get(Calendar.MINUTE));
				String second = Integer.toString(calendar.get(Calendar.SECOND));
				printWriter.print(month+"-"+day + " " + hour + ":"+minute+":"+second+">" + str + "\r\n");
				printWriter.flush();
			}
		}
	}

	/**
	 * Reads the boolean under "isBg" in the host interface's global map and returns false when it
	 * is absent.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBg");
		if(obj!=null){
			return (boolean)obj;
		}
		return false;
	}

	/**
	 * Reads the hidden processState field by reflection and returns the name of the first
	 * foreground process whose state is 2. It returns null if none matches; if the field lookup
	 * fails, each getInt throws, is caught, and nothing matches.
	 */
	public static String getCurrentPkgName(Context context) {
        String pkgName = null;
        Field processStateField = null;
        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo foregroundProcess = null;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer procState = null;
                try {
                    procState = processStateField.getInt(process);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (procState != null && procState == 2) { // 2 == PROCESS_STATE_TOP
                    foregroundProcess = process;
                    break;
                }
            }

        }
        if (foregroundProcess != null)
            pkgName = foregroundProcess.processName;
        return pkgName;
    }
	public boolean isBackground() {
		return isApplicationBroughtToBackground(this);
	}

	/**
	 * Compares the top activity of the first running task with registered activities, newest
	 * first, and returns null when none matches.
	 */
	public Activity getCurrent() {
		ActivityManager m = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = m.getRunningTasks(1);
		ComponentName componentName = runningTaskInfos.get(0).topActivity;
		for(int i=activityList.size()-1;i>=0;i--) {
			if(activityList.get(i).getComponentName().equals(componentName))
				return activityList.get(i);
		}
		return null;
	}
	/**
	 * The long is turned into its decimal string so it matches entries added by addOfflineList.
	 */
	public void removeOffline(long id){
		offlineLock.lock();
		try {
			offlineList.remove(""+id);
		} finally {
			offlineLock.unlock();
		}
	}
	/**
	 *定时器 
	 */
	long timerThread_interval=1;
	/**
	 * Read on every loop pass, so startTimerThread can swap the target handler while the thread
	 * runs.
	 */
	Handler timerThread_handler=null;
	/**
	 * Runs forever, posting a Message whose obj is the current time in milliseconds every
	 * timerThread_interval seconds. A Thread can be started only once, hence the isAlive checks in
	 * both start methods.
	 */
	Thread timerThread = new Thread(new Runnable() {
		public void run() {
			while (true) 
			{
				if(timerThread_handler!=null)
				{
					Message msg = new Message();
					msg.obj=System.currentTimeMillis();
					timerThread_handler.sendMessage(msg);
				}
				try {
					Thread.sleep(timerThread_interval*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});
	/**
	 * The new interval and handler are applied even when the thread is already running; a new
	 * interval takes effect after the current sleep ends.
	 */
	public void startTimerThread(long second,Handler handler)
	{
		timerThread_interval=second;
		timerThread_handler = handler;
		if(timerThread.isAlive())
			return;
		addLog("startTimerThread!");
		timerThread.start();
	}
	/**
	 * Needs the activity stored under "main_that". On API 23 and above, if the app is not exempt
	 * from battery optimisation, it opens the system exemption request with request code 1.
	 */
	public void isIgnoreBatteryOption(){
		Activity ac = null;
		if(getGlobalMap().get("main_that")!=null)
			ac = (Activity)getGlobalMap().get("main_that");
		if(ac==null)
		{
			addLog("isIgnoreBatteryOption:ac==null");
			return;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
		{
			try
			{
				Intent intent = new Intent();
				String packageNameTmp = getPackageName();
				PowerManager pm = (PowerManager) ac.getSystemService(Context.POWER_SERVICE);
				boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageNameTmp);
				if (!isIgnoring) {
					addLog("isIgnoreBatteryOption:true");
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageNameTmp));
					ac.startActivityForResult(intent,REQUEST_IGNORE_BATTERY_CODE);
				}else
					addLog("isIgnoreBatteryOption:false");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	private int REQUEST_IGNORE_BATTERY_CODE = 1;
	@Deprecated
	private void cleanBlueInstance(){
	}
	/**
	 * Does nothing on API 18 and above. Both variants post under the id R.string.app_name, so the
	 * newer post replaces the older and deleteIconFromStatusbar removes it. This variant
	 * auto-cancels and shows the given status text.
	 */
	public void addIconToStatusbar(int iconResId,String status) {
		if (Integer.parseInt(Build.VERSION.SDK) >= 18)
			return;
		NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this.getApplicationContext(), SafeDLProxyActivity.class);
		PendingIntent mintent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Notification.Builder builder = new Notification.Builder(this)
				.setAutoCancel(true)
				.setContentTitle("")
				.setContentText(status)
				.setContentIntent(mintent)
				.setSmallIcon(iconResId)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true);
		android.app.Notification notification = builder.getNotification();
		notificationmanager.notify(R.string.app_name, notification);

	}

	/**
	 * Same as the variant above, but shows the app name and does not auto-cancel.
	 */
	public void addIconToStatusbar(int iconResId) {
		if (Integer.parseInt(Build.VERSION.SDK) >= 18)
			return;
		NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this.getApplicationContext(), SafeDLProxyActivity.class);
		PendingIntent mintent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification.Builder builder = new Notification.Builder(this)
				.setAutoCancel(false)
				.setContentTitle("")
				.setContentText(getResources().getString(R.string.app_name))
				.setContentIntent(mintent)
				.setSmallIcon(iconResId)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true);
		android.app.Notification notification = builder.getNotification();
		notificationmanager.notify(R.string.app_name, notification);
	}

	public void deleteIconFromStatusbar() {
		// 获取消息管理器
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 通过消息管理器去删除通知
		notificationManager.cancel(R.string.app_name);
	}

	/**
	 * IDs collect here until the next offline timer check sets the matching friends' state and
	 * clears the set.
	 */
	public void addOfflineList(String userID)
	{
		offlineLock.lock();
		try {
			offlineList.add(userID);
		} finally {
			offlineLock.unlock();
		}
	}

	/**
	 * 当前用户列表中查找主账号
	 *
	 * @return
	 */
	public FriendInfo getOwner()
	{
		userListLock.lock();
		try
		{
			for (int i = 0; i < userListResult.size(); i++)
			{
				if (userListResult.get(i).getUser_type() != 2&&userListResult.get(i).getUser_tel().equals(userMe.getUser_tel()))
					return userListResult.get(i).clone();
			}
			return null;
		} finally {
			userListLock.unlock();
		}
	}

	/**
	 * 根据id查找好友对象 如果没有找到，返回null
	 *
	 * @param id
	 * @return
	 */
	public FriendInfo getFriendById(long id)
	{
		userListLock.lock();
		try
		{
			for (FriendInfo f : userListResult)
			{
				if (f.getFriend_id() == id)
				{
					return f.clone();
				}
			}
			return null;
		} finally {
			userListLock.unlock();
		}
	}

	/**
	 * Clones each entry under the lock, so callers can iterate or change the copy without holding
	 * userListLock.
	 */
	public List<FriendInfo> getUserListResultClone() {
		List<FriendInfo> temp = new ArrayList<FriendInfo>();
		userListLock.lock();
		try {
			for (FriendInfo f : userListResult) {
				temp.add(f.clone());
			}
		} finally {
			userListLock.unlock();
		}
		return temp;
	}

	/**
	 * Updates an existing entry with the same friend_id, or else appends the given object. Topics
	 * are copied only for flags 10 and 11 and cleared otherwise. Unlike setFriendList, nothing is
	 * written to preferences.
	 */
	public void addFriend(FriendInfo info){
		userListLock.lock();
		try {
			boolean isdup = false;
			for(FriendInfo f : userListResult) {
				if(f.getFriend_id()==info.getFriend_id()) {
					f.setFriend_alias_name(info.getFriend_alias_name());
					if(info.getFriend_flag() == 11 || info.getFriend_flag() == 10) {
						f.setTopic_tome(info.getTopic_tome());
						f.setTopic_aboutme(info.getTopic_aboutme());
					}else {
						f.setTopic_aboutme(null);
						f.setTopic_tome(null);
					}
					f.setFriend_flag(info.getFriend_flag());
					f.setClient_version(info.getClient_version());
					isdup = true;
					break;
				}
			}
			if(!isdup) {
				userListResult.add(info);
			}
		} finally {
			userListLock.unlock();
		}
	}
	/**
	 * Returns false when the id is absent. A non-zero flag is copied, and its low six bits (0x3f)
	 * decide whether topics survive: flag 75 masks to 11 and keeps them, flag 12 clears them on
	 * both objects. Topics are replaced only when both sides are non-null, and that alone does not
	 * count as a change.
	 */
	public boolean modifyFriendInfoByid(FriendInfo newinfo)
	{
		userListLock.lock();
		try
		{
			boolean isChange = false;
			boolean isFound = false;
			for (FriendInfo f : userListResult)
			{
				if (f.getFriend_id() == newinfo.getFriend_id())
				{
					if ((newinfo.getFriend_flag() != 0) && (newinfo.getFriend_flag() != 0))
					{
						f.setFriend_flag(newinfo.getFriend_flag());
						isChange = true;
						int mode = (newinfo.getFriend_flag() & 0x03f);
						if (mode!=11&&mode!=10) {
							f.setTopic_aboutme(null);
							f.setTopic_tome(null);
							newinfo.setTopic_tome(null);
							newinfo.setTopic_aboutme(null);
						}
					}
					if (newinfo.getFriend_alias_name() != null) {
						f.setFriend_alias_name(newinfo.getFriend_alias_name());
						isChange = true;
					}
					if(newinfo.getTopic_aboutme()!=null&&f.getTopic_aboutme()!=null) {
						if(!f.getTopic_aboutme().equals(newinfo.getTopic_aboutme())) {
							f.setTopic_aboutme(newinfo.getTopic_aboutme());
						}
					}
					if(newinfo.getTopic_tome()!=null&&f.getTopic_tome()!=null) {
						if(!f.getTopic_tome().equals(newinfo.getTopic_tome())) {
							f.setTopic_tome(newinfo.getTopic_tome());
						}
					}
					if (f.getDev_status() == null)
					{
						if (newinfo.getDev_status() != null)
						{
							f.setDev_status(newinfo.getDev_status());
							isChange = true;
						}
					}
					else
					{
						// Any difference is copied, so a non-null status is replaced by null when
						// newinfo carries none.
						if (!f.getDev_status().equals(newinfo.getDev_status()))
						{
							f.setDev_status(newinfo.getDev_status());
							isChange = true;
						}
					}
					// Only two moves are applied: a state other than 1 becomes 1 when the new
					// value is 1, and state 1 becomes 2 when the new value is 2. Other incoming
					// values leave the state as it is.
					if (f.getUser_online()!=1)
					{
						if (newinfo.getUser_online()==1)
						{
							f.setUser_online(1);
							isChange = true;
						}
					}
					else
					{
						if (newinfo.getUser_online()==2)
						{
							f.setUser_online(2);
							isChange = true;
						}
					}
					if(newinfo.getClient_version()!=null) {
						f.setClient_version(newinfo.getClient_version());
						isChange = true;
					}
					isFound = true;
					break;
				}
			}
			if(!isFound)
				return false;
			// The contact view is refreshed while userListLock is still held, and only when
			// something counted as a change.
			if(isChange&&getGlobalMap().get("contactview")!=null&&getGlobalMap().get("contactview") instanceof ContactListUIItf){
				((ContactListUIItf)getGlobalMap().get("contactview")).changeListOnly();
			}
			return true;
		} finally {
			userListLock.unlock();
		}
	}

	/**
	 * A null list is ignored. Otherwise the contents are replaced with the given objects and the
	 * whole list is saved as a string in preferences for the next start.
	 */
	public void setFriendList(List<FriendInfo> list)
	{
		if(list==null)
			return;
		userListLock.lock();
		try
		{
			userListResult.clear();
			for(FriendInfo f:list)
				userListResult.add(f);
			PreferenceUtil.getInstance().setFriendlst(Converter.ContactList2String(userListResult));
		} finally {
			userListLock.unlock();
		}
	}

	/**
	 * 设成前台运行
	 */
	public void toForegrand() {
		if(isApplicationBroughtToBackground(this)) {
			Intent it = new Intent(getApplicationContext(), SafeDLProxyActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(it);
		}
	}
	/**
	 * 启动定时器线程
	 */
	public void checkTimerThread() {
		if(timerThread.isAlive())
			return;
		addLog("timerThread.start!");
		timerThread.start();
	}
	
	/**
	 * 消息处理句柄
	 */
	Handler global_message=null;
	public void setGlobal_message(Handler handler) {
		global_message=handler;
	}
	public Handler getGlobal_message() {
		return global_message;
	}
	/**
	 * 删除好友
	 */
	public void deleteFriend(long id)
	{
		userListLock.lock();
		try
		{
			for (FriendInfo f : userListResult)
			{
				if (f.getFriend_id() == id)
				{
					f.setFriend_flag(50);
					break;
				}
			}
		} finally {
			userListLock.unlock();
		}
	}
	
	/**
	 * Returns "unknow" when the package lookup fails.
	 */
	public String getVersionName()
	{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try
		{
			packInfo=packageManager.getPackageInfo(MyApplication.application.getPackageName(), 0);
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return "unknow";
	}
	/**
	 * keepService checks this name, while keepDeamonService builds the name from the package name
	 * plus ":daemon".
	 */
	private String Service_Name = "com.renbenix.obtenix.home:daemon";
	/**
	 * On connect, keeps the StrongService proxy and asks it to start a service for this package;
	 * the proxy is cleared on disconnect.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			MyApplication.application.addLog("app connect service");
			startDeamon = StrongService.Stub.asInterface(binder);
			try
			{
				startDeamon.startService(MyApplication.application.getPackageName());
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			MyApplication.application.addLog(" app disconnect service");
			startDeamon = null;
		}

	};
	private StrongService startDeamon = null;


	/**
	 * BIND_AUTO_CREATE creates DaemonService if needed; the result arrives in mConnection.
	 */
	public void startDeamonService() {
		Intent it = new Intent(this, DaemonService.class);
		bindService(it, mConnection, BIND_AUTO_CREATE);	
	}
	
	public void keepDeamonService() {
		boolean flag = LogoActivity.isRun(this, getPackageName()+":daemon");
		if(!flag) {
			MyApplication.application.addLog("keepDeamonService");
			startDeamonService();
		}
	}
	/**
	 * A ConcurrentHashMap, so it takes puts from any thread but throws on null keys or values.
	 */
	private Map<String, Object> global_varsMap = new ConcurrentHashMap<String, Object>();

	public Map<String, Object> getGlobalMap() {
		return global_varsMap;
	}

	/**
	 * Sends what 4 with the action boxed as an Integer; nothing happens until a handler has been
	 * set.
	 */
	public void actionChanged(int action) {
		if (global_message != null) {
			Message msg_active = new Message();
			msg_active.what = G_ACTION_MSG;
			msg_active.obj = action;
			global_message.sendMessage(msg_active);
		}
	}

	public void showMsg(String str) {
		if (global_message != null) {
			Message msg = new Message();
			msg.what = G_SHOWMSG_MSG;
			msg.obj = str;
			global_message.sendMessage(msg);
		}
	}

	long startTime = 0;

	public long getStartTime() {
		return startTime;
	}

	private int watchdog_counter = 0;

	/**
	 * The watchdog thread adds one to the counter every 15 seconds and leaves its loop once the
	 * counter passes 4. That is five ticks, about 75 seconds, without resetWatchDog. It then calls
	 * reStartForce(1000). Starting again only zeroes the counter.
	 */
	public void startWatchDog() {
		if (!watchdog_main.isAlive()) {
			MyApplication.application.addLog("startWatchDog");
			watchdog_main.start();
		}
		watchdog_counter = 0;
	}

	public void resetWatchDog() {
		watchdog_counter = 0;
	}

	private Thread watchdog_main = new Thread(new Runnable() {
		public void run() {
			do {
				watchdog_counter++;

				Log.i(TAG, "watchdog_main run");
				try {
					Thread.sleep(1000 * 15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (watchdog_counter <= 4);
			MyApplication.application.addLog("watchdog_main restart!");
			MyApplication.application.reStartForce(1000);
		}
	});

	public Intent getStartIntent() {
		return new Intent(MyApplication.application.getApplicationContext(), LogoActivity.class);
	}

	private String pluginPakageName = null;

	public String getPluginPakageName() {
		return pluginPakageName;
	}

	public void setPluginPakageName(String pn) {
		pluginPakageName = pn;
	}

	/**
	 * The counterpart of exit(false): commits APPSTATUS 1 to the multi-process preferences,
	 * broadcasts it, and sets appStatus.
	 */
	public void start() {
		SharedPreferences sharedPre=getSharedPreferences("renbenix.service", MODE_MULTI_PROCESS);
		SharedPreferences.Editor e = sharedPre.edit();
		e.putInt("APPSTATUS", 1);
		e.commit();
		intent.putExtra("APPSTATUS", 1);
		sendBroadcast(intent);
		setAppStatus(APP_STARTED);
	}

	/**
	 * 上传视频文件到服务器
	 */
	public static void uploadRecordVideo(){
		if(isuploading.get())
			return;
		if(MyApplication.application.getGlobalMap().get("callstatus")!=null)
			return;
		isuploading.set(true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File rootPath = new File(Environment.getExternalStorageDirectory(), "/" + MyApplication.application.getString(R.string.FolderName) + "/video");
					if (rootPath.exists()) {
						List<File> files = getFile(rootPath);
						for (int i = 0; i < files.size(); i++) {
							File readyfile = files.get(i);
							String path = readyfile.getName();
							MyApplication.application.addLog("upload f:" + path);
							Ftp.UploadStatus ftpstatus = Ftp.ftpUpload2(MyApplication.application.getString(R.string.MASTSERVER_IP), Integer.parseInt(MyApplication.application.getString(R.string.FTPPort)), MyApplication.application.getString(R.string.FTPUserName), MyApplication.application.getString(R.string.FTPPassWord), "/home/renbenix/appserver/video/", rootPath, "/" + readyfile.getName(), path);
							if (ftpstatus == Ftp.UploadStatus.File_Exits || ftpstatus == Ftp.UploadStatus.Upload_New_File_Success || ftpstatus == Ftp.UploadStatus.Upload_From_Break_Success) {
								File path1 = new File(Environment.getExternalStorageDirectory(), "/" + MyApplication.application.getString(R.string.FolderName) + "/video/" + readyfile.getName());
								if (path1.isFile()) {
									if (path1.exists()) {
										path1.delete();
									}
								}
							}
						}
					}
				} finally {
					isuploading.set(false);
				}
			}
		});
		thread.start();
	}
	/**
	 * 获取指定文件夹下所有文件
	 */
	private static List<File> getFile(File root){
		List<File> fileList = new ArrayList<File>();
		for(File file:root.listFiles()){
			if(file.isFile())
			fileList.add(file);
		}
		return fileList;
	}
	/**
	 * 判断OEM配置中是否包含指定属性
	 */
	public boolean hasProperty(String name) {
		return MyApplication.application.getString(R.string.OEM).contains(":" + name + ":");
	}

	/**
	 * Only with the bgcall property. The client is rebuilt only when none exists or the clientId
	 * differs, and the old one is finished first. A new ip or port with the same clientId keeps
	 * the existing client. connect is called every time.
	 */
	public void connect(String ip, String port, int clientId) {
		if (!hasProperty("bgcall"))
			return;
		if (velladexClient == null || clientId != velladexClient.getClientId()) {
			if (velladexClient != null) {
				velladexClient.finish();
			}
			velladexClient = new VelladexClient(this, ip + ":" + port, clientId, new ActionListener() {
				@Override
				public void onSuccess(int action) {
					addLog("success:" + action);
				}

				@Override
				public void onError(int action, Exception e) {
					addLog("error:" + action + ":" + e);
				}

				@Override
				public void onMessage(byte[] msg) {
					// Only type 5 is handled. The bytes from index 5 up to the first zero or the
					// end form the text for AESOperator.decrypt. For bytes 5,1,2,3,4,'Q','W',0
					// that text is "QW". If decryption fails, the text stays empty and the
					// broadcast carries no "msg" extra.
					addLog("message:" + msg[0]);
					// 类型5为数据消息，从第5字节起至0结束为加密内容
					if (msg[0] == 5) {
						toForegrand();
						Intent it = new Intent();
						it.setAction("renbenix.action.BGCALL");
						List<Byte> lst = new ArrayList<>();
						int i = 5;
						while (i < msg.length && msg[i] != 0) {
							lst.add(msg[i]);
							i++;
						}
						byte[] bs = new byte[lst.size()];
						int j = 0;
						Iterator<Byte> iter = lst.iterator();
						while (iter.hasNext()) {
							bs[j++] = iter.next();
						}
						String msgg = "";
						try {
							msgg = AESOperator.decrypt(new String(bs));
							Log.e("sub", "msgtt=" + msgg);
							it.putExtra("msg",msgg);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// When a global handler is set, it gets what 6 with the text, and the
						// broadcast is sent only when no handler is set.
						if (getGlobal_message() != null)
							getGlobal_message().sendMessage(getGlobal_message().obtainMessage(6,msgg));
						else
							sendBroadcast(it);
					}
				}
			});
		}
		velladexClient.connect();
	}
	private VelladexClient velladexClient;

	public void stopVelladexHeartBeat(){
		if(velladexClient!=null)
			velladexClient.stopVelladexHeartBeat();
	}

	public void startVelladexHeartBeat(){
		if(velladexClient!=null)
			velladexClient.startVelladexHeartBeat();
	}

	/**
	 * Clearing the field makes the next connect build a fresh client.
	 */
	public void uPushfinish()
	{
		if(velladexClient!=null)
		{
			velladexClient.finish();
			velladexClient=null;
		}
	}

	/**
	 * Screen on and off broadcasts are delivered only to receivers registered at runtime, so this
	 * cannot be declared in the manifest.
	 */
	public void registReciever()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		ScreenReceiver receiver = new ScreenReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Screen off stores "screen"="off" and starts the UDP heartbeat. Screen on removes the key and
	 * asks the host network interface, if one is set, to reconnect.
	 */
	class ScreenReceiver extends BroadcastReceiver{
		private String TAG = "ScreenReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"ScreenReceiver:"+intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				getGlobalMap().put("screen","off");
				startVelladexHeartBeat();
			}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				getGlobalMap().remove("screen");
				if(HostInterfaceManager.getHostNetItf()!=null)
					HostInterfaceManager.getHostNetItf().startReconnect(false);
			}
		}
	}

	/**
	 * Hands the payment string to the PayMethod instance built for this context and handler.
	 */
	public void payByZFB(final Context context, final String payInfo, final Handler mHandler){
		PayMethod.getInstance(context,mHandler).payByZhiFuBao(payInfo);
	}

	/**
	 * The JSON is parsed into WXPayInfo and its six fields are passed on in order.
	 */
	public void payByWX(final Context context, final String json, final Handler mHandler){
		PayMethod payMethod = PayMethod.getInstance(context,mHandler);
		WXPayInfo wxPayInfo = (WXPayInfo) JsonUtils.jsonToBean(json,WXPayInfo.class);
		payMethod.payByWeiXin(wxPayInfo.getAppid(),wxPayInfo.getMch_id(),wxPayInfo.getPrepay_id(),
				wxPayInfo.getNonce_str(),wxPayInfo.getTimestamp(),wxPayInfo.getSign());
	}

	/**
	 * Shows images and videos, up to 9, with no camera button, and returns with request code 0x01;
	 * context must be an Activity because of the cast.
	 */
	public void imagePicker(Context context, String title, Handler mHandler){
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setTitle(title);//设置标题
		imagePicker.showCamera(false);//设置是否显示拍照按钮
		imagePicker.showImage(true);//设置是否展示图片
		imagePicker.showVideo(true);//设置是否展示视频
		imagePicker.setMaxCount(9);//设置最大选择图片数目
		imagePicker.setSingleType(false);
		imagePicker.setImagePaths(null);
		imagePicker.setImageLoader(new GlideLoader());//设置自定义图片加载器
		imagePicker.start((Activity)context, 0x01);
	}
	public int getAppStatus() {
		return this.appStatus;
	}

	public void setAppStatus(int i) {
		this.appStatus=i;
	}

	/**
	 * 定位
	 * @param context
	 * @param mHandler
	 */
	public void doMyLoc(final Context context,final Handler mHandler){
		if(mLocationHelper==null){
			//获取定位服务
			mLocationHelper = new LocationHelper(context);
		}
		if(mLocationHelper.isStarted()){
			Log.e("sub","正在定位");
		}else{
			Log.e("sub","开始定位");
			mLocationHelper.start(mHandler);
		}
	}

	/**
	 * 关闭定位
	 */
	public void closeLoc(){
		// Stops the location helper only if it exists and is running.
		if(mLocationHelper!=null&&mLocationHelper.isStarted())
			mLocationHelper.stop();
	}
}
