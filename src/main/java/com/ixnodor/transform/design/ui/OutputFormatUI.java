package com.ixnodor.transform.design.ui;

import java.io.InputStream;

/**
 * The <code>OutputFormatUI</code> class represents the UI for displaying the selected output format definition in the Transformation Designer panel.
 * @see ExternalMessageUI
 */
public class OutputFormatUI extends ExternalMessageUI {

	public static final String FORMAT_SEARCH_XML = "FormatSearch.xml";

	/**
	 * Default constructor to create the <code>OutputFormatUI</code> panel.
	 */
	public OutputFormatUI() {
		jFormatLabel.setText("Output Format");
	}

	 /**
	  * Returns the stream of the <code>FormatSearch.xml</code> resource.
	  * @return stream of the <code>FormatSearch.xml</code>
	  */
	public InputStream getFindXML() {
		// The name has no leading slash, so it is resolved in this class's package; the result is
		// null if the resource is missing, and the caller must close the stream.
		return OutputFormatUI.class.getResourceAsStream(FORMAT_SEARCH_XML);
	}
}
