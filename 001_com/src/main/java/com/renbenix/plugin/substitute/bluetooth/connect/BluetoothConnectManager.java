/*
 * Keeps one BLE link to the saved device alive for the plugin, stored in the host's global map so
 * every caller shares the same manager. Construction creates the BluetoothLink and registers two
 * listeners: a read listener that passes incoming bytes to MessageReadCommon, and a state listener
 * that updates the tips view and decides when to retry. Retries go through reconnect(), which may
 * restart the adapter and then turn it on before calling startConnect on the main looper. Two
 * token counters gate delayed main-looper messages, a 5 s retry timer and a 30 s connect timeout;
 * bumping a counter voids any message already queued with an older value.
 */
package com.renbenix.plugin.substitute.bluetooth.connect;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.MessageReadCommon;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.ConnectionCallback;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;

/**
 * 详述负责与蓝牙设备的连接、接收和发送数据
 */

public class BluetoothConnectManager {

	/**
	 * Receives progress tips; the state callbacks skip it while a call screen is showing, and
	 * every use checks it for null because it may never be set.
	 */
	private ConnectionCallback tipsView = null;
	public BluetoothLink bluetoothLink;
	/**
	 * When true, writeCommand in FirmwareCommands returns false before the BLE write; the USB
	 * write for state 7 has already happened by then.
	 */
	public boolean writeBlocked = false;

	/**
	 * When true, the next connected or connection-failed callback runs the link's pending
	 * adjustment and clears the flag.
	 */
	public boolean pendingAdjust = false;

	/**
	 * Counts startConnect calls since the last successful connection or adapter restart; a value
	 * of 1 or more lets closeBleAndReconnect restart the adapter.
	 */
	private int retryCount=0;
	private Handler reconnectHandler;
	private Handler closeHandler;

	/** 延时消息的序号，递增后旧的延时消息失效 */
	int reconnectToken =0;
	/**
	 * Same scheme for the 30 s connect timeout; the connected, disconnected and failure callbacks
	 * bump it so an armed timeout no longer acts.
	 */
	int closeToken=0;

	/**
	 * Looks the manager up in the host's global map under "XJBConnectManager" and creates and
	 * stores one if missing, so after destroy() removes the entry the next call builds a fresh
	 * manager and reruns initBluetooth.
	 */
	public static BluetoothConnectManager getInstance() {
		BluetoothConnectManager tempXJBConnectManager = (BluetoothConnectManager) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("XJBConnectManager");
		if (tempXJBConnectManager == null) {
			tempXJBConnectManager = new BluetoothConnectManager();
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("XJBConnectManager", tempXJBConnectManager);
			HostInterfaceManager.getHostApplicationItf().addlog("init XJBConnectManager");
		}
		return tempXJBConnectManager;
	}


	/**
	 * True only when FragmentController's current tag is "call_in" or "call_out"; callbacks use it
	 * to keep connection tips off call screens.
	 */
	private  boolean isInCall(){
		return FragmentController.getInstance().currentTag!=null&&
				(FragmentController.getInstance().currentTag.equals("call_in")||FragmentController.getInstance().currentTag.equals("call_out"));
	}

	/**
	 * Runs initBluetooth, which may already start a reconnect before any tips view has been set.
	 */
	public BluetoothConnectManager() {
		initBluetooth();
	}

	public void setConnectionState(int state) {
		bluetoothLink.setConnectionState(state);
	}

	public void setMsgHandler2(Handler h) {
		MessageReadCommon.getInst().setMsgHandler(h);
	}

	public void setEmergencyHandler2(Handler h) {
		MessageReadCommon.getInst().setEmergencyHandler(h);
	}

	public void clearEmergencyHandler() {
		MessageReadCommon.getInst().setEmergencyHandler(null);
	}

	public void setTipsView(ConnectionCallback cb) {
		tipsView = cb;
	}

