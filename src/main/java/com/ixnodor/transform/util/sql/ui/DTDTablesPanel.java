/*
 * Sets up the inherited file chooser to pick a ".dtd" file, with a fixed label and display name
 * and an HTML description that callers can replace.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.FileChooserPanel;

public class DTDTablesPanel extends FileChooserPanel {
	String descriptiveHTMLText = "<HTML><FONT FACE=\"Arial\" Size=\"-1\">Specify the DTD file from which the field structure is to be imported.</FONT></HTML>";

	public DTDTablesPanel(){
		setFileExtension("dtd");
		setDescriptiveHTMLText(descriptiveHTMLText);
		setFileLabel("DTD Name");
		setDisplayName("DTD Import");
	}

	/**
	 * Sets the descriptive HTML text shown in the panel.
	 */
	public void setDescriptiveText(String descriptiveText){
		setDescriptiveHTMLText(descriptiveText);
	}
}
