/*
 * Reads a small text file in the QMCoreApi parent folder on external storage and parses its
 * trimmed content as an int flag. A missing file, an I/O error or content that is not a number all
 * return 0. Unmounted storage also returns 0, because it leaves the text empty.
 */
package com.renbenix.plugin.substitute.util;

import android.os.Environment;
import android.util.Log;

import com.obtenix.qmsdk.QMCoreApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MovieFlagReader {

	public static int readMovieFlag(String filename)
	{
		try {
			StringBuilder str = new StringBuilder("");//定义变长字符串
			//如果外部存储已挂载
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				//取得sd卡的路径  
				File sd = Environment.getExternalStorageDirectory();
				String path = sd.getCanonicalPath();
				File file = new File(path+"/"+ QMCoreApi.getParentFileName()+"/"+filename);
				if(!file.exists())
				{
					return 0;
				}
				FileInputStream in = new FileInputStream(file);

				byte[] result = new byte[1024];

				int temp;
				while((temp = in.read(result))>0)
				{
					// Each chunk of up to 1024 bytes is decoded with the platform default charset.
					// For example, content "1\n" trims to "1" and returns 1.
					str.append(new String(result,0,temp));
				}
				in.close();
			}
			Log.e("sub","ismovie="+str.toString());
			return Integer.valueOf(str.toString().trim());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			//内容为空或不是数字时按0处理
			e.printStackTrace();
		}
		return 0;
	}
}
