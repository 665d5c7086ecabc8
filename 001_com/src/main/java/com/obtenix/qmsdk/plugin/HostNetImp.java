/*
 * Turns each host request into an HTTP POST, upload, download or MQTT call, and reports the result
 * through the caller's handler. The login, registration, password-reset and verify-code flows
 * first run an InitSessionBaseHandler. Its afterInitSession builds the request body and posts it,
 * and a ResultHandler receives the reply. Success is sent with what 1, and most calls attach the
 * response string as obj. Failures forward the numeric error code as the message's what. After a
 * login succeeds, the user's own MQTT topic is subscribed and a reconnect starts if MQTT is down.
 * fast_login and fast_regist rely on the identity and password already saved in PreferenceUtil.
 */
package com.obtenix.qmsdk.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.Notification;
import com.renbenix.common.c2s.LoginInfo;
import com.renbenix.common.c2s.PhoneNum;
import com.renbenix.common.c2s.RegistInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.HostNetItf;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.common.MachineCode;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.UpLoadUtil;
import com.obtenix.qmsdk.handler.InitSessionBaseHandler;
import com.obtenix.qmsdk.handler.ResultHandler;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.obtenix.qmsdk.net.C2CMessageUtil;
import com.obtenix.qmsdk.net.DownloadUtil;
import com.obtenix.qmsdk.net.Utilities;
import com.obtenix.qmsdk.notification.NotificationService;

import java.io.File;

public class HostNetImp implements HostNetItf {
	/**
	 * Used as the PhoneNum type in get_verifycode when the host's global map marks an SDK user;
	 * otherwise that request uses "1".
	 */
	public static final String REGIST_TYPE_SDK_PHONE= "SDK USER";
	/**
	 * Logs in with an explicit id and password using login type 2. Unlike login, success does not
	 * set the isLogin preference, and it subscribes to MQTT before checking the connection rather
	 * than after.
	 */
	public void autologin(final String id, final String pwd, final ResultCallback handler) {
		ResultHandler resultHandler = new ResultHandler() {
			@Override
			public void processMessage(String res) {
				Log.d("main", "autologin:" + res);
				// The credentials are saved only in the success callback, so a rejected login
				// leaves previously stored values as they were.
				PreferenceUtil.getInstance().setIdentify(id);
				PreferenceUtil.getInstance().setPassword(pwd);
				MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication())
						.subscribe(App.getInst().getUserMe().getTopic_tome());
				// If MQTT is not connected, user_online is set to 1 and a non-forced reconnect
				// starts; the subscribe call just above has already been issued either way.
				if (!MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication())
						.isConnected()) {
					App.getInst().getUserMe().setUser_online(1);
					MqttUtil.startReconnect(false);
				}
				// Login success is an empty message with what 1, so the caller gets no response
				// body.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

		};

