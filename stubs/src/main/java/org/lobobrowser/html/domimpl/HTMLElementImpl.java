package org.lobobrowser.html.domimpl;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.html2.HTMLElement;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): an element of a parsed HTML page; its class name is its "class" attribute.
 */
public class HTMLElementImpl extends ElementImpl implements HTMLElement {

    HTMLElementImpl(HTMLDocumentImpl owner, String tagName) {
        super(owner, tagName);
    }

    public String getClassName() {
        return getAttribute("class");
    }

    /** null removes the attribute. */
    public void setClassName(String className) {
        if (className == null) {
            removeAttribute("class");
        } else {
            setAttribute("class", className);
        }
        ((HTMLDocumentImpl) getOwnerDocument()).fireChanged();
    }
}
