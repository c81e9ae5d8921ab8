/*
 * Callbacks from EasyPluginCenter: a start and then a completion for each retrieve, and only a
 * completion for each update.
 */
package com.easy.platform.business;

import com.easy.platform.model.EasyPluginProxy;

import java.util.ArrayList;

/**
 * Hears of EasyPluginCenter's loads. Asynchronous loads report on the main thread; a failed load
 * reports success false with a null list.
 */
public interface EasyPluginServiceListener {
	void onLoadPluginListStart();

	/**
	 * Also called from retrievePluginList, on the caller's thread.
	 */
	void onLoadPluginListCompleted(boolean success, ArrayList<EasyPluginProxy> pluginListProxy);

	void onLoadPluginListCanceled();

	void onUpdatePluginListCompleted(boolean success, ArrayList<EasyPluginProxy> pluginListProxy);

	void onDownloadIconStart();

	void onDownloadIconCompleted();
}
