/*
 * Handles a VideoCtrl packet. Command 2 toggles the host camera's torch; command 1 calls a
 * lens-switch callback fetched from the host's global map; any other command does nothing.
 */
package com.obtenix.qmsdk.notification.impl;

import android.hardware.Camera;

import com.renbenix.common.c2c.VideoCtrl;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

/**
 * 开灯通知处理
 */
public class FlashlightOpenNotificationProc implements NotificationProcessItf {

	VideoCtrl notification;

	SwitchLensProcessItf iSwitchLensProcess = null;

	/**
	 * Toggles rather than only opening: torch mode becomes off, and any other mode becomes torch.
	 * With no camera it returns at once, and exceptions from reading or setting parameters are
	 * swallowed.
	 */
	private void OpenLightOn() {
		Camera camera = (Camera) HostInterfaceManager.getHostApplicationItf().hostMethod("get_camera", null, null);
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters params = camera.getParameters();
			if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}else {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			camera.setParameters(params);
		} catch (Exception e) {
		}
	}

	@Override
	public void process(String msg) {
		notification = JsonUtils.jsonToBean(msg, VideoCtrl.class);
		if(notification == null){
			return;
		}
		
		if (notification.getCmd() == 2) {
			OpenLightOn();
		} else if (notification.getCmd() == 1) {
			// Looked up again for each command 1 packet, so a callback stored under
			// iSwitchLensProcessItf after startup is still found. With none stored, nothing
			// happens.
			iSwitchLensProcess = (SwitchLensProcessItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("iSwitchLensProcessItf");
			if (iSwitchLensProcess!=null) {
				iSwitchLensProcess.switchlens();
			}
		}
		
	}

	public interface SwitchLensProcessItf{
		public void switchlens();
	}
}
