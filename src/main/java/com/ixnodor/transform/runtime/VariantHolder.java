/*
 * Wraps a value and its DesignerType tag like a variant, but lets callers replace or clear the
 * value afterwards, and reports itself as mutable. Constructors fix the tag once, either from the
 * argument's compile-time type or, for the Object overload, through getDesignerType. Primitives
 * are boxed with Wrapper.box first. setValue and setNull change only the stored value, so the tag
 * chosen at construction stays in force.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.Wrapper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

public class VariantHolder extends VariantBase
{
  /**
   * Current held value; it is replaced by setValue and set to null by setNull.
   */
  Object value;

  public VariantHolder(Object value)
  {
    this(value, getDesignerType(value));
  }

  /**
   * Creates an empty holder of a known type, so a value can be supplied later with setValue.
   */
  public VariantHolder(DesignerType dType)
  {
    this(null, dType);
  }

  /**
   * Every constructor ends here; the tag is handed to VariantBase and is not changed by any method
   * in this class.
   */
  public VariantHolder(Object value, DesignerType dType)
  {
    super(dType);
    this.value = value;
  }

  public VariantHolder(RawMessage value)
  {
    this(value, DesignerType.DESIGNER_RAW_MESSAGE_TYPE);
  }
  
  public VariantHolder(String value)
  {
    this(value, DesignerType.DESIGNER_STRING_TYPE);
  }

  public VariantHolder(char value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_CHAR_TYPE);
  }

  public VariantHolder(Character value)
  {
    this(value, DesignerType.DESIGNER_CHAR_TYPE);
  }

  public VariantHolder(int value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_INT_TYPE);
  }

  public VariantHolder(Integer value)
  {
    this(value, DesignerType.DESIGNER_INT_TYPE);
  }

  public VariantHolder(long value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_LONG_TYPE);
  }

  public VariantHolder(Long value)
  {
    this(value, DesignerType.DESIGNER_LONG_TYPE);
  }

  public VariantHolder(double value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_DOUBLE_TYPE);
  }

  public VariantHolder(Double value)
  {
    this(value, DesignerType.DESIGNER_DOUBLE_TYPE);
  }

  public VariantHolder(float value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_FLOAT_TYPE);
  }

  public VariantHolder(Float value)
  {
    this(value, DesignerType.DESIGNER_FLOAT_TYPE);
  }

  public VariantHolder(boolean value)
  {
    this(Wrapper.box(value), DesignerType.DESIGNER_BOOLEAN_TYPE);
  }

  public VariantHolder(Boolean value)
  {
    this(value, DesignerType.DESIGNER_BOOLEAN_TYPE);
  }

  public VariantHolder(Date value)
  {
    this(value, DesignerType.DESIGNER_DATE_TIME_TYPE);
  }

  public VariantHolder(BigInteger value)
  {
    this(value, DesignerType.DESIGNER_BIG_INT_TYPE);
  }

  public VariantHolder(BigDecimal value)
  {
    this(value, DesignerType.DESIGNER_BIG_DECIMAL_TYPE);
  }

  public VariantHolder(Calendar value)
  {
    this(value, DesignerType.DESIGNER_ISO_DATE_TIME_TYPE);
  }

  public VariantHolder(DataObject value)
  {
    this(value, DesignerType.DESIGNER_DATAOBJECT_TYPE);
  }

  public VariantHolder(DataObjectSection value)
  {
    this(value, DesignerType.DESIGNER_SECTION_TYPE);
  }

  public Object getValue()
  {
    return this.value;
  }

  /**
   * Stores the object without checking it against the tag. Callers must keep the value consistent
   * with the tag, for example an Integer in a holder built with DESIGNER_INT_TYPE.
   */
  public void setValue(Object value)
  {
    this.value = value;
  }

  public void setNull()
  {
    this.value = null;
  }

  /**
   * Always true here, which marks this variant as one whose value can be changed in place.
   */
  public boolean isMutable()
  {
    return true;
  }
}
