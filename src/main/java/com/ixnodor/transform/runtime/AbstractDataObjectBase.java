package com.ixnodor.transform.runtime;

/**
 * This class generalizes the generated data objects. A generated data object extends this class and implements the logic
 * required to:
 * 1. provide access to the elements within it
 * 2. allocate and use internal data members (class fields) to provide storage for elements
 * 3. check for nullity
 * 
 */
public abstract class AbstractDataObjectBase extends DataObjectBase
{
	/**
	 *  The section that contains this DataObject (if any)
	 */
	DataObjectSection parentSection;
	/**
	 * Used to identify the location of fields in the input when deserializing.
	 */
	private LocationInfo locationInfo;
	/**
	 * BITS is the number of bit in the bit map hosted by an int array.
	 */
	protected static final int BITS = Integer.SIZE; 
	private static final long serialVersionUID = 1L;
	
	protected AbstractDataObjectBase() {
		this(null);
	}

	protected AbstractDataObjectBase(DataObjectSection parentSection) {
		this.parentSection = parentSection;
		// Runs during construction, before subclass fields are initialised, so getMetaInfo and
		// initPMap must not rely on subclass instance state.
		int fldCount = getMetaInfo().getFieldCount();
		initPMap(fldCount);		
	}

	/**
	 * Look up a field name by index.
	 * @param index the index of the field
	 * @return fully qualified name of the field with specified index
	 * @throws FieldNotFoundException if no field matches the indicated index
	 */
	@Override
	public String getQualifiedName(int index) throws FieldNotFoundException
	{
		String name = getMetaInfo().getFieldName(index);
		if(parentSection != null)
		{
			// Parent "Order" and field "qty" give "Order.qty"; nested parents prefix recursively.
			name = parentSection.getQualifiedName() + "." + name;
		}
		return name;
	}
	/**
	 * Get the mangled name of a field.
	 * @param fieldName the field name
	 * @return the mangled name
	 * @exception FieldNotFoundException if no such field
	 */
	@Override
	public String getMangledName(String fieldName) throws FieldNotFoundException
	{
		return getMetaInfo().getMangledName(fieldName);
	}
	/**
	 * Returns null if the field is null. Otherwise invokes getField0.
	 * @param index the index of the field
	 * @return the value of the field or null
	 *	  @throws FieldNotFoundException if no field matches the indicated index
	 */
	@Override
	public Object getField(int index) throws FieldNotFoundException
	{
		// The presence bit is checked first, so getField0 is never asked for a field marked null.
		if(isNull(index))
		{
			return null;
		}
		else
		{
			return getField0(index);
		}
	}
	/**
	 * Set the value of field with specified index
	 * @param index index of the field
	 * @param value new value for the field
	 *	  @throws FieldNotFoundException if no field matches the indicated index
	 */
	@Override
	public void setField(int index, Object value) throws FieldNotFoundException, FieldTypeMismatchException
	{
		if(value == null)
		{
			// The presence bit is always cleared. The null is stored only when value and object
			// class match; otherwise the old value stays and only the bit reports null.
			setNull(index);
			try
			{
				DesignerType fieldDesignerType = getFieldDesignerType(index);
				// the null value is only stored when the field's value class is also its object class
				if(fieldDesignerType.getValueClass() == fieldDesignerType.getValueObjectClass())
				{
					setField0(index, value);
				}
			}
			catch(ClassCastException e)
			{
				// A more useful class cast exception
				FieldTypeMismatchException ftme = FieldTypeMismatchException.createFieldTypeMismatchExceptionFormatted("SRT580A", getFieldName(index));
				ftme.setDetail(e);
				throw ftme;
			}				
		}
		else
		{
			// The bit is set before the store.
			setNotNullImpl(index);
			try
			{
				setField0(index, value);
			}
			catch(ClassCastException e)
			{
				// A more useful class cast exception
				FieldTypeMismatchException ftme = FieldTypeMismatchException.createFieldTypeMismatchExceptionFormatted("SRT580A", getFieldName(index));
				ftme.setDetail(e);
				throw ftme;
			}				
		}
	}
    /**
     * Unlike reset, this also writes null into fields whose value and object class match. A field
     * that cannot be found is skipped, so the rest are still reset.
     */
    public void resetToNull() 
	{
    	int fldCount = getMetaInfo().getFieldCount();
    	for(int i = 0; i < fldCount; i++) {
            try
            {
                setFieldToNull(i);
            }
            catch(FieldNotFoundException e)
            {
            }						
    	}	
	
	}
	/**
	 * Same null handling as setField(index, null), but the designer type comes straight from the
	 * meta info.
	 */
	public void setFieldToNull(int index) throws FieldNotFoundException, FieldTypeMismatchException {
		DesignerType fieldDesignerType = getMetaInfo().getFieldDesignerType(index);
	
		// make a note that the field is null
		setNull(index);

		boolean isArrayOrDateTime = (fieldDesignerType.getValueClass() != fieldDesignerType.getValueObjectClass());

		if (isArrayOrDateTime) {
		    // the value class differs from the object class:
		    // don't do anything to the field
		} else {
		    // otherwise set the field to null
		    try {
			setField0(index, null);
		    } catch(ClassCastException e) {
			// A more useful class cast exception
			FieldTypeMismatchException ftme = FieldTypeMismatchException.createFieldTypeMismatchExceptionFormatted("SRT580A", getFieldName(index));
			ftme.setDetail(e);
			throw ftme;
		    }
		}
	}
	protected void throwTypeMismatch(int index)
	{
			throw FieldTypeMismatchException.createFieldTypeMismatchExceptionFormatted("SRT580A", getFieldName(index));
		}
	/**
	 * Update the bit map and perform any data processing or checking required if the field is made non-null
	 * @param index
	 */
	protected abstract void setNotNullImpl(int index);
	/**
	 * Get the value of the field with specified index without checking the nullability map
	 * @param index index of the field
	 * @return value of the field
	 * @throws FieldNotFoundException if no field matches the indicated index
	 */
	protected Object getField0(int index) throws FieldNotFoundException
	{
		// The default knows no fields, so every index fails with SRT166; data objects must
		// override this.
		throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT166", String.valueOf(index));
	}
	/**
	 * Set the value of a field.
	 * @param index the index of the field
	 * @param value the value
	 * @throws FieldNotFoundException if an element with the indicated index cannot be found
	 */
	protected void setField0(int index, Object value) throws FieldNotFoundException
	{
		// Same as getField0: the default rejects every index.
		throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT166", String.valueOf(index));
	}
	/**
	 * Initialize the presence map (referenced by isNull) used to remember which fields are present (not null) and
	 * which are absent (null).
	 * @param fldCount int field count
	 */
	protected abstract void initPMap(int fldCount);
	/**
	 * If the field name cannot be resolved, the lookup error is swallowed and this returns without
	 * throwing, so callers then continue.
	 */
	protected void throwNullValueAccessException(int index)
	{
		try
		{
			throw TransformNullValueException.createTransformNullValueExceptionFormatted("SRT500", getQualifiedName(index));
		}
		catch(FieldNotFoundException e)
		{
		}
	}
	protected void throwNotNullCheckFailedException(int index) throws FieldNullException
	{
		FieldNullException fne = FieldNullException.createFieldNullExceptionFormatted("SRT600", getQualifiedName(index));
		// The data object and index are attached so handlers can locate the failing field.
		fne.setField(this, index, null);
		throw fne;
	}
	/**
	 * Sets all fields to null.
	 */
	@Override
	public void reset()
	{
		// Clears presence bits only; values are not overwritten.
		setAllFieldsToNull();
	}

