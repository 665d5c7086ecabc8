package com.renbenix.obtenix.plugin;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.face2face.home.R;
import com.obtenix.qmsdk.database.DBOperate;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.obtenix.update.UpdateManager;
import com.renbenix.obtenix.util.UploadLogUtil;
import com.renbenix.plugin.substitute.common.PlugInC2SApi;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.List;
import java.util.Map;

/**
 * 宿主提供给插件的接口，多数直接转给 MyApplication。
 */
public class HostApplicationImp implements HostApplicationItf {
	private static final String KEY_REMOTE_SETTING = "remote_setting";

	private final MyApplication app = MyApplication.application;
	private final DBOperate db = new DBOperate();
	private RemoteSettingNotification remoteSetting;
	private UpdateManager updateManager;
	private Camera camera;

	/** 插件界面所在的 Activity（代理 Activity），没有时为 null。 */
	private Activity mainActivity() {
		return (Activity) app.getGlobalMap().get("main_that");
	}

	@Override
	public Map<String, Object> getGlobalMap() {
		return app.getGlobalMap();
	}

	@Override
	public Application getApplication() {
		return app;
	}

	@Override
	public Object hostMethod(String method, Object param, Handler handler) {
		switch (method) {
			case "connectVelladex": {
				// 推送服务器即插件推送接口 PUSH_MSG_ANDROID 的主机与端口（UDP），客户端号为本用户 id
				UserInfo me = app.getUserMe();
				if (me != null) {
					Uri uri = Uri.parse(PlugInC2SApi.PUSH_MSG_ANDROID);
					app.connect(uri.getHost(), String.valueOf(uri.getPort()), (int) me.getId());
				}
				break;
			}
			case "closeVelladex":
				app.closeVelladex();
				break;
			case "isIgnoreBatteryOption":
				app.isIgnoreBatteryOption();
				break;
			case "initKDXFWakeUp":
				// 语音唤醒引擎不在本构建中: 引擎听到唤醒词时向这个 handler 发 11111(obj 为唤醒词)
				app.getGlobalMap().put("wakeUpHandler", handler);
				break;
			case "releaseWakeUp":
				app.getGlobalMap().remove("wakeUpHandler");
				break;
			case "startActivity": {
				Intent it = new Intent(app, SafeDLProxyActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(it);
				break;
			}
			case "payByZFB":
				app.payByZFB(app, (String) param, handler);
				break;
			case "payByWX":
				app.payByWX(app, (String) param, handler);
				break;
			case "check_plugin_update":
				app.checkPluginUpdate();
				break;
			case "check_plugin_version":
				app.checkPluginVersion(handler);
				break;
			case "check_main_update":
				updateManager = new UpdateManager(app, handler);
				updateManager.checkUpdate();
				break;
			case "cancel_update":
				if (updateManager != null)
					updateManager.setCancel(true);
				break;
			case "doMyLoc":
				app.doMyLoc(app, handler);
				break;
			case "startWatchDog":
				app.startWatchDog();
				break;
			case "get_app_name":
				return app.getString(R.string.app_name);
			case "image_picker":
				if (mainActivity() != null)
					app.imagePicker(mainActivity(), (String) param, handler);
				break;
			case "get_camera":
				if (camera == null) {
					try {
						camera = Camera.open();
					} catch (RuntimeException e) {
						app.addLog("get_camera:" + e.getMessage());
					}
				}
				return camera;
			default:
				app.addLog("unknown hostMethod:" + method);
				break;
		}
		return null;
	}

	@Override
	public void addlog(String log) {
		app.addLog(log);
	}

	@Override
	public void toast(String msg) {
		Utilities.showToast(msg, app);
	}

	@Override
	public UserInfo get_me() {
		return app.getUserMe();
	}

	@Override
	public void set_me(UserInfo me) {
		app.setUserMe(me);
	}

	@Override
	public FriendInfo get_friendById(long id) {
		return app.getFriendById(id);
	}

	@Override
	public List<FriendInfo> get_friendList() {
		return app.getUserListResultClone();
	}

	@Override
	public void set_friendList(List<FriendInfo> list) {
		app.setFriendList(list);
	}

	@Override
	public boolean modifyFriendInfoByid(FriendInfo info) {
		return app.modifyFriendInfoByid(info);
	}

	@Override
	public void del_friend(long id) {
		app.deleteFriend(id);
	}

	@Override
	public void set_selFriend(FriendInfo friend) {
		app.setSelFriend(friend);
	}

	@Override
	public void setAllFriendOffline() {
		app.setAllContactOffline();
	}

	@Override
	public void addOfflineList(String friendId) {
		app.addOfflineList(friendId);
	}

	@Override
	public void removeOffline(long id) {
		app.removeOffline(id);
	}

	@Override
	public void setOfflineTimer(int delayMillis) {
		app.setOfflineTimer(delayMillis);
	}

	/** 远程设置（定时提醒等）以 JSON 存在配置里; 未设置时为解绑后的默认值 (UnbindFragment). */
	@Override
	public synchronized RemoteSettingNotification getRemoteSetting() {
		if (remoteSetting == null) {
			String json = PreferenceUtil.getInstance().getString(KEY_REMOTE_SETTING, "");
			if (!json.isEmpty()) {
				remoteSetting = JsonUtils.jsonToBean(json, RemoteEcpNotification.class);
			} else {
				RemoteEcpNotification setting = new RemoteEcpNotification();
				ExceptionRemind exceptionRemind = new ExceptionRemind();
				exceptionRemind.setStartTime(-10800);
				setting.setExceptionObj(exceptionRemind);
				setting.setbCallringring(1);
				setting.setiAutoAnswerNum(3);
				remoteSetting = setting;
			}
		}
		return remoteSetting;
	}

	@Override
	public synchronized void setRemoteSetting(RemoteSettingNotification setting) {
		remoteSetting = setting;
		PreferenceUtil.getInstance().setString(KEY_REMOTE_SETTING, setting == null ? "" : JsonUtils.objectToJson(setting));
	}

	@Override
	public void addHistory(Context context, String dbName, VideoHistory history) {
		db.addHistory(context, dbName, history);
	}

	@Override
	public List<VideoHistory> getHistoryById(Context context, String dbName, String contactId) {
		return db.getHistoryById(context, dbName, contactId);
	}

	@Override
	public void addActivity(Activity activity) {
		app.addActivity(activity);
	}

	@Override
	public void removeActivity(Activity activity) {
		app.removeActivity(activity);
	}

	@Override
	public void toForegrand() {
		app.toForegrand();
	}

	@Override
	public boolean isBackground() {
		return app.isBackground();
	}

	@Override
	public void restart(boolean force) {
		if (force)
			app.reStartForce(1000);
		else
			app.reStart(1000);
	}

	@Override
	public void exit() {
		app.exit(false);
	}

	@Override
	public void playTipSound() {
		app.playTipSound();
	}

	@Override
	public void playMedicationSound() {
		app.playMedicationSound();
	}

	@Override
	public MediaPlayer getMediaPlayerInstance(boolean talking) {
		return app.getMediaPlayerInstance(talking);
	}

	@Override
	public void releaseMediaPlayerInstance() {
		app.releaseMediaPlayerInstance();
	}

	@Override
	public void addIconToStatusbar() {
		app.addIconToStatusbar(app.getApplicationInfo().icon);
	}

	@Override
	public void addIconToStatusbar(String status) {
		app.addIconToStatusbar(app.getApplicationInfo().icon, status);
	}

	@Override
	public void deleteIconFromStatusbar() {
		app.deleteIconFromStatusbar();
	}

	/** 顶部提示：2/3 显示/隐藏电量提示，4/5 显示/隐藏低电量提示。 */
	@Override
	public void setBatteryStatus(int status) {
		app.actionChanged(status == 2 ? 2 : 3);
		app.actionChanged(status == 1 ? 4 : 5);
	}

	@Override
	public void uploadLog() {
		UploadLogUtil.uploadLog(mainActivity());
	}

	@Override
	public void uploadRecordVideo() {
		MyApplication.uploadRecordVideo();
	}

	@Override
	public Handler getGlobalMessage() {
		return app.getGlobal_message();
	}

	@Override
	public void setGlobalMessage(Handler handler) {
		app.setGlobal_message(handler);
	}

	@Override
	public void startTimerThread(long second, Handler handler) {
		app.startTimerThread(second, handler);
	}

	@Override
	public void checkTimerThread() {
		app.checkTimerThread();
	}

	@Override
	public void keepDeamonService() {
		app.keepDeamonService();
	}

	/** 蓝牙连上后开始心跳：失败计数清零，确保驱动心跳的定时线程在运行。 */
	@Override
	public void bluetoothHeartbeat() {
		app.getGlobalMap().put("bluetoothHeartBeatFailCount", 0);
		app.checkTimerThread();
	}

	/** 重新打开蓝牙（搜索失败时插件会关掉它）。 */
	@Override
	public void startBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && !adapter.isEnabled())
			adapter.enable();
	}
}
