/*
 * Generates random sample data for XML field formats and writes it out as an XML document. The
 * generation hooks adjust the inherited generator: they treat choice compositors as choices,
 * derive patterns from fixed values, and set lower bounds for positive and non-negative integers.
 * A type-substitutable format gets one substitutable section picked at random. writeData is called
 * once per part (header, data, trailer). Each call registers namespaces on a shared XMLWriter,
 * emits that part's elements and prints the writer's output. The recursive toXMLString overloads
 * write each record's attributes, then its character data, then its child elements.
 */
package com.ixnodor.transform.design.datagen.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.datagen.DataGenException;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGen;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.Compositor;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLField;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.design.xml.XMLType;
import com.ixnodor.transform.io.Base64Binary;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.HexBinary;
import com.ixnodor.transform.util.xml.QName;
import com.ixnodor.transform.util.xml.XMLWriter;
import com.ixnodor.transform.util.xml.XMLWriterImpl;

import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The date/time constants below are pattern strings handed to DataTypeConstants.formatDate or
 * CalendarFormatter by getFormat, one per XML Schema date/time type.
 */
public class XMLFieldsFormatDataGen extends FieldsFormatDataGen {
    public static final String ISO_DATE_FORMAT = "%Y-%M-%D%z";

    public static final String ISO_TIME_FORMAT = "%h:%m:%s%z";

    public static final String ISO_DATE_TIME_FORMAT = "%Y-%M-%DT%h:%m:%s%z";

    // gDay - represents a part of a date corresponding to the day of a
    // (Gregorian) month; for example, '---20'
    public static final String ISO_GDAY_FORMAT = "---%D%z";

    // gYear - represents a (Gregorian) calendar year; for example, '1999'
    public static final String ISO_GYEAR_FORMAT = "%Y%z";

    // gMonth - represents a (Gregorian) calendar month; for example,
    // '--12'
    public static final String ISO_GMONTH_FORMAT = "--%M%z";
    // deprecated format for gmonth
    public static final String ISO_GMONTH_DEPRECATED_FORMAT = "--%M--%z";

    // gYearMonth - represents a specific (Gregorian) month in a specific
    // (Gregorian) year; for example, '1999-09'
    public static final String ISO_GYEARMONTH_FORMAT = "%Y-%M%z";

    // gMonthDay - represents a (Gregorian) date that recurs, specifically
    // a day of the year such as the third of May; for example, '--05-13'
    public static final String ISO_GMONTHDAY_FORMAT = "--%M-%D%z";

    /**
     * Cast from the inherited fieldsFormat at the start of every writeData call; writeBOF,
     * writeEOF and getCartridgeDir read it, so they rely on writeData having run first.
     */
    XMLFieldsFormat xmlFieldsFormat;

    /**
     * One writer instance is shared by all writeData calls and by the header, data and trailer
     * content methods, so element start and end calls must stay balanced across them.
     */
    XMLWriter xmlWriterUtil = new XMLWriterImpl();

    @Override
    protected boolean isChoice(DataFormat dataFormat) {
        boolean choice = false;
        if (dataFormat instanceof XMLDataFormat) {
            Compositor compositor = ((XMLDataFormat) dataFormat).getCompositor();
            choice = compositor == Compositor.CHOICE || compositor == Compositor.OPTIONAL_CHOICE;
        }
        return choice;
    }

    @Override
    protected String getPattern(DataField fld) {
        if (fld instanceof XMLDataField) {
            XMLDataField xmlDataField = (XMLDataField) fld;
            // A fixed-value field gets its pattern from its default value, so the generated text
            // follows that value rather than the field's ordinary pattern.
            if (xmlDataField.isFixedValue()) {

                return valueToPattern(xmlDataField.getDefaultValue());
            }
        }
        return super.getPattern(fld);
    }

    @Override
    protected BigDecimal getDefaultMinInclusive(DataField fld) {
        if (fld instanceof XMLDataField) {
            XMLDataField xmlDataField = (XMLDataField) fld;
            XMLType xmlType = xmlDataField.getXMLType();
            if (xmlType == XMLType.PositiveInteger) {
                return new BigDecimal(1);
            } else if (xmlType == XMLType.NonNegativeInteger) {
                return new BigDecimal(0);
            }
        }
        return null;
    }

    @Override
    protected BigDecimal getDefaultMaxInclusive(DataField fld) {
        return null;
    }

