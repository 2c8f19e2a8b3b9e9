/*
 * Keeps a data object's field values in an array sized by its meta info, leaving all typed access
 * to BasicGenericDataObject through getDataSize and the index getters and setters. Section
 * elements are made on demand from the section's element meta info, so a whole tree of these
 * objects can be built from meta info alone. Cloning gives the copy its own array, with no parent
 * and no location.
 */
package com.ixnodor.transform.runtime;

/**
 * A data object of any meta info, given when it is created, with its fields held in an array.
 * Elements of its sections are simple generic data objects of the sections' meta info.
 */
public class SimpleGenericDataObject extends BasicGenericDataObject {

    private static final long serialVersionUID = 1L;

    private DataObjectSection parentSection;
    private final DataObjectMetaInfo metaInfo;
    private Object[] data;
    private LocationInfo locationInfo;

    public SimpleGenericDataObject(DataObjectMetaInfo metaInfo) {
        this(null, metaInfo);
    }

    public SimpleGenericDataObject(DataObjectSection parentSection, DataObjectMetaInfo metaInfo) {
        this.parentSection = parentSection;
        this.metaInfo = metaInfo;
        // One slot per field, all null at first; a null metaInfo fails here with a
        // NullPointerException.
        this.data = new Object[metaInfo.getFieldCount()];
    }

    public DataObjectMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public DataObjectSection getParentSection() {
        return parentSection;
    }

    public void setParentSection(DataObjectSection parentSection) {
        this.parentSection = parentSection;
    }

    public LocationInfo getLocationInfo() {
        // The current value is passed to getOrCreateLocationInfo and the result stored, so later
        // calls reuse it.
        locationInfo = getOrCreateLocationInfo(locationInfo);
        return locationInfo;
    }

    protected int getDataSize() {
        return data.length;
    }

    protected Object getFieldAtIndex(int index) {
        return data[index];
    }

    protected void setFieldAtIndex(int index, Object value) {
        data[index] = value;
    }

    public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
        // The cast assumes the field at sectionIndex is a section; any other field fails with a
        // ClassCastException.
        SectionMetaInfo sectionMetaInfo = (SectionMetaInfo) getMetaInfo().getFieldMetaInfo(sectionIndex);
        return new SimpleGenericDataObject(parentSection, sectionMetaInfo.getDataObjectMetaInfo());
    }

    /** A deep copy, detached from the parent section. */
    public Object clone() {
        SimpleGenericDataObject obj = (SimpleGenericDataObject) super.clone();
        obj.parentSection = null;
        obj.locationInfo = null;
        // super.clone copies only the array reference, so the copy gets its own array before
        // cloneFields fills in the field values.
        obj.data = data.clone();
        DataObjectBase.cloneFields(this, obj, false);
        return obj;
    }
}
