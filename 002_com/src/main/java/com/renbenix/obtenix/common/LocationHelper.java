/*
 * Wraps the Tencent location SDK. start registers this object for updates every 5000 ms in GCJ-02
 * coordinates and remembers a Handler. Each fix is forwarded to that Handler as a
 * "latitude;longitude" string, and stop unregisters the listener. start must receive a non-null
 * Handler before any update arrives.
 */
package com.renbenix.obtenix.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 腾讯定位服务管理类
 **/

public class LocationHelper implements TencentLocationListener {
	/**
	 * 定位对象
	 */
	private TencentLocation mLastLocation;
	/**
	 * 线程句柄
	 */
	private Handler handler;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 最后一个错误码
	 */
	private int mLastError;
	/**
	 * 是否开启定位服务
	 **/
	private boolean mStarted;

	public LocationHelper(Context pContext) {
		mContext = pContext;
	}

	/**
	 * 开始定位
	 */
	public void start(Handler h) {
		try {
			// Calls made while already started are ignored, so the first Handler stays in use
			// until stop. The code returned by requestLocationUpdates is only logged.
			if (!mStarted) {
				handler = h;
				mStarted = true;

				TencentLocationRequest request = TencentLocationRequest.create()
						.setInterval(5000).setRequestLevel(0);// 这里设置定位时间

				TencentLocationManager locationManager = TencentLocationManager
						.getInstance(mContext);
				locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);// 这里设置返回的经纬度坐标类型
				int error = locationManager.requestLocationUpdates(request,
						this); // 开始定位
				Log.e("sub", "error === " + error);
			}
		}
		catch(NullPointerException e){e.printStackTrace();}
		catch(IllegalArgumentException e){e.printStackTrace();}
	}

	/**
	 * 停止定位
	 */
	public void stop() {
		if (mStarted) {
			Log.e("sub", "location stop");
			TencentLocationManager locationManager = TencentLocationManager
					.getInstance(mContext);
			locationManager.removeUpdates(this);
			mStarted = false;
		}
	}

	/**
	 * 返回当前是否开起定位
	 */
	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * 返回上次定位对象
	 */
	public TencentLocation getLastLocation() {
		// Returns null after any failed update, even when an earlier fix succeeded, because
		// mLastError reflects only the latest callback.
		if (mLastError != TencentLocation.ERROR_OK) {
			return null;
		} else {
			return mLastLocation;
		}

	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {

		mLastError = error;
		Log.e("sub",
				"onLocationChanged msg ="
						+ ((error == TencentLocation.ERROR_OK) ? ("(纬度="
								+ location.getLatitude() + ",经度="
								+ location.getLongitude() + ",精度="
								+ location.getAccuracy() + "), 来源="
								+ location.getProvider() + ", 城市="
								+ location.getCity() + ",citycode="
								+ location.getCityCode()) : "定位失败: "
								+ reason));
		mLastLocation = location;
		// A non-null location is forwarded even when error is not OK. The message uses what 11111
		// and an obj such as "31.2;121.5".
		if (location != null) {
			Message message = new Message();
			message.what = 11111;
			message.obj = mLastLocation.getLatitude() + ";"
					+ mLastLocation.getLongitude();// 纬度和经度，用;号隔开
			handler.sendMessage(message);
		} else {
			Log.e("sub", "loc == null");
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

}
