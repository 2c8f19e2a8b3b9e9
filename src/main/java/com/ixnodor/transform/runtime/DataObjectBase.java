/*
 * Implements most of DataObject on top of a few primitives that a subclass supplies: meta info,
 * parent section, and get, set and null access by index. Every name-based method resolves the name
 * to an index through the meta info and then calls the index form. IDs and message names are
 * derived through the parent section and the root object. Properties, location info and the
 * unrecognized-field map are created lazily, when first needed. Static helpers copy, clone and
 * dispose data objects and sections, matching fields by index or, in the lenient and clone forms,
 * by name.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of every data object. A subclass supplies the meta info, the parent section, and
 * access by index (getField, setField, isNull, setNull); this class builds the rest of the
 * DataObject interface on them: access by name, field ids and qualified names, sections,
 * properties, location info, unrecognized fields, and copying between data objects.
 */
public abstract class DataObjectBase implements DataObject {

    private static final long serialVersionUID = 1L;

    /**
     * Created on the first write or on any read through getPropertyMap; hasProperty,
     * getProperty(key), getPropertyCount, removeProperty and clearProperties leave it null when it
     * was never set.
     */
    private PropertyMapImpl properties;

    /**
     * Transient, so it is rebuilt on demand after deserialization; clone clears it so that a copy
     * never shares it with the original.
     */
    private transient LocationInfo locationInfo;

    /** Fields of the input that the meta info does not define, by name, in input order. */
    private Map<String, UnrecognizedField<?>> unrecognizedFields;

    // --- meta info

    public int getFieldCount() {
        // The count comes from the meta info, so every object of a type has the same number of
        // fields, whether or not they are null.
        return getMetaInfo().getFieldCount();
    }

    public FieldMetaInfo getFieldMetaInfo(int index) throws FieldNotFoundException {
        return getMetaInfo().getFieldMetaInfo(index);
    }

    /** The field name made into a valid XML name. */
    public String getMangledName(String fieldName) throws FieldNotFoundException {
        return getMetaInfo().getMangledName(fieldName);
    }

    public int getFieldIndex(String fieldName) throws FieldNotFoundException {
        return getMetaInfo().getFieldIndex(fieldName);
    }

    public String getFieldName(int index) throws FieldNotFoundException {
        return getMetaInfo().getFieldName(index);
    }

    public String getFieldType(int index) throws FieldNotFoundException {
        return getMetaInfo().getFieldType(index);
    }

    public String getFieldType(String fieldName) throws FieldNotFoundException {
        return getFieldType(getFieldIndex(fieldName));
    }

    public DesignerType getFieldDesignerType(int index) throws FieldNotFoundException {
        return getMetaInfo().getFieldDesignerType(index);
    }

    public DesignerType getFieldDesignerType(String fieldName) throws FieldNotFoundException {
        return getFieldDesignerType(getFieldIndex(fieldName));
    }

    public boolean isSynthesized(int index) throws FieldNotFoundException {
        return getMetaInfo().isSynthesized(index);
    }

    public boolean isSynthesized(String fieldName) throws FieldNotFoundException {
        return isSynthesized(getFieldIndex(fieldName));
    }

    /** The name of the message: the meta info name of the root data object. */
    public String getMessageName() {
        // Delegating to the root makes every element of a message report the message's name; the
        // root != this test stops a root from calling itself without end when getRootDataObject
        // returns this.
        DataObject root = getRootDataObject();
        if (root != null && root != this) {
            return root.getMessageName();
        }
        // Reached by a root object, or when getRootDataObject returns null.
        return getMetaInfo().getName();
    }

    /** True when this object's type is the given type name or derives from it. */
    public boolean instanceOf(String type) {
        // Walks the chain of base meta infos, so an object of type B derived from A answers true
        // for both "B" and "A"; a null type throws NullPointerException.
        for (DataObjectMetaInfo metaInfo = getMetaInfo(); metaInfo != null; metaInfo = metaInfo.getBaseMetaInfo()) {
            if (type.equals(metaInfo.getName())) {
                return true;
            }
        }
        return false;
    }

    // --- names and ids

    /** The qualified name of the parent section, or "" for a root object. */
    public String getQualifiedName() {
        DataObjectSection parentSection = getParentSection();
        // An element takes the qualified name of its section, so all the elements of one section
        // give the same value.
        return parentSection != null ? parentSection.getQualifiedName() : "";
    }

