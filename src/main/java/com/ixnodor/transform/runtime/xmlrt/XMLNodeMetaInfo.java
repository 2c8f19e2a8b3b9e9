/*
 * Describes an XML node to the runtime: its XML field type, qualified and plain names, occurrence
 * bounds and flags, position index, whether a value is expected, and its designer type.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

public interface XMLNodeMetaInfo {
    public XMLFieldType getXMLFieldType();

    public QName getQName();

    public String getName();

    public boolean isOptional();

    public boolean isRepeating();

    public int getMinOccurs();

    public int getMaxOccurs();

    public int getIndex();

    public boolean isValueExpected();

    public DesignerType getDesignerType();
}
