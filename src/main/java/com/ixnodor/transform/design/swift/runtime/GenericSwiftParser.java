/*
 * parseTextBlock runs parseFormat over the data format, which visits fields, sequences and
 * copy-of-fields in order. parseSequence adds one element per occurrence while isStartOfSequence
 * finds the sequence opening at the cursor. parseField reads each occurrence of a tag, choosing
 * the option by the next field's option letter. GenericSwiftOptionParser splits the content into
 * the inherited value array, and parseQualifier and assignValues then read that array, so they
 * must follow parseOption of the same field. The inherited textContent and tokenizer are state
 * shared by every step and advanced by it.
 */
package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageParser;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftParser;
import com.ixnodor.transform.runtime.swift.UserMessageSwiftInputParser;

import java.util.List;

/**
 * Parses the text block of a user message of a SWIFT format without generated code: it walks
 * the format's sequences and fields in order and reads each field as the code generated for the
 * format reads it, sequence starts, options and qualifiers included.
 */
public class GenericSwiftParser extends UserMessageSwiftInputParser {

    private final SwiftFieldsFormat swiftFieldsFormat;
    private final SwiftHeaderTrailerType headerTrailerType;
    /**
     * One option parser serves every field; it has no fields of its own.
     */
    private final GenericSwiftOptionParser genericSwiftOptionParser = new GenericSwiftOptionParser();

    public GenericSwiftParser(AbstractServiceElement serviceElement, SwiftFieldsFormat swiftFieldsFormat,
                              SwiftHeaderTrailerType headerTrailerType) throws TransformException {
        super(serviceElement);
        this.swiftFieldsFormat = swiftFieldsFormat;
        this.headerTrailerType = headerTrailerType;
    }

    public DataObject createHeaderObject() {
        return FormatManager.createHeaderObject(swiftFieldsFormat);
    }

    public DataObject createTrailerObject() {
        return FormatManager.createTrailerObject(swiftFieldsFormat);
    }

    public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {
        return createExternalObjectBase(header, data, trailer);
    }

    public SwiftMessageParser createSwiftMessageParser() {
        // The runtime message type is looked up by the name of the format's message type.
        return new SwiftParser(headerTrailerType, SwiftMessageType.valueOf(swiftFieldsFormat.getSwiftMessageType()
                .getName()));
    }

    protected DataObject parseTextBlock() throws TransformException {
        SimpleGenericDataObject dataObj = FormatManager.createDataObject(swiftFieldsFormat);
        try {
            parseFormat(swiftFieldsFormat.getDataFormat(), dataObj);
            // Field end problems are checked only after the whole format has parsed without an
            // exception.
            checkAndReportFieldEndProblems();
            return dataObj;
        } catch (SwiftException e) {
            // Location and error phase and type are added to the exception, which is then rethrown
            // as it is.
            updateExceptionInfo(e);
            e.setContextProperty("Error-Phase", "Input");
            e.setContextProperty("Error-Type", "Parsing");
            throw e;
        }
    }

    /**
     * Field p of the format is field or section p of obj. In a choice sequence, one field read
     * ends the element.
     */
    private void parseFormat(DataFormat format, DataObject obj) throws TransformException {
        for (int p = 0; p < format.getFieldCount(); p++) {
            DataField fld = format.getField(p);
            if (fld instanceof SwiftField) {
                SwiftField swiftField = (SwiftField) fld;
                parseField(obj.getSection(p), swiftField);
                // After any field of a sequence whose name starts with "All" or "SWIFT", a section
                // that holds an element ends the walk, and the later fields of that format are not
                // read.
                if (swiftField.getParentSection() instanceof SwiftSequence
                        && isSequenceChoice((SwiftSequence) swiftField.getParentSection())
                        && obj.getSection(p).getElementCount() > 0) {
                    return;
                }
            } else if (fld instanceof SwiftSequence) {
                parseSequence(obj.getSection(p), (SwiftSequence) fld);
            } else if (fld instanceof SwiftCopyOfFields) {
                // Copy-of-fields is taken only when another field follows. The missing check runs
                // either way, with the field's optional flag.
                if (textContent.hasNextField()) {
                    updateCopyOfFieldsLocation(obj, fld.getName());
                    obj.setField(p, textContent.getCopyOfFields(getMessageType(), getVersion()));
                }
                checkAndReportMissingCopyOfFields(obj, p, fld.isOptional());
            }
        }
    }

