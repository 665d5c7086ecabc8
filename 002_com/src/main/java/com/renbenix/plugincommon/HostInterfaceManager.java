package com.renbenix.plugincommon;

/**
 * 宿主与插件之间的接口登记处: 宿主登记自己的应用接口, 插件登记网络和音视频接口.
 */
public class HostInterfaceManager {
	private static HostApplicationItf hostApplicationItf;
	private static HostNetItf hostNetItf;
	private static QMRtcItf qmRtcItf;

	public static HostApplicationItf getHostApplicationItf() {
		return hostApplicationItf;
	}

	public static void setHostApplicationItf(HostApplicationItf itf) {
		hostApplicationItf = itf;
	}

	public static HostNetItf getHostNetItf() {
		return hostNetItf;
	}

	public static void setHostNetItf(HostNetItf itf) {
		hostNetItf = itf;
	}

	public static QMRtcItf getQMRtcItf() {
		return qmRtcItf;
	}

	public static void setQMRtcItf(QMRtcItf itf) {
		qmRtcItf = itf;
	}
}
