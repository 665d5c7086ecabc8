/*
 * Builds local file paths from a remote path or url without creating the file itself. Each method
 * uses external storage when it is mounted, and otherwise the host application's internal files
 * directory. It then appends a subdirectory and the last segment of the given string.
 * getAppFilePath also creates its directory when it is missing.
 */
package com.renbenix.plugin.substitute.util;

import android.content.Context;
import android.os.Environment;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.io.File;

public class FilePathResolver {
    public static synchronized String getDownloadCachePath(String downLoadFilePath)
    {
        String fileDirectory ="";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            fileDirectory = Environment.getExternalStorageDirectory()+"/download_cache";
        }else
        {
        	Context context = HostInterfaceManager.
	        		getHostApplicationItf().getApplication();
            fileDirectory =context.getFilesDir().getAbsolutePath()+"/download_cache";
        }
        String filePath = fileDirectory+downLoadFilePath.substring(downLoadFilePath.lastIndexOf("/"), downLoadFilePath.length());
        return filePath;
    }

    public static String getPathInDirectory(String downLoadFilePath,String path)
    {
        String fileDirectory ="";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // path is joined exactly as given, so it needs its own leading '/'. For example,
            // "/video" with "x/a.mp4" yields <root>/video/a.mp4.
            fileDirectory = Environment.getExternalStorageDirectory()+path;
        }else
        {
            Context context = HostInterfaceManager.
	        		getHostApplicationItf().getApplication();
            fileDirectory =context.getFilesDir().getAbsolutePath()+path;
        }
        // The same last-segment rule as in getDownloadCachePath applies here, including the
        // exception when downLoadFilePath has no '/'.
        String filePath = fileDirectory+downLoadFilePath.substring(downLoadFilePath.lastIndexOf("/"), downLoadFilePath.length());
        return filePath;
    }

    public static synchronized String getAppFilePath(String url,boolean isPhotoFile)
    {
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
			Context context = HostInterfaceManager.
	        		getHostApplicationItf().getApplication();
			file = new File(context.getFilesDir().getAbsolutePath(), "/"+ CommonUtils.getAppParentFileName()+"/photofile");
			if(!file.exists())
			{
				//创建所有必须的父目录
				file.mkdirs();
			}
		}
        // The file is named after the last segment of url; a url without '/' is kept whole.
        String filePath = file + "/" + url.substring(url.lastIndexOf("/") + 1);

		// Only the directory is created here, so the file at the returned path may not exist yet.
		return filePath;
    }


}
