/*
 * Parses the text block of a SWIFT system message into a data object by walking the design-time
 * format and matching its definitions against the tagged fields in the content. parseTextBlock
 * creates the root object and hands it to parseSequence, which looks at each field definition in
 * turn: single tagged fields, repeating tagged sections, and groups, which recurse. For each
 * matched field, the tokenizer is set to that field's text and the shared option parser fills the
 * inherited value array. The parsed values are then copied into the object by name. A group is
 * entered only when peekSequence sees one of its fields next, so content is never consumed
 * speculatively.
 */
package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageParser;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftParser;
import com.ixnodor.transform.runtime.swift.SystemMessageSwiftInputParser;

import java.util.List;

public class GenericSwiftSystemMessageParser extends SystemMessageSwiftInputParser {

    private SwiftFieldsFormat swiftFieldsFormat;
    private SwiftHeaderTrailerType headerTrailerType;
    /**
     * Shared by every field parsed by this instance; parseOption leaves its results in the
     * inherited value array, which setSystemField and setSystemSection then read.
     */
    GenericSwiftOptionParser genericSwiftOptionParser = new GenericSwiftOptionParser();

    public GenericSwiftSystemMessageParser(AbstractServiceElement serviceElement, SwiftFieldsFormat swiftFieldsFormat,
            SwiftHeaderTrailerType headerTrailerType) {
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

    /**
     * The runtime message type is looked up by the name of the design-time message type, so the
     * two must use matching names.
     */
    public SwiftMessageParser createSwiftMessageParser() {
        return new SwiftParser(headerTrailerType, SwiftMessageType.valueOf(swiftFieldsFormat.getSwiftMessageType()
                .getName()));
    }

    /**
     * Builds the root object from the format, fills it from the content, and then checks for
     * field-end problems only after every definition has been tried.
     */
    protected DataObject parseTextBlock() throws TransformException {
        SimpleGenericDataObject dataObj = FormatManager.createDataObject(swiftFieldsFormat);
        try {
            DataFormat dataFormat = swiftFieldsFormat.getDataFormat();
            parseSequence(dataFormat, dataObj);
            checkAndReportFieldEndProblems();
            return dataObj;
        } catch (SwiftException e) {
            updateExceptionInfo(e);
            e.setContextProperty("Error-Phase", "Input");
            e.setContextProperty("Error-Type", "Parsing");
            throw e;
        }
    }

    /**
     * Index i selects both the field definition and the object's section, so the object's sections
     * must line up with the format's field positions. Tagged fields and sections are parsed only
     * while content remains. Groups are always attempted, because they do their own look-ahead.
     * Definitions of any other type are skipped.
     */
    private void parseSequence(DataFormat dataFormat, DataObject dataObj) throws TransformException {
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
            DataField fld = dataFormat.getField(i);
            if (fld instanceof SystemMessageTaggedField) {
                SystemMessageTaggedField systemMessageTaggedField = (SystemMessageTaggedField) fld;
                if (hasNextField()) {
                    parseField(systemMessageTaggedField, dataObj);
                }
            } else if (fld instanceof SystemMessageTaggedSection) {
                SystemMessageTaggedSection systemMessageTaggedSection = (SystemMessageTaggedSection) fld;
                if (hasNextField()) {
                    parseField(systemMessageTaggedSection, dataObj.getSection(i));
                }
            } else if (fld instanceof SwiftSystemGroup) {
                SwiftSystemGroup swiftSystemGroup = (SwiftSystemGroup) fld;
                parseSequence(swiftSystemGroup, dataObj.getSection(i));
            }

        }

    }

    private boolean hasNextField() {
        return textContent.hasNextField();
    }

    /**
     * A field whose tag is next is consumed and assigned. A missing mandatory field is reported
     * through missingSystemField, while a missing optional field leaves the object untouched.
     */
    private void parseField(SystemMessageTaggedField systemMessageTaggedField, DataObject parentObj)
            throws TransformException, FieldParsingException {

        if (textContent.isNextField(systemMessageTaggedField.getTag())) {
            tokenizer.setContent(textContent.nextField(), true, saveLocationInfo);
            SystemFieldDef optionDef = systemMessageTaggedField.getSystemFieldDef();
            // After parseOption, value[1] holds the parsed value that setSystemField stores under
            // the field's name.
            genericSwiftOptionParser.parseOption(parentObj, optionDef, tokenizer, value);
            setSystemField(parentObj, systemMessageTaggedField, optionDef);

        } else if (!systemMessageTaggedField.isOptional()) {
            missingSystemField(systemMessageTaggedField.getName(), systemMessageTaggedField.getTag());
        }

    }

