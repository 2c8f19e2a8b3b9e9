/*
 * Builds a DataFormat tree of fields and sections from an XSOM schema model by visiting schema
 * components depth-first. An entry point seeds the state and then elementDecl, complexType,
 * particle and modelGroup recurse into each other. New fields go into currentFormat, which is
 * pointed at a child section's format while that section's content is visited and restored
 * afterwards. allElements and allGroups record the elements and named groups already converted, so
 * a repeated or recursive occurrence becomes a copied reference section instead of endless
 * recursion. After the traversal, fixReferences, adjustRootFields and postProcess run on the root
 * format, and subclasses supply the built-in type mapping and the remaining hooks.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.sun.xml.xsom.XSAnnotation;
import com.sun.xml.xsom.XSAttContainer;
import com.sun.xml.xsom.XSAttGroupDecl;
import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSComponent;
import com.sun.xml.xsom.XSContentType;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSIdentityConstraint;
import com.sun.xml.xsom.XSListSimpleType;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSModelGroupDecl;
import com.sun.xml.xsom.XSNotation;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSRestrictionSimpleType;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.XSUnionSimpleType;
import com.sun.xml.xsom.XSWildcard;
import com.sun.xml.xsom.XSXPath;
import com.sun.xml.xsom.impl.UName;
import com.sun.xml.xsom.visitor.XSSimpleTypeVisitor;
import com.sun.xml.xsom.visitor.XSTermVisitor;
import com.sun.xml.xsom.visitor.XSVisitor;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.input.xml.xsd.AnnotationBlock;
import com.ixnodor.transform.design.xml.NamespaceContextMapImpl;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Document;

/**
 * Implements both the component visitor and the simple-type visitor, so XSOM dispatches every
 * component back into this one instance. The mutable traversal state (currentFormat,
 * currentElement, the two record lists, fieldCount, groupIndex) is shared by all the visiting
 * methods.
 */
public abstract class SchemaDataFormatConverter implements XSVisitor, XSSimpleTypeVisitor
{
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.xsd");
    protected static Log logCreate = LogFactory.getLog("com.ixnodor.transform.design.serial.xsd.CREATE"); 
    protected static Log logType = LogFactory.getLog("com.ixnodor.transform.design.serial.xsd.TYPE"); 
    /**
     * Format that newly created fields are appended to. complexType, elementDecl and modelGroup
     * save it, switch it to a child section's format and restore it after recursing, so each
     * nesting level must restore what it changed.
     */
    DataFormat currentFormat;
    /**
     * Element declaration and particle that the next field or section takes its name, occurrences,
     * default and annotation from. It is overwritten each time an element is entered and is not
     * restored on return, so it describes the most recently entered element.
     */
    private ElementInfo currentElement = new ElementInfo();
    /**
     * Set by every entry point before traversal starts. The attribute-group and simple-type
     * lookups depend on it.
     */
    XSSchemaSet xsSchemaSet;
    protected boolean substituteTypes = true;
    /**
     * When false, type-substitution sections are built only for abstract complex types, and a
     * concrete type is converted as itself.
     */
    protected boolean substituteNonAbstractTypes = true;
    /**
     * When true, attribute uses with a fixed value produce no field and do not count toward
     * hasAttributes.
     */
    protected boolean ignoreFixedAttributes = true;
    /**
     * When true, createField returns null for an element that has a fixed value, so that element
     * contributes no field.
     */
    protected boolean ignoreFixedElements = true;
    /**
     * Incremented once for each field or section created through createSection, createTypeSection
     * and both createField methods. complexType stops descending once it passes MAX_FIELD_COUNT,
     * which bounds the expansion of very large or recursive schemas.
     */
    int fieldCount = 0;
    private static final int  MAX_FIELD_COUNT = 1000000;

    /**
     * Order matters here: the fn and xs prefixes must be in defaultNamespaces before the two XPath
     * expressions are compiled, because the compiled expressions resolve their prefixes through
     * that map. DOCUMENTATION_NAME_XPATH is static, so each construction replaces it for every
     * instance, while the description expression is per instance. The writer wraps standard output
     * and is only flushed by checkError.
     */
    public SchemaDataFormatConverter(DataFormat df)
    {
        this.out = new OutputStreamWriter(System.out);
        this.currentFormat = df;
        groupIndex = 0;
        defaultNamespaces.put("fn", "http://www.w3.org/2005/xpath-functions");
        defaultNamespaces.put("xs", "http://www.w3.org/2001/XMLSchema");
        DOCUMENTATION_NAME_XPATH = compileXPathExpression(DOCUMENTATION_NAME);
        DOCUMENTATION_DESC_XPATH = compileXPathExpression(DOCUMENTATION_DESC);
    }
    
    /**
     * Compiles against the DOM object model with a namespace context built from defaultNamespaces.
     * On a factory configuration error or a syntax error it prints the stack trace and returns
     * null.
     */
    private XPathExpression compileXPathExpression(String xpathExpr)
    {
        try
        {
            XPathFactory factory = XPathFactory.newInstance(XPathConstants.DOM_OBJECT_MODEL);
            XPath xpath = factory.newXPath();
            NamespaceContext nsc = new NamespaceContextMapImpl(defaultNamespaces);
            xpath.setNamespaceContext(nsc);
            
            return xpath.compile(xpathExpr);
        }
        catch (XPathFactoryConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public boolean isIgnoreFixedAttributes()
    {
        return ignoreFixedAttributes;
    }

    public void setSubstituteNonAbstractTypes(boolean substituteNonAbstractTypes)
    {
        this.substituteNonAbstractTypes = substituteNonAbstractTypes;
    }
    public void setSubstituteTypes(boolean substituteTypes)
    {
        this.substituteTypes = substituteTypes;
    }

    public void setIgnoreFixedAttributes(boolean ignoreFixedAttributes)
    {
        this.ignoreFixedAttributes = ignoreFixedAttributes;
    }

    public boolean isIgnoreFixedElements()
    {
        return ignoreFixedElements;
    }

    public void setIgnoreFixedElements(boolean ignoreFixedElements)
    {
        this.ignoreFixedElements = ignoreFixedElements;
    }

    /**
     * Returns the complex types that can stand in for this type when there is more than one. The
     * removal shows that the list from listSubstitutables includes the type itself, and that entry
     * is dropped for an abstract type. Example: an abstract Shape with subtypes Circle and Square
     * gives [Circle, Square]; a concrete Shape gives [Shape, Circle, Square]. Null means that no
     * substitution section is needed.
     */
    protected List getConcreteComplexTypes(XSComplexType type)
    {
        List toRet = listSubstitutables(type);
        if (toRet != null && toRet.size() > 1)
        {
            if (type.isAbstract())
            {
                // remove the base type from concrete types,
                // user will explicitly provide a type
                toRet.remove(type);
            }
            return toRet;
        }
        return null;
    }

    /**
     * Filters XSOM's substitutables down to complex types, but only when XSOM reports more than
     * one. The filtered list can still hold zero or one entry, and getConcreteComplexTypes treats
     * that as no substitution.
     */
    List listSubstitutables(XSComplexType type)
    {
        XSType[] substitutes = type.listSubstitutables();
        if (substitutes.length > 1)
        {
            List toRet = new ArrayList();
            for (int i = 0; i < substitutes.length; i++)
            {
                XSType substitute = substitutes[i];
                if (substitute instanceof XSComplexType)
                {
                    toRet.add(substitute);
                }
            }
            return toRet;
        }
        return null;
    }
    
    /**
     * Returns the members of the substitution group headed by this declaration, including the head
     * unless it is abstract. Sorting by name makes the output order independent of the Set's
     * iteration order. Returns null when the element is the only substitutable.
     */
    List getConcreteElements(XSElementDecl elementDecl)
    {
        Set substitutes = elementDecl.getSubstitutables();
        if (substitutes.size() > 1)
        {
            List toRet = new ArrayList(substitutes);
            if (elementDecl.isAbstract())
            {
                toRet.remove(elementDecl);
            }
            java.util.Collections.sort(toRet, new java.util.Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    XSElementDecl type1 = (XSElementDecl)o1;
                    XSElementDecl type2 = (XSElementDecl)o2;
                    return type1.getName().compareTo(type2.getName());
                }
            });
            return toRet;
        }
        return null;
    }
    /**
     * Registers each schema's target namespace with an empty prefix through the addNamespace hook,
     * skipping the XML Schema namespace itself.
     */
    void addNamespaces(XSSchemaSet xsSchemaSet)
    {
        Iterator itr = xsSchemaSet.iterateSchema();
        while (itr.hasNext())
        {
            XSSchema schema = (XSSchema)itr.next();
            if (isXMLNamespace(schema))
            {
                //ignore xml namespaces
                continue;
            }
            addNamespace(schema.getTargetNamespace(), "");
        }
    }
    /**
     * Converts every global element of every schema into the current format. Unlike the other two
     * entry points, it neither clears the record lists nor runs fixReferences, adjustRootFields or
     * postProcess.
     */
    public void visit(XSSchemaSet xsSchemaSet)
    {
        this.xsSchemaSet = xsSchemaSet;
        addNamespaces(xsSchemaSet);
        Iterator itr = xsSchemaSet.iterateSchema();
        while (itr.hasNext())
        {
            XSSchema schema = (XSSchema)itr.next();
            schema(schema);
        }
    }

