/*
 * Walks an XSOM schema component graph and collects the complex types declared abstract, plus the
 * element declarations that are abstract or that head a substitution group. A complex type
 * descends into its content, a model group iterates over its particles, and each particle
 * dispatches through an anonymous term visitor back into this object, so every path shares the
 * same result sets. elementStack records every element and model-group declaration already entered
 * and is never popped, so each one is processed at most once for the visitor's lifetime. This is
 * what stops recursive content models from looping. Results are read from getAbstractTypes and
 * getAbstractElements after the walk.
 */
package com.ixnodor.transform.design.input.xml.xsd;

import com.sun.xml.xsom.XSAnnotation;
import com.sun.xml.xsom.XSAttGroupDecl;
import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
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
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.XSUnionSimpleType;
import com.sun.xml.xsom.XSWildcard;
import com.sun.xml.xsom.XSXPath;
import com.sun.xml.xsom.visitor.XSSimpleTypeVisitor;
import com.sun.xml.xsom.visitor.XSTermVisitor;
import com.sun.xml.xsom.visitor.XSVisitor;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/*
* Visitor class to gather all abstract complex types
* and Elements ( those declared abstract and those heading substitution groups)
*/
class AbstractTypeVisitor
        implements XSVisitor, XSSimpleTypeVisitor
{
    /**
     * Raw sets of XSComplexType and XSElementDecl; a component reached by several paths is stored
     * once.
     */
    Set abstractTypes = new HashSet();
    Set abstractElements = new HashSet();

    public void annotation(XSAnnotation ann)
    {
    }

    public Set getAbstractTypes()
    {
        return abstractTypes;
    }

    public Set getAbstractElements()
    {
        return abstractElements;
    }

    public void attGroupDecl(XSAttGroupDecl decl)
    {
    }

    public void attributeDecl(XSAttributeDecl decl)
    {
    }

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

    public void wildcard(XSWildcard wc)
    {
    }

    public void attributeUse(XSAttributeUse use)
    {
    }

    public void complexType(XSComplexType type)
    {
        if (type.isAbstract()) {
            abstractTypes.add(type);
        }
        // Simple content yields a non-null simple type, and such a type is not descended into;
        // only complex content is walked.
        XSSimpleType simpleType = type.getContentType().asSimpleType();
        if (simpleType == null) {
            // A restriction walks its whole content type, while an extension walks only the
            // content it declares itself, not the particles inherited from its base type.
            if (type.getDerivationMethod() == XSType.RESTRICTION) {
                type.getContentType().visit(this);
            } else {
                type.getExplicitContent().visit(this);
            }
        }
    }

    public void schema(XSSchema schema)
    {
    }

    public void modelGroupDecl(XSModelGroupDecl decl)
    {
        // Model-group declarations share the element stack, so a group that includes itself stops
        // here.
        if(elementStack.contains(decl))
             return;
        elementStack.push(decl);
        modelGroup(decl.getModelGroup());
    }

    public void modelGroup(XSModelGroup group)
    {
        int len = group.getSize();
        for (int i = 0; i < len; i++) {
            particle(group.getChild(i));
        }
    }

    /**
     * Used only through push and contains, so it behaves as a visited set; each contains call is a
     * linear scan.
     */
    Stack elementStack = new Stack();

    public void elementDecl(XSElementDecl decl)
    {
        if(elementStack.contains(decl))
             return;
        elementStack.push(decl);
        if (decl.isAbstract()) {
            abstractElements.add(decl);
        }
        // XSOM's substitutables include the element itself, so a size above 1 means at least one
        // other element can substitute for it.
        if (decl.getSubstitutables().size() > 1) {
            abstractElements.add(decl);
        }
        XSType type = decl.getType();
        type.isLocal();
        // Dispatches to complexType or to simpleType, depending on the declared type.
        type.visit(this);
    }

    public void particle(XSParticle particle)
    {

        // The anonymous term visitor maps each term kind back onto this visitor's methods, so
        // nested elements and groups go through the same stack and sets.
        particle.getTerm().visit(new XSTermVisitor()
        {
            public void elementDecl(XSElementDecl decl)
            {
                decl.isLocal();
                AbstractTypeVisitor.this.elementDecl(decl);
            }

            public void modelGroupDecl(XSModelGroupDecl decl)
            {
                AbstractTypeVisitor.this.modelGroupDecl(decl);
            }

            public void modelGroup(XSModelGroup group)
            {
                
                AbstractTypeVisitor.this.modelGroup(group);
            }

            public void wildcard(XSWildcard wc)
            {
                AbstractTypeVisitor.this.wildcard(wc);

            }
        });
    }

    /**
     * Empty content ends the descent.
     */
    public void empty(XSContentType empty)
    {
        
    }

    public void simpleType(XSSimpleType simpleType)
    {
        // as a simple type visitor: visiting it as a content type would come back here
        simpleType.visit((XSSimpleTypeVisitor) this);
    }

    public void listSimpleType(XSListSimpleType type)
    {
        // A list is followed into its item type through the same simple-type dispatch.
        XSSimpleType itemType = type.getItemType();
        itemType.isLocal();
        simpleType(itemType);
    }

    public void unionSimpleType(XSUnionSimpleType type)
    {
        // Each member of a union is followed in turn.
        int len = type.getMemberSize();
        for (int i = 0; i < len; i++) {
            XSSimpleType member = type.getMember(i);
            member.isLocal();
            simpleType(member);
        }
    }

    /**
     * Restriction simple types end the walk; simple types never add anything to either result set.
     */
    public void restrictionSimpleType(XSRestrictionSimpleType type)
    {

    }
}
