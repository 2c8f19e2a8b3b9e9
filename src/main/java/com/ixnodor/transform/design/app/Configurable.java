package com.ixnodor.transform.design.app;

import org.w3c.dom.Document;

/**
 * <p>Contains common methods among the design elements</p>
 */
public interface Configurable {

	/**
	 * Reads this object's settings from the given DOM document.
	 */
	public void read(Document node);

}
