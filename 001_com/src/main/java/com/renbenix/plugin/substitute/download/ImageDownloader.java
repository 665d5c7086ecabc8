/*
 * Downloads an image from the host's image server by path and saves it under the given name with a
 * leading slash.
 */
package com.renbenix.plugin.substitute.download;

import android.os.Handler;

import com.renbenix.plugincommon.HostInterfaceManager;

public class ImageDownloader {
	public void downloadImage(String url,String name, Handler handler)
	{
		String real_url="http://"+HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()+url;
		HostInterfaceManager.getHostNetItf().downloadFile(real_url,"/"+name,handler);
	}

}
