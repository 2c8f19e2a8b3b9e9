/*
 * Represents a debugger breakpoint as a designer message that points at a design element and a
 * location. It carries an enabled flag, and that flag selects the icon. Two breakpoints count as
 * equal when they share the element reference and location string.
 */
package com.ixnodor.transform.design.debug;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.lang.ObjectUtil;

public class BreakpointItem extends DesignerMessage {
    boolean enabled = true;
    public BreakpointItem(IDesignElement elm, Object location) {
        // A breakpoint carries no message text, so the text is empty and the other string
        // arguments are null.
        super(elm, "", (String) null, location, (String) null);
        setIconResource("/images/breakpoint.gif");
    }
    public BreakpointItem(DesignerElementReference elm, String location) {
        super(elm, "", (String) null, location, (String) null);
        setIconResource("/images/breakpoint.gif");
    }
    /**
     * The enabled flag is not compared, so an enabled breakpoint and a disabled one at the same
     * element and location are equal.
     */
    public boolean equals(Object obj) {
        if ( obj instanceof BreakpointItem ) {
            BreakpointItem other = (BreakpointItem) obj;
            if ( this.getDesignElementReference().equals(other.getDesignElementReference())
                    && ObjectUtil.equals(this.getLocationString(), other.getLocationString())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The icon is computed from the enabled state on every call, so the path set in the
     * constructors is not the one returned here.
     */
    public String getIconResource() {
        if ( this.isEnabled() )
            return "/images/breakpoint.gif";
        else 
            return "/images/breakpointdisabled.gif";
    }
    public String toString() {
        // Produces "relative path:location", the element's relative path followed by the location
        // string.
        return getDesignElementReference().getRelativePath() + ":" + getLocationString();
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
