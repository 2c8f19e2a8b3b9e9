/*
 * File-backed design element for an image, built from its full name, with a logger for the design
 * package and no behaviour of its own.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class ImageDesignElement extends FileDesignElement {
    protected static Log log =  LogFactory.getLog(
                                                  "com.ixnodor.transform.design");
    private static final long serialVersionUID = -7754924792442204213L;

    public ImageDesignElement(String fullName) {
        super(fullName);
    }
}
