/*
 * Writes a data object out as SWIFT message text. For each populated field section it resolves the
 * field definition from the section name's two-digit tag and option letter, copies that field's
 * subfield values into the inherited value array, and picks the first parsing format whose
 * presence rules fit those values. It then walks that format's spec tree recursively, emitting
 * separators, literals and values through the inherited field writer. The value array is shared by
 * filling, format choice and writing, so it must be filled before a format is chosen. Field 77
 * option E skips the spec walk and uses a dedicated inherited writer.
 */
package com.ixnodor.transform.design.swift.runtime.common;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.swift.SubFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.swift.CharSet;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftFieldWriter;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriter;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriterImpl;
import com.ixnodor.transform.runtime.swift.SwiftOutputWriter;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.List;

public class CommonSwiftWriter extends SwiftOutputWriter {

	/**
	 * Source of field definitions, looked up by the two-character tag taken from each section
	 * name.
	 */
	SwiftFieldManager swiftFieldManager;

	protected static Log log = LogFactory.getLog(CommonSwiftWriter.class);

	public CommonSwiftWriter(SwiftFieldManager swiftFieldManager) throws TransformException {
		super(null);
		this.swiftFieldManager = swiftFieldManager;
	}

	/**
	 * Only section 0 is read; each of its elements holds field sections, and only the first
	 * element of each non-empty field section is written. Sections with no elements are skipped
	 * silently.
	 */
	protected Object writeData0(DataObject obj, TransformContext cxt) throws TransformException {
		startText();
		DataObjectSection choiceSection = obj.getSection(0);
		for (int i = 0; i < choiceSection.size(); i++) {
			DataObject choiceElm = choiceSection.get(i);
			for (int j = 0; j < choiceElm.getFieldCount(); j++) {
				Object field = choiceElm.getField(j);
				if (field instanceof DataObjectSection && ((DataObjectSection) field).getElementCount() > 0) {
					DataObject fieldElm = ((DataObjectSection) field).getElement(0);
					String name = ((DataObjectSection) field).getName();
					// Section names must start with two digits, such as "50K" giving tag 50 and
					// option "K"; a shorter name makes substring throw, and non-digits make
					// parseInt throw.
					String tag = name.substring(0, 2);
					// This lookup sits outside the try, so an unrecognized name leaves the method
					// instead of reaching the exception handler.
					SwiftFieldOptionDef swiftFieldOptionDef = getOptionDef(name);
					try {
						writeNonGenericField(fieldElm, Integer.parseInt(tag), swiftFieldOptionDef);
					} catch (TransformException e) {
						// Failures while writing one field go to the handler, and the loop then
						// continues with the next field.
						getExceptionHandler().onException(e);
					}
				}
			}
		}
		return endText();
	}

	/**
	 * Splits the name into tag and optional one-letter option; a bare "20" looks up option "".
	 * Both the tag and the option must be known, otherwise the method throws.
	 */
	private SwiftFieldOptionDef getOptionDef(String name) throws SwiftException {
		String tag = name.substring(0, 2);
		String option = name.length() > 2 ? name.substring(2, 3) : "";
		SwiftFieldDef fieldDef = swiftFieldManager.getFieldDef(tag);
		if (fieldDef != null) {
			SwiftFieldOptionDef swiftFieldOptionDef = fieldDef.getOption(option);

			if (swiftFieldOptionDef != null) {
				return swiftFieldOptionDef;
			}
		}
		throw new SwiftException("Unrecognized tag " + name);
	}

	protected SwiftMessageWriter createSwiftMessageWriter() {
		return new SwiftMessageWriterImpl(SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER, SwiftMessageType.User);
	}

	private void writeNonGenericField(DataObject fieldElm, int tag, SwiftFieldOptionDef optionDef) throws SwiftException {
		populateValueArrayForOption(optionDef, fieldElm);
		// Option E of tag 77 copies its first two subfield values into the separate inherited
		// slots that writeOption77E reads, instead of using the format specs.
		if (tag == 77 && optionDef.getOption().equals("E")) {
			value1 = value[1];
			value2 = value[2];
			writeOption77E(fieldElm);
		} else {
			writeFieldOption(fieldElm, tag, optionDef);
		}
	}

	private void populateValueArrayForOption(SwiftFieldOptionDef optionDef, DataObject fieldElm) {
		GenericSwiftHelper.getOptionData(optionDef).getFieldNameList();

		// Subfield i lands in value[i + 1], so slot 0 is not filled here; format indexes and
		// mandatory lists use the same numbering.
		SubFieldDef[] subFields = optionDef.getSubFieldList();
		for (int i = 0; i < subFields.length; i++) {
			SubFieldDef subField = subFields[i];
			String fldName = subField.getName();
			int varIndex = i + 1;
			try {
				if (subField.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
					// String-typed subfields are cast directly; other types are converted to text
					// through toStringValue.
					value[varIndex] = (String) fieldElm.getField(fldName);
				} else {
					value[varIndex] = toStringValue(fieldElm.getField(fldName));
				}
			} catch (FieldNotFoundException e) {
				// A missing field is only logged, and its slot is not assigned by this method.
				log.error("Missing field " + fldName + "  in options " + optionDef.getOption());
			}
		}
	}

