/*
 * Converts between parsed DTD element trees and DataFormat field lists, in both directions.
 * Reading goes through updateFormat, which clears a format, and addToFormat, which walks an
 * element's fields: nested elements become sections filled by recursion, and other fields become
 * string fields. Writing goes through writeDataFormat, which emits an <!ELEMENT> declaration for a
 * format, then the declarations of its children, then an <!ATTLIST> if any field is written as an
 * attribute; writeSectionElement recurses back into writeDataFormat. A shared elementNameSet makes
 * a child name reached more than once be declared only the first time. Subclasses shape the output
 * through isAttribute, isValueField, isGroup, isSequenceType and getXMLName.
 */
package com.ixnodor.transform.design.serial.dtd;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.input.xml.dtd.Element;
import com.ixnodor.transform.design.input.xml.dtd.Field;
import com.ixnodor.transform.util.ListUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class DataFormatDTD extends DesignElementDTD {


	protected void updateFormat(DataFormat dataFmt, Element fieldsElm)
			throws Exception {
		// The raw empty list's contains is always false, so no nested element is skipped.
		updateFormat(dataFmt, fieldsElm, Collections.EMPTY_LIST);
	}

	protected void updateFormat(DataFormat dataFmt, Element fieldsElm, List skipElms)
			throws Exception {
		// Clearing first makes this a replacement; calling addToFormat alone appends to the
		// existing fields.
		dataFmt.removeAllFields();
		addToFormat(dataFmt, fieldsElm, skipElms);
	}

	protected void addToFormat(DataFormat dataFmt, Element fieldsElm, List skipElms)
			throws Exception {

		// After updateFormat's clear, a null element leaves the format empty.
		if (fieldsElm == null)
			return;

		List fields = fieldsElm.getFields();
		for (int i = 0; i < fields.size(); i++) {
			Field field = (Field) fields.get(i);
			if (field instanceof Element) {
				Element elm = (Element) field;
				// A skipped element is dropped with its whole subtree. The same skip list is
				// passed down every level of recursion, and matching relies on the list's
				// contains.
				if (skipElms.contains(elm)) {
					continue;
				}
				DataFieldSection sec = createSection(dataFmt, elm);
				// The recursion clears the new section's format and fills it from the nested
				// element, so each nesting level in the DTD gives one level of sections.
				updateFormat(sec.getSectionFormat(), elm, skipElms);
			} else {
				createField(dataFmt, field);
			}
		}
	}

	protected DataFieldSection createSection(DataFormat dataFormat,
			Element elm) {
		// Occurrence bounds are copied so getCardinalityIndicator can rebuild the DTD suffix when
		// the format is written back.
		DataFieldSection sec = dataFormat.addSection(elm.getName());
		sec.setMinOccurs(elm.getMinOccurs());
		sec.setMaxOccurs(elm.getMaxOccurs());
		return sec;
	}

	protected DataField createField(DataFormat dataFormat, Field field) {
		// Every plain field is typed as a designer string, and it is nullable exactly when the DTD
		// does not mark it required.
		DataField dataField = dataFormat.addField(field.getName(),
				DataTypeConstants.DESIGNER_STRING_TYPE);
		dataField.setNullable(!field.isRequired());
		// Allowed values are kept in the field description
		String[] allowedValues = field.getAllowedValues();
		if (allowedValues != null) {
			// The allowed values are joined by ListUtil.toCSV after the "Values : " prefix.
			dataField.setDescription("Values : "
					+ ListUtil.toCSV(Arrays.asList(allowedValues)));
		}
		return dataField;
	}

	/*
	 * TODO How XML translation fits in the applicationVariable scheme of things?
	 */

	protected boolean isAttribute(DataField fld) {
		// By default no field is written as an attribute, so every non-section field becomes a
		// child element.
		return false;
	}

	protected boolean isValueField(DataField fld) {
		// By default no field is written as #PCDATA content.
		return false;
	}
	
	protected String getXMLName(DataField fld) {
		return fld.getName();
	}

	protected String getXMLName(DataFieldSection sec) {
		return sec.getName();
	}

	protected void writeDataFormat(DataFormat format, StringBuffer buffer,
			String secName, Set elementNameSet) throws Exception {
		// Passes no extra leading children, so the content model holds only the format's own
		// fields.
		writeDataFormat(format, buffer, secName, new String[0], elementNameSet);
	}

	protected void writeDataFormat(DataFormat format, StringBuffer buffer,
			String secName, String[] additionalSecChild, Set elementNameSet)
			throws Exception {

		// A null format writes nothing, not even its own element declaration.
		if (format == null)
			return;

		StringBuffer attrBuffer = new StringBuffer();
		StringBuffer fldElms = new StringBuffer();
		// fldElms collects child declarations and attrBuffer collects attribute definitions. The
		// returned buffer is the content model.
		StringBuffer secElm = prepareDataFormatContent(format, additionalSecChild, fldElms, attrBuffer, elementNameSet);

		StringBuffer sectionBuffer = new StringBuffer();
		sectionBuffer.append("<!ELEMENT ").append(secName);
		// For example, required fields a and b under record give "<!ELEMENT record (a, b)>". A
		// format with no fields, or with only attributes, gives "<!ELEMENT record EMPTY>".
		if(secElm.length() > 0) {
			sectionBuffer.append(" (");
			sectionBuffer.append(secElm.toString());
			sectionBuffer.append(")");
		} else {
			sectionBuffer.append(" EMPTY");
		}
		sectionBuffer.append(">").append(getLineSeparator());
		buffer.append(sectionBuffer.toString());
		// Child declarations follow their parent's declaration, so the output reads top-down.
		buffer.append(fldElms.toString());
		if (attrBuffer.length() > 0) {
			buffer.append("<!ATTLIST ").append(secName).append(" ");
			buffer.append(attrBuffer.toString());
			buffer.append(">").append(getLineSeparator());
		}
	}

	private StringBuffer prepareDataFormatContent(DataFormat format, String[] additionalSecChild, StringBuffer fldElms,
			StringBuffer attrBuffer, Set elementNameSet) throws Exception {
		boolean isSequence = isSequenceType(format);
		// The default sequence gives "a, b"; a choice would give "a | b".
		String contentSeparator = isSequence ? ", " : " | ";
		StringBuffer secElm = new StringBuffer();
		// firstField is shared by the extra children and the fields, so the extra children always
		// come first, and no separator is written before the first entry.
		boolean firstField = true;
		for (int i = 0; i < additionalSecChild.length; i++) {
			if(!firstField) {
				secElm.append(contentSeparator);
			} else {
				firstField = false;
			}
			secElm.append(additionalSecChild[i]);
		}
		int fieldsCount = format.getFieldCount();
		for (int i = 0; i < fieldsCount; i++) {
			DataField fld = format.getField(i);
			if (fld instanceof DataFieldSection) {
				if(!firstField) {
					secElm.append(contentSeparator);
				} else {
					firstField = false;
				}
				writeSection((DataFieldSection) fld, secElm, elementNameSet, fldElms);
			} else if (isAttribute(fld)) {
				// Attributes stay out of the content model and leave firstField unchanged, so they
				// never cause a stray separator.
				writeAttribute(fld, attrBuffer);
			} else {
				if(!firstField) {
					secElm.append(contentSeparator);
				} else {
					firstField = false;
				}
				String xmlName = getXMLName(fld);
				if (isValueField(fld)) {
					secElm.append("#PCDATA");
				} else {
					writeFieldElement(secElm, xmlName, fld, elementNameSet, fldElms);
				}
			}
		}
		return secElm;
	}

	protected boolean isSequenceType(DataFormat format) {
		return true; // TODO Support xml schema compositor?
	}

	private void writeFieldElement(StringBuffer secElm, String xmlName, DataField fld, Set elementNameSet, StringBuffer fldElms) {
		secElm.append(xmlName);
		// A nullable field is marked optional, for example "code?".
		if (fld.isNullable()) {
			secElm.append("?");
		}
		// Set.add returns false for a name already present, so each field element is declared only
		// once.
		if(elementNameSet.add(xmlName)) {
			fldElms.append(createTextTag(xmlName));
		}
	}

	private void writeAttribute(DataField fld, StringBuffer attrBuffer) {
		String xmlName = getXMLName(fld);
		attrBuffer.append(xmlName);
		// A nullable field id adds "id CDATA  #IMPLIED ". Each entry ends with a space, so entries
		// can simply be concatenated.
		attrBuffer.append(" " + "CDATA" + " "); // TODO CDATA?
		if (fld.isNullable()) {
			attrBuffer.append(" #IMPLIED ");
		} else {
			attrBuffer.append(" #REQUIRED ");
		}
	}

	
	
	protected boolean isGroup(DataFieldSection sec) {
		return false;
	}

	protected void writeSection(DataFieldSection sec, StringBuffer secElm, Set elementNameSet, StringBuffer fldElms) throws Exception {
		// A group is inlined into the parent's content model as a parenthesized list; otherwise
		// the section becomes its own named element.
		if(isGroup(sec)) {
			writeSectionGroup(sec, secElm, elementNameSet, fldElms);
		} else {
			writeSectionElement(sec, secElm, elementNameSet, fldElms);
		}
	}

	protected void writeSectionGroup(DataFieldSection sec, StringBuffer secElmBuffer, Set elementNameSet, StringBuffer fldElms) throws Exception {
		StringBuffer attrBuffer = new StringBuffer();
		StringBuffer content = prepareDataFormatContent(sec.getSectionFormat(), new String[0], fldElms, attrBuffer, elementNameSet);
		// For example, a group with fields x and y, min 0 and max 5, appends " (x, y)*".
		secElmBuffer.append(" (").append(content.toString()).append(")").append(getCardinalityIndicator(sec));
	}


	protected void writeSectionElement(DataFieldSection sec, StringBuffer secElmBuffer, Set elementNameSet, StringBuffer fldElms) throws Exception {
		String xmlName = getXMLName(sec);
		secElmBuffer.append(xmlName);
		secElmBuffer.append(getCardinalityIndicator(sec));
		// Only the first section with a given name writes its declaration, recursively through
		// writeDataFormat. Later sections with that name reuse it even if their formats differ.
		if (elementNameSet.add(xmlName)) {
			DataFormat dataFormat = sec.getSectionFormat();
			StringBuffer section = new StringBuffer();
			writeDataFormat(dataFormat, section, xmlName, elementNameSet);
			fldElms.append(section.toString());
		}
	}

	/**
	 * Examples: min 1/max 3 gives "+", min 0/max 1 gives "?", min 0/max -1
	 * gives "*", and min 1/max 1 gives "".
	 */
	private String getCardinalityIndicator(DataFieldSection sec) {
		int minOccurs = sec.getMinOccurs();
		int maxOccurs = sec.getMaxOccurs();
		// Any maximum above one, or unbounded, counts as repeating.
		boolean repeating = (maxOccurs > 1) || (maxOccurs == DataFieldSection.UNBOUNDED);
		if (minOccurs >= 1 && (repeating)) {
			return "+";
		} else if (minOccurs == 0 && maxOccurs == 1) {
			return "?";
		} else if(repeating) {
			return "*";
		}
		// Non-repeating cases other than min 0/max 1 fall through to here, for example min 2/max 1
		// or min 0/max 0.
		return "";
	}


}
