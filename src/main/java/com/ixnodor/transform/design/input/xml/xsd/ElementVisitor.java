/*
 * Walks an XSOM schema component graph and collects element declarations into a set, in one of two
 * modes chosen at construction. Each particle passes its occurrence bounds into the element and
 * group handling. There, a maxOccurs above 1, or unbounded, marks a repeat. A flag is saved and
 * restored around each group to record whether the walk is inside a repeating group. A stack
 * shared by elementDecl and modelGroupDecl stops a declaration from being entered twice, which
 * ends recursion through self-referencing content. Simple types, attributes, facets and wildcards
 * never add anything.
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

class ElementVisitor implements XSVisitor, XSSimpleTypeVisitor {
	/**
	 * Collected XSElementDecl objects; a set, so an element reached by several paths appears once.
	 */
	Set elements = new HashSet();
	private boolean repeating;
	/**
	 * True only while the children of a repeating group are being visited, and only ever set in
	 * repeating mode.
	 */
	private boolean underRepeatingGroup;

	/**
	 * 
	 * @param searchReapeatingElements 
	 * <li>true to find out all repeating elements reachable
	 * <li>false to find out all non-repeating elements with child content reachable
	 */
	ElementVisitor(boolean searchReapeatingElements) {
		this.repeating = searchReapeatingElements;
	}

	public void annotation(XSAnnotation ann) {
	}

	/**
	 * Returns the live set rather than a copy. In repeating mode it holds repeating elements,
	 * whatever their content.
	 */
	public Set getReachableElementsWithChild() {
		return elements;
	}

	public void attGroupDecl(XSAttGroupDecl decl) {
	}

	public void attributeDecl(XSAttributeDecl decl) {
	}

	public void facet(XSFacet facet) {
	}

	public void notation(XSNotation notation) {
	}

	public void identityConstraint(XSIdentityConstraint xsIdentityConstraint) {
	}

	public void xpath(XSXPath xsxPath) {
	}

	public void wildcard(XSWildcard wc) {
	}

	public void attributeUse(XSAttributeUse use) {
	}

	public void complexType(XSComplexType type) {
		boolean isAbstract = type.isAbstract();

		// if the content type is simple, there are no child elements to visit.
		if (type.getContentType().asSimpleType() != null)
			return; // proper simple type

		// A restriction restates its full content, so the complete content type is walked. For an
		// extension only its explicitly declared content is walked.
		if (type.getDerivationMethod() == XSType.RESTRICTION) {
			type.getContentType().visit(this);
		} else {
			type.getExplicitContent().visit(this);
		}
	}

	public void schema(XSSchema schema) {
	}

	public void modelGroupDecl(XSModelGroupDecl decl) {
		if(elementStack.contains(decl))
			return;
		elementStack.push(decl);
		modelGroup(decl.getModelGroup());
	}

	public void modelGroup(XSModelGroup group) {
		// With no particle the group gets the default bounds, max 1, so it is treated as
		// non-repeating.
		modelGroup(null, group, null);
	}

	public void modelGroup(XSModelGroupDecl dec, XSModelGroup group, XSParticle particle) {
		int min = 0;
		int max = 1;
		if (particle != null) {
			min = particle.getMinOccurs().intValue();
			max = particle.getMaxOccurs().intValue();
		}

		// The old value is restored after the children, so a repeating group does not mark its
		// siblings as repeating.
		boolean oldunderRepeatingGroup = underRepeatingGroup;
		if(isRepeating(max)) {
			// In non-repeating mode a repeating group is skipped entirely, so nothing beneath it
			// is collected.
			if(!repeating)
				return;
			underRepeatingGroup = true;
		}
		for (int i = 0, len = group.getSize(); i < len; i++)
			particle(group.getChild(i));
		underRepeatingGroup = oldunderRepeatingGroup;
	}
	
	/*
	 * Declarations already visited; guards against recursion.
	 */
	Stack elementStack = new Stack();

	public void elementDecl(XSElementDecl decl) {
		elementDecl(decl, null);
	}

	public void elementDecl(XSElementDecl decl, XSParticle particle) {
		//Protect against recursion.
		if(elementStack.contains(decl))
			return;
		
		// Defaults used when no particle is given (a top-level declaration): max 1, so the element
		// is not repeating.
		int max = 1;
		int min = 0;
		
		if (particle != null) {
			max = particle.getMaxOccurs().intValue();
			min = particle.getMinOccurs().intValue();
		}

		if(!isRepeating(max) && !underRepeatingGroup)	{
			// Pushed before the simple-type check, so simple-typed elements are also marked as
			// entered.
			elementStack.push(decl);
			boolean abstractElemenet = decl.isAbstract();
			int count = decl.getSubstitutables().size();
			int localRef = 0;
			XSType type = decl.getType();
			
			if(type.isSimpleType()) {
				return;
			}
			
			// Non-repeating mode collects the element before descending. Repeating mode only
			// descends, to find repeating elements further down.
			if(!repeating) {
				elements.add(decl);
			}
			
			if(type.isLocal())
				localRef++;
			type.visit(this);
			return;
		}
		
		// A repeating element, or one under a repeating group, is never descended into. For
		// example, maxOccurs unbounded is added in repeating mode and ignored otherwise.
		if(repeating)	{
			elements.add(decl);
		}
	}

	private boolean isRepeating(int max) {
		// For example, max 1 gives false, while max 2 or UNBOUNDED gives true.
		if(max<=1 && max!=XSParticle.UNBOUNDED)
			return false;

		return true;
	}
	
	public void particle(final XSParticle particle) {
		// The anonymous visitor captures the particle, so its minOccurs and maxOccurs reach the
		// element and group handlers that a plain term visit would not give them.
		particle.getTerm().visit(new XSTermVisitor() {
			public void elementDecl(XSElementDecl decl) {
				boolean local = decl.isLocal();
				ElementVisitor.this.elementDecl(decl, particle);
			}

			public void modelGroupDecl(XSModelGroupDecl decl) {
				ElementVisitor.this.modelGroup(decl, decl.getModelGroup(),
						particle);
			}

			public void modelGroup(XSModelGroup group) {
				ElementVisitor.this.modelGroup(null, group, particle);
			}

			public void wildcard(XSWildcard wc) {
				ElementVisitor.this.wildcard(wc);
			}
		});
	}

	public void empty(XSContentType empty) {
	}

	public void simpleType(XSSimpleType simpleType) {
		// The cast picks the XSSimpleTypeVisitor overload, which dispatches to the list, union or
		// restriction method.
		simpleType.visit((XSSimpleTypeVisitor) this);
	}

	public void listSimpleType(XSListSimpleType type) {
		XSSimpleType itemType = type.getItemType();
		boolean local = itemType.isLocal();
		simpleType(itemType);
		
	}

	public void unionSimpleType(XSUnionSimpleType type) {
		for(int i=0, len=type.getMemberSize(); i<len; i++) {
            XSSimpleType member = type.getMember(i);
            boolean local = member.isLocal();
			simpleType(member);
        }
    }

	public void restrictionSimpleType(XSRestrictionSimpleType type) {
	}
}
