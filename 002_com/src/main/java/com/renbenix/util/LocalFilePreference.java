package com.renbenix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * 配置文件 qm.ini: 保存在应用文件夹里的 PreferenceUtil 全部设置的明文副本(随日志上传, 重装后用来恢复设置).
 */
public class LocalFilePreference {
	static final String INI_NAME = "qm.ini";
	static Context context;

	/** 有SD卡时为 <SD卡>/folderName/ini, 否则为应用私有目录下的 folderName/ini */
	public static File getIniFileDir(String folderName) {
		File dir;
		if (context == null || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), folderName + "/ini");
		} else {
			dir = new File(context.getFilesDir(), folderName + "/ini");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 重新从 qm.ini 读入全部设置, 覆盖 PreferenceUtil 中的同名值 */
	public static void decrept() {
		PreferenceUtil.getInstance().restore();
	}

	static Properties read(String folderName) {
		Properties p = new Properties();
		File file = new File(getIniFileDir(folderName), INI_NAME);
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return p;
	}

	static void write(String folderName, Map<String, ?> values) {
		Properties p = new Properties();
		for (Map.Entry<String, ?> e : values.entrySet()) {
			p.setProperty(e.getKey(), String.valueOf(e.getValue()));
		}
		try {
			OutputStream out = new FileOutputStream(new File(getIniFileDir(folderName), INI_NAME));
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
