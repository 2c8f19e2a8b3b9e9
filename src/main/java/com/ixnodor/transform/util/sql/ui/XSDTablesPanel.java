/*
 * Sets up a file chooser panel for picking an XSD file to import a field structure from, with its
 * extension, label, display name and default help text.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.FileChooserPanel;

public class XSDTablesPanel extends FileChooserPanel {
	String descriptiveHTMLText = "<HTML>"
			+ "<FONT FACE=\"Arial\" Size=\"-1\">"
			+"Specify the XSD file from which the field structure is to be imported."
			+ "</FONT>" + "</HTML>";

	public XSDTablesPanel() {
		this.setFileExtension("xsd");
		this.setDescriptiveHTMLText(descriptiveHTMLText);
		this.setFileLabel("XSD Name");
		this.setDisplayName("XSD Import");
	}
	
	/**
	 * Replaces the constructor's default help text with the caller's text.
	 */
	public void setDescriptiveText(String descriptiveText){
		setDescriptiveHTMLText(descriptiveText);
	}
}
