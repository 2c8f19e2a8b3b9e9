/*
 * Holds the field layout of a SWIFT message format: a data section that allows nested sections,
 * plus a header and a trailer that are filled by a reader. That reader is chosen by the message
 * type and the header/trailer type. The customizable and modifiable flags live in fields and are
 * copied into the data format's property map, while the header/trailer type lives only in that map
 * as a string. Validation, normalization, dictionary updates and field listing all walk the data
 * section recursively, descending into SwiftSequence or SwiftSystemGroup sections. After
 * deserialization the flags are copied into the map again, and the header and trailer are loaded
 * if both are empty.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.serial.xml.HeaderTrailerReader;
import com.ixnodor.transform.design.swift.serial.xml.SwiftHeaderTrailerXML;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class SwiftFieldsFormat extends FieldsFormat {

    /**
     * Stored inverted so that a fresh format with the default false counts as modifiable. The
     * setters also write both flags into the data format's properties, and readObject repeats
     * that.
     */
    boolean customizable, nonmodifiable;

    /**
     * Inverted like nonmodifiable, so the default false means validation is enabled.
     */
    private boolean validationDisabled;

    /**
     * Defaults to User. getSwiftMessageType also turns a null back into User, and
     * updateFromDictionary does nothing while the type is User.
     */
    private SwiftMessageType swiftMessageType = SwiftMessageType.User;

    /**
     * A plain stored value; unlike the two flags it is not copied into the data format's
     * properties.
     */
    int maxLength;

    SwiftTypeOptions swiftTypeOptions = new SwiftTypeOptions();

    public static final String ALLOW_SWIFT_FORMAT_CUSTOMIZATION = "ALLOW_SWIFT_FORMAT_CUSTOMIZATION";

    public static final String DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION = "DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION";

    public static final String HEADER_AND_TRAILER_TYPE = "HEADER_AND_TRAILER_TYPE";

    private static final long serialVersionUID = 6196152049987351225L;

    public SwiftFieldsFormat(String name) {
        super(name);
        getDataFormat().setSectionSupported(true);
    }

    /**
     * Overrides the base hook so that the record data format is a SwiftDataFormat named Data.
     */
    protected DataFormat createRecordDataFormat() {
        return new SwiftDataFormat("Data");
    }


    public void setName(String name) {
        super.setName(name);
    }

    public SwiftTypeOptions getSwiftTypeOptions() {
        return swiftTypeOptions;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    public boolean isModifiable() {
        return !nonmodifiable;
    }

    public void setCustomizable(boolean customizable) {
        this.customizable = customizable;
        // Stores Boolean.TRUE or Boolean.FALSE under ALLOW_SWIFT_FORMAT_CUSTOMIZATION, so the flag
        // can also be read from the data format's properties.
        getDataFormat().getProperties().put(ALLOW_SWIFT_FORMAT_CUSTOMIZATION, customizable ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setModifiable(boolean modifiable) {
        nonmodifiable = !modifiable;
        // The property holds the negated value: setModifiable(false) stores TRUE under
        // DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION.
        getDataFormat().getProperties().put(DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION, nonmodifiable ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setHeaderAndTrailerType(SwiftHeaderTrailerType headerAndTrailerType) {
        // Stores the type's name string, which getHeaderAndTrailerType parses back with valueOf; a
        // null argument fails here on getName.
        getDataFormat().getProperties().put(HEADER_AND_TRAILER_TYPE, headerAndTrailerType.getName());
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHeaderAndTrailerType(String headerAndTrailerType) {
        log.debug("Setting HeaderAndTrailerType to " + headerAndTrailerType);
        // The string is stored unchecked and is only parsed when getHeaderAndTrailerType is
        // called.
        getDataFormat().getProperties().put(HEADER_AND_TRAILER_TYPE, headerAndTrailerType);
    }

    public SwiftMessageType getSwiftMessageType() {
        // A null field is replaced by User and kept, so callers never receive null.
        if (swiftMessageType == null) {
            swiftMessageType = SwiftMessageType.User;
        }
        return swiftMessageType;
    }

    public void setSwiftMessageType(SwiftMessageType swiftMessageType) {
        // A null argument is reported through logassert; getSwiftMessageType also guards against a
        // null field.
        logassert(swiftMessageType != null, "SwiftMessageType cannot be null");
        this.swiftMessageType = swiftMessageType;
    }

    public SwiftHeaderTrailerType getHeaderAndTrailerType() {
        // Reads the type from the data format's properties rather than from a field, so it
        // reflects whichever setter last stored a value.
        String type = (String) getDataFormat().getProperties().get(HEADER_AND_TRAILER_TYPE);
        SwiftHeaderTrailerType swiftHeaderTrailerType;
        if (type == null) {
            // Defaults to the SWIFT output header when no type is set.
            swiftHeaderTrailerType = SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER;
        } else {
            // The name "SWIFT_HEADER" (SwiftHeaderTrailerType.SWIFT_HEADER_OLD) is read as the
            // output header, the same as having no value. A stored "SWIFT_INPUT_HEADER" instead
            // goes through valueOf and yields SWIFT_INPUT_HEADER.
            if (type.equals("SWIFT_HEADER")) {
                swiftHeaderTrailerType = SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER;
            } else {
                swiftHeaderTrailerType = SwiftHeaderTrailerType.valueOf(type);
            }
        }
        return swiftHeaderTrailerType;
    }

    public boolean isInputHeader() {
        // Both tests resolve the type afresh from the properties, so SWIFT_INPUT_OUTPUT_HEADER
        // makes isInputHeader and isOutputHeader both return false.
        return getHeaderAndTrailerType().equals(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER);
    }

    public boolean isOutputHeader() {
        return getHeaderAndTrailerType().equals(SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER);
    }

    /**
     * Adds two placement checks after the base validation: a top-level SwiftCopyOfFields must be
     * the last field, and none may appear inside any sequence.
     */
    public void validate(ValidationMessageListener listener) {
        super.validate(listener);
        DataFormat dataFormat = getDataFormat();
        int fieldCount = dataFormat.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            DataField dataField = dataFormat.getField(i);
            if (dataField instanceof SwiftSequence) {
                // copy-of-fields is not allowed inside a sequence
                checkCopyOfFieldsOccurrence((SwiftSequence) dataField, listener);
            }
            // With four top-level fields, a copy-of-fields at index 2 reports SWT112, while one at
            // index 3 (fieldCount - 1) passes.
            if (dataField instanceof SwiftCopyOfFields && (i < (fieldCount - 1))) {
                listener.validationErrorFormatted("SWT112", dataField.getName(), dataField, "");
            }
        }
    }

    /**
     * Walks the sequence's section and every nested sequence depth first, reporting SWT113 once
     * for each SwiftCopyOfFields found at any depth.
     */
    private void checkCopyOfFieldsOccurrence(SwiftSequence seq, ValidationMessageListener listener) {
        DataFormat dataFormat = seq.getSectionFormat();
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {

            DataField dataField = dataFormat.getField(i);
            if (dataField instanceof SwiftSequence) {
                checkCopyOfFieldsOccurrence((SwiftSequence) dataField, listener);
            }
            if (dataField instanceof SwiftCopyOfFields) {
                listener.validationErrorFormatted("SWT113", dataField.getName(), dataField, "");
            }
        }
    }

    private boolean validateTag(String tagName) {
        if (tagName.length() != 3) return false;


        return false;
    }

    private void readObject(ObjectInputStream oos) throws IOException, ClassNotFoundException {
        // The User type is set before the stored fields are read, and a stored value replaces it.
        setSwiftMessageType(SwiftMessageType.User);
        oos.defaultReadObject();
        // Re-applies the restored flags through their setters so the data format's property
        // entries agree with the fields.
        setCustomizable(customizable);
        setModifiable(!nonmodifiable);

        try {
            // Loads the header and trailer only if both came back empty. readObject may only throw
            // IOException or ClassNotFoundException, so a SwiftException is wrapped together with
            // its message.
            initializeHeaderTrailer();
        } catch (SwiftException e) {
            throw new IOException("Error reading swift header. " + e.getMessage());
        }
    }

    public void initializeHeaderTrailer() throws SwiftException {
        initializeHeaderTrailer(false);
    }

    /**
     * Sets this format as parent of the header, trailer and data formats on every call. It then
     * rereads the header and trailer only when forced or when both are empty; a header with 2
     * fields and an empty trailer, not forced, is left unchanged.
     */
    public void initializeHeaderTrailer(boolean force) throws SwiftException {
        DataFormat header = getHeaderFormat();
        DataFormat trailer = getTrailerFormat();
        DataFormat data = getDataFormat();
        header.setParent(this);
        trailer.setParent(this);
        data.setParent(this);

        SwiftHeaderTrailerType headerAndTrailerType = getHeaderAndTrailerType();
        SwiftMessageType swiftMessageType = getSwiftMessageType();
        SwiftHeaderTrailerXML swiftHeaderTrailerXML = new SwiftHeaderTrailerXML();
        SerializationContext cxt = null;
        // The header and trailer are (re)read only when forced or when both are still empty
        if (force || ((header.getFieldCount() == 0) && (trailer.getFieldCount() == 0))) {
            // Clearing first stops a forced reload from appending to fields that are already
            // present.
            header.removeAllFields();
            trailer.removeAllFields();
            readHeaderTrailer(header, trailer, headerAndTrailerType, swiftMessageType, swiftHeaderTrailerXML, cxt);
        }
    }

    private void readHeaderTrailer(DataFormat header, DataFormat trailer, SwiftHeaderTrailerType headerAndTrailerType,
            SwiftMessageType swiftMessageType, SwiftHeaderTrailerXML swiftHeaderTrailerXML, SerializationContext cxt)
            throws SwiftException {
        // The reader depends on the message type and the header/trailer type, so changing either
        // and then calling initializeHeaderTrailer(true) rebuilds both parts.
        HeaderTrailerReader reader = SwiftHeaderTrailerXML.createReader(swiftMessageType, headerAndTrailerType);
        reader.readHeaderTrailer(header, trailer, cxt);
    }

    public void diff(IDesignElement with, DiffMessageListener listener) {
        super.diff(with, listener);
        // The argument is cast, so with must be a SwiftFieldsFormat; beyond the base diff, only
        // the header/trailer types are compared.
        SwiftFieldsFormat other = (SwiftFieldsFormat) with;
        // Diff options.
        DiffHelper.diffObject(getHeaderAndTrailerType(), other.getHeaderAndTrailerType(), "Format Option", "Format Option",
                "HEADER_TRAILER_TYPE", listener, false);
    }

    /**
     * Returns a flat, ordered list of SwiftField entries and sequence markers from the given
     * format and all nested sequences.
     */
    public static List getFieldList(DataFormat root) {
        List list = new ArrayList();
        getFieldList(root, list);
        return list;
    }


    /**
     * Appends depth first in field order, and a sequence adds an entry of its own only when
     * flagged. A block-delimited sequence holding fields A and B yields seq, A, B, seq; if it is
     * also a new sequence start, seq appears twice before A.
     */
    public static void getFieldList(DataFormat df, List fields) {
        for (int i = 0; i < df.getFieldCount(); i++) {
            DataField fld = df.getField(i);
            if (fld instanceof SwiftField) {
                fields.add(fld);
            }

            if (fld instanceof SwiftSequence) {
                SwiftSequence seq = (SwiftSequence) fld;
                if (seq.getSwiftSequenceDef().isBlockDelimited()) {
                    fields.add(seq); // Add to seq start
                }

                // if it is new sequence then add it to fields list and mark it has
                // new sequence start
                if (seq.getSwiftSequenceDef().isNewSequenceStart()) {
                    fields.add(seq);
                }

                getFieldList(seq.getSectionFormat(), fields);

                if (seq.getSwiftSequenceDef().isBlockDelimited()) {
                    // Add SEQ END marker
                    fields.add(seq);
                }

            }

        }
    }

    public boolean isValidationEnabled() {
        return !validationDisabled;
    }

    public void setValidationEnabled(boolean validationEnabled) {
        this.validationDisabled = !validationEnabled;
    }
    /**
     * Clears the validations of every SwiftField definition in the data format, including those
     * inside sequences.
     */
    public void removeAllValidations() {
        removeAllValidations(getDataFormat());
    }

    private void removeAllValidations(DataFormat df) {
        for (int i = 0; i < df.getFieldCount(); i++) {
            DataField fld = df.getField(i);
            // Only SwiftField entries are cleared; sequences are descended into, and other field
            // kinds are skipped.
            if (fld instanceof SwiftField) {
                SwiftField swiftField = (SwiftField) fld;
                swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations().removeAllValidations();
            } else if (fld instanceof SwiftSequence) {
                SwiftSequence swiftSequence = (SwiftSequence) fld;
                removeAllValidations(swiftSequence.getSectionFormat());
            }
        }
    }

    /**
     * Normalizes all Swift fields, including those nested in sequences.
     */
    public void normalize() {
        normalize(getDataFormat());
    }

    private void normalize(DataFormat dataFormat) {
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
            DataField fld = dataFormat.getField(i);
            // Only SwiftField entries are normalized; sequences are descended into, and any other
            // field type is skipped.
            if (fld instanceof SwiftField) {
                SwiftField swiftField = (SwiftField) fld;
                swiftField.normalize();
            } else if (fld instanceof SwiftSequence) {
                SwiftSequence swiftSequence = (SwiftSequence) fld;
                normalize(swiftSequence.getSectionFormat());
            }
        }

    }
    /**
     * updates the system fields from the dictionary
     */
    public void updateFromDictionary() throws Exception {
        // System fields are refreshed only for non-User message types; a User format is left
        // unchanged.
        if (this.getSwiftMessageType() != SwiftMessageType.User) {
            updateFromDictionary(getDataFormat());
        }
    }

    /**
     * Recurses into SwiftSystemGroup sections and replaces each SystemMessageField's definition
     * with the dictionary entry that has the same tag; other fields are skipped.
     */
    void updateFromDictionary(DataFormat root) throws Exception {
        SwiftSystemFieldManager swiftSystemFieldManager = SwiftSystemFieldManager.getSwiftFieldManager();
        for (int i = 0; i < root.getFieldCount(); i++) {
            DataField dataField = root.getField(i);
            if (dataField instanceof SwiftSystemGroup) {
                SwiftSystemGroup swiftSystemGroup = (SwiftSystemGroup) dataField;
                updateFromDictionary(swiftSystemGroup.getSectionFormat());
            } else if (dataField instanceof SystemMessageField) {
                SystemMessageField systemMessageField = (SystemMessageField) dataField;
                // The name and description are saved before the definition is replaced and
                // restored afterwards, so the field keeps them whatever the new definition holds.
                String oldName = systemMessageField.getName();
                String oldDesc = systemMessageField.getDescription();
                SystemFieldDef systemFieldDef = systemMessageField.getSystemFieldDef();
                SystemFieldDef dicFieldDef = swiftSystemFieldManager.getFieldDef(systemFieldDef.getTag());
                // When the dictionary lacks the tag, the field's own definition is set back on it
                // and an error is logged instead of failing.
                if (dicFieldDef == null)  {
                    dicFieldDef = systemFieldDef; // All tags should be in dictionary.
                    log.error("Missing tag "+systemFieldDef.getTag() + " in dictionary");
                }
                systemMessageField.setSystemFieldDef(dicFieldDef);
                DataField fld = (DataField) systemMessageField;
                fld.setName(oldName);
                fld.setDescription(oldDesc);
            }
        }
    }


}
