/*
 * Designer message that marks an execution point on a design element, using the execution-point
 * icon plus a location and sub-location.
 */
package com.ixnodor.transform.design.ui.debug;

import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;

public class ActiveLocationItem extends DesignerMessage {

    IDesignElement elm;
    
    public ActiveLocationItem(IDesignElement elm, Object location, String subLocation) {
        // Passes empty message text and null for the other two slots.
        super(elm, "", null, location, null);
        setIconResource("/images/executionpoint.gif");
        setSubLocation(subLocation);
        this.elm = elm;
    }

    public IDesignElement getDesignElement() {
        return elm;
    }
    
    public String toString() {
        return getDesignElement() + ":" + getLocationString();
    }
}