	/**
	 * Get the DataObjectSection that is the parent of this DataObject (if any).
	 * @return DataObjectSection or null if not enclosed by another data object.
	 */
	@Override
	public DataObjectSection getParentSection() {
		return parentSection;
	}
	/**
	 * Set the DataObjectSection that contains this DataObject (if any)
	 * @param parentSection DataObjectSection that is the parent of this DataObject
	 */
	@Override
	public void setParentSection(DataObjectSection parentSection) {
		this.parentSection = parentSection;
	}
	/**
	 * The DataObject that is the root of the hierarchy of DataObjectSections holding this DataObject
	 */
	@Override
	public DataObject getRootDataObject()
	{
		if(parentSection != null)
		{
			return parentSection.getRootDataObject();
		}
		return this;
	}
	/**
	 * Returns true if no field holds data. Sections count as empty if they are empty themselves,
	 * synthesized fields are ignored.
	 * @return true if the data object is empty
	 */
	@Override
	public boolean isEmpty()
	{
		// Null fields are skipped. A section counts only if it is non-empty itself, and a
		// non-section synthesized field never counts. A field that cannot be found is treated as
		// empty.
		int count = getFieldCount();
		for(int i=0;i<count;i++)
		{
			if(isNull(i))
			{
				continue;
			}
			else
			{
				try
				{
					Object obj = getField(i);
					if(obj instanceof DataObjectSection)
					{
						if(((DataObjectSection)obj).isEmpty())
						{
							continue;
						}
						else
						{
							return false;
						}
					}
					else
					{
						// synthesized fields do not count as content
						boolean isSynthessized = getMetaInfo().isSynthesized(i);
						if(isSynthessized)
						{
							continue;
						}
						else
						{
							return false;
						}
					}
				}
				catch(FieldNotFoundException e)
				{
				}
			}
		}
		return true;
	}
	/**
	 * Clones this object: copies the presence map, detaches the clone from the parent section and clones the fields.
	 * @return the cloned object
	 */
	@Override
	public Object clone()
	{
		// super.clone shares the presence array, so copyPresenceMap must run before either object
		// changes a null flag.
		AbstractDataObjectBase cloned = (AbstractDataObjectBase)super.clone();
		copyPresenceMap(cloned);
		// The clone is detached, so getRootDataObject on the clone returns the clone itself.
		cloned.parentSection = null;
		
		cloneFields(this, cloned, false);
		return cloned;
	}
	/**
	 * Copy the presence map into the cloned object.
	 * @param cloned the cloned object
	 */
	protected abstract void copyPresenceMap(AbstractDataObjectBase cloned);
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.DataObjectBase#getLocationInfo()
	 */
	@Override
	public LocationInfo getLocationInfo()
	{
		// Created on first request and cached afterwards.
		locationInfo = getOrCreateLocationInfo(locationInfo);
		return locationInfo;
	}
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.DataObjectBase#getMetaInfo()
	 */
	@Override
	abstract public DataObjectMetaInfo getMetaInfo(); 
	/**
	 * Throws a FieldNullException if the field with the specified index is null.
	 * @param index the index of the field
	 * @throws TransformException if the not null check fails
	 */
	public final void assertNotNull(int index) throws TransformException 
	{
		// Throws FieldNullException (SRT600), unlike ensureNotNull, which raises
		// TransformNullValueException.
		if(isNull(index))
		{
			throwNotNullCheckFailedException(index);
		}
	}
}
