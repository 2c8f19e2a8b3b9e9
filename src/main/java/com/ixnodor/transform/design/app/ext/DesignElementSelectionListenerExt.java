/*
 * Selection listener whose extra overload also receives the tree node of the selection; because it
 * extends the base listener, implementers must provide both overloads.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.IDesignElement;

public interface DesignElementSelectionListenerExt extends DesignElementSelectionListener {
    public void selectionChanged(final IDesignElement selected, final DesignElementNode selectedNode);
}
