/*
 * Holds a data object's field values in a plain Object array whose size comes from the object's
 * meta info. The meta info is looked up by a name built from the parent section's qualified name,
 * using a GenericMetaInfo. Because that reference is transient, it is looked up again lazily after
 * deserialization. getField creates section fields on first read, while getField0 returns the
 * stored slot unchanged.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.FastStringBuffer;

/**
 * A generic implementation of data object. 
 */
public class GenericDataObject extends BasicGenericDataObject {
    private DataObjectSection parentSection;
    private GenericMetaInfo genericMetaInfo;
    /**
     * Fixed when the object is built, and used by checkFieldIndex for bounds checks instead of
     * data.length.
     */
    private int fieldCount;
    private Object[] data;
    private LocationInfo locationInfo;
    /**
     * Lost on serialization, so getMetaInfo rebuilds it from genericMetaInfo and parentSection.
     */
    private transient DataObjectMetaInfo metaInfo;
    static final long serialVersionUID = 5053794282503561124L;

    /** 
     * Creates a new empty instance of GenericDataObject. 
     */
    public GenericDataObject() {
    }
    
    public GenericDataObject(DataObjectSection parentSection, GenericMetaInfo genericMetaInfo) throws TransformRuntimeException {
        // The meta info is resolved before the delegating constructor runs, so a missing entry
        // fails construction with SRT454.
        this(parentSection, locateMetaInfo(genericMetaInfo, parentSection), genericMetaInfo);
    }
    
    /** 
     * Creates a new instance of GenericDataObject. 
     */
    public GenericDataObject(DataObjectSection parentSection, DataObjectMetaInfo metaInfo, 
            GenericMetaInfo genericMetaInfo) throws TransformRuntimeException {
        // The field count from the meta info sets the size of the value array.
        this(parentSection, genericMetaInfo, metaInfo.getFieldCount());
        this.metaInfo = metaInfo;
    }
    
    private GenericDataObject(DataObjectSection parentSection, GenericMetaInfo genericMetaInfo, int fieldCount) throws TransformRuntimeException {
        this(parentSection, fieldCount);
        this.genericMetaInfo = genericMetaInfo;
    }
    
    /** 
     * Creates a new instance of GenericDataObject. 
     */
    private GenericDataObject(DataObjectSection parentSection, int fieldCount) {
        this.parentSection = parentSection;
        this.fieldCount = fieldCount;
        data = new Object[fieldCount];
    }
    
    public Object clone() {
        GenericDataObject obj = (GenericDataObject)super.clone();
        // The clone is detached from the original's section, and the array copy below keeps writes
        // to the clone out of the original's data.
        obj.parentSection = null;
        // make room for the cloned data
        obj.data = data.clone();
        // Clone the child objects
        DataObjectBase.cloneFields(this, obj, false);
        return obj;
    }
    
    public DataObject createNewObject() {
        // The shallow clone keeps the parent section and meta info references, but the fresh array
        // below leaves every field empty.
        GenericDataObject obj = (GenericDataObject)super.clone();
        // make room for the cloned data
        obj.data = new Object[data.length];
        return obj;
    }
    
    public LocationInfo getLocationInfo() {
        // The result is cached in the field, so later calls pass the existing instance back in.
        locationInfo = getOrCreateLocationInfo(locationInfo);
        return locationInfo;
    }
    
    /** Returns the MetaInfo for self */    
    public DataObjectMetaInfo getMetaInfo() throws TransformRuntimeException {
        if (metaInfo == null) {
            metaInfo = locateMetaInfo(genericMetaInfo, parentSection);
        }
        return metaInfo;
    }
    