    @Override
    public void generateData(DataFormat dataFormat, Map data) throws DataGenException {
        if (dataFormat instanceof XMLDataFormat) {
            XMLDataFormat xmlDataFormat = (XMLDataFormat) dataFormat;
            if (xmlDataFormat.getXMLFieldType() == XMLFieldType.ANY) {
                return;
            }
            if (xmlDataFormat.isTypeSubsitutable()) {
                dataFormat.getFieldCount();
                dataFormat.getField(0);
                DataField typeIdFld = dataFormat.getField("type");
                // pick one of the substitutable types at random
                List types = getTypes(xmlDataFormat);
                int sectionIndex = getRandomInt(types.size());
                XMLDataFieldSection sec = (XMLDataFieldSection) types.get(sectionIndex);
                data.put(typeIdFld.getName(), sec.getXMLName());

                List fldData = super.generateData(sec);
                data.put(sec.getName(), fldData);
                return;
            }

        }
        super.generateData(dataFormat, data);
    }

    /**
     * Collects the XMLDataFieldSection children in field order. The list is empty when the format
     * is not type-substitutable or has no sections.
     */
    private List getTypes(XMLDataFormat xmlDataFormat) {
        List types = new ArrayList();
        if (xmlDataFormat.isTypeSubsitutable()) {
            for (int i = 0; i < xmlDataFormat.getFieldCount(); i++) {
                DataField field = xmlDataFormat.getField(i);
                if (field instanceof XMLDataFieldSection) {
                    XMLDataFieldSection xmlDataFieldSection = (XMLDataFieldSection) field;
                    types.add(xmlDataFieldSection);
                }
            }
            return types;
        }

        return types;
    }

    /**
     * Renders the section's name in the form produced by toQNameString, with the namespace in
     * braces when present.
     */
    private String getTypeName(XMLDataFieldSection xmlDataFieldSection) {
        NameInfo nameInfo = xmlDataFieldSection.getNameInfo();
        return toQNameString(nameInfo);
    }

