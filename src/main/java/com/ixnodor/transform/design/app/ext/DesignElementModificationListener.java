/*
 * Callback handed the selected design element when it is reported as modified.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.IDesignElement;

public interface DesignElementModificationListener {
	public void selectionModified(IDesignElement selected);
}
