package com.ixnodor.transform.design.serial.xml;

/**
 * Base of the XML serializers of fields formats, the header, data and trailer formats of an
 * external message. Subclasses write the format's root tag and its three field lists.
 */
public abstract class IFieldsFormatXML extends DataFormatXML {
}