	private void writeFieldOption(DataObject fieldElm, int tag, SwiftFieldOptionDef optionDef) throws SwiftException {
		// An empty option gives the char 0 as the option character.
		startNonGenericField(tag, getOptionChar(optionDef));
		generateWriteOption(fieldElm, optionDef);
		endField();

	}

	/**
	 * Formats are tried in list order and the first whose presence rules match is written; if none
	 * matches, the field has only its start and end.
	 */
	void generateWriteOption(DataObject fieldElm, SwiftFieldOptionDef optionDef) throws SwiftException {
		List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
		for (int k = 0; k < swiftParsingFormatList.size(); k++) {
			SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(k);
			if (generateWriteOption(fieldElm, swiftParsingFormat, optionDef))
				break;
		}
	}

	/**
	 * Returns false without writing anything when the values do not fit this format. For example,
	 * a mandatory list of [1, -3] matches only when value[1] is set and value[3] is null.
	 */
	boolean generateWriteOption(DataObject swiftFieldElm, SwiftParsingFormat swiftParsingFormat, SwiftFieldOptionDef optionDef) throws SwiftException {
		GenericSwiftHelper.OptionFormatData optionFormatData = GenericSwiftHelper.getOptionFormatData(optionDef, swiftParsingFormat);
		IntList mandatoryFields = optionFormatData.getMandatoryFieldsList();
		for (int i = 0; i < mandatoryFields.size(); i++) {
			int index = mandatoryFields.getValue(i);
			// a negative index marks a field that must be absent for this format
			if (index < 0) {
				if (value[-index] != null) {
					return false;
				}
			} else {
				if (value[index] == null) {
					return false;
				}
			}
		}

		FieldFormat format = optionFormatData.getFieldFormats();
		int valueIndex = optionFormatData.getRootFieldIndex();
		CompoundFormatSpec spec = format.getCompoundFormatSpec();
		// The walk starts from the root compound spec, which is passed as both the root and the
		// current spec.
		generateFormatWriter(swiftFieldElm, spec, spec, valueIndex, "", fieldWriter, value);
		return true;
	}

