/*
 * Callbacks for screen on, off and unlocked, plus int codes 0 to 2 naming those three states.
 */
package com.calvetec.savior.listener;

public interface ScreenActionListener {
	public static final int SCREEN_STATE_ON = 0;
	public static final int SCREEN_STATE_OFF = 1;
	public static final int SCREEN_STATE_UNLOCKED = 2;

	public void onScreenOn();

	public void onScreenOff();

	public void onScreenUnlocked();
}
