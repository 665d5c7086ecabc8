/*
 * Reacts to USB attach and detach broadcasts by updating the shared Bluetooth connection state and
 * the host log. On attach it sets state 6 and opens either the raw USB manager or the CH34x serial
 * controller, chosen by the feature flags QMCoreApi reports. On detach it sets state 5. For every
 * broadcast it then asks the emergency-tool fragment to redraw its USB view, but only when that
 * fragment is the current one.
 */
package com.renbenix.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.fragment.sub.AddEmergencyToolFragment;
import com.renbenix.plugin.substitute.usb.UsbConnectManager;
import com.renbenix.plugin.substitute.usb.UsbSerialController;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.obtenix.qmsdk.QMCoreApi;

public class UsbReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
			BluetoothConnectManager.getInstance().setConnectionState(6);
			HostInterfaceManager.getHostApplicationItf().addlog("USB inserted!");
			// When both features are enabled, the usbdev path wins; when neither is, nothing is
			// opened.
			if (QMCoreApi.judgeFunction("usbdev")) {
				UsbConnectManager.getInstance().openUsb();
			}
			else if (QMCoreApi.judgeFunction("fyusbdev")) {
				UsbSerialController.getInstance().openUsbSerial();
			}
		}
		
		else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
			BluetoothConnectManager.getInstance().setConnectionState(5);
			HostInterfaceManager.getHostApplicationItf().addlog("USB DisConnected!");
		}

		// Any failure in the fragment lookup, cast or refresh is swallowed, so the receiver still
		// returns normally.
		try {
			if(FragmentController.getInstance().currentTag!=null && 
					FragmentController.getInstance().currentTag.equals(AddEmergencyToolFragment.class.getName())){
				AddEmergencyToolFragment f = (AddEmergencyToolFragment) FragmentController.getInstance()
						.getFragmentByTag(AddEmergencyToolFragment.class.getName());
				f.refreshUsbview();
			}	
		} catch (Exception e) {
		}
	}
}
