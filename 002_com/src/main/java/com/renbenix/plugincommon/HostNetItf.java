package com.renbenix.plugincommon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.renbenix.common.Notification;

import java.io.File;

/**
 * 与服务器通讯的接口(c2s请求, c2c消息, 登录注册), 由插件实现.
 */
public interface HostNetItf {
	void c2s_cmd(String url, String key, Object obj, ResultCallback handler);

	void c2s_getBitmap(String url, Handler handler, BitmapFactory.Options opt);

	void c2s_uploadFile(Bitmap bitmap, Handler handler, String key);

	void c2s_uploadFile(File file, ResultCallback handler);

	void downloadFile(String url, String path, Handler handler);

	void startReconnect(boolean isForce);

	void closeConnetion();

	void c2c_cmd(String userid, Notification notification);

	void c2c_cmd_bytopic(String topic, Notification notification);

	void reset_pwd(String no, ResultCallback handler);

	void fast_regist(int last_type, ResultCallback handler);

	void fast_login(int last_type, ResultCallback handler);

	void login(String id, String pwd, ResultCallback handler);

	void get_verifycode(String no, ResultCallback handler);

	void setProcessor(Handler handler);

	void addNotificationProcessor(int type, NotificationProcessItf handler);
}
