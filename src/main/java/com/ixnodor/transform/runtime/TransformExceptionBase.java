/*
 * An abstract exception that also serves as a NormalizedObject. Nearly every data-object call is
 * forwarded to the object returned by getOrCreatePrimaryException, which subclasses supply, so
 * fields, sections, metadata, XML output and unrecognized fields all live there. Property calls
 * work differently: they use a PropertyMapImpl owned by this exception and created on first use,
 * kept apart from the primary object's data. A few identity calls return fixed values instead of
 * delegating. Subclasses also supply getExceptions, the section of carried exception objects that
 * the removal helpers edit.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

import java.util.Date;
import java.util.Map;

/**
 * Base class for exceptions that are also normalized objects; data object calls are
 * delegated to the primary exception object.
 * 
 */
public abstract class TransformExceptionBase extends Exception implements NormalizedObject{


	/**
	 * Created lazily by getProperties; it holds properties of this exception only, never of the
	 * primary exception object.
	 */
	private PropertyMapImpl _properties;

    /**
     * Object.clone copies fields by reference, so a successful clone shares the same property map
     * and primary-exception source as the original.
     */
    public Object clone() {
    	try {
	   		return super.clone();
		} catch (CloneNotSupportedException ex) {
			// Turns the checked CloneNotSupportedException into an unchecked error, so callers
			// never handle it.
			throw new InternalError();
		}
    }

