package com.ixnodor.transform.runtime.vm;

import java.io.Serializable;

/**
 * Debugger location interface. Subclasses may implement location
 * using various approaches and return names accordingly.
 */
public interface Location extends Serializable {
    /**
     * Sub-location may be null when only the name identifies the location.
     */
    String getName();
    String getSubLocation();

    boolean isEnabled();

    void setEnabled(boolean flag);

    String toString();
}
