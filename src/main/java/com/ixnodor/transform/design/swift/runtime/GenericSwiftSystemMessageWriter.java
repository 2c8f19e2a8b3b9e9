/*
 * Writes a data object back out as SWIFT system message text, mirroring the parser's walk over the
 * same design-time format. writeData0 brackets the whole walk with startText and endText.
 * writeSequenceObject then handles each field definition by its position: groups are wrapped in
 * startSystemGroup/endSystemGroup around their elements, tagged sections emit one system field per
 * element, and tagged fields emit one field when their value is present. Before each field is
 * written, its values are loaded into the inherited value array. Rendering is then done by the
 * first parsing format of the option whose mandatory-field rules the array satisfies.
 */
package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriter;
import com.ixnodor.transform.runtime.swift.SwiftMessageWriterImpl;
import com.ixnodor.transform.runtime.swift.SwiftOutputWriter;

import java.util.List;

public class GenericSwiftSystemMessageWriter extends SwiftOutputWriter {

    private SwiftFieldsFormat swiftFieldsFormat;
    private SwiftHeaderTrailerType headerTrailerType;

    public GenericSwiftSystemMessageWriter(SwiftFieldsFormat swiftFieldsFormat, SwiftHeaderTrailerType headerTrailerType) {
        super(null);
        this.swiftFieldsFormat = swiftFieldsFormat;
        this.headerTrailerType = headerTrailerType;
    }

    /**
     * The runtime message type is looked up by the name of the design-time message type, as the
     * parser does.
     */
    public SwiftMessageWriter createSwiftMessageWriter() {
        SwiftMessageType type = swiftFieldsFormat.getSwiftMessageType();
        return new SwiftMessageWriterImpl(headerTrailerType, com.ixnodor.transform.runtime.swift.SwiftMessageType
                .valueOf(type.getName()));
    }

    /**
     * An exception while writing is logged and passed on to the caller. endText is called in
     * either case.
     */
    protected Object writeData0(DataObject obj, TransformContext cxt) throws TransformException {
        // startText must run before any field is written. The finally block makes sure endText
        // also runs when writing fails. In that case the text it returns is discarded and the
        // exception propagates.
        Object text;
        startText();
        try {
            writeSequenceObject(obj, swiftFieldsFormat.getDataFormat());
        } catch (TransformException e) {
            getLogger().error("Error writing data", e);
            throw e;
        } catch (RuntimeException e) {
            getLogger().error("Error writing data", e);
            throw e;
        } finally {
            text = endText();
        }
        return text;
    }

