/*
 * Base for the tabs of the link properties dialog. Subclasses name themselves, load a link in
 * setLink, and validate and write back in updateLink, where returning false blocks saving. Icon,
 * heading and both descriptions default to null.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.Icon;

public abstract class LinkPanel extends DialogPanel {

	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

	/**
	 * Returns name of this panel.
	 */
	public abstract String getDisplayName();

	public Icon getIcon() {
		return null;
	}
	
	public String getHeading() {
		return null;
	}
	public String getDescription1() {
		return null;
	}
	public String getDescription2() {
		return null;
	}
	abstract public void setLink(Link link);
	/**
	 * Validates and updates data from GUI to link. 
	 */
	abstract public boolean updateLink();
}