    /**
     * Consumes consecutive fields with the section's tag, adding one element for each. For
     * example, three fields tagged alike in a row give three elements when the section repeats.
     * When it does not repeat, only the first is taken and the other two remain for later
     * definitions. Constraints are checked even when no element was added.
     */
    private void parseField(SystemMessageTaggedSection systemMessageTaggedSection, DataObjectSection taggedSection)
            throws TransformException, FieldParsingException {
        while (textContent.isNextField(systemMessageTaggedSection.getTag())) {
            tokenizer.setContent(textContent.nextField(), true, saveLocationInfo);
            // The element is created and attached to the section before its values are parsed into
            // it.
            DataObject fieldElm = taggedSection.createElement();
            taggedSection.addElement(fieldElm);
            SystemFieldDef optionDef = systemMessageTaggedSection.getSystemFieldDef();
            genericSwiftOptionParser.parseOption(fieldElm, optionDef, tokenizer, value);
            // Copies value[1..n] into the element under the names from the option's field name
            // list.
            setSystemSection(fieldElm, systemMessageTaggedSection, systemMessageTaggedSection.getSystemFieldDef());
            if (!systemMessageTaggedSection.isRepeating())
                break;
        }
        taggedSection.assertConstraints();

    }

    /**
     * Adds one element per detected occurrence of the group, stopping after the first when the
     * group does not repeat. The section's constraints are then checked, including when no
     * occurrence was found.
     */
    private void parseSequence(SwiftSystemGroup swiftSystemGroup, DataObjectSection section) throws TransformException {
        while (parseSequenceSingle(swiftSystemGroup, section)) {
            if (!swiftSystemGroup.isRepeating())
                break;
        }
        section.assertConstraints();
    }

    /**
     * Handle a single sequence.
     */
    private boolean parseSequenceSingle(SwiftSystemGroup swiftSequence, DataObjectSection section)
            throws TransformException {
        // Returns true only when an element was created and parsed, which is what keeps the repeat
        // loop in parseSequence going.
        if (isStartOfSequence(swiftSequence)) {
            DataObject seqObj = section.createElement();
            section.addElement(seqObj);
            // Recurses into the general parseSequence with the group's own format, so nested
            // groups and tagged fields inside it are handled the same way.
            parseSequence(swiftSequence.getSectionFormat(), seqObj);
            return true;

        } else {
            return false;
        }
    }

    public boolean isStartOfSequence(SwiftSystemGroup swiftSequence) {
        if (peekSequence(swiftSequence)) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Looks ahead without consuming content. It scans the group's fields in order and answers true
     * at the first field whose tag is next, or at the first nested group that starts. It answers
     * false at the first mandatory field or group that is absent. For example, with fields
     * [optional A, mandatory B, C], next tag C gives false (stopped at B), and next tag B gives
     * true.
     */
    private boolean peekSequence(SwiftSystemGroup seq) {
        DataFormat format = seq.getSectionFormat();
        for (int p = 0; p < format.getFieldCount(); p++) {
            DataField fld = format.getField(p);
            if (fld instanceof SwiftSystemGroup) {
                SwiftSystemGroup subSeq = (SwiftSystemGroup) fld;
                if (peekSequence(subSeq)) {
                    // a nested sequence starts here, so this sequence starts too
                    return true;

                } else if (!subSeq.isOptional()) {
                    return false;
                }

            } else if (fld instanceof SystemMessageField) {
                SystemMessageField swiftField = (SystemMessageField) fld;
                SystemFieldDef systemFieldDef = swiftField.getSystemFieldDef();
                if (textContent.isNextField(systemFieldDef.getTag())) {
                    return true;
                } else if (!swiftField.isOptional()) {
                    return false;
                }
            }
        }
        // no field of the sequence is next in the content
        return false;
    }

    /**
     * Value slot p+1 goes to the p-th name, since the option parser's values start at index 1.
     * With names [x, y], x gets value[1] and y gets value[2].
     */
    private void setSystemSection(DataObject fieldElm, SystemMessageTaggedSection swiftField,
            SwiftFieldOptionDef swiftFieldOptionDef) throws TransformException {
        List fieldNameList = GenericSwiftHelper.getOptionData(swiftFieldOptionDef).getFieldNameList();
        for (int p = 0; p < fieldNameList.size(); p++) {
            String fldName = (String) fieldNameList.get(p);
            int varIndex = p + 1;
            assignValueToSubField(fldName, fieldElm, value[varIndex]);
        }
    }

    /**
     * A single tagged field is stored whole under the tagged field's own name, taken from
     * value[1].
     */
    private void setSystemField(DataObject parentObj, SystemMessageTaggedField systemMessageTaggedField,
            SystemFieldDef optionDef) throws TransformException {

        String fldName = systemMessageTaggedField.getName();
        assignValueToSubField(fldName, parentObj, value[1]);

    }

    void assignValueToSubField(String name, DataObject obj, String value) throws TransformException {
        assignValue(obj, name, value, tokenizer);
    }

    /**
     * Combines the separately parsed header, text and trailer objects into one external object.
     */
    public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {
        return createExternalObjectBase(header, data, trailer);
    }

}