    public String getQualifiedName(String fieldName) throws FieldNotFoundException {
        return getQualifiedName(getFieldIndex(fieldName));
    }

    /**
     * The path of this object, as "Section[2].Inner[0]"; "" for a root object.
     */
    public String getID() {
        DataObjectSection parentSection = getParentSection();
        if (parentSection == null) {
            return "";
        }
        // getID(section, index) below builds the ID from the section's ID and this object's
        // position: a section with ID "Orders" that holds this object at index 2 gives
        // "Orders[2]".
        return getID(parentSection, parentSection.getElementIndex(this));
    }

    /** The id of the element at index of the section. */
    public static String getID(DataObjectSection section, int index) {
        return section.getID() + '[' + index + ']';
    }

    /** The path of the field: this object's id and the field name. */
    public String getFieldID(int index) throws FieldNotFoundException {
        String id = getID();
        String name = getFieldName(index);
        // A root's ID is "", which is why the dot is left out there: a root field gives just
        // "Qty", while the same field of element Orders[2] gives "Orders[2].Qty".
        return id.length() > 0 ? id + '.' + name : name;
    }

    public int getElementIndex() {
        DataObjectSection parentSection = getParentSection();
        return parentSection != null ? parentSection.getElementIndex(this) : -1;
    }

    // --- values

    public Object getField(String fieldName) throws FieldNotFoundException {
        return getField(getFieldIndex(fieldName));
    }

    public Object getFieldCheckNull(int index) throws FieldNullException, FieldNotFoundException {
        // The null flag is checked before the value is read, so a null field never reaches
        // getField here.
        if (isNull(index)) {
            FieldNullException fne = FieldNullException.createFieldNullExceptionFormatted("SRT600", getQualifiedName(index));
            // The exception carries the object and the field index along with its formatted
            // message.
            fne.setField(this, index, null);
            throw fne;
        }
        return getField(index);
    }

    public Object getFieldCheckNull(String fieldName) throws FieldNullException, FieldNotFoundException {
        return getFieldCheckNull(getFieldIndex(fieldName));
    }

    public void setField(String fieldName, Object value) throws FieldNotFoundException, FieldTypeMismatchException {
        setField(getFieldIndex(fieldName), value);
    }

    public boolean isNull(String fieldName) throws FieldNotFoundException {
        return isNull(getFieldIndex(fieldName));
    }

    public boolean isNotNull(int index) throws FieldNotFoundException {
        return !isNull(index);
    }

    public void setNull(String fieldName) throws FieldNotFoundException {
        setNull(getFieldIndex(fieldName));
    }

    /** Sets every field to null; used by reset. */
    protected void setAllFieldsToNull() {
        for (int i = 0, count = getFieldCount(); i < count; i++) {
            // Each field goes through the subclass's setNull, one index at a time from 0 to
            // getFieldCount() - 1.
            setNull(i);
        }
    }

    public void reset() {
        // Here reset only nulls the fields; properties, location info and unrecognized fields are
        // left as they are.
        setAllFieldsToNull();
    }

