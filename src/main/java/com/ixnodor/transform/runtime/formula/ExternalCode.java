/*
 * Holds three string fields (code, name and description) as a normalized data object, whose fields
 * can also be reached by index 0, 1 and 2 through getField0 and setField0. Each typed setter
 * records in the base class whether its value is null before storing it, and each getter calls
 * ensureNotNull before returning. Field metadata is registered once, in the static block, on the
 * class-level metaInfo, which getMetaInfo returns.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.util.xml.QName;

public class ExternalCode extends AbstractNormalizedObject implements NormalizedObject {
  /**
   * Shared by all instances and created on the first call to getMetaInfoForClass, which the static
   * block triggers.
   */
  protected static DataObjectMetaInfoImpl metaInfo;
  
  private String _code;
  
  private String _name;
  
  private String _description;
  
  public static final String TARGET_NAMESPACE = null;
  
  public static final String THIS_TYPE = "ExternalCode";
  
  private static final long serialVersionUID = -1378140871888562016L;
  
  static {
    // The array order fixes the indices: code is 0, name 1 and description 2, matching the switch
    // cases and the setNull and ensureNotNull indices.
    getMetaInfoForClass().initFields(new FieldMetaInfo[] { 
          new FieldMetaInfoImpl("code", DesignerTypes.STRING_TYPE, false), 
          new FieldMetaInfoImpl("name"), 
          new FieldMetaInfoImpl("description") });
  }
  
  public ExternalCode() {
    reset();
  }
  
  public void reset() {
    super.reset();
  }
  
  public final String getCode() {
    super.ensureNotNull(0);
    return _code;
  }
  
  public final void setCode(String value) {
    // Records null-ness for index 0, so a later getCode checks that state through ensureNotNull.
    super.setNull(0, (value == null));
    _code = value;
  }
  
  public final String getName() {
    super.ensureNotNull(1);
    return _name;
  }
  
  public final void setName(String value) {
    super.setNull(1, (value == null));
    _name = value;
  }
  
  public final String getDescription() {
    super.ensureNotNull(2);
    return _description;
  }
  
  public final void setDescription(String value) {
    super.setNull(2, (value == null));
    _description = value;
  }
  
  /**
   * Returns the raw field without a null check; indices other than 0 to 2 go to the base class.
   */
  protected Object getField0(int index) throws FieldNotFoundException {
    switch (index) {
      case 0:
        return _code;
      case 1:
        return _name;
      case 2:
        return _description;
    } 
    return super.getField0(index);
  }
  
  /**
   * Casts to String, so a non-String value throws ClassCastException; this path does not call
   * setNull.
   */
  protected void setField0(int index, Object value) throws FieldNotFoundException {
    switch (index) {
      case 0:
        _code = (String)value;
        return;
      case 1:
        _name = (String)value;
        return;
      case 2:
        _description = (String)value;
        return;
    } 
    super.setField0(index, value);
  }
  
  public DataObject createSectionElement(int index, DataObjectSection section) throws FieldNotFoundException {
    return super.createSectionElement(index, section);
  }
  
  public DataObjectMetaInfo getMetaInfo() {
    return metaInfo;
  }
  
  public DataObjectSectionImpl createSectionImpl(int index) {
    // Marks the index not-null before wrapping that index's section metadata.
    super.setNotNull(index);
    return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
  }
  
  public static DataObjectMetaInfoImpl getMetaInfoForClass() {
    if (metaInfo == null)
      metaInfo = (new DataObjectMetaInfoImpl("ExternalCode")).setXMLQName(new QName(null, "ExternalCode")); 
    return metaInfo;
  }
  
  public boolean instanceOf(String className) {
    // Matches only the exact, case-sensitive type name; a null className throws
    // NullPointerException.
    if (className.equals("ExternalCode"))
      return true; 
    return false;
  }
}
