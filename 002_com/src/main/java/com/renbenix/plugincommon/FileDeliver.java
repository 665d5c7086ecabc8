package com.renbenix.plugincommon;

/**
 * 下载结果: 下载的地址和得到的内容(如 Bitmap).
 */
public class FileDeliver {
	private String url;
	private Object file;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Object getFile() {
		return file;
	}

	public void setFile(Object file) {
		this.file = file;
	}
}
