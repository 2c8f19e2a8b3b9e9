/*
 * Callback that receives the Document whenever a DOM change is reported.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import org.w3c.dom.Document;

public interface DOMListener {
	void domChanged(Document d);
}
