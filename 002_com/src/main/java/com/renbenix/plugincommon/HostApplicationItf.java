package com.renbenix.plugincommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;

import java.util.List;
import java.util.Map;

/**
 * 宿主应用提供给插件的功能: 全局数据, 当前用户与好友, 日志, 声音, 进程控制等.
 */
public interface HostApplicationItf {
	Map<String, Object> getGlobalMap();

	Application getApplication();

	/** 按名字调用宿主的其它功能, 例如 "connectVelladex", "payByWX", "get_app_name". */
	Object hostMethod(String method, Object param, Handler handler);

	void addlog(String log);

	void toast(String msg);

	UserInfo get_me();

	void set_me(UserInfo me);

	FriendInfo get_friendById(long id);

	List<FriendInfo> get_friendList();

	void set_friendList(List<FriendInfo> list);

	boolean modifyFriendInfoByid(FriendInfo info);

	void del_friend(long id);

	void set_selFriend(FriendInfo friend);

	void setAllFriendOffline();

	void addOfflineList(String friendId);

	void removeOffline(long id);

	void setOfflineTimer(int delayMillis);

	RemoteSettingNotification getRemoteSetting();

	void setRemoteSetting(RemoteSettingNotification setting);

	void addHistory(Context context, String dbName, VideoHistory history);

	List<VideoHistory> getHistoryById(Context context, String dbName, String contactId);

	void addActivity(Activity activity);

	void removeActivity(Activity activity);

	void toForegrand();

	boolean isBackground();

	void restart(boolean force);

	void exit();

	void playTipSound();

	void playMedicationSound();

	MediaPlayer getMediaPlayerInstance(boolean talking);

	void releaseMediaPlayerInstance();

	void addIconToStatusbar();

	void addIconToStatusbar(String status);

	void deleteIconFromStatusbar();

	/** 0: 充电或电量正常, 1: 电量低于15%, 2: 电量15%~68% */
	void setBatteryStatus(int status);

	void uploadLog();

	void uploadRecordVideo();

	Handler getGlobalMessage();

	void setGlobalMessage(Handler handler);

	void startTimerThread(long second, Handler handler);

	void checkTimerThread();

	void keepDeamonService();

	void bluetoothHeartbeat();

	void startBluetooth();
}
