package com.renbenix.plugincommon;

/**
 * 联系人界面(全局map中的 "contactview"), 好友或自身状态变化时刷新.
 */
public interface ContactListUIItf {
	void changeListOnly();

	void refreshMystatus();

	void refreshMystatusforce();
}
