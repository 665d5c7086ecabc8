/*
 * Holds a latitude and a longitude as strings with plain accessors. Nothing parses them, so their
 * number format and range are up to whoever sets them.
 */
package com.renbenix.plugin.substitute.entity;

/**
 * 用户位置信息的实体类
 *
 */

public class UserLocationInfo {
   /**纬度*/
    private String latitude_value;
   /**经度*/
	private String longitude_value;

	public String getLatitude_value() {
		return latitude_value;
	}

	public String getLongitude_value() {
		return longitude_value;
	}

	public void setLatitude_value(String latitude_value) {
		this.latitude_value = latitude_value;
	}

	public void setLongitude_value(String longitude_value) {
		this.longitude_value = longitude_value;
	}
	
	
}
