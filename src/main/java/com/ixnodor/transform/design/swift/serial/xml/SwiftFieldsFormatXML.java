/*
 * Converts a SWIFT fields format to and from XML text. writeNode writes the format's flags, the
 * UseBigDecimal type option, the target namespace and then the data fields; read puts the same
 * values back onto an existing format and rebuilds its data fields. On both sides, writeDataFormat
 * and readDataFormat pick a writer or reader for each field by its runtime class or by its tag
 * name, and sequences and system groups recurse through their own Fields element. Reading keeps
 * state in swiftTypeOptions, which read sets before any field is read, so every definition built
 * afterwards gets the format's options. The field definition and system field definition writers
 * and readers are public and can be used on their own.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.CommentXML;
import com.ixnodor.transform.design.serial.xml.FieldsFormatXML;
import com.ixnodor.transform.design.swift.CopyOfFieldsDef;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.util.ListUtil;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML serialization of a SwiftFieldsFormat, of the SWIFT field dictionaries (SwiftField.xml,
 * SwiftSystemField.xml) and of the field lists that the table views copy and paste.
 * 
 * The header and trailer are not written: they are rebuilt from the header-trailer type when the
 * format's header and trailer are initialized. That type belongs to whoever holds the format (the
 * external message, or the runtime loader that picks the input or output header), so it is not
 * written here either. The data fields are written one element per kind
 * (SwiftField, SwiftSequence, CopyOfFields, SwiftSystemGroup, SystemField); any other field takes
 * the generic field layout.
 */
public class SwiftFieldsFormatXML extends FieldsFormatXML {

    /**
     * Root element name. read uses it only in its error message when handed a null element; it
     * never compares it with the element's tag.
     */
    public static final String SWIFT_FIELDS_TAG = "SwiftFields";

    /**
     * readDataFormat matches these names to choose a reader, so each must equal what the writer
     * for that kind emits, or fields of that kind are silently skipped on read.
     */
    static final String SWIFT_FIELD_TAG = "SwiftField";
    static final String SWIFT_SEQUENCE_TAG = "SwiftSequence";
    static final String COPY_OF_FIELDS_TAG = "CopyOfFields";
    static final String SYSTEM_GROUP_TAG = "SwiftSystemGroup";
    static final String SYSTEM_FIELD_TAG = "SystemField";
    /**
     * Element nested in SwiftFieldInstance that holds the field definition. When it is absent, the
     * instance is read with a null definition.
     */
    static final String FIELD_DEF_TAG = "SwiftFieldDef";
    /**
     * Element that must be present inside every SystemField element, or readSystemField throws.
     */
    static final String SYSTEM_FIELD_DEF_TAG = "SwiftSystemFieldDef";
    static final String FIELD_INSTANCE_TAG = "SwiftFieldInstance";

    /**
     * When false, the SWIFT type options stored with a format are not read and the format keeps
     * its own.
     */
    boolean readOptions = true;

    /**
     * The type options of the format being read, given to every field definition read.
     */
    SwiftTypeOptions swiftTypeOptions = SwiftTypeOptions.DEFAULT;

    /**
     * Writes and reads the validation list inside each SwiftFieldDef element; one instance serves
     * every definition this object handles.
     */
    SwiftFieldValidationXML validationXML = new SwiftFieldValidationXML();

    public String getRootTag() {
        return SWIFT_FIELDS_TAG;
    }

    /**
     * Set this before calling read. It only governs the UseBigDecimal element; the other format
     * flags are always read.
     */
    public void setReadOptions(boolean readOptions) {
        this.readOptions = readOptions;
    }

