/*
 * Pairs one submitted string with an infoType code that says how to read it.
 */
package com.renbenix.plugin.substitute.entity;

public class QRSubmitInfo {
	String QRCodeContent;			//二维码内容(payResponse_mch)
	int infoType;					//0 RAW交易数据 1 交易的二维码数据(**) 2 要验证的UID
	
	public QRSubmitInfo() {
	}

	public int getInfoType() {
		return infoType;
	}

	public String getQRCodeContent() {
		return QRCodeContent;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	/**
	 * The parameter differs from the field only in case, so the assignment needs no this.
	 */
	public void setQRCodeContent(String qRCodeContent) {
		QRCodeContent = qRCodeContent;
	}
}
