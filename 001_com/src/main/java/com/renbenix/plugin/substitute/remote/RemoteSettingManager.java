/*
 * Applies a remote settings notification under one static lock. initRemoteSetting collects voice
 * download paths and builds the handlers, prunes the download cache, stores the timer list in the
 * host's global map, arms or cancels the exception SMS timer, and refreshes the contact screen.
 * Downloads run one at a time through taskHandler. The timeOut and setRefresh flags let whichever
 * finishes second, the download chain or refreshContacts, send message 1 to refreshHandler.
 */
package com.renbenix.plugin.substitute.remote;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.renbenix.base.FragmentController;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.download.ImageCache;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.NumberUtil;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteSettingManager {
	static RemoteSettingManager instance;

	private ExceptionSmsHandler	smsHandler	= new ExceptionSmsHandler();	
	List<String> downloadPaths = new ArrayList<String>();
	Handler taskHandler;
	boolean	timeOut	= false;
	boolean setRefresh = false;
	Handler refreshHandler;
	static Lock	lock= new ReentrantLock();
	/**
	 * The steps run in a set order: loadVoicePaths must fill downloadPaths and create taskHandler
	 * and refreshHandler before cleanDownloadCache uses them. Any exception is logged and the lock
	 * is still released.
	 */
	public static synchronized void initRemoteSetting(RemoteEcpNotification rlst) {
		lock.lock();
		try {
			if (instance == null) {
				instance = new RemoteSettingManager();
			}
			instance.loadVoicePaths(rlst);
			instance.cleanDownloadCache();
			instance.cacheTimerList(rlst);
			instance.applyExceptionRemind(((RemoteSettingNotification) rlst).getExceptionObj());
			instance.refreshContacts();
		} catch (Exception e) {
			HostInterfaceManager.getHostApplicationItf().addlog("initRemotesetting error:" + e.getMessage());
		} finally {
			lock.unlock();
		}

	}

	/**
	 * Message 0 is the only message ExceptionSmsHandler uses, so this removes both a freshly
	 * scheduled check and the handler's own daily repost.
	 */
	private void cancelScheduled() {
		smsHandler.removeMessages(0);
	}

	/**
	 * External storage is used when mounted; otherwise the host application's internal files
	 * directory is used. Both use a download_cache subfolder.
	 */
	private void cleanDownloadCache() {
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + "/download_cache";
			deleteOldFiles(path);
		} else {
			path = HostInterfaceManager.getHostApplicationItf().getApplication().getFilesDir()
					.getAbsolutePath().toString()
					+ "/download_cache";
			deleteOldFiles(path);
		}
	}

	/**
	 * isOpen is converted by NumberUtil; a false result cancels pending checks, and a true result
	 * reschedules from the stored end time. A null reminder leaves the current schedule as it is.
	 */
	private void applyExceptionRemind(ExceptionRemind rmd) {
		if (rmd == null) {
			return;
		}
		boolean b = NumberUtil.numberToBoolean(rmd.getIsOpen());
		if (!b) {
			cancelScheduled();
		} else {
			scheduleExceptionTimer();
		}
	}

	/**
	 * An empty or null timer list leaves any previously stored remotetimerlst entry in place.
	 */
	private void cacheTimerList(RemoteEcpNotification rlst) {
		if(rlst==null){
			return;
		}
		List lst = ((RemoteSettingNotification) rlst).getTimerlst();
		if (lst != null && lst.size() > 0) {
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("remotetimerlst", lst);
		}
	}
	/**
	 * If cleanDownloadCache already set timeOut, all downloads are done and refresh is signalled
	 * now; otherwise setRefresh tells the download chain to signal when it ends.
	 */
	private void refreshContacts(){
		if(FragmentController.getInstance().currentTag!=null && 
				FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
			SubContactFragment cf = (SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
			cf.refresh();
		}
		if(timeOut){
			refreshHandler.sendEmptyMessage(1);
		}else{
			setRefresh = true;
		}
	}
	/**
	 * The stored end time is in seconds. A future end time gives an exact delay. A past one waits
	 * until the same minute of the day comes round again. Both values are read as minutes within a
	 * day, as the modulus 1440 shows. Example: end 08:00 (480) and now 10:30 (630) give
	 * (630-480+1440)%1440 = 150, then 1440-150 = 1290 minutes, or 77,400,000 ms, which is the next
	 * 08:00. An equal minute gives a full 1440 minutes. The int product peaks at 86,400,000, so it
	 * does not overflow.
	 */
	private void scheduleExceptionTimer() {
		long restExceptionMotifyTime = PreferenceUtil.getInstance().getExceptionEndTime() * 1000L;
		long nowTime = new Date().getTime();
		long delay;
		if (restExceptionMotifyTime >= nowTime) {
			delay = restExceptionMotifyTime - nowTime;
		} else {
			int minuteEndTime = TimeUtil.getMuniteForDay(restExceptionMotifyTime);
			int minuteNow = TimeUtil.getMuniteForDay(nowTime);
			int remindminuteofday = (minuteNow - minuteEndTime + 1440) % 1440;
			int subMinutes = 1440 - remindminuteofday;
			delay = subMinutes * 60 * 1000;

		}
		// Removing first keeps at most one pending check.
		cancelScheduled();
		smsHandler.sendEmptyMessageDelayed(0, delay);
	}

	/**
	 * 删除目录下不在下载列表中且超过约10天的文件，然后下载列表中的下一个文件
	 * 
	 * @param path
	 *            String
	 */
	public void deleteOldFiles(String path) {
		// A file is kept if its name matches the last path segment of any pending download,
		// ignoring case. Each match is removed from downloadPaths, so those files are not fetched
		// again. Unmatched files older than 889,032,704 ms (about 10.3 days) are deleted.
		try {
			File f = new File(path);
			if (!f.exists()) {
				return;
			}
			if (!f.isDirectory()) {
				return;
			}
			String[] tempList = f.list();
			File temp = null;

			for (int i = 0; i < tempList.length; i++) {
				boolean find = false;
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					for (String p : downloadPaths) {
						int index = p.lastIndexOf("/");
						String subPath = p.substring(index + 1);
						if (temp.getName().equalsIgnoreCase(subPath)) {
							find = true;
							// The break right after removal stops the for-each before it can
							// continue over the modified list.
							downloadPaths.remove(p);
							break;
						}
					}
					if (!find) {
						long fileLastModify = temp.lastModified();
						if (((new Date()).getTime() - fileLastModify) > 889032704) {// 大约10天
							temp.delete();
						}
					}
				}
			}
			// Only the first remaining path is started here; taskHandler, handed to each
			// ImageCache, starts the next one when it receives message 1.
			if (downloadPaths.size() > 0) {
				String url = downloadPaths.get(0);
				ImageCache ic = new ImageCache(taskHandler, 0);
				downloadPaths.remove(url);
				ic.downloadToCache(url, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						int msgcmd = msg.what;
						return false;
					}
				}));
			} else {//下载完毕
				if (setRefresh) {
					refreshHandler.sendEmptyMessage(1);
				} else {
					timeOut = true;// 通知可以刷新了
				}
			}
		} catch (Exception e) {
			HostInterfaceManager.getHostApplicationItf().addlog("delAllFile:" + e.getMessage());
		}
	}

	public void loadVoicePaths(RemoteEcpNotification rlst) {
		downloadPaths.clear();
		// Only timers of type 2 or 4 carry voice data. Their mms field is JSON for a VoiceInfo,
		// and an entry that fails to parse is logged and skipped.
		List<RemoteTimer> lst = (List<RemoteTimer>) (List) ((RemoteSettingNotification) rlst).getTimerlst();
		for (RemoteTimer timer : lst) {
			if (timer.getType() == 4 || timer.getType() == 2) {
				try {
					VoiceInfo v = JsonUtils.jsonToBean(timer.getMms(),VoiceInfo.class);
					downloadPaths.add(v.getPath());
				} catch (Exception e) {
					HostInterfaceManager.getHostApplicationItf().addlog("RemotesettingOpt:init error:" + e.getMessage());
				}
			}
		}
		
		// Both handlers are recreated on every call.
		refreshHandler = new Handler() {
			public void handleMessage(Message msg) {
				equals(refreshHandler);
			}
		};
		
		taskHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages that reach a handler replaced by a later call are ignored.
				if(this.equals(taskHandler)){
					// This takes the same static lock as initRemoteSetting, so queue changes do
					// not interleave with a settings update.
					lock.lock();
					try {
						if (msg.what == 1) {
							if (downloadPaths.size() > 0) {
								String url = downloadPaths.get(0);
								ImageCache ic = new ImageCache(taskHandler,0);
								downloadPaths.remove(url);
								Handler h = new Handler(new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg) {
										int msgcmd = msg.what;
										return false;
									}
								});
								ic.downloadToCache(url, h);
							} else {
								if (setRefresh) {
									refreshHandler.sendEmptyMessage(1);
								} else {
									timeOut = true;// 通知可以刷新了
								}
							}
						} else {
							// Messages other than 1 are forwarded unchanged to refreshHandler.
							int oldmsg = msg.what;
							refreshHandler.sendEmptyMessage(oldmsg);
						}
					} finally {
						lock.unlock();
					}
				}
			}
		};
	}
	
}
