/*
 * Converts an XML Schema model, read through XSOM, into the designer's XML data format by
 * overriding the create and fix-up methods of SchemaDataFormatConverter. Each create method builds
 * XMLDataField or XMLDataFieldSection objects and tags them with XML field kind, namespace,
 * compositor, occurrence counts and the names of their schema types. An element reference is first
 * added as a placeholder section holding an ElementVisited user object. fixReferences0 later swaps
 * each placeholder for the referenced sections, after which model groups are simplified and names
 * fixed. The DTD options of the fields format supply the reduction options, type mappings and
 * substitution rules used throughout.
 */
package com.ixnodor.transform.design.xml.serial.xsd;

import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSIdentityConstraint;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.XSWildcard;
import com.sun.xml.xsom.XSXPath;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.serial.xsd.SchemaDataFormatConverter;
import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.design.xml.Compositor;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.TypeSubstitutions;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLElementDuplicatesRemover;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.design.xml.XMLModelSimplifier;
import com.ixnodor.transform.design.xml.XMLNameFixer;
import com.ixnodor.transform.design.xml.XMLType;
import com.ixnodor.transform.design.xml.XMLTypes;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XMLSchemaDataFormatConverter extends SchemaDataFormatConverter {

    /**
     * Target format for collected namespace declarations and the source of the DTD options.
     */
    XMLFieldsFormat xmlFieldsFormat;
    /**
     * Read once in the constructor, so a null xmlFieldsFormat fails at construction rather than
     * later.
     */
    private DTDOptions dtdOptions;
    /**
     * Attribute key under which setTypeAttribute records schema type names on fields and sections.
     */
    private static final String XML_TYPE_PLATFORM_ATTRIBUTE = "xmlType";

    public XMLSchemaDataFormatConverter(XMLFieldsFormat xmlFieldsFormat, DataFormat df) {
        super(df);
        this.xmlFieldsFormat = xmlFieldsFormat;
        this.dtdOptions = xmlFieldsFormat.getDTDOptions();
    }

    protected DataFieldSection toSection(DataField fld) {
        // Delegates to XMLModelSimplifier so sections are built the same way as in model
        // simplification.
        return XMLModelSimplifier.toSection(fld);
    }


    protected void copyFormatProperties(DataFormat from, DataFormat to) {
        // Both formats must be XMLDataFormat, or the casts throw ClassCastException. Only the
        // compositor and the type-substitutable flag are copied.
        XMLDataFormat xmlFrom = (XMLDataFormat) from;
        XMLDataFormat xmlTo = (XMLDataFormat) to;
        xmlTo.setCompositor(xmlFrom.getCompositor());
        xmlTo.setTypeSubsitutable(xmlFrom.isTypeSubsitutable());
    }

    // ----------------------------------------
    //           References Fixing
    // ----------------------------------------
    protected void fixReferences(DataFormat format) {
        // The order matters: placeholders are resolved first, so the simplifier works on the real
        // sections, and names are fixed last on the final structure.
        fixReferences0(format);
        XMLModelSimplifier simplifier = new XMLModelSimplifier(dtdOptions.getModelReductionOptions());
        simplifier.removeRedundantModelGroups(format);

        XMLNameFixer.fixNames(format);
    }


    /**
     * Finds references based on userObject and replaces them with the referenced elements.
     * One to One: 1 Reference, 1 Replacement
     * One to Many: 1 Reference, N Replacements
     *
     * @param format
     */
    private void fixReferences0(DataFormat format) {


        XMLDataFormat xmlDataFormat = (XMLDataFormat) format;
        // A format marked as a reference is returned at once and not descended into.
        if (xmlDataFormat.isReference()) {
            return;
        }


        // count is cached but reset after each multiple replacement, because that branch changes
        // the number of fields.
        for (int i = 0, count = format.getFieldCount(); i < count; i++) {
            DataField subField = format.getField(i);
            if (subField instanceof XMLDataFieldSection) {
                XMLDataFieldSection sec = (XMLDataFieldSection) subField;
                if (sec.getUserObject() != null) {
                    // A user object here is expected to be an ElementVisited; anything else throws
                    // ClassCastException.
                    ElementVisited visited = (ElementVisited) sec.getUserObject();
                    java.util.List fields = visited.getFields();
                    // No referenced fields: the error is logged and the user object cleared, so
                    // the placeholder stays as an unresolved empty section.
                    if (fields.size() == 0) {
                        log.error("********** Missing ref fields for " + sec.getQualifiedName());
                        sec.setUserObject(null);
                    } else if (fields.size() != 1) {
                        // Several referenced fields: the placeholder is removed and each
                        // replacement is inserted in order at its old position. Example:
                        // placeholder at index 3 with three replacements yields new fields at 3, 4
                        // and 5.
                        int index = format.getFieldIndex(sec);
                        format.removeField(index);
                        log.debug("Multiple replacement for " + sec.getQualifiedName());
                        int offset = 0;
                        java.util.List fieldsAdded = new ArrayList();
                        for (int j = 0; j < fields.size(); j++) {
                            DataField dataField = (DataField) fields.get(j);
                            if (dataField instanceof XMLDataFieldSection) {
                                // A section replacement becomes a new reference section with the
                                // placeholder's occurrences and the referenced section's format.
                                DataFieldSection toAdd = createReferenceSection(sec,
                                        (XMLDataFieldSection) dataField,
                                        format);

                                format.addField(toAdd, index + offset);
                                fieldsAdded.add(toAdd);
                                offset++;
                            } else {
                                // A plain field replacement is cloned rather than shared, then
                                // inserted and logged as an error.
                                XMLDataField toAdd = (XMLDataField) dataField.clone();
                                format.addField(toAdd, index + offset);
                                fieldsAdded.add(toAdd);
                                offset++;
                                log.error(" ???? Replacement with field " + dataField.getQualifiedName() + " for " + sec.getQualifiedName());
                            }
                        }
                        // offset becomes the net growth, replacements minus the one removed
                        // placeholder. With three inserted at 3, offset is 2, i becomes 5 and the
                        // loop's i++ continues at index 6, the first original field after them.
                        offset--;
                        log.info("inserted " + offset + " field");
                        i += offset;
                        count = format.getFieldCount();
                        continue;
                    } else {
                        // Exactly one referenced section: the placeholder stays in place and takes
                        // over the name, XML name, namespace, description, detailed name and
                        // attributes of the target.
                        XMLDataFieldSection refSec = (XMLDataFieldSection) fields.get(0);
                        // A name mismatch is only logged; the placeholder's name is overwritten
                        // either way.
                        if (!refSec.getName().equals(sec.getName())) {
                            log.error("Mismatch in single name " + refSec.getQualifiedName() + "->" + sec.getQualifiedName());
                        }
                        sec.setName(refSec.getName());
                        sec.setXMLName(refSec.getXMLName());
                        sec.setNamespace(refSec.getNamespace());
                        sec.setDescription(refSec.getDescription());
                        sec.setDetailedName(refSec.getDetailedName());
                        // The referenced format is shared through the reference, not copied.
                        sec.setReferenceFormat(refSec.getSectionFormat());
                        XMLDataFieldSection.copyFieldAttributes(sec, refSec);

                        // Clearing the user object marks the placeholder as resolved.
                        sec.setUserObject(null);
                    }
                } else if (sec.getReferenceFormat() == null) {
                    // Only sections that own their format are descended into; reference sections
                    // point at formats that are handled where they are defined.
                    fixReferences0(sec.getSectionFormat());
                }
            }
        }
    }


    protected void postProcess(DataFormat rootFormat) {
        // Duplicate element names are renamed across the whole tree, not just the root level.
        eliminateDuplicates(rootFormat, true);
    }


    protected void eliminateDuplicates(DataFormat format, boolean recursive) {
        XMLElementDuplicatesRemover.renameDuplicates(format, recursive);
    }


    //-----------------------------------
    //          Creating/Converting xml fields/sections
    //-----------------------------------

    protected DataFieldSection createTypeSubstitutionSection(ElementInfo elementInfo, XSType type, DataFormat currentFormat) {
        // A substitution section is a choice, so exactly one of the substitute types appears.
        XMLDataFieldSection sec = (XMLDataFieldSection) super.createTypeSubstitutionSection(elementInfo, type, currentFormat);
        sec.setTypeSubsitutable(true);
        sec.setCompositor(Compositor.CHOICE);
        return sec;
    }

    protected DataFieldSection createSection(ElementInfo elementInfo, XSType type, DataFormat currentFormat) {
        XMLDataFieldSection sec;
        // With no element declaration, a section named "dummy" is created and added directly;
        // otherwise the base class builds it and the element's target namespace is applied.
        if ((elementInfo == null) || (elementInfo.getElement() == null)) {
            sec = (XMLDataFieldSection) currentFormat.createSection("dummy");
            currentFormat.addField(sec);
        } else {
            sec = (XMLDataFieldSection) super.createSection(elementInfo, type, currentFormat);
            sec.setNamespace(elementInfo.getElement().getTargetNamespace());
        }
        setTypeAttribute(sec, type);
        return sec;
    }

    /**
     * Records type names under the xmlType attribute. For a complex type, its own name (if named)
     * is added, then the name of each base type up the derivation chain until a type in the XML
     * Schema namespace is reached. Example: C extends B extends A extends anyType adds C, B and A.
     * A simple type adds just its own name.
     */
    private void setTypeAttribute(DataField fld, XSType type) {
        if (type!=null) {
            if (type.asComplexType()!=null) {
                XSComplexType complexType = type.asComplexType();
                String name = complexType.getName();
                if (name!=null) {
                    setXMLTypeAttribute(fld, name);
                }
                XSType baseType = complexType;
                // The chain ends when getBaseType returns null or when a built-in schema type is
                // reached.
                while ((baseType=baseType.getBaseType())!=null) {
                    if (isXSIType(baseType)) {
                        break;
                    }
                    String baseName = baseType.getName();
                    if (baseName!=null) {
                        setXMLTypeAttribute(fld, baseName);
                    }
                }
            }
            if (type.asSimpleType()!=null) {
                XSSimpleType simpleType = type.asSimpleType();
                setXMLTypeAttribute(fld, simpleType.getName());
            }

        }
    }

    private void setXMLTypeAttribute(DataField fld, String name) {
        StringUtils.isEmpty(name);
        fld.getFieldAttributes().addAttribute(XML_TYPE_PLATFORM_ATTRIBUTE, name);
    }

    private boolean isXSIType(XSType baseType) {
        // True only for types whose target namespace is the XML Schema namespace; a type with a
        // null target namespace would throw here.
        if ((baseType != null) && (baseType.getTargetNamespace().equals("http://www.w3.org/2001/XMLSchema"))) {
            return true;
        }
        return false;
    }

    protected DataField createTypeField(DataFormat currentFormat, String defaultValue) {
        // The type field is an attribute in the XML Schema instance namespace with a QName value,
        // the form an xsi:type attribute takes.
        XMLDataField fld = (XMLDataField) super.createTypeField(currentFormat, defaultValue);
        fld.setNamespace("http://www.w3.org/2001/XMLSchema-instance");
        fld.setXMLFieldType(XMLFieldType.ATTRIBUTE);
        fld.setXMLType(XMLType.QName);
        return fld;
    }

    protected DataFieldSection createTypeSection(XSType type, DataFormat currentFormat) {
        // A type section is a group in the type's own namespace, tagged with the type's name
        // chain.
        XMLDataFieldSection sec = (XMLDataFieldSection) super.createTypeSection(type, currentFormat);
        sec.setNamespace(type.getTargetNamespace());
        sec.setXMLFieldType(XMLFieldType.GROUP);
        setTypeAttribute(sec, type);
        return sec;
    }


    protected DataFieldSection createGroupSection(String preferredName, int minOccurs, int maxOccurs, XSModelGroup.Compositor comp) {
        // A group counts as named only when a preferred name is given; anonymous groups pass null.
        boolean namedGroup = preferredName != null;

        if (namedGroup) {
            log.debug("Creating group " + preferredName + "(" + minOccurs + "," + maxOccurs + ")");
        }
        XMLDataFieldSection sec = (XMLDataFieldSection) super.createGroupSection(preferredName, minOccurs, maxOccurs, comp);
        sec.setXMLFieldType(XMLFieldType.GROUP);
        sec.setNamedGroup(namedGroup);
        String str = toString(comp);
        // The XSOM compositor is mapped by its string form, which must match a Compositor constant
        // name or valueOf throws IllegalArgumentException.
        sec.setCompositor(Compositor.valueOf(str));
        return sec;
    }

    protected DataFieldSection createReferenceSection(GroupVisited elementVisited, DataFormat currentFormat) {

        // The group section is flagged as referenced, and the new section shares its format and
        // namespace instead of copying its content.
        XMLDataFieldSection groupSection = (XMLDataFieldSection) elementVisited.getGroupSection();
        groupSection.setReferenced(true);
        String name = groupSection.getName();
        XMLDataFieldSection sec = (XMLDataFieldSection) currentFormat.createSection(name);

        sec.setNamespace(groupSection.getNameInfo().getNamespace());
        sec.setReferenceFormat(groupSection.getSectionFormat());
        currentFormat.addField(sec);
        return sec;
    }

    /**
     * Adds a placeholder for an element reference with the element's occurrences and namespace.
     * The ElementVisited user object is what fixReferences0 later resolves.
     */
    protected DataFieldSection createReferenceSection(ElementInfo elementInfo, ElementVisited elementVisited, DataFormat currentFormat) {
        String name = elementInfo.getName();
        XMLDataFieldSection sec = (XMLDataFieldSection) currentFormat.createSection(name);
        currentFormat.addField(sec);
        sec.setMinOccurs(elementInfo.getMinOccurs());
        sec.setMaxOccurs(elementInfo.getMaxOccurs());
        sec.setNamespace(elementInfo.getElement().getTargetNamespace());
        sec.setUserObject(elementVisited);
        return sec;
    }

    /**
     * Builds one replacement for a placeholder that resolves to several sections. Attributes come
     * from the referenced section, occurrences start from the placeholder and are then adjusted by
     * the referenced section's own counts through updateOccurences. The caller inserts the result;
     * it is not added to currentFormat here.
     */
    DataFieldSection createReferenceSection(XMLDataFieldSection basedOn, XMLDataFieldSection fld, DataFormat currentFormat) {
        String name = fld.getName();
        XMLDataFieldSection sec = (XMLDataFieldSection) currentFormat.createSection(name);
        XMLDataFieldSection.copyFieldAttributes(sec, fld);

        sec.setMinOccurs(basedOn.getMinOccurs());
        sec.setMaxOccurs(basedOn.getMaxOccurs());

        updateOccurences(sec, (fld.getMinOccurs()), fld.getMaxOccurs());
        sec.setNamespace(fld.getNameInfo().getNamespace());

        sec.setReferenceFormat(fld.getSectionFormat());
        return sec;
    }

    //-------------------------------
    //    Wildcards
    //------------------------------

    protected DataFieldSection createWildcardAttribField(XSWildcard xsWildcard, DataFormat currentFormat) {
        // An attribute wildcard becomes an ANYATTRIBUTE section carrying the wildcard's namespace
        // constraint.
        XMLDataFieldSection fld = (XMLDataFieldSection) super.createWildcardAttribField(xsWildcard, currentFormat);
        assignWildcardNamespace(fld, xsWildcard);
        fld.setXMLFieldType(XMLFieldType.ANYATTRIBUTE);
        return fld;
    }

    protected DataFieldSection createAnySection(XSWildcard xsWildcard, DataFormat currentFormat) {
        // An element wildcard becomes an ANY section carrying the wildcard's namespace constraint.
        XMLDataFieldSection fld = (XMLDataFieldSection) super.createAnySection(xsWildcard, currentFormat);
        assignWildcardNamespace(fld, xsWildcard);
        fld.setXMLFieldType(XMLFieldType.ANY);
        return fld;
    }

    /**
     * Maps the namespace constraint: Any gives "##any", Other gives "##other", and Union gives its
     * namespaces joined by spaces, e.g. "urn:a urn:b". An empty union sets null, and any other
     * wildcard kind leaves the namespace unchanged.
     */
    private void assignWildcardNamespace(XMLDataFieldSection fld, XSWildcard xsWildcard) {
        xsWildcard.getMode();
        if (xsWildcard instanceof XSWildcard.Any) {
            fld.setNamespace("##any");
        } else if (xsWildcard instanceof XSWildcard.Other) {
            fld.setNamespace("##other");
        } else if (xsWildcard instanceof XSWildcard.Union) {
            String namespaces = null;
            XSWildcard.Union union = (XSWildcard.Union) xsWildcard;
            for (Iterator it = union.iterateNamespaces(); it.hasNext();) {
                String ns = (String) it.next();
                if (namespaces == null) {
                    namespaces = ns;
                } else {
                    namespaces += " " + ns;
                }

            }
            fld.setNamespace(namespaces);
            return;
        }
    }

    /**
     * Create field or section based on type being a complex type or simple type.
     *
     * @param elementInfo
     * @param type
     * @param currentFormat
     * @param valueType     create value field. If type is complex then value field is value element
     */
    protected DataField createField(ElementInfo elementInfo, XSType type, DataFormat currentFormat, boolean valueType) {

        XSElementDecl element = elementInfo.getElement();

        // A repeating element that is not a value becomes a section wrapping a repeating field.
        // Element properties go on the inner field, while occurrences, namespace and type names go
        // on the section.
        if (elementInfo.isRepeating() && !valueType) {
            String name = elementInfo.getName();
            XMLDataFieldSection sec = XMLDataFieldSection.createRepeatingField(name);
            setAnnotation(sec, elementInfo.element, type);
            XMLDataField repField = sec.getRepeatingField();
            setElementProperties(repField, type, element);
            sec.setNamespace(elementInfo.getElement().getTargetNamespace());
            sec.setMinOccurs(elementInfo.getMinOccurs());
            sec.setMaxOccurs(elementInfo.getMaxOccurs());
            currentFormat.addField(sec);
            setTypeAttribute(sec, type);
            return sec;
        }

        // With ignoreFixedElements set, a field for an element with a fixed value is built by the
        // base call but dropped by returning null.
        XMLDataField fld = (XMLDataField) super.createField(elementInfo, type, currentFormat, valueType);
        if (element.getFixedValue() != null && ignoreFixedElements) {
            // skip this field
            return null;
        }
        // A value field is always named "Value" and required, and gets no type-name attributes.
        if (valueType) {
            fld.setXMLFieldType(XMLFieldType.VALUE);
            fld.setName("Value");
            fld.setOptional(false);
        } else {
            setTypeAttribute(fld, type);
        }
        setElementProperties(fld, type, element);

        fld.setNamespace(element.getTargetNamespace());
        return fld;
    }

    /**
     * Sets the designer and XML types and the default value. A fixed value replaces the default
     * and sets the fixed flag. A nillable element becomes both nillable and optional.
     */
    private void setElementProperties(XMLDataField fld, XSType type, XSElementDecl element) {
        fld.setType(getDesignerType(type));
        fld.setXMLType(getXMLType(type));
        fld.setDefaultValue(toString(element.getDefaultValue()));
        if (element.getFixedValue() != null) {
            fld.setDefaultValue(toString(element.getFixedValue()));
            fld.setFixedValue(true);
        }
        if (element.isNillable()) {
            fld.setNillable(true);
        }
        if (element.isNillable()) {
            fld.setOptional(true);
        }
    }

    protected DataField createField(XSAttributeUse use, DataFormat currentFormat) {
        // A null from the base call is passed through, and no XML properties are set on it.
        XMLDataField fld = (XMLDataField) super.createField(use, currentFormat);
        if (fld == null) {
            return null;
        }
        if (use.getFixedValue() != null) {
            fld.setFixedValue(true);
        }

        // The attribute's simple type drives its XML type and the recorded type name.
        XSSimpleType type = use.getDecl().getType();
        fld.setXMLType(getXMLType(type));
        fld.setXMLFieldType(XMLFieldType.ATTRIBUTE);
        fld.setNamespace(use.getDecl().getTargetNamespace());
        setTypeAttribute(fld, type);
        return fld;
    }


    /**
     * @param xsType
     * @return the XMLType of the built-in base type of xsType, XMLType.String if none matches
     */
    public XMLType getXMLType(XSType xsType) {
        // Walks to the built-in base type and maps its name, falling back to XMLType.String for
        // names XMLTypes does not know.
        XSType buildinType = getXMLBuildInType(xsType);
        return XMLTypes.getXMLType(buildinType.getName(), XMLType.String);
    }

    public DesignerType getDesignerType(String name) {
        // Resolves the name to an XMLType and then to a designer type through the DTD options'
        // type mappings.
        XMLType xmlType = XMLTypes.getXMLType(name);
        DesignerType dType = dtdOptions.getTypeMappings().getMapping(xmlType);
        return dType;
    }

    // ------------------------------

    protected void addPatternFacets(DataField fld, java.util.List patternFacets) {
        // Facets on a section attach to its value field. Several patterns are joined by
        // alternation into one facet: a, b, c gives "((a)|(b))|(c)", so a value must match any
        // one. Description and detailed name come from the first pattern facet.
        fld = toXMLField(fld);
        if (fld instanceof XMLDataField) {
            XMLDataField xmlDataField = (XMLDataField) fld;
            Facets facets = xmlDataField.getFacets();
            String facetString = null;
            XSFacet firstFacet = null;
            for (int i = 0; i < patternFacets.size(); i++) {
                XSFacet xsFacet = (XSFacet) patternFacets.get(i);
                if (firstFacet == null) {
                    firstFacet = xsFacet;
                }
                String facetStr = toString(xsFacet.getValue());
                if (facetString == null) {
                    facetString = facetStr;
                } else {
                    facetString = "(" + facetString + ")" + "|" + "(" + facetStr + ")";
                }
            }
            Facet f = facets.createFacet(toString("pattern"), toString(facetString));
            String annotation = getAnnotation(firstFacet);
            String annotationName = getAnnotationDetailedName(firstFacet);
            f.setDescription(annotation);
            f.setDetailedName(annotationName);
            facets.addFacet(f);
        }
    }

    protected void addFacet(DataField fld, XSFacet facet) {
        // Adds one facet with the schema facet's name and value plus its annotation; nothing is
        // added if no XMLDataField is found.
        fld = toXMLField(fld);
        if (fld instanceof XMLDataField) {
            XMLDataField xmlDataField = (XMLDataField) fld;
            Facets facets = xmlDataField.getFacets();
            Facet f = facets.createFacet(toString(facet.getName()), toString(facet.getValue()));
            String annotation = getAnnotation(facet);
            String annotationName = getAnnotationDetailedName(facet);
            f.setDescription(annotation);
            f.setDetailedName(annotationName);
            facets.addFacet(f);
        } else {
            new Exception().printStackTrace();
        }
    }

    /**
     * A section is swapped for its value field; other fields are returned as they are.
     */
    private DataField toXMLField(DataField fld) {
        if (fld instanceof XMLDataFieldSection) {
            XMLDataFieldSection sec = (XMLDataFieldSection) fld;
            fld = sec.getValueField();
        }
        return fld;
    }


    protected void addNamespace(String targetNamespace, String prefix) {
        // Null and empty namespaces are not registered.
        if ((targetNamespace != null) && (!targetNamespace.equals(""))) {
            NamespaceInfo namespaceInfo = new NamespaceInfo(targetNamespace, prefix);
            xmlFieldsFormat.addNamespace(namespaceInfo);
        }
    }


    /**
     * Updates the minimum and maximum number of occurrences to the specified field
     */
    protected DataField updateOccurences(DataField fld, int minOccurs, int maxOccurs) {
        // Delegates so occurrence handling matches the model simplifier.
        return XMLModelSimplifier.updateOccurences(fld, minOccurs, maxOccurs);
    }

    /**
     * Merges minimum and maximum number of occurences into a section.
     */
    private void mergeOccurences(XMLDataFieldSection sec, int minOccurs, int maxOccurs) {
        XMLModelSimplifier.mergeOccurences(sec, minOccurs, maxOccurs);
    }

    /**
     * Identity constraints and their XPaths produce no fields; these visits do nothing.
     */
    public void identityConstraint(XSIdentityConstraint xsIdentityConstraint) {
    }

    public void xpath(XSXPath xsxPath) {
    }


    /**
     * Filters the base class's substitute list in place. Types blocked for the declared type are
     * removed by name and namespace. If an allowed list exists, only types on it are kept.
     * Example: substitutes A, B, C with B blocked and allowed {A, B} leaves only A.
     */
    protected java.util.List getConcreteComplexTypes(XSComplexType type) {
        java.util.List substitutes = super.getConcreteComplexTypes(type);
        if (substitutes != null) {
            TypeSubstitutions typeSubstitutions = dtdOptions.getTypeSubstitutions();
            NameInfo typeName = new NameInfo(type.getName(), type.getTargetNamespace());
            java.util.List blockedTypes = typeSubstitutions.getBlockedTypes(typeName);
            if ((blockedTypes != null) && (blockedTypes.size() > 0)) {
                for (int i = 0; i < blockedTypes.size(); i++) {
                    NameInfo nameInfo = (NameInfo) blockedTypes.get(i);
                    for (Iterator iterator = substitutes.iterator();iterator.hasNext();) {
                        XSType xsType =   (XSType)iterator.next();
                        if (nameInfo.equals(xsType.getName(), xsType.getTargetNamespace())) {
                            iterator.remove();
                        }
                    }
                }
            }
            java.util.List allowedTypes = typeSubstitutions.getAllowedTypes(typeName);
            if ((allowedTypes != null) && (allowedTypes.size() > 0)) {
                for (Iterator iterator = substitutes.iterator();iterator.hasNext();) {
                    XSType xsType =   (XSType)iterator.next();
                    if (!isAllowed(allowedTypes, xsType)) {
                        iterator.remove();
                    }
                }

            }
        }
        return substitutes;
    }

    /**
     * Linear search on name and namespace; an empty list allows nothing.
     */
    public static boolean isAllowed(java.util.List allowedTypes, XSType xsType) {
        for (int i = 0; i < allowedTypes.size(); i++) {
            NameInfo nameInfo = (NameInfo)allowedTypes.get(i);
            if (nameInfo.equals(xsType.getName(), xsType.getTargetNamespace())) {
                return true;
            }
        }
        return false;
    }

}
