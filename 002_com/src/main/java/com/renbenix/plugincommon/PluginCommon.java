package com.renbenix.plugincommon;

/**
 * 宿主与插件共用的状态.
 */
public class PluginCommon {
	/** "obtenix.phone" 或 "obtenix.device", 由宿主启动时设置 */
	public static String start_mode;
	public static boolean isLogin;
}
