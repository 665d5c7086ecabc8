// Stand-in for the Tencent location SDK's fix; TencentLocationManager fills it from android.location.Location.
package com.tencent.map.geolocation;

public interface TencentLocation {
	int ERROR_OK = 0;

	double getLatitude();

	double getLongitude();

	float getAccuracy();

	String getProvider();

	/** Not resolved by this stand-in: null. */
	String getCity();

	/** Not resolved by this stand-in: null. */
	String getCityCode();
}
