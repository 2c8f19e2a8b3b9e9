/*
 * Declares the single call by which an importer produces a design element from an application and
 * a cartridge designer.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;

public interface FormatImporter {
	public IDesignElement importFile(IApplication app, CartridgeDesigner cartridgeDesigner)
        throws IllegalAccessException, ClassNotFoundException, InstantiationException;
}
