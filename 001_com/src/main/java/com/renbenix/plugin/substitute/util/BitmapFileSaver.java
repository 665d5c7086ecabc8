/*
 * Writes a Bitmap as a JPEG file and returns the file's absolute path, or null when the host's
 * main Activity is missing, the bitmap is null or the write fails. When external storage is
 * mounted, the folder is the app folder there, with photofile or tem picked by isPhotoFile.
 * Otherwise the folder sits under the Activity's internal files directory. Missing directories are
 * created before the write.
 */
package com.renbenix.plugin.substitute.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileSaver {

	/**
	 * 
	 * @Description:将内存中的图片转换为文件缓存到本地
	 * @param bitMap 要保存的图片
	 * @param fileurl 取其最后一段作为文件名
	 * @param isPhotoFile 是否保存到photofile目录
	 * @Return: String 保存后的绝对路径, 失败时为null
	 *
	 */
	public static String saveBitmap(Bitmap bitMap,String fileurl,boolean isPhotoFile) 
	{
		// The host's main Activity is looked up in the host's global map under "main_that".
		// Without it the method returns null before touching the disk, even when external storage
		// would have been used.
		Activity mainActivity = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that"); //得到宿主的主Activity
		if(mainActivity==null)
		{
			return null;
		}
		if(bitMap==null)
		{
			return null;
		}
		//存储的图片路径
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if(isPhotoFile)
			{
				file = new File(Environment.getExternalStorageDirectory(),"/"+ CommonUtils.getAppParentFileName()+"/photofile");
			}else 
			{
				file = new File(Environment.getExternalStorageDirectory(), "/"+ CommonUtils.getAppParentFileName()+"/tem");
			}
			if(!file.exists())
			{
				//创建所有必须的父目录
				file.mkdirs();
			}

		}else 
		{
			if(isPhotoFile)
			{
				file = new File(mainActivity.getFilesDir().getAbsolutePath(), "/"+ CommonUtils.getAppParentFileName()+"/photofile");
			}else 
			{
				file = new File(mainActivity.getFilesDir().getAbsolutePath(), "/"+ CommonUtils.getAppParentFileName()+"/photofile");
			}
			if(!file.exists())
			{
				//创建所有必须的父目录
				file.mkdirs();
			}
		}
		// The file is named after the last segment of fileurl: a/b/c.jpg gives c.jpg, a name
		// without '/' (a server path with '/' turned into '_') is kept whole.
		File f = new File(file, fileurl.substring(fileurl.lastIndexOf("/") + 1));

		if(!f.exists())	//文件不存在时创建其父目录
		{
			f.getParentFile().mkdirs();
		}

		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
			try {
				// Quality 100 is the highest JPEG setting, and the bytes are JPEG whatever
				// extension the name taken from fileurl carries.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws. The
				// exception then reaches the catches below, and the method returns null.
				bos.close();
			}
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
