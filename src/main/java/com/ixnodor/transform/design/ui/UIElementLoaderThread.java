/*
 * Background thread that walks the root's direct children. For each child, it asks the UI manager
 * for the child's element UI and then calls the panel's loadUIElements.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

class UIElementLoaderThread extends Thread {
	
	final DesignerPanel designerPanel;
	private final IDesignElement root;

	UIElementLoaderThread(DesignerPanel panel, IDesignElement root) {
		this.designerPanel = panel;
		this.root = root;
	}

	public void run() {
		
		for (int i=0; i<root.getChildCount(); i++) {
			// Any Throwable from one child is swallowed, so the remaining children are still
			// processed.
			try {
				IDesignElement elm = root.getChild(i);
				if (elm != null) {
					designerPanel.designer.getUIManager().getDesignElementUI(elm);
				}
				designerPanel.loadUIElements(elm);
			} catch(Throwable th) {
				//Ignore
			}
		}
	}
}
