/*
 * Mutable holder for per-cartridge working state: breakpoint and watch lists returned directly so
 * callers can add to them, plus the current selection stored as a DesignerElementReference.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;

/**
 * A class used to persist cartridge related temp info like breakpoints, watches.
 */
public class CartridgeWorkInfo {
    public List getBreakpoints() {
        return breakpoints;
    }

    public List getWatches() {
        return watches;
    }

    public DesignerElementReference getSelectedElement() {
        return selectedElement;
    }

    public void setSelectedElement(DesignerElementReference selectedElement) {
        this.selectedElement = selectedElement;
    }

    /**
     * Wraps the element in a new DesignerElementReference; null clears the selection.
     */
    public void setSelectedElement(IDesignElement selectedElement) {
        if (selectedElement != null) {
            this.selectedElement = new DesignerElementReference(selectedElement);
        } else {
            this.selectedElement = null;
        }
    }

    List breakpoints = new ArrayList();
    List watches = new ArrayList();
    DesignerElementReference selectedElement;

}
