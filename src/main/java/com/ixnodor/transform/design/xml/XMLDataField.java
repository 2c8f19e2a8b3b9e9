/*
 * Extends a data field with XML-specific state: the node kind (element, attribute or value), XML
 * name, namespace, XML type, fixed and nillable flags, and facets. The designer type and the XML
 * type are kept in a mappable pair through XMLTypes: setType and setXMLType each replace the other
 * type when the new pair does not map, and getXMLType derives the XML type from the designer type
 * if none is set. Validation, diff, identity checks and find call the superclass version first,
 * then add the XML state. The static property list is shared with XMLDataFieldSection, so its
 * getters must work for both classes.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FacetSupport;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.FormatType;
import com.ixnodor.transform.design.PropertyInfo;
import com.ixnodor.transform.design.PropertyInfos;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.Facets;

import java.util.List;

/**
 * XMLDataField is a {@link com.ixnodor.transform.design.DataField} subclass except that
 * it can be an element, an attribute or a value.
 */
public class XMLDataField extends DataField implements XMLField, FacetSupport {

  /**
   * A new field is an element until setXMLFieldType changes it; isXMLElement, isAttribute and
   * isValue all read this one field.
   */
  XMLFieldType xmlFieldType = XMLFieldType.ELEMENT;
  /**
   * Holds the type info (if any) associated with this field.
   */
  XMLType xmlType;

  /**
   * Specifies the namespace of the field.
   */
  String namespace;

  public static final String XML_ATTRIBUTE = "XML Attribute";
  public static final String VALUE_FIELD_NAME = "Value";

  /**
   * the element/attribute name in the XML
   */
  String xmlName;

  // specifies if value is fixed or not.
  boolean fixedValue;

  // specifies if null or empty values is allowed or not.
  boolean nillable;

  /**
   * Holds the enumeration and pattern facets that getAllowedValues and getPattern read;
   * isIdentical compares it with the other field's facets.
   */
  Facets facets = new Facets();

  /**
   * Creates a XMLDataField with the given name and DesignerType.
   */
  public XMLDataField(String name, DesignerType type) {
    super(name, type);

    // The XML name starts equal to the field name, so isNameSameAsXMLName is true until setXMLName
    // changes it.
    setXMLName(name);
  }
  
  /**
   * @return true, if this field denotes an XML element.
   */
  public boolean isXMLElement() {
   if (xmlFieldType == XMLFieldType.ELEMENT) {
     return true;
   } else {
     return false;
   }
  }

  /**
   * @return true, if this field denotes an XML attribute.
   */
  public boolean isAttribute() {
   if (xmlFieldType == XMLFieldType.ATTRIBUTE) {
     return true;
   } else {
     return false;
   }
  }

