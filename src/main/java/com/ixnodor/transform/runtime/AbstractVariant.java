/*
 * Holds a value tagged with a DesignerType and answers requests to convert it or change it,
 * failing each request the value's type does not support. Subclasses supply getValue and isNull
 * and override only the conversions their type allows. Every conversion left as defined here
 * throws a FieldTypeMismatchException that names the stored type and the requested type. setValue
 * and setNull always throw. The static getDesignerType maps a plain Java object to the
 * DesignerType used to tag it.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.collection.BigDecimalList;
import com.ixnodor.transform.runtime.collection.BigIntegerList;
import com.ixnodor.transform.runtime.collection.BinaryList;
import com.ixnodor.transform.runtime.collection.BooleanList;
import com.ixnodor.transform.runtime.collection.CalendarList;
import com.ixnodor.transform.runtime.collection.CharList;
import com.ixnodor.transform.runtime.collection.DateList;
import com.ixnodor.transform.runtime.collection.DoubleList;
import com.ixnodor.transform.runtime.collection.FloatList;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.collection.LongList;
import com.ixnodor.transform.runtime.collection.RawMessageList;
import com.ixnodor.transform.runtime.collection.ScaledDecimalList;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.collection.ValueList;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

public abstract class AbstractVariant implements Variant {

	/**
	 * Set once by the constructor; toText uses it to choose how to format, and every failed
	 * conversion reports it as the source type.
	 */
	final DesignerType type;

	protected AbstractVariant(DesignerType type)
	{
		this.type = type;
	}

	@Override
	public DesignerType getType() {
		return type;
	}

	/**
	 * String-typed variants return the stored value by casting it, so getValue must then hold a
	 * String or null. Every other type is rendered through its DesignerType's format method.
	 */
	@Override
	public String toText() {
		if (type == DesignerType.DESIGNER_STRING_TYPE) {
			return (String) getValue();
		} else
			return type.format(getValue());
	}

	/**
	 * Every conversion in this class always throws. throwTypeMismatch is declared to return int,
	 * so the int, long, double and float versions can return its result directly, widening it
	 * where needed. The other versions call it and then return a dummy value that is never
	 * reached.
	 */
	@Override
	public int toInt() {
		return throwTypeMismatch(DesignerType.DESIGNER_INT_TYPE);
	}

	@Override
	public long toLong() {
		return throwTypeMismatch(DesignerType.DESIGNER_LONG_TYPE);
	}

	@Override
	public double toDouble() {
		return throwTypeMismatch(DesignerType.DESIGNER_DOUBLE_TYPE);
	}

	@Override
	public float toFloat() {
		return throwTypeMismatch(DesignerType.DESIGNER_FLOAT_TYPE);
	}

	@Override
	public boolean toBoolean() {
		throwTypeMismatch(DesignerType.DESIGNER_BOOLEAN_TYPE);
		return false;
	}

	@Override
	public char toChar() {
		throwTypeMismatch(DesignerType.DESIGNER_CHAR_TYPE);
		return 0;
	}

	@Override
	public Date toDate() {
		throwTypeMismatch(DesignerType.DESIGNER_DATE_ONLY_TYPE);
		return null;
	}

	@Override
	public Calendar toISODate() {
		throwTypeMismatch(DesignerType.DESIGNER_ISO_DATE_TYPE);
		return null;
	}

	@Override
	public BigInteger toBigInteger() {
		throwTypeMismatch(DesignerType.DESIGNER_BIG_INT_TYPE);
		return null;
	}

	@Override
	public BigDecimal toBigDecimal() {
		throwTypeMismatch(DesignerType.DESIGNER_BIG_DECIMAL_TYPE);
		return null;
	}

	@Override
	public ScaledDecimal toScaledDecimal() {
		throwTypeMismatch(DesignerType.DESIGNER_SCALED_DECIMAL_TYPE);
		return null;
	}

	@Override
	public RawMessage toRawMessage() {
		throwTypeMismatch(DesignerType.DESIGNER_RAW_MESSAGE_TYPE);
		return null;
	}

	@Override
	public byte[] toBinary() {
		throwTypeMismatch(DesignerType.DESIGNER_BINARY_TYPE);
		return null;
	}

	@Override
	public DataObjectSection getSection() {
		throwTypeMismatch(DesignerType.DESIGNER_SECTION_TYPE);
		return null;
	}

	@Override
	public DataObject getDataObject() {
		throwTypeMismatch(DesignerType.DESIGNER_DATAOBJECT_TYPE);
		return null;
	}

	@Override
	public ValueList toList() {
		// The requested type named in the mismatch message is the string-list type, whatever kind
		// of list the caller wanted.
		throwTypeMismatch(DesignerType.DESIGNER_STRING_LIST_TYPE);
		return null;
	}

	/**
	 * setValue and setNull always throw and isMutable returns false. A subclass that allows
	 * changes has to override all three together.
	 */
	@Override
	public void setValue(Object value) throws FieldValueException {
		throw new FieldValueException("Attempt to change an immutable variant object");
	}

	@Override
	public void setNull() throws FieldValueException {
		throw new FieldValueException("Attempt to change an immutable variant object");
	}

	public boolean isMutable() {
		return false;
	}

	/**
	 * The check depends on the subclass's isNull; on a null value it throws a
	 * TransformNullValueException with code SRT500.
	 */
	protected void ensureNotNull() {
		if (isNull())
			throw TransformNullValueException.createTransformNullValueExceptionFormatted("SRT500", "Variant");
	}
	
	/**
	 * Always throws; it never returns normally. The message arguments are the stored type's name
	 * followed by the requested type's name, in that order.
	 */
	protected int throwTypeMismatch(DesignerType toType)
	{
		throw FieldTypeMismatchException.createFieldTypeMismatchExceptionFormatted
		("SRT116", new Object[]{type.toString(),toType.toString()});		
	}

	/**
	 * The checks run in order and the first match wins. For example, an Integer gives INT, a Date
	 * gives DATE_TIME rather than DATE_ONLY, and a Calendar gives ISO_DATE_TIME. A null fails
	 * every instanceof test, so it falls through to the string type, as does any unmatched object.
	 */
	public static DesignerType getDesignerType(Object value) {
		if ( value instanceof String )
			return DesignerType.DESIGNER_STRING_TYPE;
		else if ( value instanceof Character) 
			return DesignerType.DESIGNER_CHAR_TYPE;
		else if ( value instanceof Integer) 
			return DesignerType.DESIGNER_INT_TYPE;
		else if ( value instanceof Double) 
			return DesignerType.DESIGNER_DOUBLE_TYPE;
		else if ( value instanceof Long) 
			return DesignerType.DESIGNER_LONG_TYPE;
		else if ( value instanceof Float) 
			return DesignerType.DESIGNER_FLOAT_TYPE;
		else if ( value instanceof Date) 
			return DesignerType.DESIGNER_DATE_TIME_TYPE;
		else if ( value instanceof Calendar) 
			return DesignerType.DESIGNER_ISO_DATE_TIME_TYPE;
		else if ( value instanceof Boolean) 
			return DesignerType.DESIGNER_BOOLEAN_TYPE;
		else if ( value instanceof BigDecimal) 
			return DesignerType.DESIGNER_BIG_DECIMAL_TYPE;
		else if ( value instanceof BigInteger) 
			return DesignerType.DESIGNER_BIG_INT_TYPE;
		else if ( value instanceof ScaledDecimal) 
			return DesignerType.DESIGNER_SCALED_DECIMAL_TYPE;
		else if ( value instanceof byte[]) 
			return DesignerType.DESIGNER_BINARY_TYPE;
		else if ( value instanceof RawMessage) 
			return DesignerType.DESIGNER_RAW_MESSAGE_TYPE;
		else if ( value instanceof DataObject) 
			return DesignerType.DESIGNER_DATAOBJECT_TYPE;
		else if ( value instanceof DataObjectSection) 
			return DesignerType.DESIGNER_SECTION_TYPE;
		else if ( value instanceof ValueList )
		{
			// Only these list subtypes are recognised. Any other ValueList drops out of this block
			// and is typed as a string.
			if ( value instanceof IntList)
				return DesignerType.DESIGNER_INT_LIST_TYPE;
			else if ( value instanceof LongList)
				return DesignerType.DESIGNER_LONG_LIST_TYPE;
			else if ( value instanceof FloatList)
				return DesignerType.DESIGNER_FLOAT_LIST_TYPE;
			else if ( value instanceof DoubleList)
				return DesignerType.DESIGNER_DOUBLE_LIST_TYPE;
			else if ( value instanceof CharList)
				return DesignerType.DESIGNER_CHAR_LIST_TYPE;
			else if ( value instanceof BooleanList)
				return DesignerType.DESIGNER_BOOLEAN_LIST_TYPE;
			else if ( value instanceof StringList)
				return DesignerType.DESIGNER_STRING_LIST_TYPE;
			else if ( value instanceof DateList)
				return DesignerType.DESIGNER_DATE_TIME_LIST_TYPE;
			else if ( value instanceof BigIntegerList)
				return DesignerType.DESIGNER_BIG_INT_LIST_TYPE;
			else if ( value instanceof BigDecimalList)
				return DesignerType.DESIGNER_BIG_DECIMAL_LIST_TYPE;
			else if ( value instanceof ScaledDecimalList)
				return DesignerType.DESIGNER_SCALED_DECIMAL_LIST_TYPE;
			else if ( value instanceof CalendarList)
				return DesignerType.DESIGNER_ISO_DATE_TIME_LIST_TYPE;
			else if ( value instanceof BinaryList)
				return DesignerType.DESIGNER_BINARY_LIST_TYPE;
			else if ( value instanceof RawMessageList)
				return DesignerType.DESIGNER_RAW_MESSAGE_LIST_TYPE;
		}
		// unrecognised values are treated as strings
		return DesignerType.DESIGNER_STRING_TYPE;
	}
}
