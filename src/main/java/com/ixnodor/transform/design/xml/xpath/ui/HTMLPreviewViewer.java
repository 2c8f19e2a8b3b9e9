package com.ixnodor.transform.design.xml.xpath.ui;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * A document viewer and editor for HTML documents.
 */
public abstract class HTMLPreviewViewer extends HTMLDocumentViewer {

	public HTMLPreviewViewer(HTMLViewer htmlViewer, FieldManager fieldManager) {
		super(htmlViewer, fieldManager);
	}

	/**
	 * Subclasses load a document from its content and file name, and define activation.
	 */
	public abstract void load(String content, String fileName) throws SAXException, IOException ; 

	public abstract void activate();
}