  public boolean isValue() {
    if (xmlFieldType == XMLFieldType.VALUE) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * @param xmlFieldType the XML node type of this field.
   */
  public void setXMLFieldType(XMLFieldType xmlFieldType) {
    this.xmlFieldType = xmlFieldType;
  }

  /**
   * @return the XML node type of this field.
   */
  public XMLFieldType getXMLFieldType() {
    return xmlFieldType;
  }

  /**
   * @return Returns the namespace.
   */
  public String getNamespace() {
    return namespace;
  }

  /**
   * @param namespace The namespace to set.
   */
  public void setNamespace(String namespace) {
    // A blank or whitespace-only namespace is stored as null, so setNamespace("  ") and
    // setNamespace(null) leave the same state; a non-null value is interned before it is stored.
    if(namespace!=null && namespace.trim().length()==0)
        namespace = null;
    if(namespace!=null)
        namespace = namespace.intern();
    this.namespace = namespace;
  }

  /**
   * @return Returns the Name Info of the Element.
   */
  public NameInfo getNameInfo() {
    // Builds a new NameInfo on each call from the current XML name and namespace.
    return new NameInfo(getXMLName(), getNamespace());
  }

  public void diff(DataField other, DiffMessageListener listener) {
    super.diff(other, listener);
    
    // Casts the other field to XMLDataField, so a field of another class throws ClassCastException
    // here; only the attribute flag is diffed beyond the superclass.
    DiffHelper.diffBoolean(isAttribute(), ((XMLDataField)other).isAttribute(), 
        this, other, XML_ATTRIBUTE, listener);
  }

  /**
   * Returns the XML type.
   */
  public FormatType getPlatformType() {
    return getXMLType();
  }
  /**
   * Returns the XML type, defaulting to the preferred XML type of the designer type.
   */
  public XMLType getXMLType() {
    // Computed lazily and cached: the first read with no XML type stores the preferred XML type
    // for the current designer type. The cached value stays until setType finds it unmappable or
    // setXMLType replaces it.
    if (xmlType == null) {
      xmlType = XMLTypes.getPreferredXMLType(getType());
    }
    return xmlType;
  }

  /**
   * Sets the designer type.
   */
  public void setType(DesignerType type) {
    // Checks the new designer type against the stored XML type, not the getter's derived one. If
    // the pair does not map, the XML type is replaced with the new type's preferred XML type
    // before the designer type changes.
    if (!isMappableTypes(type, xmlType)) {
      xmlType = XMLTypes.getPreferredXMLType(type);
    }
    super.setType(type);
  }

  private boolean isMappableTypes(DesignerType type, XMLType xmlType) {
    return XMLTypes.isMappableTypes(type, xmlType);
  }

  public void setXMLType(XMLType xmlType) {
    if (!isMappableTypes(getType(), xmlType)) {
      // If the current designer type cannot map to the new XML type, the designer type becomes
      // that XML type's preferred one. The call goes through super.setType, which skips this
      // class's override and its recomputation of the XML type.
      super.setType(XMLTypes.getPreferredDesignerType(xmlType));
    }
    this.xmlType = xmlType;
  }

  /**
   * Validates the field.
   *
   * @param listener the ValidationMessageListener
   */
  public void validate(ValidationMessageListener listener) {
    super.validate(listener);

    // getXMLType may assign the cached XML type here as a side effect if none was set.
    if (!XMLTypes.isAllowedDesignerType(getXMLType(), getType())) {
      listener.validationError("", "Field with XML type '" + getXMLType() +
          "' cannot have a designer type '" + getType() + "'", this, "Type");
    }
    String xmlName = getXMLName();
    // Only elements and attributes are checked for a name. A null or empty XML name is reported as
    // missing, and the format check runs only when a name is present.
    if (getXMLFieldType() == XMLFieldType.ELEMENT || getXMLFieldType() == XMLFieldType.ATTRIBUTE ) {
      if ((xmlName == null) || (xmlName.length() == 0)) {
        listener.validationError("", "XML Name for the field '" + getQualifiedName() + "' not specified", this,
            "Name");
      }
      else if (!isValidXMLName(xmlName)) {
        listener.validationError("", "XML Name for the field '" + getQualifiedName() + "' is not valid",
              this, "Name");
      }
    }
  }

  private boolean isValidXMLName(String xmlName) {
    return true;
  }


  protected void validateFormat(ValidationMessageListener listener) {
    // no format validation for XML fields
  }


  public boolean isValidValue(String value, String format) {
    return true;
  }

  /**
   * Returns a brief description of the field.
   * @return description, format info
   */
  public String getDescriptiveInfo() {
    StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
    if (isAttribute()) {
      // Adds an attribute line only for attributes; the XML type line is always added and may
      // trigger the lazy derivation.
      toRet.append("Attribute     : ").append(true).append(lineSeparator);
    }
    toRet.append("XML Type   : ").append(getXMLType()).append(lineSeparator);
    return toRet.toString();
  }

  public String getXMLName() {
    return xmlName;
  }

  /**
   * @param xmlName The xmlName to set.
   */
  public void setXMLName(String xmlName) {
    this.xmlName = xmlName;
  }

  /**
   * @return true if the xmlName and the name is the same.
   */
  public boolean isNameSameAsXMLName() {
    // Needs a non-null XML name. The constructor sets it from the field name, but a later
    // setXMLName(null) makes this throw.
    return xmlName.equals(getName());
  }

  public boolean isFixedValue() {
    return fixedValue;
  }

  public void setFixedValue(boolean fixedValue) {
    this.fixedValue = fixedValue;
  }
  
  public boolean isNillable() {
    return nillable;
  }
  public void setNillable(boolean nillable) {
    this.nillable = nillable;
  }

  public boolean isIdentical(DataField fld) {
    // The class check comes first, so a non-XML field returns false before the superclass
    // comparison runs. The checks after that stop at the first difference.
    if (!(fld instanceof XMLDataField)) {
      return false;
    }

    if (!super.isIdentical(fld)) {
      return false;
    }

    XMLDataField xmlDataField = (XMLDataField) fld;
    if (getXMLFieldType() != xmlDataField.getXMLFieldType()) {
      return false;
    }

    // XML types are compared by reference. Both getters may first derive and cache a default type.
    if (getXMLType() != xmlDataField.getXMLType()) {
      return false;
    }

    if ( ! com.ixnodor.transform.util.StringUtils.valueEquals(
              getNamespace(), xmlDataField.getNamespace())) {
      return false;
    }

    if ( ! com.ixnodor.transform.util.StringUtils.valueEquals(
              getXMLName(), xmlDataField.getXMLName())) {
      return false;
    }

    if (isFixedValue() != xmlDataField.isFixedValue()) {
      return false;
    }

    if (isNillable() != xmlDataField.isNillable()) {
      return false;
    }

    if(!facets.equals(xmlDataField.getFacets())) {
      return false;
    }

    return true;
  }

  public Facets getFacets() {
    return facets;
  }
  
  public List getFacetList() {
    return facets.getFacets();
  }

  public List getAllowedValues() {
    return facets.getFacets("enumeration");
  }

  public String getPattern() {
     List patterns = facets.getFacets("pattern");
     // When several pattern facets exist, only the first one's value is returned; with none, the
     // result is null.
     if(patterns.size()>0) {
       return ((Facet)patterns.get(0)).getValue();
     } else {
       return null;
     }
  }

  /**
   * Returns the shared static list, not a per-instance copy.
   */
  public PropertyInfos getPropertyInfos() {
    return props;
  }

  public int getMaximumLength() {
    return facets.getMaximumLength();
  }

  public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
    super.find(findProperties, listener);

    DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);