    private static boolean isSequenceChoice(SwiftSequence seq) {
        return seq.getName().startsWith("All") || seq.getName().startsWith("SWIFT");
    }

    private void parseSequence(DataObjectSection section, SwiftSequence seq) throws TransformException {
        SwiftSequenceDef seqDef = seq.getSwiftSequenceDef();
        while (isStartOfSequence(seq)) {
            // The element is added before its content is parsed, so the section keeps it even when
            // parsing throws.
            DataObject seqObj = section.createElement();
            section.addElement(seqObj);
            updateSequenceStartLocation(seqObj);
            if (seqDef.isNewSequenceStart()) {
                assertNewSequence(seqDef.getStartBlockField());
            }
            if (seqDef.isBlockDelimited()) {
                assertBlockStart(seqDef.getCode());
            }
            // sequenceStarted and sequenceEnded are paired through finally, so an exception inside
            // still ends the sequence. Sequences with neither marker call neither.
            boolean marked = seqDef.isBlockDelimited() || seqDef.isNewSequenceStart();
            if (marked) {
                sequenceStarted(seqDef.getName());
            }
            try {
                parseFormat(seq.getSectionFormat(), seqObj);
                if (seqDef.isBlockDelimited()) {
                    assertBlockEnd(seqDef.getCode());
                }
            } finally {
                if (marked) {
                    sequenceEnded(seqDef.getName());
                }
            }
            updateSequenceEndLocation(seqObj);
            // A sequence that does not repeat gets at most one element.
            if (!seq.isRepeating()) {
                break;
            }
        }
        // A mandatory sequence is checked after the loop, including when no element was made.
        if (!seq.isOptional()) {
            checkMandatorySequence(section);
        }
    }

    /**
     * A sequence starts at its block start, at its start field, or else at the next field when it
     * is one of the sequence's fields up to its first mandatory one.
     */
    private boolean isStartOfSequence(SwiftSequence seq) {
        SwiftSequenceDef seqDef = seq.getSwiftSequenceDef();
        // A block-delimited sequence is decided by its block start alone, even when a new-sequence
        // start is also set. Only when neither is set are the fields scanned.
        if (seqDef.isBlockDelimited()) {
            return isBlockStart(seqDef.getCode());
        }
        if (seqDef.isNewSequenceStart()) {
            return isNewSequenceStart(seqDef.getStartBlockField());
        }
        DataFormat format = seq.getSectionFormat();
        // The scan stops at the first mandatory field or sub-sequence that does not start. For
        // fields [20C optional, 98A mandatory, 22F] with 22F next, the result is false. A matching
        // tag with no enabled option letter also counts as not starting.
        for (int p = 0; p < format.getFieldCount(); p++) {
            DataField fld = format.getField(p);
            if (fld instanceof SwiftSequence) {
                SwiftSequence subSeq = (SwiftSequence) fld;
                if (isStartOfSequence(subSeq)) {
                    return true;
                }
                if (!subSeq.isOptional()) {
                    break;
                }
            } else if (fld instanceof SwiftField) {
                SwiftField swiftField = (SwiftField) fld;
                SwiftFieldInstance instance = swiftField.getSwiftFieldInstance();
                if (textContent.isNextFieldId(Integer.parseInt(instance.getSwiftFieldDef().getTag()))
                        && getNextOption(swiftField.getEnabledOptions()) != null) {
                    return true;
                }
                if (!instance.isOptional()) {
                    break;
                }
            }
        }
        return false;
    }

