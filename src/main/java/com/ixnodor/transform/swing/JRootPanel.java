/*
 * Implements a root pane that doubles as its own RootPaneContainer, so a window's menus, content
 * and glass pane can be built as one component and placed inside any frame.
 */
package com.ixnodor.transform.swing;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

/**
 * A panel with the structure of a window: a menu bar, a content pane and a glass pane. It lets
 * a window's contents, menus included, be built as a component and placed in any frame.
 */
public class JRootPanel extends JRootPane implements RootPaneContainer {

	public JRootPanel() {
		super();
	}

	/**
	 * The panel is its own root pane; the inherited lookup would ask this container again.
	 */
	@Override
	public JRootPane getRootPane() {
		return this;
	}
}
