/*
 * Downloads images from the host's image server into a download cache folder and checks for a
 * cached copy on disk by file name.
 */
package com.renbenix.plugin.substitute.download;

import android.os.Handler;

import com.renbenix.plugin.substitute.util.FilePathResolver;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.io.File;

public class ImageCache {

	public void downloadToCache(String url, Handler handler)
	{
		String real_url="http://"+ HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()+url;
		HostInterfaceManager.getHostNetItf().downloadFile(real_url,"download_cache",handler);
	}
	public boolean isCached(String fileName)
	{
		return (new File(FilePathResolver
				.getDownloadCachePath(fileName))).exists();
	}
	public ImageCache(Handler h,int maxSize)
	{
	}
}
