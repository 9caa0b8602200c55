package com.ss.lib_ads;

/**
 * Stand-in for the ad SDK's result callback.
 */
public interface IActionCallBack
{
	void callback(boolean result);
}
