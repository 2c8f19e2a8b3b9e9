package com.ixnodor.transform.swing;

import javax.swing.JRootPane;

/**
 * A panel with the structure of a window: a menu bar, a content pane and a glass pane. It lets
 * a window's contents, menus included, be built as a component and placed in any frame.
 */
public class JRootPanel extends JRootPane {

	public JRootPanel() {
		super();
	}
}