	public String getMessageName() {
		// The message name is the name in the primary object's metadata.
		return getMetaInfo().getName();
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#createSectionElement(int, com.ixnodor.transform.runtime.DataObjectSection)
	 */
	public DataObject createSectionElement( int index, DataObjectSection sec) throws FieldNotFoundException {
		// Unlike the name-based overload, this one has no special case and always delegates.
		return getOrCreatePrimaryException().createSectionElement(index, sec);
	}

	public DataObject createSectionElement( String sectionName, DataObjectSection sec) throws FieldNotFoundException {
		// For the "CascadedException" section, a new ExceptionDataObject is built and attached to
		// sec, and the primary exception is not consulted. Any other name is forwarded. A null
		// name throws NullPointerException.
		if ( sectionName.equals("CascadedException"))
		{
			ExceptionObject exObj = new ExceptionDataObject();
			exObj.setParentSection( sec );
			return exObj;
		}

		return getOrCreatePrimaryException().createSectionElement( sectionName, sec);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#fromMap(java.util.Map)
	 */
	public void fromMap( Map map) throws TransformException {
		getOrCreatePrimaryException().fromMap( map);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getField(java.lang.String)
	 */
	public Object getField( String fieldName) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getField( fieldName);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getField(int)
	 */
	public Object getField( int index) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getField( index);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getFieldCheckNull(int)
	 */
	public Object getFieldCheckNull( int index) throws FieldNullException, FieldNotFoundException {
		return getOrCreatePrimaryException().getFieldCheckNull( index);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getFieldCheckNull(java.lang.String)
	 */
	public Object getFieldCheckNull(String fieldName) throws FieldNullException, FieldNotFoundException {
		return getOrCreatePrimaryException().getFieldCheckNull( fieldName);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getFieldCount()
	 */
	public int getFieldCount() {
		return getOrCreatePrimaryException().getFieldCount();
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getFieldID(int)
	 */
	public String getFieldID( int ind) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getFieldID( ind);
	}

	public LocationInfo getLocationInfo() {
		return getOrCreatePrimaryException().getLocationInfo();
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getFieldIndex(java.lang.String)
	 */
	public int getFieldIndex( String fieldName) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getFieldIndex( fieldName);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getFieldName(int)
	 */
	public String getFieldName( int index) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getFieldName( index);
	}

	public String getFieldType( int index) throws FieldNotFoundException { return getOrCreatePrimaryException().getFieldType( index); }

	public String getFieldType(String name) throws FieldNotFoundException { return getOrCreatePrimaryException().getFieldType( name); };

	public DesignerType getFieldDesignerType(int index) throws FieldNotFoundException { return getOrCreatePrimaryException().getFieldDesignerType( index); };

	public DesignerType getFieldDesignerType(String name) throws FieldNotFoundException { return getOrCreatePrimaryException().getFieldDesignerType( name); };

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getID()
	 */
	public String getID() {
		// Fixed empty ID; it is not taken from the primary exception.
		return "";
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getQualifiedName()
	 */
	public String getQualifiedName() {
		// Fixed empty name, unlike the field-level overloads, which delegate.
		return "";
	}

	public DataObjectMetaInfo getMetaInfo()
	{
		return getOrCreatePrimaryException().getMetaInfo();
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getParentSection()
	 */
	public DataObjectSection getParentSection() 
	{
		// Always null at this level, even after setParentSection, which forwards to the primary
		// object; so getElementIndex yields -1 unless a subclass overrides this.
		return null;
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getQualifiedName(java.lang.String)
	 */
	public String getQualifiedName( String fieldName) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getQualifiedName( fieldName);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getQualifiedName(int)
	 */
	public String getQualifiedName( int fieldIndex) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getQualifiedName( fieldIndex);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getRootDataObject()
	 */
	public DataObject getRootDataObject() {
		return getOrCreatePrimaryException().getRootDataObject();
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getRootXMLTag()
	 */
	public String getRootXMLTag() {
		return getOrCreatePrimaryException().getRootXMLTag();
	}

	public QName getXMLQName() {
		// When the metadata has a parent section, that section's XML name is used. Otherwise a
		// name is built with no namespace from the primary object's root XML tag.
		DataObjectMetaInfo dataObjectMetaInfo = getMetaInfo();
		SectionMetaInfo parentSection = dataObjectMetaInfo.getParentSection();

		if(parentSection != null) {
			return parentSection.getXMLQName();
		}

		return new QName(null, getRootXMLTag());
	}

	public XMLFieldType getFieldXMLType() {
		DataObjectMetaInfo dataObjectMetaInfo = getMetaInfo();
		// Read from the same primary-object metadata that getXMLQName uses.
		return dataObjectMetaInfo.getFieldXMLType();
	}

	public DataObjectSection getSection( int index) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getSection( index);
	}

	public DataObjectSection getSection( String secName) throws FieldNotFoundException {
		return getOrCreatePrimaryException().getSection( secName);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#isEmpty()
	 */
	public boolean isEmpty() {
		return getOrCreatePrimaryException().isEmpty();
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#isNull(java.lang.String)
	 */
	public boolean isNull( String fieldName) throws FieldNotFoundException {
		return getOrCreatePrimaryException().isNull( fieldName);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#isNull(int)
	 */
	public boolean isNull(int index) throws FieldNotFoundException {
		return getOrCreatePrimaryException().isNull( index);
	}

	public final boolean isNotNull(int index) throws FieldNotFoundException {
		// Final, so it always agrees with isNull, including any override of isNull.
		return !isNull(index);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#isSynthesized(java.lang.String)
	 */
	public boolean isSynthesized(String fieldName) throws FieldNotFoundException {
		return getOrCreatePrimaryException().isSynthesized( fieldName); 
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#isSynthesized(int)
	 */
	public boolean isSynthesized(int index) throws FieldNotFoundException {
		return getOrCreatePrimaryException().isSynthesized( index); 
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.DataObject#getElementIndex()
	 */
	public int getElementIndex() 
	{
		// Returns the position of this object within its parent section, or -1 when there is no
		// parent section.
		DataObjectSection parentSection = getParentSection();

		if ( parentSection != null )
			return parentSection.getElementIndex( this );

		return -1;
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#reset()
	 */
	public void reset() {
		getOrCreatePrimaryException().reset();
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setField(java.lang.String, java.lang.Object)
	 */
	public void setField( String fieldName, Object value) throws FieldNotFoundException, FieldTypeMismatchException {
		getOrCreatePrimaryException().setField( fieldName, value);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setField(int, java.lang.Object)
	 */
	public void setField( int index, Object value) throws FieldNotFoundException, FieldTypeMismatchException {
		getOrCreatePrimaryException().setField( index, value);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setNull(java.lang.String)
	 */
	public void setNull(String fieldName) throws FieldNotFoundException {
		getOrCreatePrimaryException().setNull( fieldName);
	}
	
	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setNull(int)
	 */
	public void setNull(int index) throws FieldNotFoundException {
		getOrCreatePrimaryException().setNull( index);
	}
	

	public void setParentSection(DataObjectSection parentSection) {
		getOrCreatePrimaryException().setParentSection( parentSection );
	}
	

	public String toXMLString() {
		return getOrCreatePrimaryException().toXMLString();
	}
	

	public String toXMLString(TransformContext cxt) {
		// The context argument is ignored; output is the same as the no-argument form.
		return toXMLString();
	}
	

	public String toXMLString(int indent) {
		return getOrCreatePrimaryException().toXMLString(indent);
	}
	


	/**
	 * Each delegating method calls this once per call and keeps no reference, so every forwarded
	 * operation reaches whatever object this returns at that moment.
	 */
	public abstract ExceptionObject getOrCreatePrimaryException();

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.DataObject#setProperty(java.lang.String, java.lang.Object)
	 */
	public void setProperty(String key, Object value) {
		// Stored in this exception's own map, not in the primary object, so the value is not
		// visible through getField.
		getProperties().setProperty(key, value);
	}

	public void setProperties( Map properties )
	{
		getProperties().setProperties( properties );
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getProperties(java.lang.String)
	 */
	public PropertyMap getProperties(String name) {
		return getProperties().getProperties(name);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#putProperties(com.ixnodor.transform.runtime.PropertyMap)
	 */
	public void putProperties(PropertyMap properties) {
		getProperties().putProperties(properties);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getProperty(java.lang.String, java.lang.Object)
	 */
	public Object getProperty(String name, Object defaultValue) {
		// The map applies the default; a missing name returns defaultValue.
		return getProperties().getProperty(name, defaultValue);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getIntProperty(java.lang.String, int)
	 */
	public int getIntProperty(String name, int defaultValue) {
		return getProperties().getIntProperty(name, defaultValue);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getLongProperty(java.lang.String, long)
	 */
	public long getLongProperty(String name, long defaultValue) {
		return getProperties().getLongProperty(name, defaultValue);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getDoubleProperty(java.lang.String, double)
	 */
	public double getDoubleProperty(String name, double defaultValue) {
		return getProperties().getDoubleProperty(name, defaultValue);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getBooleanProperty(java.lang.String, boolean)
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return getProperties().getBooleanProperty(name, defaultValue);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getStringProperty(java.lang.String, java.lang.String)
	 */
	public String getStringProperty(String name, String defaultValue) {
		return getProperties().getStringProperty(name, defaultValue);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getDateProperty(java.lang.String, java.util.Date)
	 */
	public Date getDateProperty(String name, Date defaultValue) {
		return getProperties().getDateProperty(name, defaultValue);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setBooleanProperty(java.lang.String, boolean)
	 */
	public void setBooleanProperty(String name, boolean value) {
		getProperties().setBooleanProperty(name, value);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setIntProperty(java.lang.String, int)
	 */
	public void setIntProperty(String name, int value) {
		getProperties().setIntProperty(name, value);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setLongProperty(java.lang.String, long)
	 */
	public void setLongProperty(String name, long value) {
		getProperties().setLongProperty(name, value);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setDoubleProperty(java.lang.String, double)
	 */
	public void setDoubleProperty(String name, double value) {
		getProperties().setDoubleProperty(name, value);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setStringProperty(java.lang.String, java.lang.String)
	 */
	public void setStringProperty(String name, String value) {
		getProperties().setStringProperty(name, value);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#setDateProperty(java.lang.String, java.util.Date)
	 */
	public void setDateProperty(String name, Date value) {
		getProperties().setDateProperty(name, value);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#clearProperties()
	 */
	public void clearProperties() {
		getProperties().clearProperties();
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#removeProperty(java.lang.String)
	 */
	public void removeProperty(String key) {
		getProperties().removeProperty(key);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#hasProperty(java.lang.String)
	 */
	public boolean hasProperty(String key) {
		return getProperties().hasProperty(key);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getProperty(java.lang.String)
	 */
	public Object getProperty(String key) {
		return getProperties().getProperty(key);
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getPropertyNames()
	 */
	public StringList getPropertyNames() {
		return getProperties().getPropertyNames();
	}

	public StringList getPropertyNames( PropertyMap.PropertyNameFilter filter )
	{
		return getProperties().getPropertyNames( filter );
	}

	/**
	 * @see com.ixnodor.transform.runtime.DataObject#getPropertyCount()
	 */
	public int getPropertyCount() {
		return getProperties().getPropertyCount();
	}

	/**
	 * Returns the properties.
	 */
	private PropertyMapImpl getProperties() {
		// First use creates the map, so reading a property of a fresh exception yields an empty
		// result rather than a NullPointerException.
		if (_properties == null) {
			_properties = new PropertyMapImpl();
		}

		return _properties;
	}

	/**
	 * A TransformException with the message of the message id and arguments, that keeps the value
	 * that could not be used as its field value.
	 */
	public static TransformException createFormattedWithValue(String messageId, Object[] args, Object value) {
		// The field value is the text of value; for example, value 42 stores "42", and a null
		// value leaves the field untouched.
		TransformException e = TransformException.createFormatted(messageId, args);
		if (value != null) {
			e.setFieldValue(value.toString());
		}
		return e;
	}

	/** The exception objects this exception carries; the first is the primary one. */
	public abstract DataObjectSection getExceptions();

	/** Removes the exception objects that e carries from this exception. */
	public void removeAll(TransformException e) {
		// Walks e's carried objects by index and removes each one that this exception also
		// carries. Objects absent here are ignored.
		DataObjectSection others = e.getExceptions();
		for (int i = 0; i < others.getElementCount(); i++) {
			removeExceptionObject((ExceptionObject) others.getElement(i));
		}
	}

	/** Removes the exception object from this exception, when it carries it. */
	public void removeExceptionObject(ExceptionObject exceptionObject) {
		DataObjectSection exceptions = getExceptions();
		// A negative index means this exception does not carry the object, and the call then does
		// nothing.
		int index = exceptions.getElementIndex(exceptionObject);
		if (index >= 0) {
			exceptions.removeElement(index);
		}
	}

	public Object getSystemRef() {
		// The system reference lives on the primary object.
		// TransformExceptionHelper.localizeException reads it to choose the resource that rebuilds
		// the message.
		return getOrCreatePrimaryException().getSystemRef();
	}

	public void setSystemRef(Object systemRef) {
		getOrCreatePrimaryException().setSystemRef(systemRef);
	}

	public void processUnhandledField(UnrecognizedField field) {
		// Unrecognized fields are recorded and queried only on the primary object, so this and the
		// following accessors all see the same set.
		getOrCreatePrimaryException().processUnhandledField(field);
	}

	public java.util.Map<String, UnrecognizedField<?>> getUnrecognizedFields() {
		return getOrCreatePrimaryException().getUnrecognizedFields();
	}

	public StringList getUnrecognizedFieldNames() {
		return getOrCreatePrimaryException().getUnrecognizedFieldNames();
	}

	public String getUnrecognizedFieldProperty(String fieldName, String propName) {
		return getOrCreatePrimaryException().getUnrecognizedFieldProperty(fieldName, propName);
	}

	public com.ixnodor.transform.runtime.cache.Map getUnrecognizedFieldProperties(String fieldName) {
		return getOrCreatePrimaryException().getUnrecognizedFieldProperties(fieldName);
	}

	public boolean canAllowUnhandledFields() {
		return getOrCreatePrimaryException().canAllowUnhandledFields();
	}

	public boolean canIgnoreUnhandledFields() {
		return getOrCreatePrimaryException().canIgnoreUnhandledFields();
	}

    /**
     * Fixed serialization version for this Exception subclass.
     */
    private static final long serialVersionUID = 6758230715731136178L;
}