    private static DataObjectMetaInfo locateMetaInfo(GenericMetaInfo genericMetaInfo, DataObjectSection parentSection) throws TransformRuntimeException {
        String metaName = getMetaInfoFieldName(parentSection);
        try {
            return genericMetaInfo.getMetaInfo(metaName);
        } catch (Exception e) {
            // Any lookup failure is rethrown as SRT454 with the original message and the meta
            // name, and the original exception kept as detail.
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT454", new Object[]{e.getMessage(), metaName});
            tre.setDetail(e);
            throw tre;
        }
    }
    
    protected final int getDataSize() {
        return data.length;
    }
    
    protected final Object getFieldAtIndex(int index) {
        return data[index];
    }
    
    protected final void setFieldAtIndex(int index, Object value) {
        data[index] = value;
    }
    
    final void checkFieldIndex(int index) throws FieldNotFoundException {
        // Valid indexes run from 0 to fieldCount - 1. A negative index or one equal to the count
        // is rejected before the array is touched.
        if (index < 0 || index >= getFieldCount()) {
            throwOutOfRange(index);
        }
    }
    
    public boolean isNull(int index) throws FieldNotFoundException {
        checkFieldIndex(index);
        // A section field whose slot is still null is not reported as null, because getField would
        // create the section on demand.
        return getFieldAtIndex(index) == null && !isDataFieldSection(index);
    }
    
    public void setNull(int index) throws FieldNotFoundException {
        checkFieldIndex(index);
        setFieldAtIndex(index, null);
    }
        
    public void setField(int index, Object value) throws FieldNotFoundException, FieldTypeMismatchException {
        checkFieldIndex(index);
        setFieldAtIndex(index, value);
    }

    /** Same as getField, but returns the stored value without creating sections */
    public final Object getField0(int index) throws FieldNotFoundException {
        checkFieldIndex(index);
        return getFieldAtIndex(index);
    }
    
    /** @inheritDoc() */
    public Object getField(int index) throws FieldNotFoundException {
        Object obj = getField0(index);
        // Sections are created lazily on first read, through getSection.
        if (obj == null && isDataFieldSection(index)) {
            obj = getSection(index);
        }
        return obj;
    }
    
    /** Returns parent section */
    public DataObjectSection getParentSection() {
        return parentSection;
    }
    
    /** Updates parent section */
    public void setParentSection(DataObjectSection parentSection) {
        this.parentSection = parentSection;
    }
    
    /** Returns the number of fields */
    public final int getFieldCount() {
        return fieldCount;
    }
    
    /** Creates new DataObject of section */
    public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
        // The cast requires the index to name a section field. Any other kind of field meta info
        // raises ClassCastException.
        SectionMetaInfo fieldMetaInfo = (SectionMetaInfo)getMetaInfo().getFieldMetaInfo(sectionIndex);
        DataObjectMetaInfo dataObjectMetaInfo = fieldMetaInfo.getDataObjectMetaInfo();
        return new GenericDataObject(parentSection, dataObjectMetaInfo, genericMetaInfo);
    }

    /**
     * Builds the static field name under which GenericMetaInfo stores the meta info. For example,
     * "order.item-1" becomes "META_INF$order_item_1", "1abc" becomes "META_INF$J1abc", and a null
     * or empty parent section name gives "META_INF$".
     */
    static String getMetaInfoFieldName(DataObjectSection parentSection) {
        String name = null;
        if (parentSection != null) {
            name = parentSection.getQualifiedName();
        }
        FastStringBuffer out = new FastStringBuffer("META_INF$");
        if (name != null && name.length() > 0) {
            // The J prefix keeps the name a legal Java identifier when the first character could
            // not start one.
            if (!Character.isJavaIdentifierStart(name.charAt(0))) {
                out.append("J");
            }
            for (int i = 0; i<name.length(); i++) {
                char c = name.charAt(i);
                if (!Character.isJavaIdentifierPart(c)) {
                    c = '_';
                }
                out.append(c);
            }
        }
        return out.toString();
    }
    
    public GenericMetaInfo getGenericMetaInfo() {
        return genericMetaInfo;
    }
    
}
