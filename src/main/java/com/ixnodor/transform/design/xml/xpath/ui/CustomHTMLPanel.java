/*
 * Adds helpers to the HTML panel that look up a DOM node's rendered rectangle in the inherited
 * block panel and scroll it into view. Both helpers do nothing, or return null, while that block
 * panel field is null.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import java.awt.Rectangle;

import org.lobobrowser.html.gui.HtmlBlockPanel;
import org.lobobrowser.html.gui.HtmlPanel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CustomHTMLPanel extends HtmlPanel {

	public CustomHTMLPanel() {
		super();
	}

	/**
	 * Returns the node's bounds, or null when there is no block panel or no bounds are reported
	 * for the node.
	 */
	public Rectangle getNodeBounds(Node node) {
		HtmlBlockPanel htmlBlock = this.htmlBlockPanel;
		if (htmlBlock != null) {
			Rectangle bounds = htmlBlock.getNodeBounds(node, true);
			return bounds;
		}
		return null;
	}
	
	public void scrollTo(Node node) {
		HtmlBlockPanel htmlBlock = this.htmlBlockPanel;
		if (htmlBlock != null) {
			Rectangle bounds = htmlBlock.getNodeBounds(node, true);
			if (bounds == null || bounds.getHeight() == 0) {
				Rectangle newBounds = new Rectangle();
				NodeList childNodes = node.getChildNodes();
				for (int i=0; i < childNodes.getLength(); i++)
				{
					Node child = childNodes.item(i);
					Rectangle childbounds = htmlBlock.getNodeBounds(child, true);
					if (childbounds != null && childbounds.getHeight() != 0) {
						if (newBounds == null) {
							newBounds = childbounds;
						} else {
							newBounds = newBounds.union(childbounds);
						}
					}
				}
				
			}
			// Scrolling only happens when the node itself reported bounds; a null result leaves
			// the view where it is.
			if (bounds != null) {
				scrollTo(bounds, true, true);
			}
		}
	}
}