    // -------------------------------------------------------------------------------------------
    // Fields format
    // -------------------------------------------------------------------------------------------

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        // Any element other than a SwiftFieldsFormat throws ClassCastException here.
        SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat) elm;
        StringBuffer toRet = new StringBuffer();
        toRet.append(startTag(SWIFT_FIELDS_TAG));
        // The message type is stored by its name. read turns it back with
        // SwiftMessageType.valueOf, so the written name must be one that valueOf accepts.
        toRet.append(tagValue("SwiftMessageType", fieldsFormat.getSwiftMessageType().getName()));
        toRet.append(tagValue("Customizable", fieldsFormat.isCustomizable()));
        toRet.append(tagValue("Modifiable", fieldsFormat.isModifiable()));
        toRet.append(tagValue("ValidationEnabled", fieldsFormat.isValidationEnabled()));
        toRet.append(tagValue("MaxLength", fieldsFormat.getMaxLength()));
        // UseBigDecimal is the only type option stored. Any other option the format holds is not
        // written.
        toRet.append(tagValue("UseBigDecimal", fieldsFormat.getSwiftTypeOptions().isUseBigDecimal()));
        writeTargetNamespace(fieldsFormat.getXMLTargetNamespace(), toRet);
        // The DataFields wrapper is always written, even for a format with no fields, because read
        // throws when it is missing.
        toRet.append(startTag(DATA_FIELDS_TAG));
        writeDataFormat(fieldsFormat.getDataFormat(), toRet, cxt);
        toRet.append(endTag(DATA_FIELDS_TAG));
        toRet.append(endTag(SWIFT_FIELDS_TAG));
        return toRet;
    }

    /**
     * Replaces the data fields of the format. The header and trailer are left to
     * SwiftFieldsFormat.initializeHeaderTrailer, which the caller runs once the format is read.
     */
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
        // A null element is how a caller reports a missing root, so it is turned into a
        // SerialException instead of failing on the first lookup.
        if (nd == null) {
            throw new SerialException("Error in xml: '" + SWIFT_FIELDS_TAG + "' tag not found");
        }
        SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat) designElement;
        String messageType = getSingleChildElementValue(nd, "SwiftMessageType");
        // A missing SwiftMessageType element keeps the format's current type rather than clearing
        // it.
        if (messageType != null) {
            fieldsFormat.setSwiftMessageType(SwiftMessageType.valueOf(messageType));
        }
        // Defaults when an element is absent: not customizable, modifiable, validation enabled,
        // and MaxLength 0.
        fieldsFormat.setCustomizable(getSingleChildElementBooleanValue(nd, "Customizable", false));
        fieldsFormat.setModifiable(getSingleChildElementBooleanValue(nd, "Modifiable", true));
        fieldsFormat.setValidationEnabled(getSingleChildElementBooleanValue(nd, "ValidationEnabled", true));
        fieldsFormat.setMaxLength(getSingleChildElementIntValue(nd, "MaxLength", 0));
        // With readOptions false, the format's own UseBigDecimal setting is kept and the stored
        // one is ignored.
        if (readOptions) {
            fieldsFormat.getSwiftTypeOptions().setUseBigDecimal(getSingleChildElementBooleanValue(nd, "UseBigDecimal", false));
        }
        fieldsFormat.setXMLTargetNamespace(readTargetNamespace(nd));

        // This must come before readDataFormat. The field readers pass this object to every
        // SwiftField and option definition they build, so those definitions receive the format's
        // options, including the UseBigDecimal value set just above.
        swiftTypeOptions = fieldsFormat.getSwiftTypeOptions();
        DataFormat dataFormat = fieldsFormat.getDataFormat();
        // The existing fields are removed before the DataFields check. A document without
        // DataFields therefore throws and leaves the format with no data fields.
        dataFormat.removeAllFields();
        Element dataFieldsElm = getSingleChildElement(nd, DATA_FIELDS_TAG);
        if (dataFieldsElm == null) {
            throw new SerialException("Error in xml: '" + DATA_FIELDS_TAG + "' tag not found");
        }
        readDataFormat(dataFormat, dataFieldsElm, cxt);
    }

    // -------------------------------------------------------------------------------------------
    // Data fields
    // -------------------------------------------------------------------------------------------

    public void writeDataFormat(DataFormat format, StringBuffer toRet, SerializationContext cxt) {
        // A null format writes nothing, so a section whose format is null ends up with an empty
        // Fields element.
        if (format == null) {
            return;
        }
        // The SWIFT kinds are tested before DataFieldSection. If one of them is also a
        // DataFieldSection, it still gets its own element rather than the generic section layout.
        for (int i = 0; i < format.getFieldCount(); i++) {
            DataField fld = format.getField(i);
            if (fld instanceof SwiftField) {
                writeSwiftField((SwiftField) fld, toRet);
            } else if (fld instanceof SwiftSequence) {
                writeSwiftSequence((SwiftSequence) fld, toRet, cxt);
            } else if (fld instanceof SwiftCopyOfFields) {
                writeCopyOfFields((SwiftCopyOfFields) fld, toRet);
            } else if (fld instanceof SwiftSystemGroup) {
                writeSystemGroup((SwiftSystemGroup) fld, toRet, cxt);
            } else if (fld instanceof SystemMessageField) {
                writeSystemField((SystemMessageField) fld, toRet);
            } else if (fld instanceof DataFieldSection) {
                writeDataFieldSection((DataFieldSection) fld, toRet, cxt);
            } else {
                writeField(fld, toRet, cxt);
            }
        }
    }

    /**
     * Reads the child elements in document order, so the fields keep their order whatever their
     * kind.
     */
    public void readDataFormat(DataFormat dataFmt, Element fieldsElm, SerializationContext cxt) throws SerialException {
        if (dataFmt == null || fieldsElm == null) {
            return;
        }
        // Only element children are visited, so whitespace and comments between fields have no
        // effect.
        NodeList children = getChildElements(fieldsElm);
        for (int i = 0; i < children.getLength(); i++) {
            Element elm = (Element) children.item(i);
            String tag = elm.getTagName();
            // Each branch builds one field and appends it. A tag matching none of the branches is
            // skipped without error.
            if (tag.equals(SWIFT_FIELD_TAG)) {
                dataFmt.addField(readSwiftField(elm));
            } else if (tag.equals(SWIFT_SEQUENCE_TAG)) {
                dataFmt.addField(readSwiftSequence(elm, cxt));
            } else if (tag.equals(COPY_OF_FIELDS_TAG)) {
                dataFmt.addField(readCopyOfFields(elm));
            } else if (tag.equals(SYSTEM_GROUP_TAG)) {
                dataFmt.addField(readSystemGroup(elm, cxt));
            } else if (tag.equals(SYSTEM_FIELD_TAG)) {
                dataFmt.addField(readSystemField(elm));
            } else if (tag.equals(FIELD_TAG)) {
                readField(dataFmt, elm, cxt);
            }
        }
    }

    /**
     * These are the leading elements shared by every kind except CopyOfFields. The name is always
     * written; the description, detailed name and alias are left out when empty, and the comment
     * comes last.
     */
    private void writeBasicProperties(DataField fld, StringBuffer toRet) {
        toRet.append(tagValue(NAME_TAG, fld.getName()));
        // Enabled is written only when false, which matches the default of true used by
        // readBasicProperties.
        if (!fld.isEnabled()) {
            toRet.append(tagValue(ENABLED_TAG, false));
        }
        toRet.append(tagCDATAValueIgnoreEmpty("description", fld.getDescription()));
        toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", fld.getDetailedName()));
        if (fld.getAliasName() != null && fld.getAliasName().length() > 0) {
            toRet.append(tagValue(ALIAS_NAME_TAG, fld.getAliasName()));
        }
        CommentXML.writeComment(this, fld.getComment(), toRet);
    }

    /**
     * The name is set by the caller when the field is created; this sets what follows it.
     */
    private void readBasicProperties(DataField fld, Element elm) {
        // A missing Enabled element means enabled, the counterpart of writing it only when false.
        fld.setEnabled(getSingleChildElementBooleanValue(elm, ENABLED_TAG, true));
        String description = getSingleChildElementValue(elm, "description");
        // Missing description and detailed-name elements leave whatever the constructor set,
        // rather than clearing it.
        if (description != null) {
            fld.setDescription(description);
        }
        String detailedName = getSingleChildElementValue(elm, "detailed-name");
        if (detailedName != null) {
            fld.setDetailedName(detailedName);
        }
        String aliasName = getSingleChildElementValue(elm, ALIAS_NAME_TAG);
        // An empty alias is ignored, the same as a missing one, which mirrors the writer leaving
        // empty aliases out.
        if (aliasName != null && aliasName.length() > 0) {
            fld.setAliasName(aliasName);
        }
        fld.setComment(CommentXML.readComment(this, elm));
    }

    // SwiftField ---------------------------------------------------------------------------------

    private void writeSwiftField(SwiftField field, StringBuffer toRet) {
        toRet.append(startTag(SWIFT_FIELD_TAG));
        writeBasicProperties(field, toRet);
        // The instance is written before the disabled options because readSwiftField needs it
        // first: the instance decides whether the options belong to qualifiers or to the field.
        SwiftFieldInstance instance = field.getSwiftFieldInstance();
        writeSwiftFieldInstance(instance, toRet);
        // For a generic field, disabled options live on each qualifier field of its section
        // format. One DisabledOptions element is written per qualifier that has any, carrying the
        // qualifier's name. A non-generic field writes at most one element.
        if (instance.isGeneric()) {
            DataFormat qualifierFormat = field.getSectionFormat();
            for (int i = 0; i < qualifierFormat.getFieldCount(); i++) {
                // Every field in a generic field's section format must be a SwiftQualifierField,
                // or this cast throws ClassCastException.
                SwiftQualifierField qualifierField = (SwiftQualifierField) qualifierFormat.getField(i);
                String[] disabled = qualifierField.getDisabledOptions();
                if (disabled.length > 0) {
                    // The option names are joined as CSV, and the Qualifier attribute lets the
                    // reader route them back to the qualifier field with that name.
                    toRet.append(tagValueWithAttrib("DisabledOptions", ListUtil.toCSV(Arrays.asList(disabled)),
                            "Qualifier", qualifierField.getName()));
                }
            }
        } else {
            String[] disabled = field.getDisabledOptions();
            if (disabled.length > 0) {
                toRet.append(tagValue("DisabledOptions", ListUtil.toCSV(Arrays.asList(disabled))));
            }
        }
        toRet.append(endTag(SWIFT_FIELD_TAG));
    }

    private SwiftField readSwiftField(Element elm) throws SerialException {
        // The name may be null when the element is missing; it then reaches the constructor and
        // setName unchanged.
        String name = getSingleChildElementValue(elm, NAME_TAG);
        Element instanceElm = getSingleChildElement(elm, FIELD_INSTANCE_TAG);
        // A SwiftField cannot be built without its instance, so a missing instance element stops
        // the whole read.
        if (instanceElm == null) {
            throw new SerialException("Error in xml: '" + FIELD_INSTANCE_TAG + "' tag not found for field " + name);
        }
        SwiftFieldInstance instance = readSwiftFieldInstance(instanceElm);
        // The constructor takes the instance and the type options that read stored, so those
        // options must already be set.
        SwiftField field = new SwiftField(name, instance, swiftTypeOptions);
        // The field takes its name from the instance; the stored name wins.
        field.setName(name);
        // This runs after setName so that the basic properties are set on the final field.
        readBasicProperties(field, elm);
        // Each DisabledOptions element is parsed from CSV. For a generic field, the Qualifier
        // attribute picks the qualifier field by name, and a name that finds no
        // SwiftQualifierField is skipped. For a non-generic field, each element replaces the
        // previous one, so the last one wins.
        NodeList disabledElms = getChildElementsByTagName(elm, "DisabledOptions");
        for (int i = 0; i < disabledElms.getLength(); i++) {
            Element disabledElm = (Element) disabledElms.item(i);
            String[] disabled = toArray(ListUtil.fromCSV(getElementText(disabledElm), true));
            if (instance.isGeneric()) {
                DataField qualifierField = field.getSectionFormat().getField(disabledElm.getAttribute("Qualifier"), false);
                if (qualifierField instanceof SwiftQualifierField) {
                    ((SwiftQualifierField) qualifierField).setDisabledOptions(disabled);
                }
            } else {
                field.setDisabledOptions(disabled);
            }
        }
        return field;
    }

    private void writeSwiftFieldInstance(SwiftFieldInstance instance, StringBuffer toRet) {
        toRet.append(startTag(FIELD_INSTANCE_TAG));
        SwiftFieldDef fieldDef = instance.getSwiftFieldDef();
        // The definition is optional; without it, readSwiftFieldInstance builds the instance with
        // a null definition.
        if (fieldDef != null) {
            writeSwiftFieldDef(fieldDef, toRet);
        }
        toRet.append(tagValueIgnoreEmpty("PreferredSuffix", instance.getPreferredSuffix()));
        toRet.append(tagCDATAValueIgnoreEmpty("Definition", instance.getDefinition()));
        toRet.append(tagCDATAValueIgnoreEmpty("UsageRules", instance.getUsageRules()));
        // The non-generic options are always written, even when empty, with Mandatory and
        // Repeating carried as attributes.
        SwiftFieldQualifierDef options = instance.getNonGenericFieldOptions();
        toRet.append(tagValueWithAttrib("Options", options.getOptionsString(), new String[] { "Mandatory",
                String.valueOf(options.isMandatory()), "Repeating", String.valueOf(options.isRepeating()) }));
        // Each qualifier becomes one element: its name, presence, repeat flag and options are
        // attributes, and its description is an optional child.
        for (int i = 0; i < instance.getQualifierCount(); i++) {
            SwiftFieldQualifierDef qualifierDef = instance.getQualifier(i);
            toRet.append(startTagWithAttr("Qualifier", new String[] { "Name", qualifierDef.getQualifier(), "Presence",
                    qualifierDef.getPresence(), "Repeating", String.valueOf(qualifierDef.isRepeating()), "Options",
                    qualifierDef.getOptionsString() }));
            toRet.append(tagCDATAValueIgnoreEmpty("Description", qualifierDef.getDescription()));
            toRet.append(endTag("Qualifier"));
        }
        toRet.append(endTag(FIELD_INSTANCE_TAG));
    }

    private SwiftFieldInstance readSwiftFieldInstance(Element elm) {
        Element fieldDefElm = getSingleChildElement(elm, FIELD_DEF_TAG);
        // The definition is read with the shared swiftTypeOptions, so read must have set them
        // first.
        SwiftFieldDef fieldDef = fieldDefElm == null ? null : readSwiftFieldDef(fieldDefElm, swiftTypeOptions);
        SwiftFieldInstance instance = new SwiftFieldInstance(fieldDef);
        instance.setPreferredSuffix(getSingleChildElementValue(elm, "PreferredSuffix"));
        instance.setDefinition(getSingleChildElementValue(elm, "Definition"));
        instance.setUsageRules(getSingleChildElementValue(elm, "UsageRules"));
        Element optionsElm = getSingleChildElement(elm, "Options");
        // When the Options element is missing, the instance keeps the options its constructor gave
        // it.
        if (optionsElm != null) {
            SwiftFieldQualifierDef options = instance.getNonGenericFieldOptions();
            options.setOptions(SwiftFieldQualifierDef.toOptionList(getElementText(optionsElm)));
            // getAttribute returns an empty string for a missing attribute, and Boolean.valueOf
            // turns that into false, so absent Mandatory and Repeating flags read as false.
            options.setMandatory(Boolean.valueOf(optionsElm.getAttribute("Mandatory")).booleanValue());
            options.setRepeating(Boolean.valueOf(optionsElm.getAttribute("Repeating")).booleanValue());
        }
        NodeList qualifierElms = getChildElementsByTagName(elm, "Qualifier");
        for (int i = 0; i < qualifierElms.getLength(); i++) {
            Element qualifierElm = (Element) qualifierElms.item(i);
            // addQualifier takes presence before name, which is the reverse of the attribute order
            // the writer uses; missing attributes arrive as empty strings.
            instance.addQualifier(qualifierElm.getAttribute("Presence"), qualifierElm.getAttribute("Name"),
                    SwiftFieldQualifierDef.toOptionList(qualifierElm.getAttribute("Options")),
                    getSingleChildElementValue(qualifierElm, "Description"),
                    Boolean.valueOf(qualifierElm.getAttribute("Repeating")).booleanValue());
        }
        return instance;
    }

    // Field definitions ---------------------------------------------------------------------------

    /**
     * Writes the definition in the layout of SwiftField.xml.
     */
    public void writeSwiftFieldDef(SwiftFieldDef fieldDef, StringBuffer toRet) {
        // The definition is keyed by its tag in the Name attribute. The Generic element is always
        // written because the reader's default for it is true.
        toRet.append(startTagWithAttr(FIELD_DEF_TAG, "Name", fieldDef.getTag()));
        toRet.append(tagValue("Generic", fieldDef.isGeneric()));
        toRet.append(tagCDATAValueIgnoreEmpty("Description", fieldDef.getDescription()));
        for (int i = 0; i < fieldDef.getOptionCount(); i++) {
            SwiftFieldOptionDef optionDef = fieldDef.getOption(i);
            toRet.append(startTagWithAttr("Option", "Name", optionDef.getOption()));
            // Format and Specification are always written. The reader still turns a missing one
            // into an empty string.
            toRet.append(tagCDATAValue("Format", optionDef.getFormat()));
            toRet.append(tagCDATAValue("Specification", optionDef.getSpecification()));
            toRet.append(tagCDATAValueIgnoreEmpty("Description", optionDef.getDescription()));
            toRet.append(endTag("Option"));
        }
        // The validations come after the options and are closed inside the same element, which is
        // where readSwiftFieldDef looks for them.
        validationXML.writeValidations(fieldDef.getValidations(), toRet);
        toRet.append(endTag(FIELD_DEF_TAG));
    }

    /**
     * A definition without a Generic element counts as generic; the text "null" in Description
     * means no description. Every option gets the given type options.
     */
    public SwiftFieldDef readSwiftFieldDef(Element fieldDefElm, SwiftTypeOptions typeOptions) {
        // A missing Name attribute gives the definition an empty tag rather than null.
        SwiftFieldDef fieldDef = new SwiftFieldDef(fieldDefElm.getAttribute("Name"));
        // A definition with no Generic element is read as generic.
        fieldDef.setGeneric(getSingleChildElementBooleanValue(fieldDefElm, "Generic", true));
        fieldDef.setDescription(nullIfNullText(getSingleChildElementValue(fieldDefElm, "Description")));
        NodeList optionElms = getChildElementsByTagName(fieldDefElm, "Option");
        for (int i = 0; i < optionElms.getLength(); i++) {
            Element optionElm = (Element) optionElms.item(i);
            String format = getSingleChildElementValue(optionElm, "Format");
            String specification = getSingleChildElementValue(optionElm, "Specification");
            // A missing Format or Specification becomes an empty string, so option definitions
            // never receive null for them.
            SwiftFieldOptionDef optionDef = new SwiftFieldOptionDef(optionElm.getAttribute("Name"),
                    format == null ? "" : format, specification == null ? "" : specification,
                    nullIfNullText(getSingleChildElementValue(optionElm, "Description")));
            // Every option gets the same type options object that the caller passed in.
            optionDef.setSwiftTypeOptions(typeOptions);
            fieldDef.addOption(optionDef);
        }
        // The validations are read into the list the definition already holds, not into a new
        // list.
        validationXML.readValidations(fieldDef.getValidations(), fieldDefElm);
        return fieldDef;
    }

    /**
     * Only the exact text "null" maps to null. "NULL", an empty string and a missing value
     * (already null) are returned unchanged.
     */
    private static String nullIfNullText(String value) {
        return value != null && value.equals("null") ? null : value;
    }

    /**
     * Writes the definition in the layout of SwiftSystemField.xml.
     */
    public void writeSystemFieldDef(SystemFieldDef fieldDef, StringBuffer toRet) {
        // The system definition carries both a name and a tag as attributes. The reader takes both
        // back with getAttribute, so a missing one comes back empty.
        toRet.append(startTagWithAttr(SYSTEM_FIELD_DEF_TAG, "Name", fieldDef.getName(), "Tag", fieldDef.getTag()));
        toRet.append(tagCDATAValue("Format", fieldDef.getFormat()));
        toRet.append(tagCDATAValue("Specification", fieldDef.getSpecification()));
        toRet.append(tagCDATAValueIgnoreEmpty("Description", fieldDef.getDescription()));
        toRet.append(tagCDATAValueIgnoreEmpty("AdditionalFormat", fieldDef.getAdditionalFormat()));
        // The list is raw, so each entry is cast to SystemFieldDef.Validation; an entry of any
        // other type throws ClassCastException.
        List validations = fieldDef.getValidations();
        for (int i = 0; i < validations.size(); i++) {
            SystemFieldDef.Validation validation = (SystemFieldDef.Validation) validations.get(i);
            // The SubField attribute is left out when empty. readSwiftSystemFieldDef maps an
            // absent attribute back to a null sub-field.
            toRet.append(startTagWithAttrIgnoreEmpty("Validation", new String[] { "SubField", validation.getSubFieldName() }));
            toRet.append(tagCDATAValueIgnoreEmpty("ErrorCode", validation.getErrorCode()));
            toRet.append(tagCDATAValueIgnoreEmpty("ActionMessage", validation.getActionMessage()));
            toRet.append(tagCDATAValueIgnoreEmpty("Formula", validation.getFormula()));
            toRet.append(endTag("Validation"));
        }
        toRet.append(endTag(SYSTEM_FIELD_DEF_TAG));
    }

    public SystemFieldDef readSwiftSystemFieldDef(Element fieldDefElm) {
        // As with option definitions, a missing Format or Specification becomes an empty string
        // before it reaches the constructor.
        String format = getSingleChildElementValue(fieldDefElm, "Format");
        String specification = getSingleChildElementValue(fieldDefElm, "Specification");
        SystemFieldDef fieldDef = new SystemFieldDef(fieldDefElm.getAttribute("Name"), fieldDefElm.getAttribute("Tag"),
                format == null ? "" : format, specification == null ? "" : specification);
        // Only the description gets the "null" text check; the additional format is taken as
        // written.
        fieldDef.setDescription(nullIfNullText(getSingleChildElementValue(fieldDefElm, "Description")));
        fieldDef.setAdditionalFormat(getSingleChildElementValue(fieldDefElm, "AdditionalFormat"));
        NodeList validationElms = getChildElementsByTagName(fieldDefElm, "Validation");
        for (int i = 0; i < validationElms.getLength(); i++) {
            Element validationElm = (Element) validationElms.item(i);
            String subField = validationElm.getAttribute("SubField");
            // getAttribute returns an empty string when SubField is absent, so the length test
            // turns that into a null sub-field name.
            SystemFieldDef.Validation validation = new SystemFieldDef.Validation(subField.length() == 0 ? null : subField);
            validation.setErrorCode(getSingleChildElementValue(validationElm, "ErrorCode"));
            validation.setActionMessage(getSingleChildElementValue(validationElm, "ActionMessage"));
            validation.setFormula(getSingleChildElementValue(validationElm, "Formula"));
            fieldDef.addValidation(validation);
        }
        return fieldDef;
    }

    // Sequences, groups, copy of fields and system fields ----------------------------------------

    private void writeSwiftSequence(SwiftSequence sequence, StringBuffer toRet, SerializationContext cxt) {
        // The sequence's settings come from its definition, while the name, enabled flag and
        // comment come from the sequence through writeBasicProperties.
        SwiftSequenceDef def = sequence.getSwiftSequenceDef();
        toRet.append(startTag(SWIFT_SEQUENCE_TAG));
        writeBasicProperties(sequence, toRet);
        // Code is left out when empty. The flags and the four block settings are always written.
        toRet.append(tagCDATAValueIgnoreEmpty("Code", def.getCode()));
        toRet.append(tagValue("Repeating", def.isRepeating()));
        toRet.append(tagValue("Optional", def.isOptional()));
        toRet.append(tagValue("BlockDelimited", def.isBlockDelimited()));
        toRet.append(tagValue("NewSequenceStart", def.isNewSequenceStart()));
        toRet.append(tagValue("StartBlockField", def.getStartBlockField()));
        toRet.append(tagValue("EndBlockField", def.getEndBlockField()));
        toRet.append(tagValue("StartFieldFormat", def.getStartFieldFormat()));
        toRet.append(tagValue("EndFieldFormat", def.getEndFieldFormat()));
        // The nested fields go inside their own Fields element and use the same dispatch as the
        // top level, so sequences can nest sequences and groups.
        toRet.append(startTag(FIELDS_TAG));
        writeDataFormat(sequence.getSectionFormat(), toRet, cxt);
        toRet.append(endTag(FIELDS_TAG));
        toRet.append(endTag(SWIFT_SEQUENCE_TAG));
    }

    private SwiftSequence readSwiftSequence(Element elm, SerializationContext cxt) throws SerialException {
        // The name and description are set on the definition before the sequence is built from it.
        // readBasicProperties then sets the rest on the sequence itself.
        SwiftSequenceDef def = new SwiftSequenceDef();
        def.setName(getSingleChildElementValue(elm, NAME_TAG));
        def.setDescription(getSingleChildElementValue(elm, "description"));
        def.setCode(getSingleChildElementValue(elm, "Code"));
        // A missing flag reads as false for all four flags.
        def.setRepeating(getSingleChildElementBooleanValue(elm, "Repeating", false));
        def.setOptional(getSingleChildElementBooleanValue(elm, "Optional", false));
        def.setBlockDelimited(getSingleChildElementBooleanValue(elm, "BlockDelimited", false));
        def.setNewSequenceStart(getSingleChildElementBooleanValue(elm, "NewSequenceStart", false));
        // The definition's current values are passed as fallbacks, so a missing block element
        // keeps the default the new definition started with.
        def.setStartBlockField(getSingleChildElementValue(elm, "StartBlockField", def.getStartBlockField()));
        def.setEndBlockField(getSingleChildElementValue(elm, "EndBlockField", def.getEndBlockField()));
        def.setStartFieldFormat(getSingleChildElementValue(elm, "StartFieldFormat", def.getStartFieldFormat()));
        def.setEndFieldFormat(getSingleChildElementValue(elm, "EndFieldFormat", def.getEndFieldFormat()));
        SwiftSequence sequence = new SwiftSequence(def);
        readBasicProperties(sequence, elm);
        // A missing Fields element gives readDataFormat a null element, which it returns from at
        // once, leaving the sequence with no fields.
        readDataFormat(sequence.getSectionFormat(), getSingleChildElement(elm, FIELDS_TAG), cxt);
        return sequence;
    }

    /**
     * A copy of fields stores only a name, a description and Mandatory. Its enabled flag, alias
     * and comment are not written or read.
     */
    private void writeCopyOfFields(SwiftCopyOfFields copyOfFields, StringBuffer toRet) {
        CopyOfFieldsDef def = copyOfFields.getCopyOfFieldsDef();
        toRet.append(startTag(COPY_OF_FIELDS_TAG));
        toRet.append(tagValue(NAME_TAG, def.getName()));
        toRet.append(tagCDATAValueIgnoreEmpty("description", def.getDescription()));
        toRet.append(tagValue("Mandatory", def.isMandatory()));
        toRet.append(endTag(COPY_OF_FIELDS_TAG));
    }

    private SwiftCopyOfFields readCopyOfFields(Element elm) {
        CopyOfFieldsDef def = new CopyOfFieldsDef();
        def.setName(getSingleChildElementValue(elm, NAME_TAG));
        def.setDescription(getSingleChildElementValue(elm, "description"));
        // A missing Mandatory element reads as false.
        def.setMandatory(getSingleChildElementBooleanValue(elm, "Mandatory", false));
        return new SwiftCopyOfFields(def);
    }

    private void writeSystemGroup(SwiftSystemGroup group, StringBuffer toRet, SerializationContext cxt) {
        toRet.append(startTag(SYSTEM_GROUP_TAG));
        writeBasicProperties(group, toRet);
        // Both occurrence bounds are always written. The reader's default of 1 applies only to
        // hand-written XML.
        toRet.append(tagValue(MIN_OCCURS_TAG, group.getMinOccurs()));
        toRet.append(tagValue(MAX_OCCURS_TAG, group.getMaxOccurs()));
        toRet.append(startTag(FIELDS_TAG));
        writeDataFormat(group.getSectionFormat(), toRet, cxt);
        toRet.append(endTag(FIELDS_TAG));
        toRet.append(endTag(SYSTEM_GROUP_TAG));
    }

    private SwiftSystemGroup readSystemGroup(Element elm, SerializationContext cxt) throws SerialException {
        // The group is built with its stored name, so readBasicProperties does not need to set it.
        SwiftSystemGroup group = new SwiftSystemGroup(getSingleChildElementValue(elm, NAME_TAG));
        readBasicProperties(group, elm);
        // A missing bound reads as 1, so such a group occurs exactly once.
        group.setMinOccurs(getSingleChildElementIntValue(elm, MIN_OCCURS_TAG, 1));
        group.setMaxOccurs(getSingleChildElementIntValue(elm, MAX_OCCURS_TAG, 1));
        // The group's nested fields are read recursively; a missing Fields element leaves the
        // group empty.
        readDataFormat(group.getSectionFormat(), getSingleChildElement(elm, FIELDS_TAG), cxt);
        return group;
    }

    /**
     * A tagged section is marked with Section true and keeps its occurrence bounds; a plain
     * tagged field keeps whether it is optional.
     */
    private void writeSystemField(SystemMessageField systemField, StringBuffer toRet) {
        // Every SystemMessageField passed here must also be a DataField, or this cast throws
        // ClassCastException.
        DataField fld = (DataField) systemField;
        toRet.append(startTag(SYSTEM_FIELD_TAG));
        writeBasicProperties(fld, toRet);
        // The full system definition is embedded in each field, so a field can be rebuilt without
        // looking up a shared dictionary.
        writeSystemFieldDef(systemField.getSystemFieldDef(), toRet);
        if (fld instanceof SystemMessageTaggedSection) {
            toRet.append(tagValue("Section", true));
            toRet.append(tagValue(MIN_OCCURS_TAG, fld.getMinOccurs()));
            toRet.append(tagValue(MAX_OCCURS_TAG, fld.getMaxOccurs()));
        } else {
            toRet.append(tagValue("Optional", fld.isOptional()));
        }
        toRet.append(endTag(SYSTEM_FIELD_TAG));
    }

    private DataField readSystemField(Element elm) throws SerialException {
        // A system field cannot be built without its definition, so a missing definition element
        // stops the read.
        Element defElm = getSingleChildElement(elm, SYSTEM_FIELD_DEF_TAG);
        if (defElm == null) {
            throw new SerialException("Error in xml: '" + SYSTEM_FIELD_DEF_TAG + "' tag not found");
        }
        SystemFieldDef fieldDef = readSwiftSystemFieldDef(defElm);
        DataField fld;
        // Section chooses the class: true builds a tagged section with occurrence bounds that
        // default to 1, and false or a missing element builds a tagged field whose Optional flag
        // defaults to false.
        if (getSingleChildElementBooleanValue(elm, "Section", false)) {
            SystemMessageTaggedSection section = new SystemMessageTaggedSection(fieldDef);
            section.setMinOccurs(getSingleChildElementIntValue(elm, MIN_OCCURS_TAG, 1));
            section.setMaxOccurs(getSingleChildElementIntValue(elm, MAX_OCCURS_TAG, 1));
            fld = section;
        } else {
            fld = new SystemMessageTaggedField(fieldDef);
            fld.setOptional(getSingleChildElementBooleanValue(elm, "Optional", false));
        }
        // A stored name replaces the one the constructor set; when none is stored, the
        // constructor's name is kept.
        String name = getSingleChildElementValue(elm, NAME_TAG);
        if (name != null) {
            fld.setName(name);
        }
        // The basic properties are read last so they apply to whichever class was chosen above.
        readBasicProperties(fld, elm);
        return fld;
    }

    /**
     * An empty list gives a zero-length array, which the writers treat as no disabled options.
     */
    private static String[] toArray(List list) {
        return (String[]) list.toArray(new String[list.size()]);
    }
}