    @Override
    public void writeData(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException {
        xmlFieldsFormat = (XMLFieldsFormat) fieldsFormat;
        xmlWriterUtil.init();
        List namespaces = xmlFieldsFormat.getNamespaces();
        xmlFieldsFormat.getNamespace("http://www.w3.org/2001/XMLSchema-instance");
        for (int i = 0; i < namespaces.size(); i++) {
            NamespaceInfo namespaceInfo = (NamespaceInfo) namespaces.get(i);
            String prefix = namespaceInfo.getPrefix();
            // Namespaces with a null or empty prefix are not registered. The prefix
            // "targetnamespace" is turned into the empty prefix, making that namespace the default
            // one.
            if (prefix != null && prefix.length() > 0) {
                if ("targetnamespace".equals(prefix)) {
                    prefix = "";
                }
                // Root-level namespaces get a prefix mapping declared; the others are only offered
                // to the writer as preferred prefixes.
                if (namespaceInfo.isSpecifyAtRoot()) {
                    xmlWriterUtil.startPrefixMapping(prefix, namespaceInfo.getNamespace());
                } else {
                    xmlWriterUtil.addPreferredPrefix(prefix, namespaceInfo.getNamespace());
                }
            }
        }

        if (dataFormat == xmlFieldsFormat.getHeaderFormat()) {
            // Opening the document belongs to the header part, so the XML declaration and any root
            // element are written only in the header call.
            writeBOF(ps);
            generateHeaderContent(dataFormat, data, xmlFieldsFormat.getHeaderTag());
        }
        if (dataFormat == fieldsFormat.getDataFormat()) {
            generateDataContent(dataFormat, data, xmlFieldsFormat.getRootTag(), xmlFieldsFormat.getBodyTag(), xmlFieldsFormat.getRecordTag());
        }
        if (dataFormat == fieldsFormat.getTrailerFormat()) {
            generateTrailerContent(dataFormat, data, xmlFieldsFormat.getTrailerTag());
            // Closing the root element belongs to the trailer part, matching the start written by
            // writeBOF.
            writeEOF(ps);
        }
        ps.print(xmlWriterUtil.getOutput());

    }

    /**
     * Writes an XML 1.0 declaration with UTF-8 encoding. A separate root element is opened only
     * when the root tag differs from the record tag; when they are equal, no wrapper is started
     * here.
     */
    private void writeBOF(PrintStream ps) {
        new File(xmlFieldsFormat.getDTD(getCartridgeDir())).getName();
        xmlWriterUtil.writeXMLDeclaration("1.0", "UTF-8");
        if (!xmlFieldsFormat.getRootTag().equals(xmlFieldsFormat.getRecordTag())) {
            xmlWriterUtil.startElement(toQName(xmlFieldsFormat.getRootTag()));
        }
        ps.flush();
    }

    /**
     * Builds a QName from the tag's namespace and local name.
     */
    private static QName toQName(NameInfo rootTag) {
        return new QName(rootTag.getNamespace(), rootTag.getName());
    }

    private static QName toQName(String ns, String name) {
        return new QName(ns, name);
    }

    /**
     * Ends the root element under the same root-versus-record test as writeBOF, so the start and
     * end calls stay paired.
     */
    private void writeEOF(PrintStream ps) {
        if (!xmlFieldsFormat.getRootTag().equals(xmlFieldsFormat.getRecordTag())) {
            xmlWriterUtil.endElement();
        }
        ps.flush();
    }

    /**
     * A null header tag writes nothing. Otherwise the header fields are written as attributes and
     * children of a single header element.
     */
    public void generateHeaderContent(DataFormat dataFormat, Map data, NameInfo headerTag) throws DataGenException {
        if (headerTag != null) {
            xmlWriterUtil.startElement(toQName(headerTag));
            writeXMLData(dataFormat, data);
            xmlWriterUtil.endElement();
        }
    }

    /**
     * The optional body tag wraps the record. The record itself is written as an element named by
     * recordTag.
     */
    public void generateDataContent(DataFormat dataFormat, Map data, NameInfo rootTag, NameInfo bodyTag, NameInfo recordTag) throws DataGenException {
        if (bodyTag != null) {
            xmlWriterUtil.startElement(toQName(bodyTag));
        }
        if (rootTag.equals(recordTag)) {
        }
        writeXMLData(dataFormat, data, recordTag);
        if (bodyTag != null) {
            xmlWriterUtil.endElement();
        }
    }

    /**
     * Mirrors generateHeaderContent: nothing is written for a null trailer tag, and otherwise the
     * fields go inside one trailer element.
     */
    public void generateTrailerContent(DataFormat dataFormat, Map data, NameInfo trailerTag) throws DataGenException {
        if (trailerTag != null) {
            xmlWriterUtil.startElement(toQName(trailerTag));
            writeXMLData(dataFormat, data);
            xmlWriterUtil.endElement();
        }
    }

    /**
     * With no section name, attributes and children go into whatever element the writer currently
     * has open.
     */
    public void writeXMLData(DataFormat df, Map data) {

        toXMLString(df, data, null, xmlWriterUtil);
    }

    public void writeXMLData(DataFormat df, Map data, NameInfo sectionName) {
        toXMLString(df, data, sectionName, xmlWriterUtil);
    }

    /**
     * The element is started with the mixed flag when the format has a character-data field and at
     * least one child-element field. Attributes must be written right after the start and before
     * any content. Fields whose value is null or absent from the map produce no output. Character
     * data is written only when a section element was opened here.
     */
    public static void toXMLString(DataFormat df, Map data, NameInfo sectionName, XMLWriter xmlWriterUtil) {
        XMLDataFormat xmlDataFormat = (XMLDataFormat) df;

        XMLDataField pcDataField = xmlDataFormat.getPCDataField();
        XMLDataField[] attribs = xmlDataFormat.getAttributeFields();
        boolean mixed = (pcDataField != null) && hasChildElements(df);
        if (sectionName != null) {
            xmlWriterUtil.startElement(toQName(sectionName), mixed);
        }
        boolean containsAttribs = false;
        for (int i = 0; i < attribs.length; i++) {
            XMLDataField fld = attribs[i];
            Object value = data.get(fld.getName());
            if (value != null) {
                String valueStr = getValue((XMLField) fld, value);
                xmlWriterUtil.writeAttribute(toQName(fld.getNamespace(), fld.getXMLName()), valueStr);
                containsAttribs = true;
            }
        }
        if (sectionName != null) { // writing to the section element and not to the format element
            String valueStr = null;
            if (pcDataField != null) {
                Object value = data.get(pcDataField.getName());
                if (value != null) {
                    valueStr = getValue(pcDataField, value);
                }
            }
            if (valueStr != null) {
                containsAttribs = true;
                xmlWriterUtil.writeValue(valueStr);
            }
        }
        boolean hasChildElements = false;
        for (int i = 0; i < df.getFieldCount(); i++) {
            XMLField fld = ((XMLField) df.getField(i));
            XMLFieldType xmlFieldType = fld.getXMLFieldType();
            // Attribute and character-data fields were handled before this loop, so only element
            // and section fields remain.
            if (xmlFieldType == XMLFieldType.ATTRIBUTE || xmlFieldType == XMLFieldType.VALUE) {
                continue; // already written above
            }
            Object obj = data.get(fld.getName());
            if (obj != null) {
                // write element
                if (!hasChildElements) {
                    hasChildElements = true;
                }
                if (fld instanceof XMLDataFieldSection) {
                    XMLDataFieldSection sec = (XMLDataFieldSection) fld;
                    // A GROUP section gets a null name, so its records' fields are written
                    // directly into the current element without a wrapper. Other sections wrap
                    // each record in an element named by the field. Their value must be a List of
                    // Maps.
                    NameInfo info = sec.getXMLFieldType() == XMLFieldType.GROUP ? null : fld.getNameInfo();
                    toXMLString(sec.getSectionFormat(), info, (List) obj, xmlWriterUtil);
                } else {
                    xmlWriterUtil.writeElement(toQName(fld.getNameInfo()), getValue(fld, obj));
                }
            }
        }
        if (sectionName != null) {
            xmlWriterUtil.endElement();
        }
    }

    /**
     * Returns true at the first field that is neither ATTRIBUTE nor VALUE; a format with no
     * fields, or only such fields, gives false.
     */
    private static boolean hasChildElements(DataFormat df) {
        for (int i = 0; i < df.getFieldCount(); i++) {
            XMLField fld = ((XMLField) df.getField(i));
            XMLFieldType xmlFieldType = fld.getXMLFieldType();
            if (xmlFieldType == XMLFieldType.ATTRIBUTE || xmlFieldType == XMLFieldType.VALUE) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Dates and Calendars are formatted with the pattern from getFormat. Byte arrays become Base64
     * or hex text according to the field's XML type. Byte arrays of any other type fall through to
     * toString. A null value becomes the literal string "null".
     */
    private static String getValue(XMLField fld, Object obj) {
        if (obj instanceof Date) {
            DataField f = (DataField) fld;
            String format = getFormat(f);
            String date = DataTypeConstants.formatDate((Date) obj, format);
            return date;
        } else if (obj instanceof Calendar) {
            DataField f = (DataField) fld;
            String format = getFormat(f);
            String date = CalendarFormatter.format(format, (Calendar) obj);
            return date;
        } else if (obj instanceof byte[]) {
            XMLDataField f = (XMLDataField) fld;
            if (f.getXMLType() == XMLType.Base64Binary) {
                return Base64Binary.fromBinary((byte[]) obj);
            } else if (f.getXMLType() == XMLType.HexBinary) {
                return HexBinary.fromBinary((byte[]) obj);
            }
        }

        return obj != null ? obj.toString() : "null";
    }

    /**
     * Starts from the field type's default format and replaces it with the matching ISO pattern
     * for XML date and time types. For example, XMLType.GDay yields "---%D%z".
     * ISO_GMONTH_DEPRECATED_FORMAT is not selected here.
     */
    private static String getFormat(DataField fld) {
        XMLDataField xmlDataField = (XMLDataField) fld;
        XMLType xmlType = xmlDataField.getXMLType();
        String format = fld.getType().getDefaultFormat();
        if (xmlType == XMLType.Date) {
            format = ISO_DATE_FORMAT;
        } else if (xmlType == XMLType.DateTime) {
            format = ISO_DATE_TIME_FORMAT;
        } else if (xmlType == XMLType.Time) {
            format = ISO_TIME_FORMAT;
        } else if (xmlType == XMLType.GYearMonth) {
            format = ISO_GYEARMONTH_FORMAT;
        } else if (xmlType == XMLType.GMonth) {
            format = ISO_GMONTH_FORMAT;
        } else if (xmlType == XMLType.GDay) {
            format = ISO_GDAY_FORMAT;
        } else if (xmlType == XMLType.GYear) {
            format = ISO_GYEAR_FORMAT;
        } else if (xmlType == XMLType.GMonthDay) {
            format = ISO_GMONTHDAY_FORMAT;
        }
        return format;
    }

    /**
     * Writes each record Map in list order under the same element name, or inline when the name is
     * null. An empty list writes nothing.
     */
    public static void toXMLString(DataFormat df, NameInfo name, List records, XMLWriter xmlWriterUtil) {
        XMLDataFormat format = (XMLDataFormat) df;
        int count = records.size();
        for (int i = 0; i < count; i++) {
            Map obj = (Map) records.get(i);
            toXMLString(df, obj, name, xmlWriterUtil);
        }
    }

    /**
     * Uses the nearest Cartridge ancestor of the format; null is returned when there is none.
     */
    private String getCartridgeDir() {
        Cartridge car = (Cartridge) xmlFieldsFormat.getAncestorElement(Cartridge.class);
        if (car != null) {
            return car.getCartridgeDirectory();
        }
        return null;
    }

    /**
     * A string of tabs that indentStr takes a prefix of.
     */
    protected static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

    /**
     * Returns the first val tabs. For example, val 3 gives three tabs. A negative val or one
     * longer than fullindent throws StringIndexOutOfBoundsException.
     */
    public static String indentStr(int val) {
        return fullindent.substring(0, val);
    }

    /**
     * Produces brace notation, e.g. namespace "urn:a" and name "x" give "{urn:a}x". A null
     * namespace yields the bare name.
     */
    private String toQNameString(NameInfo nameInfo) {
        if (nameInfo.getNamespace() != null) {
            return "{" + nameInfo.getNamespace() + "}" + nameInfo.getName();
        } else {
            return nameInfo.getName();
        }
    }
}
