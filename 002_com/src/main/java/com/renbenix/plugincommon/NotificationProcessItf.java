package com.renbenix.plugincommon;

/**
 * 处理一种收到的通知消息(JSON).
 */
public interface NotificationProcessItf {
	void process(String msg);
}
