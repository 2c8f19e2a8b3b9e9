/*
 * Dockable horizontal pane that wraps one DOMPanel, registered under the "Tree" name, and exposes
 * it through getDomPanel.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.DockablePanel;
import com.ixnodor.transform.swing.help.HelpManager;
import javax.swing.SwingConstants;

public class HTMLDOMPanel extends DockablePanel {

	public static final String TREE = "Tree";

	DOMPanel domPanel;

	/**
	 * Package-private; the DOMPanel shares the viewer and field manager given here.
	 */
	HTMLDOMPanel(final HTMLViewer htmlViewer, FieldManager fieldManager) {
		super(TREE, SwingConstants.HORIZONTAL);
		HelpManager.setHelpIdString(this, "Document Viewer-Tree Pane");
		domPanel = new DOMPanel(htmlViewer, fieldManager);
		addComponent(TREE, "alt 1", domPanel);

	}

	public DOMPanel getDomPanel() {
		return this.domPanel;
	}
}