	/**
	 * Recursive writer for one spec node. fieldValueIndex selects the value slot read by simple
	 * and sign specs, and fieldName is passed through to the writer with the data object.
	 */
	static void generateFormatWriter(DataObject obj, CompoundFormatSpec rootSpec, FormatSpec spec, int fieldValueIndex, String fieldName, SwiftFieldWriter fieldWriter,
			String[] value) throws SwiftException {

		GenericSwiftHelper.SpecAdditionalData specAdditionalData = GenericSwiftHelper.getSpecAdditionalData(rootSpec, spec);
		// An optional spec, or one inside an optional parent, is skipped entirely when none of its
		// variables has a value, unless it can be generated without values.
		if (specAdditionalData.isSpecOrParentOptional()) {
			IntList varIndexes = specAdditionalData.getFormatSpecVariables();
			if (varIndexes.size() > 0 && !specAdditionalData.isAutoGeneratableSpec()) {
				boolean printField = false;
				for (int i = 0; i < varIndexes.size(); i++) {
					if (value[varIndexes.getValue(i)] != null) {
						printField = true;
						break;
					}
				}
				if (!printField) {
					return;
				}
			}
		}

		if (spec instanceof SeparatorFormatSpec) {
			SeparatorFormatSpec sep = (SeparatorFormatSpec) spec;
			// Any other type writes nothing.
			switch (sep.getSeparatorType()) {
			case SeparatorFormatSpec.COLON_SEPARATOR:
				fieldWriter.writeColon();
				break;
			case SeparatorFormatSpec.SLASH_SEPARATOR:
				fieldWriter.writeSlash();
				break;
			case SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR:
				fieldWriter.writeDoubleSlash();
				break;
			case SeparatorFormatSpec.CRLF_SEPARATOR:
				fieldWriter.writeCRLF();
				break;
			}

		} else if (spec instanceof SimpleFormatSpec) {
			SimpleFormatSpec simple = (SimpleFormatSpec) spec;
			boolean exact = simple.isExact();
			int length = simple.getLength();
			char type = simple.getType();

			CharSet charSetName = GenericSwiftHelper.getCharSet(type);

			switch (type) {
			// The 'e' type writes spaces: exactly length of them, or up to length.
			case 'e':
				if (exact) {
					fieldWriter.writeSpaceExact(length);
				} else {
					fieldWriter.writeSpaceMax(length);
				}
				break;

			case 'x':
			case 'y':
			case 'z':
				if (exact) {
					fieldWriter.writeSubField(charSetName, value[fieldValueIndex], length, exact, obj, fieldName);

				} else {
					// Non-exact text with a line count is written as up to that many lines of at
					// most length characters each.
					int lines = simple.getLines();

					if (lines == 0) {
						fieldWriter.writeSubField(charSetName, value[fieldValueIndex], length, exact, obj, fieldName);
					} else {
						fieldWriter.writeMultiLineSubField(charSetName, value[fieldValueIndex], lines, length, obj, fieldName);
					}
				}
				break;
			case 'l':
				fieldWriter.writeLiteral(simple.getLiteral());
				break;
			case 'n':
			case 'd':
			case 'h':
			case 'c':
			case 'a':
				fieldWriter.writeSubField(charSetName, value[fieldValueIndex], length, exact, obj, fieldName);
				break;

			}
		} else if (spec instanceof SignFormatSpec) {
			fieldWriter.writeSign(value[fieldValueIndex], obj, fieldName);
		} else if (spec instanceof CompoundFormatSpec) {
			CompoundFormatSpec cmpSpec = (CompoundFormatSpec) spec;
			boolean field = cmpSpec.isField();
			// A compound marked as a field is written as one unit, wrapped in its own leading and
			// trailing separators; those separators get index -1 because they read no value.
			if (field) {
				int varIndex = cmpSpec.getIndex();
				SeparatorFormatSpec[] specs = specAdditionalData.getLeadingSeparators();
				for (int i = 0; i < specs.length; i++) {
					FormatSpec nextSpec = specs[i];
					generateFormatWriter(obj, rootSpec, nextSpec, -1, "", fieldWriter, value);
				}

				SimpleFormatSpec simpleFormatSpec = specAdditionalData.getSingleSimpleFormatSpec();
				if (simpleFormatSpec != null) {
					// A single simple spec inside the field is written with the caller's value
					// index, not the compound's own index.
					generateFormatWriter(obj, rootSpec, simpleFormatSpec, fieldValueIndex, fieldName, fieldWriter, value);
				} else if (specAdditionalData.isAutoGeneratableSpec()) {
					for (int i = 0; i < cmpSpec.getFormatSpecCount(); i++) {
						FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
						String ass = (String) nextSpec.getAssociation();
						generateFormatWriter(obj, rootSpec, nextSpec, fieldValueIndex, fieldName, fieldWriter, value);
					}
				} else {
					// Otherwise the whole value at the compound's index is written against the
					// compound's format text, stripped of its outer optional brackets and edge
					// separators.
					String compoundSpec = cmpSpec.getFormatText();
					compoundSpec = stripSeparators(compoundSpec);

					fieldWriter.writeCompoundString(value[varIndex], obj, fieldName, compoundSpec);
				}
				specs = specAdditionalData.getTrailingSeparators();
				for (int i = 0; i < specs.length; i++) {
					FormatSpec nextSpec = specs[i];
					generateFormatWriter(obj, rootSpec, nextSpec, -1, "", fieldWriter, value);
				}

			} else {
				// A compound that is not a field is a sequence: each child is written in order
				// with its own index and field name.
				for (int i = 0; i < cmpSpec.getFormatSpecCount(); i++) {
					FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
					int nextFieldIndex = nextSpec.getIndex();
					String nextFieldName = nextSpec.getFieldName();
					// Children without an index are given the name "valS".
					if (nextFieldIndex == -1) {
						nextFieldIndex = -1;
						nextFieldName = "valS";
					}
					generateFormatWriter(obj, rootSpec, nextSpec, nextFieldIndex, nextFieldName, fieldWriter, value);
				}
			}
		}

	}

	/**
	 * Removes outer brackets, then one CRLF, "//" and "/" from each end. "//" is stripped before
	 * "/" so a leading "//" goes whole instead of leaving a lone "/". For example "[/4!c//8x]"
	 * becomes "/4!c//8x", then "4!c//8x".
	 */
	private static String stripSeparators(String compoundSpec) {
		compoundSpec = stripOptional(compoundSpec);
		compoundSpec = stripSeparator(compoundSpec, "CRLF");
		compoundSpec = stripSeparator(compoundSpec, "//");
		compoundSpec = stripSeparator(compoundSpec, "/");
		return compoundSpec;
	}

	private static String stripSeparator(String compoundSpec, String subFieldValue) {
		if (compoundSpec.startsWith(subFieldValue)) {
			compoundSpec = compoundSpec.substring(subFieldValue.length());
		}
		if (compoundSpec.endsWith(subFieldValue)) {
			compoundSpec = compoundSpec.substring(0, (compoundSpec.length() - subFieldValue.length()));
		}
		return compoundSpec;
	}

	private static String stripOptional(String compoundSpec) {
		if (compoundSpec.startsWith("[")) {
			// Drops the first and last characters; the last one is not checked to be "]".
			compoundSpec = compoundSpec.substring(1, compoundSpec.length() - 1);
		}
		return compoundSpec;
	}

	/**
	 * Returns the char 0 for an empty option, which marks a field with no option letter.
	 */
	private char getOptionChar(String option) {
		if (option.length() > 0) {
			return option.charAt(0);
		}
		return 0;
	}

	private char getOptionChar(SwiftFieldOptionDef optionDef) {
		String opt = optionDef.getOption();
		return getOptionChar(opt);
	}

}
