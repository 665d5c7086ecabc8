/*
 * Names an order by order_id plus an updateType that is meant to hold one of the two constants,
 * although setUpdateType accepts any int without checking.
 */
package com.renbenix.plugin.substitute.entity;

public class UpdateOrderStatus {
	/** 更新类型: 开始服务*/
	public static final int UPDATE_TYPE_SERVICE_START = 1;
	/** 更新类型: 接受派发的订单*/
	public static final int UPDATE_TYPE_ACCEPT_DISPATCHED_ORDER = 2;
	/**	订单 id*/
	long order_id;
	int updateType;
	
	public long getOrder_id() {
		return order_id;
	}
	public int getUpdateType() {
		return updateType;
	}
	public void setOrder_id(long order_id) {
		this.order_id = order_id;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	
}
