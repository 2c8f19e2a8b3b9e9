/*
 * Writes a DataObject as SWIFT message text by reading a SwiftFieldsFormat at runtime. writeData0
 * opens the text and walks the top-level format, where field i of the format is section i of the
 * object. Sequences recurse into their own section format, optionally framed by block markers or a
 * new-sequence start field. For each field element, an option is chosen, the inherited value slots
 * are filled from its subfields, and the option's parsing formats are tried in order until one
 * fits. generateFormatWriter then walks that format's spec tree and sends separators, literals and
 * subfields to the inherited field writer; populateValues must fill the shared value array before
 * writeOption reads it.
 */
package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.swift.CharSet;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftFieldWriter;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriter;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriterImpl;
import com.ixnodor.transform.runtime.swift.SwiftOutputWriter;

import java.util.List;

/**
 * Writes a user message of a SWIFT format without generated code: it walks the format's
 * sequences and fields in order, as the code generated for the format does, and writes each
 * field's option with the option's parsing format.
 */
public class GenericSwiftWriter extends SwiftOutputWriter {

    /**
     * Drives the whole walk; its data format's field indexes line up with the section indexes of
     * the written object.
     */
    private final SwiftFieldsFormat swiftFieldsFormat;
    /**
     * Kept only to build the message writer when the superclass asks for one.
     */
    private final SwiftHeaderTrailerType headerTrailerType;

    public GenericSwiftWriter(SwiftFieldsFormat swiftFieldsFormat, SwiftHeaderTrailerType headerTrailerType) {
        // The superclass receives null; the format is held here and read by
        // createSwiftMessageWriter and writeData0.
        super(null);
        this.swiftFieldsFormat = swiftFieldsFormat;
        this.headerTrailerType = headerTrailerType;
    }

    protected SwiftMessageWriter createSwiftMessageWriter() {
        // The runtime message type is looked up through valueOf with the design-time type's name,
        // so the two sets of names must agree.
        return new SwiftMessageWriterImpl(headerTrailerType, com.ixnodor.transform.runtime.swift.SwiftMessageType
                .valueOf(swiftFieldsFormat.getSwiftMessageType().getName()));
    }

    protected Object writeData0(DataObject obj, TransformContext cxt) throws TransformException {
        // startText and endText bracket the whole walk, and whatever endText returns is the result
        // of the write.
        startText();
        writeSequenceObject(obj, swiftFieldsFormat.getDataFormat());
        return endText();
    }

