/*
 * Generates an XML Schema, as text, for a SWIFT MT message laid out by a SwiftFieldsFormat, and
 * supports writing only. writeNode opens the xs:schema element with its namespace and abstract
 * base types. startMTXMLDocument then walks the message's data format: writeDataFormat visits
 * fields and sequences in order, writeSwiftSequence recurses into nested formats one level deeper,
 * and the field, qualifier and option writers turn sub field format specs into simple or complex
 * types. All of this text passes through one BufferManager per writeNode call. Its type and option
 * register stops a named type from being written twice, and its buffers are copied out in list
 * order before the closing tag is appended.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.IFieldsFormatXML;
import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.SubFieldDef;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Serializer whose only output is schema text; the DOM-based read hook has an empty body.
 */
public class SwiftFieldsFormatMTXML extends IFieldsFormatXML {

    public SwiftFieldsFormatMTXML() {
    }

    /**
     * Returns false, and readDataFormat has an empty body, so this class can produce a schema but
     * never builds a format from one.
     */
    public boolean isImportSupported() {
        return false;
    }

    /**
     * Names the same element that startMTXML opens and endMTXML closes.
     */
    @Override
    public String getRootTag() {
        return "xs:schema";
    }

    /**
     * Builds the whole schema in one pass: header and base types first, then the Document and
     * message types, then the closing tag. The element must be a SwiftFieldsFormat whose parent is
     * an ExternalMessage; otherwise one of the casts throws ClassCastException.
     */
    public StringBuffer writeNode(IDesignElement elm, boolean writeHeaderTrailer,
            SerializationContext cxt) {
        StringBuffer toRet = new StringBuffer();

        SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) elm;

        // Order matters here: startMTXMLDocument appends its buffers to the same StringBuffer, so
        // it must run after the opening tag and before endMTXML.
        startMTXML(swiftFieldsFormat, toRet);
        startMTXMLDocument(swiftFieldsFormat, toRet, cxt);

