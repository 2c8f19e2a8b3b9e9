package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * This interface mimics JRE {@link java.awt.SplashScreen} functionality.
 * Implementations either use the JRE splash screen or a splash window.
 */
public interface JSplashScreen {

	void setSplashText(SplashScreenData data);

	/**
	 * Convenience form that bundles its arguments into one SplashScreenData.
	 */
	void setSplashText(String message, Rectangle licRect, Font font, Color fontClr);

	void setStatusLocation(int statusX, int statusY);

	void setStatusText(String msg);

	void stop();

	void refresh();

	/**
	 * Paints a solid rectangle onto the splash.
	 */
	void fill(Rectangle rc, Color clr);

}
