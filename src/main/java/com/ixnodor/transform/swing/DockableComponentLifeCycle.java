/*
 * Declares two void callbacks: one receives a visibility flag, one takes nothing.
 */
package com.ixnodor.transform.swing;

public interface DockableComponentLifeCycle {

	void onVisible(boolean visible);

	void onDispose();
}
