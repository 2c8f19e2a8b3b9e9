/*
 * Mouse adapter that keeps a reference to its designer panel and overrides no handlers.
 */
package com.ixnodor.transform.design.ui;

import java.awt.event.MouseAdapter;

class DesignerPanelMouseListener extends MouseAdapter{
	final DesignerPanel designerPanel;
	
	DesignerPanelMouseListener(DesignerPanel panel) {
		this.designerPanel = panel;
	}

}
