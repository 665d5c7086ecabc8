/*
 * Adds up the byte size of a file, or of every file under a directory by recursing into
 * subdirectories. getFileSize picks the branch with isDirectory, and any exception thrown below it
 * is logged and leaves the result at 0. A path that does not exist is not a directory, so it goes
 * to getSingleFileSize, which creates an empty file there and reports 0.
 */
package com.renbenix.plugin.substitute.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileSizeCalculator {
	/** 
	 * Description 根据指定的文件或文件夹获取总大小 
	 * @param path 文件或文件夹路径
	 * @return 总大小, 失败时为0
	 */  
	public static long getFileSize(String path) {  
		File file = new File(path);
		long size = 0;  
		try {  
			//获取文件大小
			if (file.isDirectory()) {  
				size = getDirectorySize(file);  
			} else { 
				size = getSingleFileSize(file);  
			}  
		} catch (Exception e) {  
			e.printStackTrace();  
			Log.e("sub","获取失败!");
		}  
		return size;  
	}  

	/** 
	 *获取指定文件大小, 文件不存在时创建空文件
	 * @param file 文件
	 * @return 文件大小
	 */  
	private static long getSingleFileSize(File file) {
		Log.e("sub","getsize0");
		long size = 0;  
		try {  
			if (file.exists()) {  
				Log.e("sub","getsize1");
				FileInputStream fis = null;  
				// Opening the stream makes an unreadable file raise an IOException here; it is
				// caught below and the size stays 0.
				fis = new FileInputStream(file);  
				// The size comes from the file's length.
				size = file.length();
				fis.close();
				Log.e("sub","getsize2="+size);

			} else { 
				file.createNewFile();
				Log.e("sub","getsize3");
				Log.e("sub", "文件不存在!");  
			}  
		} catch (IOException e) { 
			e.printStackTrace();
			Log.e("sub","getsize4");

		}  
		return size;  
	}  

	/** 
	 * 	获取指定文件夹下所有文件大小
	 * @param file 文件夹
	 * @return 总大小
	 */  
	private static long getDirectorySize(File file) {  
		long size = 0;  
		// listFiles returns null when the directory cannot be listed. The NullPointerException
		// that follows reaches getFileSize, which then returns 0 for the whole path.
		File[] fileList = file.listFiles();  
		for (int i = 0; i < fileList.length; i++) {  
			if (fileList[i].isDirectory()) {  
				size = size + getDirectorySize(fileList[i]);  
			} else {  
				size = size + getSingleFileSize(fileList[i]);  
			}  
		}  

		return size;  
	} 
}
