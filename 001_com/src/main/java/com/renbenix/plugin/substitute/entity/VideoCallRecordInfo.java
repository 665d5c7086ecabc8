package com.renbenix.plugin.substitute.entity;

import java.util.Date;

/**
 * 视频通话记录的实体类
 *
 */
public class VideoCallRecordInfo {

	/**种子ID*/
	private long id;
	
	/**视频的url地址*/
	private String record_file_url;
	/**通话时长*/
	private long call_duration;
	/**通话类型*/
	private int call_type;
	/**上传时间*/
	private Date upload_time;
	/**通话开始时间*/
	private String call_start_time;
	/**通话描述*/
    private String call_details;
   /**主叫方姓名*/
	private String caller_name;
	/**service_provider_flag描述*/
	private int service_provider_flag;
    /**上传视频文件人的姓名*/
	private String uploader_name;
	/**被叫方ID*/
	private long called_id;
	/**被叫方姓名*/
	private String called_name;
	/**caller_flag描述*/
	private String caller_flag;
	/**uploader_flag描述*/
	private String uploader_flag;
	/**被叫方身份*/
	private Integer called_type;
	/**主叫方身份*/
	private Integer caller_type;
	/**上传视频文件人的ID*/
	private long uploader_id;
	/**主叫方ID*/
	private long caller_id;
	/**上传视频文件人的身份*/
	private Integer uploader_type;
	/**通话备注*/
	private String call_note;
	/**called_flag*/
	private String called_flag;
	
	/**
	 * @return 	种子ID
	 */
	public long getId() {
		// The ids are primitive longs and default to 0. The caller, called and uploader types are
		// Integers and may be null.
		return id;
	}
	/**
	 * @return 	视频的url地址
	 */
	public String getRecord_file_url() {
		return record_file_url;
	}
	/**
	 * @return 	通话时长
	 */
	public long getCall_duration() {
		// call_duration is a plain long. No unit is fixed by this class.
		return call_duration;
	}
	/**
	 * @return 	通话类型
	 */
	public int getCall_type() {
		return call_type;
	}
	/**
	 * @return 	上传时间
	 */
	public Date getUpload_time() {
		// upload_time is a Date, while call_start_time below is a String that is stored without
		// parsing. The two are not kept in step.
		return upload_time;
	}
	/**
	 * @return 	通话开始时间
	 */
	public String getCall_start_time() {
		return call_start_time;
	}
	/**
	 * @return 	通话描述
	 */
	public String getCall_details() {
		return call_details;
	}
	/**
	 * @return 	主叫方姓名
	 */
	public String getCaller_name() {
		return caller_name;
	}
	/**
	 * @return 	service_provider_flag描述
	 */
	public int getService_provider_flag() {
		// service_provider_flag is an int, but caller_flag, called_flag and uploader_flag are
		// strings. Compare each with values of its own type.
		return service_provider_flag;
	}
	/**
	 * @return 	上传视频文件人的姓名
	 */
	public String getUploader_name() {
		return uploader_name;
	}
	/**
	 * @return 	被叫方ID
	 */
	public long getCalled_id() {
		return called_id;
	}
	/**
	 * @return 	被叫方姓名
	 */
	public String getCalled_name() {
		return called_name;
	}
	/**
	 * @return 	caller_flag描述
	 */
	public String getCaller_flag() {
		return caller_flag;
	}
	/**
	 * @return 	uploader_flag描述
	 */
	public String getUploader_flag() {
		return uploader_flag;
	}
	/**
	 * @return 	被叫方身份
	 */
	public Integer getCalled_type() {
		// The Integer types may be null, so unboxing them into int throws if they were never set.
		return called_type;
	}
	/**
	 * @return 	主叫方身份
	 */
	public Integer getCaller_type() {
		return caller_type;
	}
	/**
	 * @return 	上传视频文件人的ID
	 */
	public long getUploader_id() {
		// The uploader is tracked separately from the caller and the called party. Its id, name,
		// type and flag are set on their own and need not match either side.
		return uploader_id;
	}
	/**
	 * @return 	主叫方ID
	 */
	public long getCaller_id() {
		return caller_id;
	}
	/**
	 * @return 	上传视频文件人的身份
	 */
	public Integer getUploader_type() {
		return uploader_type;
	}
	