    // The XML name and namespace are searched only when the helper allows searching other
    // properties. Each match is reported with its own property label.
    if (designElementFindHelper.isShouldSearchOthers()) {
      if (designElementFindHelper.isMatch(xmlName)) {
        listener.matchFound(xmlName, this, "XML Name");
      }
      if(designElementFindHelper.isMatch(namespace)) {
        listener.matchFound(namespace, this, "Namespace");
      }
    }
  }

  /**
   * The XPath name and namespace are the raw stored XML name and namespace, with no prefix or
   * qualification added.
   */
  public String getXPathName() {
    return xmlName;
  }

  public XMLFieldType getXMLNodeType() {
    return xmlFieldType;
  }

  public String getXPathNamespace() {
    return namespace;
  }

  public static final PropertyInfo XML_NAME_PROPERTY = new PropertyInfo("xmlName", "XML Name", "XML") {
      public Object getValue(Object obj) {
        return ((XMLField)obj).getXMLName();
      }
    }
    .setDescription("XML Name ");

  public static final PropertyInfo NAMESPACE_PROPERTY = new PropertyInfo("namespace", "Namespace", "XML") {
      public Object getValue(Object obj) {
        return ((XMLField)obj).getNamespace();
      }
    }
    .setDescription("XML Namespace ");

  public static final PropertyInfo FIXED_PROPERTY = new PropertyInfo("fixedValue", "Fixed", "XML") {
    public Object getValue(Object obj) {
      // Gives null for objects that are not XMLDataField, such as XMLDataFieldSection, which
      // shares this property list. The other XML properties cast to XMLField instead and so work
      // for both classes.
      if (obj instanceof XMLDataField) {
        return Boolean.valueOf(((XMLDataField)obj).isFixedValue());
      } else {
        return null;
      }
    }
  }.setDescription("Fixed Value ");

  public static final PropertyInfo NODE_TYPE_PROPERTY = new PropertyInfo("xmlNodeType", "Node Type", "XML") {
    public Object getValue(Object obj) {
      return ((XMLField)obj).getXMLFieldType();
    }
  }.setDescription("xml node Type");

  /**
   * The superclass's common properties come first, then the four XML ones;
   * XMLDataFieldSection.getPropertyInfos returns this same list.
   */
  public static PropertyInfos props = new PropertyInfos(new PropertyInfo[] {
      NAME_PROPERTY,
      ALIAS_NAME_PROPERTY,
      DESCRIPTION_PROPERTY,
      TYPE_PROPERTY,
      DEFAULT_VALUE_PROPERTY,
      XML_NAME_PROPERTY,
      NAMESPACE_PROPERTY,
      FIXED_PROPERTY,
      NODE_TYPE_PROPERTY
  });

  private static final long serialVersionUID = -4277027289021245623L;
}
