package com.ixnodor.transform.design.swift.xpath;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.xml.NamespaceManager;

/**
 * Converts a data field to an XPath, optionally relative to a context field.
 */
public interface Field2XPathConverter {
    /**
     * A null contextField asks for an absolute XPath.
     */
    public String toXPath( DataField field, DataField contextField, NamespaceManager ns );

}
