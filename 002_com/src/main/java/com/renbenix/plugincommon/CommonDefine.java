package com.renbenix.plugincommon;

/**
 * 宿主与插件共用的配置.
 */
public class CommonDefine {
	public static String MASTERSERVER_IP;
}
