package com.renbenix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;

import java.util.Properties;

/**
 * 应用设置. 保存在 SharedPreferences(以应用文件夹名命名), 每次修改同时写入 qm.ini 副本(LocalFilePreference);
 * SharedPreferences 为空时(新安装)从 qm.ini 恢复. 所有值以字符串保存.
 */
public class PreferenceUtil {
	private static PreferenceUtil instance;
	private final SharedPreferences sp;
	private final String folderName;

	public static void initPreference(Context context, String parentFileName) {
		LocalFilePreference.context = context.getApplicationContext();
		instance = new PreferenceUtil(context, parentFileName);
	}

	public static PreferenceUtil getInstance() {
		return instance;
	}

	private PreferenceUtil(Context context, String parentFileName) {
		folderName = parentFileName;
		sp = context.getSharedPreferences(parentFileName, Context.MODE_PRIVATE);
		if (sp.getAll().isEmpty()) {
			restore();
		}
	}

	/** 从 qm.ini 读入全部设置 */
	synchronized void restore() {
		Properties p = LocalFilePreference.read(folderName);
		SharedPreferences.Editor editor = sp.edit();
		for (String key : p.stringPropertyNames()) {
			editor.putString(key, p.getProperty(key));
		}
		editor.commit();
	}

	private synchronized void save(SharedPreferences.Editor editor) {
		editor.commit();
		LocalFilePreference.write(folderName, sp.getAll());
	}

	public synchronized String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		save(sp.edit().putString(key, value));
	}

	public boolean getBoolean(String key, boolean defValue) {
		String v = getString(key, null);
		return v == null ? defValue : Boolean.parseBoolean(v);
	}

	public void setBoolean(String key, boolean value) {
		setString(key, String.valueOf(value));
	}

	private long getLong(String key, long defValue) {
		try {
			return Long.parseLong(getString(key, String.valueOf(defValue)));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public void remove(String key) {
		save(sp.edit().remove(key));
	}

	/** 清除全部设置 */
	public void clearSharePreference() {
		save(sp.edit().clear());
	}

	public String getIdentity() {
		return getString("identity", "");
	}

	public void setIdentify(String identity) {
		setString("identity", identity);
	}

	public String getPassword() {
		return getString("password", "");
	}

	public void setPassword(String password) {
		setString("password", password);
	}

	/** 1: 手机, 2: 设备 */
	public int getType() {
		return (int) getLong("type", 0);
	}

	public void setType(int type) {
		setString("type", String.valueOf(type));
	}

	public boolean getIsLogin() {
		return getBoolean("isLogin", false);
	}

	public void setIsLogin(boolean isLogin) {
		setBoolean("isLogin", isLogin);
	}

	public boolean getIsFirstStart() {
		return getBoolean("firstStart", true);
	}

	public void setFirstStart(boolean firstStart) {
		setBoolean("firstStart", firstStart);
	}

	public void setExitNomal(boolean exitNormal) {
		setBoolean("exitNormal", exitNormal);
	}

	public String getDevID() {
		return getString("devID", "");
	}

	public void setDevID(String devID) {
		setString("devID", devID);
	}

	public String getDevSN() {
		return getString("devSN", "");
	}

	public void setDevSN(String devSN) {
		setString("devSN", devSN);
	}

	public String getBluetoothMac() {
		return getString("bluetoothMac", "");
	}

	public void setBluetoothMac(String mac) {
		setString("bluetoothMac", mac);
	}

	public void removeBluetoothMac() {
		remove("bluetoothMac");
	}

	/** 来电响铃 */
	public boolean getCallringring() {
		return getBoolean("callringring", true);
	}

	public void setCallringring(boolean ring) {
		setBoolean("callringring", ring);
	}

	public int getVersionNum1() {
		return (int) getLong("versionNum1", 0);
	}

	public void setVersionNum1(int version) {
		setString("versionNum1", String.valueOf(version));
	}

	public int getVersionNum2() {
		return (int) getLong("versionNum2", 0);
	}

	public void setVersionNum2(int version) {
		setString("versionNum2", String.valueOf(version));
	}

	/** 异常提醒时段内检测到有人的次数 */
	public int getSomneoneCount() {
		return (int) getLong("someoneCount", 0);
	}

	public void setSomneoneCount(int count) {
		setString("someoneCount", String.valueOf(count));
	}

	/** 有人次数不超过此值时发异常短信 */
	public int getExceptionTimesNum() {
		return (int) getLong("exceptionTimesNum", 0);
	}

	/** 相册自动播放的间隔(秒) */
	public int getSwitchTime() {
		return (int) getLong("switchTime", 5);
	}

	public String getFriendlist() {
		return getString("friendlist", "");
	}

	public void setFriendlst(String friendlist) {
		setString("friendlist", friendlist);
	}

	public UserInfo getUserMe() {
		String json = getString("userMe", "");
		return json.isEmpty() ? null : JsonUtils.jsonToBean(json, UserInfo.class);
	}

	public void saveUserMe(UserInfo me) {
		saveObject("userMe", me);
	}

	public FriendInfo getSelFriend() {
		String json = getString("selFriend", "");
		return json.isEmpty() ? null : JsonUtils.jsonToBean(json, FriendInfo.class);
	}

	public void saveSelFriend(FriendInfo friend) {
		saveObject("selFriend", friend);
	}

	/** 宿主保存的远程设置(HostApplicationItf.setRemoteSetting 存在 "remote_setting" 下), 没有时为 null */
	private RemoteSettingNotification remoteSetting() {
		String json = getString("remote_setting", "");
		return json.isEmpty() ? null : JsonUtils.jsonToBean(json, RemoteSettingNotification.class);
	}

	/** 自动接听前等待的秒数(远程设置, 默认3) */
	public int getAutoanswernum() {
		RemoteSettingNotification s = remoteSetting();
		return s == null ? 3 : s.getiAutoAnswerNum();
	}

	/** 异常提醒时段的开始(秒, 只用时和分; 远程设置, 默认北京时间5:00) */
	public long getExceptionStartTime() {
		RemoteSettingNotification s = remoteSetting();
		return s == null || s.getExceptionObj() == null ? -10800 : s.getExceptionObj().getStartTime();
	}

	/** 异常提醒时段的结束(秒, 只用时和分; 远程设置, 默认北京时间8:00) */
	public long getExceptionEndTime() {
		RemoteSettingNotification s = remoteSetting();
		return s == null || s.getExceptionObj() == null ? 0 : s.getExceptionObj().getEndTime();
	}

	private void saveObject(String key, Object obj) {
		if (obj == null) {
			remove(key);
		} else {
			setString(key, JsonUtils.objectToJson(obj));
		}
	}
}