    private SwiftFieldOptionDef getNextOption(SwiftFieldOptionDef[] options) {
        for (int i = 0; i < options.length; i++) {
            // Options are tried in array order, and the first letter that matches the next field
            // wins.
            if (textContent.isNextFieldOption(getOptionChar(options[i]))) {
                return options[i];
            }
        }
        return null;
    }

    private static char getOptionChar(SwiftFieldOptionDef optionDef) {
        // An empty option is mapped to a space, and that space is the letter matched against the
        // field.
        return optionDef.getOption().equals("") ? ' ' : optionDef.getOption().charAt(0);
    }

    private void parseField(DataObjectSection fieldSection, SwiftField swiftField) throws TransformException {
        SwiftFieldInstance instance = swiftField.getSwiftFieldInstance();
        int tag = Integer.parseInt(instance.getSwiftFieldDef().getTag());
        DataObject genericObj = null;
        // Only fields with this tag are read, and a field that does not repeat leaves after one
        // pass. A repeating generic field shares one element across all its occurrences, while a
        // non-generic field gets a new element for each option read.
        while (textContent.isNextFieldId(tag)) {
            if (instance.isGeneric() && (genericObj == null || !instance.isRepeating())) {
                genericObj = fieldSection.createElement();
                fieldSection.addElement(genericObj);
            }
            SwiftFieldOptionDef optionDef = getNextOption(swiftField.getEnabledOptions());
            if (optionDef == null) {
                // An unknown option letter is reported unless the same tag comes later. In that
                // case a repeating field leaves the loop with the field unread, for a later
                // position to take.
                if (!canFieldTagAppearLater(swiftField)) {
                    illegalFieldOption(fieldSection, textContent.getNextFieldOptionStr(), textContent.getNextFieldTagStr());
                } else if (instance.isRepeating()) {
                    break;
                }
            } else {
                DataObject fieldObj = genericObj;
                if (!instance.isGeneric()) {
                    fieldObj = fieldSection.createElement();
                    fieldSection.addElement(fieldObj);
                }
                parseOption(fieldObj, swiftField, optionDef);
                if (!instance.isGeneric()) {
                    assignValues(fieldObj, optionDef, swiftField.getFormatOptionSubField(true), swiftField, null);
                } else {
                    parseQualifier(fieldSection, genericObj, swiftField);
                }
            }
            if (!instance.isRepeating()) {
                break;
            }
        }
        if (instance.isGeneric()) {
            checkAndRemoveSwiftFieldElement(fieldSection);
        }
        // Occurrences are checked only when checkAndReportMissingField returns true.
        if (checkAndReportMissingField(fieldSection, tag, instance.isOptional())) {
            checkOccurrences(fieldSection, swiftField);
        }
    }

    private void parseOption(DataObject fieldObj, SwiftField swiftField, SwiftFieldOptionDef optionDef)
    throws TransformException {
        // For 77E the format, a tab and the specification are joined and cut before "(Text1)", or
        // else before "(Text)". "F (Text)\tS" gives "F", and a text with neither marker after
        // position 0 gives "". Its results come back in value1 and value2 and are copied into
        // value.
        if (swiftField.getName().equals("77E")) {
            String format = optionDef.getFormat() + "\t" + optionDef.getSpecification();
            String field77EFormat = "";
            if (format.indexOf("(Text1)") > 0) {
                field77EFormat = format.substring(0, format.indexOf("(Text1)")).trim();
            } else if (format.indexOf("(Text)") > 0) {
                field77EFormat = format.substring(0, format.indexOf("(Text)")).trim();
            }
            parseOption77E(fieldObj, field77EFormat);
            value[1] = value1;
            value[2] = value2;
        } else {
            // The second argument is true only when the option has one format. value[1] is copied
            // to value1, so that both branches leave value1 as the first subfield for
            // parseQualifier.
            tokenizer.setContent(textContent.nextField(), !optionDef.hasMultipleFormats(), saveLocationInfo);
            genericSwiftOptionParser.parseOption(fieldObj, optionDef, tokenizer, value);
            value1 = value[1];
        }
        updateSwiftFieldLocation(fieldObj, tokenizer);
    }