        endMTXML(swiftFieldsFormat, toRet);
        return toRet;
    }

    /**
     * Convenience overload that passes true for writeHeaderTrailer.
     */
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        return writeNode(elm, true, cxt);
    }

    /**
     * Writes the xs:schema start tag with the XML Schema and appinfo prefixes. One namespace
     * serves as both default and target, so unprefixed type references resolve to types defined in
     * this same schema. It then declares the single root element Document and ten abstract base
     * types.
     */
    void startMTXML(SwiftFieldsFormat swiftFieldsFormat, StringBuffer toRet) {
        ExternalMessage externalMessage = (ExternalMessage) swiftFieldsFormat
                .getParent();
        String name = externalMessage.getStandardName();

        // Namespace is built from the part of the name after "MT" and the part of the version after "SRG "
        String formatName = StringUtils.rightStr(name, "MT");
        String version = StringUtils.rightStr(externalMessage.getStandardVersion(), "SRG ");

        // Example: standard name MT101 yields formatName 101, so the namespace starts
        // urn:swift:xsd:fin.101. and ends with the version text that follows "SRG ".
        String ns = "urn:swift:xsd:fin." + formatName + "." + version;
        String mtXMLRootName = "Document";

        toRet
                .append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:info=\"urn:swift:xsd:appInfo\"")
                .append(" xmlns=\"").append(ns).append("\"").append(" targetNamespace=\"").append(ns)
                .append("\"").append(" elementFormDefault=\"qualified\"")
                .append(">\n");

        // The root element's type is the complex type Document, which startMTXMLDocument writes.
        toRet.append("\t<xs:element name=\"").append(mtXMLRootName)
                .append("\" type=\"").append("Document").append("\"/>\n");
        // These are the abstract bases the generated complex types extend. The message type
        // extends MTMessage or ISO15022Message, sequences extend Sequence, fields extend MTField
        // or ISO15022Field, qualifiers extend Qualifier, options extend FieldOption, and
        // multi-line texts extend ComplexDataType.
        toRet.append("\t<xs:complexType name=\"MTMessage\" abstract=\"true\"/>\n");
        toRet.append("\t<xs:complexType name=\"ISO15022Message\" abstract=\"true\"/>\n");
        toRet.append("\t<xs:complexType name=\"Sequence\" abstract=\"true\"/>\n");

        toRet.append("\t<xs:complexType name=\"MTField\" abstract=\"true\"/>\n");
        toRet.append("\t<xs:complexType name=\"ISO15022Field\" abstract=\"true\"/>\n");
        toRet.append("\t<xs:complexType name=\"QualifierGroup\" abstract=\"true\"/>\n");
        toRet.append("\t<xs:complexType name=\"Qualifier\" abstract=\"true\"/>\n");
        toRet.append("\t<xs:complexType name=\"FieldOption\" abstract=\"true\"/>\n");
        toRet.append("\t<xs:complexType name=\"ComplexDataType\" abstract=\"true\"/>\n");
        toRet.append("\t<xs:complexType name=\"ChoiceDataType\" abstract=\"true\"/>\n");
    }

    /**
     * Closes the schema element, so it must be the last text written.
     */
    void endMTXML(SwiftFieldsFormat swiftFieldsFormat, StringBuffer toRet) {
        toRet.append("</xs:schema>\n");
    }

    /**
     * Writes the Document complex type and the message type, then fills the message type's
     * xs:sequence from the top-level data format. A new BufferManager is created here, so the
     * register of written types, options and NULL_Type starts empty for each schema. The message
     * type's text goes in at level 0, and nested writers use deeper levels.
     */
    void startMTXMLDocument(SwiftFieldsFormat swiftFieldsFormat, StringBuffer toRet,
            SerializationContext cxt) {

        BufferManager bufferManager = new BufferManager();

        ExternalMessage externalMessage = (ExternalMessage) swiftFieldsFormat
                .getParent();
        String mtXMLMessageName = externalMessage.getStandardName();
        // This one test decides both the message base type and whether top-level field types are
        // prefixed with the message name.
        boolean genericMessage = is15022Message(swiftFieldsFormat);
        String messageType = genericMessage ? "ISO15022Message" : "MTMessage";
        // Example: standard name MT101 gives an element MT101 of type MT101_Type inside Document.
        String type = mtXMLMessageName + "_" + "Type";

        bufferManager
                .appendBuffer(
                0,
                "\t<xs:complexType name=\"Document\">\n"
                + "\t\t<xs:sequence>\n"
                + "\t\t\t<xs:element name=\""
                + mtXMLMessageName
                + "\" type=\""
                + type
                + "\"/>\n"
                + "\t\t</xs:sequence>\n"
                + "\t</xs:complexType>\n");

        bufferManager
                .appendBuffer(
                0,
                "\t<xs:complexType name=\""
                + type
                + "\">\n"
                + "\t\t<xs:complexContent>\n"
                + "\t\t\t<xs:extension base=\""
                + messageType
                + "\">\n");
        bufferManager.appendBuffer(0, "\t\t\t\t<xs:sequence>\n");
        // For a message named MT101, a top-level field F20a gets the type MT101_F20a_Type. An ISO
        // 15022 message gets no prefix, so the same field would be typed F20a_Type.
        String typePrefix = (genericMessage ? "" : (mtXMLMessageName + "_"));
        writeDataFormat(swiftFieldsFormat.getDataFormat(), typePrefix,
                bufferManager, cxt, 0);
        bufferManager.appendBuffer(0,
                "\t\t\t\t</xs:sequence>\n");
        bufferManager.appendBuffer(0,
                "\t\t\t</xs:extension>\n"
                + "\t\t</xs:complexContent>\n"
                + "\t</xs:complexType>\n");

        // The schema body is the concatenation of the manager's buffers in list order; this method
        // adds nothing else to toRet.
        List buffers = bufferManager.getBuffers();
        for (int i = 0; i < buffers.size(); i++) {
            StringBuffer buffer = (StringBuffer) buffers.get(i);
            toRet.append(buffer);
        }
    }

    // A message is treated as ISO 15022 when its first field is a block delimited sequence
    private boolean is15022Message(SwiftFieldsFormat swiftFieldsFormat) {
        DataFormat dataFormat = swiftFieldsFormat.getDataFormat();
        // The unconditional break means the loop body runs at most once, so only the field at
        // index 0 is examined. An empty data format, or a first field that is not a sequence,
        // yields false.
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
            DataField field = dataFormat.getField(i);
            if (field instanceof SwiftSequence) {
                SwiftSequence swiftSequence = (SwiftSequence) field;
                if(swiftSequence.getSwiftSequenceDef().isBlockDelimited()) {
                    return true;
                }
            }
            break;
        }
        return false;
    }

    /**
     * Writes nothing. Schema output comes only from writeNode, which uses the private overload
     * that takes a type prefix, a buffer manager and a level.
     */
    public void writeDataFormat(DataFormat format, StringBuffer toRet,
            SerializationContext cxt) {
    }

    /**
     * Has an empty body, matching isImportSupported returning false.
     */
    public void readDataFormat(DataFormat format, Element nd,
            SerializationContext cxt) throws SerialException {
    }

    /**
     * Walks the fields of one data format in order: SwiftField entries go to writeSwiftField and
     * SwiftSequence entries to writeSwiftSequence, and any other DataField kind produces no
     * output. A null format writes nothing. Each nested sequence calls back here with level plus
     * one and its own prefix, so the recursion depth follows the sequence nesting.
     */
    private void writeDataFormat(DataFormat format, String typePrefix,
            BufferManager bufferManager, SerializationContext cxt, int level) {
        StringBuffer toRet = new StringBuffer();
        StringBuffer elements = new StringBuffer();
        if (format == null) {
            return;
        }
        int fieldsCount = format.getFieldCount();
        for (int i = 0; i < fieldsCount; i++) {
            DataField fld = format.getField(i);
            if (fld instanceof SwiftField) {
                writeSwiftField((SwiftField) fld, typePrefix, bufferManager,
                        cxt, level);
            }
            else if (fld instanceof SwiftSequence) {

                if (fld.getParentSection() == null) {
                    writeSwiftSequence((SwiftSequence) fld, typePrefix,
                            bufferManager, cxt, level);
                } else {
                    writeSwiftSequence((SwiftSequence) fld, typePrefix,
                            bufferManager, cxt, level);
                }
            }
        }
        return;
    }

    /**
     * Writes the element for one sequence at level, then its complex type one level deeper. Inside
     * that type's xs:sequence the order is: the F15a start element and/or the F16a_1 block start
     * element, then the nested fields, then the F16a_2 block end element. If both start flags are
     * set, F15a comes first. The types of the start and end markers are collected in
     * seqStartBuffer and appended only after the sequence type is closed.
     */
    private void writeSwiftSequence(SwiftSequence swiftSequence,
            String typePrefix, BufferManager bufferManager,
            SerializationContext cxt, int level) {

        // The incoming prefix is discarded, so sequence type names never carry the message or
        // parent sequence name: sequence A, wherever it is nested, gives element SeqA and type
        // SeqA_Type.
        typePrefix = "";

        SwiftSequenceDef sequenceDef = swiftSequence.getSwiftSequenceDef();

        String mtSeqName = swiftSequence.getName();
        String mtXMLSeqName = mtToMTXMLName(swiftSequence);
        String seqType = typePrefix + mtXMLSeqName + "_Type";
        // Optional sequences get minOccurs 0 and repeating ones get an unbounded maxOccurs;
        // otherwise the schema default of 1 applies to both.
        String minOccurs = (sequenceDef.isMandatory() ? "" : " minOccurs=\"0\"");
        String maxOccurs = (!sequenceDef.isRepeating() ? ""
                : " maxOccurs=\"unbounded\"");
        bufferManager
                .appendBuffer(
                level,
                "\t\t\t\t\t<xs:element name=\"" + mtXMLSeqName + "\" type=\""
                + seqType + "\"" + minOccurs + maxOccurs + "/>").append(
                lineseparator);

        // Fields directly inside the sequence use this prefix, so field F20a in sequence A is
        // typed SeqA_F20a_Type.
        String seqPrefix = mtXMLSeqName + "_";

        StringBuffer buff = new StringBuffer();
        StringBuffer seqStartBuffer = new StringBuffer();
        DataFormat sequenceDataFormat = swiftSequence.getSectionFormat();

        bufferManager
                .appendBuffer(
                level + 1,
                "\t<xs:complexType name=\""
                + seqType
                + "\">\n"
                + "\t\t<xs:complexContent>\n"
                + "\t\t\t<xs:extension base=\"Sequence\">\n");

        bufferManager.appendBuffer(level + 1,
                "\t\t\t\t<xs:sequence>\n");


        // handle sequence start for new sub sequences
        if (swiftSequence.getSwiftSequenceDef().isNewSequenceStart()) {
            createNewSequenceStart(seqPrefix, swiftSequence,
                    seqStartBuffer, bufferManager, level + 1);
        }
        // handle sequence start and end for block delimited sequences
        StringBuffer blockEndBuffer = new StringBuffer();
        if (swiftSequence.getSwiftSequenceDef().isBlockDelimited()) {
            createBlockSequenceStart(seqPrefix, swiftSequence,
                    seqStartBuffer, bufferManager, level + 1);
            // The end element is built here but held in blockEndBuffer. It is appended after the
            // nested fields, so F16a_2 is the last element of the xs:sequence.
            createBlockSequenceEnd(seqPrefix, swiftSequence,
                    blockEndBuffer, seqStartBuffer, bufferManager);
        }

        // handle sub fields
        writeDataFormat(sequenceDataFormat, mtXMLSeqName + "_", bufferManager,
                cxt, level + 1);

        //Append the block end if sequence start is a block
        bufferManager.appendBuffer(level + 1, blockEndBuffer);

        bufferManager.appendBuffer(level + 1,
                "\t\t\t\t</xs:sequence>\n");
        bufferManager
                .appendBuffer(
                level + 1,
                "\t\t\t</xs:extension>\n"
                + "\t\t</xs:complexContent>\n"
                + "\t</xs:complexType>\n");

        // Append the types of the sequence start and block start elements after the sequence type
        bufferManager.appendBuffer(level + 1, seqStartBuffer);

    }

    /**
     * Example: sequence name A1 becomes SeqA1, and the same text forms both the element name and
     * the start of its type name.
     */
    private String mtToMTXMLName(SwiftSequence swiftSequence) {
        // prefix the sequence name with "Seq"
        return "Seq" + swiftSequence.getName();
    }

    /**
     * Writes the F15a start element of a non block delimited sequence and
     * appends its types to <code>seqStartBuffer</code>.
     */
    private void createNewSequenceStart(String seqPrefix,
            SwiftSequence swiftSequence, StringBuffer seqStartBuffer,
            BufferManager bufferManager, int level) {
        // The start element takes the sequence prefix, e.g. SeqB_F15a_Type for sequence B.
        String startSequenceName = "F15a";
        String startSequenceType = seqPrefix + startSequenceName + "_Type";
        bufferManager.appendBuffer(level,
                "\t\t\t\t\t<xs:element name=\"" + startSequenceName
                + "\" type=\"" + startSequenceType + "\"/>\n");

        // Example: start block field 15A gives the choice element F15A of type F15A_Type. That
        // type restricts NULL_Type, whose length is fixed at 0, so the element must be empty.
        // Unlike startSequenceType, this type name carries no sequence prefix.
        String subSeqStName = swiftSequence.getSwiftSequenceDef().getStartBlockField();
        String mtToMTXMLStartSubsequenceName = "F" + subSeqStName;
        String startSubsequenceType = mtToMTXMLStartSubsequenceName + "_Type";
        seqStartBuffer.append("\t<xs:complexType name=\"" + startSequenceType + "\">" + "\n"
                + "\t\t<xs:complexContent>\n"
                + "\t\t\t<xs:extension base=\"MTField\">\n"
                + "\t\t\t\t<xs:choice>\n"
                + "\t\t\t\t\t<xs:element name=\"" + mtToMTXMLStartSubsequenceName + "\" type=\""
                + startSubsequenceType + "\"/>\n"
                + "\t\t\t\t</xs:choice>\n"
                + "\t\t\t</xs:extension>\n"
                + "\t\t</xs:complexContent>\n"
                + "\t</xs:complexType>\n");

        seqStartBuffer.append("\t<xs:simpleType name=\"" + startSubsequenceType + "\">\n"
                + "\t\t<xs:restriction base=\"NULL_Type\"/>\n"
                + "\t</xs:simpleType>\n");

        // NULL_Type is written once per BufferManager. The flag is set right after the first
        // definition, so later sequences only reference the type.
        if (!bufferManager.isNullTypeCovered()) {
            seqStartBuffer.append("\t<xs:simpleType name=\"NULL_Type\">\n"
                    + "\t\t<xs:restriction base=\"xs:string\">\n"
                    + "\t\t\t<xs:minLength value=\"0\"/>\n"
                    + "\t\t\t<xs:maxLength value=\"0\"/>\n"
                    + "\t\t</xs:restriction>\n"
                    + "\t</xs:simpleType>\n");
            bufferManager.setNullTypeCovered();
        }
    }

    /**
     * Writes the F16a_1 block start element of a block delimited sequence and
     * appends its types to <code>seqStartBuffer</code>.
     */
    private void createBlockSequenceStart(String seqPrefix,
            SwiftSequence swiftSequence, StringBuffer seqStartBuffer,
            BufferManager bufferManager, int level) {
        // Example: with prefix SeqA_ this writes element F16a_1 of type SeqA_F16a_1_Type.
        String subsequenceName = "F16a_1";
        String subsequenceType = seqPrefix + subsequenceName + "_Type";
        bufferManager.appendBuffer(level,
                "\t\t\t\t\t<xs:element name=\"" + subsequenceName + "\" type=\""
                + subsequenceType + "\"/>\n");

        SwiftSequenceDef def = swiftSequence.getSwiftSequenceDef();
        String subSeqStName = def.getStartBlockField();
        String mtToMTXMLSubsequenceName = "F" + subSeqStName;
        // Example: start block field 16R and code GENL give element F16R of type F16R_GENL_Type,
        // an enumeration over BeginBlock_Type that allows only GENL. Putting the code in the name
        // keeps the types of different block sequences apart.
        String startSubsequenceType = mtToMTXMLSubsequenceName + "_" + def.getCode() + "_Type";
        seqStartBuffer.append("\t<xs:complexType name=\"" + subsequenceType + "\">" + "\n"
                + "\t\t<xs:complexContent>\n"
                + "\t\t\t<xs:extension base=\"MTField\">\n"
                + "\t\t\t\t<xs:choice>\n"
                + "\t\t\t\t\t<xs:element name=\"" + mtToMTXMLSubsequenceName + "\" type=\""
                + startSubsequenceType + "\"/>\n"
                + "\t\t\t\t</xs:choice>\n"
                + "\t\t\t</xs:extension>\n"
                + "\t\t</xs:complexContent>\n"
                + "\t</xs:complexType>\n");

        seqStartBuffer.append("\t<xs:simpleType name=\"" + startSubsequenceType + "\">\n"
                + "\t\t<xs:restriction base=\"" + "BeginBlock_Type" + "\">\n"
                + "\t\t\t<xs:enumeration value=\"" + def.getCode() + "\"/>\n"
                + "\t\t</xs:restriction>\n"
                + "\t</xs:simpleType>\n");

        // Every block start type restricts BeginBlock_Type, so it is registered by name and
        // written only the first time. Its length range of 1 to 16 agrees with the pattern
        // quantifier {1,16}.
        if (!bufferManager.isTypeExists("BeginBlock_Type")) {
            bufferManager.addType("BeginBlock_Type");
            seqStartBuffer.append("\t<xs:simpleType name=\"BeginBlock_Type\">\n"
                    + "\t\t<xs:annotation>\n"
                    + "\t\t\t<xs:appinfo>\n"
                    + "\t\t\t\t<info:FinFormat value=\"16c\"/>\n"
                    + "\t\t\t</xs:appinfo>\n"
                    + "\t\t</xs:annotation>\n"
                    + "\t\t<xs:restriction base=\"xs:string\">\n"
                    + "\t\t\t<xs:minLength value=\"1\"/>\n"
                    + "\t\t\t<xs:maxLength value=\"16\"/>\n"
                    + "\t\t\t<xs:pattern value=\"[0-9A-Z]{1,16}\"/>\n"
                    + "\t\t</xs:restriction>\n"
                    + "\t</xs:simpleType>\n");
        }
    }

    /**
     * Appends the F16a_2 block end element of a block delimited sequence to
     * <code>elementBuffer</code> and its types to <code>typeBuffer</code>.
     */
    private void createBlockSequenceEnd(String seqPrefix,
            SwiftSequence swiftSequence, StringBuffer elementBuffer,
            StringBuffer typeBuffer, BufferManager bufferManager) {
        String subsequenceName = "F16a_2";
        // Here bufferManager is used only for the type register; no text is appended to it
        // directly, so the caller decides where elementBuffer and typeBuffer end up.
        String subsequenceType = seqPrefix + subsequenceName + "_Type";
        elementBuffer.append("\t\t\t\t\t<xs:element name=\"" + subsequenceName
                + "\" type=\"" + subsequenceType + "\"/>\n");

        SwiftSequenceDef def = swiftSequence.getSwiftSequenceDef();
        String subSeqStName = def.getEndBlockField();
        String mtToMTXMLSubsequenceName = "F" + subSeqStName;
        // Example: end block field 16S with code GENL gives F16S_GENL_Type, which restricts
        // EndBlock_Type to the value GENL.
        String endSubsequenceType = mtToMTXMLSubsequenceName + "_" + def.getCode() + "_Type";
        typeBuffer.append("\t<xs:complexType name=\"" + subsequenceType + "\">" + "\n"
                + "\t\t<xs:complexContent>\n"
                + "\t\t\t<xs:extension base=\"MTField\">\n"
                + "\t\t\t\t<xs:choice>\n"
                + "\t\t\t\t\t<xs:element name=\"" + mtToMTXMLSubsequenceName + "\" type=\""
                + endSubsequenceType + "\"/>\n"
                + "\t\t\t\t</xs:choice>\n"
                + "\t\t\t</xs:extension>\n"
                + "\t\t</xs:complexContent>\n"
                + "\t</xs:complexType>\n");

        typeBuffer.append("\t<xs:simpleType name=\"" + endSubsequenceType + "\">\n"
                + "\t\t<xs:restriction base=\"" + "EndBlock_Type" + "\">\n"
                + "\t\t\t<xs:enumeration value=\"" + def.getCode() + "\"/>\n"
                + "\t\t</xs:restriction>\n"
                + "\t</xs:simpleType>\n");

        // EndBlock_Type has the same body as BeginBlock_Type under its own name, and is likewise
        // written once per schema.
        if (!bufferManager.isTypeExists("EndBlock_Type")) {
            bufferManager.addType("EndBlock_Type");
            typeBuffer.append("\t<xs:simpleType name=\"EndBlock_Type\">\n"
                    + "\t\t<xs:annotation>\n"
                    + "\t\t\t<xs:appinfo>\n"
                    + "\t\t\t\t<info:FinFormat value=\"16c\"/>\n"
                    + "\t\t\t</xs:appinfo>\n"
                    + "\t\t</xs:annotation>\n"
                    + "\t\t<xs:restriction base=\"xs:string\">\n"
                    + "\t\t\t<xs:minLength value=\"1\"/>\n"
                    + "\t\t\t<xs:maxLength value=\"16\"/>\n"
                    + "\t\t\t<xs:pattern value=\"[0-9A-Z]{1,16}\"/>\n"
                    + "\t\t</xs:restriction>\n"
                    + "\t</xs:simpleType>\n");
        }
    }

    /**
     * Writes one field element at level, then its type at level plus one through
     * writeSwiftFieldInstance. The occurrence attributes come from the field instance; for a
     * generic field they are then recalculated from its qualifiers.
     */
    private void writeSwiftField(SwiftField swiftField, String typePrefix,
            BufferManager bufferManager, SerializationContext cxt, int level) {
        SwiftFieldInstance instance = swiftField.getSwiftFieldInstance();
        SwiftFieldDef fieldDef = instance.getSwiftFieldDef();
        String mtToMTXMLSwiftFieldName = mtToMTXMLSwiftFieldName(swiftField);
        String fieldType = getSwiftFieldType(swiftField, typePrefix);
        String minOccurs = (instance.isMandatory() ? "" : " minOccurs=\"0\"");
        String maxOccurs = (!instance.isRepeating() ? "" : " maxOccurs=\"unbounded\"");
        if (swiftField.isGeneric()) {
            SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
            SwiftFieldQualifierDef[] fieldQualifierDefs = swiftFieldInstance.getQualifiers();
            // maxCount counts qualifiers that are neither repeating nor or-present, and minCount
            // counts mandatory ones. Example: qualifiers PREP and TRAD mandatory and SETT
            // optional, none repeating or or-present, give minOccurs="2" maxOccurs="3".
            int maxCount = 0;
            int minCount = 0;
            for (int i = 0; i < fieldQualifierDefs.length; i++) {
                SwiftFieldQualifierDef fieldQualifierDef = fieldQualifierDefs[i];
                if(fieldQualifierDef.isRepeating()) {
                    // Setting MIN_VALUE keeps maxCount below zero, because the remaining
                    // increments number at most the array length. The maxOccurs taken from the
                    // instance is then kept.
                    maxCount = Integer.MIN_VALUE;
                } else if(!fieldQualifierDef.isOrPresence()) {
                    maxCount++;
                }
                if(fieldQualifierDef.isMandatory()) {
                    minCount++;
                }
            }
            // A maxCount of 0 (no qualifiers, or all of them or-present) also keeps the instance
            // maxOccurs. A count of 1 drops the attribute, since 1 is the schema default.
            if(maxCount > 0) {
                if(maxCount==1) {
                    maxOccurs = "";
                }
                else {
                    maxOccurs = " maxOccurs=\"" + maxCount + "\"";
                }
            }
            // A minCount of exactly 1 leaves the instance minOccurs in place; any other count,
            // including 0, is written out explicitly.
            if(minCount!=1) {
                minOccurs = " minOccurs=\"" + minCount + "\"";
            }
        }
        bufferManager.appendBuffer(level, "\t\t\t\t\t<xs:element name=\""
                + mtToMTXMLSwiftFieldName + "\" type=\"" + fieldType + "\""
                + minOccurs + maxOccurs + "/>\n");

        writeSwiftFieldInstance(mtToMTXMLSwiftFieldName, swiftField, typePrefix,
                bufferManager, cxt, level + 1);
    }

    /**
     * Names a field F plus tag plus "a". When the parent format holds more than one field with
     * this tag, it adds the field's 1-based position among them. Example: with two tag 20 fields
     * the names are F20a_1 and F20a_2, while a lone tag 20 field is just F20a. Each call rescans
     * the whole parent format.
     */
    private String mtToMTXMLSwiftFieldName(SwiftField swiftField) {
        SwiftFieldInstance instance = swiftField.getSwiftFieldInstance();
        SwiftFieldDef fieldDef = instance.getSwiftFieldDef();
        String tagName = fieldDef.getTag();
        DataFormat parentFormat = swiftField.getParentFormat();
        int matches = 0;
        int matchIndex = 0;
        for (int i = 0; i < parentFormat.getFieldCount(); i++) {
            DataField fld = parentFormat.getField(i);
            if (fld instanceof SwiftField) {
                SwiftField field = (SwiftField) fld;
                if(tagName.equals(field.getSwiftFieldInstance().getSwiftFieldDef().getTag())) {
                    matches++;
                }
                // matchIndex is taken after the count has been raised for this field, which makes
                // it 1-based.
                if (field == swiftField) {
                    matchIndex = matches;
                }
            }
        }
        String fieldName = "F" + tagName + "a";
        if (matches > 1) {
            fieldName += "_" + matchIndex;
        }
        return fieldName;
    }

    /**
     * Builds the type name from the same name as the element plus the prefix, so the element and
     * type names stay in step.
     */
    private String getSwiftFieldType(SwiftField swiftField, String typePrefix) {
        String fieldName = mtToMTXMLSwiftFieldName(swiftField);
        String fieldType = typePrefix + fieldName + "_Type";
        return fieldType;
    }

    /**
     * Writes the complex type for one field. A generic field extends ISO15022Field and chooses
     * among qualifier elements; any other field extends MTField and chooses among option elements.
     * For a non-generic field the option types are written at level plus one, while the choice and
     * its closing tags stay at level.
     */
    private void writeSwiftFieldInstance(String fieldName,
            SwiftField swiftField, String typePrefix,
            BufferManager bufferManager, SerializationContext cxt, int level) {
        SwiftFieldInstance instance = swiftField.getSwiftFieldInstance();
        SwiftFieldDef fieldDef = instance.getSwiftFieldDef();
        String fieldType = typePrefix + fieldName + "_Type";
        String baseType = swiftField.isGeneric() ? "ISO15022Field" : "MTField";
        bufferManager
                .appendBuffer(
                level,
                "        <xs:complexType name=\""
                + fieldType
                + "\">\n"
                + "            <xs:complexContent>\n"
                + "                <xs:extension base=\""
                + baseType
                + "\">\n"
                + "                    <xs:choice>\n");

        if (swiftField.isGeneric()) {
            SwiftFieldQualifierDef[] fieldQualifierDefs = instance.getQualifiers();
            // writeQualifiers writes both the qualifier elements inside this choice and, at deeper
            // levels, the qualifier and option types.
            writeQualifiers(swiftField, typePrefix, bufferManager, cxt, level);
        } else {
            // A non-generic field keeps its options in a single qualifier definition, which is
            // used once for the choice references and again for the option types.
            SwiftFieldQualifierDef swiftFieldQualifierDef = swiftField.getSwiftFieldInstance().getNonGenericFieldOptions();
            writeOptionsReference(swiftField, swiftFieldQualifierDef, bufferManager, cxt, level);
            writeOptions(swiftField, swiftFieldQualifierDef, bufferManager, cxt, level + 1);
        }
        bufferManager.appendBuffer(level, "                    </xs:choice>\n"
                + "                </xs:extension>\n"
                + "            </xs:complexContent>\n" + "        </xs:complexType>\n");
    }

    /**
     * Every field in the generic field's section format is cast to SwiftQualifierField, so any
     * other kind there throws ClassCastException. Qualifiers are written in section order.
     */
    private void writeQualifiers(SwiftField swiftField, String typePrefix,
            BufferManager bufferManager, SerializationContext cxt, int level) {
        DataFormat swiftFieldFormat = swiftField.getSectionFormat();
        for (int i = 0; i < swiftFieldFormat.getFieldCount(); i++) {
            DataField fld = swiftFieldFormat.getField(i);
            SwiftQualifierField swiftQualifierField = (SwiftQualifierField) fld;
            writeQualifier(swiftField, swiftQualifierField, typePrefix,
                    bufferManager, cxt, level);
        }
    }

    /**
     * Adds one qualifier element to the field's choice at level. It then writes a type extending
     * Qualifier at level plus one, whose choice lists the qualifier's options, and finally the
     * option types at level plus two.
     */
    void writeQualifier(SwiftField swiftField,
            SwiftQualifierField swiftQualifierField, String typePrefix,
            BufferManager bufferManager, SerializationContext cxt, int level) {
        mtToMTXMLSwiftFieldName(swiftField);
        String swiftFieldQName = mtToMTXMLSwiftFieldName(swiftField);
        String mtXMLQualfierName = mtToMTMXLQualifierName(swiftQualifierField);
        // Example: prefix SeqA_, field F98a and qualifier PREP give SeqA_F98a_PREP_Type.
        String qualifierType = typePrefix + swiftFieldQName + "_"
                + mtXMLQualfierName + "_Type";
        bufferManager.appendBuffer(level,
                "\t\t\t\t\t<xs:element name=\"" + mtXMLQualfierName
                + "\" type=\"" + qualifierType + "\"/>\n");

        swiftQualifierField.getSwiftFieldQualifier();

        bufferManager.appendBuffer(level + 1, "\t<xs:complexType name=\""
                + qualifierType + "\">\n" + "\t\t<xs:complexContent>\n"
                + "\t\t\t<xs:extension base=\"Qualifier\">\n"
                + "\t\t\t\t<xs:choice>\n");

        SwiftFieldQualifierDef swiftFieldQualifierDef = swiftQualifierField.getSwiftFieldQualifier();
        writeOptionsReference(swiftField, swiftFieldQualifierDef, bufferManager, cxt, level + 1);

        bufferManager.appendBuffer(level + 1,
                "\t\t\t\t</xs:choice>\n" + "\t\t\t</xs:extension>\n"
                + "\t\t</xs:complexContent>\n" + "\t</xs:complexType>\n");
        writeOptions(swiftField, swiftFieldQualifierDef, bufferManager, cxt, level + 2);
    }

    /**
     * Qualifier elements use the qualifier field's name unchanged.
     */
    private String mtToMTMXLQualifierName(SwiftQualifierField swiftQualifierField) {
        return swiftQualifierField.getName();
    }

    /**
     * Lists one element per option, named F plus tag plus option letter and typed by that name
     * plus _Type, with no prefix. The type name depends only on tag and option, so every field and
     * qualifier using that option shares one type, and writeOption writes it once.
     */
    private void writeOptionsReference(SwiftField swiftField,
            SwiftFieldQualifierDef swiftFieldQualifierDef,
            BufferManager bufferManager, SerializationContext cxt, int level) {
        int count = swiftFieldQualifierDef.getOptionCount();
        for (int i = 0; i < count; i++) {
            SwiftFieldOptionDef swiftFieldOptionDef = swiftFieldQualifierDef.getOption(i);
            String mtXMLOptionName = mtToMTXMLOptionName(swiftField, swiftFieldOptionDef);
            String optionType = mtXMLOptionName + "_Type";
            SubFieldDef[] subFieldDefs = swiftFieldOptionDef.getSubFieldList();
            bufferManager.appendBuffer(
                    level,
                    "\t\t\t\t\t<xs:element name=\""
                    + mtXMLOptionName
                    + "\" type=\""
                    + optionType
                    + "\"/>\n");
        }
    }

    /**
     * Example: tag 98 with option A gives F98A, whose type is F98A_Type.
     */
    private String mtToMTXMLOptionName(SwiftField swiftField, SwiftFieldOptionDef swiftFieldOptionDef) {
        String tag = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag();
        String option = swiftFieldOptionDef.getOption();
        String tagOption = tag + option;
        String mtXMLOptionName = "F" + tagOption;
        return mtXMLOptionName;
    }

    /**
     * Writes the type for each option. singleOption is true only when the definition has exactly
     * one option, which lets writeOption use the shorter one-sub-field form.
     */
    private void writeOptions(SwiftField swiftField, SwiftFieldQualifierDef swiftFieldQualifierDef,
            BufferManager bufferManager, SerializationContext cxt, int level) {
        int count = swiftFieldQualifierDef.getOptionCount();
        for (int i = 0; i < count; i++) {
            SwiftFieldOptionDef swiftFieldOptionDef = swiftFieldQualifierDef.getOption(i);
            writeOption(swiftField, swiftFieldOptionDef, (count == 1), bufferManager, level);
        }
    }

    /**
     * Writes the type for a given tag and option at most once per schema: the first call registers
     * tagOption and later calls return at once, so the first definition wins. Only the first
     * parsing format is used. The field names parsed from its specification are paired with its
     * format specs by index.
     */
    void writeOption(SwiftField swiftField, SwiftFieldOptionDef swiftFieldOptionDef,
            boolean singleOption, BufferManager bufferManager, int level) {
        String tag = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag();
        String option = swiftFieldOptionDef.getOption();
        String tagOption = tag + option;
        String optionName = "F" + tagOption;
        String optionType = optionName + "_Type";
        SubFieldDef[] subFieldDefs = swiftFieldOptionDef.getSubFieldList();
        // Checked after the names are computed, so a duplicate returns before anything is
        // appended.
        if (bufferManager.isOptionGenerated(tagOption)) {
            return;
        }
        bufferManager.addOption(tagOption);
        List swiftParsingFormatList = swiftFieldOptionDef.getSwiftParsingFormatList();
        int parsingFormatCount = swiftParsingFormatList.size();
        // A complex FieldOption type with one element per sub field is written unless this is the
        // only option and it has exactly one sub field; that case takes the shorter form below.
        if (!singleOption || subFieldDefs.length != 1) {
            bufferManager.appendBuffer(level, "\t<xs:complexType name=\""
                    + optionType + "\">\n" + "\t\t<xs:complexContent>\n"
                    + "\t\t\t<xs:extension base=\"" + "FieldOption" + "\">\n"
                    + "\t\t\t\t<xs:sequence>\n");
            SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(0);
            FieldFormat format = swiftParsingFormat.getFieldFormats();
            CompoundFormatSpec compoundFormatSpec = format.getCompoundFormatSpec();
            // The trimmed specification text supplies the sub field names, in the same order as
            // the format list.
            String rawSpec = swiftParsingFormat.getSpecification().trim();
            List fieldNameList = ParsingHelper.parseFieldNames(rawSpec);
            List formats = format.getFormats();
            boolean previousCreditDebit = false;
            for (int i = 0; i < formats.size(); i++) {
                FormatSpec formatSpec = (FormatSpec) formats.get(i);
                String fieldName = (String) fieldNameList.get(i);
                String mtXMLSubFieldName = mtToMTXMLSubFieldName(fieldName);
                // The qualifier sub field is left out, since the qualifier already names the
                // enclosing element.
                if (mtXMLSubFieldName.equals("Qualifier")) {
                    continue;
                }
                // The credit/debit sub field gets no element of its own. The flag makes the next
                // sub field use the party identifier type, whose pattern allows a leading C/ or
                // D/.
                if (mtXMLSubFieldName.equals("CreditDebit")) {
                    previousCreditDebit = true;
                    continue;
                }
                boolean optional = swiftFieldOptionDef.isOptional(fieldName);
                String minOccurs = (!optional ? "" : " minOccurs=\"0\"");
                // A fresh holder is passed because this sequence form does not use the simple-type
                // result.
                String subFieldType = createSubType(swiftField, fieldName,
                        formatSpec, bufferManager, new BooleanHolder(), previousCreditDebit,
                        level + 1);
                // An empty type name comes from a literal spec, which takes no element. The
                // credit/debit flag then stays set and carries over to the next sub field.
                if (StringUtils.isEmpty(subFieldType)) {
                    continue;
                }
                bufferManager.appendBuffer(level,
                        "\t\t\t\t\t<xs:element name=\"" + mtXMLSubFieldName
                        + "\" type=\"" + subFieldType + "\"" + minOccurs + "/>\n");
                previousCreditDebit = false;

            }
            bufferManager.appendBuffer(level,
                    "\t\t\t\t</xs:sequence>\n"
                    + "\t\t\t</xs:extension>\n"
                    + "\t\t</xs:complexContent>\n"
                    + "\t</xs:complexType>\n");
        } else {
            // A single option with one sub field. If the sub type is simple, the option type
            // becomes a restriction of it, so the option element holds the value directly;
            // otherwise the option type wraps one element.
            SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(0);
            FieldFormat format = swiftParsingFormat.getFieldFormats();
            CompoundFormatSpec compoundFormatSpec = format.getCompoundFormatSpec();
            String rawSpec = swiftParsingFormat.getSpecification().trim();
            List fieldNameList = ParsingHelper.parseFieldNames(rawSpec);
            List formats = format.getFormats();
            FormatSpec formatSpec = (FormatSpec) formats.get(0);
            String fieldName = (String) fieldNameList.get(0);
            String mtXMLSubFieldName = mtToMTXMLSubFieldName(fieldName);
            boolean optional = swiftFieldOptionDef.isOptional(fieldName);
            String minOccurs = (!optional ? "" : " minOccurs=\"0\"");
            // The holder starts as true; createSubType may set it to false for multi-line texts or
            // for compound formats it does not map to a simple type.
            BooleanHolder simpleType = new BooleanHolder(true);
            String subFieldType = createSubType(swiftField, fieldName,
                    formatSpec, bufferManager, simpleType, false, level + 1);
            if (simpleType.isValue()) {
                bufferManager.appendBuffer(level, "\t<xs:simpleType name=\""
                        + optionType + "\">\n" + "\t\t<xs:restriction base=\""
                        + subFieldType + "\"/>\n" + "\t</xs:simpleType>\n");
            } else {
                bufferManager.appendBuffer(level, "\t<xs:complexType name=\""
                        + optionType + "\">\n" + "\t\t<xs:complexContent>\n"
                        + "\t\t\t<xs:extension base=\"" + "FieldOption"
                        + "\">\n" + "\t\t\t\t<xs:sequence>\n");
                bufferManager.appendBuffer(level,
                        "\t\t\t\t\t<xs:element name=\"" + mtXMLSubFieldName
                        + "\" type=\"" + subFieldType + "\"" + minOccurs + "/>\n");
                bufferManager.appendBuffer(level, "\t\t\t\t</xs:sequence>\n"
                        + "\t\t\t</xs:extension>\n"
                        + "\t\t</xs:complexContent>\n"
                        + "\t</xs:complexType>\n");
            }
        }
    }

    /**
     * Maps one format spec to a schema type name and writes that type if it is new. Simple specs
     * go to createSimpleCharsetType, and a sign spec maps to Text_Sign_Type. A compound spec made
     * of one simple spec, with no /34x in its text, is treated as that simple spec; other compound
     * specs go to createCompoundCharsetType. A null result, including from any other spec class,
     * falls back to xs:string, while the empty string from a literal is passed back unchanged.
     */
    private String createSubType(SwiftField swiftField,
            String subFieldName, FormatSpec formatSpec, BufferManager bufferManager,
            BooleanHolder simpleType, boolean previousCreditDebit,
            int level) {
        String typeName = null;
        if (formatSpec instanceof SimpleFormatSpec) {
            SimpleFormatSpec simpleFormatSpec = (SimpleFormatSpec) formatSpec;
            typeName = createSimpleCharsetType(swiftField, subFieldName, simpleFormatSpec,
                    bufferManager, simpleType, previousCreditDebit, level);
        } else if (formatSpec instanceof SignFormatSpec) {
            // Text_Sign_Type allows exactly one character, matching the pattern N, and is written
            // once under its name.
            typeName = "Text_Sign_Type";
            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);
                bufferManager.appendBuffer(
                        level,
                        "\t<xs:simpleType name=\"" + typeName + "\">\n"
                        + "\t\t<xs:annotation>\n"
                        + "\t\t\t<xs:appinfo>\n"
                        + "\t\t\t\t<info:FinFormat value=\"N\"/>\n"
                        + "\t\t\t</xs:appinfo>\n"
                        + "\t\t</xs:annotation>\n"
                        + "\t\t<xs:restriction base=\"xs:string\">\n"
                        + "\t\t\t<xs:minLength value=\"1\"/>\n"
                        + "\t\t\t<xs:maxLength value=\"1\"/>\n"
                        + "\t\t\t<xs:pattern value=\"N\"/>\n"
                        + "\t\t</xs:restriction>\n"
                        + "\t</xs:simpleType>\n");
            }
        } else if (formatSpec instanceof CompoundFormatSpec) {
            CompoundFormatSpec compoundFormatSpec = (CompoundFormatSpec) formatSpec;
            String cmpformat = compoundFormatSpec.getFormatText(false);
            SimpleFormatSpec simpleFormatSpec = compoundFormatSpec.getSingleSimpleFormatSpec();
            if (simpleFormatSpec != null && (cmpformat.indexOf("/34x") == -1)) {
                typeName = createSimpleCharsetType(swiftField, subFieldName, simpleFormatSpec,
                        bufferManager, simpleType, previousCreditDebit, level);
            } else {
                typeName = createCompoundCharsetType(swiftField, subFieldName, compoundFormatSpec,
                        bufferManager, simpleType, previousCreditDebit, level);
            }
        }
        if (typeName != null) {
            return typeName;
        }
        return "xs:string";
    }

    /**
     * @return Whether the sub field <code>subFieldName</code> has the BIC_NO_BEI (CO05) validation
     */
    boolean isCO5Validation(SwiftField swiftField, String subFieldName) {
        SwiftFieldValidation validations = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations();
        SwiftSubFieldValidations fieldValidations = validations.getSubFieldValidations(subFieldName);
        // If the sub field has no validations, or none of type BIC_NO_BEI, the result is false.
        if (fieldValidations != null) {
            List subFieldValidations = fieldValidations.getValidations();
            for (int i = 0; i < subFieldValidations.size(); i++) {
                SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) subFieldValidations.get(i);
                if (swiftSubFieldValidation.getType() == SubFieldValidationType.BIC_NO_BEI) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Maps the compound formats it recognizes to fixed type names. The holder is set to false
     * first and then set to true by the recognized branches. An unrecognized format with no
     * credit/debit sub field before it is printed to standard output and returns null, which
     * createSubType turns into xs:string.
     */
    private String createCompoundCharsetType(SwiftField swiftField,
            String subFieldName, CompoundFormatSpec compoundFormatSpec,
            BufferManager bufferManager, BooleanHolder simpleType,
            boolean previousCreditDebit, int level) {

        simpleType.setValue(false);
        // A trailing "CRLF" is stripped so the comparisons below match, e.g. "4!a2!a2!c[3!c]CRLF"
        // becomes "4!a2!a2!c[3!c]". formatWithSep keeps the separators for the "/34xCRLF" checks.
        String format = compoundFormatSpec.getFormatText(true);
        if (format.endsWith("CRLF")) {
            format = format.substring(0, format.length() - 4);
        }
        String formatWithSep = compoundFormatSpec.getFormatText(false);
        String typeName = null;
        // For the BIC layout, the CO05 validation selects Identifier_BIC_Type and its absence
        // selects Identifier_BICBEI_Type. Both names get the same definition, built on bicPattern.
        if (format.equals("4!a2!a2!c[3!c]")) {
            if (isCO5Validation(swiftField, subFieldName)) {
                typeName = "Identifier_BIC_Type";
            } else {
                typeName = "Identifier_BICBEI_Type";
            }
            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);
                bufferManager.appendBuffer(level, "\t<xs:simpleType name=\""
                        + typeName + "\">\n" + "\t\t<xs:annotation>\n"
                        + "\t\t\t<xs:appinfo>\n"
                        + "\t\t\t\t<info:FinFormat value=\"4!a2!a2!c[3!c]\"/>\n"
                        + "\t\t\t</xs:appinfo>\n"
                        + "\t\t</xs:annotation>" + "\n"
                        + "\t\t<xs:restriction base=\"xs:string\">\n"
                        + "\t\t\t<xs:minLength value=\"8\"/>\n"
                        + "\t\t\t<xs:maxLength value=\"11\"/>\n"
                        + "\t\t\t<xs:pattern value=\"" + bicPattern + "\"/>\n"
                        + "\t\t</xs:restriction>\n" + "\t</xs:simpleType>"
                        + "\n");
            }
            simpleType.setValue(true);
        } else if (format.equals("2n[1!n]")) {
            typeName = "Quantity_FIN_3n_Type";
            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);
                bufferManager.appendBuffer(level, "\t<xs:simpleType name=\""
                        + typeName + "\">\n" + "\t\t<xs:annotation>\n"
                        + "\t\t\t<xs:appinfo>\n"
                        + "\t\t\t\t<info:FinFormat value=\"3n\"/>\n"
                        + "\t\t\t</xs:appinfo>\n" + "\t\t</xs:annotation>"
                        + "\n" + "\t\t<xs:restriction base=\"xs:string\">\n"
                        + "\t\t\t<xs:minLength value=\"1\"/>\n"
                        + "\t\t\t<xs:maxLength value=\"3\"/>\n"
                        + "\t\t\t<xs:pattern value=\"[0-9]{1,3}\"/>\n"
                        + "\t\t</xs:restriction>\n" + "\t</xs:simpleType>"
                        + "\n");
                simpleType.setValue(true);
            }
        } else if (format.equals("ISIN1!e12!c")) {
            typeName = "Identifier_Isin_Type";
            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);
                // The length of 17 is the five characters "ISIN " plus 12. The pattern carries its
                // own quantifier, so the length suffix is empty.
                createSimpleSubType(typeName, "ISIN1!e12!c", 17, 17,
                        "ISIN [0-9A-Z]{12}", "", level,
                        bufferManager);
                simpleType.setValue(true);
            }
        } else if (format.equals("[N]2!n[2!n]")
                || format.equals("[[N]2!n[2!n]]")) {
            typeName = "DateTime_UTCIndicator_1_Type";
            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);
                // The lengths follow the pattern: 2 for two digits alone, up to 5 for N plus four
                // digits.
                createSimpleSubType(typeName, "[N]HH[MM]", 2, 5,
                        "(N)?[0-9]{2}([0-9]{2})?", "", level, bufferManager);
                simpleType.setValue(true);
            }
        } else if (formatWithSep.equals("[/34xCRLF]")
                || formatWithSep.equals("/34xCRLF")) {
            typeName = "Text_FIN_S34x_Type";
            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);
                // The length range of 2 to 35 is a slash plus 1 to 34 characters from the x set.
                createSimpleSubType(typeName, "/34x", 2, 35,
                        "/[0-9a-zA-Z/\\-\\?:\\(\\)\\.,&apos;\\+ ]{1,34}", "", level, bufferManager);
                simpleType.setValue(true);
            }
        } else if (previousCreditDebit) {
            typeName = checkPartyIdentifier(format, previousCreditDebit, simpleType, bufferManager, level);
        } else {
            System.out.println("Unhandled " + format + " for "
                    + swiftField.getQualifiedName());
        }
        return typeName;
    }

    /**
     * Recognizes the four 34x party identifier forms, but only when previousCreditDebit is true. A
     * match returns Text_PartyId_Type and marks the holder simple; any other format returns null
     * and leaves the holder unchanged. The maximum of 37 covers the slash, a C/ or D/ mark and 34
     * characters.
     */
    private String checkPartyIdentifier(String format,
            boolean previousCreditDebit, BooleanHolder simpleType,
            BufferManager bufferManager, int level) {
        String typeName = null;
        if (previousCreditDebit
                && ((format.equals("[/34x]"))
                || (format.equals("/34x")) || (format.equals("[34x]")) || (format.equals("34x")))) {
            typeName = "Text_PartyId_Type";
            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);
                bufferManager.appendBuffer(level, "\t<xs:simpleType name="
                        + '"' + typeName + '"' + ">\n" + "\t\t<xs:annotation>\n"
                        + "\t\t\t<xs:appinfo>\n"
                        + "\t\t\t\t<info:FinFormat value="
                        + '"' + "[/1!a][/34x]" + '"' + "/>\n"
                        + "\t\t\t</xs:appinfo>\n"
                        + "\t\t</xs:annotation>\n"
                        + "\t\t<xs:restriction base=" + '"' + "xs:string" + '"' + ">\n"
                        + "\t\t\t<xs:minLength value=" + '"' + "1" + '"' + "/>\n"
                        + "\t\t\t<xs:maxLength value=" + '"' + "37" + '"' + "/>\n"
                        + "\t\t\t<xs:pattern value=\"" + this.partyIdPattern + "\"/>\n"
                        + "\t\t</xs:restriction>\n"
                        + "\t</xs:simpleType>");
            }
            simpleType.setValue(true);
        }
        return typeName;
    }

    /**
     * Character classes for the FIN character sets; the length quantifier is appended separately.
     * The apostrophe is written as &apos; because the pattern goes inside an XML attribute.
     */
    static String xCharPattern = "[0-9a-zA-Z/\\-\\?:\\(\\)\\.,&apos;\\+ ]";
    static String aCharPattern = "[A-Z]";
    static String cCharPattern = "[0-9A-Z]";
    /**
     * Digits, a comma and optional decimals, e.g. 123,45. The pattern carries its own repetition,
     * so 'd' types get no length suffix and a minimum length of 2, as in 0,.
     */
    static String dCharPattern = "[0-9]+,[0-9]*";
    static String nCharPattern = "[0-9]";
    /**
     * Four letters, two letters, two alphanumerics and an optional three more, so 8 or 11
     * characters in all.
     */
    static String bicPattern = "[A-Z]{4}[A-Z]{2}[0-9A-Z]{2}([0-9A-Z]{3})?";
    /**
     * One optional group: a slash, an optional C/ or D/, then 1 to 34 x characters.
     */
    String partyIdPattern = "(/(C/|D/)?[0-9a-zA-Z/\\-\\?:\\(\\)\\.,&apos;\\+ ]{1,34})?";

    /**
     * Builds or reuses the type for one simple spec and returns its name; a literal returns an
     * empty string, so no element is written for it. Exact specs fix the length, and others range
     * from 1 to the length. Example: 4!c gives Text_4Ec_Type with lengths 4 to 4 and pattern
     * [0-9A-Z]{4}. 35x gives Text_FIN_35x_Type with lengths 1 to 35 and suffix {1,35}.
     */
    private String createSimpleCharsetType(SwiftField swiftField,
            String subFieldName, SimpleFormatSpec simpleFormatSpec,
            BufferManager bufferManager, BooleanHolder simpleType,
            boolean previousCreditDebit, int level) {
        if (simpleFormatSpec.isLiteral()) {
            return "";
        }
        simpleType.setValue(true);
        char type = simpleFormatSpec.getType();
        int length = simpleFormatSpec.getLength();
        int lines = simpleFormatSpec.getLines();
        boolean exact = simpleFormatSpec.isExact();
        int minLength = exact ? length : 1;
        int maxLength = length;
        String typeName = null;
        String baseTypeName = null;
        String format = simpleFormatSpec.getFormatText();

        // Right after a credit/debit sub field only the party identifier forms apply; any other
        // format returns null, which createSubType turns into xs:string.
        if (previousCreditDebit) {
            typeName = checkPartyIdentifier(format, previousCreditDebit, simpleType, bufferManager, level);
            return typeName;
        }

        String patternLength = "{" + (exact ? "" + maxLength
                : minLength + "," + maxLength) + "}";
        // An exact single character needs no quantifier, e.g. 1!a gives just [A-Z].
        if (maxLength == 1 && exact) {
            patternLength = "";
        }

        String specialTypeName = null;

        String finFormat = simpleFormatSpec.toString();
        if (type == 'a') {
            // A 3!a sub field whose name mentions currency returns Currency_Type, which restricts
            // Text_3Ea_Type. The lines == 0 path of this same call writes that base type, either
            // as a plain type or as the base of a code list.
            if (finFormat.equals("3!a")
                    && subFieldName.toLowerCase().indexOf("currency") != -1) {
                specialTypeName = "Currency_Type";
                String restrictionTypeName = "Text_" + length + (exact ? "E" : "") + type + "_Type";
                if (!bufferManager.isTypeExists(specialTypeName)) {
                    bufferManager.addType(specialTypeName);
                    bufferManager
                            .appendBuffer(level + 1,
                                    "\t\t\t<xs:simpleType name=\""
                                    + specialTypeName + "\">\n"
                                    + "\t\t\t\t<xs:restriction base=\""
                                    + restrictionTypeName + "\"/>\n"
                                    + "\t\t\t</xs:simpleType>\n");
                }
            }
            // The same rule applies to a 2!a sub field whose name mentions a country: Country_Type
            // restricts Text_2Ea_Type.
            if (finFormat.equals("2!a")
                    && subFieldName.toLowerCase().indexOf("country") != -1) {
                specialTypeName = "Country_Type";
                String restrictionTypeName = "Text_" + length + (exact ? "E" : "") + type + "_Type";
                if (!bufferManager.isTypeExists(specialTypeName)) {
                    bufferManager.addType(specialTypeName);
                    bufferManager
                            .appendBuffer(level + 1,
                                    "\t\t\t<xs:simpleType name=\""
                                    + specialTypeName + "\">\n"
                                    + "\t\t\t\t<xs:restriction base=\""
                                    + restrictionTypeName + "\"/>\n"
                                    + "\t\t\t</xs:simpleType>\n");
                }
            }
        }
        // Multi-line spec, e.g. 4*35x. A one-line spec of the same type, length and exactness is
        // built recursively, giving Text_FIN_35x_Type. The result, Text_FIN_4M35x_Type, is a
        // complex type with up to 4 Line elements separated by CR LF. The holder ends as false, so
        // callers wrap the type in an element. The recursion reuses the sub field name, so a code
        // list also applies to each line.
        if (lines > 0) {
            typeName = "Text_" + lines + "M" + length + (exact ? "E" : "")
                    + type + "_Type";
            SimpleFormatSpec singleLineSpec = new SimpleFormatSpec(type, length, exact);
            String singleLineTypeName = createSimpleCharsetType(swiftField, subFieldName, singleLineSpec,
                    bufferManager, new BooleanHolder(), false, level);

            if (type == 'x') {
                typeName = "Text_FIN_" + lines + "M" + length
                        + (exact ? "E" : "") + type + "_Type";
            }

            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);

                bufferManager
                        .appendBuffer(level + 1,
                                "\t<xs:complexType name=\"" + typeName + "\">\n"
                                + "\t\t<xs:complexContent>\n"
                                + "\t\t\t<xs:extension base=\""
                                + "ComplexDataType" + "\">\n"
                                + "\t\t\t\t<xs:sequence>\n"
                                + "\t\t\t\t\t<xs:annotation>\n"
                                + "\t\t\t\t\t\t<xs:appinfo>\n"
                                + "\t\t\t\t\t\t\t<info:Separator value=\"&#x0d;&#x0a;\"/>\n"
                                + "\t\t\t\t\t\t</xs:appinfo>\n"
                                + "\t\t\t\t\t</xs:annotation>\n"
                                + "\t\t\t\t\t<xs:element name=\"" + "Line"
                                + "\" type=\"" + singleLineTypeName + "\" maxOccurs=\""+lines+"\"/>\n"
                                + "\t\t\t\t</xs:sequence>\n"
                                + "\t\t\t</xs:extension>\n"
                                + "\t\t</xs:complexContent>\n"
                                + "\t</xs:complexType>\n");
            }
            simpleType.setValue(false);
        }
        if (lines == 0) {
            // Types other than x, a, c, n and d keep this one-character placeholder pattern.
            String pattern = "[.]";
            List codes = getCodeNames(swiftField, subFieldName);
            // The default name encodes the length, E for exact, and the type letter; e.g. a
            // non-exact 16c gives Text_16c_Type.
            typeName = "Text_" + length + (exact ? "E" : "") + type + "_Type";
            // With a code validation, the code list becomes an enumeration type Code_... that
            // restricts the plain Text_... type. The codes belong to the field's tag and sub field,
            // so both are in the name, e.g. "Code_F23_Type_4Ec_Type".
            if (codes.size() > 0) {
                baseTypeName = typeName;
                typeName = "Code_F" + swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag() + "_"
                        + mtToMTXMLSubFieldName(subFieldName) + "_" + length + (exact ? "E" : "") + type
                        + "_Type";
            }
            if (type == 'x') {
                pattern = xCharPattern;
                if (codes.size() == 0) {
                    typeName = "Text_FIN_" + length + (exact ? "E" : "") + type
                            + "_Type";
                }
            } else if (type == 'a') {
                pattern = aCharPattern;
            } else if (type == 'c') {
                pattern = cCharPattern;
            } else if (type == 'n') {
                pattern = nCharPattern;
                // An exact 6-digit value is a time when the sub field name contains "time" and a
                // date otherwise. finFormat is replaced so the annotation shows that layout. A sub
                // field with codes keeps its Code_ type.
                if (codes.size() == 0 && exact && length == 6) {
                    if (subFieldName.toLowerCase().indexOf("time") != -1) {
                        typeName = "DateTime_HHMMSS_Type";
                        finFormat = "HHMMSS";
                    } else {
                        typeName = "DateTime_YYMMDD_Type";
                        finFormat = "YYMMDD";
                    }
                } else if (codes.size() == 0 && exact && length == 8) {
                    typeName = "DateTime_YYYYMMDD_Type";
                    finFormat = "YYYYMMDD";
                } else if (codes.size() == 0) {
                    // Other numeric values get a Quauntity_ name, e.g. 15n gives
                    // Quauntity_15n_Type with lengths 1 to 15.
                    typeName = "Quauntity_" + length + (exact ? "E" : "")
                            + type + "_Type";
                }
            } else if (type == 'd') {
                // Here the name starts with the raw sub field name, e.g. a sub field Amount with
                // format 15d gives Amount_FIN_15d_Type.
                pattern = dCharPattern;
                typeName = subFieldName
                        + "_FIN_" + length + (exact ? "E" : "") + type
                        + "_Type";
                patternLength = "";
                minLength = 2;
            }
            // The name is registered before the type is written, so a later sub field that maps to
            // the same name only references it.
            if (!bufferManager.isTypeExists(typeName)) {
                bufferManager.addType(typeName);
                if (codes.size() == 0) {
                    createSimpleSubType(typeName, finFormat, minLength, maxLength, pattern,
                            patternLength, level + 1, bufferManager);
                } else {
                    createCodesSubType(typeName, finFormat, minLength, maxLength, pattern,
                            patternLength, codes, baseTypeName, level + 1, bufferManager);
                }
            }
        }
        if (specialTypeName != null) {
            return specialTypeName;
        }
        return typeName;
    }

    /**
     * Returns the codes of the first CODE validation on the sub field, in list order. Without such
     * a validation it returns Collections.EMPTY_LIST, which callers only read.
     */
    private List getCodeNames(SwiftField swiftField, String subFieldName) {
        SwiftFieldValidation validations = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations();
        SwiftSubFieldValidations fieldValidations = validations.getSubFieldValidations(subFieldName);
        if (fieldValidations != null) {
            List subFieldValidations = fieldValidations.getValidations();
            for (int i = 0; i < subFieldValidations.size(); i++) {
                SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) subFieldValidations.get(i);
                if (swiftSubFieldValidation.getType() == SubFieldValidationType.CODE) {
                    CodeValidationPattern validationPattern = (CodeValidationPattern) swiftSubFieldValidation.getValidationPattern();
                    List codeNames = new ArrayList();
                    List codes = validationPattern.getCodes();
                    for (int j = 0; j < codes.size(); j++) {
                        CodeValidationPattern.CodeDetail codeDetail = (CodeValidationPattern.CodeDetail) codes.get(j);
                        String code = codeDetail.getCode();
                        codeNames.add(code);
                    }
                    return codeNames;
                }
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Writes an enumeration type named typeName over baseTypeName, with one value per code in
     * order. The caller has already registered typeName. The base is checked separately here
     * because several Code_ types can share one Text_ base.
     */
    private void createCodesSubType(String typeName, String finFormat, int minLength,
            int maxLength,
            String pattern, String patternLength, List codes, String baseTypeName, int level, BufferManager bufferManager) {
        // The base type is written before the enumeration that restricts it, once per schema.
        if (!bufferManager.isTypeExists(baseTypeName)) {
            bufferManager.addType(baseTypeName);
            createSimpleSubType(baseTypeName, finFormat, minLength, maxLength, pattern, patternLength, level, bufferManager);
        }
        
        bufferManager
                .appendBuffer(
                level,
                "\t<xs:simpleType name=\"" + typeName + "\">\n"
                + "\t\t<xs:restriction base=\"" + baseTypeName + "\">\n");
        for (int i = 0; i < codes.size(); i++) {
            String code = (String) codes.get(i);
            bufferManager.appendBuffer(level, "\t\t\t<xs:enumeration value=\""
                    + code + "\"/>\n");
        }
        bufferManager.appendBuffer(level, "\t\t</xs:restriction>\n"
                + "\t</xs:simpleType>\n");
    }

    /**
     * Writes one xs:string restriction carrying the FIN format as appinfo, the length range, and
     * the pattern followed by its length quantifier. It does not touch the type register; each
     * caller registers the name before calling.
     */
    private void createSimpleSubType(String typeName, String finFormat, int minLength,
            int maxLength,
            String pattern, String patternLength, int level, BufferManager bufferManager) {
        bufferManager
                .appendBuffer(
                level,
                "\t<xs:simpleType name=\"" + typeName + "\">\n"
                + "\t\t<xs:annotation>\n" + "\t\t\t<xs:appinfo>\n"
                + "\t\t\t\t<info:FinFormat value=\"" + finFormat + "\"/>\n"
                + "\t\t\t</xs:appinfo>\n" + "\t\t</xs:annotation>\n"
                + "\t\t<xs:restriction base=\"xs:string\">\n");
        bufferManager.appendBuffer(level, "\t\t\t<xs:minLength value=\""
                + minLength + "\"/>\n" + "\t\t\t<xs:maxLength value=\""
                + maxLength + "\"/>\n");

        // Example: pattern [0-9A-Z] with suffix {1,16} is written as [0-9A-Z]{1,16}.
        bufferManager.appendBuffer(level, "\t\t\t<xs:pattern value=\""
                + pattern + patternLength + "\"/>\n" + "\t\t</xs:restriction>\n"
                + "\t</xs:simpleType>\n");

    }

    /**
     * Consulted after a sub field name has had its characters stripped, to correct the casing of a
     * few names.
     */
    static Map nameReplacements = new HashMap();

    static {
        // Example: "Type of ID" becomes TypeofID once the spaces are removed, and this entry turns
        // it into TypeOfID.
        nameReplacements.put("TypeofID", "TypeOfID");
        nameReplacements.put("InstrumentCodeorDescription",
                "InstrumentCodeOrDescription");
        nameReplacements.put("Subfunction", "SubFunction");
    }

    /**
     * Turns a sub field name into an element name: spaces, underscores, slashes and apostrophes
     * are removed, & becomes And, and then the replacement map is consulted. Example:
     * "Credit/Debit" becomes CreditDebit, which writeOption treats specially. The same conversion
     * feeds the Code_ type names.
     */
    private String mtToMTXMLSubFieldName(String subFieldName) {
        subFieldName = StringUtils.replace(subFieldName, " ", "");
        subFieldName = StringUtils.replace(subFieldName, "_", "");
        subFieldName = StringUtils.replace(subFieldName, "/", "");
        subFieldName = StringUtils.replace(subFieldName, "'", "");
        subFieldName = StringUtils.replace(subFieldName, "&", "And");
        String replacement = (String) nameReplacements.get(subFieldName);
        if (replacement != null) {
            subFieldName = replacement;
        }
        return subFieldName;
    }

    private static String getOptionsCSVString(String[] options) {
        return ListUtil.toCSV(Arrays.asList(options), true);
    }

    /**
     * Splits a CSV string through ListUtil and copies the result into a String array sized to the
     * list.
     */
    private static String[] toOptionList(String options) {
        List toRet = ListUtil.fromCSV(options);
        return (String[]) toRet.toArray(new String[toRet.size()]);
    }

    /**
     * Mutable out-parameter through which the sub type builders report whether the returned type
     * is simple. The no-argument constructor leaves it false.
     */
    class BooleanHolder {

        boolean value;

        BooleanHolder() {
        }

        BooleanHolder(boolean value) {
            this.value = value;
        }

        public boolean isValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }
}
