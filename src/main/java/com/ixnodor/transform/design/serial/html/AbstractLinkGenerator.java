/*
 * Builds link strings for HTML reports. The Object entry points dispatch on the target's type. A
 * data field becomes an anchor on the page of the element owning its root format. Subclasses
 * supply element-to-element links.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.volante.util.html.LinkGenerator;

public abstract class AbstractLinkGenerator implements LinkGenerator {
    /**
     * Returns null unless the target is a DataField or an IDesignElement. The DataField test runs
     * first, so a field gets the anchor form.
     */
    public String getLink(Object from, Object to) {
        String link=null;
        if (to instanceof DataField) {
            return getLink((IDesignElement)from, (DataField)to);
        }
        else if (to instanceof IDesignElement) {
            return getLink((IDesignElement)from, (IDesignElement)to);
        }
        return link;
    }
    
    public final String getLink(Object to) {
        return getLink(null, to);
    }
    
    public String getTarget(Object obj) {
        String link=null;
        if (obj instanceof DataField) {
            return getTarget((DataField)obj);
        }
        return link;   
    }
    
    public abstract String getLink(IDesignElement from,
                                   IDesignElement to);
    
    public final String getLink(IDesignElement elm) {
        return getLink(null, elm);
    }
    
    public String getLink(IDesignElement from, DataField fld) {
        IDesignElement elm=null;
        DataFormat df=fld.getRootFormat();
        // A NormalizedFormat whose parent is a message is its own page; otherwise the parent is.
        // The result is that page's link, '#', and the field's qualified name.
        if (df instanceof NormalizedFormat) {
            elm=(NormalizedFormat)df;
            if (!(elm.getParent() instanceof IMessage)) {
                elm=elm.getParent();
            }
        }
        else {
            elm=df.getParent();
        }
        return getLink(from, elm)+"#"+fld.getQualifiedName();
    }
    
    public String getTarget(DataField fld) {
        return fld.getQualifiedName();
    }
}
