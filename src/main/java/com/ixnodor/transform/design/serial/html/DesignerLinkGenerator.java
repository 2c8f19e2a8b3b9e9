package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.volante.util.html.LinkGenerator;

public class DesignerLinkGenerator implements LinkGenerator 
{

    /**
     * Should return a link given the current item and the target.
     * The target is the an item outside the current context (usually
     * a child object). The link will contain the URL of the page
     * that displays the target.
     */
    public String getLink(Object from, Object to)
    {
        String link = null;

        // Only design elements get a link; any other target, including null, yields null, and the
        // source item is not used.
        if (to instanceof IDesignElement) {
            return getLink((IDesignElement)to);
        }

        return link;
    }

    /**
     * The link is the content name plus ".html", so content name "Order" gives "Order.html".
     */
    public String getLink(IDesignElement elm)
    {
        String contentName = elm.getContentName();

        return contentName + ".html";
    }

    public String getTarget(Object obj)
    {
        return null;
    }
}