    /** The qualifier read into value1 names the qualifier section that takes the values. */
    private void parseQualifier(DataObjectSection fieldSection, DataObject genericObj, SwiftField swiftField)
    throws TransformException {
        // The first qualifier field whose qualifier matches value1 decides the result, and no
        // later one is tried. Its first option that matches the current field's option gets a new
        // element in section u, the qualifier's position. A matching qualifier without a matching
        // option is reported as an illegal option, and no match at all as an illegal qualifier.
        DataFormat fieldFormat = swiftField.getSectionFormat();
        for (int u = 0; u < fieldFormat.getFieldCount(); u++) {
            SwiftQualifierField qualifierField = (SwiftQualifierField) fieldFormat.getField(u);
            String qualifier = qualifierField.getSwiftFieldQualifier().getQualifier();
            if (!isQualifier(value1, qualifier)) {
                continue;
            }
            SwiftFieldOptionDef[] options = qualifierField.getEnabledOptions();
            for (int p = 0; p < options.length; p++) {
                if (textContent.isFieldOption(getOptionChar(options[p]))) {
                    DataObjectSection qualifierSection = genericObj.getSection(u);
                    DataObject qualifierObj = qualifierSection.createElement();
                    qualifierSection.addElement(qualifierObj);
                    assignValues(qualifierObj, options[p], qualifierField.getFormatOptionSubField(true), null,
                                 qualifierField);
                    checkAndReportQualifier(qualifierObj, value1, qualifier);
                    return;
                }
            }
            illegalQualifierOption(fieldSection, textContent.getFieldOptionStr(), value1, textContent.getFieldId());
            return;
        }
        illegalQualifier(fieldSection, value1, textContent.getFieldId());
    }

    /** value[p + 1] goes to the subfield the option names p-th; a qualifier section skips "Qualifier". */
    private void assignValues(DataObject obj, SwiftFieldOptionDef optionDef, SwiftSubField optionSubField,
                              SwiftField swiftField, SwiftQualifierField qualifierField) throws TransformException {
        List fieldNames = optionDef.getFieldNames();
        // Slot p + 1 pairs with name p because the parser fills slots from 1. With names
        // [Qualifier, Date] on a qualifier field, Qualifier is skipped and Date gets value[2].
        for (int p = 0; p < fieldNames.size(); p++) {
            String name = (String) fieldNames.get(p);
            if (qualifierField != null && name.equals("Qualifier")) {
                continue;
            }
            SwiftSubField subField = swiftField != null ? swiftField.getSwiftSubField(name)
                                                        : qualifierField.getSwiftSubField(name);
            // A null value is still passed for a subfield that is not nullable. A nullable
            // subfield with a null value is left unset.
            if (value[p + 1] != null || !subField.isNullable()) {
                assignValue(obj, subField.getName(), value[p + 1], tokenizer);
            }
        }
        // The option letter is stored as a Character, a space for the empty option.
        if (optionSubField != null) {
            obj.setField(optionSubField.getName(), new Character(getOptionChar(optionDef)));
        }
    }

