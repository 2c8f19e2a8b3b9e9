/*
 * Ordered list of XPath steps, joined by '/' without a leading slash.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import java.util.ArrayList;
import java.util.List;

class XPathTree {
    List xpathNodes = new ArrayList();
    
    public void add(XPathNode xpathNode) {
        xpathNodes.add(xpathNode);
    }

    public void insert(int index, XPathNode xpathNode) {
        xpathNodes.add(index, xpathNode);
    }
    
    /**
     * For the steps a and b[1] the result is "a/b[1]"; an empty tree gives an empty string.
     */
    public String toString() {
        StringBuffer toRet = new StringBuffer();
        for(int i = 0; i < xpathNodes.size(); i++) {
            XPathNode xPathNode = (XPathNode)xpathNodes.get(i);
            if(i > 0) {
                toRet.append('/');
            }
            toRet.append(xPathNode.toString());
        }
        return toRet.toString();
    }
}
