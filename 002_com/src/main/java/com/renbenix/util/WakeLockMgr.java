/*
 * Wakes the screen for a given number of milliseconds or indefinitely. It keeps at most one held
 * wake lock in mWakelock and releases the previous one whenever a new one replaces it. getInst
 * returns one shared instance bound to the host application. showScreen reads display settings
 * from PreferenceUtil to choose between an untimed full wake lock and a timed one, and for some
 * host packages it also signals a handler kept in the host's global map.
 */
package com.renbenix.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * 管理android系统的wakeLock，方便休眠和唤醒
 * 
 *
 */
public class WakeLockMgr {
	private static WakeLockMgr instance;
	private Context context;
	KeyguardManager.KeyguardLock mkeyguardLock;
	private PowerManager.WakeLock mWakelock;

    public WakeLockMgr(Context context) {
        this.context = context;
    }

    /**
     * The context argument is ignored; the first call binds the instance to the host application's
     * context.
     */
    public synchronized static WakeLockMgr getInst(Context context) {
        if (instance == null) {
            instance = new WakeLockMgr(
                    HostInterfaceManager.getHostApplicationItf().getApplication());
        }
        return instance;
    }

	public synchronized void showScreen(int miao) {
		Log.i("sub",String.valueOf(this.context.getClass())+":showScreen:"+miao);
		
		KeyguardManager km = (KeyguardManager) this.context
				.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("unLock");
		// The keyguard is disabled only when the host package name ends with .device, .home or
		// .sub. The same test selects the untimed branch below.
		if(HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".device")||HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".home")||HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".sub")){
			keyguardLock.disableKeyguard();
		}
		PowerManager pm = (PowerManager) this.context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mBrightWakelock = pm
				.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE
						| PowerManager.FULL_WAKE_LOCK, "bright");

		boolean noble = PreferenceUtil.getInstance().getString("noble", "0")
				.equals("1") ? true : false;
		boolean usbconneted = PreferenceUtil.getInstance()
				.getString("usbconneted", "0").equals("1") ? true : false;
		boolean b1 = PreferenceUtil.getInstance()
				.getString("BrightscreenWay", "0").equals("1") ? true : false;
		boolean b2 = PreferenceUtil.getInstance()
				.getString("BrightscreenWay", "0").equals("2") ? true : false;
		// Bright mode applies when noble is "1" and usbconneted is not "1", or when
		// BrightscreenWay is "1" or "2".
		if ((noble && !usbconneted) || b1 || b2) {
			if(HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".device")||HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".home")||HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".sub")){
				mBrightWakelock.acquire();
				if (mWakelock != null) {
					mWakelock.release();
				}
				mWakelock = mBrightWakelock;
				// With BrightscreenWay "2" no message is sent. Otherwise a Handler stored as
				// blackfragmentHandler receives what 111, with the duration in arg1.
				if(!b2){
					Object blackfragmentHandler=HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("blackfragmentHandler");
					if(blackfragmentHandler!=null){
						Message message = new Message();
						message.what =111;
						message.arg1=miao;
						((Handler)blackfragmentHandler).sendMessage(message);
					}
				}
			}else{
				// For a timed wake, the full lock expires by itself after miao ms and is not kept.
				// A non-reference-counted partial lock with the same timeout becomes mWakelock,
				// and the stored keyguard lock is cleared.
				if (miao != 0) {
					mBrightWakelock.acquire(miao);
					if (mWakelock != null) {
						mWakelock.release();
					}
					mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "partial");
					mWakelock.setReferenceCounted(false);
					mWakelock.acquire(miao);
					mkeyguardLock = null;
				}else{
					mBrightWakelock.acquire();
					if (mWakelock != null) {
						mWakelock.release();
					}
					mWakelock = mBrightWakelock;
					mkeyguardLock = keyguardLock;
				}
			}		
		} else {
			if(miao!=0){
				mBrightWakelock.acquire(miao);
				if (mWakelock != null) {
					mWakelock.release();
				}
				mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "partial");
				mWakelock.setReferenceCounted(false);
				mWakelock.acquire(miao);
				mkeyguardLock = null;
			}else{
				mBrightWakelock.acquire();
				if (mWakelock != null) {
					mWakelock.release();
				}
				mWakelock = mBrightWakelock;
				mkeyguardLock = keyguardLock;
			}
		}
	}
}
