package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * TypeMappings class provides controlled access to the type mapping information
 * from XML types to designer types.
 * This class allows the re-mapping of the natural mapping(given the platform type).
 * </p>
 */
public class TypeMappings implements Cloneable {

  /**
   * This map contains the explicitly set designer types, keyed by XML type.
   * XML types without an entry use the default mapping.
   */
  Map typeMappings = new HashMap();

  /**
   * @return returns the mapped type, either as set or the default type.
   */
  public DesignerType getMapping(XMLType xmlType) {
    // An explicit mapping always wins. Unmapped types are looked up in XMLTypes on every call and
    // never cached, so the fallback follows whatever XMLTypes currently prefers.
    DesignerType dType = (DesignerType)typeMappings.get(xmlType);
    if(dType == null) {
      dType = getDefaultTypeMapping(xmlType);
    }
    return dType;
  }
  
  /**
   * Sets the mapping for the given xml type and the designer type.
   */
  public void setMapping(XMLType xmlType, DesignerType dType) {
    typeMappings.put(xmlType, dType);
  }
  
  /**
   * @return returns the default type for the given xml type.
   */
  public DesignerType getDefaultTypeMapping(XMLType xmlType) {
    DesignerType dType = null;
    try {
      dType  = XMLTypes.getPreferredDesignerType(xmlType);
    } catch (IllegalArgumentException e) {
      // XML types that XMLTypes rejects fall back to the designer string type instead of failing.
      dType = DataTypeConstants.DESIGNER_STRING_TYPE;   //default.
    }
    return dType;
  }

  /**
   * Returns the allowed type mapping for the given xml type.
   */
  public DesignerType[] getAllowedTypeMappings(XMLType xmlType) {
    DesignerType[] allowedTypeMappings;
    try {
      allowedTypeMappings = XMLTypes.getDesignerTypes(xmlType);
    } catch (IllegalArgumentException e) {
      // An XML type that XMLTypes rejects allows only the string type, matching the fallback in
      // getDefaultTypeMapping.
      allowedTypeMappings = new DesignerType[] {DataTypeConstants.DESIGNER_STRING_TYPE};
    }
    return allowedTypeMappings;
  }
  
  /**
   * @return if any of the types are not mapped to the inital designer type.
   */
  public boolean hasNonDefaultMapping() {
    List xmlTypes = XMLTypes.getXMLTypes();
    for (int i=0; i<xmlTypes.size(); i++) {
      XMLType xmlType = (XMLType)xmlTypes.get(i);
      DesignerType designerType = getMapping(xmlType);
      DesignerType defaultDesignerType = getDefaultTypeMapping(xmlType);
      // Compared by identity. An entry set explicitly to the default type does not count as a
      // non-default mapping.
      if (designerType != defaultDesignerType) {
        return true;
      }
    }
    return false;
  }

  /**
   * Overrides the clone method of the super class.
   */
  protected Object clone() {
    Object o;
    try {
      TypeMappings cloned = (TypeMappings)super.clone();
      // The map is copied so later setMapping calls on either copy stay separate. The XMLType and
      // DesignerType objects are shared.
      cloned.typeMappings = new HashMap(typeMappings);
      o = cloned;
    } catch (CloneNotSupportedException e) {
      // Cannot happen, because this class implements Cloneable.
      throw new InternalError();
    }

    return o;
  }

}
