package com.renbenix.obtenix.ui.substitute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obtenix.qmsdk.plugin.HostNetImp;
import com.obtenix.qmsdk.plugin.QMRtcImp;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.FolderGetter;
import com.renbenix.obtenix.service.MainService;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.ryg.dynamicload.DLProxyActivity;
import com.ryg.dynamicload.DLProxyService;

import java.io.File;

/**
 * 启动插件环境。插件与主程序在同一个 apk 中（同一类加载器与资源表），不再加载插件 apk：
 * 登记插件的网络与音视频接口，记录插件版本（见 pluginInfo），启动插件服务 InitPluginService
 * 和插件主界面 MainActivity（都经 DL 代理）。mContext 非空表示插件环境已启动。
 */
public class SubstituteStart {
	private static final String PLUGIN_PACKAGE = "com.face2face";
	private static final String PLUGIN_SERVICE = "com.renbenix.plugin.substitute.InitPluginService";
	private static final String PLUGIN_ACTIVITY = "com.renbenix.plugin.substitute.activity.MainActivity";

	public static Context mContext = null;

	public static void start(Activity activity) {
		MyApplication app = MyApplication.application;
		mContext = activity.getApplicationContext();
		HostInterfaceManager.setHostNetItf(new HostNetImp());
		HostInterfaceManager.setQMRtcItf(new QMRtcImp());
		try {
			PackageInfo info = pluginInfo(app);
			app.getGlobalMap().put("plugin_verion", info.versionCode);
			app.getGlobalMap().put("plugin_verion_str", info.versionName);
			markNewPlugin(String.valueOf(info.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			app.addLog("plugin version:" + e.getMessage());
		}
		app.setPluginPakageName(PLUGIN_PACKAGE);
		app.start();

		Intent service = new Intent(mContext, DLProxyService.class);
		service.putExtra(DLProxyActivity.EXTRA_PACKAGE, PLUGIN_PACKAGE);
		service.putExtra(DLProxyActivity.EXTRA_CLASS, PLUGIN_SERVICE);
		mContext.startService(service);
		if (!"obtenix.phone".equals(PluginCommon.start_mode))
			mContext.startService(new Intent(mContext, MainService.class));

		Intent it = new Intent(activity, SafeDLProxyActivity.class);
		it.putExtra(DLProxyActivity.EXTRA_PACKAGE, PLUGIN_PACKAGE);
		it.putExtra(DLProxyActivity.EXTRA_CLASS, PLUGIN_ACTIVITY);
		activity.startActivity(it);
	}

	/**
	 * 插件版本：插件目录里下载的插件文件（downloadPlugin 放入，旧的留作 bak.apk）的版本，没有时为本 apk 的。
	 * 崩溃过多的插件（exception_plugin_ver，见 CrashHandler）回退到 bak.apk，没有备份时删去，用回内置插件。
	 */
	private static PackageInfo pluginInfo(MyApplication app) throws PackageManager.NameNotFoundException {
		PackageManager pm = app.getPackageManager();
		File[] files = new File(FolderGetter.getPluginFolder(0)).listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (!f.getName().endsWith(".apk") || f.getName().equals("bak.apk") || f.getName().equals("temp.apk"))
				continue;
			PackageInfo info = pm.getPackageArchiveInfo(f.getPath(), 0);
			if (info != null && String.valueOf(info.versionCode).equals(PreferenceUtil.getInstance().getString("exception_plugin_ver", ""))) {
				app.addLog("plugin " + info.versionCode + " crashed repeatedly, rolled back");
				File bak = new File(f.getParent(), "bak.apk");
				f.delete();
				if (!bak.renameTo(f))
					return pm.getPackageInfo(app.getPackageName(), 0);
				info = pm.getPackageArchiveInfo(f.getPath(), 0);
			}
			if (info != null)
				return info;
		}
		return pm.getPackageInfo(app.getPackageName(), 0);
	}

	/** 插件版本与上次正常运行的版本不同即为“新插件”，CrashHandler 据此统计其十分钟内的崩溃。 */
	private static void markNewPlugin(String version) {
		PreferenceUtil pref = PreferenceUtil.getInstance();
		if (!version.equals(pref.getString("plugin_ver", ""))) {
			pref.setBoolean("is_new_plugin", true);
			pref.setString("plugin_ver", version);
		}
	}

	public static void stop(Context context) {
		if (mContext == null)
			return;
		context.stopService(new Intent(context, DLProxyService.class));
		MyApplication.application.setAppStatus(MyApplication.APP_STOPED);
		mContext = null;
	}
}