    public void visit(XSSchemaSet xsSchemaSet, XSElementDecl xsElementDecl)
    {
        // Cleared so that elements and groups from an earlier conversion are not mistaken for
        // repeats in this one.
        allElements.clear();
        allGroups.clear();
        // Captured before traversal, because elementDecl switches currentFormat while it descends.
        DataFormat rootFormat = currentFormat;

        this.xsSchemaSet = xsSchemaSet;
        addNamespaces(xsSchemaSet);
        // Registered after the schema namespaces, so the element's own namespace ends up with this
        // prefix instead of the empty one.
        addNamespace(xsElementDecl.getTargetNamespace(), "targetnamespace");
        elementDecl(xsElementDecl);
        fixReferences(rootFormat);
        adjustRootFields(rootFormat);
        postProcess(rootFormat);
    }
    /**
     * Same pipeline as the element entry point, starting from a type instead. A dummy element is
     * pushed first so that the section complexType creates at the top is recorded on something by
     * addLastElementField. It is also made the current element, so that section takes its empty
     * name before adjustRootFields flattens it.
     */
    public void visit(XSSchemaSet xsSchemaSet, XSComplexType xsType)
    {
        allElements.clear();
        allGroups.clear();
        ElementVisited visited = new ElementVisited(createDummyElement(), currentFormat);
        addElement(visited);
        currentElement.set(visited.elementDecl, null);

        DataFormat rootFormat = currentFormat;
        this.xsSchemaSet = xsSchemaSet;

        addNamespaces(xsSchemaSet);
        // Follows redefinitions to the last one, so an xs:redefine'd type is converted in its
        // final form.
        xsType = getRedefinedBy(xsType);
        addNamespace(xsType.getTargetNamespace(), "targetnamespace");
        complexType(xsType);
        fixReferences(rootFormat);
        adjustRootFields(rootFormat);
        postProcess(rootFormat);
    }

    /**
     * Walks the getRedefinedBy chain to its end. Example: A redefined by A1, which is redefined by
     * A2, returns A2; a type that is never redefined returns itself. The three overloads differ
     * only in the static type they return.
     */
    private XSType getRedefinedBy(XSType xsType)
    {
        XSType redefinedBy = xsType.getRedefinedBy();
        while (redefinedBy != null)
        {
            xsType = redefinedBy;
            redefinedBy = xsType.getRedefinedBy();
        }
        return xsType;
    }

    /**
     * Same chain walk as the XSType overload, typed for complex types.
     */
    private XSComplexType getRedefinedBy(XSComplexType xsType)
    {
        XSComplexType redefinedBy = xsType.getRedefinedBy();
        while (redefinedBy != null)
        {
            xsType = redefinedBy;
            redefinedBy = xsType.getRedefinedBy();
        }
        return xsType;
    }

    /**
     * Same chain walk as the XSType overload, typed for simple types.
     */
    private XSSimpleType getRedefinedBy(XSSimpleType xsType)
    {
        XSSimpleType redefinedBy = xsType.getRedefinedBy();
        while (redefinedBy != null)
        {
            xsType = redefinedBy;
            redefinedBy = xsType.getRedefinedBy();
        }
        return xsType;
    }

    /**
     * Hook run last by the element and type entry points; it does nothing by default.
     */
    protected void postProcess(DataFormat rootFormat)
    {
    }

    protected void eliminateDuplicates(DataFormat format, boolean recursive)
    {
    }

    /**
     * Hook run on the root format right after traversal and before adjustRootFields; it does
     * nothing by default.
     */
    protected void fixReferences(DataFormat format)
    {
    }

    /**
     * Expects the root format to hold exactly one field, the section for the converted element or
     * type, and only logs an error otherwise before using the first field. The section's children
     * are moved up into the root and its format properties are copied, so the root format takes
     * the section's place. Example: a root holding section Order with fields id and items ends up
     * holding id and items directly. With the default toSection, which returns null, a non-section
     * root leaves the root format empty.
     */
    protected void adjustRootFields(DataFormat rootFormat)
    {
        int count = rootFormat.getFieldCount();
        if (count != 1)
        {
            log.error("More than one root in generated format");
        }
        DataField fld = rootFormat.getField(0);
        if (!(fld instanceof DataFieldSection))
        {
            log.debug("Converting " + fld + " to section");
            fld = toSection(fld);
        }
        rootFormat.removeAllFields();
        if (fld instanceof DataFieldSection)
        {
            DataFieldSection sec = (DataFieldSection)fld;
            DataFormat sectionFormat = sec.getSectionFormat();
            for (int i = 0; i < sectionFormat.getFieldCount(); i++)
            {
                DataField subField = sectionFormat.getField(i);
                rootFormat.addField(subField);
            }

            // flatten the section
            copyFormatProperties(sectionFormat, rootFormat);
        }

    }
    /**
     * Hook used by adjustRootFields to wrap a non-section root field; the default returns null.
     */
    protected DataFieldSection toSection(DataField fld)
    {
        return null;
    }

    /**
     * Hook used when flattening the root section; the default copies nothing.
     */
    protected void copyFormatProperties(DataFormat from, DataFormat to)
    {
    }
    /**
     * Only the global element declarations of a schema become fields. Types, groups and attributes
     * are converted only when an element reaches them.
     */
    public void schema(XSSchema s)
    {
        if (isXMLNamespace(s))
        {
            // ignore xml namespace
            return;
        }

        Iterator itr;

        itr = s.iterateElementDecls();
        while (itr.hasNext())
        {
            elementDecl((XSElementDecl)itr.next());
        }
    }

    /**
     * Matches schemas whose target namespace equals the XML Schema namespace URI.
     */
    private boolean isXMLNamespace(XSSchema s)
    {
        return s.getTargetNamespace().equals("http://www.w3.org/2001/XMLSchema");
    }

    /**
     * Nested attribute groups are expanded before the group's own attribute uses, which fixes the
     * order of the resulting fields.
     */
    public void attGroupDecl(XSAttGroupDecl decl)
    {
        Iterator itr;

        itr = decl.iterateAttGroups();
        while (itr.hasNext())
        {
            dumpRef((XSAttGroupDecl)itr.next());
        }

        itr = decl.iterateDeclaredAttributeUses();
        while (itr.hasNext())
        {
            attributeUse((XSAttributeUse)itr.next());
        }
    }

    /**
     * Resolves the group again by namespace and name in the schema set, and then expands the
     * declaration found there.
     */
    public void dumpRef(XSAttGroupDecl decl)
    {
        XSAttGroupDecl xsAttGroupDecl = getAttributeGroup(decl.getTargetNamespace(), decl.getName());
        attGroupDecl(xsAttGroupDecl);
    }

    private XSAttGroupDecl getAttributeGroup(String targetNamespace, String name)
    {
        return xsSchemaSet.getAttGroupDecl(targetNamespace, name);
    }
    private XSSimpleType getSimpleType(String targetNamespace, String name)
    {
        return xsSchemaSet.getSimpleType(targetNamespace, name);
    }
    private XSComplexType getComplexType(String targetNamespace, String name)
    {
        return xsSchemaSet.getComplexType(targetNamespace, name);
    }

    /**
     * createField returns null for a fixed attribute when fixed attributes are ignored, so facets
     * and annotations are only applied to a field that was actually created.
     */
    public void attributeUse(XSAttributeUse use)
    {
        XSAttributeDecl decl = use.getDecl();
        DataField fld = createField(use, currentFormat);
        if(fld != null)
        {
            addFacets(fld, decl.getType());
            setAnnotation(fld, use, decl, decl.getType());
        }
    }

    public void attributeDecl(XSAttributeDecl decl)
    {
    }

    /**
     * Double dispatch: XSOM calls back listSimpleType, unionSimpleType or restrictionSimpleType
     * depending on the variety of the type.
     */
    public void simpleType(XSSimpleType type)
    {
        type.visit((XSSimpleTypeVisitor)this);
    }

    /**
     * A list type becomes one field for the current element, and getDesignerType maps it through
     * its base-type chain.
     */
    public void listSimpleType(XSListSimpleType type)
    {
        DataField fld = createField(currentElement, type, currentFormat, false);
        addFacets(fld, type);
    }

    /**
     * A union type becomes one field for the current element, handled the same way as a list type.
     */
    public void unionSimpleType(XSUnionSimpleType type)
    {
        DataField fld = createField(currentElement, type, currentFormat, false);
        addFacets(fld, type);
    }

