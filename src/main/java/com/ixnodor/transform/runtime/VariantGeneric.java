/*
 * Wraps one value together with a DesignerType tag, which is passed up to VariantBase. Every typed
 * constructor forwards to the (Object, DesignerType) constructor with a tag fixed by its parameter
 * type, so the compile-time type of the argument picks the tag. For example, new VariantGeneric(5)
 * boxes 5 and tags it DESIGNER_INT_TYPE. The Object and ValueList constructors instead ask
 * getDesignerType to derive the tag from the value itself. The value can only be read back through
 * getValue, since this class declares no setter.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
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

/**
 * Overload resolution is static, so a String passed as an Object reaches the Object constructor
 * and is tagged by getDesignerType, not by the String constructor. A bare null literal matches
 * several reference overloads equally well and will not compile without a cast.
 */
public class VariantGeneric extends VariantBase
{
  /**
   * Holds the wrapped value as given, or as boxed for primitive arguments; it may be null.
   */
  Object value;

  public VariantGeneric(Object value)
  {
    this(value, getDesignerType(value));
  }

  /**
   * Builds a typed empty variant: the value is null and the tag is dType.
   */
  public VariantGeneric(DesignerType dType)
  {
    this(null, dType);
  }

  /**
   * Every other constructor ends here; the tag goes to VariantBase first, and the value is then
   * stored unchecked against it.
   */
  public VariantGeneric(Object value, DesignerType dType)
  {
    super(dType);
    this.value = value;
  }

  public VariantGeneric(RawMessage value)
  {
    this(value, DesignerType.DESIGNER_RAW_MESSAGE_TYPE);
  }
  
  public VariantGeneric(String value)
  {
    this(value, DesignerType.DESIGNER_STRING_TYPE);
  }

  /**
   * Primitives are boxed through Wrapper.box before storage, so getValue returns a Character,
   * Integer, Long, Double, Float or Boolean, never a raw primitive.
   */
  public VariantGeneric(char value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_CHAR_TYPE);
  }

  public VariantGeneric(Character value)
  {
    this(value, DesignerType.DESIGNER_CHAR_TYPE);
  }

  public VariantGeneric(int value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_INT_TYPE);
  }

  public VariantGeneric(Integer value)
  {
    this(value, DesignerType.DESIGNER_INT_TYPE);
  }

  public VariantGeneric(long value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_LONG_TYPE);
  }

  public VariantGeneric(Long value)
  {
    this(value, DesignerType.DESIGNER_LONG_TYPE);
  }

  public VariantGeneric(double value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_DOUBLE_TYPE);
  }

  public VariantGeneric(Double value)
  {
    this(value, DesignerType.DESIGNER_DOUBLE_TYPE);
  }

  public VariantGeneric(float value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_FLOAT_TYPE);
  }

  public VariantGeneric(Float value)
  {
    this(value, DesignerType.DESIGNER_FLOAT_TYPE);
  }

  public VariantGeneric(boolean value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_BOOLEAN_TYPE);
  }

  public VariantGeneric(Boolean value)
  {
    this(value, DesignerType.DESIGNER_BOOLEAN_TYPE);
  }

  /**
   * A plain Date is tagged DESIGNER_DATE_TIME_TYPE, while a Calendar is tagged as an ISO
   * date-time.
   */
  public VariantGeneric(Date value)
  {
    this(value, DesignerType.DESIGNER_DATE_TIME_TYPE);
  }

  public VariantGeneric(BigInteger value)
  {
    this(value, DesignerType.DESIGNER_BIG_INT_TYPE);
  }

  public VariantGeneric(BigDecimal value)
  {
    this(value, DesignerType.DESIGNER_BIG_DECIMAL_TYPE);
  }

  public VariantGeneric(Calendar value)
  {
    this(value, DesignerType.DESIGNER_ISO_DATE_TIME_TYPE);
  }

  public VariantGeneric(DataObject value)
  {
    this(value, DesignerType.DESIGNER_DATAOBJECT_TYPE);
  }

  public VariantGeneric(DataObjectSection value)
  {
    this(value, DesignerType.DESIGNER_SECTION_TYPE);
  }

  public VariantGeneric(byte[] value)
  {
    this(value, DesignerType.DESIGNER_BINARY_TYPE);
  }

  public VariantGeneric(ScaledDecimal value)
  {
    this(value, DesignerType.DESIGNER_SCALED_DECIMAL_TYPE);
  }

  public VariantGeneric(IntList value)
  {
    this(value, DesignerType.DESIGNER_INT_LIST_TYPE);
  }

  public VariantGeneric(LongList value)
  {
    this(value, DesignerType.DESIGNER_LONG_LIST_TYPE);
  }

  public VariantGeneric(FloatList value)
  {
    this(value, DesignerType.DESIGNER_FLOAT_LIST_TYPE);
  }

  public VariantGeneric(DoubleList value)
  {
    this(value, DesignerType.DESIGNER_DOUBLE_LIST_TYPE);
  }

  public VariantGeneric(CharList value)
  {
    this(value, DesignerType.DESIGNER_CHAR_LIST_TYPE);
  }

  public VariantGeneric(BooleanList value)
  {
    this(value, DesignerType.DESIGNER_BOOLEAN_LIST_TYPE);
  }

  public VariantGeneric(StringList value)
  {
    this(value, DesignerType.DESIGNER_STRING_LIST_TYPE);
  }

  public VariantGeneric(DateList value)
  {
    this(value, DesignerType.DESIGNER_DATE_TIME_LIST_TYPE);
  }

  public VariantGeneric(BigIntegerList value)
  {
    this(value, DesignerType.DESIGNER_BIG_INT_LIST_TYPE);
  }

  public VariantGeneric(BigDecimalList value)
  {
    this(value, DesignerType.DESIGNER_BIG_DECIMAL_LIST_TYPE);
  }

  public VariantGeneric(ScaledDecimalList value)
  {
    this(value, DesignerType.DESIGNER_SCALED_DECIMAL_LIST_TYPE);
  }

  public VariantGeneric(CalendarList value)
  {
    this(value, DesignerType.DESIGNER_ISO_DATE_TIME_LIST_TYPE);
  }

  public VariantGeneric(BinaryList value)
  {
    this(value, DesignerType.DESIGNER_BINARY_LIST_TYPE);
  }

  public VariantGeneric(RawMessageList value)
  {
    this(value, DesignerType.DESIGNER_RAW_MESSAGE_LIST_TYPE);
  }

  /**
   * A ValueList gets no fixed tag; getDesignerType inspects the list to pick one, unlike the typed
   * list constructors above.
   */
  public VariantGeneric(ValueList value)
  {
    this(value, getDesignerType(value));
  }
  public Object getValue()
  {
    return this.value;
  }
}