    /** Sets the fields named by the keys of the map to the values. */
    public void fromMap(Map map) throws TransformException {
        // Entries are applied in the map's iteration order; the first key that is not a field name
        // throws FieldNotFoundException, and the entries before it stay set. Keys must be Strings,
        // or the cast fails.
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            setField((String) entry.getKey(), entry.getValue());
        }
    }

    // --- sections

    public DataObjectSection getSection(int index) throws FieldNotFoundException {
        // A field whose value is not a DataObjectSection fails this cast; a null value is returned
        // as null.
        return (DataObjectSection) getField(index);
    }

    public DataObjectSection getSection(String sectionName) throws FieldNotFoundException {
        return getSection(getFieldIndex(sectionName));
    }

    /**
     * Creates an element for the section at sectionIndex. A subclass that has sections overrides
     * this; here no field is a section.
     */
    public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
        // Always fails, naming the field; a subclass with sections must override this index form,
        // which the name form also reaches.
        throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT132", getFieldName(sectionIndex));
    }

    public DataObject createSectionElement(String sectionName, DataObjectSection parentSection) throws FieldNotFoundException {
        return createSectionElement(getFieldIndex(sectionName), parentSection);
    }

    // --- location

    public LocationInfo getLocationInfo() {
        // The result is stored, so the location info is created once and later calls return the
        // same object.
        locationInfo = getOrCreateLocationInfo(locationInfo);
        return locationInfo;
    }

    /** The given location info, or a new one for this object when it is null. */
    protected LocationInfo getOrCreateLocationInfo(LocationInfo locationInfo) {
        return locationInfo != null ? locationInfo : new LocationInfoImpl(this);
    }

    // --- XML

    public QName getXMLQName() {
        return getMetaInfo().getXMLQName();
    }

    public String getRootXMLTag() {
        QName qName = getXMLQName();
        // Without an XML QName, the meta info name is used as the tag.
        return qName != null ? qName.getLocalPart() : getMetaInfo().getName();
    }

    public XMLFieldType getFieldXMLType() {
        return getMetaInfo().getFieldXMLType();
    }

    public String toXMLString() {
        return DataObjectXML.toXMLString(this);
    }

    public String toXMLString(TransformContext cxt) {
        return DataObjectXML.toXMLString(this, 1, cxt);
    }

    public String toXMLString(int indent) {
        return DataObjectXML.toXMLString(this, indent);
    }

    /** A shallow copy; sections are shared until cloneFields copies them. */
    public Object clone() {
        try {
            // super.clone copies every field reference, including properties and
            // unrecognizedFields; the lines below give the copy its own containers.
            DataObjectBase cloned = (DataObjectBase) super.clone();
            if (properties != null) {
                cloned.properties = (PropertyMapImpl) properties.clone();
            }
            // A fresh location info is created on the copy's first getLocationInfo call, bound to
            // the copy and not to the original.
            cloned.locationInfo = null;
            if (unrecognizedFields != null) {
                // The map is new, but the UnrecognizedField entries are shared with the original.
                cloned.unrecognizedFields = new LinkedHashMap<String, UnrecognizedField<?>>(unrecognizedFields);
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            // Cannot happen: DataObject extends Cloneable, so Object.clone does not throw here.
            throw new InternalError();
        }
    }

    // --- copying

    /**
     * Gives dest copies of the sections of src, with dest as their parent. With copyValues, the
     * other non-null fields are copied too. Fields are matched by name, so src and dest may be
     * of different types; a field dest lacks is skipped.
     */
    public static void cloneFields(DataObject src, DataObject dest, boolean copyValues) {
        DataObjectMetaInfo destMetaInfo = dest.getMetaInfo();
        for (int i = 0, count = src.getFieldCount(); i < count; i++) {
            // getFieldIndexIfExists gives a negative index for a name that dest lacks.
            int destIndex = destMetaInfo.getFieldIndexIfExists(src.getFieldName(i));
            // Null fields are skipped, so dest keeps whatever it held for them; a null src field
            // does not null the dest field.
            if (destIndex < 0 || src.isNull(i)) {
                continue;
            }
            Object value = src.getField(i);
            if (value instanceof DataObjectSection) {
                DataObjectSection cloned = (DataObjectSection) ((DataObjectSection) value).clone();
                // The copy's parent is set to dest before it is stored, so it no longer points
                // back at src.
                cloned.setParent(dest);
                dest.setField(destIndex, cloned);
            } else if (copyValues) {
                dest.setField(destIndex, value);
            }
        }
    }

    /**
     * Copies every field of src into dest, which must be of the same type: values are set,
     * sections are replaced by copies of their elements, and null fields become null.
     */
    public static void copy(DataObject src, DataObject dest) {
        copy(src, dest, false);
    }

    /** Like copy, but by field name: fields that dest lacks are skipped. */
    public static void copyLenient(DataObject src, DataObject dest) {
        copy(src, dest, true);
    }

    private static void copy(DataObject src, DataObject dest, boolean lenient) {
        DataObjectMetaInfo destMetaInfo = dest.getMetaInfo();
        for (int i = 0, count = src.getFieldCount(); i < count; i++) {
            // The strict form uses the same index in both objects, so dest needs at least src's
            // field count and the same layout; the lenient form maps each name to dest's own
            // index.
            int destIndex = lenient ? destMetaInfo.getFieldIndexIfExists(src.getFieldName(i)) : i;
            if (destIndex < 0) {
                continue;
            }
            // Unlike cloneFields, a null src field is copied as a null and clears dest's field.
            if (src.isNull(i)) {
                dest.setNull(destIndex);
                continue;
            }
            Object value = src.getField(i);
            if (value instanceof DataObjectSection) {
                // Sections are not shared: dest's existing section is refilled with fresh elements
                // copied recursively, so dest.getSection must not return null here.
                copy((DataObjectSection) value, dest.getSection(destIndex), lenient);
            } else {
                dest.setField(destIndex, value);
            }
        }
    }

    /** Replaces the elements of dest with copies of the elements of src. */
    public static void copy(DataObjectSection src, DataObjectSection dest) {
        copy(src, dest, false);
    }

    public static void copyLenient(DataObjectSection src, DataObjectSection dest) {
        copy(src, dest, true);
    }

    private static void copy(DataObjectSection src, DataObjectSection dest, boolean lenient) {
        // dest is emptied first, so its old elements are dropped rather than merged; when src
        // holds 3 elements, dest ends with exactly 3.
        dest.clear();
        for (int i = 0, count = src.getElementCount(); i < count; i++) {
            // Each element comes from dest.createElement, so it has dest's type, and it is filled
            // before it is added.
            DataObject element = dest.createElement();
            copy(src.getElement(i), element, lenient);
            dest.addElement(element);
        }
    }

    /**
     * Releases what the object holds: raw message fields are disposed, sections are disposed
     * element by element, and the object is reset.
     */
    public static void dispose(DataObject obj) {
        for (int i = 0, count = obj.getFieldCount(); i < count; i++) {
            if (obj.isNull(i)) {
                continue;
            }
            // Only sections and raw messages hold anything to release; other values are left for
            // reset.
            Object value = obj.getField(i);
            if (value instanceof DataObjectSection) {
                dispose((DataObjectSection) value);
            } else if (value instanceof RawMessage) {
                try {
                    ((RawMessage) value).dispose();
                } catch (TransformException e) {
                    // dispose declares no checked exceptions, so a TransformException from a raw
                    // message is rethrown unchecked and ends the loop; the later fields are then
                    // neither disposed nor reset.
                    throw new TransformRuntimeException(e.getMessage(), e);
                }
            }
        }
        // reset runs after the loop, because the values must still be readable while they are
        // disposed.
        obj.reset();
    }

    /** Disposes every element and empties the section. */
    public static void dispose(DataObjectSection section) {
        for (int i = 0, count = section.getElementCount(); i < count; i++) {
            dispose(section.getElement(i));
        }
        // Clearing comes last, after every element has been disposed by its index.
        section.clear();
    }

    /**
     * The value as a raw message: a String or bytes are wrapped, a raw message is returned as it
     * is, null stays null.
     */
    public static Object toRawMessage(Object value) {
        // Strings and byte arrays become in-memory input sources, and a Binary is passed whole to
        // its source.
        if (value instanceof String) {
            return new StringInputSource((String) value);
        }
        if (value instanceof byte[]) {
            return new ByteArrayInputSource((byte[]) value);
        }
        if (value instanceof Binary) {
            return new ByteArrayInputSource((Binary) value);
        }
        // Any other non-null type, such as an Integer, fails this cast with ClassCastException;
        // null passes through.
        return (RawMessage) value;
    }

    // --- unrecognized fields

    public void processUnhandledField(UnrecognizedField field) {
        if (unrecognizedFields == null) {
            unrecognizedFields = new LinkedHashMap<String, UnrecognizedField<?>>();
        }
        // The LinkedHashMap keeps input order; a second field of the same name replaces the first
        // one's value but keeps the first one's position.
        unrecognizedFields.put(field.getName(), field);
    }

    public Map<String, UnrecognizedField<?>> getUnrecognizedFields() {
        // The map is created on request, so callers can add to the returned live map directly.
        if (unrecognizedFields == null) {
            unrecognizedFields = new LinkedHashMap<String, UnrecognizedField<?>>();
        }
        return unrecognizedFields;
    }

    public StringList getUnrecognizedFieldNames() {
        // A new list on each call, in insertion order; it is empty, not null, when there are no
        // unrecognized fields.
        StringList toRet = new StringList();
        if (unrecognizedFields != null) {
            for (String name : unrecognizedFields.keySet()) {
                toRet.add(name);
            }
        }
        return toRet;
    }

    public String getUnrecognizedFieldProperty(String fieldName, String propName) {
        UnrecognizedField<?> field = unrecognizedFields != null ? unrecognizedFields.get(fieldName) : null;
        if (field == null) {
            return null;
        }
        Object value = field.getProperty(propName);
        // Properties of any type come back through toString; a missing field or a missing property
        // gives null.
        return value != null ? value.toString() : null;
    }

    public com.ixnodor.transform.runtime.cache.Map getUnrecognizedFieldProperties(String fieldName) {
        UnrecognizedField<?> field = unrecognizedFields != null ? unrecognizedFields.get(fieldName) : null;
        return field != null ? field.getProperties() : null;
    }

    public boolean canAllowUnhandledFields() {
        // INCLUDE and IGNORE are tested separately, so an option that is neither makes both
        // methods return false.
        return getMetaInfo().getUnrecognizedFieldOption() == UnrecognizedFieldOption.INCLUDE;
    }

    public boolean canIgnoreUnhandledFields() {
        return getMetaInfo().getUnrecognizedFieldOption() == UnrecognizedFieldOption.IGNORE;
    }

    // --- properties

    private PropertyMapImpl getPropertyMap() {
        // Lazily created; readers that go through this method create an empty map even when they
        // only look up a default.
        if (properties == null) {
            properties = new PropertyMapImpl();
        }
        return properties;
    }

    public void setProperty(String key, Object value) {
        getPropertyMap().setProperty(key, value);
    }

    public PropertyMap getProperties(String name) {
        return getPropertyMap().getProperties(name);
    }

    public void putProperties(PropertyMap props) {
        getPropertyMap().putProperties(props);
    }

    public Object getProperty(String name, Object defaultValue) {
        return getPropertyMap().getProperty(name, defaultValue);
    }

    public int getIntProperty(String name, int defaultValue) {
        return getPropertyMap().getIntProperty(name, defaultValue);
    }

    public long getLongProperty(String name, long defaultValue) {
        return getPropertyMap().getLongProperty(name, defaultValue);
    }

    public double getDoubleProperty(String name, double defaultValue) {
        return getPropertyMap().getDoubleProperty(name, defaultValue);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return getPropertyMap().getBooleanProperty(name, defaultValue);
    }

    public String getStringProperty(String name, String defaultValue) {
        return getPropertyMap().getStringProperty(name, defaultValue);
    }

    public Date getDateProperty(String name, Date defaultValue) {
        return getPropertyMap().getDateProperty(name, defaultValue);
    }

    public void setBooleanProperty(String name, boolean value) {
        getPropertyMap().setBooleanProperty(name, value);
    }

    public void setIntProperty(String name, int value) {
        getPropertyMap().setIntProperty(name, value);
    }

    public void setLongProperty(String name, long value) {
        getPropertyMap().setLongProperty(name, value);
    }

    public void setDoubleProperty(String name, double value) {
        getPropertyMap().setDoubleProperty(name, value);
    }

    public void setStringProperty(String name, String value) {
        getPropertyMap().setStringProperty(name, value);
    }

    public void setDateProperty(String name, Date value) {
        getPropertyMap().setDateProperty(name, value);
    }

    public void clearProperties() {
        if (properties != null) {
            properties.clearProperties();
        }
    }

    public void removeProperty(String key) {
        if (properties != null) {
            properties.removeProperty(key);
        }
    }

    public boolean hasProperty(String key) {
        // These checks answer for a map that was never created without creating it, giving false,
        // null or 0.
        return properties != null && properties.hasProperty(key);
    }

    public Object getProperty(String key) {
        return properties != null ? properties.getProperty(key) : null;
    }

    public StringList getPropertyNames() {
        // Unlike getPropertyCount, listing the names creates the map when it is missing.
        return getPropertyMap().getPropertyNames();
    }

    public StringList getPropertyNames(PropertyNameFilter filter) {
        return getPropertyMap().getPropertyNames(filter);
    }

    public int getPropertyCount() {
        return properties != null ? properties.getPropertyCount() : 0;
    }
}
