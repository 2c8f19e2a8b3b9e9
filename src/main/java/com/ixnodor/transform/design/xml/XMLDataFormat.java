/*
 * Models one XML element's content as a table of fields and sections, which can also stand in for
 * another format by reference. A reference is kept first as a pending name, then resolved lazily
 * into referenceFormat by most accessors, such as getFieldCount, getField, validate and
 * getReferenceFormat. While a reference is set, counts and lookups follow the referenced format,
 * and getField rebuilds the local field list from it. Validation, name fixing and the
 * dangling-reference passes walk the section tree recursively, and each sub-format is an
 * XMLDataFormat.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.util.xml.QName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A <code>XMLDataFormat</code> is a table of {@link XMLDataField
 * XMLDataField} and {@link XMLDataFieldSection XMLDataFieldSection}. It is used
 * as a parent for an XML element.
 * 
 */
public class XMLDataFormat extends DataFormat {

	/**
	 * Limit on getDepth() past which getFieldCount stops following the reference and falls back to
	 * its own field list.
	 */
	private static final int MAX_DEPTH = 100;

	/**
	 * Qualified field name of the format this one refers to; resolveReference clears it only once
	 * resolveFormatReference finds a match, so a failed lookup is retried and logged again on the
	 * next call.
	 */
	String unresolvedReferenceFormat;
	/**
	 * Set on a format that another format has taken as its referenceFormat in setReferenceFormat.
	 */
	boolean hasReference;
	private XMLDataFormat referenceFormat;
	private boolean typeSubstitutable;

	/**
	 * Constructs a <code>XMLDataFormat</code> instance with the specified
	 * label.
	 * 
	 * @param label
	 *            the label of the <code>XMLDataFormat</code>
	 */
	public XMLDataFormat(String label) {
		super(label);
	}

	/**
	 * Returns an array of field types allowed for this instance.
	 * 
	 * @return the allowed field types.
	 */
	public DesignerType[] getTypes() {
		return DataTypeConstants.getFieldDataTypes();
	}

	/**
	 * Removes a field from the table.
	 * 
	 * @param fld
	 *            the field to be removed.
	 * @return true if found and removed, false otherwise.
	 */
	public boolean removeField(DataField fld) {
		boolean toRet;

		toRet = super.removeField(fld);
		return toRet;
	}

	public void fixDanglingReferences() {
		fixDanglingReferences(this);
	}

