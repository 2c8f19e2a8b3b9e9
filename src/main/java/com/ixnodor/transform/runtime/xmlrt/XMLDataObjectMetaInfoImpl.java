package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;

import java.util.HashMap;
import java.util.Map;

/**
 * MetaInfo for subclasses of XMLDataObject.
 */
public class XMLDataObjectMetaInfoImpl extends DataObjectMetaInfoImpl implements XMLDataObjectMetaInfo {

    /**
     * Read through isTypeSubsitutable. checkChoice reads this flag from the object's own meta
     * info. When the flag is true, a second set branch is reported as XML109A instead of XML109.
     */
    boolean typeSubsitutable;
    /**
     * Derived in analyze() from the field types once the fields are set. elements covers ELEMENT,
     * GROUP and ANY; attributes covers ATTRIBUTE and ANYATTRIBUTE.
     */
    boolean attributes;
    boolean elements;
    /**
     * Maps QName to ATTRIBUTE field meta info only. It stays null when there are no ATTRIBUTE
     * fields, so readers must check for null.
     */
    Map attributeMap;
    XMLFieldMetaInfo valueFieldMetaInfo;
	
    // Default compositor is sequence
    Compositor compositor = Compositor.SEQUENCE;
    
    public XMLDataObjectMetaInfoImpl(String designerName) {
        super(designerName);
    }
    
    /**
     * Constructs an DObjectMetaInfo with the specified fields.
     */
    public XMLDataObjectMetaInfoImpl(String designerName, FieldMetaInfo[] fields) {
        super(designerName, fields);
    }
    
    @Override
    public void initFields(DataObjectMetaInfo baseMetaInfo, FieldMetaInfo[] fields) {
        super.initFields(baseMetaInfo, fields);
        // analyze() reads the field list, so it must run after the superclass has stored the
        // fields.
        analyze();
    }
    
    /**
     * Gets the compositor for the elements of the object.
     */
	@Override
	public Compositor getCompositor() {
		return compositor;
	}
	
	/**
     * Sets the compositor for the elements of the object.
     */
	public XMLDataObjectMetaInfoImpl setCompositor(Compositor compositor) {
		this.compositor = compositor;
		return this;
	}

    // Analyse the field's of the data object.
    private void analyze() {
        try {
            int fieldCount = getFieldCount();
            for (int i = 0; i < fieldCount; i++) {
                XMLNodeMetaInfo info = (XMLNodeMetaInfo)getFieldMetaInfo(i);
                XMLFieldType xmlFieldType = info.getXMLFieldType();
                if (xmlFieldType == XMLFieldType.ELEMENT) {
                    elements = true;
                } else if (xmlFieldType == XMLFieldType.GROUP) {
                    elements = true;
                } else if (xmlFieldType == XMLFieldType.ANY) {
                    elements = true;
                } else if (xmlFieldType == XMLFieldType.ATTRIBUTE) {
                    attributes = true;
                } else if (xmlFieldType == XMLFieldType.ANYATTRIBUTE) {
                    attributes = true;
                } else if (xmlFieldType == XMLFieldType.VALUE) {
                    // If several VALUE fields exist, the last one wins.
                    valueFieldMetaInfo = (XMLFieldMetaInfo)info;
                }
            }
            
            // An object with only ANYATTRIBUTE fields also lands here. The cache then stays null
            // because only ATTRIBUTE fields are added.
            if (hasAttributes()) {
                prepareAttributeCache();
            }
        } catch (FieldNotFoundException e) {
            // Won't happen.
        }
    }
    