	/**
	 * 
	 * @Description:获取called_flag的值
	 * @return called_flag
	 * @Return: String
	 *
	 */
	public String getCalled_flag() {
		return called_flag;
	}
	
	/**
	 * @param 	id 种子ID
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param 	record_file_url 视频的url地址
	 */
	public void setRecord_file_url(String record_file_url) {
		this.record_file_url = record_file_url;
	}
	/**
	 * @param 	call_duration 通话时长
	 */
	public void setCall_duration(long call_duration) {
		this.call_duration = call_duration;
	}
	/**
	 * @param 	call_type 通话类型
	 */
	public void setCall_type(int call_type) {
		this.call_type = call_type;
	}
	/**
	 * @param 	upload_time 上传时间
	 */
	public void setUpload_time(Date upload_time) {
		this.upload_time = upload_time;
	}
	/**
	 * @param 	call_start_time 通话开始时间
	 */
	public void setCall_start_time(String call_start_time) {
		this.call_start_time = call_start_time;
	}
	/**
	 * @param 	call_details 通话描述
	 */
	public void setCall_details(String call_details) {
		this.call_details = call_details;
	}
	/**
	 * @param 	caller_name 主叫方姓名
	 */
	public void setCaller_name(String caller_name) {
		this.caller_name = caller_name;
	}
	/**
	 * @param 	service_provider_flag service_provider_flag描述
	 */
	public void setService_provider_flag(int service_provider_flag) {
		this.service_provider_flag = service_provider_flag;
	}
	/**
	 * @param 	uploader_name 上传视频文件人的姓名
	 */
	public void setUploader_name(String uploader_name) {
		this.uploader_name = uploader_name;
	}
	/**
	 * @param 	called_id 被叫方ID
	 */
	public void setCalled_id(long called_id) {
		this.called_id = called_id;
	}
	/**
	 * @param 	called_name 被叫方姓名
	 */
	public void setCalled_name(String called_name) {
		this.called_name = called_name;
	}
	/**
	 * @param 	caller_flag caller_flag描述
	 */
	public void setCaller_flag(String caller_flag) {
		this.caller_flag = caller_flag;
	}
	/**
	 * @param 	uploader_flag uploader_flag描述
	 */
	public void setUploader_flag(String uploader_flag) {
		this.uploader_flag = uploader_flag;
	}
	/**
	 * @param 	called_type 被叫方身份
	 */
	public void setCalled_type(Integer called_type) {
		this.called_type = called_type;
	}
	/**
	 * @param 	caller_type 主叫方身份
	 */
	public void setCaller_type(Integer caller_type) {
		this.caller_type = caller_type;
	}
	/**
	 * @param 	uploader_id 上传视频文件人的ID
	 */
	public void setUploader_id(long uploader_id) {
		this.uploader_id = uploader_id;
	}
	/**
	 * @param 	caller_id 主叫方ID
	 */
	public void setCaller_id(long caller_id) {
		this.caller_id = caller_id;
	}
	/**
	 * @param 	uploader_type 上传视频文件人的身份
	 */
	public void setUploader_type(Integer uploader_type) {
		this.uploader_type = uploader_type;
	}
	/**
	 * 
	 * @Description: 设置通话备注
	 * @param call_note 通话备注
	 * @Return: void
	 *
	 */
	public void setCall_note(String call_note) {
		this.call_note = call_note;
	}
	/**
	 * 
	 * @Description:获取通话备注
	 * @return 通话备注
	 * @Return: String
	 *
	 */
	public String getCall_note() {
		// call_note is separate from call_details. Setting one leaves the other unchanged.
		return call_note;
	}
	/**
	 * 
	 * @Description:设置called_flag的值
	 * @param called_flag called_flag
	 * @Return: void
	 *
	 */
	public void setCalled_flag(String called_flag) {
		this.called_flag = called_flag;
	}
	
	
}