	/**
	 * Returns at once for a reference format, so a shared format is not walked through each format
	 * that points to it.
	 */
	private void fixDanglingReferences(XMLDataFormat rootFormat) {
		if (isReference()) {
			return;
		}
		XMLDataFormat secFmt;
		for (int i = 0; i < this.getFieldCountAvailable(); i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLDataFieldSection) {
				XMLDataFieldSection sec = (XMLDataFieldSection) fld;
				DataFormat referenceFormat = sec.getReferenceFormat();
				if (referenceFormat != null) {
					// The reference points outside rootFormat. Worked swap: section S holds format
					// A and refers to B, whose parent section is P, so P gets A, S gets B and S's
					// reference is cleared.
					if (referenceFormat.getRootFormat() != rootFormat) {
						XMLDataFormat oldSectionFormat = (XMLDataFormat) sec.getSectionFormat();
						XMLDataFieldSection refParent = (XMLDataFieldSection) referenceFormat
								.getParentSection();
						refParent.setSectionFormat(oldSectionFormat);

						sec.setSectionFormat(referenceFormat);
						sec.setReferenceFormat(null);
					}
				}
				// After a swap this is the former reference format, so the recursion also walks
				// the subtree that was moved in.
				secFmt = (XMLDataFormat) sec.getSectionFormat();
				secFmt.fixDanglingReferences(rootFormat);
			}
		}
	}

	private void identifyDanglingReferences(XMLDataFormat rootFormat,
			List danglingReferences) {
		if (isReference()) {
			return;
		}
		XMLDataFormat secFmt;
		for (int i = 0; i < this.getFieldCountAvailable(); i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLDataFieldSection) {
				XMLDataFieldSection sec = (XMLDataFieldSection) fld;
				DataFormat referenceFormat = sec.getReferenceFormat();
				if (referenceFormat != null) {
					if (referenceFormat.getRootFormat() != rootFormat) {
						danglingReferences.add(sec);
					}
				} else {
					secFmt = (XMLDataFormat) sec.getSectionFormat();
					secFmt.fixDanglingReferences(rootFormat);
				}
			}
		}
	}

	public void verifyDanglingReferences() {
		verifyDanglingReferences(this);
	}

	private void verifyDanglingReferences(XMLDataFormat rootFormat) {
		XMLDataFormat secFmt;
		for (int i = 0; i < this.getFieldCountAvailable(); i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLDataFieldSection) {
				XMLDataFieldSection sec = (XMLDataFieldSection) fld;
				DataFormat sectionFormat = sec.getSectionFormat();
				sectionFormat.getParentSection();

				XMLDataFormat referenceFormat = (XMLDataFormat) sec
						.getReferenceFormat();
				if (referenceFormat != null) {
					referenceFormat.getRootFormat();
					referenceFormat.getReferenceFormat();
					referenceFormat.getReferenceFormat();
				}
				secFmt = (XMLDataFormat) sec.getSectionFormat();
				secFmt.verifyDanglingReferences(rootFormat);
			}
		}
	}

	/**
	 * Fields and sections made here are the XML kinds, which the XMLField casts in the loops below
	 * depend on.
	 */
	public DataField createField(String name, DesignerType type) {
		XMLDataField nf = new XMLDataField(name, type);
		return nf;
	}

	public DataFieldSection createSection(String name) {
		XMLDataFieldSection nf = new XMLDataFieldSection(name);
		return nf;
	}

	/**
	 * Goes through getFieldCount and getField, so for a reference format it lists the attributes
	 * of the referenced format's fields.
	 */
	public XMLDataField[] getAttributeFields() {
		List attributes = new ArrayList();
		int max = this.getFieldCount();
		for (int i = 0; i < max; i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLDataField) {
				XMLDataField xmlField = (XMLDataField) fld;
				if (xmlField.isAttribute()) {
					attributes.add(xmlField);
				}
			}
		}
		return (XMLDataField[]) attributes.toArray(new XMLDataField[attributes
				.size()]);
	}

	/**
	 * Returns the first VALUE field in field order, or null when there is none.
	 */
	public XMLDataField getPCDataField() {
		int max = this.getFieldCount();
		for (int i = 0; i < max; i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLDataField) {
				XMLDataField xmlField = (XMLDataField) fld;
				if (xmlField.getXMLFieldType() == XMLFieldType.VALUE) {
					return xmlField;
				}
			}
		}
		return null;
	}

	/**
	 * Only a non-reference format checks its own fields. A format that resolves to a reference
	 * skips all of the checks, and its fields are checked where the referenced format is
	 * validated.
	 */
	public void validate(ValidationMessageListener listener) {
		resolveReference();
		if (referenceFormat == null) {
			super.validate(listener);
			checkPCDATAFields(listener);
			checkAttributeFields(listener);
			checkElementFields(listener);
		}
	}

	/**
	 * Reports one error for each value field after the first, so three value fields give two
	 * errors.
	 */
	private void checkPCDATAFields(ValidationMessageListener listener) {
		XMLDataField pcDataField = null;
		int max = this.getFieldCount();
		for (int i = 0; i < max; i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLDataField) {
				XMLDataField xmlField = (XMLDataField) fld;
				if (xmlField.isValue()) {
					if (pcDataField != null) {
						listener.validationError(
								"",
								"Multiple 'Value' fields (PCDATA) are not "
										+ "allowed under element " + getName(),
								this.getParentSection(), "Name");
					}
					pcDataField = xmlField;
				}
			}
		}
	}

	/**
	 * A repeated attribute NameInfo is reported as an error, while checkElementFields reports a
	 * repeated element only as a message.
	 */
	private void checkAttributeFields(ValidationMessageListener listener) {
		Set attribNames = new HashSet();
		int max = this.getFieldCount();
		for (int i = 0; i < max; i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLDataField) {
				XMLDataField xmlField = (XMLDataField) fld;
				if (xmlField.isAttribute()) {
					NameInfo attribName = xmlField.getNameInfo();
					if (attribNames.contains(attribName)) {
						listener.validationError("", "Duplicate attribute "
								+ attribName + " under element " + getName(),
								this.getParentSection(), "Name");
					}
					attribNames.add(attribName);
				}
			}
		}
	}

	private void checkElementFields(ValidationMessageListener listener) {
		Set elmNames = new HashSet();
		int max = this.getFieldCount();
		for (int i = 0; i < max; i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLField) {
				XMLField xmlField = (XMLField) fld;
				if (xmlField.getXMLFieldType() == XMLFieldType.ELEMENT) {
					NameInfo elmName = xmlField.getNameInfo();
					if (elmNames.contains(elmName)) {
						listener.validationMessage("", "Duplicate element "
								+ elmName + " under element " + getName(),
								this.getParentSection(), "Name");
					}
					elmNames.add(elmName);
				}
			}
		}
	}

	/**
	 * Check if this format is a reference format. A reference format is used
	 * for recursive references.
	 */
	public boolean isReference() {
		// Counts a name that has not been resolved yet as a reference, so isReference can be true
		// while referenceFormat is still null.
		if (referenceFormat != null || unresolvedReferenceFormat != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On failure the pending name is kept and referenceFormat stays null, so callers then use this
	 * format's own fields.
	 */
	private void resolveReference() {
		if (unresolvedReferenceFormat != null) {
			String savedUnresolvedReferenceFormat = unresolvedReferenceFormat;
			XMLDataFormat refFormat = (XMLDataFormat) resolveFormatReference(unresolvedReferenceFormat);
			if (refFormat != null) {
				this.unresolvedReferenceFormat = null;
				setReferenceFormat(refFormat);
				log.info("Resolved reference for "
						+ getQualifiedName() + ", ref ="
						+ savedUnresolvedReferenceFormat);
			} else {
				log.error("Unable to locate reference for "
						+ getQualifiedName() + ", ref ="
						+ savedUnresolvedReferenceFormat);
			}
		}
	}

	/**
	 * For a reference, the count comes from the referenced format, which may follow its own
	 * reference in turn. Once getDepth() reaches MAX_DEPTH, it prints a stack trace and returns
	 * this format's own count instead.
	 */
	public int getFieldCount() {
		resolveReference();
		if (referenceFormat != null) {
			referenceFormat.getName().equals(getName());
			if (getDepth() >= MAX_DEPTH) {
				new Exception("Too deep a recursion").printStackTrace();
			}
			if (getDepth() < MAX_DEPTH) {
				return referenceFormat.getFieldCount();
			}
		}
		return super.getFieldCount();
	}

	/**
	 * Recurses only into formats that are not references, so a recursive reference stops the walk.
	 */
	void fixReferenceNames() {
		resolveReference();
		if (referenceFormat == null) {
			for (int i = 0; i < this.getFieldCount(); i++) {
				DataField fld = this.getField(i);
				if (fld instanceof XMLDataFieldSection) {
					XMLDataFieldSection sec = (XMLDataFieldSection) fld;
					XMLDataFormat xmlDataFormat = (XMLDataFormat) sec
							.getSectionFormat();
					xmlDataFormat.fixReferenceNames();
				}
			}
		} else {
			referenceFormat.getName().equals(getName());
		}
	}

	public int getFieldCountAvailable() {
		return super.getFieldCountAvailable();
	}

	/**
	 * Rebuilds the local copies from the referenced format before the lookup, so the name is found
	 * among those copies.
	 */
	public synchronized DataField getField(String name) {
		resolveReference();
		if (referenceFormat != null) {
			syncReferenceFields();
		}
		return super.getField(name);
	}

	public synchronized DataField getField(int index) {
		resolveReference();
		if (referenceFormat != null) {
			syncReferenceFields();
		}
		return super.getField(index);
	}

	/**
	 * Compares this format's own count, from super, with the referenced count, and rebuilds only
	 * when they differ. Plain fields are added as clones, while sections are added as the result
	 * of createReference, not as clones.
	 */
	private synchronized void syncReferenceFields() {
		resolveReference();
		if (referenceFormat != null) {
			int myCount = super.getFieldCount();
			int refCount = referenceFormat.getFieldCount();
			if (myCount != refCount) {
				removeAllFields();
				for (int i = 0; i < referenceFormat.getFieldCount(); i++) {
					DataField fld = referenceFormat.getField(i);
					DataField cloneField;
					if (fld instanceof XMLDataField) {
						cloneField = (DataField) fld.clone();
						this.addField(cloneField);
					} else {
						XMLDataFieldSection sec = (XMLDataFieldSection) fld;
						cloneField = sec.createReference();
						this.addField(cloneField);
					}
				}
			}
		}
	}

	protected void getFieldsWithAliasName(List toAdd) {
		resolveReference();
		if (referenceFormat != null) {
			return;
		} else {
			super.getFieldsWithAliasName(toAdd);
		}
	}

	/**
	 * A self-reference is ignored but still clears the pending name. A non-null target is marked
	 * with hasReference, and its compositor, field type and type-substitutable flag are copied
	 * here.
	 */
	public void setReferenceFormat(DataFormat refFormat) {
		if (refFormat != this) {
			this.referenceFormat = (XMLDataFormat) refFormat;
		}
		this.unresolvedReferenceFormat = null;
		if (referenceFormat != null) {
			referenceFormat.setHasReference(true);
			setReferenceAttributes();
		}
	}

	private void setReferenceAttributes() {
		setCompositor(referenceFormat.getCompositor());
		setXMLFieldType(referenceFormat.getXMLFieldType());
		setTypeSubsitutable(referenceFormat.isTypeSubsitutable());
	}

	public boolean isHasReference() {
		return hasReference;
	}

	public void setHasReference(boolean hasReference) {
		this.hasReference = hasReference;
	}

	public DataFormat getReferenceFormat() {
		resolveReference();
		return referenceFormat;
	}

	public boolean isTypeSubsitutable() {
		return typeSubstitutable;
	}

	public void setTypeSubsitutable(boolean typeSubstitutable) {
		this.typeSubstitutable = typeSubstitutable;
	}

	/**
	 * Unwraps a reference on either side and compares again. The recursive call unwraps further
	 * references until both sides have no reference format.
	 */
	public boolean isIdentical(DataFormat df) {
		XMLDataFormat otherDataFormat;
		XMLDataFormat thisDataFormat;
		if (this == df) {
			return true;
		} else if (df instanceof XMLDataFormat) {
			otherDataFormat = (XMLDataFormat) df;
			thisDataFormat = this;
			if (getReferenceFormat() == null
					&& otherDataFormat.getReferenceFormat() == null) {
				return super.isIdentical(df);
			} else {
				if (thisDataFormat.getReferenceFormat() != null) {
					thisDataFormat = (XMLDataFormat) thisDataFormat
							.getReferenceFormat();
				}
				if (otherDataFormat.getReferenceFormat() != null) {
					otherDataFormat = (XMLDataFormat) otherDataFormat
							.getReferenceFormat();
				}
				return thisDataFormat.isIdentical(otherDataFormat);
			}
		} else {
			return false;
		}
	}

	/**
	 * Every field must be an XMLField, or the cast throws. The first pass collects names seen more
	 * than once, and the second pass renames fields using that set.
	 */
	public void fixFieldNames() {
		Set collisions = new HashSet();
		Set names = new HashSet();
		for (int i = 0; i < getFieldCount(); i++) {
			XMLField fld = (XMLField) getField(i);
			String name = fld.getName();
			if (names.contains(name)) {
				collisions.add(name);
			}
			names.add(name);
		}

		for (int i = 0; i < getFieldCount(); i++) {
			DataField fld = this.getField(i);
			XMLField xmlfld = (XMLField) this.getField(i);
			String name = fld.getName();
			// A dotted name keeps its original as the XML name, so "a.b" becomes name "a-b" with
			// XML name "a.b".
			if (name.indexOf('.') != -1) {
				xmlfld.setXMLName(name);
				name = name.replace('.', '-');
				fld.setName(name);
			} else if (collisions.contains(name)) {
				// Only attributes are renamed on a clash. For example, an attribute "id" next to
				// an element "id" becomes "idAttr" with XML name "id", and the element keeps "id".
				if (xmlfld.getXMLFieldType() == XMLFieldType.ATTRIBUTE) {
					xmlfld.setXMLName(fld.getName());
					fld.setName(fld.getName() + "Attr");
				}
			}
		}
	}

	public int getElementCount() {
		int elements = 0;
		for (int i = 0; i < getFieldCount(); i++) {
			XMLField fld = (XMLField) getField(i);
			if (fld.getXMLFieldType() == XMLFieldType.ELEMENT) {
				elements++;
			}
		}
		return elements;
	}

	public int getElementOrGroupCount() {
		int elements = 0;
		for (int i = 0; i < getFieldCount(); i++) {
			XMLField fld = (XMLField) getField(i);
			if (fld.getXMLFieldType() == XMLFieldType.ELEMENT
					|| fld.getXMLFieldType() == XMLFieldType.GROUP) {
				elements++;
			}
		}
		return elements;
	}

	public XMLFieldType getXMLFieldType() {
		return xmlFieldType;
	}

	public void setXMLFieldType(XMLFieldType xmlFieldType) {
		this.xmlFieldType = xmlFieldType;
	}

	/**
	 * Before returning, this copies all reference attributes again when the referenced compositor
	 * has changed, so a later change to the target shows up here.
	 */
	public Compositor getCompositor() {
		// If the compositor changed in the reference format, synch back to make
		// them consistent
		if (referenceFormat != null) {
			if (referenceFormat != this
					&& referenceFormat.getCompositor() != compositor) {
				setReferenceAttributes();
			}
		}
		return compositor;
	}

	public void setCompositor(Compositor compositor) {
		this.compositor = compositor;
	}

	/**
	 * Returns null as soon as any ELEMENT field is seen, or when a second GROUP is found.
	 * Attribute and value fields are ignored, so the result is the one group only in a table with
	 * no elements.
	 */
	public XMLDataFieldSection getOnlySubGroup() {
		int fieldCount = getFieldCount();
		XMLDataFieldSection onlySubGroup = null;
		for (int i = 0; i < fieldCount; i++) {
			XMLField fld = (XMLField) getField(i);
			if (fld.getXMLFieldType() == XMLFieldType.ELEMENT) {
				return null;
			}
			if (fld.getXMLFieldType() == XMLFieldType.GROUP) {
				if (onlySubGroup != null) {
					return null;
				} else {
					onlySubGroup = (XMLDataFieldSection) fld;
				}
			}
		}
		return onlySubGroup;
	}

	public String getUnresolvedReferenceFormat() {
		return unresolvedReferenceFormat;
	}

	public void setUnresolvedReferenceFormat(String unresolvedReferenceFormat) {
		this.unresolvedReferenceFormat = unresolvedReferenceFormat;
	}

	/**
	 * Returns the referenced format.
	 */
	public DataFormat resolveFormatReference(String refName) {
		DataFormat rootFormat = this.getRootFormat();
		DataFormat refFormat = null;
		if (refName.equals("")) {
			refFormat = rootFormat;
		} else {
			refFormat = resolveReferenceFormat(rootFormat, refName);
			if (refFormat == null) {
				FieldsFormat ff = (FieldsFormat) rootFormat.getParent();
				if (ff != null) {
					refFormat = resolveReferenceFormat(ff.getHeaderFormat(),
							refName);
				}
			}
		}
		return refFormat;
	}

	private DataFormat resolveReferenceFormat(DataFormat rootFormat,
			String refName) {
		DataField refFld = rootFormat.getQualifiedField(refName);
		if (refFld instanceof DataFieldSection) {
			DataFieldSection refSec = (DataFieldSection) refFld;
			return refSec.getSectionFormat();
		}
		return null;
	}

	/**
	 * Resolves this format first, then every section's format recursively, including sections
	 * under reference formats.
	 */
	public void resolveAllReferences() {
		resolveReference();
		for (int i = 0; i < this.getFieldCountAvailable(); i++) {
			DataField fld = this.getField(i);
			if (fld instanceof XMLDataFieldSection) {
				XMLDataFieldSection sec = (XMLDataFieldSection) fld;
				XMLDataFormat secFmt = (XMLDataFormat) sec.getSectionFormat();
				secFmt.resolveAllReferences();
			}
		}
	}

	/**
	 * Needs the parent to be an XMLFieldsFormat, and builds the name from its root tag's namespace
	 * and local name.
	 */
	public QName getMessageXPathName() {
		XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat) getParent();
		NameInfo nameInfo = xmlFieldsFormat.getRootTag();
		return new QName(nameInfo.getNamespace(), nameInfo.getName());
	}

	public QName getMessageSubXPathName() {
		return null;
	}

	/**
	 * Defaults for a new format, which setReferenceAttributes overwrites from the target when a
	 * reference is set.
	 */
	XMLFieldType xmlFieldType = XMLFieldType.ELEMENT;
	Compositor compositor = Compositor.SEQUENCE;
}