    // Keep a hashmap of QNames -> Attributes
    private void prepareAttributeCache() {
        int fieldCount = getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            XMLNodeMetaInfo info = (XMLNodeMetaInfo)getFieldMetaInfo0(i);
            if (info.getXMLFieldType() == XMLFieldType.ATTRIBUTE) {
                if (attributeMap == null ) {
                    attributeMap = new HashMap();
                }
                // A later field with the same QName replaces an earlier one in the map.
                attributeMap.put(info.getQName(), info);
            }
        }
    }
    
    // Interface method, implemented to override the superclass method
    @Override
    public boolean isMixedContent() {
        // Mixed content needs both a text value field and at least one element, group or any
        // field.
        return valueFieldMetaInfo != null && hasElements();
    }

    // Interface method, implemented to override the superclass method
    @Override
    public boolean hasAttributes() {
        return attributes;
    }

    // Interface method, implemented to override the superclass method
    @Override
    public boolean hasElements() {
        return elements;
    }

    // Interface method, implemented to override the superclass method
    @Override
    public boolean hasValueField() {
        return valueFieldMetaInfo != null;
    }
    
    
    // Interface method, implemented to override the superclass method
    @Override
    public boolean isValueExpected() {
        return valueFieldMetaInfo != null;
    }
    
    // Interface method, implemented to override the superclass method
    @Override
    public XMLFieldMetaInfo getValueFieldMetaInfo() {
        return valueFieldMetaInfo;
    }

    // Interface method, implemented to override the superclass method
	@Override
	public XMLNodeMetaInfo getElementFieldInfo(QName qName) {
		return getElementFieldInfo(qName, 0);
	}

	/**
	 * Linear scan in field order, ignoring fields before startIndex. The first element, group or
	 * any field with the QName wins, and an attribute of the same name is passed over.
	 */
	private XMLNodeMetaInfo getElementFieldInfo(QName qName, int startIndex) {
        int fieldCount = getFieldCount();
        for (int i = startIndex; i < fieldCount; i++) {
            XMLNodeMetaInfo info = (XMLNodeMetaInfo)getFieldMetaInfo(i);
            if (info.getQName().equals(qName)) {
                if ((info.getXMLFieldType() == XMLFieldType.ELEMENT)
                        || (info.getXMLFieldType() == XMLFieldType.GROUP)
                        || (info.getXMLFieldType() == XMLFieldType.ANY)) {
                    return info;
                }
            }
        }
        return null;
    }
 
    // Interface method, implemented to override the superclass method
    @Override
    public XMLFieldMetaInfo getAttributeFieldInfo(QName attQName) {
        // Only ATTRIBUTE fields are found here; wildcard attributes are matched by
        // getAnyAttribute.
        if (attributeMap != null) {
            return (XMLFieldMetaInfo)attributeMap.get(attQName);
        }
        return null;
    }

	// Interface method, implemented to override the superclass method
    @Override
    public XMLSectionMetaInfo getAnyAttribute(QName attribQName) {
    	int fieldCount = getFieldCount();
        // Returns the first ANYATTRIBUTE field, in field order, whose namespace list accepts the
        // name, or null if none does.
        for (int i = 0; i < fieldCount; i++) {
            XMLNodeMetaInfo info = (XMLNodeMetaInfo)getFieldMetaInfo0(i);
            if ((info.getXMLFieldType() == XMLFieldType.ANYATTRIBUTE)
            && isAnyMatch(info, attribQName)) {
            	return (XMLSectionMetaInfo)info;
            }            
        }
    	return null;
    }

    
    /**
     * See {@link XMLDataObjectMetaInfo}
     */
    @Override
    public void applyDefaultValues(DataObject obj, ErrorHandler errorHandler) throws TransformException {
        // Only attributes receive defaults here. For elements, validateFieldConstraints accepts a
        // default value in place of a missing one.
        if (hasAttributes()) {
            int fieldCount = getFieldCount();
            for (int i = 0; i < fieldCount; i++) {
                XMLNodeMetaInfo info = (XMLNodeMetaInfo)getFieldMetaInfo0(i);
                if (info instanceof XMLFieldMetaInfo) {
                    XMLFieldMetaInfo fieldMetaInfo = (XMLFieldMetaInfo)info;
                    if (fieldMetaInfo.getXMLFieldType() == XMLFieldType.ATTRIBUTE) {
                        // A field that is already set is left alone, and a field without a default
                        // stays null. The default's toString() is passed as its string form.
                        if (obj.isNull(i) && (fieldMetaInfo.getDefaultValue() != null)) {
                            fieldMetaInfo.setField(obj, fieldMetaInfo.getDefaultValue(), fieldMetaInfo.getDefaultValue().toString(),
                                    errorHandler);
                        }
                    }
                }
            }
        }
    }

    /**
     * See {@link XMLDataObjectMetaInfo}
     */
    @Override
    public void validateAttributeConstraints(DataObject obj, ErrorHandler errorHandler) throws TransformException {
        // Every missing required attribute is reported as XML113 with error severity. The loop
        // goes on after each report, so all of them are collected.
        if (hasAttributes()) {
            int fieldCount = getFieldCount();
            for (int i = 0; i < fieldCount; i++) {
                XMLNodeMetaInfo info = (XMLNodeMetaInfo)getFieldMetaInfo0(i);
                if (info.getXMLFieldType() == XMLFieldType.ATTRIBUTE) {
                    if (info instanceof XMLFieldMetaInfo) {
                        XMLFieldMetaInfo fieldMetaInfo = (XMLFieldMetaInfo)info;
                        if (!fieldMetaInfo.isOptional()) {
                            // A default value does not excuse a missing attribute here; defaults
                            // are only filled in by applyDefaultValues.
                            if (obj.isNull(i)) {
                                String qualifiedName = obj.getQualifiedName(i);
                                ExceptionObject ex = XMLResource.createExceptionDataObject("XML113",
                                        new Object[]{fieldMetaInfo.getQName(), qualifiedName});
                                ex.setSeverity("error");
                                errorHandler.onError(ex, obj, fieldMetaInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * See {@link XMLDataObjectMetaInfo}
     */
    @Override
    public void validateElementConstraints(DataObject obj, boolean checkSubGroups, ErrorHandler errorHandler) throws TransformException {
        validateElementConstraints(obj, -1, checkSubGroups, errorHandler);
    }
    
    /**
     * See {@link XMLDataObjectMetaInfo}
     */
    @Override
    public void validateElementConstraints(DataObject obj, int fields, boolean checkSubGroups, ErrorHandler errorHandler) throws TransformException {
    	int fieldCount = getFieldCount();
    	// -1 means all fields; any other value checks only the first fields entries. The choice
    	// check below always looks at every field.
    	if (fields != -1) {
    		fieldCount = fields;
    	}
    	for (int i = 0; i < fieldCount; i++) {
   			validateFieldConstraints(obj, checkSubGroups, errorHandler, i);
    	}
    	checkChoice(obj, errorHandler);
    }
    
    private void validateFieldConstraints(DataObject obj, boolean checkSubGroups, ErrorHandler errorHandler, int i) throws TransformException {
        XMLNodeMetaInfo info = (XMLNodeMetaInfo)getFieldMetaInfo0(i);
        XMLFieldType xmlFieldType = info.getXMLFieldType();
        // Attributes are validated separately by validateAttributeConstraints.
        if (xmlFieldType != XMLFieldType.ATTRIBUTE) {
            if (info instanceof XMLFieldMetaInfo) {
                XMLFieldMetaInfo fieldMetaInfo = (XMLFieldMetaInfo)info;
                if (xmlFieldType == XMLFieldType.ELEMENT) {
                    if (!fieldMetaInfo.isOptional()) {
                        // A required element that is null but has a default value is not reported.
                        if (obj.isNull(i) 
                        && fieldMetaInfo.getDefaultValue() == null) {
                            String qualifiedName = obj.getQualifiedName(i);
                            Object parentElementName = getElementName(obj);
                            // No enclosing ELEMENT section was found, so the XML114 message names
                            // the parent as the root.
                            if (parentElementName == null) {
                                parentElementName = "root";
                            }
                            ExceptionObject ex = XMLResource.createExceptionDataObject("XML114",
                                    new Object[]{fieldMetaInfo.getQName(), parentElementName, qualifiedName});
                            ex.setSeverity("error");
                            errorHandler.onError(ex, obj, fieldMetaInfo);
                        }
                    }
                }
            } else {
                // Section.
                XMLSectionMetaInfo sectionMetaInfo = (XMLSectionMetaInfo)info;
                try {
                    DataObjectSection section = obj.getSection(i);
                    // Validate constraints on the section object.
                    try {
                        // A failing section constraint is reported and validation continues with
                        // the group check below.
                        section.assertConstraints();
                    } catch (TransformException e) {
                        errorHandler.onError(e, obj, sectionMetaInfo);
                    }
                    // Only GROUP sections are descended into; ANY sections get just the
                    // assertConstraints check.
                    if (sectionMetaInfo.getXMLFieldType() == XMLFieldType.GROUP) {
                        if (checkSubGroups) {
                            for (int j = 0; j < section.getElementCount(); j++) {
                                DataObject elm = section.getElement(j);
                                XMLDataObjectMetaInfo subDataObjectMetaInfo =
                                    (XMLDataObjectMetaInfo)elm.getMetaInfo();
                                // checkSubGroups is passed on, so the whole group tree is
                                // validated. An exception from the nested call is caught below and
                                // reported against this section.
                                subDataObjectMetaInfo.validateElementConstraints(
                                        elm, checkSubGroups, errorHandler);
                            }
                        }
                    }
                } catch (TransformException e) {
                    // Report errors raised while accessing the section.
                    errorHandler.onError(e, obj, sectionMetaInfo);
                }
            }
        }
    }
    
    /**
     * Checks the "choice" constraint if applicable.
     * @param obj the object to be validated
     * @param errorHandler the handler for storing the errors
     * @throws TransformException if an error occurred
     */
    void checkChoice(DataObject obj, ErrorHandler errorHandler) throws TransformException {
        // SEQUENCE and other compositors impose no choice constraint.
        if (compositor == Compositor.CHOICE
         || compositor == Compositor.OPTIONAL_CHOICE) {
        	XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo)obj.getMetaInfo();
        	// Uses the object's own meta info, which may differ from this one.
        	if (!metaInfo.isTypeSubsitutable()) {
        		XMLNodeMetaInfo nodeWithValue = checkChoiceConstraint(obj, errorHandler);
        		// CHOICE needs exactly one branch set. OPTIONAL_CHOICE also accepts none, so only
        		// the extra-branch error applies to it.
        		if (compositor == Compositor.CHOICE) {
        			if (nodeWithValue == null) {
        				ExceptionObject ex = XMLResource.createExceptionDataObject("XML110",
        						new Object[]{obj.getQualifiedName()});
        				errorHandler.onError(ex, obj, null);
        			}
        		}
        	}
        }
    }

    // Gets the node meta info of the field that has a value.
    // Reports an error if more than one field is set.
    static XMLNodeMetaInfo checkChoiceConstraint(DataObject obj, ErrorHandler handler)
            throws TransformException {
    	// Static, so it relies only on the object's meta info. Attributes, wildcard attributes and
    	// the text value are not choice branches.
    	XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo)obj.getMetaInfo();
    	XMLNodeMetaInfo nodeWithValue = null;
        boolean oneValidFieldExists = false;
        // check that at most one field is not null.
        int fieldCount = metaInfo.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            XMLNodeMetaInfo info = (XMLNodeMetaInfo)metaInfo.getFieldMetaInfo(i);
            XMLFieldType xmlFieldType = info.getXMLFieldType();
            if (xmlFieldType != XMLFieldType.ATTRIBUTE
            && xmlFieldType != XMLFieldType.ANYATTRIBUTE
            && xmlFieldType != XMLFieldType.VALUE) {
                boolean notNullField;
                // A section counts as set only when it holds at least one element.
                if (metaInfo.isSection(i)) {
                    notNullField = obj.getSection(i).getElementCount() > 0;
                } else {
                    notNullField = !obj.isNull(i);
                }
                if (notNullField) {
                	// On the second set branch one error is reported and the first branch is
                	// returned. Later fields are not examined, so three set branches still give a
                	// single error.
                	if (oneValidFieldExists) {
                        boolean typeSubsitutable = metaInfo.isTypeSubsitutable();
                        String messageId = (typeSubsitutable ? "XML109A" : "XML109");
                		ExceptionObject ex = XMLResource.createExceptionDataObject(messageId, new Object[] {
                			obj.getQualifiedName() });
                		handler.onError(ex, obj, null);
                		return nodeWithValue;
                	}
                    // Store first valid field.
                    oneValidFieldExists = true;
                    nodeWithValue = info;
                }
            }
        }
        return nodeWithValue;
    }
    

    private QName getElementName(DataObject obj) {
        // Walks up the parent chain until the enclosing section is an ELEMENT and returns its
        // QName, passing through groups and other sections. Returns null at the top of the tree.
        XMLSectionMetaInfo sectionInfo = (XMLSectionMetaInfo)getSectionMetaInfo(obj);
        if (sectionInfo != null) {
            if (sectionInfo.getXMLFieldType() == XMLFieldType.ELEMENT) {
                return sectionInfo.getQName();
            } else {
                obj = getParentObject(obj);
                if (obj != null) {
                    return getElementName(obj);
                }
            }
        }
        return null;
    }

    private DataObject getParentObject(DataObject obj) {
        DataObjectSection parentSection = obj.getParentSection();
        if (parentSection != null) {
            return parentSection.getParent();
        } else {
            return null;
        }
    }

    private SectionMetaInfo getSectionMetaInfo(DataObject obj) {
        DataObjectSection parentSection = obj.getParentSection();
        if (parentSection != null) {
            DataObject parent = parentSection.getParent();
            if (parent != null) {
                String name = parentSection.getName();
                // The section is looked up by name in the parent's meta info, so the section name
                // must match a field name there.
                SectionMetaInfo fieldMetaInfo = (SectionMetaInfo)parent.getMetaInfo().getFieldMetaInfo(name);
                return fieldMetaInfo;
            }
        }
        
        return null;
    }

    // Always returns null.
    public QName getRootQName() {
        return null;
    }

    /**
     * Sets the type subsitutable flag.
     * @return a reference to this object for fluid interface
     */
    public XMLDataObjectMetaInfoImpl setTypeSubsitutable(boolean typeSubsitutable) {
		this.typeSubsitutable = typeSubsitutable;
		return this;
	}

    /**
     * @return whether the corresponing type is subsititutable (e.g. xsi:type)
     */
	@Override
	public boolean isTypeSubsitutable() {
		return typeSubsitutable;
	}

	/**
	 * Checks if the namespace of the specified qName matches the namespace
	 * of the specified anyNode. "##any" and "##other" match every namespace;
	 * otherwise the namespace of anyNode is a space separated list of
	 * namespaces, one of which must equal the namespace of qName.
	 *  
	 * @param anyNode the xs:any or xs:anyAttribute field (group) of a data object
	 * @param qName the name whose namespace is compared with anyNode's namespace
	 * @return true if the namespace of the specified qName matches the namespace
	 * of anyNode, false otherwise
	 */
	public static boolean isAnyMatch(XMLNodeMetaInfo anyNode, QName qName) {
		QName anyQName = anyNode.getQName();
		String anyNamespaceURI = anyQName.getNamespaceURI();
		if (anyNamespaceURI.equals("##any")) {
			return true;
		} else if (anyNamespaceURI.equals("##other")) {
			// Any namespace is accepted, including the target namespace.
            return true;
		} else {
			// The namespace is a space separated list. For example, "urn:a urn:b" accepts a name
			// in urn:b but not one in urn:c; the comparison is exact string equality.
			String[] namespaces = StringUtils.split(
				anyNamespaceURI, ' ');
			for (int j = 0; j < namespaces.length; j++) {
				String namespace = namespaces[j];
				if (qName.getNamespaceURI().equals(namespace)) {
					return true;
				}
			}
			return false;
		}
	}

    /**
     * Returns the XML type of the specified field; every field is reported
     * as a group.
     */
    public XMLFieldType getXMLTypeShared(DataObject obj, FieldMetaInfo fieldMetaInfo) {
        return XMLFieldType.GROUP;
    }

}
