package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.xml.CDATAOption;

/**
 * This interface extend the FieldMetaInfo interface with operations
 * to get/set data object field as strings in the field's primitive type.
 */
public interface XMLFieldMetaInfo extends XMLNodeMetaInfo, FieldMetaInfo
{
    public boolean isNillable();
    
    public String getFieldAsString(DataObject obj, ErrorHandler errorHandler)
        throws TransformException;
    
    public XMLType getXMLType();
    
    /**
     * Null means no default. A missing required element is then reported, and a null attribute is
     * not filled in.
     */
    public Object getDefaultValue();
    
    public void setFieldAsString(DataObject obj, String value, ErrorHandler errorHandler)
        throws TransformException;
    
    /**
     * Takes both the value and its string form; applyDefaultValues passes the default and its
     * toString().
     */
    public void setField(DataObject obj, Object value, String stringValue, ErrorHandler errorHandler)
        throws TransformException;
        
    public String formatValue(Object value);

    /**
     * Returns the CDATA options for the entire field.
     * @see CDATAOption
     * @return the CDATA options for the entire field.
     */
    public CDATAOption getCDATAOption();

    /**
     * Returns the format string to be used for primitive types
     * formatting, such as time, date, datetime, gDay, gMonth, etc.
     * @return the format string valid for primitive types
     */
    public String getFormat();
}
