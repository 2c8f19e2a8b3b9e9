/*
 * Converts an ASCII fixed-width fields format to and from XML. The root element holds the batch
 * mode flag, the header, data and trailer delimiters, and a fieldoptions block with the
 * format-wide default option for each data type; the base class then handles sections and fields.
 * For each field, writeAdditionalFieldInfo and readAdditionalFieldInfo carry the width and that
 * field's own option element. Reading never creates option objects: it changes, in place, the ones
 * returned by getDefaultFieldOption and getFieldOption. The writer leaves out values equal to the
 * defaults, and the reader falls back to those same defaults, so both sides must keep using the
 * same constants.
 */
package com.ixnodor.transform.design.asciifixed.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataField;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataFormat;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.asciifixed.BigDecimalFieldOption;
import com.ixnodor.transform.design.asciifixed.BigIntFieldOption;
import com.ixnodor.transform.design.asciifixed.BooleanFieldOption;
import com.ixnodor.transform.design.asciifixed.DateFieldOption;
import com.ixnodor.transform.design.asciifixed.DecimalFieldOption;
import com.ixnodor.transform.design.asciifixed.DoubleFieldOption;
import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.design.asciifixed.FloatFieldOption;
import com.ixnodor.transform.design.asciifixed.IntegerFieldOption;
import com.ixnodor.transform.design.asciifixed.LongFieldOption;
import com.ixnodor.transform.design.asciifixed.StringFieldOption;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.FieldsFormatXML;

import org.w3c.dom.Element;

/**
 * Used for serializing ASCIIFixedFieldsFormat.
 */
public class ASCIIFixedFieldsFormatXML extends FieldsFormatXML {
    /**
     * These element names form the stored document format; changing any of them makes documents
     * written under the old name read back with default values or fail the root check.
     */
    public static final String ASCII_FIXED_FIELDS_TAG = "ASCIIFixedfields";
    public static final String WIDTH_TAG = "width";
    public static final String FIELD_OPTIONS_TAG = "fieldoptions";
    public static final String STRING_FIELD_OPTION_TAG = "stringfieldoption";
    public static final String INTEGER_FIELD_OPTION_TAG = "integerfieldoption";
    public static final String BIG_INTEGER_FIELD_OPTION_TAG = "bigintegerfieldoption";
    public static final String DATE_FIELD_OPTION_TAG = "datefieldoption";
    public static final String FLOAT_FIELD_OPTION_TAG = "floatfieldoption";
    public static final String DOUBLE_FIELD_OPTION_TAG = "doublefieldoption";
    public static final String BIG_DECIMAL_FIELD_OPTION_TAG = "bigdecimalfieldoption";
    public static final String BOOLEAN_FIELD_OPTION_TAG = "booleanfieldoption";
    public static final String LONG_FIELD_OPTION_TAG = "longfieldoption";
    public static final String TRIM_OPTION_OPTION_TAG = "trimoption";
    public static final String JUSTIFICATION_TAG = "justification";
    public static final String DECIMAL_POINT_OPTION_TAG = "decimalpointoption";
    public static final String TRUE_VALUE_TAG = "truevalue";
    public static final String FALSE_VALUE_TAG = "falsevalue";
    public static final String FORMAT_TAG = "format";
    
    /**
     * Format-level settings, written directly under the root element before the fieldoptions
     * block.
     */
    public static final String BATCH_MODE_TAG = "batchmode";
    public static final String HEADER_DELIMITER_TAG = "headerdelimiter";
    public static final String DATA_DELIMITER_TAG = "datadelimiter";
    public static final String TRAILER_DELIMITER_TAG = "trailerdelimiter";

    public String getRootTag() {
        return ASCII_FIXED_FIELDS_TAG;
    }

    /**
     * Schema type name given for sections of this format.
     */
    protected String getSectionXSDType() {
        return "ASCIIFixedSectionType";
    }

    /**
     * Schema type name given for fields of this format.
     */
    protected String getFieldXSDType() {
        return "ASCIIFixedFieldType";
    }

