package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.swing.BannerDialogPanel;

/**
 * Holds no controls, so there is nothing to save or check.
 */
public class SubstitutionOptionsPanel extends BannerDialogPanel {

	/**
	 * Nothing to save; always succeeds.
	 */
	public boolean save() {
		return true;
	} // save

	/**
	 * No validation; always valid.
	 */
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
}
