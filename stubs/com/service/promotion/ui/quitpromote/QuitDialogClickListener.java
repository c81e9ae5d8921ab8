package com.service.promotion.ui.quitpromote;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) quit dialog listener: one call per
 * button of NormalQuitDialog.
 */
public interface QuitDialogClickListener {
	void onRightBtnClick();

	void onMiddleReserveClick();

	void onLeftBtnClick();

	void onCenterAdsReserveClick();
}
