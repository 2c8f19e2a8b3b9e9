/*
 * Menu action that asks the JVM to run garbage collection.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;

class GarbageCollectAction extends ExtendedAction {
	
	final DesignerPanel designerPanel;
	
	GarbageCollectAction(DesignerPanel panel, String title, String key) {
		super(title, key);
		this.designerPanel = panel;
	}
	
	public void actionPerformed(ActionEvent actionEvent) {
		// This is only a request; the JVM may defer it or ignore it.
		System.gc();
	}
}
