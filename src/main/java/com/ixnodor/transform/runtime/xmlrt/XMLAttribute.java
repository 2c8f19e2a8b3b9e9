/*
 * Holds one XML attribute as a data object with four string fields (name, namespace, prefix and
 * value) at indices 0 to 3. Typed setters record a null flag in the base class at the same index
 * before storing the value. The index-based accessors read and write the fields directly and hand
 * any other index to the superclass. One static metadata instance, built at class load under the
 * name "attributes", lists the four fields in the same order and is shared by every instance.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractDataObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;

/**
 * DataObject representing attribute children for XML documents
 * For XML type messaging
 */
public class XMLAttribute extends AbstractDataObject {

    public XMLAttribute(DataObjectSection parentSection) {
        super(parentSection);
        reset();
    }

    public void reset() {
        super.reset();
    }

    public final String getName() {
        return _name;
    }

    public final void setName(String value) {
        // The null flag index must match the position of "name" in the metadata; a null value is
        // both flagged and stored.
        super.setNull(0, value == null);
        _name = value;
    }

    public final String getNamespace() {
        return _namespace;
    }

    public final void setNamespace(String value) {
        super.setNull(1, value == null);
        _namespace = value;
    }

    public final String getPrefix() {
        return _prefix;
    }

    public final void setPrefix(String value) {
        super.setNull(2, value == null);
        _prefix = value;
    }

    public final String getValue() {
        return _value;
    }

    public final void setValue(String value) {
        super.setNull(3, value == null);
        _value = value;
    }

    /**
     * Maps indices 0 to 3 onto the attribute fields; any other index is handled by the superclass.
     */
    protected Object getField0(int fldIndex) throws FieldNotFoundException {
        switch (fldIndex) {
            case 0:
                return _name;

            case 1:
                return _namespace;

            case 2:
                return _prefix;

            case 3:
                return _value;

            default:
                return super.getField0(fldIndex);
        }
    }

    /**
     * Unlike the typed setters this leaves the null flag untouched, and the String cast means a
     * non-String value for indices 0 to 3 fails with ClassCastException.
     */
    protected void setField0(int fldIndex, Object newValue) throws FieldNotFoundException {
        switch (fldIndex) {
            case 0:
                _name = (String) newValue;
                break;

            case 1:
                _namespace = (String) newValue;
                break;

            case 2:
                _prefix = (String) newValue;
                break;

            case 3:
                _value = (String) newValue;
                break;

            default:
                super.setField0(fldIndex, newValue);
        }
    }

    /**
     * Adds no sections of its own; every section index goes to the superclass.
     */
    public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
        return super.createSectionElement(sectionIndex, parentSection);
    }

    public DataObjectMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public static DataObjectMetaInfo getMetaInfoForClass() {
        return metaInfo;
    }

    /**
     * Shared by all instances and returned by both the instance and the static accessor.
     */
    protected static DataObjectMetaInfo metaInfo;

    static {
        // Field order here must match the indices 0 to 3 used by the setters and the index-based
        // accessors; each field is declared as a string type.
        metaInfo = new DataObjectMetaInfoImpl("attributes",
                new FieldMetaInfo[]
                        {new FieldMetaInfoImpl("name", DesignerTypes.STRING_TYPE, false),
                                new FieldMetaInfoImpl("namespace", DesignerTypes.STRING_TYPE, false),
                                new FieldMetaInfoImpl("prefix", DesignerTypes.STRING_TYPE, false),
                                new FieldMetaInfoImpl("value", DesignerTypes.STRING_TYPE, false)
                        });
    }

    private String _name;
    private String _namespace;
    private String _prefix;
    private String _value;
}
