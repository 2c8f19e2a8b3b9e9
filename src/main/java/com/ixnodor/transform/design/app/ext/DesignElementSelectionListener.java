/*
 * Callback handed the newly selected design element when the selection changes.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.IDesignElement;

public interface DesignElementSelectionListener {
    public void selectionChanged(final IDesignElement selected );
}
