package com.renbenix.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具.
 */
public class FileUtils {
	/** 把 assets 中的文件复制到 destPath, 需要时建立目录 */
	public static void copyAssetFileToFiles(Context context, String assetName, String destPath) throws IOException {
		File dest = new File(destPath);
		dest.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(assetName);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
