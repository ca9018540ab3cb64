package com.garvilia.util;

import java.awt.Color;

/**
 * A component that keeps colours of its own when a window's colours are spread over its
 * controls (WINMGR.ChangeColors).
 */
public interface SELFCOLOREDI
{
	/**
	 * The foreground and background to use (either may be null to keep the current one).
	 */
	Color[] GetColors(Object callingContainer);
}
