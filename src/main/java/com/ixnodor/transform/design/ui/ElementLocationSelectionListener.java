package com.ixnodor.transform.design.ui;

/**
 * A listener which listens for location selection change events.
 */
public interface ElementLocationSelectionListener {

    /**
     * Called with the newly selected location.
     */
    public void locationChanged(Object loc);

    /**
     * Variant that also names the property that changed.
     */
    public void locationChanged(Object loc, String propName);
}
