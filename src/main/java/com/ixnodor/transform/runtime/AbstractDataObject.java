package com.ixnodor.transform.runtime;

/**
 * This class generalizes the generated data objects. A generated data object extends this class and implements the logic
 * required to:
 * 1. provide access to the elements within it
 * 2. allocate and use internal data members (class fields) to provide storage for elements
 * 3. check for nullity (implemented in this class)
 *
 */
public abstract class AbstractDataObject extends AbstractDataObjectBase
{
	/** 
	 * Bit set (presence map) which has a one for fields that are non-null and zero for fields that are null.
	 */
	private int[] nonNullFields;

	/**
	 * Presence bit for field i is bit i%32 of word i/32. For example, field 37 is bit 5 of word 1.
	 */
	protected AbstractDataObject()
	{
		super();
	}
	protected AbstractDataObject(DataObjectSection parentSection)
	{
		super(parentSection);
	}
	/**
	 * Returns true if the field with the specified index is null.
	 * @param index The index of the field
	 * @return true if the field is null
	 */
	@Override
	final public boolean isNull(int index)
	{
		checkIndex(index);
		return (getPMapInt(index) & (1 << (index % BITS))) == 0;
	}
	/**
	 * Copy the bit map 
	 */
	@Override
	protected void copyPresenceMap(AbstractDataObjectBase cloned)
	{
		AbstractDataObject cl = (AbstractDataObject)cloned;
		// The array is cloned so that null flags set on the copy don't change the original.
		cl.nonNullFields = nonNullFields.clone();
	}
	/**
	 * Returns true if the field with the specified index is null.
	 * @param index the index of the field
	 * @return true if the field is null
	 */
	final public boolean isNullValue(int index)
	{
		checkIndex(index);
		return (getPMapInt(index) & (1 << (index % BITS))) == 0;
	}
	/**
	 * Returns true if the field with the specified index is not null.
	 * @param index the index of the element
	 * @return true if the element is not null
	 */
	@Override
	final public boolean isNotNull(int index)
	{
		checkIndex(index);
		return (getPMapInt(index) & (1 << (index % BITS))) != 0;
	}
	/**
	 * @param index the index of the element
	 */
	protected void checkIndex(int index) 
	{
		// Only the upper bound is checked here.
		if(index >= getFieldCount())
		{
			throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT166", String.valueOf(index));
		}
	}
	/**
	 * Throws a TransformNullValueException if the field with the specified index is null.
	 * @param index the index of the field
	 * @throws TransformNullValueException when the field is null
	 */
	final protected void ensureNotNull(int index) throws TransformNullValueException
	{
		// No checkIndex here; the bit test runs directly.
		if((getPMapInt(index) & (1 << (index % BITS))) == 0)
		{
			throwNullValueAccessException(index);
		}
	}
	/**
	 * Set a field to null.
	 * Clears the field's bit in the nullability map.
	 * @param index the index of the field
	 */
	@Override
	final public void setNull(int index)
	{
		setNullValue(index);
	}
	/**
	 * true clears the presence bit and false sets it; the stored value is unchanged either way.
	 */
	final public void setNull(int index, boolean nullValue)
	{
		if (nullValue == true)
			this.setNull(index);
		else
			this.setNotNull(index);
	}
	@Override
	protected void initPMap(int fldCount)
	{
		// This is called from the superclass constructor, so nonNullFields must keep no
		// initializer, or it would overwrite this array afterwards. Rounds up: 33 fields give
		// (33+31)/32 = 2 words, and 0 fields give an empty array.
		nonNullFields = new int[(fldCount + BITS-1)/BITS];
	}
	private int getPMapInt(int index) {
		return nonNullFields[index / BITS];
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	final protected void setNotNullImpl(int index)
	{
		setNotNull(index);
	}
	/**
	 * Set a field to not null without changing its value.
	 * Sets a bit in nullability map.
	 * @param index the index of the field
	 */
	final public void setNotNull(int index)
	{
		// Sets only the presence bit, without a range check; the stored value is untouched.
		nonNullFields[index / BITS] |= 1 << (index % BITS);
	}
	final public void setNullValue(int index)
	{
		nonNullFields[index / BITS] &= ~(1 << (index % BITS));
	}
	@Override
	protected void setAllFieldsToNull() 
	{
		// Clears presence bits only; field values stay in place but read as null.
		for(int i=0;i<nonNullFields.length;i++)
		{
			nonNullFields[i] = 0;
		}
	}
}
