/*
 * Declares objects that accept GenericElement children and list them back.
 */
package com.ixnodor.transform.design.conductor.generic;

import java.util.List;

public interface GenericContainer {
    public void addChild(GenericElement element);  
    public List getChildElements();
}
