// Stand-in for the Tencent location SDK's manager: hands on to Android's LocationManager (GPS and network
// providers). Coordinates are the platform's WGS-84 whatever coordinate type is set.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
	public static final int COORDINATE_TYPE_GCJ02 = 1;

	private static TencentLocationManager instance;
	private final LocationManager lm;
	private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

	private TencentLocationManager(Context context) {
		lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null)
			instance = new TencentLocationManager(context);
		return instance;
	}

	/** Accepted; fixes stay WGS-84. */
	public void setCoordinateType(int type) {
	}

	/** Returns 0 when updates started, 1 when no provider can be used. */
	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusUpdate(provider, status, "");
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		boolean started = false;
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				if (lm.isProviderEnabled(provider)) {
					lm.requestLocationUpdates(provider, request.interval, 0, l, Looper.getMainLooper());
					started = true;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// provider absent or permission missing
			}
		}
		if (!started)
			return 1;
		listeners.put(listener, l);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null)
			lm.removeUpdates(l);
	}

	private static class Fix implements TencentLocation {
		private final Location location;

		Fix(Location location) {
			this.location = location;
		}

		public double getLatitude() {
			return location.getLatitude();
		}

		public double getLongitude() {
			return location.getLongitude();
		}

		public float getAccuracy() {
			return location.getAccuracy();
		}

		public String getProvider() {
			return location.getProvider();
		}

		public String getCity() {
			return null;
		}

		public String getCityCode() {
			return null;
		}
	}
}
