package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.PropertyInfos;
import com.ixnodor.transform.design.input.xml.NameInfo;

/**
 * XMLDataFieldSection is a {@link DataFieldSection} subclass
 * for XML elements.
 */
public class XMLDataFieldSection extends DataFieldSection implements XMLField {

  /**
   * A flag to specify if this section is referenced
   */
  boolean referenced;

  /**
   * Specifies the namespace of the section.
   */
  String namespace;

  /**
   * the element name in the XML
   */
  String xmlName;
  
  private boolean namedGroup;

  /**
   * Any object that wants to represent this field.
   */
  transient Object userObject;



  /**
   * Constructs an XMLDataFieldSection with the given name
   */
  public XMLDataFieldSection(String name) {
    // Every section gets its own XMLDataFormat named after it. The many casts of getSectionFormat
    // to XMLDataFormat in this class depend on that.
    super(name, new XMLDataFormat(name));

    setXMLName(name);
  }

  public XMLDataFieldSection(String name, XMLDataFormat xmlDataFormat) {
    super(name, xmlDataFormat);

    setXMLName(name);
  }

  public XMLDataFieldSection createReference() {
    // The new section has a fresh, empty format. Its fields are reached through the reference
    // format set below, not copied.
    XMLDataFieldSection cloneField = new XMLDataFieldSection(getName());
    copyFieldAttributes(cloneField, this);
    cloneField.setMinOccurs(getMinOccurs());
    cloneField.setMaxOccurs(getMaxOccurs());
    cloneField.setNamespace(this.getNamespace());
    // Needed because the constructor sets the XML name to the section name, which may differ from
    // this section's XML name.
    cloneField.setXMLName(this.getXMLName());
    cloneField.setDescription(this.getDescription());
    cloneField.setDetailedName(this.getDetailedName());
    cloneField.setNamedGroup(isNamedGroup());

    XMLDataFormat sectionFormat = (XMLDataFormat)getSectionFormat();
    DataFormat referenceFormat = getReferenceFormat();
    // If this section is already a reference, the copy points at the same target rather than at
    // this section's format. That way chains of references collapse to the original format.
    if (referenceFormat != null) {
      cloneField.setReferenceFormat(referenceFormat);
    } else {
      cloneField.setReferenceFormat(sectionFormat);
    }

    return cloneField;
  }

  /**
  * Returns the XMLFieldType associated with the section.
  */
  public XMLFieldType getXMLFieldType() {
    XMLDataFormat df = (XMLDataFormat)getSectionFormat();
    return df.getXMLFieldType();
  }

  /**
   * Sets the XMLFieldType
   */
  public void setXMLFieldType(XMLFieldType xmlFieldType) {
    XMLDataFormat df = (XMLDataFormat)getSectionFormat();
    df.setXMLFieldType(xmlFieldType);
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
    // Blank or whitespace-only namespaces are stored as null, as in XMLDataField.setNamespace.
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
    return new NameInfo(getXMLName(), getNamespace());
  }


  /**
   * Constructs a repeating section with the given name.
   * The section will have a single string value field.
   *
   * @return the new section.
   */
  public static XMLDataFieldSection createRepeatingField(String name) {
    XMLDataFieldSection sec = new XMLDataFieldSection(name);
    // A repeating section holds exactly one string VALUE field named "Value". getRepeatingField
    // and getValueField rely on this shape.
    XMLDataField fld = new XMLDataField(XMLDataField.VALUE_FIELD_NAME, DataTypeConstants.DESIGNER_STRING_TYPE);
    fld.setXMLFieldType(XMLFieldType.VALUE);
    sec.getSectionFormat().addField(fld);
    sec.setRepeating(true);
    return sec;
  }

  /**
   * @return the only field of the section. If the section does not have exactly one field, null will be returned.
   */
  public XMLDataField getRepeatingField() {
    // Any single field qualifies, whatever its node type. The cast throws if that field is not an
    // XMLDataField.
    if (getSectionFormat().getFieldCount() == 1) {
        return (XMLDataField)getSectionFormat().getField(0);
    } else
      return null;
  }
  
  /**
   * @return the value field
   */
  public XMLDataField getValueField() {
      XMLField fld;
      DataFormat sectionFormat = getSectionFormat();
      for (int i = 0; i < sectionFormat.getFieldCount(); i++) {
          // Every field is assumed to be an XMLField. The first VALUE field wins, and null is
          // returned when there is none.
          fld = (XMLField)sectionFormat.getField(i);
          if (fld.getXMLFieldType() == XMLFieldType.VALUE) {
              return (XMLDataField)fld;
          }
      }
      return null;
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
    // Throws NullPointerException if the XML name was set to null.
    return xmlName.equals(getName());
  }

