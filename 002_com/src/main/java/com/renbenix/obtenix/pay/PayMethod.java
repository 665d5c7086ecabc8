package com.renbenix.obtenix.pay;

import android.content.Context;
import android.os.Handler;

/**
 * 支付宝/微信支付入口。本构建不带支付 SDK 与商户配置：每笔支付都答“未支付”，
 * 即向调用方的 Handler 发送失败码 22222（成功码 11111 不会出现）。
 */
public class PayMethod {
	private static final int PAY_FAILED = 22222;

	private static PayMethod instance;
	private Handler handler;

	public static synchronized PayMethod getInstance(Context context, Handler handler) {
		if (instance == null)
			instance = new PayMethod();
		instance.handler = handler;
		return instance;
	}

	public void payByZhiFuBao(String orderInfo) {
		unpaid();
	}

	public void payByWeiXin(String appid, String mchId, String prepayId, String nonceStr, String timestamp, String sign) {
		unpaid();
	}

	private void unpaid() {
		if (handler != null)
			handler.sendEmptyMessage(PAY_FAILED);
	}
}