	/**
	 * Creates the BluetoothLink first, so bluetoothLink is non-null even when the "noble"
	 * preference is "1" or BLE is unsupported; in those two cases it returns before initializing
	 * the link, registering listeners or reconnecting.
	 */
	private void initBluetooth() {
		if (bluetoothLink == null) {
			bluetoothLink = new BluetoothLink(HostInterfaceManager.getHostApplicationItf().getApplication());
		}

		if (PreferenceUtil.getInstance().getString("noble", "0").equals("1")) {
			HostInterfaceManager.getHostApplicationItf().addlog("ble not use!");
			return;
		}

		if (!bluetoothLink.isBleSupported()) {
			HostInterfaceManager.getHostApplicationItf().addlog("ble not support");
			// Device does not support Bluetooth
			return;
		}

		bluetoothLink.initialize();

		// Read now but used only at the end: a non-empty saved MAC triggers the first reconnect
		// once the listeners are in place.
		String deviceAddress = PreferenceUtil.getInstance().getBluetoothMac();

		registerReadListener();


		// The pairing, pair-result and connection-failed callbacks first check "noble"; when it is
		// "1" they drop the link and void the timeout instead of updating the UI or retrying.
		bluetoothLink.setStateListener(new BluetoothLink.BleStateListener() {

			@Override
			public void onDeviceConnected(String addr, String deviceName) {
				HostInterfaceManager.getHostApplicationItf().addlog("onDeviceConnected");
				// A successful connection resets the retry count, so the next disconnect takes the
				// plain open-and-connect path before any adapter restart.
				retryCount = 0;

				if (tipsView != null && !isInCall()) {
					tipsView.stopSearching();
					tipsView.showTips(ResourceStrings.getString(R.string.checking));
				}

				// Asks the device for its serial at once, then marks isFirstGetSN true in the
				// host's global map.
				FirmwareCommands.sendAskSerial();

				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isFirstGetSN", true);

				if (pendingAdjust) {
					BluetoothConnectManager.getInstance().bluetoothLink.runPendingAdjust();
					pendingAdjust = false;
				}
				//关闭超时close
				closeToken++;
			}


			@Override
			public void onDevicePairSuccess() {
				HostInterfaceManager.getHostApplicationItf().addlog("onDevicePairSuccess");


				if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
					bluetoothLink.disconnect();
					//关闭超时close
					closeToken++;
					return;
				}


				if (tipsView != null&&!isInCall()) {
					// Unless the face2face function is on, the pair-success tip is shown and
					// followed at once by the connecting tip.
					if(!CommonUtils.judgeFunction("face2face")){
						tipsView.showTips(ResourceStrings.getString(R.string.pair)
								+ HostMethodUtils.get_app_name() +
								ResourceStrings.getString(R.string.success));
					}

					tipsView.showTips(ResourceStrings.getString(R.string.conn_)
							+ HostMethodUtils.get_app_name() + "...");
				}

			}

			@Override
			public void onDeviceDisconnected(String addr) {
				HostInterfaceManager.getHostApplicationItf().addlog("ble disconnected!");

				if (tipsView != null&&!isInCall()) {
					tipsView.stopSearching();
					tipsView.disconnected();
				}

				// Retries at once rather than through the 5 s timer; reconnect returns early if
				// the link state is still 2 or 3.
				reconnect();
				//关闭超时close
				closeToken++;

			}

			@Override
			public void onDeviceConnectionFailed(String addr) {
				HostInterfaceManager.getHostApplicationItf().addlog("onDeviceConnectionFailed");

				if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
					bluetoothLink.disconnect();
					//关闭超时close
					closeToken++;
					return;
				}

				if (tipsView != null&&!isInCall()) {
					tipsView.startSearching();
					tipsView.showTips(ResourceStrings.getString(R.string.conn_)
							+ HostMethodUtils.get_app_name()
							+ "...");
				}

				// Drops the link, then queues a retry 5 s later through scheduleReconnect.
				bluetoothLink.disconnect();

				scheduleReconnect();

				if (pendingAdjust) {
					BluetoothConnectManager.getInstance().bluetoothLink.runPendingAdjust();
					pendingAdjust = false;
				}

				//关闭超时close
				closeToken++;
			}

			@Override
			public void onDevicePairing() {

				HostInterfaceManager.getHostApplicationItf().addlog("onDevicePairing");


				if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
					bluetoothLink.disconnect();
					//关闭超时close
					closeToken++;
					return;
				}

				if (tipsView != null&&!isInCall()) {
					if(!CommonUtils.judgeFunction("face2face")) {
					tipsView.showTips(ResourceStrings.getString(R.string.pair)
							+ HostMethodUtils.get_app_name() + "...");
					}else {
						tipsView.showTips(ResourceStrings.getString(R.string.conn_)
								+ HostMethodUtils.get_app_name() + "...");
					}
					tipsView.startSearching();
				}

			}

			@Override
			public void onDevicePairFailed(String addr) {
				HostInterfaceManager.getHostApplicationItf().addlog("onDevicePairFailed");



				if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
					bluetoothLink.disconnect();
					//关闭超时close
					closeToken++;
					return;
				}

