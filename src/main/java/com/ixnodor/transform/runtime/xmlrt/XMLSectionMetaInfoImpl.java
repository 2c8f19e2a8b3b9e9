/*
 * Section metadata that also carries an XML QName and a field type. The constructor passes the
 * occurrence bounds to the base class and builds the QName from the namespace and the XML name,
 * using the field name when no XML name is given. isValueExpected defers to the section's
 * DataObjectMetaInfo cast to XMLDataObjectMetaInfo. That needs a non-null meta info of that type,
 * yet the constructor only logs an error with a stack trace when it is null.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.QName;

public class XMLSectionMetaInfoImpl extends SectionMetaInfoImpl implements XMLSectionMetaInfo {
    private final static Log log = LogFactory.getRuntimeLog("xml");

    XMLFieldType xmlFieldType;
    private QName qName;

    public XMLSectionMetaInfoImpl(DataObjectMetaInfo dataObjectMetaInfo, String fieldName, int minOccurs, int maxOccurs,
                                  String xmlName, String namespace, XMLFieldType xmlFieldType) {
        super(dataObjectMetaInfo, fieldName, minOccurs, maxOccurs);
        if (xmlName == null)
            xmlName = fieldName;
        qName = new QName(namespace, xmlName);
        this.xmlFieldType = xmlFieldType;
        if (dataObjectMetaInfo == null) {
            Exception exception = new Exception("Missing dataObjectMetaInfo for " + fieldName);
            log.error(exception.getMessage(), exception);
        }
    }

    public QName getQName() {
        return qName;
    }

    public boolean isValueExpected() {
        return ((XMLDataObjectMetaInfo)getDataObjectMetaInfo()).isValueExpected();
    }

    public XMLFieldType getXMLFieldType() {
        return xmlFieldType;
    }

    /**
     * The shared variants return the same values as getQName and getXMLFieldType.
     */
    public QName getQNameShared() {
        return getQName();
    }

    public XMLFieldType getXMLTypeShared() {
        return getXMLFieldType();
    }
}
