/*
 * One named XPath step, printed as the name alone or, with a constraint, as name[constraint]; for
 * example, item and 2 give item[2].
 */
package com.ixnodor.transform.design.xml.xpath.ui;

class XPathNameNode extends XPathNode {
    String name;
    String constraint;
    
    XPathNameNode(String name) {
        this.name = name;
    }
    
    XPathNameNode(String name, String constraint) {
        this.name = name;
        this.constraint = constraint;
    }

    public String toString() {
    	if(constraint == null)
        	return name;
    	
    	return name + "[" + constraint + "]";
    }

}
