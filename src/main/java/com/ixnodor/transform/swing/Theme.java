/*
 * Installs the system look and feel and falls back to the cross-platform one. If both fail,
 * whatever look and feel is already installed stays.
 */
package com.ixnodor.transform.swing;

import javax.swing.UIManager;

/**
 * The look of the stand-alone tools: the platform's look and feel, or Java's own where that
 * cannot be had.
 */
public class Theme {

	public static void initLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			try {
				// Reached when the system look and feel cannot be loaded or is not supported.
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			} catch (Exception ignored) {
				// the default look and feel stays
			}
		}
	}
}