    /**
     * Index i selects both the field definition and the object's field or section, the same
     * positional alignment the parser relies on. Definitions of other types produce no output.
     */
    private void writeSequenceObject(DataObject obj, DataFormat dataFormat) throws TransformException {
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
            DataField field = dataFormat.getField(i);
            if (field instanceof SwiftSystemGroup) {
                SwiftSystemGroup swiftSequence = (SwiftSystemGroup) field;
                writeSequence(obj.getSection(i), swiftSequence, i);
            } else if (field instanceof SystemMessageTaggedSection) {
                SystemMessageTaggedSection swiftField = (SystemMessageTaggedSection) field;
                writeSwiftField(obj, swiftField, i);
            } else if (field instanceof SystemMessageTaggedField) {
                SystemMessageTaggedField swiftField = (SystemMessageTaggedField) field;
                writeSwiftField(obj, swiftField, i);
            }

        }
    }

    /**
     * A null field is skipped if optional and reported through missingSystemField if mandatory. A
     * non-null field is placed in value[1] before rendering.
     */
    private void writeSwiftField(DataObject obj, SystemMessageTaggedField swiftField, int index) throws SwiftException {
        if (!obj.isNull(index)) {
            SystemFieldDef systemFieldDef = swiftField.getSystemFieldDef();
            String tag = systemFieldDef.getTag();
            startSystemField(tag);
            int varIndex = 1;
            // String-typed fields are passed through as they are; other types go through
            // toStringValue.
            if (swiftField.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
                value[varIndex] = (String) obj.getField(index);
            } else {
                value[varIndex] = toStringValue(obj.getField(index));
            }
            writeFieldOption(obj, swiftField, systemFieldDef, null);
            endSystemField();
        } else if (!swiftField.isOptional()) {
            missingSystemField(swiftField.getName(), swiftField.getTag());
        }

    }

    private void writeSwiftField(DataObject parentObj, SystemMessageTaggedSection swiftField, int index)
            throws TransformException {
        // The section's constraints are asserted before anything is written for it.
        DataObjectSection swiftFieldSec = parentObj.getSection(index);
        assertConstraints(swiftFieldSec);
        swiftField.getSystemFieldDef();
        writeSwiftSection(swiftFieldSec, swiftField);

    }

    /**
     * Writes one system field per element, each opened with the section's tag. An empty section
     * writes nothing here.
     */
    private void writeSwiftSection(DataObjectSection swiftFieldSec, SystemMessageTaggedSection swiftField)
            throws SwiftException {
        if (swiftFieldSec.getElementCount() > 0) {
            for (int i = 0; i < swiftFieldSec.getElementCount(); i++) {
                DataObject fieldElm = swiftFieldSec.getElement(i);

                SystemFieldDef optionDef = swiftField.getSystemFieldDef();
                startSystemField(optionDef.getTag());
                // Fills value[1..n] from the element by name, using the same index scheme the
                // parser uses when reading.
                populateValueArrayForOption(optionDef, fieldElm);
                writeFieldOption(fieldElm, swiftField, optionDef, null);
                endSystemField();

            }
        }

    }

    private void writeFieldOption(DataObject fieldElm, SystemMessageField swiftField, SwiftFieldOptionDef optionDef,
            String qualifier) throws SwiftException {
        generateWriteOption(fieldElm, swiftField, optionDef);
    }

    /**
     * Tries the option's parsing formats in list order and stops at the first one that writes. If
     * none qualifies, the field gets no content between its start and end.
     */
    void generateWriteOption(DataObject fieldElm, SystemMessageField swiftField, SwiftFieldOptionDef optionDef)
            throws SwiftException {

        List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
        for (int k = 0; k < swiftParsingFormatList.size(); k++) {
            SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(k);
            if (generateWriteOption(fieldElm, swiftParsingFormat, optionDef, swiftField)) {
                break;
            }
        }
    }

    /**
     * A positive entry in the mandatory list requires that value slot to be set, and a negative
     * entry requires slot -index to be empty. For example, the list [1, -3] accepts only when
     * value[1] is non-null and value[3] is null. Otherwise the method returns false so the caller
     * tries the next format.
     */
    boolean generateWriteOption(DataObject swiftFieldElm, SwiftParsingFormat swiftParsingFormat,
            SwiftFieldOptionDef optionDef, SystemMessageField swiftField) throws SwiftException {
        GenericSwiftHelper.OptionFormatData optionFormatData = GenericSwiftHelper.getOptionFormatData(optionDef,
                swiftParsingFormat);
        IntList mandatoryFields = optionFormatData.getMandatoryFieldsList();
        for (int i = 0; i < mandatoryFields.size(); i++) {
            int index = mandatoryFields.getValue(i);
            if (index < 0) {
                if (value[-index] != null) {
                    return false;
                }
            } else if (value[index] == null) {
                return false;
            }
        }

        FieldFormat format = optionFormatData.getFieldFormats();
        int valueIndex = optionFormatData.getRootFieldIndex();
        CompoundFormatSpec spec = format.getCompoundFormatSpec();
        GenericSwiftWriter.generateFormatWriter(swiftFieldElm, spec, spec, valueIndex, "", fieldWriter, value);
        return true;
    }

    /**
     * Slot p+1 receives the p-th named field, converted by toStringValue.
     */
    private void populateValueArrayForOption(SwiftFieldOptionDef optionDef, DataObject fieldElm) {
        List fieldNameList = GenericSwiftHelper.getOptionData(optionDef).getFieldNameList();
        for (int p = 0; p < fieldNameList.size(); p++) {
            String fldName = (String) fieldNameList.get(p);
            int varIndex = p + 1;
            value[varIndex] = toStringValue(fieldElm.getField(fldName));
        }
    }

    /**
     * Constraints are checked before the group is opened. endSystemGroup runs in finally, so the
     * group is closed even when an element fails. A SwiftException is tagged with the group's name
     * before it propagates.
     */
    private void writeSequence(DataObjectSection sequenceSec, SwiftSystemGroup swiftSequence, int index)
            throws TransformException {
        assertConstraints(sequenceSec);

        try {
            startSystemGroup(sequenceSec.getName());
            for (int i = 0; i < sequenceSec.getElementCount(); i++) {
                DataObject sequenceElm = sequenceSec.getElement(i);
                writeSequenceObject(sequenceElm, swiftSequence.getSectionFormat());
            }
        } catch (SwiftException e) {
            e.setSequenceName(sequenceSec.getName());
            throw e;
        } finally {
            endSystemGroup();
        }
    }

}
