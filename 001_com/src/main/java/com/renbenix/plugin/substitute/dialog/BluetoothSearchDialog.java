/*
 * Shows a dialog that scans for Bluetooth devices, lists those whose address starts with a fixed
 * prefix, and connects to one when the user taps it or five seconds after a scan finishes.
 * onCreate builds the views, picks the first texts and whether the dialog can be cancelled from
 * the link state and the stored MAC, and registers a scan callback. That callback's onDeviceFound
 * fills the shared devices list, and its onSearchFinished chooses between prompting,
 * auto-connecting or searching again. getInstance reuses a static instance until onStop clears it.
 * Delayed work is cancelled with integer tokens: bumping a token makes any message posted with the
 * old value stale.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.BindByIdFragment;
import com.renbenix.plugin.substitute.fragment.GetQrFragment;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.bluetooth.connect.BleScanCallback;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.ConnectionCallback;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSearchDialog extends Dialog implements View.OnClickListener {
	private Context context;
	public BluetoothSearchDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
	}

	private Button searchButton;
	private Button connectButton;
	private Button cancelButton;

	private ListView deviceListView;
	private TextView dialogTitle,tipsText;
	private TextView searchTips;
	private View connectLine, searchLine;
	private ImageView searchIcon;
	private Animation rotateAnimation;

	private BaseListAdapter<BluetoothDevice> deviceAdapter;
	/**
	 * Shared by the adapter, the scan callback and autoConnect. It is cleared when a search
	 * starts, when a device is connected and in onStop, and its first entry is the auto-connect
	 * target.
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	private BluetoothDevice selectedDevice; // 选择的设备
	private TextView setAddressText;
	private LinearLayout selLayout;
	private ActionSheetDialog actionSheet;
	/**
	 * Resolved once at construction and used as the prefix of the title, the tips and every list
	 * row.
	 */
	private final String deviceName = ResourceStrings.getString(R.string.DEVICE_NAME);

	/** 回调 */
	private static ConnectionCallback sCallback;
	private LinearLayout connectDeviceLayout;
	private TextView connectNameText;

	/**
	 * Both are set in onCreate; onDeviceFound uses them to cap the dialog's height once the list
	 * grows.
	 */
	int dialogWidth = 0, dialogMaxHeight = 0;
	/*** 标题点击次数 */
	int titleClickCount = 1;
	/**
	 * Reused by getInstance and set back to null in onStop, so the next getInstance after a stop
	 * builds a fresh dialog.
	 */
	private static BluetoothSearchDialog sInstance;
	/**
	 * 1 means the next back press while searching only shows a toast; 2 means the next one moves
	 * the task to the back and resets it to 1.
	 */
	private int backPressState = 1;
	private boolean searchFinished = false;
	private Handler handler;
	/**
	 * Matched against the what of the delayed auto-connect message. Any increment, from
	 * autoConnect itself, from the bind entry points or after a connect, makes the pending message
	 * stale.
	 */
	private int autoConnectToken = 0;

	private float heightScale;
	DisplayMetrics metrics;
	/**
	 * Keeps the last 11 characters and drops the colons. For example, "AA:BB:CC:DD:EE:FF" gives
	 * "CC:DD:EE:FF" and then "CCDDEEFF". Null or empty input is returned unchanged. Input shorter
	 * than 11 characters throws inside the try, is logged, and the original string is returned.
	 */
	private String formatMac(String oldMac){
		String mac = oldMac;
		try {
			if(oldMac != null&& !oldMac.equals("")){
				mac = oldMac.substring(oldMac.length() - 11, oldMac.length()).replace(":", "");
				if (mac.contains("A90")) {
					mac = mac.replace("A90", "A00");
				}
			}
		}catch (Exception e){
			HostInterfaceManager.getHostApplicationItf().addlog("changeMac error = "+e.toString());
		}

		return mac;
	}


	/**
	 * Bumping timeoutToken first makes any 30-second timeout still queued stale, so it cannot run
	 * closeBle a second time.
	 */
	private synchronized void closeBle() {
		timeoutToken++;
		Log.e("sub", "ble close 3");
		BluetoothConnectManager.getInstance().pendingAdjust = false;
		BluetoothConnectManager.getInstance().bluetoothLink.stopScan();
	}

	/**
	 * The handler is created lazily on the main looper and then reused. Each call bumps the token
	 * and posts it as the message what. When the message arrives 30000 ms later, closeBle runs
	 * only if nothing has bumped the token since. Example: the token is 4 and this posts 5;
	 * onSearchFinished then makes it 6; message 5 arrives, does not match 6, and is ignored.
	 */
	private synchronized void scheduleBleTimeout() {
		if (handler == null) {
			handler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == timeoutToken) {
						closeBle();
					}
					return false;
				}
			});
		}

		timeoutToken++;
		handler.sendEmptyMessageDelayed(timeoutToken, 30000);
	}

	/**
	 * Bumped by scheduleBleTimeout, closeBle and onSearchFinished, and read by the timeout handler
	 * on the main looper.
	 */
	int timeoutToken =0;
	/**
	 * Clears the bind type of the current user if there is one. A link in state 0 is asked to
	 * reconnect; any other state is disconnected.
	 */
	private void resetBleMode() {
		if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
			HostInterfaceManager.getHostApplicationItf().get_me().setBind_type(0);
		}

		if (BluetoothConnectManager.getInstance().bluetoothLink.getState() == 0) {
			// not connected reset mode
			BluetoothConnectManager.getInstance().reconnect();
		} else {
			BluetoothConnectManager.getInstance().bluetoothLink.disconnect();
		}//end else
	}

	/**
	 * The context is used only when no instance exists yet; later calls ignore it. The callback is
	 * stored statically on every call and replaces the previous one.
	 */
	public static BluetoothSearchDialog getInstance(Context context, ConnectionCallback callback) {
		if (sInstance == null) {
			sInstance = new BluetoothSearchDialog(context);
		}
		sCallback = callback;
		return sInstance;
	}

	/** * 开始搜索 */
	private void startSearch() {
		Log.e("sub", "HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(isSearchBlue)=" + String.valueOf(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue")));
		// Searching runs only while the global "isSearchBlue" flag is Boolean true. onCreate and
		// onStart set it, onStop clears it, so a search requested after the dialog stops does
		// nothing.
		if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue") == null || (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue") == false) {
			return;
		}
		searchIcon.setVisibility(View.VISIBLE);
		searchIcon.startAnimation(rotateAnimation);
		searchButton.setVisibility(View.GONE);

		// 搜索 相机宝
		searchTips.setText(ResourceStrings.getString(R.string.search_) + deviceName + "...");
		// The user is asked to choose a device only when the link is in state 3 and a MAC is
		// stored; every other case shows the auto-connect notice.
		if (BluetoothConnectManager.getInstance().bluetoothLink.getState() == 3) {

			if (!PreferenceUtil.getInstance().getBluetoothMac().isEmpty() ) {
				// 请选择相机宝
				tipsText.setText(ResourceStrings.getString(R.string.please_choose_device)+ deviceName);
			} else {
				// 5秒内将自动连接
				tipsText.setText(ResourceStrings.getString(R.string.five_seconds_auto_conn));
			}
		} else {
			// 5秒内将自动连接
			tipsText.setText(ResourceStrings.getString(R.string.five_seconds_auto_conn));
		}

		// Empties the list before scanning so devices from an earlier scan do not remain.
		devices.clear();
		deviceAdapter.setData(devices);
		deviceAdapter.notifyDataSetChanged();
		searchLine.setVisibility(View.GONE);

		// 正在搜索
		BluetoothConnectManager.getInstance().writeBlocked = true;
		
		
		// With a stored MAC and the link in neither state 3 nor 4, this only sets pendingAdjust
		// and starts no scan itself; otherwise it scans directly.
		if (!PreferenceUtil.getInstance().getBluetoothMac().isEmpty() && 
				BluetoothConnectManager.getInstance().bluetoothLink.getState() != 3 
				&& BluetoothConnectManager.getInstance().bluetoothLink.getState() != 4) {
			//有之前的相机宝
			BluetoothConnectManager.getInstance().pendingAdjust = true;
		} else {
			//仅仅扫描
			BluetoothConnectManager.getInstance().bluetoothLink.startScan();

		}

		// The 30-second timeout is armed in both branches; onSearchFinished or closeBle cancels it
		// by bumping the token.
		scheduleBleTimeout();
	}

	/** 停止搜索 */
	private void stopSearch() {
		searchIcon.clearAnimation();
		// Stops the scan only when one is running; the animation is cleared either way.
		if (BluetoothConnectManager.getInstance().bluetoothLink.isScanning()){
			BluetoothConnectManager.getInstance().bluetoothLink.stopScan();
		}

	}

	/**
	 * Bumps the token and posts it with a 5000 ms delay on a Handler tied to the calling thread's
	 * looper. When the message arrives, it connects only if the token is unchanged and at least
	 * one device was found.
	 */
	private void autoConnect() {

		autoConnectToken++;
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == autoConnectToken && devices.size() > 0) {

					//防止重复连接
					autoConnectToken++;

					HostInterfaceManager.getHostApplicationItf().addlog("ble connt by auto");

					// The earliest device added during this scan.
					BluetoothDevice device = devices.get(0);
					if (BluetoothConnectManager.getInstance().bluetoothLink.isScanning()) {
						Log.e("sub", "stop ble 1");
						BluetoothConnectManager.getInstance().bluetoothLink.stopScan();
					}
					PreferenceUtil.getInstance().setBluetoothMac(device.getAddress());
					// 自动配对
					resetBleMode();

					if (sCallback != null) {
						sCallback.startSearching();
					}
					devices.clear();
					dismiss();
				}
				return false;
			}
		}).sendEmptyMessageDelayed(autoConnectToken, 5000);

	}

	/**
	 * Re-enables the list and search button in case the confirm area disabled them. If the "noble"
	 * preference is "1", it resets that preference and the bright-screen mode to 0. It then stops
	 * any scan, stores the address, resets the link, notifies the callback, and closes the dialog,
	 * in the same order as the auto-connect path.
	 */
	private void connectDevice(BluetoothDevice device) {
		deviceListView.setClickable(true);
		searchButton.setClickable(true);
		HostInterfaceManager.getHostApplicationItf().addlog("ble connt by hands");

		// 手动连接
		connectDeviceLayout.setVisibility(View.GONE);
		connectLine.setVisibility(View.GONE);
		if (PreferenceUtil.getInstance().getString("noble","").equals("1")){//点亮屏幕
			PreferenceUtil.getInstance().setString("noble","0");
			PreferenceUtil.getInstance().setString("BrightscreenWay","0");
			BluetoothConnectManager.getInstance().bluetoothLink.setBrightScreenWay(0);
		}

		if (BluetoothConnectManager.getInstance().bluetoothLink.isScanning()) {
			Log.e("sub", "stop ble 2");
			BluetoothConnectManager.getInstance().bluetoothLink.stopScan();
		}
		PreferenceUtil.getInstance().setBluetoothMac(device.getAddress());

		resetBleMode();
		if (sCallback!=null) {
			sCallback.startSearching();
		}

		devices.clear();
		dismiss();
	}

	/**
	 * Shows the row for the device already bound, built from the stored MAC through formatMac.
	 */
	public void showConnectedDevice() {
		connectDeviceLayout.setVisibility(View.VISIBLE);
		connectLine.setVisibility(View.VISIBLE);
		connectNameText.setText(deviceName + "(" + formatMac(PreferenceUtil.getInstance().getBluetoothMac()) + ")");
	}
	public void initDisplayMetrics() {
		try {
			metrics = context.getResources().getDisplayMetrics();
			int height = metrics.heightPixels;
			// Scale relative to a 1280-pixel-high screen; a 1920-pixel height gives 1.5.
			heightScale = (float) height / 1280.0f;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			startSearch();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.hideDialogUIMenu(this);
		final View dialogView = getLayoutInflater().inflate(R.layout.search_bluetooth, null);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isSearchBlue",Boolean.valueOf(true));
        initDisplayMetrics();
        CommonUtils.hideAppBackBtn();
        // Both sides are scaled by about 5/7 and the smaller result is used, so the dialog fits
        // either orientation. For a 1080x1920 screen this gives 771 and 1371, so the width is 771.
        // A heightScale of 1.5 gives a maximum height of 960.
        int width = (int)(metrics.widthPixels*0.71428573f);
        int height = (int)(metrics.heightPixels*0.71428573f);
		dialogWidth = width>height?height:width;
		dialogMaxHeight = (int)(640*heightScale);
		Log.e("sub", "swidth=" + dialogWidth + "," + metrics.widthPixels);
		setContentView(dialogView, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

		connectDeviceLayout = (LinearLayout) V.f(dialogView,R.id.connect_device);
		connectNameText = (TextView) V.f(dialogView,
				R.id.connect_name);
		searchButton = (Button) V.f(dialogView,R.id.btn_search);

		deviceListView = (ListView) V.f(dialogView, R.id.search_devices);
		dialogTitle = (TextView) V.f(dialogView, R.id.dialog_title);
		tipsText = (TextView) V.f(dialogView, R.id.tips);
		searchTips = (TextView) V.f(dialogView, R.id.search_tips);
		searchIcon = (ImageView) V.f(dialogView,
				R.id.search_icon);
		connectLine = V.f(dialogView,
				R.id.connect_line);
		searchLine = V.f(dialogView, R.id.search_line);
		selLayout = (LinearLayout) V.f(dialogView,
				R.id.sel_layout);
		connectButton = (Button) V.f(dialogView,
				R.id.btn_connect);
		cancelButton = (Button) V.f(dialogView,
				R.id.btn_cancel);
		setAddressText = (TextView) V.f(dialogView,
				R.id.btn_set_address);

		// 设置动画
		rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);

		dialogTitle.setText(ResourceStrings.getString(R.string.current_) + deviceName);
		// Each row shows deviceName with the formatted address; a null item leaves the row as
		// inflated.
		deviceAdapter = new BaseListAdapter<BluetoothDevice>(FragmentController.getInstance().getOwner(), devices, R.layout.device_list_item) {

			@Override
			public void convert(ViewHolder helper, BluetoothDevice item) {
				if (item != null) {
					TextView nameText = (TextView) helper.getView(R.id.device_name);
					nameText.setText(deviceName + "(" + formatMac(item.getAddress()) + ")");
				}
			}
		};

		// In state 3 with a stored MAC, the bound device is shown, no search starts and the dialog
		// can be cancelled. In state 3 without a MAC, it searches and cannot be cancelled. In any
		// other state it always searches, and it can be cancelled only when a MAC is stored.
		if (BluetoothConnectManager.getInstance().bluetoothLink.getState() == 3) {

			if (!PreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
				showConnectedDevice();
				// 请选择相机宝
				tipsText.setText(ResourceStrings.getString(R.string.please_choose_device)+ deviceName);

				// 停止搜索
				searchButton.setVisibility(View.VISIBLE);
				searchIcon.setVisibility(View.GONE);
				searchTips.setText(ResourceStrings.getString(R.string.choose)+ deviceName + "...");
				setCancelable(true);
				searchFinished = true;
			} else {

				connectDeviceLayout.setVisibility(View.GONE);
				connectLine.setVisibility(View.GONE);
				// 5秒内将自动连接
				tipsText.setText(ResourceStrings.getString(R.string.five_seconds_auto_conn));

				// 搜索 内外框都不可取消
				setCancelable(false);
				searchFinished = false;
				startSearch();
			}

		} else {
			if (!PreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
				setCancelable(true);
				searchFinished = true;
			} else {
				setCancelable(false);
				searchFinished = false;
			}

			connectDeviceLayout.setVisibility(View.GONE);
			connectLine.setVisibility(View.GONE);

			// 5秒内将自动连接
			tipsText.setText(ResourceStrings.getString(R.string.five_seconds_auto_conn));

			// 开始搜索
			startSearch();

		}
		deviceListView.setAdapter(deviceAdapter);
		// In state 3 with a stored MAC, a tap opens the connect/cancel area and disables the list
		// and search button until one of those buttons is pressed. In every other case the tapped
		// device is connected at once.
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedDevice = (BluetoothDevice) parent.getItemAtPosition(position);
				if (BluetoothConnectManager.getInstance().bluetoothLink.getState() == 3) {

					if (!PreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
						// 设置选择区
						selLayout.setVisibility(View.VISIBLE);
						deviceListView.setClickable(false);
						searchButton.setClickable(false);
					} else  {
						// 第一次
						connectDevice(selectedDevice);
					}
				}else{
					connectDevice(selectedDevice);
				}
			}
		});

		// Replaces the link's scan callback each time the dialog is created, so results reach this
		// instance's views and list.
		BluetoothConnectManager.getInstance().bluetoothLink.setScanCallback(new BleScanCallback() {
			@Override
			public void onSearchFinished() {
				HostInterfaceManager.getHostApplicationItf().addlog("ble searching...finish");
				// Cancels the pending 30-second timeout.
				timeoutToken++;
				BluetoothConnectManager.getInstance().writeBlocked = false;
				searchButton.setVisibility(View.VISIBLE);
				searchIcon.setVisibility(View.GONE);
				setCancelable(true);
				searchFinished = true;
				searchTips.setText(ResourceStrings.getString(R.string.choose) + deviceName + "...");
				stopSearch();
				// If devices were found, it auto-connects unless the link is in state 3 with a
				// stored MAC. If none were found, it shows a retry message when a bound device is
				// displayed. If no MAC is stored, it searches again; otherwise it asks the user to
				// bind first.
				if (devices.size() > 0) {
					if (BluetoothConnectManager.getInstance().bluetoothLink.getState() == 3) {

						if (!PreferenceUtil.getInstance().getBluetoothMac().isEmpty()) {
							tipsText.setText(ResourceStrings.getString(R.string.please_choose_device) + deviceName);
						} else {
							// 5秒内将自动连接
							tipsText.setText(ResourceStrings.getString(R.string.five_seconds_auto_conn));
							autoConnect();
						}
					} else {
						// 5秒内将自动连接
						tipsText.setText(ResourceStrings.getString(R.string.five_seconds_auto_conn));
						autoConnect();
					}
				} else {
					searchLine.setVisibility(View.GONE);
					if (connectDeviceLayout.getVisibility()== View.VISIBLE) {
						tipsText.setText(ResourceStrings.getString(R.string.search_no_obtenix_try_again));
					} else if(PreferenceUtil.getInstance().getBluetoothMac().isEmpty() ) {
						startSearch();
					} else {
						tipsText.setText(ResourceStrings.getString(R.string.search_no_obtenix_first_bind));
					}
				}
			}

			@Override
			public void onDeviceFound(Intent intent) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				HostInterfaceManager.getHostApplicationItf().addlog("ble searching..."+device.getAddress()+","+device.getName());
				// Only addresses starting with this six-character prefix are kept. contains skips
				// a device already listed, since BluetoothDevice equality compares addresses.
				if (device != null && device.getAddress() !=null && device.getAddress().substring(0, 6).equals("97:13:")) {
					if (!devices.contains(device)) {
						devices.add(device);
					}
					Log.e("sub", ResourceStrings.getString(R.string.obtenix) + "(" + device.getAddress() + ")");
					deviceAdapter.setData(devices);
					deviceAdapter.notifyDataSetChanged();
					// Once the dialog grows past dialogMaxHeight, the content is set again with
					// that fixed height.
					int currentHeight = dialogView.getHeight();
					if (currentHeight > dialogMaxHeight) {
						BluetoothSearchDialog.this.setContentView(dialogView, new LinearLayout.LayoutParams(dialogWidth, dialogMaxHeight));
					}

					searchLine.setVisibility(View.VISIBLE);
				}

			}
		});


		searchButton.setOnClickListener(this);

		// Restores clickability and hides the selection area before the null check, so the UI is
		// unlocked even with no selection.
		connectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deviceListView.setClickable(true);
				searchButton.setClickable(true);
				selLayout.setVisibility(View.GONE);
				if (selectedDevice == null) {
					return;
				}

				connectDevice(selectedDevice);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deviceListView.setClickable(true);
				searchButton.setClickable(true);
				selLayout.setVisibility(View.GONE);
			}
		});

        ItemClickListener itemClickListener = new ItemClickListener() {
			@Override
			public void onItemClick(Object item, int position) {
				switch (position){
					case 0://扫码
						FragmentController.getInstance().chgFragment(GetQrFragment.class.getName());
						break;
					case 1://编号
						FragmentController.getInstance().chgFragment(BindByIdFragment.class.getName());
						break;
					default:
						break;
				}
				actionSheet.dismiss();
			}
		};

		// Position 0 of this sheet opens the QR fragment and position 1 opens the bind-by-id
		// fragment; the sheet dismisses itself after either choice.
		actionSheet = new ActionSheetDialog(null, null,
				ResourceStrings.getString(R.string.cancel_),
				new String[] { ResourceStrings.getString(R.string.scan_xjb_code),
						ResourceStrings.getString(R.string.input_) + ResourceStrings.getString(R.string.DEVICE_NAME) + "S/N" },
				null, FragmentController.getInstance().getOwner(),
				ActionSheetDialog.DialogType.ActionSheet, itemClickListener);

		// Bumping autoConnectToken cancels a pending auto-connect, so it cannot connect after the
		// user has moved on to manual binding.
		setAddressText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				stopSearch();
				devices.clear();
				autoConnectToken ++ ;
				
				BindDialog bindDialog = new BindDialog(FragmentController.getInstance().getOwner(), 0);
				bindDialog.show();
					
			}
		});

		// The counter starts at 1, so the third tap opens the bind dialog with the same cleanup as
		// setAddressText and resets the counter.
		dialogTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleClickCount == 3) {
					titleClickCount = 1;
					stopSearch();
					devices.clear();
					autoConnectToken ++ ;
					dismiss();
					BindDialog bindDialog = new BindDialog(FragmentController.getInstance().getOwner(), 0);
					bindDialog.show();
				} else {
					titleClickCount++;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies only while a search has not finished, which is when the dialog cannot be
		// cancelled. The event is still passed to the superclass afterwards.
		if (!searchFinished)
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				if (backPressState == 1) {
					backPressState = 2;
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.again_pressing_to_exit));
				} else {
					backPressState = 1;
					FragmentController.getInstance().getOwner().moveTaskToBack(true);
				}
			}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isSearchBlue",Boolean.valueOf(true));
	}

	@Override
	protected void onStop() {
		// Clears the static instance and the list, releases the write block, and lowers the search
		// flag, so later scan results or restart attempts do not act on this dialog.
		super.onStop();
		if (BluetoothConnectManager.getInstance().bluetoothLink.isScanning()) {
			Log.e("sub", "stop ble 4");
			BluetoothConnectManager.getInstance().bluetoothLink.stopScan();
		}
		sInstance = null;
		devices.clear();
		deviceAdapter.setData(devices);
		deviceAdapter.notifyDataSetChanged();
		BluetoothConnectManager.getInstance().writeBlocked = false;
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isSearchBlue",Boolean.valueOf(false));
		CommonUtils.showAppBackBtn();
		CommonUtils.hideBottomUIMenu();
	}

	@Override
	public void show() {
		super.show();
		if (searchButton.getVisibility() == View.GONE && searchIcon.getVisibility() == View.VISIBLE) {
			searchIcon.startAnimation(rotateAnimation);
		}
	}
}
