/*
 * Abstract XML serializer for a FieldsFormat made of three DataFormats (header, data record and
 * trailer), each stored under its own tag as a list of "field" elements. read clears all three
 * formats, requires all three tags, reads platform info and then the fields. writeNode emits the
 * same structure in the same order, so its output can be read back. A field whose designer type is
 * a section nests its own "fields" element, which makes readField/readDataFormat and
 * writeDataFieldSection/writeDataFormat mutually recursive. Subclasses change the format through
 * the empty additional-info hooks and the createField/createSection factories.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class FieldsFormatXML extends IFieldsFormatXML {

    public static final String HEADER_FIELDS_TAG = "headerfields";
    public static final String DATA_FIELDS_TAG = "datafields";
    public static final String TRAILER_FIELDS_TAG = "trailerfields";

    public static final String DATA_TYPE_TAG = "datatype";

    @Override
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {

        // Only FieldsFormat elements are accepted; any other design element fails this cast with
        // ClassCastException.
        FieldsFormat fieldsFormat = (FieldsFormat) designElement;
        readXMLInfo(nd, fieldsFormat);
        readPlatformInfo(fieldsFormat.getRootSection(), nd, cxt);
        DataFormat hdrFormat = fieldsFormat.getHeaderFormat();
        DataFormat recdataFormat = fieldsFormat.getDataFormat();
        DataFormat tlrFormat = fieldsFormat.getTrailerFormat();

        // The formats are cleared before the tags are checked. If, for example, headerfields is
        // missing, the exception leaves all three formats empty rather than holding old fields.
        hdrFormat.removeAllFields();
        recdataFormat.removeAllFields();
        tlrFormat.removeAllFields();
        Element hdrFieldsElm = getSingleChildElement(nd, HEADER_FIELDS_TAG);
        if (hdrFieldsElm == null) {
            throw new SerialException("Error in xml: '" + HEADER_FIELDS_TAG + "' tag not found");
        }
        Element dataFieldsElm = getSingleChildElement(nd, DATA_FIELDS_TAG);
        if (dataFieldsElm == null) {
            throw new SerialException("Error in xml: '" + DATA_FIELDS_TAG + "' tag not found");
        }
        Element tlrFieldsElm = getSingleChildElement(nd, TRAILER_FIELDS_TAG);
        if (tlrFieldsElm == null) {
            throw new SerialException("Error in xml: '" + TRAILER_FIELDS_TAG + "' tag not found");
        }
        // Platform info for every root section is read before any fields, mirroring writeNode,
        // which writes it right after each opening tag.
        readPlatformInfo(hdrFormat.getRootSection(), hdrFieldsElm, cxt);
        readPlatformInfo(recdataFormat.getRootSection(), dataFieldsElm, cxt);
        readPlatformInfo(tlrFormat.getRootSection(), tlrFieldsElm, cxt);
        readDataFormat(hdrFormat, hdrFieldsElm, cxt);
        readDataFormat(recdataFormat, dataFieldsElm, cxt);
        readDataFormat(tlrFormat, tlrFieldsElm, cxt);
    }

    public void readXMLInfo(Element nd, FieldsFormat fieldsFormat) {
        fieldsFormat.setXMLTargetNamespace(readTargetNamespace(nd));
        readNamespacePrefixes(nd, fieldsFormat.getXpathNamespaceManager(), "xpath-namespaces");
    }

    @Override
    public void readDataFormat(DataFormat dataFmt, Element fieldsElm, SerializationContext cxt) throws SerialException {
        // A null format is skipped silently, as writeDataFormat also does, so section recursion
        // tolerates a missing format.
        if (dataFmt == null) {
            return;
        }
        NodeList fieldList = getChildElementsByTagName(fieldsElm, "field");
        // Fields are added in document order, so the field order in the format follows the XML.
        for (int i = 0; i < fieldList.getLength(); i++) {
            Element fieldElm = (Element) fieldList.item(i);
            readField(dataFmt, fieldElm, cxt);
        }
    }

    /**
     * override this to update XML format
     * @param dataFmt
     * @param fieldElm
     * @param cxt
     */
    public void readField(DataFormat dataFmt, Element fieldElm, SerializationContext cxt) throws SerialException {
        // Name, type and alias are normalized, while description and detailed name are read as
        // stored.
        String fldName = getNormalizedSingleChildElementValue(fieldElm, "name");
        // A missing enabled tag means true, which matches writeBasicFieldProperties: it writes the
        // tag only for disabled fields.
        boolean enabled = getSingleChildElementBooleanValue(fieldElm, "enabled", true);
        String type = getNormalizedSingleChildElementValue(fieldElm, DATA_TYPE_TAG);
        // The type string is turned into a DesignerType by the format itself. This is the inverse
        // of writing fld.getType().toString(), so the two must agree.
        DesignerType designerType = dataFmt.getDesignerType(type);

        String description = getSingleChildElementValue(fieldElm, "description");
        String detailedName = getSingleChildElementValue(fieldElm, "detailed-name");
        String aliasName = getNormalizedSingleChildElementValue(fieldElm, "aliasname");
        CommentInfo comment = CommentXML.readComment(this, fieldElm);
        if (designerType.isSectionType()) {
            String minOccurs = getNormalizedSingleChildElementValue(fieldElm,
                    "minoccurs");
            String maxOccurs = getNormalizedSingleChildElementValue(fieldElm,
                    "maxoccurs");

            // Section names are trimmed, while plain field names are passed to createField as
            // read.
            DataFieldSection section = createSection(dataFmt, fldName.trim(), fieldElm);
            // The section is added to its parent before its children are read, so it keeps its
            // place among its siblings.
            dataFmt.addField(section);
            section.setEnabled(enabled);
            if (aliasName != null && !aliasName.equals("")) {
                section.setAliasName(aliasName);
            }
            section.setComment(comment);
            if (description != null && !description.equals("")) {
                section.setDescription(description.trim());
            }
            section.setDetailedName(detailedName);

            // Occurrence bounds are set only when present and non-empty. Integer.parseInt throws
            // NumberFormatException on non-numeric text such as "unbounded".
            if (minOccurs != null && !minOccurs.equals("")) {
                section.setMinOccurs(Integer.parseInt(minOccurs));
            }
            if (maxOccurs != null && !maxOccurs.equals("")) {
                section.setMaxOccurs(Integer.parseInt(maxOccurs));
            }
            readAdditionalFieldInfo(section, fieldElm);
            // Child fields of the section live under a nested "fields" element and are read
            // recursively into the section's own format.
            Element fields = getSingleChildElement(fieldElm, "fields");
            readDataFormat(section.getSectionFormat(), fields, cxt);
            //read section additional info
            readSectionAdditionalFieldInfo(section, fieldElm);
            // Steps run in the order additional info, child fields, section additional info,
            // platform info, which mirrors writeDataFieldSection.
            readPlatformInfo(section, fieldElm, cxt);

        } else {
            String required = getNormalizedSingleChildElementValue(fieldElm,
                    "required");
            String defaultvalue = getSingleChildElementValue(fieldElm,
                    "defaultvalue");
            String dateformat = getNormalizedSingleChildElementValue(fieldElm,
                    "dateformat");

            DataField fld = createField(dataFmt, fldName, designerType, fieldElm);
            dataFmt.addField(fld);
            fld.setEnabled(enabled);
            if (aliasName != null && !aliasName.equals("")) {
                fld.setAliasName(aliasName);
            }
            fld.setComment(comment);
            if (description != null) {
                fld.setDescription(description);
            }
            fld.setDetailedName(detailedName);

            // Any value other than exactly "true" or "false" counts as required. For example,
            // "yes" becomes true, which sets nullable to false. A missing tag leaves nullable
            // unchanged.
            if (required != null) {
                if (!required.equals("true") && !required.equals("false")) {
                    required = "true";
                }
                boolean requiredBool = Boolean.valueOf(required);
                fld.setNullable(!requiredBool);
            }
            if (defaultvalue != null) {
                fld.setDefaultValue(defaultvalue);
            }

            // A date format is applied only to date or time types; for other types it is silently
            // dropped.
            if (dateformat != null && DataTypeConstants.isDateOrTimeType(designerType)) {
                fld.setFormat(dateformat);
            }
            readAdditionalFieldInfo(fld, fieldElm);
            readPlatformInfo(fld, fieldElm, cxt);
        }
    }

    /**
     * Writes the namespace, xpath prefixes and root platform info first, then the header, data and
     * trailer blocks in the order read expects them.
     */
    protected void writeNode(IDesignElement elm, StringBuffer toRet, SerializationContext cxt) {
        FieldsFormat fieldsFormat = (FieldsFormat) elm;
        DataFormat header = fieldsFormat.getHeaderFormat();
        DataFormat record = fieldsFormat.getDataFormat();
        DataFormat trailer = fieldsFormat.getTrailerFormat();

        writeTargetNamespace(fieldsFormat.getXMLTargetNamespace(), toRet);
        writeNamespacePrefixes(fieldsFormat.getXpathNamespaceManager(), "xpath-namespaces", toRet, cxt);
        writePlatformInfo(fieldsFormat.getRootSection(), toRet, cxt);
        toRet.append(startTag(HEADER_FIELDS_TAG));
        writePlatformInfo(header.getRootSection(), toRet, cxt);
        writeDataFormat(header, toRet, cxt);
        toRet.append(endTag(HEADER_FIELDS_TAG));

        toRet.append(startTag(DATA_FIELDS_TAG));
        writePlatformInfo(record.getRootSection(), toRet, cxt);
        writeDataFormat(record, toRet, cxt);
        toRet.append(endTag(DATA_FIELDS_TAG));

        toRet.append(startTag(TRAILER_FIELDS_TAG));
        writePlatformInfo(trailer.getRootSection(), toRet, cxt);
        writeDataFormat(trailer, toRet, cxt);
        toRet.append(endTag(TRAILER_FIELDS_TAG));
    }

    @Override
    public void writeDataFormat(DataFormat format, StringBuffer toRet,
            SerializationContext cxt) {
        if (format != null) {
            // Fields are visited by index in format order. Sections go to writeDataFieldSection so
            // their children are nested, and every other field goes to writeField.
            int fieldsCount = format.getFieldCount();
            for (int i = 0; i < fieldsCount; i++) {
                DataField fld = format.getField(i);
                if (fld instanceof DataFieldSection) {
                    writeDataFieldSection((DataFieldSection) fld, toRet, cxt);
                } else {
                    writeField(fld, toRet, cxt);
                }
            }
        }
    }

    /**
     * override this to write additional XML format
     * @param fld
     * @param toRet
     * @param cxt
     */
    public void writeField(DataField fld, StringBuffer toRet, SerializationContext cxt) {
        writeFieldTag(toRet);
        writeBasicFieldProperties(fld, toRet);
        // Required is always written as the inverse of nullable, so reading it back restores the
        // same nullable flag.
        toRet.append(tagValue("required", "" + !fld.isNullable()));
        toRet.append(tagCDATAValueIgnoreEmpty("defaultvalue", fld.getDefaultValue()));
        // Written whenever a format is set, whatever the type. On reading, it is kept only for
        // date or time types.
        if (fld.getFormat() != null) {
            toRet.append(tagValue("dateformat", fld.getFormat()));
        }

        writeAdditionalFieldInfo(fld, toRet);
        writePlatformInfo(fld, toRet, cxt);
        toRet.append(endTag("field"));
    }

    /**
     * override this to write additional xml data format
     * @param fld
     * @param toRet
     * @param cxt
     */
    public void writeDataFieldSection(DataFieldSection fld, StringBuffer toRet, SerializationContext cxt) {
        // Sections start with their own tag but share the basic properties with plain fields.
        // Their children go into a nested "fields" element, which is closed before the section
        // hooks and platform info are written.
        writeSectionTag(toRet);

        writeBasicFieldProperties(fld, toRet);

        DataFieldSection sec = fld;
        DataFormat dataformat = sec.getSectionFormat();

        // Both bounds are always written, so a round trip sets them explicitly even when they were
        // left at their defaults.
        toRet.append(tagValue("minoccurs", sec.getMinOccurs()));
        toRet.append(tagValue("maxoccurs", sec.getMaxOccurs()));
        writeAdditionalFieldInfo(sec, toRet);
        // write format properties
        toRet.append(startTag("fields"));
        writeDataFormat(dataformat, toRet, cxt);
        toRet.append(endTag("fields"));

        // write section additional info
        writeSectionAdditionalFieldInfo(sec, toRet);
        writePlatformInfo(fld, toRet, cxt);
        toRet.append(endTag("field"));
    }

    /**
     * Shared by fields and sections. The enabled tag appears only for disabled fields, and the
     * alias only when non-null.
     */
    private void writeBasicFieldProperties(DataField fld, StringBuffer toRet) {
        toRet.append(tagValue("name", fld.getName()));
        if (!fld.isEnabled()) {
            toRet.append(tagValue("enabled", "false"));
        }
        toRet.append(tagValue(DATA_TYPE_TAG, fld.getType().toString()));

        toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", fld.getDetailedName()));
        toRet.append(tagCDATAValueIgnoreEmpty("description", fld.getDescription()));
        if (fld.getAliasName() != null) {
            toRet.append(tagValue("aliasname", fld.getAliasName()));
        }
        CommentXML.writeComment(this, fld.getComment(), toRet);
    }

    /**
     * The four empty hooks let subclasses add XML; each write hook is called at the same point as
     * its read counterpart.
     */
    protected void writeAdditionalFieldInfo(DataField fld, StringBuffer toRet) {
    }

    protected void writeSectionAdditionalFieldInfo(DataFieldSection fld, StringBuffer toRet) {
    }

    protected void readAdditionalFieldInfo(DataField fld, Element fieldElm) {
    }

    protected void readSectionAdditionalFieldInfo(DataFieldSection fld, Element fieldElm) {
    }

    /**
     * The element is passed so subclasses can choose a field implementation from extra XML; by
     * default it is ignored.
     */
    protected DataField createField(DataFormat df, String fldName, DesignerType type, Element fieldElm) {
        return df.createField(fldName, type);
    }

    /**
     * As with createField, the element is available to subclasses but unused by this default.
     */
    protected DataFieldSection createSection(DataFormat df, String secName, Element fieldElm) {
        return df.createSection(secName);
    }
}
