/*
 * Models a generic XML element as a data object with four string fields (name, namespace, prefix,
 * value) and two sections, one holding attribute objects and one holding nested elements, so a
 * whole element tree can be built from this one class. Fields are addressed by index through
 * getField0 and setField0, and those indexes follow the order of the entries in the shared static
 * metaInfo. The setters keep each field's null flag in step with its value, and reset gives every
 * element fresh, empty attribute and subelement sections. createSectionElement supplies the child
 * object for each section, which is how parsers and other generic code grow the tree.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractDataObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;

/**
 * XMLElement represents an XML Element.
 */
public class XMLElement extends AbstractDataObject
{
    public XMLElement(DataObjectSection parentSection) 
    {
        super(parentSection);
        // Running reset here means a new element starts with both sections already created, not
        // null.
        reset();
    }
    
    @Override
    public void reset() 
    {
        super.reset();
        
		// Indexes 4 and 5 are the positions of "attributes" and "subelements" in metaInfo; each
		// section is marked not null before it is replaced, so after a reset both exist and are
		// empty.
		super.setNotNull(4); // Attributes
        _attributes = new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(4));
		
		super.setNotNull(5); // Subelements
        _subelements = new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(5));
    }
    
    public final DataObjectSection getAttributes()
    { 
		super.ensureNotNull(4);
        return _attributes; 
    }
    
    public final String getName()
    { 
        return _name; 
    }
    
    public final void setName(
        String value)
    {
        // The null flag follows the argument: setName(null) marks field 0 as null, and any
        // non-null name clears that mark.
        super.setNull(0, value == null);
        _name = value;
    }
    
    public final String getNamespace()
    { 
        return _namespace; 
    }
    
    public final void setNamespace(
        String value)
    {
        super.setNull(1, value == null);
        _namespace = value;
    }
    
    public final String getPrefix()
    { 
        return _prefix; 
    }
    
    public final void setPrefix(
        String value)
    {
        super.setNull(2, value == null);
        _prefix = value;
    }
    
    public final String getValue()
    { 
        return _value; 
    }
    
    public final void setValue(
        String value)
    {
        super.setNull(3, value == null);
        _value = value;
    }
    
    public final DataObjectSection getSubelements()
    { 
		super.ensureNotNull(5);
        return _subelements; 
    }
    
    @Override
    protected Object getField0(int index)
        throws FieldNotFoundException
    {
        // Indexes 0 to 5 must match the order of the FieldMetaInfo array in metaInfo; any other
        // index is passed on to the superclass.
        switch(index)
        {
            case 0: return  _name;
            case 1: return  _namespace;
            case 2: return  _prefix;
            case 3: return  _value;
            case 4: return _attributes;
            case 5: return _subelements;
            default: return super.getField0(index);
        }
    }
    
    @Override
    protected void setField0(int index, Object value)
        throws FieldNotFoundException
    {
        switch(index)
        {
            // The cast throws ClassCastException if a value of the wrong type is stored at an
            // index, for example a String at index 4.
            case 0: _name = (String)value; break;
            case 1: _namespace = (String)value; break;
            case 2: _prefix = (String)value; break;
            case 3: _value = (String)value; break;
		    case 4: _attributes = (DataObjectSection)value; break;
		    case 5: _subelements = (DataObjectSection)value; break;
            default: super.setField0(index, value); break;          
        }
    }
    
    @Override
    public DataObject createSectionElement(
        int sectionIndex, DataObjectSection parentSection)
        throws FieldNotFoundException
    {
        switch (sectionIndex)
        {
		    // Section 4 produces XMLAttribute children and section 5 produces nested XMLElement
		    // children, which makes the structure recursive.
		    case 4: return new XMLAttribute(parentSection);
		    case 5: return new XMLElement(parentSection);
            default: return super.createSectionElement(sectionIndex, parentSection);
        }
    }
    
    @Override
    public DataObjectMetaInfo getMetaInfo()
    {
        return metaInfo;
    }
    
    public static DataObjectMetaInfoImpl getMetaInfoForClass()
    {
        return metaInfo;
    }

    /**
     * The array order fixes the field indexes used above: name 0, namespace 1, prefix 2, value 3,
     * attributes 4, subelements 5.
     */
    protected static DataObjectMetaInfoImpl metaInfo = new DataObjectMetaInfoImpl(      
        "element",
        new FieldMetaInfo[] {
            new FieldMetaInfoImpl("name", DesignerTypes.STRING_TYPE, false),
            new FieldMetaInfoImpl("namespace", DesignerTypes.STRING_TYPE, false),
            new FieldMetaInfoImpl("prefix", DesignerTypes.STRING_TYPE, false),
            new FieldMetaInfoImpl("value", DesignerTypes.STRING_TYPE, false),
            new SectionMetaInfoImpl(XMLAttribute.getMetaInfoForClass(), "attributes"),
            new SectionMetaInfoImpl(getMetaInfoForClass(), "subelements")
        }
    );

    private DataObjectSection _attributes;
    private String _name;
    private String _namespace;
    private String _prefix;
    private String _value;
    private DataObjectSection _subelements;

    // The subelements section refers to this class's own meta info, which
    // is not yet assigned while the meta info is being constructed.
    static
    {
        SectionMetaInfoImpl fieldMetaInfo =
        (SectionMetaInfoImpl)metaInfo.getFieldMetaInfo("subelements");
        fieldMetaInfo.setDataObjectMetaInfo(metaInfo);
    }

}
