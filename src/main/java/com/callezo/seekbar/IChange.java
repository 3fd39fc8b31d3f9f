package com.callezo.seekbar;

/**
 * 接口方法，用于传递进度值
 * 
 */
public interface IChange {
	/**
	 * 改变值的方法
	 * @param num 进度值
	 */
	void change(int num);

}
