/*
 * Swing action bound to a designer panel; its constructor sets the title and the "Arranging Nodes"
 * help id.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;

class ArrangeNodesAction extends ExtendedAction{
	
	final DesignerPanel designerPanel;
	
	ArrangeNodesAction(DesignerPanel panel, String title) {
		super(title);
		this.designerPanel = panel;
		setHelpId("Arranging Nodes");
	}

	public void actionPerformed(ActionEvent event) {
	}

}
