package com.velladex.service;

import android.os.Binder;

/**
 * 同进程绑定 VelladexService 时返回的 Binder，客户端借此直接拿到服务对象。
 */
public class VelladexServiceBinder extends Binder {
	private final VelladexService service;

	public VelladexServiceBinder(VelladexService service) {
		this.service = service;
	}

	public VelladexService getService() {
		return service;
	}
}
