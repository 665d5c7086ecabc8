/*
 * Builds the notification text for an order status change: it picks a format string by the
 * receiving client type and the order status, then runs String.format with the sender name as the
 * only argument. All format strings are read from resources once, when the class is first
 * initialized.
 */
package com.renbenix.plugin.substitute.common;

import com.face2face.R;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;

public class OrderStatusChangeMessageUtil {
	public static final int TYPE_DEVICE_CLIENT = 1;
	public static final int TYPE_CHILD_CLIENT = 2;
	public static final int TYPE_WEB_CLIENT = 3;
	public static final int TYPE_SERVICE_STAFF_CLIENT = 4;
	static final String newOrderFormatString = ResourceStrings.getString(R.string.newOrderFormatString);
	static final String assignOrderFormatString = ResourceStrings.getString(R.string.assignOrderFormatString);
	static final String cancelOrderFormatString = ResourceStrings.getString(R.string.cancelOrderFormatString);
	static final String completeOrderFormatString = ResourceStrings.getString(R.string.completeOrderFormatString);
	static final String assignOrderFormatStringForServiceStaff = ResourceStrings.getString(R.string.assignOrderFormatStringForServiceStaff);
	static final String cancelOrderFormatStringForServiceStaff = ResourceStrings.getString(R.string.cancelOrderFormatStringForServiceStaff);
	static final String defaultOrderFormatString = ResourceStrings.getString(R.string.defaultOrderFormatString);
	static final String phonePrefix = ResourceStrings.getString(R.string.phonePrefix);
	
	/**
	 * Returns "" when a service staff client (4) on a channel other than 1 gets a status outside
	 * 1–4. In every other case, an unmatched status or client type falls back to
	 * defaultOrderFormatString.
	 */
	public static String getNotificationMesage(int clientType, int status, String senderName, int channelType){
		String format = defaultOrderFormatString;
		// The literal 4 equals TYPE_SERVICE_STAFF_CLIENT, so on channel 1 staff get the general
		// formats here. For example, clientType 4, channelType 1 and status 2 yield
		// assignOrderFormatString, not the staff-specific one.
		if(clientType == TYPE_DEVICE_CLIENT || clientType == TYPE_CHILD_CLIENT || (channelType == 1 && clientType == 4)){
			if(status == PlugInC2SApi.ORDER_STATUS_NEW){
				format = newOrderFormatString;
			}else if(status == PlugInC2SApi.ORDER_STATUS_ASSIGNED){
				format = assignOrderFormatString;
			}else  if(status == PlugInC2SApi.ORDER_STATUS_COMPLETED){
				format = completeOrderFormatString;
			}else if(status == PlugInC2SApi.ORDER_STATUS_CANCELLED){
				format = cancelOrderFormatString;
			}
			// phonePrefix is joined to the format before formatting, so it is treated as part of
			// the format pattern itself.
			if(clientType == TYPE_CHILD_CLIENT)
				return String.format(phonePrefix + format, senderName);
			else
				return String.format(format, senderName);
		}
		else if(clientType == TYPE_SERVICE_STAFF_CLIENT){
			String messageString = "";
			if(status == PlugInC2SApi.ORDER_STATUS_NEW){
				messageString = newOrderFormatString;
			}else if(status == PlugInC2SApi.ORDER_STATUS_ASSIGNED){
				messageString = assignOrderFormatStringForServiceStaff;
			}else  if(status == PlugInC2SApi.ORDER_STATUS_COMPLETED){
				messageString = completeOrderFormatString;
			}else if(status == PlugInC2SApi.ORDER_STATUS_CANCELLED){
				messageString = cancelOrderFormatStringForServiceStaff;
			}

			return String.format(messageString, senderName);
		}
		// Reached for the web client type (3) and any unknown type, always with the default format
		// whatever the status.
		return String.format(format, senderName);

	}

}
