package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;

import javax.swing.Icon;

/**
 * A Designer that also exposes the UI managers and icon lookup.
 */
public interface DesignerUI extends Designer{

    /**
     * Returns the design element UI manager.
     */
    DesignElementUIManager getUIManager();

    /**
     * Returns the UI state manager for this designer.
     */
    UIStateManager getUIStateManager();

    Icon getIcon(IDesignElement element);

    /**
     * Overloads resolve at compile time, so an element typed as Object comes here, not to
     * getIcon(IDesignElement).
     */
    Icon getIcon(Object object);
    
    Icon getDesignElementIcon(Class elementClass);
}
