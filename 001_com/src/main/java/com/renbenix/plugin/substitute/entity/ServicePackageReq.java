package com.renbenix.plugin.substitute.entity;

/**
 * Unset ids and service_provider_flag default to 0 and the name defaults to null, so a 0 here
 * cannot be told apart from a value that was never set.
 */
public class ServicePackageReq extends PageReqBase {

	/**种子ID*/
	private long id;
	
	/**商家ID*/
	private long ppl_id;
	/**服务套餐包名称*/
	private String service_package_name;
	/**套餐包标记*/
	private int service_provider_flag;
	/**
	 * @return 	种子ID
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return 	商家ID
	 */
	public long getPpl_id() {
		return ppl_id;
	}
	/**
	 * @return 	服务套餐包名称
	 */
	public String getService_package_name() {
		return service_package_name;
	}
	/**
	 * @return 	套餐包标记
	 */
	public int getService_provider_flag() {
		return service_provider_flag;
	}
	/**
	 * @param 	id 种子ID
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param 	ppl_id 商家ID
	 */
	public void setPpl_id(long ppl_id) {
		this.ppl_id = ppl_id;
	}
	/**
	 * @param 	service_package_name 服务套餐包名称
	 */
	public void setService_package_name(String service_package_name) {
		this.service_package_name = service_package_name;
	}
	/**
	 * @param 	service_provider_flag 套餐包标记
	 */
	public void setService_provider_flag(int service_provider_flag) {
		this.service_provider_flag = service_provider_flag;
	}
	
}