    /** Field i of the format is field or section i of obj. */
    private void writeSequenceObject(DataObject obj, DataFormat dataFormat) throws TransformException {
        // A field that is neither a SwiftField nor a SwiftSequence writes nothing but still uses
        // its index, so section i stays paired with field i.
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
            DataField field = dataFormat.getField(i);
            if (field instanceof SwiftField) {
                writeField(obj.getSection(i), (SwiftField) field);
            } else if (field instanceof SwiftSequence) {
                writeSequence(obj.getSection(i), (SwiftSequence) field);
            }
        }
    }

    private void writeSequence(DataObjectSection sequenceSec, SwiftSequence sequence) throws TransformException {
        SwiftSequenceDef seqDef = sequence.getSwiftSequenceDef();
        // The constraint check runs before startSequence, so a failing section never opens a
        // sequence.
        assertSequenceConstraints(sequenceSec);
        try {
            // Paired with endSequence in the finally block, so the sequence is closed even when an
            // element throws.
            startSequence(seqDef.getName());
            for (int i = 0; i < sequenceSec.getElementCount(); i++) {
                DataObject sequenceElm = sequenceSec.getElement(i);
                // Each element of a repeating sequence is written in turn; a block-delimited
                // sequence wraps every element in its own start and end marker carrying the
                // sequence code.
                if (seqDef.isBlockDelimited()) {
                    writeBlockStart(sequenceElm, seqDef.getCode());
                }
                if (seqDef.isNewSequenceStart()) {
                    // The start field is a tag followed by one option letter: "16R" gives tag 16
                    // from all but the last character and option 'R' from the last.
                    String startField = seqDef.getStartBlockField();
                    writeNewSequenceStart(sequenceElm, Integer.parseInt(startField.substring(0, startField.length() - 1)),
                                          startField.charAt(startField.length() - 1));
                }
                writeSequenceObject(sequenceElm, sequence.getSectionFormat());
                if (seqDef.isBlockDelimited()) {
                    writeBlockEnd(sequenceElm, seqDef.getCode());
                }
            }
        } catch (SwiftException e) {
            // Only a SwiftException gets the sequence name before it is rethrown; other
            // TransformExceptions pass through unchanged, and endSequence still runs.
            e.setSequenceName(sequence.getName());
            throw e;
        } finally {
            endSequence(seqDef.getName());
        }
    }

    private void writeField(DataObjectSection fieldSec, SwiftField swiftField) throws TransformException {
        // The tag text must be all digits, or parseInt throws NumberFormatException.
        int tag = Integer.parseInt(swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag());
        // A non-generic field writes each repetition with its own chosen option; a generic field
        // instead has one element whose sections hold the repetitions of each qualifier.
        if (!swiftField.isGeneric()) {
            fieldValidator.checkNonGenericFieldExists(fieldSec, swiftField.isOptional(), swiftField.isRepeating());
            for (int i = 0; i < fieldSec.getElementCount(); i++) {
                DataObject fieldElm = fieldSec.getElement(i);
                SwiftFieldOptionDef optionDef = getOption(fieldElm, swiftField.getEnabledOptions(),
                                                          swiftField.getFormatOptionSubField(true), tag, null);
                // A null option means getOption found none or reported an error that returned; the
                // element is skipped and no field is started for it.
                if (optionDef != null) {
                    populateValues(fieldElm, optionDef, swiftField, null);
                    // Field 77E is written by writeOption77E from the format text in front of its
                    // free-text part, instead of through the parsing format list; value1 and
                    // value2 are copied from the first two slots first.
                    if (swiftField.getName().equals("77E")) {
                        value1 = value[1];
                        value2 = value[2];
                        writeOption77E(fieldElm, get77EFormat(optionDef));
                    } else {
                        writeOption(fieldElm, tag, optionDef, false);
                    }
                }
            }
            // Keeps the generic path below from also running for a non-generic field.
            return;
        }
        assertFieldConstraints(fieldSec);
        // An absent generic field writes nothing; only element 0 is read, because its sections
        // already hold every qualifier's repetitions.
        if (fieldSec.getElementCount() == 0) {
            return;
        }
        DataObject fieldElm = fieldSec.getElement(0);
        DataFormat fieldFormat = swiftField.getSectionFormat();
        for (int q = 0; q < fieldFormat.getFieldCount(); q++) {
            // Every field of a generic field's section format must be a SwiftQualifierField, or
            // the cast throws ClassCastException; section q of the element holds qualifier q's
            // repetitions.
            SwiftQualifierField qualifierField = (SwiftQualifierField) fieldFormat.getField(q);
            String qualifier = qualifierField.getSwiftFieldQualifier().getQualifier();
            DataObjectSection qualifierSec = fieldElm.getSection(q);
            assertQualifierConstraints(qualifierSec);
            for (int i = 0; i < qualifierSec.getElementCount(); i++) {
                DataObject qualifierElm = qualifierSec.getElement(i);
                SwiftFieldOptionDef optionDef = getOption(qualifierElm, qualifierField.getEnabledOptions(),
                                                          qualifierField.getFormatOptionSubField(true), tag, qualifier);
                if (optionDef != null) {
                    populateValues(qualifierElm, optionDef, null, qualifierField);
                    // The qualifier comes from the definition, not the data: populateValues
                    // skipped the "Qualifier" name, and slot 1 and value1 take it here.
                    value1 = qualifier;
                    value[1] = qualifier;
                    writeOption(qualifierElm, tag, optionDef, true);
                }
            }
        }
    }

    /**
     * The option the element names in its format option subfield; with one option there is no
     * such subfield. A missing or unknown option is reported and the element is not written.
     */
    private SwiftFieldOptionDef getOption(DataObject elm, SwiftFieldOptionDef[] options, SwiftSubField optionSubField,
                                          int tag, String qualifier) throws SwiftException {
        // A field without a format option subfield always uses its first enabled option; with none
        // enabled, the element is skipped.
        if (optionSubField == null) {
            return options.length > 0 ? options[0] : null;
        }
        Object option = elm.getField(optionSubField.getName());
        if (option == null) {
            missingFormatOptionError(elm);
            return null;
        }
        // The stored option is trimmed and then matched exactly and case-sensitively, so " A "
        // matches option "A" but "a" does not.
        String optionStr = option.toString().trim();
        for (int i = 0; i < options.length; i++) {
            if (options[i].getOption().equals(optionStr)) {
                return options[i];
            }
        }
        // An empty option string is reported with a space as its option character; the qualifier
        // decides which error overload is used.
        char optionChar = optionStr.length() > 0 ? optionStr.charAt(0) : ' ';
        if (qualifier == null) {
            throwFormatOptionError(tag, optionChar);
        } else {
            throwFormatOptionError(tag, optionChar, qualifier);
        }
        // Reached only if the error call returns; the caller then skips the element.
        return null;
    }

    /** value[p + 1] takes the subfield named p-th by the option, as the generated writer does. */
    private void populateValues(DataObject elm, SwiftFieldOptionDef optionDef, SwiftField swiftField,
                                SwiftQualifierField qualifierField) {
        // The order of the option's field names sets the slots: names [Qualifier, Date] leave
        // value[1] for writeField and put Date in value[2].
        List fieldNames = optionDef.getFieldNames();
        for (int p = 0; p < fieldNames.size(); p++) {
            String name = (String) fieldNames.get(p);
            if (qualifierField != null && name.equals("Qualifier")) {
                continue;
            }
            // Exactly one of swiftField and qualifierField is given by each caller, and the
            // subfield is looked up in that one.
            SwiftSubField subField = swiftField != null ? swiftField.getSwiftSubField(name)
                                                        : qualifierField.getSwiftSubField(name);
            Object fieldValue = elm.getField(subField.getName());
            // String-typed subfields are stored by cast, so a null value leaves a null slot; other
            // types go through toStringValue.
            if (subField.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
                value[p + 1] = (String) fieldValue;
            } else {
                value[p + 1] = toStringValue(fieldValue);
            }
        }
    }

    /** The text of the option's format before "(Text1)" or "(Text)". */
    private static String get77EFormat(SwiftFieldOptionDef optionDef) {
        // The tab joins format and specification so a marker in either can be found. indexOf > 0
        // means a marker at position 0 gives "". For example, "X(Text1)" followed by a tab and the
        // specification gives "X".
        String val = optionDef.getFormat() + "\t" + optionDef.getSpecification();
        if (val.indexOf("(Text1)") > 0) {
            return val.substring(0, val.indexOf("(Text1)")).trim();
        } else if (val.indexOf("(Text)") > 0) {
            return val.substring(0, val.indexOf("(Text)")).trim();
        }
        return "";
    }

    private void writeOption(DataObject elm, int tag, SwiftFieldOptionDef optionDef, boolean generic)
    throws SwiftException {
        // An option without a letter starts the field with character 0.
        char option = optionDef.getOption().length() == 0 ? (char) 0 : optionDef.getOption().charAt(0);
        if (generic) {
            startGenericField(tag, option);
        } else {
            startNonGenericField(tag, option);
        }
        List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
        // The first parsing format whose slot check passes is written and no later one is tried;
        // if none fits, the field is started and ended with no content.
        for (int k = 0; k < swiftParsingFormatList.size(); k++) {
            if (writeFormat(elm, (SwiftParsingFormat) swiftParsingFormatList.get(k), optionDef)) {
                break;
            }
        }
        endField();
    }

    /**
     * Writes with the format when the values it needs are there and those it has no place for
     * are not.
     */
    private boolean writeFormat(DataObject elm, SwiftParsingFormat swiftParsingFormat, SwiftFieldOptionDef optionDef)
    throws SwiftException {
        GenericSwiftHelper.OptionFormatData optionFormatData = GenericSwiftHelper.getOptionFormatData(optionDef,
                swiftParsingFormat);
        IntList mandatoryFields = optionFormatData.getMandatoryFieldsList();
        for (int i = 0; i < mandatoryFields.size(); i++) {
            int index = mandatoryFields.getValue(i);
            // A negative entry -n requires value[n] to be null, since the format has no place for
            // it, and a positive n requires value[n] to be set. For example, [2, -3] accepts only
            // when value[2] is present and value[3] is null.
            if (index < 0 ? value[-index] != null : value[index] == null) {
                return false;
            }
        }
        FieldFormat format = optionFormatData.getFieldFormats();
        CompoundFormatSpec spec = format.getCompoundFormatSpec();
        // The compound spec is both root and current spec; the root field index picks the starting
        // slot, and the field name starts empty.
        generateFormatWriter(elm, spec, spec, optionFormatData.getRootFieldIndex(), "", fieldWriter, value);
        return true;
    }

    /**
     * Writes spec's part of a field from the value slots, as the code generated for the format
     * writes it.
     */
	public static void generateFormatWriter(DataObject obj, CompoundFormatSpec rootSpec, FormatSpec spec, int fieldValueIndex, String fieldName, SwiftFieldWriter fieldWriter,
			String[] value) throws SwiftException {

		// The extra data depends on the pair of root and spec, so the same spec can behave
		// differently under another root.
		GenericSwiftHelper.SpecAdditionalData specAdditionalData = GenericSwiftHelper.getSpecAdditionalData(rootSpec, spec);
		// An optional spec with value slots is skipped when all of them are null. Auto-generatable
		// specs and specs without variables are always written.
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

			// The character set follows the type letter, and every subfield write below uses it.
			CharSet charSetName = GenericSwiftHelper.getCharSet(type);

			switch (type) {
			// Type 'e' writes only spaces: exactly length of them when exact, otherwise at most
			// length.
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
					// An exact text subfield is always written on a single line, whatever its line
					// count.
					fieldWriter.writeSubField(charSetName, value[fieldValueIndex], length, exact, obj, fieldName);

				} else {
					// A non-exact text subfield with a line count is written over several lines. A
					// line count of 0 means a single line.
					int lines = simple.getLines();

					if (lines == 0) {
						fieldWriter.writeSubField(charSetName, value[fieldValueIndex], length, exact, obj, fieldName);
					} else {
						fieldWriter.writeMultiLineSubField(charSetName, value[fieldValueIndex], lines, length, obj, fieldName);
					}
				}
				break;
			// A literal is written from the spec and ignores the value slots.
			case 'l':
				fieldWriter.writeLiteral(simple.getLiteral());
				break;
			// These types read one slot and are written with the spec's length and exactness.
			case 'n':
			case 'd':
			case 'h':
			case 'c':
			case 'a':
				fieldWriter.writeSubField(charSetName, value[fieldValueIndex], length, exact, obj, fieldName);
				break;

			}
		} else if (spec instanceof SignFormatSpec) {
			// The sign is taken from the current slot, like a simple subfield.
			fieldWriter.writeSign(value[fieldValueIndex], obj, fieldName);
		} else if (spec instanceof CompoundFormatSpec) {
			CompoundFormatSpec cmpSpec = (CompoundFormatSpec) spec;
			// A field compound maps to one value slot. A non-field compound only groups child
			// specs, and each child carries its own index and name.
			boolean field = cmpSpec.isField();
			if (field) {
				int varIndex = cmpSpec.getIndex();
				// Separators take index -1 because they read no value. They are written around the
				// field content in leading, content, trailing order.
				SeparatorFormatSpec[] specs = specAdditionalData.getLeadingSeparators();
				for (int i = 0; i < specs.length; i++) {
					FormatSpec nextSpec = specs[i];
					generateFormatWriter(obj, rootSpec, nextSpec, -1, "", fieldWriter, value);
				}

				// The content is chosen in this order: a single simple spec inside is written with
				// the current slot; an auto-generatable compound writes every child with that same
				// slot; otherwise the whole compound text is written as one string.
				SimpleFormatSpec simpleFormatSpec = specAdditionalData.getSingleSimpleFormatSpec();
				if (simpleFormatSpec != null) {
					generateFormatWriter(obj, rootSpec, simpleFormatSpec, fieldValueIndex, fieldName, fieldWriter, value);
				} else if (specAdditionalData.isAutoGeneratableSpec()) {
					for (int i = 0; i < cmpSpec.getFormatSpecCount(); i++) {
						FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
						String ass = (String) nextSpec.getAssociation();
						generateFormatWriter(obj, rootSpec, nextSpec, fieldValueIndex, fieldName, fieldWriter, value);
					}
				} else {
					String compoundSpec = cmpSpec.getFormatText();
					// For example, "[/35x]" loses its brackets to give "/35x", and then its
					// leading slash to give "35x".
					compoundSpec = stripSeparators(compoundSpec);

					// This reads the compound's own index, not fieldValueIndex.
					fieldWriter.writeCompoundString(value[varIndex], obj, fieldName, compoundSpec);
				}
				specs = specAdditionalData.getTrailingSeparators();
				for (int i = 0; i < specs.length; i++) {
					FormatSpec nextSpec = specs[i];
					generateFormatWriter(obj, rootSpec, nextSpec, -1, "", fieldWriter, value);
				}

			} else {
				// Child specs are written in the order the compound lists them.
				for (int i = 0; i < cmpSpec.getFormatSpecCount(); i++) {
					FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
					int nextFieldIndex = nextSpec.getIndex();
					String nextFieldName = nextSpec.getFieldName();
					// Child specs without an index are written under the name "valS".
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
	 * "//" is stripped before "/". With the reverse order, "//" would lose only one slash and stay
	 * half in place. For example, "[//4!c]" becomes "//4!c" and then "4!c".
	 */
	private static String stripSeparators(String compoundSpec) {
		// Brackets go first, so separators just inside them are exposed at the ends before they
		// are stripped.
		compoundSpec = stripOptional(compoundSpec);
		compoundSpec = stripSeparator(compoundSpec, "CRLF");
		compoundSpec = stripSeparator(compoundSpec, "//");
		compoundSpec = stripSeparator(compoundSpec, "/");
		return compoundSpec;
	}

	/**
	 * At most one occurrence is removed from each end.
	 */
	private static String stripSeparator(String compoundSpec, String subFieldValue) {
		// Only exact matches at the ends are removed: stripSeparator("/35x/", "/") gives "35x",
		// and a slash in the middle stays.
		if (compoundSpec.startsWith(subFieldValue)) {
			compoundSpec = compoundSpec.substring(subFieldValue.length());
		}
		if (compoundSpec.endsWith(subFieldValue)) {
			compoundSpec = compoundSpec.substring(0, (compoundSpec.length() - subFieldValue.length()));
		}
		return compoundSpec;
	}

	/**
	 * Assumes the closing bracket is the last character, so "[35x]" becomes "35x".
	 */
	private static String stripOptional(String compoundSpec) {
		if (compoundSpec.startsWith("[")) {
			compoundSpec = compoundSpec.substring(1, compoundSpec.length() - 1);
		}
		return compoundSpec;
	}
}
