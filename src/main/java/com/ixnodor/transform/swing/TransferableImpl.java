/*
 * Implements a Transferable that always offers plain text and adds HTML and XML versions when they
 * are present. The flavor list is rebuilt on every call, so XML set with setXMLData after
 * construction is still offered. getTransferData checks the same conditions, so an advertised
 * flavor always returns data.
 */
package com.ixnodor.transform.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text for the clipboard or a drag: plain text, and HTML and XML versions of it where they are
 * given.
 */
public class TransferableImpl implements Transferable {

	private final String text;
	private final String html;
	/**
	 * Not final, because the XML can be added after construction.
	 */
	private String xml;

	/**
	 * @param html the text as HTML, or null
	 */
	public TransferableImpl(String text, String html) {
		this.text = text;
		this.html = html;
	}

	public void setXMLData(String xml) {
		this.xml = xml;
	}

	public DataFlavor[] getTransferDataFlavors() {
		List flavors = new ArrayList();
		if (xml != null) {
			// Flavors are listed richest first, XML then HTML then plain text, so a receiver that
			// takes the first flavor it understands gets the richest one.
			flavors.add(Flavors.XML_FLAVOR);
		}
		if (html != null) {
			flavors.add(Flavors.HTML_FLAVOR);
		}
		flavors.add(DataFlavor.stringFlavor);
		return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// A flavor whose data is null is refused, just as it is left out of the flavor list.
		if (xml != null && Flavors.XML_FLAVOR.equals(flavor)) {
			return xml;
		}
		if (html != null && Flavors.HTML_FLAVOR.equals(flavor)) {
			return html;
		}
		if (DataFlavor.stringFlavor.equals(flavor)) {
			return text;
		}
		// Any other flavor, including a recognised one whose data is absent, throws.
		throw new UnsupportedFlavorException(flavor);
	}
}
