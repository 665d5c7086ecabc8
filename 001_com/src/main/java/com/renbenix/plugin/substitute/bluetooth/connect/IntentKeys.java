/*
 * Holds the Intent extra key startConnect uses to pass the device address.
 */
package com.renbenix.plugin.substitute.bluetooth.connect;

/**
 * 详述BLE连接传递的信息
 */

public class IntentKeys {
	public static String deviceAddressKey = "device_address";

}
