/*
 * Panel for a references element: it opts into change detection but ignores the element it is
 * given.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

public class VolanteProjectReferencesUI extends DesignElementUI {
    protected boolean supportsChangeDetection() {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) {}
}