		InitSessionBaseHandler hHandler = new InitSessionBaseHandler() {
			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

			@Override
			public void afterInitSession() {
				LoginInfo loginInfo = new LoginInfo(App.getInst().getVersionName(),
						App.getInst().getPluginVersionName(),
						MachineCode.getMachineCode(HostInterfaceManager.getHostApplicationItf().getApplication()));
				loginInfo.setLogin_type(2);
				loginInfo.setUser_pwd(pwd);
				loginInfo.setUser_tel(id);
				loginInfo.setDev_id(PreferenceUtil.getInstance().getDevID());

				// Chooses the user type. If the global "sdkUser" entry is the string "1", the type
				// is 5 and the API key becomes the device serial. Otherwise the type is 7, which
				// becomes 6 (when "IsService" is "1") or 1 (when it is not) if "ISOLDAPP" is "1".
				// Example: IsService "0" and ISOLDAPP "1" give type 1.
				Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
				String isService = PreferenceUtil.getInstance().getString("IsService", "0");
				if(obj!=null && ((String) obj).equals("1")){   //sdk登录
					loginInfo.setUser_type(5);
					loginInfo.setDevice_serial_num(QMCoreApi.getApi_key());
				}else if(isService!=null && isService.equals("1")){
					loginInfo.setUser_type(7);
					String isOldApp = PreferenceUtil.getInstance().getString("ISOLDAPP", "0");
					if(isOldApp.equals("1")) {
						loginInfo.setUser_type(6);
					}
				}else{
					loginInfo.setUser_type(7);
					String isOldApp = PreferenceUtil.getInstance().getString("ISOLDAPP", "0");
					if(isOldApp.equals("1")) {
						loginInfo.setUser_type(1);
					}
				}

				Utilities.doPost("/app/login", "logininfo", loginInfo, resultHandler);

			}
		};
		HostInterfaceManager.getHostApplicationItf().addlog("login");
		// Session setup is what leads to afterInitSession and so to the login POST; nothing is
		// posted before this call.
		hHandler.initSession();

	}

	@Override
	public void c2s_cmd(String url, String key, Object obj, final ResultCallback handler) {
		try {
			ResultHandler mHandler = new ResultHandler() {
				@Override
				public void onError(int code) {
					handler.sendEmptyMessage(code);
				}

				@Override
				public void processMessage(String res) {
					Message msg = new Message();
					msg.obj = res;
					msg.what = 1;
					handler.sendMessage(msg);
				}

			};

			// The fault-tolerance flag is copied from the caller. With no caller handler, doPost
			// receives null, so no reply is routed back through this method.
			if (handler != null) {
				mHandler.setIsFaultTolerant(handler.isFaultTolerant());
			} else {
				mHandler = null;
			}
			Utilities.doPost(url, key, obj, mHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void c2s_getBitmap(final String url, final Handler handler, BitmapFactory.Options opt) {
		Utilities.getBitmapFromURL(url, handler, opt);
	}

	@Override
	public void c2s_uploadFile(final Bitmap bitmap, final Handler handler, String key) {
		// This ResultHandler is built with the app's main looper, unlike the other handlers in
		// this class, which use the no-argument constructor.
		ResultHandler mHandler = new ResultHandler(App.getInst().getMainLooper()) {

			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

			@Override
			public void processMessage(String res) {
				Message msg = new Message();
				msg.obj = res;
				msg.what = 1;
				handler.sendMessage(msg);
			}

		};
		// The handler carries the upload's label, the bitmap, the key and the start time alongside
		// its callbacks before the upload begins.
		mHandler.setUrl("upload_bmp");
		mHandler.setObj(bitmap);
		mHandler.setKey(key);
		mHandler.setVisitTime(System.currentTimeMillis());

		Utilities.uploadFile(bitmap, mHandler, key);
	}

	@Override
	public void c2s_uploadFile(final File file, final ResultCallback handler) {
		ResultHandler mHandler = new ResultHandler() {

			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

			@Override
			public void processMessage(String res) {
				Message msg = new Message();
				msg.obj = res;
				msg.what = 1;
				handler.sendMessage(msg);
			}

		};
		mHandler.setUrl("upload_any");
		mHandler.setObj(file);
		mHandler.setVisitTime(System.currentTimeMillis());

		UpLoadUtil.uploadFile(file, mHandler);
	}

	public void subscribe(String id) {
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).subscribe(id);
	}

	@Override
	public void downloadFile(final String url, String path, final Handler handler) {
		// Progress updates are ignored. Success sends what 11011 with the saved path as obj and
		// logs it; failure sends an empty what 11012.
		DownloadUtil.get().download(url, path, new DownloadUtil.OnDownloadListener() {
			@Override
			public void onDownloadSuccess(String path) {

				Message msg = handler.obtainMessage(11011, path);
				handler.sendMessage(msg);
				HostInterfaceManager.getHostApplicationItf().addlog("download file suc");
			}

			@Override
			public void onDownloading(int progress) {
			}

			@Override
			public void onDownloadFailed() {
				handler.sendEmptyMessage(11012);
				HostInterfaceManager.getHostApplicationItf().addlog("download file fail");
			}
		});

	}

	@Override
	public void startReconnect(boolean isForce) {
		MqttUtil.startReconnect(isForce);
	}

	@Override
	public void closeConnetion() {
		// The MQTT client is finished only if an instance exists, while the host method call below
		// always runs.
		if (MqttUtil.getInst() != null) {
			MqttUtil.getInst().finish();
		}

		HostInterfaceManager.getHostApplicationItf().hostMethod("closeVelladex", null, null);
	}

	@Override
	public void c2c_cmd(String userid, Notification notification) {
		C2CMessageUtil.sendmsgbyid(userid, notification);
	}

	@Override
	public void c2c_cmd_bytopic(String topic, Notification notification) {
		C2CMessageUtil.sendmsgbytopic(topic, notification);
	}

	@Override
	public void reset_pwd(final String no, final ResultCallback handler) {
		InitSessionBaseHandler initsession = new InitSessionBaseHandler() {

			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

			@Override
			public void afterInitSession() {
				reset_pwd(no, handler);
			}
		};

		ResultHandler h = new ResultHandler() {

			@Override
			public void processMessage(String res) {
				HostInterfaceManager.getHostApplicationItf().addlog("reset pwd ok!");
				Message msg = new Message();
				msg.obj = res;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int code) {
				// the session must be set up again before retrying
				if (code == 10) {
					initsession.initSession();
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		};

		// An empty number returns before anything is posted, and the caller's handler is not
		// notified.
		if (no.isEmpty())
			return;

		PhoneNum pn = new PhoneNum();
		pn.setPhonenum(no);

		pn.setType("1");

		Utilities.doPost("/app/user/resetpwdrequest", "phonenum", pn, h);

	}

	@Override
	public void fast_regist(final int last_type, final ResultCallback handler) {

		InitSessionBaseHandler hHandler = new InitSessionBaseHandler() {
			public ResultHandler bindHandler = new ResultHandler() {
				@Override
				public void onError(int code) {
					HostInterfaceManager.getHostApplicationItf().addlog("regist error:" + code);
					handler.sendEmptyMessage(code);
				}

				@Override
				public void processMessage(String res) {
					HostInterfaceManager.getHostApplicationItf().addlog("regist ok");

					Message msg = new Message();
					msg.obj = res;
					msg.what = 1;
					handler.sendMessage(msg);

				}

			};

			@Override
			public void onError(int code) {
				HostInterfaceManager.getHostApplicationItf().addlog("fast_regist session error:" + code);

				handler.sendEmptyMessage(code);

			}

			@Override
			protected void afterInitSession() {
				RegistInfo registInfo = new RegistInfo();
				registInfo.setUser_pwd(PreferenceUtil.getInstance().getPassword());
				// The device serial is the identity alone when last_type is 3, otherwise identity
				// plus password. Example: identity "abc" and password "xyz" give "abcxyz".
				if (last_type == 3) {
					registInfo.setDevice_serial_num(PreferenceUtil.getInstance().getIdentity());
				} else {
					registInfo.setDevice_serial_num(
							PreferenceUtil.getInstance().getIdentity() + PreferenceUtil.getInstance().getPassword());
				}

				registInfo.setUser_type(last_type);

				Utilities.doPost("/app/register", "userinfo", registInfo, bindHandler);
				HostInterfaceManager.getHostApplicationItf().addlog("start regist");

			}
		};

		HostInterfaceManager.getHostApplicationItf().addlog("fast_regist");
		// If either stored value is empty, this returns with only a log entry, and the caller's
		// handler gets no message.
		if (PreferenceUtil.getInstance().getIdentity().isEmpty() || PreferenceUtil.getInstance().getPassword().isEmpty()) {

			HostInterfaceManager.getHostApplicationItf().addlog("empty id or pwd");
			return;
		}

		hHandler.initSession();
	}

	@Override
	public void fast_login(final int last_type, final ResultCallback handler) {

		ResultHandler resultHandler = new ResultHandler() {
			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

			@Override
			public void processMessage(String res) {
				MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication())
						.subscribe(App.getInst().getUserMe().getTopic_tome());
				if (!MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication())
						.isConnected()) {
					App.getInst().getUserMe().setUser_online(1);
					MqttUtil.startReconnect(false);
				}
				handler.sendEmptyMessage(1);
			};
		};

		InitSessionBaseHandler hHandler = new InitSessionBaseHandler() {
			@Override
			public void onError(int code) {
				HostInterfaceManager.getHostApplicationItf().addlog("fast_login:session error");
				handler.sendEmptyMessage(code);
			}

			@Override
			public void afterInitSession() {
				HostInterfaceManager.getHostApplicationItf().addlog("fast_login:afterInitSession");

				LoginInfo loginInfo = new LoginInfo(App.getInst().getVersionName(),
						App.getInst().getPluginVersionName(),
						MachineCode.getMachineCode(HostInterfaceManager.getHostApplicationItf().getApplication()));
				loginInfo.setLogin_type(1);

				loginInfo.setUser_pwd(PreferenceUtil.getInstance().getPassword());
				// Same serial rule as fast_regist: the identity alone for type 3, otherwise
				// identity followed by password.
				if (last_type == 3) {
					loginInfo.setDevice_serial_num(PreferenceUtil.getInstance().getIdentity());
				} else {
					loginInfo.setDevice_serial_num(
							PreferenceUtil.getInstance().getIdentity() + PreferenceUtil.getInstance().getPassword());
				}
				// After the constructor takes version names from App, the client and plugin
				// version fields are set from the host's global map entries.
				loginInfo.setClient_version(
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_verion_str").toString());
				loginInfo.setPlugin_version(
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion_str")
								.toString());
				loginInfo.setDev_id(PreferenceUtil.getInstance().getDevID());
				loginInfo.setUser_type(last_type);

				Utilities.doPost("/app/login", "logininfo", loginInfo, resultHandler);

			}
		};

		HostInterfaceManager.getHostApplicationItf().addlog("fast_login");

		// Checked before session setup; if either value is empty, it returns with only a log entry
		// and no handler message.
		if (PreferenceUtil.getInstance().getIdentity().isEmpty() || PreferenceUtil.getInstance().getPassword().isEmpty()) {

			HostInterfaceManager.getHostApplicationItf().addlog("empty id or pwd!");
			return;
		}

		hHandler.initSession();

	}

	@Override
	public void login(final String id, final String pwd, final ResultCallback handler) {
		ResultHandler resultHandler = new ResultHandler() {
			@Override
			public void processMessage(String res) {
				Log.d("main", "login:" + res);
				PreferenceUtil.getInstance().setIdentify(id);
				PreferenceUtil.getInstance().setPassword(pwd);
				PreferenceUtil.getInstance().setIsLogin(true);
				if (!MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication())
						.isConnected()) {
					App.getInst().getUserMe().setUser_online(1);
					MqttUtil.startReconnect(false);
				}
				MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication())
						.subscribe(App.getInst().getUserMe().getTopic_tome());

				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

		};

		InitSessionBaseHandler hHandler = new InitSessionBaseHandler() {
			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

			@Override
			public void afterInitSession() {
				LoginInfo loginInfo = new LoginInfo(App.getInst().getVersionName(),
						App.getInst().getPluginVersionName(),
						MachineCode.getMachineCode(HostInterfaceManager.getHostApplicationItf().getApplication()));
				loginInfo.setLogin_type(1);
				loginInfo.setUser_pwd(pwd);
				loginInfo.setUser_tel(id);
				loginInfo.setDev_id(PreferenceUtil.getInstance().getDevID());

				// Same user-type choice as autologin: 5 with the API key for SDK users; otherwise
				// 7, changed to 6 or 1 when ISOLDAPP is "1", depending on IsService.
				Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
				String isService = PreferenceUtil.getInstance().getString("IsService", "0");
				if(obj!=null && ((String) obj).equals("1")){   //sdk登录
					loginInfo.setUser_type(5);
					loginInfo.setDevice_serial_num(QMCoreApi.getApi_key());
				}else if(isService!=null && isService.equals("1")){
					loginInfo.setUser_type(7);
					String isOldApp = PreferenceUtil.getInstance().getString("ISOLDAPP", "0");
					if(isOldApp.equals("1")) {
						loginInfo.setUser_type(6);
					}
				}else{
					loginInfo.setUser_type(7);
					String isOldApp = PreferenceUtil.getInstance().getString("ISOLDAPP", "0");
					if(isOldApp.equals("1")) {
						loginInfo.setUser_type(1);
					}
				}

				Utilities.doPost("/app/login", "logininfo", loginInfo, resultHandler);
			}
		};
		HostInterfaceManager.getHostApplicationItf().addlog("login");
		hHandler.initSession();
	}

	@Override
	public void get_verifycode(final String no, final ResultCallback handler) {

		InitSessionBaseHandler initsession = new InitSessionBaseHandler() {

			@Override
			public void onError(int code) {
				handler.sendEmptyMessage(code);
			}

			@Override
			public void afterInitSession() {
				get_verifycode(no, handler);
			}
		};
		ResultHandler h = new ResultHandler() {

			@Override
			public void processMessage(String res) {
				HostInterfaceManager.getHostApplicationItf().addlog("get verify code ok");
				Message msg = new Message();
				msg.obj = res;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int code) {
				// the session must be set up again before retrying
				if (code == 10) {
					initsession.initSession();
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		};

		if (no.isEmpty())
			return;

		PhoneNum pn = new PhoneNum();
		pn.setPhonenum(no);

		// SDK users get REGIST_TYPE_SDK_PHONE as the type, everyone else "1"; an empty number has
		// already returned above.
		Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
		if(obj!=null && ((String) obj).equals("1")){
			pn.setType(REGIST_TYPE_SDK_PHONE);
		}else{
			pn.setType("1");
		}

		Utilities.doPost("/app/verify", "phonenum", pn, h);

	}

	public void addConnectHandler(Handler handler) {
		// Gives the handler to the shared MQTT instance through setConHandler.
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).setConHandler(handler);
	}

	@Override
	public void setProcessor(Handler handler) {
		// Hands the handler to the NotificationService singleton.
		NotificationService.instance().setProcessor(handler);
	}

	@Override
	public void addNotificationProcessor(int type, NotificationProcessItf handler) {
		// Registers the processor for one notification type with the NotificationService
		// singleton.
		NotificationService.instance().addNotificationProcessor(type, handler);
	}

}
