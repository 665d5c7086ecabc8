package com.renbenix.plugin.substitute.entity;

import java.util.Date;

/**
 * One purchase of a service package. amount is the face value before reductions and actual_amount
 * is what was collected. For example, 100.0 and 80.0 mean 20.0 was waived.
 */
public class ServicePackagePurchaseRecordInfo {
	/**	种子 id*/
	private long id;
	/**	业务员 id*/
	private long ppl_id;
	/**	套餐包 id*/
	private long service_package_id;
	/**	套餐包名称*/
	private String service_package_name;
	/**	购买日期*/
	private Date purchase_date;
	/**	套餐包总面额(减免之前)*/
	private Double amount;
	/**	套餐包实收金额*/
	private Double actual_amount;
	/**	购买套餐包后的完成状态*/
	private Integer complete_status;
	/**
	 * @return 	种子 id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return 	业务员 id
	 */
	public long getPpl_id() {
		return ppl_id;
	}
	/**
	 * @return 	套餐包 id
	 */
	public long getService_package_id() {
		return service_package_id;
	}
	/**
	 * @return 	套餐包名称
	 */
	public String getService_package_name() {
		return service_package_name;
	}
	/**
	 * @return 	购买日期
	 */
	public Date getPurchase_date() {
		return purchase_date;
	}
	/**
	 * @return 	套餐包总面额(减免之前)
	 */
	public Double getAmount() {
		// This is a Double rather than a double, so an unset amount reads as null. Check for null
		// before unboxing or doing arithmetic.
		return amount;
	}
	/**
	 * @return 	套餐包实收金额
	 */
	public Double getActual_amount() {
		return actual_amount;
	}
	/**
	 * @return 	购买套餐包后的完成状态
	 */
	public Integer getComplete_status() {
		// complete_status is an Integer and may be null. This class does not define its values.
		return complete_status;
	}
	/**
	 * @param 	id 种子 id
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param 	ppl_id 业务员 id
	 */
	public void setPpl_id(long ppl_id) {
		this.ppl_id = ppl_id;
	}
	/**
	 * @param 	service_package_id 套餐包 id
	 */
	public void setService_package_id(long service_package_id) {
		this.service_package_id = service_package_id;
	}
	/**
	 * @param 	service_package_name 套餐包名称
	 */
	public void setService_package_name(String service_package_name) {
		this.service_package_name = service_package_name;
	}
	/**
	 * @param 	purchase_date 购买日期
	 */
	public void setPurchase_date(Date purchase_date) {
		this.purchase_date = purchase_date;
	}
	/**
	 * @param 	amount 套餐包总面额(减免之前)
	 */
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	/**
	 * @param 	actual_amount 套餐包实收金额
	 */
	public void setActual_amount(Double actual_amount) {
		this.actual_amount = actual_amount;
	}
	/**
	 * @param 	complete_status 购买套餐包后的完成状态
	 */
	public void setComplete_status(Integer complete_status) {
		this.complete_status = complete_status;
	}
	
}
