/*
 * Clears the keyboard focus manager's global focus owner when no showing window has the focus, so
 * that the remembered component no longer keeps its window's objects reachable.
 */
package com.ixnodor.transform.swing;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

/**
 * Lets go of what Swing still holds of closed documents, so that their objects can be freed:
 * the focus owner the focus manager remembers, when no showing window has the focus.
 */
public class SwingCleanuper {

	public static void cleanup() {
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Window focused = focusManager.getFocusedWindow();
		// When a showing window still has the focus, its focus owner stays untouched.
		if (focused == null || !focused.isShowing()) {
			focusManager.clearGlobalFocusOwner();
		}
	}
}
