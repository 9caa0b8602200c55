package com.ss.fire.Interface;

/**
 * The game's listener for ad results; the game hands it in through AdManager.SetAdCallBack.
 */
public interface IADCallBack
{
	void onOpenResult(boolean success, String adName);

	void onClose(String adName);

	void onClicked(String adName);
}
