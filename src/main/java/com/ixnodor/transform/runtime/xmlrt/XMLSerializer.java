/*
 * Reads an XML stream into a DataObject of the class given at construction. deserialize
 * instantiates that class on every call; failures to instantiate propagate to the caller. The
 * builder, object creator and handler are built on the first call and reused afterwards, with
 * external entities disabled and the class registered under a fixed root element QName. The stream
 * is parsed without a specified encoding, the creator's object at index 0 is returned, and any
 * parse failure yields null.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.xml.QName;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

public class XMLSerializer {

    private Class cls;

    public XMLSerializer(Class cls) {
        this.cls = cls;
    }

    transient XMLTableBuilder builder = null;
    transient XMLDataObjectCreator objectCreator = null;
    transient XMLDataObjectParser parserHandler = null;


    public Object deserialize(InputStream is) throws IllegalAccessException, InstantiationException {
        DataObject obj = (DataObject) cls.newInstance();
        XMLDataObjectMetaInfo xmlDataObjectMetaInfo = (XMLDataObjectMetaInfo) obj.getMetaInfo();
        try {
            if (builder == null) {
                builder = new XMLTableBuilder();
                builder.setEnableExternalEntities(false);
                objectCreator = new XMLDataObjectCreator();
                objectCreator.addDataObjectInfo(new QName("http://www.fixprotocol.org/FIXML-4-4", "FIXML"), cls, false);
                parserHandler = new XMLDataObjectParser(objectCreator);
                parserHandler.setRootElementExpected(new QName("http://www.fixprotocol.org/FIXML-4-4", "FIXML"));
            }

            builder.parse(is, parserHandler, null);
            return objectCreator.getObject(0);
        } catch (Exception e) {
        }
        return null;
    }

    protected void serialize(Object obj, Writer os) throws TransformException, IOException {

    }
}
