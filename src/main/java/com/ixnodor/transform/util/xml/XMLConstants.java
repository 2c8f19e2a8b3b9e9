/*
 * Holds the namespace URIs of XML Schema instance attributes and of the xml prefix, together with
 * ready-made QNames for those attributes, each with its usual prefix.
 */
package com.ixnodor.transform.util.xml;

/**
 * Attribute names that XML readers and writers treat specially.
 */
public class XMLConstants {

    public static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

    /**
     * The prefix only matters when the name is written; equality with a parsed name ignores it.
     */
    public static final QName TYPE_ATTRIB = new QName(XSI_NAMESPACE, "type", "xsi");
    public static final QName NIL_ATTRIB = new QName(XSI_NAMESPACE, "nil", "xsi");
    public static final QName NAMESPACE_LOCATION_ATTRIB = new QName(XSI_NAMESPACE, "schemaLocation", "xsi");
    public static final QName NO_NAMESPACE_LOCATION_ATTRIB = new QName(XSI_NAMESPACE, "noNamespaceSchemaLocation", "xsi");
    public static final QName XML_SPACE_ATTRIB = new QName(XML_NAMESPACE, "space", "xml");
    /** An attribute with neither namespace nor name. */
    public static final QName EMTPY_ATTRIB = new QName("", "");
}
