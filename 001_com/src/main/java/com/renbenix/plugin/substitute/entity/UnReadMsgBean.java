package com.renbenix.plugin.substitute.entity;

/**
 * 商家消息对象
 */
public class UnReadMsgBean {
	
	/**
	 * 商家ID
	 */
	private long friendId;
	
	/**
	 * 未读消息数量
	 */
	private int num = 0;

	/**
	 * 获取商家ID
	 * @return 商家ID
	 */
	public long getFriendId() {
		return friendId;
	}

	/**
	 * 获取未读消息数量
	 * @return 未读消息数量
	 */
	public int getNum() {
		// num starts at 0, so a bean that was never updated reports no unread messages.
		return num;
	}

	/**
	 * 设置商家ID
	 * @param friendId 商家ID
	 */
	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	/**
	 * 设置未读消息数量
	 * @param num 未读消息数量
	 */
	public void setNum(int num) {
		this.num = num;
	}
	
}
