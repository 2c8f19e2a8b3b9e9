package org.lobobrowser.html.domimpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): a parsed HTML page as a DOM whose elements are HTML elements. A change of an element's
 * class is told to the listeners, so that a panel showing the page can show it again.
 */
public class HTMLDocumentImpl extends DocumentImpl {

    private final transient List changeListeners = new ArrayList();

    public Element createElement(String tagName) {
        return new HTMLElementImpl(this, tagName.toLowerCase());
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    void fireChanged() {
        for (int i = 0; i < changeListeners.size(); i++) {
            ((Runnable) changeListeners.get(i)).run();
        }
    }
}
