/*
 * Turns numbered Bluetooth connection status messages into calls on a ConnectionCallback,
 * heartbeat requests, toasts, a confirm dialog and Bluetooth adapter resets. One instance lives in
 * the host's global map under "BluetoothConHandler". getInstance swaps in a new callback and
 * replays the last message code, so a newly attached screen catches up. Each message updates
 * shared state: the static lastWhat, the "BluetoothMsgHandler:isConnected" flag in the global map,
 * and the searchStarted and retryCount counters, which link search starts (2) to their outcomes
 * (7, 10, 11).
 */
package com.renbenix.plugin.substitute.fragment.sub.bluetooth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.PhoneSensorManager;
import com.renbenix.plugin.substitute.util.ProximityLedController;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

public class BluetoothConnHandler extends Handler {

	private ConnectionCallback callback;
	/**
	 * Set when message 11 reports a different device; together with a saved MAC it makes message
	 * 10 ask the user whether to switch.
	 */
	private boolean searchOther = false;
	private AlertDialog dialog = null;

	public BluetoothConnHandler() {
	}
	/**
	 * Stays -1 until the first message arrives, then holds the last code seen, including codes
	 * dropped during a call.
	 */
	private static int lastWhat=-1;
	/**
	 * Returns the shared handler, creating and storing it on first use; a callback change triggers
	 * a replay of lastWhat against the new callback.
	 */
	public static Handler getInstance(ConnectionCallback itf) {
		Log.d("sub", "getInst:itf:" + itf);
		BluetoothConnHandler handler = (BluetoothConnHandler) HostInterfaceManager.getHostApplicationItf()
				.getGlobalMap().get("BluetoothConHandler");
		if (handler == null) {
			handler = new BluetoothConnHandler();
			handler.callback = itf;
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothConHandler", handler);
		}else if(handler.callback!=itf){
			handler.callback = itf;
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothConHandler", handler);
			// Replay needs a non-null new callback and at least one message seen; for example, a
			// lastWhat of 2 only calls startSearching and leaves the handler's counters alone.
			if(itf!=null&&BluetoothConnHandler.lastWhat>=0){
				switch (BluetoothConnHandler.lastWhat) {
				case 0:
					Boolean isConn=(Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothMsgHandler:isConnected");
					// A missing flag counts as not connected, so the checking tip is shown again.
					if(isConn==null||!isConn){//如果没有连接,则重新显示提示
						itf.showTips(ResourceStrings.getString(R.string.checking));
					}
					break;
				case 2:
					itf.startSearching();
					break;
				case 6:
				case 9:
					case 10:
					case 12:
					case 13:
					// These codes are re-sent through the queue so handleMessage repeats their
					// isConnected updates, callback calls and toasts.
					handler.sendEmptyMessage(BluetoothConnHandler.lastWhat);
					break;
				// Other codes, such as 7 or 8, show the searching state first and then re-run the
				// message.
				default:
					itf.startSearching();
					handler.sendEmptyMessage(BluetoothConnHandler.lastWhat);
					break;
				}
			}
			
		}
		
		// Returns the map entry, which is the same instance as the local handler.
		return (Handler)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothConHandler");
	}

	/**
	 * True from a message 2 until a result of 7, 10 or 11.
	 */
	private boolean searchStarted=false;
	/**
	 * Counts search starts since the last device was found; reset on 7 and 11, and at 10 once the
	 * adapter is disabled.
	 */
	private int retryCount=0;
	@Override
	public void handleMessage(Message msg) {
		Log.d("sub", "handleMessage:" + msg.what + ",itf:" + this.callback);
		HostInterfaceManager.getHostApplicationItf().addlog("bl con:" + msg.what);
		// Recorded before the call check, so a later replay uses the newest code even if it was
		// dropped here.
		BluetoothConnHandler.lastWhat=msg.what;
	    // While the current fragment is call_in or call_out, every status message is ignored.
	    if (FragmentController.getInstance().currentTag != null
				&& (FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out"))) {
			return;
		}
		switch (msg.what) {
		case 0:
			if (callback != null)
				callback.showTips(ResourceStrings.getString(R.string.checking));
			HostInterfaceManager.getHostApplicationItf()
					.addlog(ResourceStrings.getString(R.string.request_serial_number));
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isFirstGetSN", true);
			HostInterfaceManager.getHostApplicationItf().bluetoothHeartbeat();
			break;
		case 1:
			// 不做处理
			break;
		case 2:// 开始搜索
			// A second start with no result in between disables the adapter and restarts the host,
			// returning without counting a retry.
			if(searchStarted){//已经开始搜索了,关闭蓝牙并重启
			    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
		            bluetoothAdapter.disable();
		        }
				HostInterfaceManager.getHostApplicationItf().restart(true);
				return;
			}
			searchStarted=true;
			retryCount++;
			if (callback != null)
				callback.startSearching();
			// A new search closes any pending switch-device dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			break;
		case 5:
			break;
		case 6:
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.stopSearching();
				callback.disconnected();
			}
			break;
		case 7:// 找到了相应的ble设备
			if (callback != null)
				callback.showTips(ResourceStrings.getString(R.string.search_)
						+ HostMethodUtils.get_app_name() + "！");
			searchStarted=false;
			retryCount=0;
			break;
		case 11:// 找到了其他的ble设备
			if (callback != null)
				callback.showTips(ResourceStrings.getString(R.string.search_other)
						+ HostMethodUtils.get_app_name() + "！");
			searchOther = true;
			searchStarted=false;
			retryCount=0;
			break;
		case 8:// 配对中
			if (callback != null) {
				callback.showTips(ResourceStrings.getString(R.string.pairing));
			}
			break;
		case 12:// 配对失败
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.stopSearching();
				callback.disconnected();
				callback.showTips(null);
			}
			HostInterfaceManager.getHostApplicationItf().toast(
					ResourceStrings.getString(R.string.pair) + ResourceStrings.getString(R.string.fail) + "10" + ResourceStrings.getString(R.string.re_conn));// 配对失败处理
			break;
		case 13:// 连接断开
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.stopSearching();
				callback.disconnected();
				callback.showTips(null);
			}
			HostInterfaceManager.getHostApplicationItf().toast(
					ResourceStrings.getString(R.string.bluetooth_disconn) + "10" + ResourceStrings.getString(R.string.re_conn));
			// Only a disconnect (13) unregisters the proximity sensor hook; 9, 10 and 12 leave it
			// registered.
			PhoneSensorManager.unRegSensor(ProximityLedController.class, 5);
			break;
		case 14:// 配对过程中
			if (callback != null) {
				callback.showTips(ResourceStrings.getString(R.string.pairing));
			}
			break;
		case 9:// 配对失败
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.stopSearching();
				callback.disconnected();
				callback.showTips(null);
			}
			HostInterfaceManager.getHostApplicationItf().toast(
					ResourceStrings.getString(R.string.pairing) + ResourceStrings.getString(R.string.fail) + "10" + ResourceStrings.getString(R.string.re_conn));
			break;
		case 10:
			HostInterfaceManager.getHostApplicationItf().getGlobalMap()
					.put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.stopSearching();
				callback.disconnected();
			}
			searchStarted=false;
			// Two searches that end in 10 do not reach this branch. After the third start,
			// retryCount is 3 and 3 > 2, so the adapter is turned off and counting starts again.
			if(retryCount>2){//多次搜索失败后关闭蓝牙
			    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
		            bluetoothAdapter.disable();
		        }
		        retryCount=0;
			}

			// The dialog appears only when a MAC is saved, another device was seen, and a callback
			// supplies the owner context.
			if (!PreferenceUtil.getInstance().getBluetoothMac().isEmpty()&&searchOther&&callback != null) {
				// Any dialog already shown is closed first, so only the newest one stays on
				// screen.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = new AlertDialog.Builder(callback.getOwner()).setTitle(ResourceStrings.getString(R.string.warning))
						.setMessage(ResourceStrings.getString(R.string.not_find_old)
								+ HostMethodUtils.get_app_name()
								+ "，\n" + ResourceStrings.getString(R.string.agree_conn_disconn_other)
								+ HostMethodUtils.get_app_name() + "?")
						.setPositiveButton(ResourceStrings.getString(R.string.agree), new DialogInterface.OnClickListener() {
							@Override
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialogInterface, int which) {
								// Agreeing forgets the saved MAC, clears searchOther and restarts
								// the search UI; startBluetooth runs even if the dialog reference
								// was already cleared.
								if (dialog != null) {
									PreferenceUtil.getInstance().removeBluetoothMac();
									searchOther = false;
									dialog.dismiss();
									BluetoothConnHandler.this.dialog = null;
									callback.stopSearching();
									callback.disconnected();
									callback.startSearching();
								}
								HostInterfaceManager.getHostApplicationItf().startBluetooth();
							}
						}).setNegativeButton(ResourceStrings.getString(R.string.refuse), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Refusing keeps the saved MAC but clears searchOther, so the next
								// 10 asks again only after another 11.
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
									searchOther = false;
								}
							}
						}).show();

			}
			break;
		default:
			break;
		}
	}

}
