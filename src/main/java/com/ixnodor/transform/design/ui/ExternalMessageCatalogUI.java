/*
 * A design element UI whose setDesignElement ignores the element it is given.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

public class ExternalMessageCatalogUI extends DesignElementUI {

    protected void setDesignElement(IDesignElement designElement) {
    }

}
