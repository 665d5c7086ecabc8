package com.velladex.udp;

/**
 * Velladex 推送客户端回调：连接结果、错误（1 启动服务失败，2 连接调用失败，3 地址或套接字错误）及收到的数据包。
 */
public interface ActionListener {
	void onSuccess(int action);

	void onError(int action, Exception e);

	void onMessage(byte[] msg);
}
