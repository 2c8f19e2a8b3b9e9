/*
 * Dockable vertical "Output" pane that holds an XPathWindow for the given viewer under the "XPath"
 * name.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.DockablePanel;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Dimension;
import javax.swing.SwingConstants;

public class HTMLOutputPanel extends DockablePanel {

	public static final String XPATH = "XPath";

	XPathWindow xPathWindow;
	
	public HTMLOutputPanel(final HTMLViewer htmlViewer) {
		super("Output", SwingConstants.VERTICAL);
		xPathWindow = new XPathWindow(htmlViewer);
		HelpManager.setHelpIdString(xPathWindow, "Document Viewer-XPath Pane");
		addComponent(XPATH, "alt 3" ,xPathWindow);
		// Preferred size of 200 by 200 pixels.
		setPreferredSize(new Dimension(200, 200));
	}

}
