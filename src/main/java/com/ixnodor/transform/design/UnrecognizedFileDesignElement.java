/*
 * A file design element built from a full name with no behaviour beyond FileDesignElement's, apart
 * from its own logger.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class UnrecognizedFileDesignElement extends FileDesignElement {

	/** Used for all logging. */
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");

	public UnrecognizedFileDesignElement(String fullName) {
     super(fullName);
	}

	private static final long serialVersionUID = -7754924792442204213L;
}