  public boolean isIdentical(DataField fld) {
    if (!(fld instanceof XMLDataFieldSection)) {
      return false;
    }

    XMLDataFieldSection xmlDataFieldSection = (XMLDataFieldSection)fld;
    // Referenced flag, named-group flag, compositor and user object are not compared, so sections
    // differing only in those count as identical.
    if (!super.isIdentical(fld)) {
      return false;
    }

    if (!com.ixnodor.transform.util.StringUtils.valueEquals(getXMLName(),
                            xmlDataFieldSection.getXMLName())) {
      return false;
    }

    if (!com.ixnodor.transform.util.StringUtils.valueEquals(getNamespace(),
                            xmlDataFieldSection.getNamespace())) {
      return false;
    }

    if ( getXMLFieldType() != xmlDataFieldSection.getXMLFieldType() ) {
      return false;
    }
    return true;
  }

  /**
   * Stored on the section format, not on the section, so isReference and getReferenceFormat read
   * it back from the format.
   */
  public void setReferenceFormat(DataFormat sectionFormat) {
    XMLDataFormat df = (XMLDataFormat)getSectionFormat();
    df.setReferenceFormat(sectionFormat);
  }

  public DataFormat getReferenceFormat() {
    XMLDataFormat df = (XMLDataFormat)getSectionFormat();
    return df.getReferenceFormat();
  }


  public boolean isTypeSubsitutable() {
    XMLDataFormat df = (XMLDataFormat)getSectionFormat();
    return df.isTypeSubsitutable();
  }

  public void setTypeSubsitutable(boolean typeSubsitutable) {
    XMLDataFormat df = (XMLDataFormat)getSectionFormat();
    df.setTypeSubsitutable(typeSubsitutable);
  }


  /**
   * @return returns the userObject specified for this section, or <code>null</code>.
   */
  public Object getUserObject() {
    return userObject;
  }

  /**
   * Sets the userObject of the Section.
   * @param userObject the userObject to set.
   */
  public void setUserObject(Object userObject) {
    this.userObject = userObject;
  }

  /**
   * Returns a brief description of the section.
   * @return description, format info
   */
  public String getDescriptiveInfo() {
    StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
    if (getReferenceFormat() != null) {
      toRet.append("Ref         : ").append(getReferenceFormat().getQualifiedName()).append(lineSeparator);
    }
    if (getUserObject() != null) {
      toRet.append("User Obj         : ").append(userObject.toString()).append(lineSeparator);
    }



    return toRet.toString();
  }

  public void setCompositor(Compositor compositor) {
    XMLDataFormat df = (XMLDataFormat) getSectionFormat();
    df.setCompositor(compositor);
  }

  public Compositor getCompositor() {
    XMLDataFormat df = (XMLDataFormat)getSectionFormat();
    return df.getCompositor();
  }

  public boolean isReference() {
    XMLDataFormat df = (XMLDataFormat)getSectionFormat();
    return df.isReference();
  }

  public boolean isReferenced() {
    return referenced;
  }

  public void setReferenced(boolean referenced) {
    this.referenced = referenced;
  }

  /**
   * Shares the field property list. FIXED_PROPERTY reports null for sections.
   */
  public PropertyInfos getPropertyInfos() {
    return XMLDataField.props;
  }

  public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
    super.find(findProperties, listener);

    DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);

    if (designElementFindHelper.isShouldSearchOthers()) {
      if (designElementFindHelper.isMatch(xmlName)) {
        listener.matchFound(xmlName, this, "XML Name");
      }
      if(designElementFindHelper.isMatch(namespace)) {
        listener.matchFound(namespace, this, "Namespace");
      }
    }
  }

  public String getXPathName() {
    return xmlName;
  }

  public XMLFieldType getXMLNodeType() {
    return getXMLFieldType();
  }

  public String getXPathNamespace() {
    return namespace;
  }
  
  public void setNamedGroup(boolean namedGroup) {
    this.namedGroup = namedGroup;
  }
  public boolean isNamedGroup() {
    return namedGroup;
  }
  public boolean isChoice() {
    return getCompositor().isChoice();
  }
    
  /**
   * Changing this value makes previously serialized sections unreadable.
   */
  private static final long serialVersionUID = -4277027289021225623L;

}
