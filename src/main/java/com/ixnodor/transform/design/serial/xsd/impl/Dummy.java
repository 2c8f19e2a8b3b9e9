/*
 * Element declaration with no state, whose methods each return a neutral value. Object results are
 * null, booleans are false, getName is the empty string, listSubstitutables is an empty array, and
 * the visit methods do nothing. Any caller reading from it must handle those nulls.
 */
package com.ixnodor.transform.design.serial.xsd.impl;

import com.sun.xml.xsom.ForeignAttributes;
import com.sun.xml.xsom.XSAnnotation;
import com.sun.xml.xsom.XSComponent;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSIdentityConstraint;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSModelGroupDecl;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.XSWildcard;
import com.sun.xml.xsom.XmlString;
import com.sun.xml.xsom.parser.SchemaDocument;
import com.sun.xml.xsom.visitor.XSFunction;
import com.sun.xml.xsom.visitor.XSTermFunction;
import com.sun.xml.xsom.visitor.XSTermFunctionWithParam;
import com.sun.xml.xsom.visitor.XSTermVisitor;
import com.sun.xml.xsom.visitor.XSVisitor;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;

import org.xml.sax.Locator;

/**
 * Every instance behaves the same because the class keeps no fields.
 */
public class Dummy implements XSElementDecl{

	@Override
	public XSType getType() {
		// No type is reported, so code that follows getType() needs a null check.
		return null;
	}

	public boolean isNillable() {
		return false;
	}

	public XSElementDecl getSubstAffiliation() {
		return null;
	}

	public List<XSIdentityConstraint> getIdentityConstraints() {
		return null;
	}

	public boolean isSubstitutionExcluded(int method) {
		return false;
	}

	public boolean isSubstitutionDisallowed(int method) {
		return false;
	}

	@Override
	public boolean isAbstract() {
		return false;
	}

	public XSElementDecl[] listSubstitutables() {
		// This returns a zero-length array, while getSubstitutables returns null, so the two
		// substitution views differ on emptiness.
		return new XSElementDecl[0];
	}

	@Override
	public Set<? extends XSElementDecl> getSubstitutables() {
		return null;
	}

	public boolean canBeSubstitutedBy(XSElementDecl element) {
		return false;
	}

	@Override
	public XmlString getDefaultValue() {
		return null;
	}

	@Override
	public XmlString getFixedValue() {
		return null;
	}

	public Boolean getForm() {
		return null;
	}

	@Override
	public String getTargetNamespace() {
		return null;
	}

	@Override
	public String getName() {
		// The name is "" rather than null, so string operations on it do not throw.
		return "";
	}

	public boolean isAnonymous() {
		return false;
	}

	public boolean isGlobal() {
		return false;
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public XSAnnotation getAnnotation() {
		return null;
	}

	public XSAnnotation getAnnotation(boolean create) {
		return null;
	}

	public List<? extends ForeignAttributes> getForeignAttributes() {
		return null;
	}

	public String getForeignAttribute(String namespaceUri, String localName) {
		return null;
	}

	public Locator getLocator() {
		return null;
	}

	public XSSchema getOwnerSchema() {
		return null;
	}

	public XSSchemaSet getRoot() {
		return null;
	}

	public SchemaDocument getSourceDocument() {
		return null;
	}

	public Collection<XSComponent> select(String expression,
			NamespaceContext namespaceContext) {
		return null;
	}

	public XSComponent selectSingle(String expression,
			NamespaceContext namespaceContext) {
		return null;
	}

	/**
	 * Does nothing, so a visitor passed here receives no callback.
	 */
	public void visit(XSVisitor visitor) {
		
	}

	public Object apply(XSFunction function) {
		return null;
	}

	/**
	 * Term visitors are also not called back.
	 */
	public void visit(XSTermVisitor visitor) {
		
	}

	public Object apply(XSTermFunctionWithParam xsTermFunctionWithParam,
			Object param) {
		return null;
	}

	public Object apply(XSTermFunction function) {
		return null;
	}

	public boolean isWildcard() {
		return false;
	}

	public boolean isModelGroupDecl() {
		return false;
	}

	public boolean isModelGroup() {
		return false;
	}

	/**
	 * This returns false although the class implements XSElementDecl, so code that branches on
	 * this predicate does not treat it as an element declaration.
	 */
	public boolean isElementDecl() {
		return false;
	}

	public XSWildcard asWildcard() {
		return null;
	}

	public XSModelGroupDecl asModelGroupDecl() {
		return null;
	}

	public XSModelGroup asModelGroup() {
		return null;
	}

	/**
	 * Returns null rather than this, matching isElementDecl returning false.
	 */
	public XSElementDecl asElementDecl() {
		return null;
	}

}
