/*
 * Tabbed dialog for editing a link, sized 525 by 425 and centred on its parent. setLink hands the
 * same link to every panel in order, and updateLink asks each panel to save, stopping at the first
 * false. onOK closes the dialog only when every panel succeeds.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.swing.JVTabbedDialog;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Frame;
import java.util.List;

public class LinkPropertiesDialog extends JVTabbedDialog {

	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor");

	public LinkPropertiesDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal); 
		
		// Sizing or positioning errors are logged at debug level and otherwise ignored.
		try {
			setSize(525, 425);
			setLocationRelativeTo(getParent());
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}
	
	public LinkPropertiesDialog(Frame frame) {
		this(frame, "Properties", true);
	}
	
	/**
	 * Accepting only LinkPanel keeps the casts in setLink and updateLink valid for panels added
	 * here.
	 */
	void addPanel(LinkPanel panel) {
		super.addPanel(panel);
	}

	public void setLink(Link link) {
		List panels = super.getPanels();
		for (int i=0; i<panels.size(); i++) {
			LinkPanel panel = (LinkPanel)panels.get(i);
			panel.setLink(link);
		}
	}

	public boolean updateLink() {
		List panels = super.getPanels();
		for (int i=0; i<panels.size(); i++) {
			LinkPanel panel = (LinkPanel)panels.get(i);
			if (panel.updateLink() == false) {
				return false;
			}
		}
		return true;
	}
	
	public void onOK() {
		if (updateLink()) {
			super.onOK();
		}
	}

}
