/*
 * Defines two DataFlavor constants whose MIME types carry class=java.lang.String, so their
 * transfer data is a String, plus helpers to test for and read the XML one.
 */
package com.ixnodor.transform.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * The data flavors the Designer puts on the clipboard besides plain text: XML and HTML, each
 * as a String.
 */
public class Flavors {

	public static final DataFlavor XML_FLAVOR = new DataFlavor("text/xml;class=java.lang.String", "XML");
	public static final DataFlavor HTML_FLAVOR = new DataFlavor("text/html;class=java.lang.String", "HTML");

	public static boolean isXMLFlavorSupported(Transferable transferable) {
		return transferable.isDataFlavorSupported(XML_FLAVOR);
	}

	public static String getXMLFlavorData(Transferable transferable) throws UnsupportedFlavorException, IOException {
		// The cast holds because the flavor's representation class is String; a transferable
		// without the flavor throws UnsupportedFlavorException.
		return (String) transferable.getTransferData(XML_FLAVOR);
	}
}
