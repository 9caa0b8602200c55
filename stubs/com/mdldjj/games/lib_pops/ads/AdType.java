package com.mdldjj.games.lib_pops.ads;

/**
 * Stand-in for the pop-ad library's ad types: only the one this plug-in asks for.
 */
public enum AdType
{
	AD_TYPE_NATIVE
}
