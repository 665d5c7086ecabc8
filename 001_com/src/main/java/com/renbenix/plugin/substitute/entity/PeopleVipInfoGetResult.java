/*
 * Carries the result of a VIP lookup as a balance, a due time held as text and a status code.
 */
package com.renbenix.plugin.substitute.entity;

/**
 * 获取VIP信息结果
 *
 */
public class PeopleVipInfoGetResult {

	//***   静态常量定义
	static final int VIP_STATUS_NO=1;
	static final int VIP_STATUS_YES=2;
	
	//***   字段定义
	double balance;
	String vip_due_time;
	/**
	 * Starts at VIP_STATUS_NO, so a status that is never set reads as 1. The setter accepts any
	 * int, not only 1 or 2.
	 */
	int vip_status=VIP_STATUS_NO;
	
	//***   公用方法定义
	public double getBalance() {
		return balance;
	}
	public String getVip_due_time() {
		return vip_due_time;
	}
	public int getVip_status() {
		return vip_status;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}	
	public void setVip_due_time(String vip_due_time) {
		this.vip_due_time = vip_due_time;
	}
	public void setVip_status(int vip_status) {
		this.vip_status = vip_status;
	}


}
