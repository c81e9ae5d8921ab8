/*
 * Single-method callback that takes the new plug state as a boolean.
 */
package com.calvetec.savior.listener;

public interface PowerPlugListener {

	/**
	 * 充电器插入状态接收监听器
	 * 
	 * @param isPlugin
	 */
	public void onPowerPluginStateChanged(boolean isPlugin);
}