    /**
     * Whether the same tag comes again later among the fields of the format before a sequence,
     * counted from the start of the field's outermost anonymous sequence.
     */
    private static boolean canFieldTagAppearLater(SwiftField swiftField) {
        String thisTag = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag();
        List fields = SwiftFieldsFormat.getFieldList(swiftField.getRootFormat());
        // The scan starts right after the field. When the field sits inside anonymous sequences,
        // it starts instead at the first field of the outermost one that appears in the flat list,
        // so tags earlier in that sequence also count. The field itself is skipped, and the first
        // sequence met gives false.
        int start = fields.indexOf(swiftField) + 1;
        SwiftSequence parentSequence = getRootParentAnonymousSequence(swiftField);
        if (parentSequence != null) {
            DataFormat sectionFormat = parentSequence.getSectionFormat();
            for (int s = 0; s < sectionFormat.getFieldCount(); s++) {
                int index = fields.indexOf(sectionFormat.getField(s));
                if (index != -1) {
                    start = index;
                    break;
                }
            }
        }
        for (int i = start; i < fields.size(); i++) {
            DataField fld = (DataField) fields.get(i);
            if (fld == swiftField) {
                continue;
            }
            if (fld instanceof SwiftField
                    && ((SwiftField) fld).getSwiftFieldInstance().getSwiftFieldDef().getTag().equals(thisTag)) {
                return true;
            }
            if (fld instanceof SwiftSequence) {
                return false;
            }
        }
        return false;
    }

    private static SwiftSequence getRootParentAnonymousSequence(DataField dataField) {
        // Climbs while the parent section is an anonymous sequence and returns the highest one, or
        // null when the direct parent is not one. The parent section must be a SwiftSequence or
        // null for the cast to hold.
        SwiftSequence swiftSequence = (SwiftSequence) dataField.getParentFormat().getParentSection();
        if (swiftSequence != null && swiftSequence.getSwiftSequenceDef().isAnonymousSequence()) {
            SwiftSequence parentSeq = getRootParentAnonymousSequence(swiftSequence);
            return parentSeq != null ? parentSeq : swiftSequence;
        }
        return null;
    }

    /**
     * The occurrences of a field: of each qualifier of a generic field, or else of a mandatory
     * field that repeats. Qualifiers marked as alternatives to the next are checked as one group.
     */
    private void checkOccurrences(DataObjectSection fieldSection, SwiftField swiftField) throws SwiftException {
        SwiftFieldInstance instance = swiftField.getSwiftFieldInstance();
        if (!instance.isGeneric()) {
            // Only a non-generic field that is mandatory and repeating is checked here.
            if (instance.isRepeating() && !instance.isOptional()) {
                fieldValidator.checkNonGenericFieldExists(fieldSection, instance.isOptional(), instance.isRepeating());
            }
            return;
        }
        DataFormat format = swiftField.getSectionFormat();
        int next;
        for (int u = 0; u < format.getFieldCount(); u = next) {
            SwiftQualifierField top = (SwiftQualifierField) format.getField(u);
            next = u + 1;
            // A group runs on while the previous qualifier has isNextFieldOR set. With qualifiers
            // 0, 1 and 2 where 0 and 1 are flagged, the group is {0, 1, 2} and next becomes 3.
            while (next < format.getFieldCount() && ((SwiftQualifierField) format.getField(next - 1)).isNextFieldOR()) {
                next++;
            }
            SwiftFieldQualifierDef qualifierDef = top.getSwiftFieldQualifier();
            // A group takes its mandatory and repeating flags from its first member only.
            boolean mandatory = qualifierDef.isMandatory();
            boolean repeating = qualifierDef.isRepeating();
            if (next > u + 1) {
                int[] group = new int[next - u];
                for (int i = u; i < next; i++) {
                    group[i - u] = i;
                }
                if (mandatory) {
                    if (repeating) {
                        fieldValidator.checkOneRepeatingQualifierExists(fieldSection, group);
                    } else {
                        fieldValidator.checkOneQualifierExists(fieldSection, group);
                    }
                } else if (repeating) {
                    fieldValidator.checkZeroOrOneRepeatingQualifierExists(fieldSection, group);
                } else {
                    fieldValidator.checkZeroOrOneQualifierExists(fieldSection, group);
                }
            } else if (top.isEnabled()) {
                if (mandatory) {
                    if (repeating) {
                        fieldValidator.checkRepeatingQualifierExists(fieldSection, u);
                    } else {
                        fieldValidator.checkQualifierExists(fieldSection, u);
                    }
                } else if (!repeating) {
                    fieldValidator.checkZeroOrOneQualifierExists(fieldSection, u);
                }
            }
        }
    }
}
