/*
 * A single callback for each DesignElementEvent; it extends the standard EventListener marker.
 */
package com.ixnodor.transform.design;

import java.util.EventListener;

/**
 * Told of the changes fired on a design element, see IDesignElement.fireDesignElementChanged.
 */
public interface DesignElementChangeListener extends EventListener {
    public void designElementChanged(DesignElementEvent e);
}
