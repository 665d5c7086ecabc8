/*
 * Carries a message type and a message data string on top of Notification, each read and written
 * through a plain getter and setter.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

public class TianMaoNotification extends Notification {
	public String getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	public String getMsg_data() {
		return msg_data;
	}
	public void setMsg_data(String msg_data) {
		this.msg_data = msg_data;
	}
	public String msg_type;
	String msg_data;
}
