package com.renbenix.obtenix.update;

/**
 * 主程序更新检查的回调：没有更新、检查失败或下载失败时继续启动。
 */
public interface IUpdataCallBack {
	void notUpdata();
}
