/*
 * Record with two string fields, a country code and a country name, built on
 * AbstractNormalizedObject, which tracks a null flag for each field by index. Setters update the
 * flag at index 0 or 1 before storing the value, and getters call ensureNotNull with the same
 * index. getField0 and setField0 reach the same two slots by index and pass any other index to the
 * superclass. A static initializer registers field metadata in the same index order under the type
 * name "CountryCode".
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.NormalizedObject;

public class CountryCode extends com.ixnodor.transform.runtime.AbstractNormalizedObject implements NormalizedObject {

  public CountryCode() {
  	reset();
  }

  public void reset() {
  	super.reset();
  }

  private String _COUNTRY_CODE;
  public final String getCOUNTRY_CODE() {
    super.ensureNotNull(0);
    return _COUNTRY_CODE;
  }
  public final void setCOUNTRY_CODE(String value) {
    // The null flag for index 0 is set from the incoming value before the value is stored.
    super.setNull(0, value==null);
    _COUNTRY_CODE = value;
  }

  private String _COUNTRY_NAME;
  public final String getCOUNTRY_NAME() {
    super.ensureNotNull(1);
    return _COUNTRY_NAME;
  }
  public final void setCOUNTRY_NAME(String value) {
    super.setNull(1, value==null);
    _COUNTRY_NAME = value;
  }

  protected Object getField0(int index) throws com.ixnodor.transform.runtime.FieldNotFoundException {
  	switch(index) {
  	case 0: return _COUNTRY_CODE;
  	case 1: return _COUNTRY_NAME;
  	}
  	return super.getField0(index);
  }

  protected void setField0(int index, Object value) throws com.ixnodor.transform.runtime.FieldNotFoundException {
  	switch(index) {
  	// Index access stores the value directly, without updating the null flags the named setters
  	// maintain.
  	case 0: _COUNTRY_CODE = (String)value; return;
  	case 1: _COUNTRY_NAME = (String)value; return;
  	}
    super.setField0(index, value);
  }

  public com.ixnodor.transform.runtime.DataObject createSectionElement(int sectionIndex, com.ixnodor.transform.runtime.DataObjectSection parentSection) throws com.ixnodor.transform.runtime.FieldNotFoundException {
    return super.createSectionElement(sectionIndex, parentSection);
  }

  /**
   * Shared by all instances; it is set when the class loads, through the static block below.
   */
  protected static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl metaInfo;
  public com.ixnodor.transform.runtime.DataObjectMetaInfo getMetaInfo() {
    return metaInfo;
  }
  static {
      // Field metadata must be listed in the same order as the indexes used by getField0 and
      // setField0.
      getMetaInfoForClass()
        .initFields(new com.ixnodor.transform.runtime.FieldMetaInfo[] {
          new com.ixnodor.transform.runtime.FieldMetaInfoImpl("COUNTRY CODE", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE),
          new com.ixnodor.transform.runtime.FieldMetaInfoImpl("COUNTRY NAME", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE),
        });
  }

  public static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl getMetaInfoForClass() {
    if (metaInfo == null) {
      metaInfo = new com.ixnodor.transform.runtime.DataObjectMetaInfoImpl(THIS_TYPE)
      .setXMLQName(new com.ixnodor.transform.util.xml.QName(TARGET_NAMESPACE, "CountryCode"));
    }
    return metaInfo;
  }

  public static final String TARGET_NAMESPACE = null;

  public static final String THIS_TYPE = "CountryCode";

  /**
   * Matches the exact type name only; a null argument throws NullPointerException from equals.
   */
  public boolean instanceOf(String type) {
    if (type.equals(THIS_TYPE))
      return true;
    return false;
  }
}