				if (tipsView != null&&!isInCall()) {
					tipsView.stopSearching();
					tipsView.disconnected();
					if(!CommonUtils.judgeFunction("face2face")) {
						tipsView.showTips(ResourceStrings.getString(R.string.pair)
								+ HostMethodUtils.get_app_name()
								+ ResourceStrings.getString(R.string.failed_five_seconds_again));
					}else {
						tipsView.showTips(ResourceStrings.getString(R.string.conn_)
								+ HostMethodUtils.get_app_name()
								+ ResourceStrings.getString(R.string.failed_five_seconds_again));
					}
				}
				bluetoothLink.disconnect();

				scheduleReconnect();

				//关闭超时close
				closeToken++;
			}

		});

		// Only a stored non-empty MAC starts a connection attempt during construction.
		if (deviceAddress != null && !deviceAddress.equals("")) {
			reconnect();
		}
	}


	/**
	 * 重连定时器
	 */
	private synchronized void scheduleReconnect() {
		// Built once on the main looper; it calls reconnect only when the message's what still
		// equals reconnectToken.
		if (reconnectHandler == null) {
			reconnectHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == reconnectToken) {
						reconnect();
					}
					return false;
				}
			});
		}
		// Example: with reconnectToken at 4 the message goes out as what 5; if reconnect() runs
		// within the 5 s it raises the token to 6, and the queued 5 is ignored.
		int ext = reconnectToken + 1;
		reconnectToken = ext;
		reconnectHandler.sendEmptyMessageDelayed(ext, 5000);
	}




	/**
	 * Every BLE packet is handed to MessageReadCommon starting at offset 0; the device address is
	 * not used.
	 */
	private void registerReadListener() {
		bluetoothLink.setReadListener(new BluetoothLink.BleReadListener() {
			@Override
			public void onDataRead(byte[] data, String deviceAddr) {
				MessageReadCommon.getInst().readMsg(data, 0);
			}
		});
	}


	public int getConnectionState() {
		return bluetoothLink.getConnectionState();
	}

	/**
	 * 断开蓝牙
	 *
	 * @param deviceAddress
	 */
	private void closeBleAndReconnect(final String deviceAddress) {
		// This method does nothing outside the "obtenix.device" start mode.
		if (PluginCommon.start_mode.equals("obtenix.device")) {
			//最多断开蓝牙一次
			if (retryCount >= 1 && PreferenceUtil.getInstance().getString("BLEOPTION", "0").equals("1")) {
				// Reached on a retry after a failed startConnect when "BLEOPTION" is "1"; the
				// count is reset here, and the startConnect that follows the reopen sets it back
				// to 1, so while attempts keep failing each later retry restarts the adapter
				// again.
				retryCount = 0;
                HostInterfaceManager.getHostApplicationItf().addlog("close ble");

				// State 2 keeps reconnect() from starting another attempt while the worker runs.
				bluetoothLink.setConnectionState(2);
				new Thread(new Runnable() {
					@Override
					public void run() {
				bluetoothLink.disableBluetooth();
				// This polls once a second for up to 11 s, sleeping on a worker thread. If the
				// adapter never turns off, it still goes on to reopen.
				for(int i=0;i<11;i++){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(!bluetoothLink.isBluetoothEnabled()){
                        HostInterfaceManager.getHostApplicationItf().addlog("close ble suc");

						openBleAndConnect(deviceAddress);
						return;
					}
				}
				// State 4 replaces the 2 set above before the toast and the reopen.
				bluetoothLink.setConnectionState(4);
				//关闭蓝牙失败
                HostInterfaceManager.getHostApplicationItf().addlog("close ble fail");

                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.auto_close_bluetooth_failed));

				openBleAndConnect(deviceAddress);
					}
				}).start();
			} else {

				//不已断开蓝牙就不再开启
				if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
					// With "noble" set to "1" no connection is attempted; the tips view just shows
					// the disconnected state.
					if(tipsView != null) {
						tipsView.stopSearching();
						tipsView.disconnected();
					}
				} else {
					openBleAndConnect(deviceAddress);
				}
			}
		}
	}

	/**
	 * Runs on the main looper when reached through openBleAndConnect. Counts the attempt, sets
	 * state 4, passes the address to the link in an Intent extra and arms the 30 s timeout that
	 * disconnects unless a state callback voids it first.
	 */
	private void startConnect(String deviceAddress) {
		retryCount++;

		bluetoothLink.setConnectionState(4);
        HostInterfaceManager.getHostApplicationItf().addlog("ble connecting...");


		Intent serviceIntent = new Intent();
		serviceIntent.putExtra(IntentKeys.deviceAddressKey, deviceAddress);

		if (tipsView != null) {
			tipsView.showTips(ResourceStrings.getString(R.string.conn_)
					+ HostMethodUtils.get_app_name()
					+ "...");
			tipsView.startSearching();
		}

		bluetoothLink.connect(serviceIntent);
		scheduleCloseTimeout();

	}

	/**
	 * 关闭蓝牙30s超时定时器
	 */
	private synchronized void scheduleCloseTimeout() {
		// Built once on the main looper; every delivered message is logged, but only the one whose
		// what equals closeToken acts, first voiding any queued retry by bumping reconnectToken
		// and then calling onCloseTimeout.
		if (closeHandler == null) {
			closeHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					HostInterfaceManager.getHostApplicationItf().addlog("closeHandler");
					if (msg.what == closeToken) {
						reconnectToken++;
						onCloseTimeout();
					}
					return false;
				}
			});
		}
		int ext = closeToken + 1;
		closeToken = ext;
		closeHandler.sendEmptyMessageDelayed(ext, 30 * 1000);
	}

	/**
	 * Bumps closeToken so no later timeout message matches, then drops the link.
	 */
	private void onCloseTimeout() {
        HostInterfaceManager.getHostApplicationItf().addlog("30s close connecting");

		closeToken++;
		bluetoothLink.disconnect();

	}

	/**
	 * 开启蓝牙
	 */
	private void openBleAndConnect(final String deviceAddress) {
		// A new main-looper handler per call; message 1701 from the worker thread makes
		// startConnect run on the main thread.
		final Handler connectHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1701) {
					startConnect(deviceAddress);
				}
				return false;
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The worker quits if the link is already in state 3, otherwise claims state 2 so
				// reconnect ignores new requests while the adapter is prepared.
				if(bluetoothLink.getConnectionState()==3){
					return;
				}

				bluetoothLink.setConnectionState(2);


				if (!bluetoothLink.isBluetoothEnabled()) {
                    HostInterfaceManager.getHostApplicationItf().addlog("open ble");

					bluetoothLink.enableBluetooth();

					// Polls once a second for up to 11 s; the first check that finds the adapter
					// on posts the connect message and ends the worker.
					for(int i=0;i<11;i++){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if(bluetoothLink.isBluetoothEnabled()){
                            HostInterfaceManager.getHostApplicationItf().addlog("open ble suc");

							connectHandler.sendEmptyMessage(1701);
							return;
						}
					}
					// If all 11 checks fail, state 4 lets a later reconnect proceed; nothing here
					// schedules one.
					bluetoothLink.setConnectionState(4);
					//开启蓝牙失败
                    HostInterfaceManager.getHostApplicationItf().addlog("open ble fail");

					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.auto_open_bluetooth_failed));


				} else {
					connectHandler.sendEmptyMessage(1701);
				}
			}
		}).start();
	}

	/**
	 * Bumping reconnectToken first cancels any queued 5 s retry, even when the method then returns
	 * because the state is 3 or 2.
	 */
	public synchronized void reconnect() {
		reconnectToken++;

		if ((bluetoothLink.getConnectionState() == 3 ||
				bluetoothLink.getConnectionState() == 2)) {
			return;
		}

		String deviceAddress = PreferenceUtil.getInstance().getBluetoothMac();


		// While the global "isSearchBlue" flag is true no attempt is made: the tips view shows
		// disconnected and the check repeats every 5 s through scheduleReconnect.
		if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue")!=null&&(boolean)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue")){
			if (tipsView != null) {
				tipsView.stopSearching();
				tipsView.disconnected();
			}
			scheduleReconnect();
		}else{
			HostInterfaceManager.getHostApplicationItf().addlog("ble reconnect:" + deviceAddress);
			if (tipsView != null) {
				tipsView.showTips(ResourceStrings.getString(R.string.conn_)+HostMethodUtils.get_app_name()+"...");
				tipsView.startSearching();
			}
			// Every connect attempt starts from here; its outcome comes back through the state
			// listener.
			closeBleAndReconnect(deviceAddress);

		}// end of else

	}

	/**
	 * Drops all queued retry and timeout messages, releases and disconnects the link with errors
	 * only printed, and removes the global-map entry so getInstance builds a new manager.
	 */
	public void destroy() {
		if (reconnectHandler != null) {
			reconnectHandler.removeCallbacksAndMessages(null);
		}
		if (closeHandler != null) {
			closeHandler.removeCallbacksAndMessages(null);
		}
		try {
			bluetoothLink.release();
			bluetoothLink.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

        HostInterfaceManager.getHostApplicationItf().addlog("destory XJBConnectManager");
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("XJBConnectManager");
	}

}
