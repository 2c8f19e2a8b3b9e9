/*
 * Holds a SWIFT field format string together with a specification from which the field names are
 * parsed. The format is parsed lazily into a cached FieldFormat. When parsing succeeds, the stored
 * format is replaced by the FieldFormat's mapped format string. getSubFieldList pairs each field
 * name with the parsed format spec at the same position to build SubFieldDefs. The specification
 * has to be set before the format, because parsing the format uses the number of field names.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatParser;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SwiftParsingFormat {

	static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");

	SwiftParsingFormat(String format, String specification) {
		// setFormatSpecification sets the specification first, so fieldNameList is already filled
		// when setFormat triggers parsing.
		setFormatSpecification(format, specification);
	}

	void setFormatSpecification(String format, String specification) {
		setSpecification(specification);
		setFormat(format);
	}

	String getDisplayFormat() {
		return format;
	}

	public List getFieldNames() {
		if (specification != null) {
			// Returns the internal list itself, so changes made by the caller affect this object.
			return fieldNameList;
		} else {
			return new ArrayList();
		}
	}

	public void setFormat(String format) {
		// The format is reparsed only when it actually changes. On the first call this.format is
		// null, so parsing always runs.
		if (this.format == null || !this.format.equals(format)) {
			this.format = format;
			updateFieldsFormat();
		}
	}

	private void setSpecification(String specification) {
		// A null specification is stored as an empty string before its field names are parsed.
		this.specification = specification == null ? "" : specification;
		fieldNameList = ParsingHelper.parseFieldNames(this.specification);
	}

	public String getFormat() {
		return format;
	}

	public String getSpecification() {
		return specification;
	}

	public FieldFormat getFieldFormats() {
		return getFieldFormats(fieldNameList.size());
	}

	public void updateFieldsFormat() {
		// The cache is cleared so the new format is parsed. If parsing succeeds, the format
		// becomes the mapped string. If it fails, the format stays as given and fieldFormat stays
		// null, so the next call tries again.
		fieldFormat = null;
		FieldFormat formats = getFieldFormats();
		if (formats != null) {
			format = formats.getMappedFormatString();
		}
	}

	private FieldFormat getFieldFormats(int preferredFields) {
		// Only the call that builds the cache applies preferredFields. Later calls return the
		// cached object, whatever count they pass.
		if (fieldFormat == null) {
			fieldFormat = getFieldFormats0(preferredFields);
		}
		return fieldFormat;
	}

	private FieldFormat getFieldFormats0(int preferredFields) {
		if (format != null) {
			FormatSpec spec = FormatParser.parseFormat(format);
			if (spec != null) {
				FieldFormat fieldFormat = new FieldFormat(spec);
				fieldFormat.setPreferredFields(preferredFields);
				return fieldFormat;
			}
		}
		return null;
	}

	public int getFieldCount() {
		return fieldNameList.size();
	}

	public SubFieldDef[] getSubFieldList(String option, SwiftTypeOptions swiftTypeOptions) {
		FieldFormat fieldFormat = getFieldFormats(fieldNameList.size());
		List formatList = null;
		if (fieldFormat != null) {
			formatList = fieldFormat.getFormats();
		} else {
			formatList = new Vector();
			log.warn("Error parsing format " + format + " for option " + option);
		}

		SubFieldDef subFldArray[] = new SubFieldDef[fieldNameList.size()];
		for (int i = 0; i < fieldNameList.size(); i++) {

			DesignerType type = DataTypeConstants.DESIGNER_STRING_TYPE;
			boolean optional = false;
			String format = "";
			boolean autoGeneratable = false;
			if (formatList.size() > i) {
				FormatSpec spec = (FormatSpec) formatList.get(i);
				autoGeneratable = SwiftParsingFormat.isAutoGeneratableSpec(spec);
				type = ParsingHelper.getFormatType(spec, swiftTypeOptions);
				optional = fieldFormat.getCompoundFormatSpec().isOptionalSpec(spec);
				format = spec.toString();
			}

			subFldArray[i] = new SubFieldDef(option, format, (String) fieldNameList.get(i), type, optional, autoGeneratable);
		}

		return subFldArray;
	}

	public static boolean isAutoGeneratableSpec(FormatSpec spec) {
		// Simple specs of type 'l' or 'e' and every separator spec count as auto-generatable. A
		// compound spec counts only if all of its parts do, checked recursively, so a compound
		// with no parts returns true.
		if (spec instanceof SimpleFormatSpec) {
			SimpleFormatSpec simpleFormatSpec = (SimpleFormatSpec) spec;
			if (simpleFormatSpec.getType() == 'l') {
				return true;
			} else if (simpleFormatSpec.getType() == 'e') {
				return true;
			}
		}
		if (spec instanceof SeparatorFormatSpec) {
			return true;
		}
		if (spec instanceof CompoundFormatSpec) {
			CompoundFormatSpec cfs = (CompoundFormatSpec) spec;
			int count = cfs.getFormatSpecCount();
			for (int i = 0; i < count; i++) {
				FormatSpec subSpec = cfs.getFormatSpec(i);
				if (!isAutoGeneratableSpec(subSpec)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public boolean isGenericOption() {
		// An option is generic when its first parsed field name is exactly "Qualifier".
		if (fieldNameList.size() > 0) {
			String firstField = (String) fieldNameList.get(0);
			if (firstField.equals("Qualifier")) {
				return true;
			}
		}
		return false;
	}

	public boolean isGenericQualifierFormat() {
		// A prefix check on the format. A null format returns false.
		if (format != null && format.startsWith(":4!c")) {
			return true;
		}
		return false;
	}

	public Object getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(Object additionalData) {
		this.additionalData = additionalData;
	}

	/* class members */

	private String format;
	private String specification;
	private FieldFormat fieldFormat = null;
	private List fieldNameList = new ArrayList();
	/**
	 * Not interpreted here, only stored and returned.
	 */
	private Object additionalData;
}
