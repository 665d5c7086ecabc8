/*
 * Picks a directory for plugin files that has more free bytes than requested. It tries, in order,
 * the path remembered in preferences, a plugin folder on mounted external storage, and one under
 * the app's internal files directory. The first new candidate with enough room is saved as
 * plugin_folder, so later calls reuse it while space lasts.
 */
package com.renbenix.obtenix.common;

import android.os.Environment;
import android.os.StatFs;

import com.face2face.home.R;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.obtenix.MyApplication;

import java.io.File;

public class FolderGetter {
	static public String getPluginFolder(int length) {

		MyApplication application = MyApplication.application;
		if (application == null)
			return null;

		String pluginPath = "";
		String ret = null;

		pluginPath = PreferenceUtil.getInstance().getString("plugin_folder", "");

		if (!pluginPath.isEmpty()) {
			File filebase = new File(pluginPath);
			if (!filebase.exists()) {
				filebase.mkdir();
			}
			// The remembered path is returned only when its free space strictly exceeds length;
			// otherwise the search moves on to external storage.
			long mem = getAvailableMemorySize(pluginPath);
			if (mem > length) {
				return pluginPath;
			}
		}

		pluginPath = null;

		String accountname = null;
		try {
			accountname = application.getString(R.string.FolderName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (accountname == null || accountname.equals(""))
			accountname = "renbenix";

		// try to use sd card
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filebase = new File(Environment
					.getExternalStorageDirectory(), "/" + accountname
					+ "/plugin");

			if (!filebase.exists()) {
				filebase.mkdirs();
			}
			pluginPath = filebase.getAbsolutePath();
		}
		if ((pluginPath != null) && (getAvailableMemorySize(pluginPath) > length)) {
			PreferenceUtil.getInstance().setString("plugin_folder", pluginPath);
			ret = pluginPath;
		}

		// or inner
		if (ret == null) {
			pluginPath = application.getFilesDir().getAbsolutePath()
					+ "/plugin";
			File filebase = new File(pluginPath);

			if (!filebase.exists()) {
				filebase.mkdirs();
			}
			if (getAvailableMemorySize(pluginPath) > length) {
				PreferenceUtil.getInstance().setString("plugin_folder", pluginPath);
				ret = pluginPath;
			}
		}

		// No candidate had room, so an empty string is returned; null comes back only when the
		// application is not yet available.
		if (ret == null) {
			ret = "";
		}

		return ret;
	}

	public static long getAvailableMemorySize(String path) {
		try {
			StatFs sf = new StatFs(path);

			long blockSize = sf.getBlockSize();
			long blockCount = sf.getAvailableBlocks();
			// Free bytes are block size times available blocks, computed in long. A failing
			// StatFs, for example on a missing path, yields 0, which fails every space check.
			return blockSize * blockCount;
		} catch (Exception e) {
			MyApplication.application
					.addLog("getAvailableMemorySize:" + e.getMessage());
			return 0;
		}
	}

}
