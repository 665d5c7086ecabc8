/*
 * Wraps a list of EmergencyToolBean items. The list reference given to the constructor or the
 * setter is stored as it is, and the no-argument constructor leaves it null.
 */
package com.renbenix.plugin.substitute.entity;

import java.util.List;

public class WirelessDeviceInfo {
	
	/**无线设备信息*/
	private List<EmergencyToolBean> wirelessdeviceinfo;

	public WirelessDeviceInfo() {
		super();
	}
	
	public List<EmergencyToolBean> getWirelessdeviceinfo() {
		return wirelessdeviceinfo;
	}

	public void setWirelessdeviceinfo(
			List<EmergencyToolBean> wirelessdeviceinfo) {
		this.wirelessdeviceinfo = wirelessdeviceinfo;
	}

	public WirelessDeviceInfo(List<EmergencyToolBean> wirelessdeviceinfo) {
		super();
		this.wirelessdeviceinfo = wirelessdeviceinfo;
	}
	
	

}
