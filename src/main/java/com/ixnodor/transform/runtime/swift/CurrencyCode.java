/*
 * Record with five fields for a currency: code, name, fraction digit count, country code and
 * country, built on AbstractNormalizedObject, which tracks a null flag for each field by index.
 * Each getter calls ensureNotNull at its index and each setter updates the flag at that index.
 * String setters derive the flag from the value, while the int setter always marks its field as
 * set. getField0 and setField0 expose the same indexes 0 to 4 and pass any other index to the
 * superclass. Field metadata is registered at class load in the same order under "CurrencyCode".
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.NormalizedObject;

public class CurrencyCode extends com.ixnodor.transform.runtime.AbstractNormalizedObject implements NormalizedObject {

  public CurrencyCode() {
  	reset();
  }

  public void reset() {
  	super.reset();
  }

  private String _CURRENCY_CODE;
  public final String getCURRENCY_CODE() {
    super.ensureNotNull(0);
    return _CURRENCY_CODE;
  }
  public final void setCURRENCY_CODE(String value) {
    super.setNull(0, value==null);
    _CURRENCY_CODE = value;
  }

  private String _CURRENCY_NAME;
  public final String getCURRENCY_NAME() {
    super.ensureNotNull(1);
    return _CURRENCY_NAME;
  }
  public final void setCURRENCY_NAME(String value) {
    super.setNull(1, value==null);
    _CURRENCY_NAME = value;
  }

  private int _FRACTIONAL_DIGIT;
  public final int getFRACTIONAL_DIGIT() {
    super.ensureNotNull(2);
    return _FRACTIONAL_DIGIT;
  }
  public final void setFRACTIONAL_DIGIT(int value) {
    // An int can never be null, so the setter always marks index 2 as set.
    super.setNotNull(2);
    _FRACTIONAL_DIGIT = value;
  }

  private String _COUNTRY_CODE;
  public final String getCOUNTRY_CODE() {
    super.ensureNotNull(3);
    return _COUNTRY_CODE;
  }
  public final void setCOUNTRY_CODE(String value) {
    super.setNull(3, value==null);
    _COUNTRY_CODE = value;
  }

  private String _COUNTRY;
  public final String getCOUNTRY() {
    super.ensureNotNull(4);
    return _COUNTRY;
  }
  public final void setCOUNTRY(String value) {
    super.setNull(4, value==null);
    _COUNTRY = value;
  }

  protected Object getField0(int index) throws com.ixnodor.transform.runtime.FieldNotFoundException {
  	switch(index) {
  	case 0: return _CURRENCY_CODE;
  	case 1: return _CURRENCY_NAME;
  	// The primitive is boxed so it can be returned through the Object-typed accessor.
  	case 2: return com.ixnodor.transform.lang.Wrapper.boxInt(_FRACTIONAL_DIGIT);
  	case 3: return _COUNTRY_CODE;
  	case 4: return _COUNTRY;
  	}
  	return super.getField0(index);
  }

  protected void setField0(int index, Object value) throws com.ixnodor.transform.runtime.FieldNotFoundException {
  	switch(index) {
  	case 0: _CURRENCY_CODE = (String)value; return;
  	case 1: _CURRENCY_NAME = (String)value; return;
  	// Any Number is accepted and narrowed with intValue: a Long 2 stores 2 and a Double 2.7 stores
  	// 2; a null value throws NullPointerException and a non-Number throws ClassCastException.
  	case 2: _FRACTIONAL_DIGIT = ((Number)value).intValue(); return;
  	case 3: _COUNTRY_CODE = (String)value; return;
  	case 4: _COUNTRY = (String)value; return;
  	}
    super.setField0(index, value);
  }

  public com.ixnodor.transform.runtime.DataObject createSectionElement(int sectionIndex, com.ixnodor.transform.runtime.DataObjectSection parentSection) throws com.ixnodor.transform.runtime.FieldNotFoundException {
    return super.createSectionElement(sectionIndex, parentSection);
  }

  /**
   * Shared by all instances and assigned during class loading by the static block below.
   */
  protected static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl metaInfo;
  public com.ixnodor.transform.runtime.DataObjectMetaInfo getMetaInfo() {
    return metaInfo;
  }
  static {
      // The INT_TYPE entry sits at index 2, matching the boxing in getField0 and the unboxing in
      // setField0.
      getMetaInfoForClass()
        .initFields(new com.ixnodor.transform.runtime.FieldMetaInfo[] {
          new com.ixnodor.transform.runtime.FieldMetaInfoImpl("CURRENCY CODE", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE),
          new com.ixnodor.transform.runtime.FieldMetaInfoImpl("CURRENCY NAME", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE),
          new com.ixnodor.transform.runtime.FieldMetaInfoImpl("FRACTIONAL DIGIT", com.ixnodor.transform.runtime.DesignerTypes.INT_TYPE),
          new com.ixnodor.transform.runtime.FieldMetaInfoImpl("COUNTRY CODE", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE),
          new com.ixnodor.transform.runtime.FieldMetaInfoImpl("COUNTRY", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE),
        });
  }

  /**
   * Lazily creates the metadata; THIS_TYPE is a compile-time constant, so its value is already
   * available even though it is declared after the static block.
   */
  public static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl getMetaInfoForClass() {
    if (metaInfo == null) {
      metaInfo = new com.ixnodor.transform.runtime.DataObjectMetaInfoImpl(THIS_TYPE)
      .setXMLQName(new com.ixnodor.transform.util.xml.QName(TARGET_NAMESPACE, "CurrencyCode"));
    }
    return metaInfo;
  }

  public static final String TARGET_NAMESPACE = null;

  public static final String THIS_TYPE = "CurrencyCode";

  /**
   * Exact match on the type name; a null argument throws NullPointerException.
   */
  public boolean instanceOf(String type) {
    if (type.equals(THIS_TYPE))
      return true;
    return false;
  }
}