    @Override
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
        // The tag name is checked before the cast below, so a document for another format fails
        // with a SerialException rather than being half-applied.
        if (!nd.getTagName().equals(ASCII_FIXED_FIELDS_TAG)) {
            throw new SerialException("The root tag name should be 'ASCIIFixedfields'");
        }
        // The caller must pass an ASCIIFixedFieldsFormat; any other design element fails here with
        // a ClassCastException.
        ASCIIFixedFieldsFormat asciiFieldsFormat = (ASCIIFixedFieldsFormat) designElement;
        // The third argument, true, is the value used when no batchmode element is present.
        boolean batchMode = getSingleChildElementBooleanValue(nd, BATCH_MODE_TAG, true);
        asciiFieldsFormat.setMultiRecordMode(batchMode);
        
        // The format-level settings are applied before super.read reads sections and fields, in
        // the same order in which writeNode emits them.
        readDelimiters(asciiFieldsFormat, nd, cxt);

        readFieldOptions(asciiFieldsFormat, nd, cxt);

        super.read(asciiFieldsFormat, nd, cxt);
    }
    
    /**
     * The first section created for a format that has no fields yet becomes the record group
     * section, and its name is not used; every later section is created under secName. For
     * example, on an empty format the first call returns the record group section, and a second
     * call with "Detail" creates a section named Detail.
     */
    protected DataFieldSection createSection(DataFormat df, String secName, Element fieldElm) {
        ASCIIFixedDataFormat asciiFixedDataFormat = (ASCIIFixedDataFormat)df;
        if(asciiFixedDataFormat.getFieldCount()==0) {
            return asciiFixedDataFormat.createRecordGroupSection();
        }

    	return asciiFixedDataFormat.createSection(secName);
    }

    /**
     * Each delimiter is set exactly as the lookup returns it, with no default or trimming, so a
     * missing element replaces whatever delimiter the format already had.
     */
    private void readDelimiters(ASCIIFixedFieldsFormat asciiFieldsFormat, Element nd, SerializationContext cxt) {
        String headerDelimiter = getSingleChildElementValue(nd, HEADER_DELIMITER_TAG);
        String dataDelimiter = getSingleChildElementValue(nd, DATA_DELIMITER_TAG);
        String trailerDelimiter = getSingleChildElementValue(nd, TRAILER_DELIMITER_TAG);
        
        asciiFieldsFormat.setHeaderDelimiter(headerDelimiter);
        asciiFieldsFormat.setDataDelimiter(dataDelimiter);
        asciiFieldsFormat.setTrailerDelimiter(trailerDelimiter);
    }

    private void readFieldOptions(ASCIIFixedFieldsFormat asciiFieldsFormat, Element nd, SerializationContext cxt) {
        // Without a fieldoptions element every default option keeps its current value.
        Element fieldOptions = getSingleChildElement(nd, FIELD_OPTIONS_TAG);
        
        if(fieldOptions!=null) {
            // Each cast assumes getDefaultFieldOption returns the option subclass for that type
            // key; a mismatch fails with a ClassCastException.
            readStringFieldOption((StringFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_STRING_TYPE), fieldOptions);
            readIntegerFieldOption((IntegerFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_INT_TYPE), fieldOptions);
            readLongFieldOption((LongFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_LONG_TYPE), fieldOptions);
            readBigIntFieldOption((BigIntFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BIG_INT_TYPE), fieldOptions);
            readDateFieldOption((DateFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_DATE_TIME_TYPE), fieldOptions);
            // The format flag is false for all three decimal defaults, matching writeFieldOptions,
            // which never writes a format tag at this level.
            readFloatFieldOption((FloatFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_FLOAT_TYPE), fieldOptions, false);
            readDoubleFieldOption((DoubleFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_DOUBLE_TYPE), fieldOptions, false);
            readBigDecimalFieldOption((BigDecimalFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE), fieldOptions, false);
            readBooleanFieldOption((BooleanFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BOOLEAN_TYPE), fieldOptions);
        }
    }

    /**
     * Shared by the format-level defaults and by a single field; fieldOptions is either the
     * fieldoptions block or the field element itself.
     */
    private void readStringFieldOption(StringFieldOption stringFieldOption, Element fieldOptions) {
        Element stringOptions = getSingleChildElement(fieldOptions, STRING_FIELD_OPTION_TAG);
        if(stringOptions!=null) {
            // When the element exists but a child tag is missing, that value falls back to the
            // default, which the writer omits.
            int trimOption = getSingleChildElementIntValue(stringOptions, TRIM_OPTION_OPTION_TAG, StringFieldOption.DEFAULT_TRIM_OPTION);
            stringFieldOption.setTrimOption(trimOption);
            // Justification is set even when its tag is absent, so a present but empty
            // stringfieldoption element resets both values to their defaults.
            stringFieldOption.setJustification(readJustification(stringOptions));
        }
    }

    /**
     * Only justification is stored for integer options; an absent integerfieldoption element
     * leaves the option unchanged, while an empty one resets justification to the default.
     */
    private void readIntegerFieldOption(IntegerFieldOption integerFieldOption, Element fieldOptions) {
        Element integerOptions = getSingleChildElement(fieldOptions, INTEGER_FIELD_OPTION_TAG);
        if(integerOptions!=null) {
            integerFieldOption.setJustification(readJustification(integerOptions));
        }
    }
    
    /**
     * Same pattern as the integer reader, keyed on the bigintegerfieldoption element.
     */
    private void readBigIntFieldOption(BigIntFieldOption integerFieldOption, Element fieldOptions) {
        Element integerOptions = getSingleChildElement(fieldOptions, BIG_INTEGER_FIELD_OPTION_TAG);
        if(integerOptions!=null) {
            integerFieldOption.setJustification(readJustification(integerOptions));
        }
    }
    
    /**
     * Same pattern as the integer reader, keyed on the longfieldoption element.
     */
    private void readLongFieldOption(LongFieldOption longFieldOption, Element fieldOptions) {
        Element longOptions = getSingleChildElement(fieldOptions, LONG_FIELD_OPTION_TAG);
        if(longOptions!=null) {
            longFieldOption.setJustification(readJustification(longOptions));
        }
    }

    /**
     * One date element serves every date or time type, because readFieldOptions sends all of them
     * here.
     */
    private void readDateFieldOption(DateFieldOption dateFieldOption, Element fieldOptions) {
        Element dateOptions = getSingleChildElement(fieldOptions, DATE_FIELD_OPTION_TAG);
        if(dateOptions!=null) {
            dateFieldOption.setJustification(readJustification(dateOptions));
        }
    }
    
    /**
     * Accepts the general DecimalFieldOption so the float, double and big decimal readers can
     * share readDecimalFieldOption.
     */
    private void readFloatFieldOption(DecimalFieldOption decimalFieldOption, Element fieldOptions, boolean readFormat) {
        Element floatOptions = getSingleChildElement(fieldOptions, FLOAT_FIELD_OPTION_TAG);
        if(floatOptions!=null) {
            readDecimalFieldOption(decimalFieldOption, floatOptions, readFormat);
        }
    }
    
    private void readDoubleFieldOption(DecimalFieldOption decimalFieldOption, Element fieldOptions, boolean readFormat) {
        Element doubleOptions = getSingleChildElement(fieldOptions, DOUBLE_FIELD_OPTION_TAG);
        if(doubleOptions!=null) {
        	readDecimalFieldOption(decimalFieldOption, doubleOptions, readFormat);
        }
    }
    
    private void readBigDecimalFieldOption(DecimalFieldOption decimalFieldOption, Element fieldOptions, boolean readFormat) {
        Element doubleOptions = getSingleChildElement(fieldOptions, BIG_DECIMAL_FIELD_OPTION_TAG);
        if(doubleOptions!=null) {
        	readDecimalFieldOption(decimalFieldOption, doubleOptions, readFormat);
        }
    }
    
    /**
     * Justification and decimal point option are always overwritten, using the defaults when their
     * tags are missing, but a missing format tag keeps the existing format. Format is only read
     * when readFormat is true, which the per-field path passes and the default path does not.
     */
    private void readDecimalFieldOption(DecimalFieldOption decimalFieldOption, Element elm, boolean readFormat) {
		decimalFieldOption.setJustification(readJustification(elm));
		decimalFieldOption.setDecimalPointOption(readDecimalPointOption(elm));
        if(readFormat) {
            String format = getSingleChildElementValue(elm, FORMAT_TAG);
            if(format!=null) {
                decimalFieldOption.setFormat(format);
            }
        }
    }
    
    /**
     * Both values are set even when their tags are absent, so the stored value is whatever the
     * normalized lookup gives for a missing element.
     */
    private void readBooleanFieldOption(BooleanFieldOption booleanFieldOption, Element fieldOptions) {
        Element booleanOptions = getSingleChildElement(fieldOptions, BOOLEAN_FIELD_OPTION_TAG);
        if(booleanOptions!=null) {
            String trueValue = getNormalizedSingleChildElementValue(booleanOptions, TRUE_VALUE_TAG);
            String falseValue = getNormalizedSingleChildElementValue(booleanOptions, FALSE_VALUE_TAG);
            
            booleanFieldOption.setTrueValue(trueValue);
            booleanFieldOption.setFalseValue(falseValue);
        }
    }

    /**
     * A missing justification tag yields the default justification.
     */
    private int readJustification(Element elm) {
        return getSingleChildElementIntValue(elm, JUSTIFICATION_TAG, FieldOption.DEFAULT_JUSTIFICATION);
    }
    
    /**
     * A missing decimalpointoption tag yields the default option.
     */
    private int readDecimalPointOption(Element elm) {
        return getSingleChildElementIntValue(elm, DECIMAL_POINT_OPTION_TAG, DecimalFieldOption.DEFAULT_DECIMAL_POINT_OPTION);
    }
    
    /**
     * Output order is root start tag, batchmode, the three delimiters, fieldoptions, then sections
     * and fields from the base class, and finally the root end tag; read consumes the same parts.
     */
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        
        toRet.append(startTag(ASCII_FIXED_FIELDS_TAG));

        ASCIIFixedFieldsFormat asciiFieldsFormat = (ASCIIFixedFieldsFormat)elm;
        toRet.append(tagValue(BATCH_MODE_TAG, asciiFieldsFormat.isMultiRecordMode()));

        writeDelimiters(asciiFieldsFormat, toRet);
        writeFieldOptions(asciiFieldsFormat, toRet);
        
        // The base class appends sections and fields into the same buffer, so the root end tag
        // must come after this call.
        super.writeNode(asciiFieldsFormat, toRet, cxt);
        toRet.append(endTag(ASCII_FIXED_FIELDS_TAG));

        return toRet;
    }

    /**
     * Unlike field options, the delimiters are written on every call, whatever their values.
     */
    private void writeDelimiters(ASCIIFixedFieldsFormat asciiFieldsFormat, StringBuffer toRet) {
        String headerDelimiter = asciiFieldsFormat.getHeaderDelimiter();
        String dataDelimiter =asciiFieldsFormat.getDataDelimiter();
        String trailerDelimiter = asciiFieldsFormat.getTrailerDelimiter();
        
        toRet.append(tagValue(HEADER_DELIMITER_TAG, headerDelimiter));
        toRet.append(tagValue(DATA_DELIMITER_TAG, dataDelimiter));
        toRet.append(tagValue(TRAILER_DELIMITER_TAG, trailerDelimiter));
    }

    private void writeFieldOptions(ASCIIFixedFieldsFormat asciiFieldsFormat, StringBuffer toRet) {
        // The fieldoptions wrapper is always written, even when every child is left out as a
        // default, and read treats an empty wrapper like an absent one.
        toRet.append(startTag(FIELD_OPTIONS_TAG));
        writeStringFieldOption((StringFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_STRING_TYPE), toRet);
        writeIntegerFieldOption((IntegerFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_INT_TYPE), toRet);

        // Big integer is written before long while read handles long first; the reader finds each
        // child by its tag name, so the order of the children does not matter.
        writeBigIntegerFieldOption((BigIntFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BIG_INT_TYPE), toRet);
        
        writeLongFieldOption((LongFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_LONG_TYPE), toRet);
        writeDateFieldOption((DateFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_DATE_TIME_TYPE), toRet);
        writeFloatFieldOption((FloatFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_FLOAT_TYPE), false, toRet);
        writeDoubleFieldOption((DoubleFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_DOUBLE_TYPE), false, toRet);
        writeBigDecimalFieldOption((BigDecimalFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE), false, toRet);
        writeBooleanFieldOption((BooleanFieldOption)asciiFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BOOLEAN_TYPE), toRet);
        toRet.append(endTag(FIELD_OPTIONS_TAG));
    }
    
    /**
     * Used both for the format default and for a string field; in the per-field case the element
     * goes straight into the field element with no fieldoptions wrapper.
     */
    private void writeStringFieldOption(StringFieldOption stringFieldOption, StringBuffer toRet) {
        int trimOption = stringFieldOption.getTrimOption();
        stringFieldOption.getJustification();
        // A string option with the default trim and justification writes nothing at all. On read,
        // a missing stringfieldoption element leaves the option untouched, so this round-trips
        // only while the option starts at those same default values.
        if(trimOption==StringFieldOption.DEFAULT_TRIM_OPTION && isDefaultJustification(stringFieldOption)) return;
            
        // Reached when at least one value differs from its default. For example, a non-default
        // justification with the default trim option yields a stringfieldoption element holding
        // only a justification tag, and read restores trim from the fallback.
        toRet.append(startTag(STRING_FIELD_OPTION_TAG));
        if(!isDefaultJustification(stringFieldOption)){
            writeJustification(stringFieldOption, toRet);
        }
        if(trimOption!=StringFieldOption.DEFAULT_TRIM_OPTION) {
            toRet.append(tagValue(TRIM_OPTION_OPTION_TAG, trimOption));
        }
        toRet.append(endTag(STRING_FIELD_OPTION_TAG));
    }
    
    /**
     * The element is left out entirely when justification is the default; read then leaves the
     * option alone, which holds the same value only while it starts at the default.
     */
    private void writeIntegerFieldOption(IntegerFieldOption integerFieldOption, StringBuffer toRet) {
        if(!isDefaultJustification(integerFieldOption)) {
            toRet.append(startTag(INTEGER_FIELD_OPTION_TAG));
            writeJustification(integerFieldOption, toRet);
            toRet.append(endTag(INTEGER_FIELD_OPTION_TAG));
        }
    }

    /**
     * Same rule as the integer writer, under the bigintegerfieldoption tag.
     */
    private void writeBigIntegerFieldOption(BigIntFieldOption integerFieldOption, StringBuffer toRet) {
        if(!isDefaultJustification(integerFieldOption)) {
            toRet.append(startTag(BIG_INTEGER_FIELD_OPTION_TAG));
            writeJustification(integerFieldOption, toRet);
            toRet.append(endTag(BIG_INTEGER_FIELD_OPTION_TAG));
        }
    }
    
    /**
     * Same rule as the integer writer, under the longfieldoption tag.
     */
    private void writeLongFieldOption(LongFieldOption longFieldOption, StringBuffer toRet) {
        if(!isDefaultJustification(longFieldOption)) {
            toRet.append(startTag(LONG_FIELD_OPTION_TAG));
            writeJustification(longFieldOption, toRet);
            toRet.append(endTag(LONG_FIELD_OPTION_TAG));
        }
    }
    
    /**
     * Also used for every date or time field type, matching readDateFieldOption.
     */
    private void writeDateFieldOption(DateFieldOption dateFieldOption, StringBuffer toRet) {
        if(!isDefaultJustification(dateFieldOption)) {
            toRet.append(startTag(DATE_FIELD_OPTION_TAG));
            writeJustification(dateFieldOption, toRet);
            toRet.append(endTag(DATE_FIELD_OPTION_TAG));
        }
    }
    
    /**
     * The float element is always written, even when empty; reading an empty element sets
     * justification and decimal point option back to their defaults, which are the values that
     * produced it.
     */
    private void writeFloatFieldOption(DecimalFieldOption floatFieldOption, boolean writeFormat, StringBuffer toRet) {
        toRet.append(startTag(FLOAT_FIELD_OPTION_TAG));
        writeDecimalFieldOption(floatFieldOption, writeFormat, toRet);
        toRet.append(endTag(FLOAT_FIELD_OPTION_TAG));
    }

    /**
     * Same shape as the float writer, under the doublefieldoption tag.
     */
    private void writeDoubleFieldOption(DecimalFieldOption doubleFieldOption, boolean writeFormat, StringBuffer toRet) {
        toRet.append(startTag(DOUBLE_FIELD_OPTION_TAG));
        writeDecimalFieldOption(doubleFieldOption, writeFormat, toRet);
        toRet.append(endTag(DOUBLE_FIELD_OPTION_TAG));
    }
    
    /**
     * Same shape as the float writer, under the bigdecimalfieldoption tag.
     */
    private void writeBigDecimalFieldOption(DecimalFieldOption doubleFieldOption, boolean writeFormat, StringBuffer toRet) {
        toRet.append(startTag(BIG_DECIMAL_FIELD_OPTION_TAG));
        writeDecimalFieldOption(doubleFieldOption, writeFormat, toRet);
        toRet.append(endTag(BIG_DECIMAL_FIELD_OPTION_TAG));
    }
    
    /**
     * Justification and decimal point option are written only when they differ from the defaults
     * that readDecimalFieldOption falls back to. The format goes through tagValueIgnoreEmpty, and
     * on read a missing format tag leaves the existing format in place.
     */
    private void writeDecimalFieldOption(DecimalFieldOption decimalFieldOption, boolean writeFormat, StringBuffer toRet) {
        if(!isDefaultJustification(decimalFieldOption)) {
            writeJustification(decimalFieldOption, toRet);
        }
        if(!isDefaultDecimalPointOption(decimalFieldOption)) {
            writeDecimalPointOption(decimalFieldOption, toRet);
        }
        if(writeFormat) {
            String format = decimalFieldOption.getFormat();
            toRet.append(tagValueIgnoreEmpty(FORMAT_TAG, format));
        }
    }
    
    /**
     * Both values empty means nothing is written. If only one is set, for example a true value
     * with an empty false value, the element holds just the truevalue tag, because
     * tagValueIgnoreEmpty handles each value on its own.
     */
    private void writeBooleanFieldOption(BooleanFieldOption booleanFieldOption, StringBuffer toRet) {
        String trueValue = booleanFieldOption.getTrueValue();
        String falseValue = booleanFieldOption.getFalseValue();
        if(trueValue.equals("") && falseValue.equals("")) return;
        toRet.append(startTag(BOOLEAN_FIELD_OPTION_TAG));
        toRet.append(tagValueIgnoreEmpty(TRUE_VALUE_TAG, trueValue));
        toRet.append(tagValueIgnoreEmpty(FALSE_VALUE_TAG, falseValue));
        toRet.append(endTag(BOOLEAN_FIELD_OPTION_TAG));
    }

    /**
     * Writes the justification as the int returned by getJustification, which read parses back
     * with getSingleChildElementIntValue.
     */
    private void writeJustification(FieldOption fieldOption, StringBuffer toRet) {
        toRet.append(tagValue(JUSTIFICATION_TAG, fieldOption.getJustification()));
    }

    /**
     * Writes the decimal point option as the int returned by getDecimalPointOption, read back by
     * readDecimalPointOption.
     */
    private void writeDecimalPointOption(DecimalFieldOption fieldOption, StringBuffer toRet) {
        toRet.append(tagValue(DECIMAL_POINT_OPTION_TAG, fieldOption.getDecimalPointOption()));
    }

    /**
     * The default justification matches the fallback in readJustification. Omitting it on write
     * therefore reads back as the same value.
     */
    private boolean isDefaultJustification(FieldOption fieldOption){
        if(fieldOption.getJustification()==FieldOption.DEFAULT_JUSTIFICATION) {
            return true;            
        }
        return false;
    }
    
    /**
     * The default decimal point option matches the fallback in readDecimalPointOption.
     */
    private boolean isDefaultDecimalPointOption(DecimalFieldOption fieldOption){
        if(fieldOption.getDecimalPointOption()==DecimalFieldOption.DEFAULT_DECIMAL_POINT_OPTION) {
            return true;            
        }
        return false;
    }
    
    /**
     * Non-fixed fields get nothing extra. A fixed field always gets a width tag, then its
     * type-specific option directly inside the field element.
     */
    protected void writeAdditionalFieldInfo(DataField fld, StringBuffer toRet){
        if(fld instanceof ASCIIFixedDataField) {
            ASCIIFixedDataField asciiField = (ASCIIFixedDataField)fld;
            toRet.append(tagValue(WIDTH_TAG, asciiField.getWidth()));
            writeFieldOptions(asciiField, toRet);
        }
    }

    /**
     * Char fields carry no option element. Every other branch casts getFieldOption to the subclass
     * for the field type, so the field's option object must match its type. Types not listed write
     * nothing.
     */
    private void writeFieldOptions(ASCIIFixedDataField asciiField, StringBuffer toRet){
        DesignerType type = asciiField.getType();
        if(type.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
            return;
        }

        FieldOption fieldOption = asciiField.getFieldOption();
        if(type.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
            writeStringFieldOption((StringFieldOption)fieldOption, toRet);
        } else if(type.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
            writeIntegerFieldOption((IntegerFieldOption)fieldOption, toRet);
        } else if(type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
        	writeLongFieldOption((LongFieldOption)fieldOption, toRet);
        } else if(type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
        	// Per-field decimal writers pass true, so a non-empty format is stored with each field
        	// but never with the format defaults.
        	writeFloatFieldOption((FloatFieldOption)fieldOption, true, toRet);
        } else if(type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
        	writeDoubleFieldOption((DoubleFieldOption)fieldOption, true, toRet);
        } else if(type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
        	writeBigDecimalFieldOption((BigDecimalFieldOption)fieldOption, true, toRet);
        } else if(type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
            writeBigIntegerFieldOption((BigIntFieldOption)fieldOption, toRet);
        } else if(DataTypeConstants.isDateOrTimeType(type)) {
        	writeDateFieldOption((DateFieldOption)fieldOption, toRet);
        } else if(type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
            writeBooleanFieldOption((BooleanFieldOption)fieldOption, toRet);
        } 
    }

    /**
     * Mirrors writeAdditionalFieldInfo: the width comes first, then the option element for the
     * field's type, both read from the field element.
     */
    protected void readAdditionalFieldInfo(DataField fld, Element fieldElm) {
        if(fld instanceof ASCIIFixedDataField) {
            ASCIIFixedDataField asciiField = (ASCIIFixedDataField)fld;
            // A missing width tag gives a width of 10; the writer always emits the width, so this
            // fallback only applies to documents that lack it.
            int width = getSingleChildElementIntValue(fieldElm, WIDTH_TAG, 10);
            asciiField.setWidth(width);
            readFieldOptions(asciiField, fieldElm);
        }
    }
    
    /**
     * Branch for branch this matches the per-field writeFieldOptions, and it also skips char
     * fields. The type tests are exact matches, so checking big integer before big decimal here,
     * in the reverse of the writer's order, makes no difference.
     */
    private void readFieldOptions(ASCIIFixedDataField asciiField, Element fieldElm){
        DesignerType type = asciiField.getType();
        if(type.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
            return;
        }

        FieldOption fieldOption = asciiField.getFieldOption();
        if(type.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
            readStringFieldOption((StringFieldOption)fieldOption, fieldElm);
        } else if(type.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
            readIntegerFieldOption((IntegerFieldOption)fieldOption, fieldElm);
        } else if(type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
        	readLongFieldOption((LongFieldOption)fieldOption, fieldElm);
        } else if(type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
        	// True here lets the per-field format tag be read, the counterpart of the writer
        	// passing true.
        	readFloatFieldOption((FloatFieldOption)fieldOption, fieldElm, true);
        } else if(type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
        	readDoubleFieldOption((DoubleFieldOption)fieldOption, fieldElm, true);
        } else if(type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
            readBigIntFieldOption((BigIntFieldOption)fieldOption, fieldElm);
        } else if(type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
        	readBigDecimalFieldOption((BigDecimalFieldOption)fieldOption, fieldElm, true);
        } else if(DataTypeConstants.isDateOrTimeType(type)) {
        	readDateFieldOption((DateFieldOption)fieldOption, fieldElm);
        } else if(type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
            readBooleanFieldOption((BooleanFieldOption)fieldOption, fieldElm);
        } 
    }
   
}
