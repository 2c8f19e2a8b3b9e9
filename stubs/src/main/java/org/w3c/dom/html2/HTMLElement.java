package org.w3c.dom.html2;

import org.w3c.dom.Element;

/*
 * Stand-in for the DOM Level 2 HTML element interface (no registry here serves the html2 package):
 * an element of an HTML document, with its class attribute. Only the members the project calls.
 */
public interface HTMLElement extends Element {

    String getClassName();

    void setClassName(String className);
}
