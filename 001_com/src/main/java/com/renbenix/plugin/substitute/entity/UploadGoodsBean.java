/*
 * Pairs a url with an isNet flag, set through either constructor or the setters. toString prints
 * both fields, for example UploadGoodsBean{url='a.jpg', isNet=true}.
 */
package com.renbenix.plugin.substitute.entity;

import java.io.Serializable;

public class UploadGoodsBean implements Serializable {
	private String url;
	/**
	 * isNet is a Boolean, so it can be null, and toString then prints isNet=null.
	 */
	private Boolean isNet;

	public UploadGoodsBean() {
		super();
	}

	public Boolean getIsNet() {
		return isNet;
	}

	public String getUrl() {
		return url;
	}

	public void setIsNet(Boolean isNet) {
		this.isNet = isNet;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "UploadGoodsBean{" +
				"url='" + url + '\'' +
				", isNet=" + isNet +
				'}';
	}

	public UploadGoodsBean(String url, Boolean isNet) {
		this.url = url;
		this.isNet = isNet;
	}

}