    public void restrictionSimpleType(XSRestrictionSimpleType type)
    {
        // Only xs:anySimpleType in the XML Schema namespace may lack a base type. Any other
        // restriction without a base raises InternalError.
        if (type.getBaseType() == null)
        {
            if (!type.getName().equals("anySimpleType"))
            {
                throw new InternalError();
            }
            if (!XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type.getTargetNamespace()))
            {
                throw new InternalError();
            }
        }
        DataField fld = createField(currentElement, type, currentFormat, false);
        addFacets(fld, type);
    }

    /**
     * Walks from the type up its simple base chain and stops at the first XML Schema built-in, so
     * built-in facets are never added. Example: myCode restricting myString restricting xs:string
     * adds the facets of myCode, then those of myString. At each level, non-pattern facets go to
     * addFacet one at a time, while that level's patterns are collected and passed together. XML
     * Schema treats patterns from one derivation step as alternatives, which is why they are kept
     * grouped.
     */
    private void addFacets(DataField fld, XSSimpleType type)
    {
        while (type != null && !isXMLSchemaType(type))
        {
            if (type instanceof XSRestrictionSimpleType)
            {
                XSRestrictionSimpleType restrictType = (XSRestrictionSimpleType)type;
                Iterator itr = restrictType.iterateDeclaredFacets();
                List patternFacets = new ArrayList();
                while (itr.hasNext())
                {
                    XSFacet facet = (XSFacet)itr.next();
                    if (facet.getName().equals(XSFacet.FACET_PATTERN))
                    {
                        patternFacets.add(facet);
                    }
                    else
                    {
                        addFacet(fld, facet);
                    }
                }
                if (patternFacets.size() > 0)
                {
                    addPatternFacets(fld, patternFacets);
                }
            }
            type = type.getSimpleBaseType();
        }

    }

    /**
     * Subclasses can override this to combine a level's patterns into one constraint.
     */
    protected void addPatternFacets(DataField fld, List patternFacets)
    {
        // Default implementation adds each pattern facet separately
        for (int i = 0; i < patternFacets.size(); i++)
        {
            XSFacet xsFacet = (XSFacet)patternFacets.get(i);
            addFacet(fld, xsFacet);
        }
    }

    /**
     * Facets reach fields through addFacets, so the visitor callbacks for facets, notations,
     * identity constraints and XPaths create nothing.
     */
    public void facet(XSFacet facet)
    {
    }

    public void notation(XSNotation notation)
    {
    }

    public void identityConstraint(XSIdentityConstraint xsIdentityConstraint)
    {
    }

    public void xpath(XSXPath xsxPath)
    {
    }

    /**
     * Visitor entry: the type gets its own section, substitution is allowed, and it is not being
     * visited as a base type.
     */
    public void complexType(XSComplexType type)
    {
        complexType(type, true, true, false);
    }

    /**
     * createSection wraps the content in a section for currentElement, or adds it straight into
     * currentFormat when false. substitute allows building a substitution section. isBaseType
     * marks a recursive visit for an extension's base, and it suppresses that base's attribute
     * wildcard. Recursive calls for base and concrete types pass false for both createSection and
     * substitute, so they never expand substitutions again.
     */
    public void complexType(XSComplexType type, boolean createSection, boolean substitute, boolean isBaseType)
    {
        if (fieldCount > MAX_FIELD_COUNT )
        {
            log.error("*********** Hit MAX_FIELD_COUNT " + MAX_FIELD_COUNT );
            return;
        }
        // In XSOM, anyType is its own base type, so this test identifies the ur-type.
        boolean isAnyType = (type == type.getBaseType());
        if ((!substituteNonAbstractTypes && !type.isAbstract())
            || isAnyType
            || !substitute )
        {
            // it the the base type is not abstract then
            // type substitution is not needed
        }
        else
        {
            List concreteTypes = getConcreteComplexTypes(type);
            if (concreteTypes != null)
            {
                // Placeholder entry: the type field and the type sections created below are
                // recorded on it, not on the enclosing element. The substitution section itself is
                // added before the placeholder is pushed, so it is recorded on the enclosing
                // element.
                ElementVisited fakeElement = new ElementVisited(SchemaDataFormatConverter.createDummyElement(), currentFormat);
                logType.info("Type substitutions for " + type.getName());
                boolean isAbstract = type.isAbstract();
                DataFormat oldFormat = null;
                if(createSection)
                {
                    DataFieldSection sec = createTypeSubstitutionSection(currentElement, type, currentFormat);
                    addLastElementField(sec);
                    DataFormat nextFormat = sec.getSectionFormat();
                    oldFormat = currentFormat;
                    currentFormat = nextFormat;
                }
                addElement(fakeElement);
                DataFormat thisFormat = currentFormat;
                // The type field's default is the base type's name in {namespace}name form, and
                // only for a non-abstract base. Example: Circle in namespace urn:shapes gives
                // {urn:shapes}Circle, and a type without a namespace gives Circle. An abstract
                // base leaves the default null and the field required, so the user must name a
                // type.
                String defaultValue = null;
                if (!type.isAbstract())
                {
                    defaultValue = type.getName();
                    if (type.getTargetNamespace() != null && type.getTargetNamespace().length() > 0)
                    {
                        defaultValue = "{" + type.getTargetNamespace() + "}" + defaultValue;
                    }
                }
                DataField typeField = createTypeField(thisFormat, defaultValue);
                if (!type.isAbstract())
                {
                    typeField.setRequired(false);
                }
                addLastElementField(typeField);
                // Sorting by name keeps the order of the type sections stable.
                Collections.sort(concreteTypes,
                    new Comparator()
                    {
                        public int compare(Object o1, Object o2)
                        {
                            XSType type1 = (XSType)o1;
                            XSType type2 = (XSType)o2;
                            return type1.getName().compareTo(type2.getName());
                        }
                    });

                for (int i = 0; i < concreteTypes.size(); i++)
                {
                    XSType xsType = (XSType)concreteTypes.get(i);
                    if (xsType instanceof XSComplexType)
                    {
                        XSComplexType concreteType = (XSComplexType)xsType;
                        // Abstract subtypes get no section. Each concrete one gets a placeholder
                        // pushed for it, so its contents are recorded apart from the others, and
                        // the placeholder is popped after its type has been converted.
                        if (!concreteType.isAbstract())
                        {
                            logType.info("   --- " + concreteType.getName());
                            //hack, elements already created for abstract type
                            ElementVisited fakeTypeElement = new ElementVisited(SchemaDataFormatConverter.createDummyElement(), currentFormat);
                            addElement(fakeTypeElement);

                            // Created in thisFormat rather than currentFormat, because
                            // currentFormat still points into the previous type's section.
                            DataFieldSection sec = createTypeSection(concreteType, thisFormat);
                            addLastElementField(sec);
                            currentFormat = sec.getSectionFormat();
                            complexType(concreteType, false, false, false);
                            removeElement(fakeTypeElement);
                        }
                    }
                    else
                    {
                        log.error("Unexpected concrete type " + xsType.getName() + " for base type " + type.getName());
                    }
                }
                if (oldFormat != null)
                {
                    currentFormat = oldFormat;
                }
                removeElement(fakeElement);
                return;
            }
        }

        boolean isAbstract = type.isAbstract();

        // Restriction restates the full content and attributes, while extension adds to the base.
        // The branches below rely on this difference.
        boolean derivedByRestriction = (type.getDerivationMethod() == XSType.RESTRICTION);
        DataFormat oldFormat = null;
        // Simple content: the element's value is text, possibly with attributes.
        if (type.getContentType().asSimpleType() != null)
        {
            XSSimpleType simpleContentType = type.getContentType().asSimpleType();

            // With attributes, the element becomes a section holding its attributes plus a PCDATA
            // field. Without them, it becomes a single field.
            if (hasAttributes(type, ignoreFixedAttributes))
            {
                // For the top level element, create a section for the element
                if(createSection)
                {
                    DataFieldSection sec = createSection(currentElement, type, currentFormat);
                    addLastElementField(sec);
                    DataFormat nextFormat = sec.getSectionFormat();
                    oldFormat = currentFormat;
                    currentFormat = nextFormat;
                }

                //if base type is not of type anyType then
                // attributes for base type have to be dumped first
                XSType baseType = type.getBaseType();
                XSComplexType complexBaseType = baseType.asComplexType();
                // Excludes anyType, whose base is itself, so only a real complex base is recursed
                // into.
                boolean hasComplexBase = (complexBaseType != null && complexBaseType != type);
                // For an extension, the base's attributes come first through a base-type visit.
                // That visit also creates the PCDATA field from the base's simple content, which
                // is why the field is not created again further down.
                if (hasComplexBase && !derivedByRestriction)
                {
                // xx HACK: I need a check here to see if simpleContent is derived
                // from complexContent ?
                    complexType(complexBaseType, false, false, true);
                }
                // getAllAttributes returns this type's attributes before its base's, and
                // duplicates by name and namespace are skipped, so the restricted declaration of
                // each attribute is the one that is kept.
                if (derivedByRestriction)
                {
                    dumpDeriveRestrictionComplexTypeAttribute(type, isBaseType);
                }
                else
                {
                    dumpComplexTypeAttribute(type, isBaseType);
                }

                // The value field is created here only when no base visit produced one.
                if (!hasComplexBase || derivedByRestriction)
                {
                    // We are here to map the PCDATA
                    DataField fld = createPCDATAField(currentElement, type, currentFormat);
                    addFacets(fld, simpleContentType);
                }
            }
            else
            {
                // The top-level visit makes the element itself a single typed field. A base-type
                // visit adds only the value field into the enclosing section.
                if(createSection)
                {
                    DataField fld = createField(currentElement, type, currentFormat, false);
                    addFacets(fld, simpleContentType);
                    addLastElementField(fld);
                }
                else
                {
                    DataField fld = createPCDATAField(currentElement, type, currentFormat);
                    addFacets(fld, simpleContentType);
                }
            }
        }
        else
        {
            // Complex content: child elements, optionally with attributes and mixed text.
            if(createSection)
            {
                // anyType without attributes becomes a plain field rather than an empty section.
                if (type == type.getBaseType() && !hasAttributes(type, ignoreFixedAttributes))
                {
                    DataField fld = createField(currentElement, type, currentFormat, false);
                    addLastElementField(fld);
                    return;
                }
                DataFieldSection sec = createSection(currentElement, type, currentFormat);
                addLastElementField(sec);
                DataFormat nextFormat = sec.getSectionFormat();
                oldFormat = currentFormat;
                currentFormat = nextFormat;
            }
            // Mixed text is modelled as one optional xs:string value field, placed before the
            // child fields.
            if (type.isMixed())
            {
                // add the simpel content for mixed type elements first
                XSSimpleType simpleType = getSimpleType(XMLConstants.W3C_XML_SCHEMA_NS_URI, "string");
                DataField pcfld = createPCDATAField(currentElement, simpleType, currentFormat);
                pcfld.setOptional(true);
            }
            XSType baseType = type.getBaseType();
            XSComplexType complexBaseType = baseType.asComplexType();
            // A restriction's content model replaces the base's, so only this type's full content
            // is visited. An extension visits the base first, then its own attributes, then only
            // its explicit content, so the base's particles are not repeated.
            if (derivedByRestriction)
            {
                dumpDeriveRestrictionComplexTypeAttribute(type, isBaseType);
                type.getContentType().visit(this);
            }
            else
            {
                // XX: I need a check here to see if contentType is
                // a complexContent else dont call complexType()
                if (complexBaseType != null && complexBaseType != type)
                {
                    complexType(complexBaseType, false, false, true);
                }
                else
                {

                    log.error("Unresolved base type " + baseType);
                }
                dumpComplexTypeAttribute(type, isBaseType);
                type.getExplicitContent().visit(this);
            }

        }
        // Restored only when this call switched to its own section.
        if (oldFormat != null)
        {
            currentFormat = oldFormat;
        }
    }

    /**
     * Counts own and inherited attribute uses plus any attribute wildcard. Fixed attributes are
     * excluded when ignoreFixed is true, so a type with only fixed attributes counts as having
     * none.
     */
    boolean hasAttributes(XSComplexType type, boolean ignoreFixed)
    {
        if (getAllAttributes(type, false, ignoreFixed).size() >0)
        {
            return true;
        }
        return false;
    }
    /**
     * Removes fixed-valued uses in place. The i-- keeps the element that shifts into the freed
     * slot from being skipped. Example: [a(fixed), b] removes a, i goes back to -1 and then to 0,
     * and b is checked next. Wildcards are never removed.
     */
    List getAllAttributes(XSComplexType type, boolean isBaseType, boolean ignoreFixed)
    {
        List attribs = getAllAttributes(type, isBaseType);
        if (ignoreFixed)
        {
            for (int i = 0; i < attribs.size(); i++)
            {
                Object attrib = attribs.get(i);
                if (attrib instanceof XSAttributeUse)
                {
                    XSAttributeUse xsAttributeUse = (XSAttributeUse)attrib;
                    if (xsAttributeUse.getFixedValue() != null)
                    {
                        attribs.remove(i);
                        i--;
                    }
                }
            }
            return attribs;
        }
        return attribs;
    }

    /**
     * Own attributes come first, then the base's, recursively up the chain, and duplicates are
     * left in. Restriction from anyType adds nothing because anyType has no attribute uses. The
     * recursive call passes isBaseType false, so each base's wildcard is included.
     */
    List getAllAttributes(XSComplexType type, boolean isBaseType)
    {
        List attributes = new ArrayList();
        getAllAttributes(type, attributes, isBaseType);
        XSType baseType = type.getBaseType();
        XSComplexType complexBaseType = baseType.asComplexType();
        if (complexBaseType != null && complexBaseType != type)
        {
            // the AnyType for restriction has no attribute uses
            if (type.getDerivationMethod() != XSType.RESTRICTION || !isAnyType(complexBaseType))
            {
                attributes.addAll(getAllAttributes(complexBaseType, false));
            }
        }
        return attributes;
    }

    /**
     * True only for the name anyType in the XML Schema namespace.
     */
    protected boolean isAnyType(XSType complexBaseType)
    {
        if (complexBaseType.getName().equals("anyType") && complexBaseType.getTargetNamespace().equals(
            XMLConstants.W3C_XML_SCHEMA_NS_URI))
        {
            return true;
        }
        return false;
    }

    /**
     * Order: attributes from referenced groups, then declared uses, then the wildcard. The
     * wildcard is left out when the container is visited as a base type.
     */
    void getAllAttributes(XSAttContainer type, List attributes, boolean isBaseType)
    {
        getAllAttributesInGroups(type.iterateAttGroups(), attributes);
        getAllAttributesInUses(type.iterateDeclaredAttributeUses(), attributes);
        if (!isBaseType)
        {
            XSWildcard attributeWildcard = type.getAttributeWildcard();
            if (attributeWildcard != null)
            {
                // Add the wildcard
                attributes.add(attributeWildcard);
            }
        }
    }

    private void getAllAttributesInUses(Iterator itruses, List attributes)
    {
        while (itruses.hasNext())
        {
            attributes.add((XSAttributeUse)itruses.next());
        }
    }

    /**
     * Each group reference is resolved by name in the schema set and expanded recursively, so
     * groups nested in groups are flattened into the same list.
     */
    private void getAllAttributesInGroups(Iterator itrGroups, List attributes)
    {
        while (itrGroups.hasNext())
        {
            XSAttGroupDecl subdecl = (XSAttGroupDecl)itrGroups.next();
            XSAttGroupDecl xsAttGroupDecl = getAttributeGroup(subdecl.getTargetNamespace(), subdecl.getName());
            getAllAttributes(xsAttGroupDecl, attributes, false);
        }
    }

    /**
     * The first occurrence wins: a use whose name and namespace already appeared earlier in the
     * list is skipped, and so is any wildcard after the first. Because the derived type's entries
     * come before its base's, its own declarations are the ones converted.
     */
    private void dumpDeriveRestrictionComplexTypeAttribute(XSComplexType type, boolean isBaseType)
    {
        List attributes = getAllAttributes(type, isBaseType);
        for (int i = 0; i < attributes.size(); i++)
        {
            Object o = attributes.get(i);
            if (o instanceof XSAttributeUse)
            {
                XSAttributeUse attributeUse = (XSAttributeUse)o;
                if (!isAttributeHandled(attributeUse, attributes, i))
                {
                    attributeUse(attributeUse);
                }
            }
            else if(o instanceof XSWildcard)
            {
                XSWildcard wildcard  = (XSWildcard)o;
                if(!isAttributeHandled(wildcard, attributes, i))
                {
                    createWildcardAttribField(wildcard, currentFormat);
                }
            }
        }
    }
    
    /**
     * Only positions before till are compared, and attributes match on declaration name and target
     * namespace.
     */
    private boolean isAttributeHandled(XSAttributeUse attributeUse, List attributes, int till)
    {
        XSAttributeDecl decl = attributeUse.getDecl();
        for (int i = 0; i < till; i++)
        {
            Object o = attributes.get(i);
            if (o instanceof XSAttributeUse)
            {
                XSAttributeUse matchWith = (XSAttributeUse)o;
                XSAttributeDecl matchDecl = matchWith.getDecl();
                if (matchDecl.getName().equals(decl.getName()) && matchDecl.getTargetNamespace().equals(
                    decl.getTargetNamespace()))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Any earlier wildcard counts as handling this one, whatever namespaces either one allows.
     */
    private boolean isAttributeHandled(XSWildcard wildcard, List attributes, int till)
    {
        for (int i = 0; i < till; i++)
        {
            Object o = attributes.get(i);
            if (o instanceof XSWildcard)
            {
                XSWildcard wildcard1 = (XSWildcard)o;
                return true;
            }
        }
        return false;
    }

    /**
     * The wildcard becomes an optional anyAttribute section in the current format.
     */
    private void dumpComplexTypeWildcardAttribute(XSComplexType type)
    {
        XSWildcard wildcard = type.getAttributeWildcard();
        if(wildcard != null)
        {
            createWildcardAttribField(wildcard, currentFormat);
        }
    }

    /**
     * Extension path. The wildcard goes first, unless this is a base-type visit, then group
     * attributes, then declared uses. Base attributes come from a separate complexType call, and
     * no duplicate filtering is done here.
     */
    private void dumpComplexTypeAttribute(XSComplexType type, boolean baseType)
    {
        if(!baseType)
        {
            dumpComplexTypeWildcardAttribute(type);
        }
        Iterator itr;
        itr = type.iterateAttGroups();
        while (itr.hasNext())
        {
            dumpRef((XSAttGroupDecl)itr.next());
        }
        itr = type.iterateDeclaredAttributeUses();
        while (itr.hasNext())
        {
            attributeUse((XSAttributeUse)itr.next());
        }
    }

    /**
     * Visitor entry without a particle, so the element occurs exactly once.
     */
    public void elementDecl(XSElementDecl decl)
    {
        elementDecl(decl, null);
    }

    /**
     * One record per converted element: its declaration, the format that was current when it was
     * pushed, and the fields and sections created for it through addLastElementField. Equality
     * uses only the declaration, so lastIndexOf finds an earlier visit of the same element from
     * any format.
     */
    protected static class ElementVisited
    {
        XSElementDecl elementDecl;
        private DataFormat currentFormat;

        public ElementVisited(XSElementDecl decl, DataFormat currentFormat)
        {
            this.elementDecl = decl;
            this.currentFormat = currentFormat;

        }

        /**
         * Delegates to the typed overload. Anything that is not an ElementVisited compares
         * unequal.
         */
        public boolean equals(Object elementVisited)
        {
            if (elementVisited instanceof ElementVisited)
            {
                return equals((ElementVisited)elementVisited);
            }
            return false;
        }

        public boolean equals(ElementVisited elementVisited)
        {
            if (elementDecl.equals(elementVisited.elementDecl))
            {
                return true;
            }
            return false;
        }

        public DataFormat getCurrentFormat()
        {
            return this.currentFormat;
        }

        /**
         * Called through addLastElementField, so it holds only fields created while this entry was
         * on top.
         */
        public void addField(DataField fld)
        {
            fields.add(fld);
        }

        public List getFields()
        {
            return fields;
        }

        public XSElementDecl getElementDecl()
        {
            return elementDecl;
        }
        public String toString()
        {
            return "Elm = " + elementDecl.getName() + " ref format = " + currentFormat.getQualifiedName();
        }
        List fields = new ArrayList();
    }

    /**
     * Pushes onto allElements; the most recent entry receives new fields.
     */
    void addElement(ElementVisited elementVisited)
    {
        allElements.add(elementVisited);
    }

    /**
     * Moves the entry to the top, so fields created next are recorded on it. Each
     * substitution-group member re-establishes the controlling entry this way before it is
     * converted.
     */
    void setLastElement(ElementVisited elementVisited)
    {
        removeElement(elementVisited);
        addElement(elementVisited);
    }

    /**
     * Top entry of allElements; ArrayList.get throws IndexOutOfBoundsException when the list is
     * empty.
     */
    ElementVisited getLastElement()
    {
        return (ElementVisited)allElements.get(allElements.size() - 1);
    }

    /**
     * Removes the most recent equal entry. If none is present, lastIndexOf gives -1 and
     * ArrayList.remove throws.
     */
    void removeElement(ElementVisited elementVisited)
    {
        int lastindex = allElements.lastIndexOf(elementVisited);
        allElements.remove(lastindex);
    }

    void listRefersFor(ElementVisited elementVisited)
    {
        log.debug("Referecnes for " + elementVisited.getElementDecl().getName());
        List fields = elementVisited.getFields();
        for (int i = 0; i < fields.size(); i++)
        {
            DataField field = (DataField)fields.get(i);
        }
    }

    /**
     * Entries stay after their element returns when it produced a single complex section or
     * several fields, so any later use of the same declaration, nested or not, becomes a reference
     * section copied from the recorded fields.
     */
    List allElements = new ArrayList();

    /**
     * Records the field on the top entry and does nothing when no element is being tracked.
     */
    void addLastElementField(DataField field)
    {
        if (allElements.size() > 0)
        {
            ElementVisited lastElement = getLastElement();
            lastElement.addField(field);
        }
    }

    /**
     * Abstract elements produce nothing. Otherwise the type is followed to its final redefinition,
     * currentElement is set, complex types become a section and simple types a field through the
     * simple-type visitor. allowTypeSubstitution is passed on as complexType's substitute flag.
     */
    private void elementDeclNoSubstitution(XSElementDecl decl, XSParticle particle, boolean allowTypeSubstitution)
    {
        if (!decl.isAbstract())
        {
            XSType type = decl.getType();
            type = getRedefinedBy(type);
            
            currentElement.set(decl, particle);
        
            boolean isLocal = type.isLocal();
            if (type instanceof XSComplexType)
            {
                complexType((XSComplexType)type, true, allowTypeSubstitution, false);
            }
            else
            {
                type.visit(this);
            }
        }
    }
    
    /**
     * Converts one element occurrence. particle supplies its occurrences, and null means exactly
     * once.
     */
    private void elementDecl(XSElementDecl decl, XSParticle particle)
    {
       ElementVisited visited = new ElementVisited(decl, currentFormat);
       // A declaration already on record is not descended into again. A reference section copies
       // what was created for it, which also stops recursive element definitions from expanding
       // without end.
       int index = allElements.lastIndexOf(visited);
       if(index != -1)
       {
           currentElement.set(decl, particle);
           ElementVisited oldElmVisited = (ElementVisited)allElements.get(index);
           DataFieldSection sec = createReferenceSection(currentElement, oldElmVisited, currentFormat);
           return;
       }
       addElement(visited);
       DataFormat oldFormat = currentFormat;
       int oldCount = oldFormat.getFieldCount();
       // Non-null only when the element heads a substitution group with more than one
       // substitutable.
       List concreteElements = getConcreteElements(decl);
       
       if (concreteElements != null && concreteElements.size() > 1)
       {
           ElementVisited controllingElement = visited;
           // XSOM reports unbounded maxOccurs as -1.
           int maxOccurs = 1;
           int minOccurs = 1;
           if( particle != null )
           {
               maxOccurs = particle.getMaxOccurs().intValue();
               minOccurs = particle.getMinOccurs().intValue();
           }           
           ElementVisited fakeElement = null;
           // A repeating head becomes a section named after it, holding every member once per
           // repetition. Otherwise the members are added directly to the current format. Either
           // way, makeChoice then makes the members optional. Example: head shape, unbounded, with
           // members circle and square gives a repeating section shape holding optional circle and
           // square.
           boolean createSubstitutionGroupSection = maxOccurs > 1 || maxOccurs == -1;
           DataFormat newFormat = null;
           if (createSubstitutionGroupSection)
           {
               DataFieldSection sec = createGroupSection(decl.getName(), minOccurs, maxOccurs, XSModelGroup.CHOICE);
               // Added explicitly because createGroupSection does not add the section it creates.
               currentFormat.addField(sec);
               addLastElementField(sec);
               fakeElement = new ElementVisited(SchemaDataFormatConverter.createDummyElement(), currentFormat);
               addElement(fakeElement);
               controllingElement = fakeElement;
               currentFormat = sec.getSectionFormat();
               newFormat = currentFormat;
               for (int i = 0; i < concreteElements.size(); i++)
               {
                   setLastElement(controllingElement);
                   XSElementDecl concreteElm = (XSElementDecl)concreteElements.get(i);
                   // Null particle: inside the repeating section each member occurs once, because
                   // the repetition belongs to the section.
                   elementDeclNoSubstitution(concreteElm, null, false);
               }
               removeElement(fakeElement);
               makeChoice(newFormat, 0);
               currentFormat = oldFormat;
           }
           else
           {
               for (int i = 0; i < concreteElements.size(); i++)
               {
                   setLastElement(controllingElement);
                   XSElementDecl concreteElm = (XSElementDecl)concreteElements.get(i);
                   elementDeclNoSubstitution(concreteElm, particle, false);
               }
               makeChoice(oldFormat, oldCount);
           }
       }
       else if (concreteElements != null)
       {
           // A single remaining member is either another element replacing an abstract head, or
           // the head itself, and only the head is allowed type substitution.
           XSElementDecl concreteElm = (XSElementDecl)concreteElements.get(0);
           if (concreteElm != decl)
           {
               // substitution by other element
               elementDeclNoSubstitution(concreteElm, particle, false);
           }
           else
           {
               elementDeclNoSubstitution(decl, particle, true);
           }
       }
       else
       {
           elementDeclNoSubstitution(decl, particle, true);
       }
       // Clean-up: the record is dropped when nothing was created, or when exactly one field was
       // created and it is not a section or the element's type is simple. So only elements that
       // produced one complex section, or several fields, stay available for reuse.
       if(oldFormat.getFieldCount() == oldCount)
       {
           removeElement(visited);
       }
       else if(oldFormat.getFieldCount() == oldCount + 1)
       {
           boolean section = oldFormat.getField(oldCount).isSection();
           XSType type = decl.getType();
           boolean isSimpleType = type instanceof XSSimpleType;
           if(isSimpleType || !section)
           {
               removeElement(visited);
           }
       }
    }

    /**
     * A choice is expressed only through optionality: each field from oldCount onward is marked
     * optional. Example: with oldCount 2 and five fields, fields 2, 3 and 4 become optional.
     */
    private void makeChoice(DataFormat oldFormat, int oldCount)
    {
        for (int j = oldCount; j < oldFormat.getFieldCount(); j++)
        {
            DataField fld = oldFormat.getField(j);
            fld.setOptional(true);
        }
    }

    /**
     * Visitor entry for a named group without a particle, so it occurs once.
     */
    public void modelGroupDecl(XSModelGroupDecl decl)
    {
        modelGroup(decl, decl.getModelGroup(), null);
    }

    /**
     * Visitor entry for an anonymous group; it is never recorded and never reused.
     */
    public void modelGroup(XSModelGroup group)
    {
        modelGroup(null, group, null);
    }

    /**
     * Named groups already converted. Entries are never removed, so later references anywhere in
     * the traversal copy the recorded section.
     */
    List allGroups = new ArrayList();

    void addGroup(GroupVisited groupVisited)
    {
        allGroups.add(groupVisited);
    }

    /**
     * Record of a named model group. Equality uses only the declaration, and groupSection is
     * filled in as soon as the group's section exists, before its children are visited.
     */
    public static class GroupVisited
    {
        XSModelGroupDecl groupDecl;
        DataFormat currentFormat;
        DataFieldSection groupSection;

        public GroupVisited(XSModelGroupDecl groupDecl, DataFormat currentFormat)
        {
            this.groupDecl = groupDecl;
            this.currentFormat = currentFormat;
        }

        public boolean equals(Object groupVisited)
        {
            if (groupVisited instanceof GroupVisited)
            {
                return this.equals((GroupVisited)groupVisited);
            }
            return false;
        }

        public boolean equals(GroupVisited groupVisited)
        {
            if (groupDecl.equals(groupVisited.groupDecl))
            {
                return true;
            }
            return false;
        }

        public DataFormat getCurrentFormat()
        {
            return currentFormat;
        }

        public XSModelGroupDecl getGroupDecl()
        {
            return groupDecl;
        }

        public DataFieldSection getGroupSection()
        {
            return groupSection;
        }

        public void setGroupSection(DataFieldSection groupSection)
        {
            this.groupSection = groupSection;
        }
        public String toString()
        {
            return "Elm = " + groupDecl.getName() + " ref format = " + currentFormat.getQualifiedName();
        }
    }

    /**
     * Converts a model group into a section whose occurrences come from particle, or one by
     * default. A named group seen before becomes a reference copy carrying this particle's
     * occurrences. Otherwise it is recorded first, then its section is created and added to the
     * current format, and each child particle is visited inside it.
     */
    private void modelGroup(XSModelGroupDecl decl, XSModelGroup group, XSParticle particle)
    {
        // without a particle the group occurs exactly once
        int maxOccurs = particle != null ? particle.getMaxOccurs().intValue() : 1;
        int minOccurs = particle != null ? particle.getMinOccurs().intValue() : 1;
        GroupVisited visited = null;
        if (decl != null)
        {
            visited = new GroupVisited(decl, currentFormat);
            int index = allGroups.lastIndexOf(visited);
            if (index != -1)
            {
                visited = (GroupVisited)allGroups.get(index);
                DataFieldSection groupSection = visited.getGroupSection();
                DataFieldSection sec = createReferenceSection(visited, currentFormat);
                sec.setMinOccurs(minOccurs);
                sec.setMaxOccurs(maxOccurs);
                return;
            }
        }

        if (visited != null)
        {
            addGroup(visited);
        }

        XSModelGroup.Compositor comp = group.getCompositor();

        DataFormat oldFormat = currentFormat;
        String preferredName = null;
        if (decl != null)
        {
            preferredName = decl.getName();
        }
        int oldCount = oldFormat.getFieldCount();

        int len = group.getSize();

        // Named after the group, or GroupN for an anonymous group. The compositor is passed on,
        // but the default createGroupSection does not use it.
        DataFieldSection sec = createGroupSection(preferredName, minOccurs, maxOccurs, comp);
        if (visited != null)
        {
            visited.setGroupSection(sec);
        }

        setAnnotation(sec, group, decl);

        // Added before the children are visited, so their fields nest inside it.
        oldFormat.addField(sec);

        currentFormat = sec.getSectionFormat();
        for (int i = 0; i < len; i++)
        {
            particle(group.getChild(i));
        }
        XSModelGroup.Compositor compositor = XSModelGroup.CHOICE;
        currentFormat = oldFormat;
    }

    /**
     * Appends to an existing description on a new line. Example: "A" followed by "B" gives "A\nB".
     */
    protected void addDescription(DataField fld, String desc)
    {
        String str = fld.getDescription();
        if (str == null)
        {
            fld.setDescription(desc);
        }
        else
        {
            str += "\n" + desc;
            fld.setDescription(str);
        }
    }

    /**
     * Passes the particle along with its term, so the element, group or wildcard created for it
     * takes its occurrences. XSOM gives -1 for unbounded maxOccurs.
     */
    public void particle(final XSParticle part)
    {
        final StringBuffer buf = new StringBuffer();

        int i = part.getMaxOccurs().intValue();
        if (i == -1)
        {
            buf.append(" maxOccurs=\"unbounded\"");
        }
        else if (i != 1)
        {
            buf.append(" maxOccurs=\"" + i + "\"");
        }

        i = part.getMinOccurs().intValue();
        if (i != 1)
        {
            buf.append(" minOccurs=\"" + i + "\"");
        }

        final String suffix = buf.toString();
        part.getTerm().visit(
            new XSTermVisitor()
            {
                public void elementDecl(XSElementDecl decl)
                {
                    boolean isLocal = decl.isLocal();
                    SchemaDataFormatConverter.this.elementDecl(decl, part);
                }

                public void modelGroupDecl(XSModelGroupDecl decl)
                {
                    SchemaDataFormatConverter.this.modelGroup(decl, decl.getModelGroup(), part);
                }

                public void modelGroup(XSModelGroup group)
                {
                    SchemaDataFormatConverter.this.modelGroup(null, group, part);
                }

                public void wildcard(XSWildcard wc)
                {
                    SchemaDataFormatConverter.this.wildcard(wc, part);
                }
            });
    }

    /**
     * Visitor entry for a wildcard without a particle, so it occurs exactly once.
     */
    public void wildcard(XSWildcard wc)
    {
        wildcard(wc, null);
    }
    
    /**
     * The wildcard becomes an "any" section whose occurrences come from the particle, or are
     * exactly one without it.
     */
    private void wildcard(XSWildcard wc, XSParticle particle)
    {
        DataFieldSection sec = createAnySection(wc,currentFormat);
        if(particle != null)
        {
            sec.setMinOccurs(particle.getMinOccurs().intValue());
            sec.setMaxOccurs(particle.getMaxOccurs().intValue());
        }
        else
        {
            sec.setMinOccurs(1);
            sec.setMaxOccurs(1);
        }
    }

    /**
     * Annotations reach fields through the setAnnotation methods, so visiting one creates nothing.
     */
    public void annotation(XSAnnotation ann)
    {
        Object annObj = ann.getAnnotation();
        if (annObj instanceof String)
        {
            String s = (String)annObj;
        }
    }

    /**
     * Each property is set only when the component yields text, so a null leaves what the field
     * already had.
     */
    private void setAnnotation(DataField fld, XSComponent cmp)
    {
        String str = getAnnotation(cmp);
        String detailedName = getAnnotationDetailedName(cmp);
        if (str != null)
        {
            fld.setDescription(str);
        }
        if (detailedName != null)
        {
            fld.setDetailedName(detailedName);
        }
    }
    /**
     * Detailed name: the component's first, then the type's own. Description: the component's text
     * followed by the annotations of the type's whole base chain.
     */
    protected void setAnnotation(DataField fld, XSComponent cmp, XSType type)
    {
        String detailedName = getAnnotationDetailedName(cmp, type);
        //first add the description for the field
        String str = getAnnotation(cmp);
        //add description for the type also, if it exists
        str = mergeStrings(str, getTypeAnnotation(type));

        if (detailedName != null)
        {
            fld.setDetailedName(detailedName);
        }
        if (str != null)
        {
            fld.setDescription(str);
        }
    }

    /**
     * Takes the first detailed name found and the concatenation of both descriptions.
     */
    private void setAnnotation(DataField fld, XSComponent cmp1, XSComponent cmp2)
    {
        String str = getAnnotation(cmp1, cmp2);
        String detailedName = getAnnotationDetailedName(cmp1, cmp2);
        if (detailedName != null)
        {
            fld.setDetailedName(detailedName);
        }

        if (str != null)
        {
            fld.setDescription(str);
        }
    }
    /**
     * Like the two-component version, but the type can also supply the detailed name, and its
     * base-chain annotations are appended to the description.
     */
    protected void setAnnotation(DataField fld, XSComponent cmp1, XSComponent cmp2, XSType type)
    {
        String str = getAnnotation(cmp1, cmp2);
        String detailedName = getAnnotationDetailedName(cmp1, cmp2, type);
        if (detailedName != null)
        {
            fld.setDetailedName(detailedName);
        }

        // read the description of type also
        String typeStr = getTypeAnnotation(type);

        str = mergeStrings(str, typeStr);


        if (str != null)
        {
            fld.setDescription(str);
        }
    }

    protected String getAnnotation(XSComponent cmp1, XSComponent cmp2)
    {
        String a1 = getAnnotation(cmp1);
        String a2 = getAnnotation(cmp2);
        return mergeStrings(a1, a2);
    }

    /**
     * Null-tolerant concatenation with no separator. Example: "Order." and "Id." give "Order.Id.",
     * and null with "x" gives "x".
     */
    private String mergeStrings(String a1, String a2)
    {
        // now merge descriptions their documentations
        if (a1 == null)
        {
            return a2;
        }
        if (a2 == null)
        {
            return a1;
        }
        return a1 + a2;
    }

    /**
     * Collects annotations from the type up its base chain. The derived type's text comes first,
     * and the first XML Schema type is the last one read. Example: myCode, then myString, then
     * xs:string.
     */
    protected String getTypeAnnotation(XSType cmp)
    {
        String annotation = null;
        while (cmp != null)
        {
            annotation = mergeStrings(annotation, getAnnotation(cmp));
            if (isXMLSchemaType(cmp))
            {
                break;
            }
            cmp = cmp.getBaseType();
        }
        return annotation;
    }
    

    /**
     * The first non-null name in the order cmp1, cmp2, type. Only the type's own annotation is
     * read, not its base chain.
     */
    protected String getAnnotationDetailedName(XSComponent cmp1, XSComponent cmp2, XSType type)
    {
        String detailedName = getAnnotationDetailedName(cmp1);
        if (detailedName == null)
        {
            detailedName = getAnnotationDetailedName(cmp2);
        }
        if (detailedName == null)
        {
            detailedName = getAnnotationDetailedName(type);
        }
        return detailedName;
    }

    protected String getAnnotationDetailedName(XSComponent cmp1, XSComponent cmp2)
    {
        String detailedName = getAnnotationDetailedName(cmp1);
        if (detailedName == null)
        {
            detailedName = getAnnotationDetailedName(cmp2);
        }
        return detailedName;
    }

    /**
     * Only AnnotationBlock annotations are searched. The XPath string value of the documentation
     * elements with source Name is that of the first match in document order, trimmed, and blank
     * text or an evaluation error gives null.
     */
    protected String getAnnotationDetailedName(XSComponent cmp)
    {
        if (cmp != null)
        {
            XSAnnotation ann = cmp.getAnnotation();
            if (ann != null)
            {
                Object obj = ann.getAnnotation();
                if (obj instanceof AnnotationBlock)
                {
                    try
                    {
                        AnnotationBlock annotationBlock = (AnnotationBlock)obj;
                        Document doc = annotationBlock.getDoc();
                        String str = (String)DOCUMENTATION_NAME_XPATH.evaluate(doc, XPathConstants.STRING);
                        str = str.trim();
                        if (str.length() <= 0)
                        {
                            return null;
                        }
                        return str;
                    }
                    catch (XPathExpressionException e)
                    {
                        e.printStackTrace();
                        return null;
                    }   
                }
            }
        }
        return null;
    }
    
    /**
     * Joins the documentation elements whose source is not Name, one per line. Under XPath
     * comparison rules, documentation without a source attribute is not matched. If that yields
     * nothing or fails, the block's whole text is used instead. Plain string annotations are
     * trimmed, and blank results give null.
     */
    protected String getAnnotation(XSComponent cmp)
    {
        if (cmp != null)
        {
            XSAnnotation ann = cmp.getAnnotation();
            if (ann != null)
            {
                Object obj = ann.getAnnotation();
                if (obj instanceof AnnotationBlock)
                {
                    AnnotationBlock annotationBlock = (AnnotationBlock)obj;
                    try
                    {
                        Document doc = annotationBlock.getDoc();
                        String str = (String)DOCUMENTATION_DESC_XPATH.evaluate(doc, XPathConstants.STRING);
                        str = str.trim();
                        if (str.length() > 0)
                        {
                            return str;
                        }
                    }
                    catch (XPathExpressionException e)
                    {
                        e.printStackTrace();
                    }
                    // convert the annotation to string and see what we get
                    String str = annotationBlock.getText();
                    str = str.trim();
                    if (str.length() > 0)
                    {
                        return str;
                    }
                }
                if (obj instanceof String)
                {
                    String str = (String)obj;
                    str = str.trim();
                    if (str.length() > 0)
                    {
                        return str;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Empty content creates no field; the element's section or field comes from complexType.
     */
    public void empty(XSContentType t)
    {
    }

    private final Writer out;
    private boolean hadError = false;

    /**
     * Flushes the standard-output writer. Once a flush has failed, this keeps returning true.
     */
    public boolean checkError()
    {
        try
        {
            out.flush();
        }
        catch (IOException e)
        {
            hadError = true;
        }

        return hadError;
    }

    /**
     * Clark notation. Example: namespace urn:a with name b gives {urn:a}b.
     */
    private String toString(UName name)
    {
        return "{" + name.getNamespaceURI() + "}" + name.getName();
    }

    /**
     * Numbers anonymous groups. It is reset only by the constructor, so names keep counting across
     * conversions done by one instance.
     */
    int groupIndex = 0;

    /**
     * Creates the section in currentFormat but does not add it; callers add it themselves.
     * Example: the first two anonymous groups are named Group0 and Group1.
     */
    protected DataFieldSection createGroupSection(String preferredName, int minOccurs, int maxOccurs, XSModelGroup.Compositor comp)
    {
        if (preferredName == null)
        {
            preferredName = "Group" + groupIndex++;
        }

        DataFieldSection sec = currentFormat.createSection(preferredName);
        sec.setMinOccurs(minOccurs);
        sec.setMaxOccurs(maxOccurs);
        return sec;
    }

    /**
     * Static and shared by every instance. The constructor puts the fn and xs prefixes here, and
     * compileXPathExpression builds its namespace context from it.
     */
    public static Map defaultNamespaces = new HashMap();

    /**
     * Copies the section recorded for the group and appends the copy to the given format.
     */
    protected DataFieldSection createReferenceSection(GroupVisited elementVisited, DataFormat currentFormat)
    {
        DataFieldSection groupSection = elementVisited.getGroupSection();
        DataFieldSection sec = createReferenceSection(currentFormat, groupSection);
        currentFormat.addField(sec);
        return sec;
    }

    /**
     * Name and occurrences are always copied. When currentFormat.isAncestor reports true for the
     * original section's format, the section is returned without fields or properties. Otherwise
     * the original's fields are cloned and its format properties copied.
     */
    private DataFieldSection createReferenceSection(DataFormat currentFormat, DataFieldSection basedIOnSection)
    {
        DataFieldSection sec = currentFormat.createSection(basedIOnSection.getName());
        sec.setMinOccurs(basedIOnSection.getMinOccurs());
        sec.setMaxOccurs(basedIOnSection.getMaxOccurs());
        if (currentFormat.isAncestor(basedIOnSection.getSectionFormat()))
        {
            return sec;
        }
        copyFields(basedIOnSection.getSectionFormat(), sec.getSectionFormat());
        copyProps(basedIOnSection, sec);
        return sec;
    }

    /**
     * Copies each property of the source section's format onto the new section's format. The
     * values themselves are put across as they are.
     */
    private void copyProps(DataFieldSection basedIOnSection, DataFieldSection sec)
    {
        DataFormat dataFormat = sec.getSectionFormat();
        Map props= basedIOnSection.getSectionFormat().getProperties();
        for (Iterator iterator = props.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String)entry.getKey();
            Object value = entry.getValue();
            dataFormat.setProperty(key, value);
        }

    }

    /**
     * Appends a clone of each field in order; how deep the copy goes depends on DataField.clone.
     */
    private void copyFields(DataFormat srcFormat, DataFormat destFormat)
    {
        for (int i = 0; i < srcFormat.getFieldCount(); i++)
        {
            DataField field = srcFormat.getField(i);
            destFormat.addField((DataField)field.clone());
        }
    }

    /**
     * Rebuilds a previously converted element from the fields recorded for it, which are expected
     * to be sections. With several recorded fields, the new section is taken back out and each
     * field is inserted at its position in order, so the returned section is no longer in the
     * format. With one field, name, detailed name, description, fields, attributes and properties
     * are copied from it. With none, an empty section remains.
     */
    protected DataFieldSection createReferenceSection(ElementInfo elementInfo, ElementVisited elementVisited, DataFormat currentFormat)
    {
        DataFieldSection sec = createSection(elementInfo, null, currentFormat);
        List fields = elementVisited.getFields();
        if (fields.size() > 0)
        {
            if (fields.size() != 1)
            {
                int index = currentFormat.getFieldIndex(sec);
                currentFormat.removeField(index);
                log.debug("Multiple replacement for " + sec.getQualifiedName());
                int offset = 0;
                List fieldsAdded = new ArrayList();
                for (int j = 0; j < fields.size(); j++)
                {
                    DataField dataField = (DataField)fields.get(j);
                    if (dataField instanceof DataFieldSection)
                    {
                        DataFieldSection toAdd = createReferenceSection(currentFormat, (DataFieldSection)dataField);
                        currentFormat.addField(toAdd, index + offset);
                        fieldsAdded.add(toAdd);
                        offset++;
                    }
                    else
                    {
                        DataField toAdd = (DataField)dataField.clone();
                        currentFormat.addField(toAdd, index + offset);
                        fieldsAdded.add(toAdd);
                        offset++;
                        log.error(" ???? Replacement with field " + dataField.getQualifiedName() + " for " + sec.getQualifiedName());
                    }
                }


                return sec;
            }
            else
            {
                DataFieldSection refSec = (DataFieldSection)fields.get(0);

                if (!refSec.getName().equals(sec.getName()))
                {
                    log.error("Mismatch in single name " + refSec.getQualifiedName() + "->" + sec.getQualifiedName());
                }
                sec.setName(refSec.getName());
                sec.setDetailedName(refSec.getDetailedName());
                sec.setDescription(refSec.getDescription());
                copyFields(refSec.getSectionFormat(), sec.getSectionFormat());
                DataField.copyFieldAttributes(sec, refSec);
                copyProps(refSec, sec);
            }
        }
        return sec;
    }

    /**
     * Hook for the section that wraps a type substitution; by default it is an ordinary section
     * for the current element.
     */
    protected DataFieldSection createTypeSubstitutionSection(ElementInfo elementInfo, XSType type, DataFormat currentFormat)
    {
        return createSection(elementInfo, null, currentFormat);
    }
    /**
     * Creates an optional section named any and appends it to the given format.
     */
    protected DataFieldSection createAnySection(XSWildcard xsWildcard, DataFormat currentFormat)
    {
        String name = "any";
        DataFieldSection fld = currentFormat.createSection(name);
        fld.setOptional(true);
        currentFormat.addField(fld);
        return fld;
    }
    
    
    /**
     * Named after the current element, appended immediately and given the particle's occurrences.
     * Annotations are read from the particle, then the element, then the type.
     */
    protected DataFieldSection createSection(ElementInfo elementInfo, XSType type, DataFormat currentFormat)
    {
        String name = elementInfo.getName();
        DataFieldSection sec = currentFormat.createSection(name);
        currentFormat.addField(sec);
        setAnnotation(sec, elementInfo.particle, elementInfo.element, type);
        sec.setMinOccurs(elementInfo.getMinOccurs());
        sec.setMaxOccurs(elementInfo.getMaxOccurs());
        fieldCount++;
        return sec;
    }

    /**
     * The field that records which type was chosen. It is required by default, and complexType
     * relaxes that for a concrete base.
     */
    protected DataField createTypeField(DataFormat currentFormat, String defaultValue)
    {
        DataField fld = currentFormat.createField("type", DataTypeConstants.DESIGNER_STRING_TYPE);
        currentFormat.addField(fld);
        fld.setRequired(true);
        fld.setDefaultValue(defaultValue);
        return fld;
    }

    /**
     * Named after the type and occurring once, because it is one alternative inside the
     * substitution section.
     */
    protected DataFieldSection createTypeSection(XSType type, DataFormat currentFormat)
    {
        String name = type.getName();
        DataFieldSection sec = currentFormat.createSection(name);
        currentFormat.addField(sec);
        setAnnotation(sec, type);
        sec.setMinOccurs(1);
        sec.setMaxOccurs(1);
        fieldCount++;
        return sec;
    }

    /**
     * The value field is also named after the current element. It differs from createField only in
     * valueType, which the default createField does not read.
     */
    protected DataField createPCDATAField(ElementInfo elementInfo, XSType type, DataFormat currentFormat)
    {
        return createField(elementInfo, type, currentFormat, true);
    }

    /**
     * Required when the particle's minOccurs is above zero, or when there is no particle. The
     * default comes from the element, and a fixed value overwrites it. Example: minOccurs 0 with
     * default "5" gives an optional field with default "5".
     */
    protected DataField createField(ElementInfo elementInfo, XSType type, DataFormat currentFormat, boolean valueType)
    {
        XSElementDecl element = elementInfo.getElement();
        if (element.getFixedValue() != null && ignoreFixedElements)
        {
            return null;
        }

        DesignerType designerType = getDesignerType(type);
        String name = element.getName();
        DataField fld = currentFormat.createField(name, designerType);

        boolean required = elementInfo.getMinOccurs() > 0;

        fld.setDefaultValue(toString(element.getDefaultValue()));

        currentFormat.addField(fld);

        fld.setRequired(required);

        setAnnotation(fld, elementInfo.element, type);

        fld.setType(designerType);

        if (element.getFixedValue() != null)
        {
            fld.setDefaultValue(toString(element.getFixedValue()));
        }
        fieldCount++;
        return fld;

    }
    
    /**
     * Creates an optional section named anyAttribute and appends it to the given format.
     */
    protected DataFieldSection createWildcardAttribField(XSWildcard use, DataFormat currentFormat)
    {
        String name = "anyAttribute";
        DataFieldSection fld = currentFormat.createSection(name);
        fld.setOptional(true);
        currentFormat.addField(fld);
        return fld;
    }

    /**
     * Created as a string field and then retyped through getDesignerType. Required follows the
     * use. A fixed value, when kept, replaces the default, and the field is appended last.
     */
    protected DataField createField(XSAttributeUse use, DataFormat currentFormat)
    {
        if (use.getFixedValue() != null && ignoreFixedAttributes)
        {
            return null;
        }
        XSAttributeDecl decl = use.getDecl();
        String name = decl.getName();
        XSSimpleType type = decl.getType();

        DataField fld = currentFormat.createField(name, DataTypeConstants.DESIGNER_STRING_TYPE);

        fld.setRequired(use.isRequired());
        fld.setDefaultValue(toString(use.getDefaultValue()));


        setAnnotation(fld, use, decl, decl.getType());

        fld.setType(getDesignerType(type));

        if (use.getFixedValue() != null)
        {
            fld.setDefaultValue(toString(use.getFixedValue()));
        }

        currentFormat.addField(fld);
        fieldCount++;
        return fld;
    }

    /**
     * Hook for one facet; the default does nothing.
     */
    protected void addFacet(DataField fld, XSFacet facet)
    {
    }

    /**
     * Walks base types until it reaches one in the XML Schema namespace. Example: myCode, then
     * myString, gives xs:string. A type with no base is returned as it is.
     */
    public XSType getXMLBuildInType(XSType simpleType)
    {
        String namespace = simpleType.getTargetNamespace();
        if (namespace.equals(XMLConstants.W3C_XML_SCHEMA_NS_URI))
        {
            return simpleType;
        }
        else
        {
            if (simpleType.getBaseType() != null && simpleType.getBaseType() != this)
            {
                return getXMLBuildInType(simpleType.getBaseType());
            }
        }
        return simpleType;
    }
    /**
     * True when the type's target namespace is the XML Schema namespace URI.
     */
    private boolean isXMLSchemaType(XSType simpleType)
    {
        String namespace = simpleType.getTargetNamespace();
        if (namespace.equals(XMLConstants.W3C_XML_SCHEMA_NS_URI))
        {
            return true;
        }
        return false;
    }
    /**
     * Maps the type's nearest built-in ancestor by name. When the subclass lookup returns null,
     * the field falls back to string.
     */
    public DesignerType getDesignerType(XSType simpleType)
    {
        XSType baseType = getXMLBuildInType(simpleType);
        DesignerType type = getDesignerType(baseType.getName());
        if (type != null)
        {
            return type;
        }

        return DataTypeConstants.DESIGNER_STRING_TYPE;
    }
    /**
     * Hook that returns the field unchanged by default.
     */
    protected DataField updateOccurences(DataField fld, int minOccurs, int maxOccurs)
    {
        return fld;
    }
    /**
     * Hook that receives namespaces and their prefixes during setup; the default ignores them.
     */
    protected void addNamespace(String targetNamespace, String prefix)
    {
    }

    /**
     * Subclasses map a built-in XML Schema type name to a designer type, or return null for the
     * string fallback.
     */
    public abstract DesignerType getDesignerType(String typeName);

    /**
     * Mutable holder for currentElement. Without a particle, both occurrences default to 1, and
     * XSOM reports unbounded maxOccurs as -1.
     */
    protected static class ElementInfo
    {
        public XSElementDecl element;
        public XSParticle particle;

        void set(XSElementDecl element, XSParticle particle)
        {
            this.element = element;
            this.particle = particle;
        }

        public String getName()
        {
            return element.getName();
        }

        public int getMinOccurs()
        {
            if (particle != null)
            {
                return particle.getMinOccurs().intValue();
            }
            return 1;
        }

        public int getMaxOccurs()
        {
            if (particle != null)
            {
                return particle.getMaxOccurs().intValue();
            }
            return 1;
        }

        public XSElementDecl getElement()
        {
            return element;
        }

        public XSParticle getParticle()
        {
            return particle;
        }

        /**
         * True for more than one occurrence or for unbounded (-1).
         */
        public boolean isRepeating()
        {
            if (getMaxOccurs() > 1 || getMaxOccurs() == -1)
            {
                return true;
            }
            return false;
        }
    }

    XSElementDecl dummyElement = createDummyElement();

    /**
     * Instantiates a placeholder element declaration by reflection. Every call creates a new
     * instance, and on any failure it prints the stack trace and returns null. Placeholders serve
     * as keys for record entries that belong to no real element.
     */
    public static XSElementDecl createDummyElement()
    {
        try
        {
            return (XSElementDecl)Class.forName("com.ixnodor.transform.design.serial.xsd.impl.Dummy").newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches the prefix given to the converted element's or type's namespace by the entry points.
     */
    static final String TARGETNAMESPACE = "targetnamespace";
    /**
     * Selects documentation elements whose source is Name, which supply a field's detailed name.
     */
    public final static String DOCUMENTATION_NAME = "//xs:documentation[@source = 'Name']";
    private static XPathExpression DOCUMENTATION_NAME_XPATH;
    private XPathExpression DOCUMENTATION_DESC_XPATH;
    /**
     * Joins the text of all other documentation elements with line feeds (codepoint 10) to build a
     * field's description.
     */
    public final static String DOCUMENTATION_DESC = "fn:string-join(//xs:documentation[@source != 'Name'], fn:codepoints-to-string(10))";

    /**
     * Null-safe conversion, so a missing default or fixed value stays null rather than becoming
     * "null".
     */
    public static String toString(Object obj)
    {
        return obj != null ? obj.toString() : null;
    }

    public static void cmtmain(String[] args)
    {
        Pattern pat = Pattern.compile("($|_|\\p{L})(\\p{L}|\\p{Nd}|_|$)*");
        String a = "";
        String[] vals = pat.split(a);
        {
            System.out.println(vals);
        }
    }

}
