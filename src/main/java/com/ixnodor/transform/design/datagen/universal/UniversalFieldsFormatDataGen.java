/*
 * Builds value patterns and writes sample text for universal field formats, whose fields can be
 * fixed-length, delimited, length-preceded or tagged. getPattern picks a pattern for each field
 * from its actual field type option and data type, and falls back to the superclass when it finds
 * none. writeData checks whether the format it gets is the header, data or trailer format, then
 * renders it through toUniversalString. toUniversalString walks the fields in order and recurses
 * into sections through writeSectionValue, applying tags, padding and delimiters. Delimiter names
 * are resolved through the NamedDelimiters of the UniversalFieldsFormat that owns the field's root
 * format.
 */
package com.ixnodor.transform.design.datagen.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.datagen.DataGenException;
import com.ixnodor.transform.design.datagen.FieldGenerator;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGen;
import com.ixnodor.transform.design.universal.DelimiterOption;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.design.universal.SectionType;
import com.ixnodor.transform.design.universal.TagOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.UniversalRootFormat;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBooleanOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UniversalFieldsFormatDataGen extends FieldsFormatDataGen {

    /**
     * Fallback maximum lengths for delimited or length-preceded fields whose maximum is 0 or -1.
     * Strings get 40, and every other type gets 8.
     */
    private final static int DEFAULT_STRING_MAX_LENGTH = 40;
    private final static int DEFAULT_INTEGER_MAX_LENGTH = 8;
    /**
     * Set on each writeData call by casting the inherited fieldsFormat. writeData uses it only to
     * find the header format.
     */
    UniversalFieldsFormat universalFieldsFormat;

    /**
     * Returns true only when the parent section is a UniversalDataSection of CHOICE type. A null
     * parent or any other section class fails the instanceof test, so the result is false.
     */
    protected boolean isChoice(DataFormat dataFormat) {
        boolean choice = false;
        DataFieldSection parentSection = dataFormat.getParentSection();
        if (parentSection instanceof UniversalDataSection) {
            if (((UniversalDataSection) parentSection).getSectionType() == SectionType.CHOICE) { choice = true; }
            else { choice = false; }
        }
        return choice;  
    }

    /**
     * Fillers are checked before plain universal data fields. The superclass pattern is used only
     * when these steps return null, and getFillerPattern never returns null.
     */
    protected String getPattern(DataField field) {
        String pattern = null;
        if (field instanceof UniversalFillerField) {
            UniversalFillerField universalFillerField = (UniversalFillerField) field;
            pattern = getFillerPattern(universalFillerField);
        } else if (field instanceof UniversalDataField) {
            UniversalDataField universalDataField = (UniversalDataField) field;
            pattern = getUniversalFieldPattern(universalDataField);
        }
        if (pattern == null) {
            pattern = super.getPattern(field);
        }
        return pattern;
    }

    /**
     * Returns null when no rule matches. This covers types other than string, int, big int or
     * decimal, field types that are neither fixed, delimited nor length-preceded, and delimited
     * fields whose minimum and maximum are both 0 or less. In each of these cases getPattern falls
     * back to the superclass.
     */
    private String getUniversalFieldPattern(UniversalDataField universalDataField) {
        FieldTypeOption fieldTypeOption = universalDataField.getActualFieldTypeOption();
        DesignerType type = universalDataField.getType();
        
        if (fieldTypeOption.isFixedLength()) {
            int length = fieldTypeOption.getLength();
            if (type == DataTypeConstants.DESIGNER_STRING_TYPE) {
                // For a fixed length the string spans from about half the length up to the full
                // length, using integer division. For length 5, (5+1)/2 gives a range of 3..5
                // characters.
                String pattern = FieldGenerator.generateValuePattern(universalDataField, (length+1)/2, length, isUseFieldNameAsValue());
                return quotePattern(pattern);
            } else if (type == DataTypeConstants.DESIGNER_INT_TYPE ||
                       type == DataTypeConstants.DESIGNER_BIG_INT_TYPE) {
                // Fixed-length integers get between 1 and length digits.
                return FieldGenerator.generateIntValue(1, length);
            } else if (DataTypeConstants.isDecimalType(type)) {
                return generateDecimalValue(length, universalDataField);
            }
        } else if (fieldTypeOption.isDelimited() || fieldTypeOption.isLengthPreceded()) {
            int minLength = fieldTypeOption.getMinLength();
            int maxLength = fieldTypeOption.getMaxLength();
            // A pattern is built only if at least one bound is positive. For example, min 0 with
            // max -1 skips this block and returns null.
            if (minLength > 0 || maxLength > 0) {
                // A missing maximum takes the default for the type. For example, a string with min
                // 2 and max -1 gets the range 2..40, and an int with min 3 and max 0 gets 3..8.
                if (maxLength == 0 || maxLength == -1) {
                    if (type == DataTypeConstants.DESIGNER_STRING_TYPE) {
                        maxLength = DEFAULT_STRING_MAX_LENGTH;
                    } else {
                        maxLength = DEFAULT_INTEGER_MAX_LENGTH;
                    }
                }
                // Only a negative minimum becomes 1, so a minimum of 0 reaches the generator
                // unchanged. For example, min -1 with max 5 gives 1..5.
                if (minLength < 0) {
                    minLength = 1;
                }
                if (type == DataTypeConstants.DESIGNER_STRING_TYPE) {
                    String pattern = FieldGenerator.generateValuePattern(universalDataField, minLength, maxLength, isUseFieldNameAsValue());
                    return quotePattern(pattern);
                } else if (type == DataTypeConstants.DESIGNER_INT_TYPE ||
                           type == DataTypeConstants.DESIGNER_BIG_INT_TYPE) {
                    return FieldGenerator.generateIntValue(minLength, maxLength);
                } else if (DataTypeConstants.isDecimalType(type)) {
                    // Passing -1 tells generateDecimalValue there is no length, so it uses its
                    // default of 10.
                    return generateDecimalValue(-1, universalDataField);
                }
            }
        }
        return null;
    }

    /**
     * Only ASCII decimal encodings produce a value. Any other encoding returns null, and
     * getPattern then uses the superclass pattern.
     */
    private String generateDecimalValue(int length, UniversalDataField universalDataField) {
        EncodingOption actualEncodingOption = universalDataField.getActualEncodingOption();
        if (actualEncodingOption instanceof ASCIIEncodingDecimalOption) {
            ASCIIEncodingDecimalOption decimalOption = (ASCIIEncodingDecimalOption) actualEncodingOption;
            // When a decimal format is defined, its own digit bounds before and after the point
            // are used, and the field length is ignored.
            if (decimalOption.hasFormat()) {
                ASCIIEncodingDecimalOption.FormatInfo decimalFormatInfo = decimalOption.getDecimalFormatInfo();
                return FieldGenerator.generateDecimalValue(decimalFormatInfo.getMinNumberDigits(), decimalFormatInfo.getMaxNumberDigits(),
                        decimalFormatInfo.getMinDecimalDigits(), decimalFormatInfo.getMaxDecimalDigits());
            } else {
                // -1 means no length, so 10 is used. Length 10 gives 1..5 digits before and 1..4
                // after the point, and length 7 gives 1..3 on each side through integer division.
                if (length == -1) { length = 10; }
                return FieldGenerator.generateDecimalValue(1, length/2, 1, (length-1)/2);
            }
        }
        return null;
    }

    /**
     * A fixed-length filler with a fixed value turns its default value into a pattern. Otherwise
     * it gets a word-character run of the field length, for example "\w{4}" for length 4. Fillers
     * that are not fixed-length get the empty string rather than null, so the superclass pattern
     * is never consulted for them.
     */
    private String getFillerPattern(UniversalFillerField universalFillerField) {
        FieldTypeOption fieldTypeOption = universalFillerField.getActualFieldTypeOption();
        if (fieldTypeOption.isFixedLength()) {
            int length = fieldTypeOption.getLength();
            if (universalFillerField.hasFixedValue()) {
                return valueToPattern(universalFillerField.getDefaultValue());
            } else {
                return "\\w{" + length + "}";
            }
        }
        return "";
    }

    /*---------------------------------------------------
     * Data Generation Overriding Methods
     *--------------------------------------------------*/
    public void writeData(DataFormat dataFormat, Map data, PrintStream out)
    throws DataGenException {
        // The cast throws ClassCastException if the inherited fieldsFormat is not a
        // UniversalFieldsFormat.
        this.universalFieldsFormat = (UniversalFieldsFormat)this.fieldsFormat;

        // These are three separate if statements, not an else-if chain. A format object equal to
        // more than one of the header, data and trailer formats is written once for each match.
        if (dataFormat == universalFieldsFormat.getHeaderFormat()) {
            generateHeaderContent(dataFormat, data, out);
        } if (dataFormat == fieldsFormat.getDataFormat()) {
            generateDataContent(dataFormat, data, out);
        } if (dataFormat == fieldsFormat.getTrailerFormat()) {
            generateTrailerContent(dataFormat, data, out);
        }
    }

    /**
     * The header, data and trailer generators are the same: each writes the format and then
     * flushes the stream.
     */
    public void generateHeaderContent(DataFormat dataFormat, Map data, PrintStream out)
    throws DataGenException {
        writeUniversalData(dataFormat, data, out);
        out.flush();
    }

    public void generateDataContent(DataFormat dataFormat, Map data, PrintStream out)
    throws DataGenException {
        writeUniversalData(dataFormat, data, out);
        out.flush();
    }

    public void generateTrailerContent(DataFormat dataFormat, Map data, PrintStream out)
    throws DataGenException {
        writeUniversalData(dataFormat, data, out);
        out.flush();
    }

    /**
     * Each record is built completely as a string before printing. For a delimited root format,
     * the record delimiter is resolved from the named delimiters, passed through
     * EscapedStringLiteral.toJavaStringUnChecked and appended after the fields.
     */
    public void writeUniversalData(DataFormat dataFormat, Map data, PrintStream out) {
        String text = toUniversalString(dataFormat, data, null);
        if (dataFormat.isRootFormat()) {
            // isRootFormat is trusted here, and the cast throws if a root format is not a
            // UniversalRootFormat.
            UniversalRootFormat universalRootFormat = (UniversalRootFormat)dataFormat;
            DelimiterOption delimiterOption = universalRootFormat.getDelimiterOption();
            if (delimiterOption.isDelimited()) {
                text += EscapedStringLiteral.toJavaStringUnChecked( getDefinedDelimiter(delimiterOption.getDelimiter(), getUniversalFieldsFormat(dataFormat)) );
            }
        }
        out.print(text);
    }

    /**
     * Each field is looked up in the data map by its name, so a missing key gives a null value.
     * Section fields expect a List of Maps, one map per occurrence, and each map is rendered by
     * calling this method again on the section's format.
     */
    public static String toUniversalString(DataFormat dataFormat, Map data, String sectionName) {
        StringBuffer result = new StringBuffer();

        for (int i=0; i<dataFormat.getFieldCount(); i++) {
            DataField field = dataFormat.getField(i);
            String fieldName = field.getName();
            Object obj = data.get(fieldName);
            if (field instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection)field;
                writeSectionValue(section, (List)obj, result);
            } else {
                writeFieldValue(field, obj, result);
            }
        }
        return result.toString();
    }

    /**
     * Returns true for a null list, an empty list, or a list in which every map is empty. It
     * returns false at the first non-empty map. For example, [{}, {}] gives true and [{}, {a=1}]
     * gives false. Any element that is not a Map throws ClassCastException.
     */
    static boolean isEmpty(List list) {
        if(list != null) {
            for (int i =0; i < list.size(); i++) {
                Map map = (Map)list.get(i);
                if(!(map.size() == 0)) {
                    return false;
                }
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Writes each occurrence as its tag, then an optional separator, then the nested fields, then
     * the section delimiter if there is one. Empty maps in a list that also holds a non-empty map
     * are still written with their tag and delimiter.
     */
    private static void writeSectionValue(DataFieldSection section, List secListObj, StringBuffer result) {

        // Check whether the section is null or empty. If yes, skip.
        if (isEmpty(secListObj)) { return; }

        // The cast assumes every section reaching this method is a UniversalDataSection.
        UniversalDataSection universalDataSection = (UniversalDataSection)section;
        // For each section, the object will be a list of maps.
        int count = secListObj.size();
        for (int i=0; i<count; i++) {
            Map mapObj = (Map)secListObj.get(i);
            if (universalDataSection.isTagged()) {
                TagOption tagOption = universalDataSection.getTagOption();
                result.append(EscapedStringLiteral.toJavaStringUnChecked(tagOption.getTag()));
                if (tagOption.hasSeparator()) {
                    result.append(EscapedStringLiteral.toJavaStringUnChecked(tagOption.getSeparator()));
                }
            }
            result.append(toUniversalString(section.getSectionFormat(), mapObj, section.getName()));
            DelimiterOption delimiterOption = universalDataSection.getActualDelimiterOption();
            // If the section is delimited add the delimiter at the end of each section
            if (delimiterOption.isDelimited()) {
                result.append(EscapedStringLiteral.toJavaStringUnChecked( getDefinedDelimiter(delimiterOption.getDelimiter(), getUniversalFieldsFormat(section)) ));
            }
        }
    }
    
    /**
     * Dates are formatted with the field's format string. Booleans become the encoding's true or
     * false text, and the cast throws if the encoding is not ASCIIEncodingBooleanOption.
     */
    private static void writeFieldValue(DataField field, Object obj,
            StringBuffer result) {
        if (field instanceof UniversalDataField) {
            UniversalDataField universalDataField = (UniversalDataField)field;
            Object value = obj;
            if (obj instanceof Date) {
                value = DataTypeConstants.formatDate((Date)obj, field.getFormat());
            } else if (obj instanceof Boolean) {
                Boolean aBoolean = (Boolean)obj;
                ASCIIEncodingBooleanOption actualEncodingOption = (ASCIIEncodingBooleanOption) ((UniversalDataField) field).getActualEncodingOption();
                value = aBoolean.booleanValue() ? actualEncodingOption.getTrueValue() : actualEncodingOption.getFalseValue();
            } else if (obj instanceof BigDecimal) {
                ASCIIEncodingDecimalOption decimalOption = (ASCIIEncodingDecimalOption) universalDataField.getActualEncodingOption();
                decimalOption.getDecimalPointOption();
            }
            FieldTypeOption fieldTypeOption = universalDataField.getActualFieldTypeOption();
            // The tag and separator are written only when there is a value, so a missing tagged
            // field leaves no trace in the output.
            if (universalDataField.isTagged() && value != null) {
                TagOption tagOption = universalDataField.getTagOption();
                result.append(EscapedStringLiteral.toJavaStringUnChecked(tagOption.getTag()));
                if (tagOption.hasSeparator()) {
                    result.append(EscapedStringLiteral.toJavaStringUnChecked(tagOption.getSeparator()));
                }
            }
            // The padding character and justification both come from the field's ASCII encoding
            // option. When the encoding is not ASCII, they default to space padding and right
            // justification.
            if (fieldTypeOption.isFixedLength()) {
                char paddingChar = getPaddingChar(universalDataField);
                boolean left = isLeftJustified(universalDataField);

                int length = fieldTypeOption.getLength();
                if (value != null) {
                    result.append(FieldGenerator.pad(value.toString(), length, paddingChar, left));
                } else if (!universalDataField.isTagged()) {
                    // Special Case: For tagged records if the field value is null
                    // dont write padded value because then when it is read using
                    // the universal file format it will create an empty value
                    // where actually the value was missing.
                    result.append(FieldGenerator.pad("", length, paddingChar, left));
                }
            }
            else if (fieldTypeOption.isLengthPreceded()) {
                // Only the raw value is appended, and this method writes no length prefix.
                if (value != null) {
                    result.append(value);
                }
            }
            else if (fieldTypeOption.isDelimited()) {
                // The delimiter is resolved before the value is written, and StringUtils.replace
                // is used to strip the delimiter text out of the value so that it cannot split the
                // field.
                String delimiter = getDefinedDelimiter(fieldTypeOption.getDelimiterOption().getDelimiter(), getUniversalFieldsFormat(field));
                if (value != null) {
                    String val = value.toString();
                    val = StringUtils.replace(val, delimiter, "");
                    result.append(val);
                }
                // Special Case: For tagged records didn't put the actual delimiter if the value is null.
                // So that formatting will work for tagged records.
                if (value != null || !universalDataField.isTagged()) {
                    // A delimiter named "End of Record" adds nothing after the field.
                    if (delimiter.equals("End of Record")) {
                        // Do not use EOR as a delimiter.
                        result.append("");
                    } else {
                        result.append(EscapedStringLiteral.toJavaStringUnChecked(delimiter));
                    }
                }
            }
        } else {
            // For fields that are not universal, the object is appended as it is.
            // StringBuffer.append writes the text "null" when the object is null.
            result.append(obj);
        }
    }

    /**
     * Returns true only for an ASCII encoding with LEFT_JUSTIFICATION. Every other case, including
     * non-ASCII encodings, returns false.
     */
    private static boolean isLeftJustified(UniversalDataField universalDataField) {
        EncodingOption actualEncodingOption = universalDataField.getActualEncodingOption();
        if (actualEncodingOption instanceof ASCIIEncodingOption) {
            JustificationOption justification = ((ASCIIEncodingOption) actualEncodingOption).getJustification();
            if (justification == JustificationOption.LEFT_JUSTIFICATION) {
                 return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Both zero-padding options give '0'. Space padding, any other option and non-ASCII encodings
     * all give a space.
     */
    private static char getPaddingChar(UniversalDataField universalDataField) {
        EncodingOption actualEncodingOption = universalDataField.getActualEncodingOption();
        if (actualEncodingOption instanceof ASCIIEncodingOption) {
            PaddingOption padding = ((ASCIIEncodingOption) actualEncodingOption).getPadding();
            if (padding == PaddingOption.SPACE_PADDING) {
                return ' ';
            } else if (padding == PaddingOption.ZEROS_PADDING || padding == PaddingOption.ZEROS_PADDING_WITH_NULL) {
                return '0';
            }
        }
        return ' ';
    }

    /**
     * Returns the universal fields format that owns the root format of the given field.
     */
    public static UniversalFieldsFormat getUniversalFieldsFormat(DataField dataField) {
        // The cast throws ClassCastException if the root format's parent is not a
        // UniversalFieldsFormat.
        return (UniversalFieldsFormat)dataField.getRootFormat().getParent();
    }

    /**
     * Returns the universal fields format that owns the root format of the given format.
     */
    public static UniversalFieldsFormat getUniversalFieldsFormat(DataFormat dataFormat) {
        return (UniversalFieldsFormat)dataFormat.getRootFormat().getParent();
    }

    /**
     * Names defined in the format's NamedDelimiters map to their delimiter text, and any other
     * string is used literally as the delimiter.
     */
    private static String getDefinedDelimiter(String name, UniversalFieldsFormat fieldsFormat) {
        NamedDelimiters delimiters = fieldsFormat.getNamedDelimiters();
        if (delimiters.containsName(name)) {
            return delimiters.getDelimiter(name).getDelimiter();
        } else {
            return name;
        }
    }

    protected Object getXMLFieldValue(Map data, DataField field) {

        /*
         * - Filler field values are having (\\w{n}) pattern
         * - During generation we cannot generate random value for field values 
         *   with filler pattern
         * - So set value to NULL for filler fields
         */
        if(field instanceof UniversalFillerField)
            return null;
        else
            return data.get(field.getName());

    }
}
