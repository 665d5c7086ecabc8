package com.renbenix.plugincommon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 请求结果回调, 在主线程执行: what==1 时 obj 为返回的数据, 其它 what 为错误码.
 */
public abstract class ResultCallback extends Handler {
	private boolean isFaultTolerant = false;
	private Object saveobj;

	public ResultCallback() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			processMessage((String) msg.obj);
		} else {
			onError(msg.what);
		}
	}

	public abstract void processMessage(String result);

	public abstract void onError(int errorCode);

	/** 容错模式: 网络错误(1000)时不提示 */
	public boolean isFaultTolerant() {
		return isFaultTolerant;
	}

	public void setIsFaultTolerant(boolean isFaultTolerant) {
		this.isFaultTolerant = isFaultTolerant;
	}

	public Object getSaveobj() {
		return saveobj;
	}

	public void setSaveobj(Object saveobj) {
		this.saveobj = saveobj;
	}
}
