/*
 * Converts a universal fields format between DOM elements and XML text. It covers the root
 * element, global and named delimiters, per-type default encoding options, and the per-field and
 * per-section settings handled by the protected methods createField, createSection,
 * readAdditionalFieldInfo, readSectionAdditionalFieldInfo and writeAdditionalFieldInfo. Reading
 * takes child elements and attributes by the tag constants below and pushes their values into
 * option objects owned by the format. Writing asks the same objects for values and appends tags to
 * a StringBuffer. Most readers pair with a writer on the same tags, and writers often skip default
 * values, which the readers then leave untouched or replace with false or a given fallback.
 */
package com.ixnodor.transform.design.universal.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.FacetXML;
import com.ixnodor.transform.design.serial.xml.FieldsFormatXML;
import com.ixnodor.transform.design.universal.ChoiceOption;
import com.ixnodor.transform.design.universal.ChoiceSectionOption;
import com.ixnodor.transform.design.universal.DelimiterOption;
import com.ixnodor.transform.design.universal.DiscriminatorOption;
import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.FieldValueOption;
import com.ixnodor.transform.design.universal.NamedDelimiter;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.design.universal.RepeatingOption;
import com.ixnodor.transform.design.universal.SectionDelimiterOption;
import com.ixnodor.transform.design.universal.SectionType;
import com.ixnodor.transform.design.universal.SectionTypeOption;
import com.ixnodor.transform.design.universal.TagOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.UniversalRootFormat;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryEncodingOption;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryNumberEncodingOption;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryRawEncodingOption;
import com.ixnodor.transform.design.universal.encoding.packeddecimal.PackedDecimalEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBigDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBigIntegerOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBinaryOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBooleanOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingCharacterOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDateOnlyOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDateOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDoubleOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingFloatOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingIntegerOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingLongOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingNumericOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingScaledDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingStringOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingTimeOnlyOption;
import com.ixnodor.transform.design.universal.encoding.text.DecimalPointOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.design.universal.encoding.text.QuoteOption;
import com.ixnodor.transform.design.universal.encoding.text.Sign;
import com.ixnodor.transform.design.universal.encoding.text.TrimOption;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalCharset;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalEncodingOption;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Class UniversalFieldsFormatXML
 */
public class UniversalFieldsFormatXML extends FieldsFormatXML {

    /** The Constant UNIVERSAL_FIELDS_TAG. */
    public final static String UNIVERSAL_FIELDS_TAG = "Universalfields";
    
    /** The Constant EDI_FIELDS_TAG. */
    public final static String EDI_FIELDS_TAG = "EDIfields";

    /** The Constant WIDTH_TAG. */
    public final static String WIDTH_TAG = "width";

    /** The Constant ENCODING_TAG. */
    public final static String ENCODING_TAG = "encoding";


    /** The Constant BINARY_ENCODING_TAG. */
    public final static String BINARY_ENCODING_TAG = "binaryencoding";

    /** The Constant ENDIAN_ATTR. */
    public final static String ENDIAN_ATTR = "endian";
    
    /** The Constant UNSIGNED_ATTR. */
    public final static String UNSIGNED_ATTR = "unsigned";

    /** The Constant PACKED_DECIMAL_ENCODING_TAG. */
    public final static String PACKED_DECIMAL_ENCODING_TAG = "packeddecimalencoding";

    /** The Constant ZONED_DECIMAL_ENCODING_TAG. */
    public final static String ZONED_DECIMAL_ENCODING_TAG = "zoneddecimalencoding";



    
    /** The Constant DEFAULT_ENCODING_TAG. */
    public final static String DEFAULT_ENCODING_TAG = "defaultencoding";

    /** The Constant DEFAULT_FIELD_TYPE_TAG. */
    public final static String DEFAULT_FIELD_TYPE_TAG = "defaultfieldtype";

    /** The Constant DEFAULT_BINARY_ENCODING_TAG. */
    public final static String DEFAULT_BINARY_ENCODING_TAG = "defaultbinaryencodingoptions";

    /** The Constant DEFAULT_PACKED_DECIMAL_ENCODING_TAG. */
    public final static String DEFAULT_PACKED_DECIMAL_ENCODING_TAG = "defaultpackeddecimalencodingoptions";

    /** The Constant STRING_FIELD_OPTION_TAG. */
    public final static String STRING_FIELD_OPTION_TAG = "asciistringoption";

    /** The Constant CHARACTER_FIELD_OPTION_TAG. */
    public final static String CHARACTER_FIELD_OPTION_TAG = "asciicharoption";

    /** The Constant INTEGER_FIELD_OPTION_TAG. */
    public final static String INTEGER_FIELD_OPTION_TAG = "asciiintegeroption";

    /** The Constant DATE_FIELD_OPTION_TAG. */
    public final static String DATE_FIELD_OPTION_TAG = "asciidateoption";

    /** The Constant FLOAT_FIELD_OPTION_TAG. */
    public final static String FLOAT_FIELD_OPTION_TAG = "asciifloatoption";

    /** The Constant DOUBLE_FIELD_OPTION_TAG. */
    public final static String DOUBLE_FIELD_OPTION_TAG = "asciidoubleoption";

    /** The Constant BOOLEAN_FIELD_OPTION_TAG. */
    public final static String BOOLEAN_FIELD_OPTION_TAG = "asciibooleanoption";

    /** The Constant LONG_FIELD_OPTION_TAG. */
    public final static String LONG_FIELD_OPTION_TAG = "asciilongoption";

    /** The Constant TRIM_OPTION_OPTION_TAG. */
    public final static String TRIM_OPTION_OPTION_TAG = "trimoption";

    /** The Constant JUSTIFICATION_TAG. */
    public final static String JUSTIFICATION_TAG = "justification";

    /** The Constant DECIMAL_POINT_OPTION_TAG. */
    public final static String DECIMAL_POINT_OPTION_TAG = "decimalpointoption";

    /** The Constant TRUE_VALUE_TAG. */
    public final static String TRUE_VALUE_TAG = "truevalue";

    /** The Constant FALSE_VALUE_TAG. */
    public final static String FALSE_VALUE_TAG = "falsevalue";

    /** The Constant FORMAT_TAG. */
    public final static String FORMAT_TAG = "format";

    /** The Constant DECIMAL_FORMAT_TAG. */
    public final static String DECIMAL_FORMAT_TAG = "decimalformat";

    /** The Constant LENGTH_TAG. */
    private static final String LENGTH_TAG = "length";
    
    /** The Constant LENGTH_FIELD_REF_TAG. */
    private static final String LENGTH_FIELD_REF_TAG = "fieldref";
    
    /** The Constant SECTION_COUNT_FIELD_REF_TAG. */
    private static final String SECTION_COUNT_FIELD_REF_TAG = "fieldref";

    /** The Constant SECTION_OCCURENCE_TYPE_TAG. */
    private static final String SECTION_OCCURENCE_TYPE_TAG = "occurence";
    
    /** The Constant SECTION_DISCRIMINATOR. */
    private static final String SECTION_DISCRIMINATOR = "discriminator";
    
    /** The Constant FIXED_COUNT_SECTION_ATTR_VALUE. */
    private static final String FIXED_COUNT_SECTION_ATTR_VALUE = "fixed";
    
    /** The Constant VARIABLE_COUNT_SECTION_ATTR_VALUE. */
    private static final String VARIABLE_COUNT_SECTION_ATTR_VALUE = "variable";
    
    /** The Constant DISCRIMINATED_COUNT_SECTION_ATTR_VALUE. */
    private static final String DISCRIMINATED_COUNT_SECTION_ATTR_VALUE = "discriminated";

    /** The Constant FIXED_LENGTH_ATTR_VALUE. */
    private static final String FIXED_LENGTH_ATTR_VALUE = "fixed";
    
    /** The Constant VARIABLE_LENGTH_ATTR_VALUE. */
    private static final String VARIABLE_LENGTH_ATTR_VALUE = "variable";
    
    /** The Constant DELIMITED_LENGTH_ATTR_VALUE. */
    private static final String DELIMITED_LENGTH_ATTR_VALUE = "delimited";

    /**
     * Attribute shared by delimiter elements and by the length-preceded fieldref element. It is
     * read with Boolean.valueOf, which gives true only for "true" in any letter case, so an absent
     * or unexpected value means false.
     */
    private static final String IGNORE_TRAILING_FIELDS = "ignoretrailingfields";

    /** The Constant RETAIN_TRAILING_DELIMITER. */
    private static final String RETAIN_TRAILING_DELIMITER = "retain-delimiter";
    
    /** The Constant DELIMITER_TAG. */
    public final static String DELIMITER_TAG = "delimiter";

    
    /** The Constant VALUE_ATTR. */
    private static final String VALUE_ATTR = "value";

    /** The Constant HEADER_DELIMITER_TAG. */
    public final static String HEADER_DELIMITER_TAG = "header-delimiter";

    /** The Constant DATA_DELIMITER_TAG. */
    public final static String DATA_DELIMITER_TAG = "data-delimiter";
    
    /** The Constant TRAILER_DELIMITER_TAG. */
    public final static String TRAILER_DELIMITER_TAG = "trailer-delimiter";
    
    /** The Constant RECORD_DELIMITER_TAG. */
    public final static String RECORD_DELIMITER_TAG = "record-delimiter";
    
    /** The Constant FIELD_DELIMITER_TAG. */
    public final static String FIELD_DELIMITER_TAG = "field-delimiter";
    
    /**
     * Container element for every global delimiter setting, including named delimiters. The reader
     * returns without touching any delimiter when it is missing, while the writer always emits it,
     * even if every delimiter inside is empty.
     */
    private static final String DELIMITERS = "delimiters";
    /**
     * Attribute holding the quote option on a field delimiter element. The writer emits the
     * option's getName value, and the reader passes the attribute text to QuoteOption.valueOf, so
     * both must use the same spelling.
     */
    private static final String DELIMITER_QUOTE_OPTION = "quote-option";
    /**
     * Attribute for the quote character on a field delimiter element. The reader applies it
     * whenever the element exists, so an absent attribute overwrites the previous quote character
     * with an empty value.
     */
    private static final String DELIMITER_QUOTE_CHAR = "quotechar";
    /**
     * Attribute for the release character. When readFieldDelimiterOptions runs with
     * fixDefaultRelease set, the attribute's complete absence makes the release character
     * "Default", while an attribute present with an empty value keeps that empty value.
     */
    private static final String DELIMITER_RELEASE_CHAR = "releasechar";
    /**
     * Attribute flag, written only when true on both plain and field delimiters. Reading it with
     * Boolean.valueOf turns an absent attribute back into false, so the omission round-trips.
     */
    private static final String EXCLUDE_DELIMITER = "exclude";

    /**
     * Child elements of a length element for variable or delimited fields. The reader falls back
     * to -1 for each, the length-preceded writer always emits both, and the delimited writer emits
     * each only when it is greater than zero.
     */
    private static final String MIN_LENGTH_TAG = "min-length";
    /**
     * Paired with min-length. Both are set on the field type option together in
     * readFieldTypeOption, so a maximum without a minimum still resets the minimum to the
     * fallback.
     */
    private static final String MAX_LENGTH_TAG = "max-length";
    
    /** The Constant DEFAULT_NUMERAL_ENCODING_TAG. */
    private static final String DEFAULT_NUMERAL_ENCODING_TAG = "default";
    
    /** The Constant EXP_REPRESENTATINON_TAG. */
    private static final String EXP_REPRESENTATINON_TAG = "exprep";

    /** The Constant PADDING_TAG. */
    private static final String PADDING_TAG = "padding";

    /** The Constant FIELD_TERMINATOR_TAG. */
    private static final String FIELD_TERMINATOR_TAG = "field-terminator";

    /** The Constant FILLER_TAG. */
    private static final String FILLER_TAG = "filler";

    /** The Constant SECTION_TYPE_TAG. */
    private static final String SECTION_TYPE_TAG = "section-type";

    /** The Constant SECTION_TYPE_SEQUENCE_ATTR_VALUE. */
    private static final String SECTION_TYPE_SEQUENCE_ATTR_VALUE = "sequence";
    
    /** The Constant SECTION_TYPE_CHOICE_ATTR_VALUE. */
    private static final String SECTION_TYPE_CHOICE_ATTR_VALUE = "choice";
    
    /** The Constant SECTION_TYPE_ALL_ATTR_VALUE. */
    private static final String SECTION_TYPE_ALL_ATTR_VALUE = "all";
    
    /** The Constant CHOICE_DISCRIMINATOR. */
    private static final String CHOICE_DISCRIMINATOR = "discriminator";
    
    /** The Constant CHOICE_OPTION_TAG. */
    private static final String CHOICE_OPTION_TAG = "choiceoption";

    /** The Constant TAG_TAG. */
    private static final String TAG_TAG = "tag";
    
    /** The Constant TAG_VALUE_SEPARATOR. */
    private static final String TAG_VALUE_SEPARATOR = "separator";
    
    /** The Constant PAD_TO_EQUAL_LENGTH. */
    private static final String PAD_TO_EQUAL_LENGTH = "pad-choice";
    
    /** The Constant DISCRIMINATOR_PARSER. */
    private static final String DISCRIMINATOR_PARSER = "in";
    
    /** The Constant DISCRIMINATOR_WRITER. */
    private static final String DISCRIMINATOR_WRITER = "out";
    
    /** The Constant DISCRIMINATOR_FIELD. */
    private static final String DISCRIMINATOR_FIELD = "field";
    
    /** The Constant BIG_INTEGER_FIELD_OPTION_TAG. */
    public final static String BIG_INTEGER_FIELD_OPTION_TAG = 
        "asciibigintegeroption";

    /** The Constant BIG_DECIMAL_FIELD_OPTION_TAG. */
    public final static String BIG_DECIMAL_FIELD_OPTION_TAG = 
        "asciibigdecimaloption";

    /** The Constant SCALED_DECIMAL_FIELD_OPTION_TAG. */
    public final static String SCALED_DECIMAL_FIELD_OPTION_TAG = 
        "asciiscaleddecimaloption";

    /** The Constant DATE_ONLY_FIELD_OPTION_TAG. */
    public final static String DATE_ONLY_FIELD_OPTION_TAG = "asciidateonlyoption";
    /** The Constant TIME_ONLY_FIELD_OPTION_TAG. */
    public final static String TIME_ONLY_FIELD_OPTION_TAG = "asciitimeonlyoption";
    
    /** The Constant BINARY_FIELD_OPTION_TAG. */
    public final static String BINARY_FIELD_OPTION_TAG = "asciibinaryoption";

    
    /** The Constant DEFAULT_TEXT_ENCODING_TAG. */
    private static final String DEFAULT_TEXT_ENCODING_TAG = "text-encoding";

    /** The Constant TYPE_NAME_TAG. */
    public final static String TYPE_NAME_TAG = "type-name";

    /** The Constant SIGN_TAG. */
    private static final String SIGN_TAG = "sign";

    /** The Constant NAMED_DELIMITER. */
    private static final String NAMED_DELIMITER = "named-delimiter";

    /** The Constant NAMED_DELIMITERS. */
    private static final String NAMED_DELIMITERS = "named-delimiters";

    /** The Constant PARSED_VALUE. */
    private static final String PARSED_VALUE = "parsed-value";

    /** The Constant SERIALIZED_VALUE. */
    private static final String SERIALIZED_VALUE = "serialized-value";
    
    /** The Constant SECTION_DELIMITER. */
    private static final String SECTION_DELIMITER = "section-delimiter";

    /** The Constant BATCH_MODE_TAG. */
    private static final String BATCH_MODE_TAG = "batch-support";
    
    /** The Constant DICTIONARY_FIELD. */
    private static final String DICTIONARY_FIELD = "dictionary-field";

    /** The Constant LENGTH_TYPE. */
    public static final String LENGTH_TYPE = "type";

    /** The Constant PARTIAL_TRAILING_FIELD. */
    public static final String PARTIAL_TRAILING_FIELD = "partial-trailing-field";
    
    /**
     * Child element of the zoned decimal element. The writer emits it only when a charset is set,
     * and the reader applies it only when present, through ZonedDecimalCharset.valueOf on its raw
     * text.
     */
    private static final String CHARSET_TAG = "charset";



    /**
     * Gets the root tag.
     *
     * @return the root tag
     */
    @Override
    public String getRootTag() {
        // The read method also accepts the EDI tag as root, but writeNode always writes this tag,
        // so a document read under EDIfields is written back under Universalfields.
        return UNIVERSAL_FIELDS_TAG;
    }
    
    /**
     * Returns a constant type name for sections that does not depend on the format being read or
     * written.
     */
    protected String getSectionXSDType() {
        return "UniversalSectionType";
    }
    
    /**
     * Returns a constant type name for fields, the counterpart of getSectionXSDType.
     */
    protected String getFieldXSDType() {
        return "UniversalFieldType";
    }

    /**
     * Read.
     *
     * @param designElement the design element
     * @param nd the nd
     * @param cxt the cxt
     * @throws SerialException the serial exception
     */
    @Override
    public void read(IDesignElement designElement, Element nd, 
            SerializationContext cxt) throws SerialException {
        // Either root tag name is accepted. Any other tag stops the read with a SerialException
        // before the format is touched, and the message mentions only the universal tag.
        if (!nd.getTagName().equals(getRootTag()) && 
                !nd.getTagName().equals(EDI_FIELDS_TAG)) {
            throw new SerialException(
                    "The root tag name should be '" + getRootTag() + "'");
        }
        // The cast requires the design element to be a UniversalFieldsFormat. Any other element
        // type raises a ClassCastException here, before any state is changed.
        UniversalFieldsFormat asciiFieldsFormat = 
            (UniversalFieldsFormat) designElement;
        // Existing named delimiters are emptied first because readNamedDelimiters only adds
        // entries. Without this, reading into a format that already holds delimiters would append
        // the document's list to the old one instead of replacing it.
        asciiFieldsFormat.getNamedDelimiters().removeAll();
        // Batch support falls back to false when the child is missing. This matches writeNode,
        // which emits the tag only when the flag is true, so a false flag round-trips by omission.
        boolean batchMode = getSingleChildElementBooleanValue(nd, BATCH_MODE_TAG, false);
        asciiFieldsFormat.setBatchSupport(batchMode);
        // The default options are applied to the format before the superclass read runs, so they
        // are already set on the same object when the rest of the element is processed.
        readDefaultOptions(asciiFieldsFormat, nd, cxt);
        // The superclass read receives the same element and the same, now configured, format
        // object.
        super.read(asciiFieldsFormat, nd, cxt);
    }
    
    /**
     * Read default options.
     *
     * @param asciiFieldsFormat
     *            the ascii fields format
     * @param nd the nd
     * @param cxt the cxt
     */
    private void readDefaultOptions(UniversalFieldsFormat asciiFieldsFormat,
            Element nd, SerializationContext cxt) {
        // Delimiters are read first, then encoding defaults. Both look only at direct children of
        // the root element, and each step returns early on its own if its container is missing.
        readDefaultDelimiterOptions(asciiFieldsFormat, nd, cxt);
        readDefaultEncodingOptions(asciiFieldsFormat, nd, cxt);
    }
    
    /**
     * Read default delimiter options.
     *
     * @param asciiFieldsFormat
     *            the ascii fields format
     * @param nd the node
     * @param cxt the serialization context
     */
    private void readDefaultDelimiterOptions(
            UniversalFieldsFormat asciiFieldsFormat, Element nd, 
            SerializationContext cxt) {
        // When the delimiters element is missing, the header, data, trailer, record and field
        // delimiters and the named delimiters all keep whatever the format already held.
        Element delimElm = getSingleChildElement(nd, DELIMITERS);
        if (delimElm == null) {
            return;
        }
        // Named delimiters live inside the delimiters element rather than directly under the root,
        // matching where writeDefaultDelimiterOptions places them.
        readNamedDelimiters(asciiFieldsFormat, delimElm, cxt);
        // The header, data and trailer formats are cast to UniversalRootFormat to reach their
        // delimiter options. Each of the three reads its own child tag, so any of them can be
        // absent without affecting the others.
        UniversalRootFormat header = (UniversalRootFormat) 
            asciiFieldsFormat.getHeaderFormat();
        // The header delimiter option receives the section-delimiter attribute only if it is a
        // SectionDelimiterOption, which readDelimiterOptions checks at run time.
        readDelimiterOptions(header.getDelimiterOption(), 
                delimElm, HEADER_DELIMITER_TAG);
        UniversalRootFormat data = (UniversalRootFormat) 
            asciiFieldsFormat.getDataFormat();
        readDelimiterOptions(data.getDelimiterOption(), delimElm, DATA_DELIMITER_TAG);
        UniversalRootFormat trailer = (UniversalRootFormat) 
            asciiFieldsFormat.getTrailerFormat();
        readDelimiterOptions(trailer.getDelimiterOption(), 
                delimElm, TRAILER_DELIMITER_TAG);
        // The record delimiter and field delimiter are defaults held on the fields format itself
        // rather than on one of the three root formats.
        readDelimiterOptions(asciiFieldsFormat.getDefaultRecordDelimiterOption(), 
                delimElm, RECORD_DELIMITER_TAG);
        // Passing false means a missing release character attribute on the global field delimiter
        // is not replaced with "Default". Section-level and field-level field delimiters pass true
        // and do get that replacement.
        readFieldDelimiterOptions(asciiFieldsFormat.getDefaultFieldDelimiter(), 
                delimElm, FIELD_DELIMITER_TAG, false);
    }

    /**
     * Read named delimiters.
     *
     * @param asciiFieldsFormat the ascii fields format
     * @param nd the nd
     * @param cxt the cxt
     */
    private void readNamedDelimiters(UniversalFieldsFormat asciiFieldsFormat,
            Element nd, SerializationContext cxt) {
        // The delimiter collection is fetched once and filled in place, so the entries end up on
        // the format without a separate set call.
        NamedDelimiters delimiters = asciiFieldsFormat.getNamedDelimiters();
        Element namedDelimiters = getSingleChildElement(nd, NAMED_DELIMITERS);
        // Without a named-delimiters child nothing is added. With one, each named-delimiter child
        // contributes its name and value attributes in document order, and duplicate names are
        // passed to addDelimiter as they come.
        if (namedDelimiters != null) {
            NodeList nodeList = getChildElementsByTagName(namedDelimiters, 
                    NAMED_DELIMITER);
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element namedDelimiterElm = (Element) nodeList.item(i);
                String name = namedDelimiterElm.getAttribute("name");
                String value = namedDelimiterElm.getAttribute("value");
                delimiters.addDelimiter(name, value);
            }
        }        
    }

    /**
     * Read section type options.
     *
     * @param sectionTypeOption the section type option
     * @param fieldElm the field elm
     */
    private void readSectionTypeOptions(SectionTypeOption sectionTypeOption,
            Element fieldElm) {
        // A delimiter child with a non-empty value attribute marks the section as delimited.
        // readDelimiterOptions reports this through its return value and also applies the flags to
        // the section's delimiter option.
        boolean delimited = readDelimiterOptions(sectionTypeOption.getDelimiterOption(), 
                fieldElm, DELIMITER_TAG);
        if (delimited) {
            sectionTypeOption.setDelimited();
        }
        // A length child marks the section as length preceded. This runs after the delimiter
        // check, so when both children are present setLengthPreceded is the last mode call made on
        // the option.
        Element lengthElm = getSingleChildElement(fieldElm, LENGTH_TAG);
        if (lengthElm != null) {
            // The fieldref child holds the name of the field that carries the length as its text.
            // Its attributes hold the two trailing-field flags that are set below.
            Element lengthRefElm = getSingleChildElement(lengthElm, 
                    LENGTH_FIELD_REF_TAG);
            String fieldName = getElementText(lengthRefElm);
            SectionTypeOption.LengthPrecededOption lengthPrecededOption =
                sectionTypeOption.getLengthPrecededOption();
            lengthPrecededOption.setLengthFieldName(fieldName);
            // Both flags fall back to false when their attribute is absent, because
            // Boolean.valueOf gives true only for "true". For example, ignoretrailingfields="true"
            // with no retain-delimiter attribute gives true and false.
            lengthPrecededOption.setIgnoreTrailingFields(Boolean.valueOf(
                    lengthRefElm.getAttribute(IGNORE_TRAILING_FIELDS)));
            lengthPrecededOption.setRetainDelimiterForNonNullFields(
                    Boolean.valueOf(
                    lengthRefElm.getAttribute(RETAIN_TRAILING_DELIMITER)));
            sectionTypeOption.setLengthPreceded();
        }
    }
    
        
    /**
     * Read delimiter options.
     *
     * @param delimiterOption the delimiter option
     * @param parentElm the parent elm
     * @param delimiterTag the delimiter tag
     * @return true if a delimiter value was read
     */
    private boolean readDelimiterOptions(DelimiterOption delimiterOption, 
            Element parentElm, String delimiterTag) {
        // Looks only for a direct child with the given tag. The same method serves header, data,
        // trailer, record and section delimiters, which differ only in tag and option object.
        Element elm = getSingleChildElement(parentElm, delimiterTag);
        boolean delimited = false;
        // A missing element returns false and leaves the option untouched, including its section
        // delimiter.
        if (elm != null) {
            String delimiter = elm.getAttribute(VALUE_ATTR);
            // The section delimiter is applied independently of the main value. An element that
            // has only a section-delimiter attribute therefore sets it but still returns false,
            // and the caller does not mark anything as delimited.
            if (delimiterOption instanceof SectionDelimiterOption) {
                String sectionDelimiter = StringUtils.fixEmpty(elm.getAttribute(SECTION_DELIMITER));
                if (sectionDelimiter != null) {
                    ((SectionDelimiterOption) delimiterOption).setSectionDelimiter(sectionDelimiter);
                }    
            }
            // Only a non-empty value attribute sets the delimiter and the three flags. An empty
            // value keeps the previous delimiter and flags. For example, value="|" exclude="true"
            // gives delimiter "|", exclude true, the other two flags false, and a result of true.
            if (StringUtils.isNotEmpty(delimiter)) {
                delimiterOption.setDelimiter(delimiter);
                delimiterOption.setIgnoreTrailingFields(
                        Boolean.valueOf(elm.getAttribute(IGNORE_TRAILING_FIELDS)));
                delimiterOption.setRetainDelimiterForNonNullFields(
                        Boolean.valueOf(elm.getAttribute(RETAIN_TRAILING_DELIMITER)));
                delimiterOption.setExcludeDelimiter(
                        Boolean.valueOf(elm.getAttribute(EXCLUDE_DELIMITER)));
                delimited = true;
            }
        }
        return delimited;
    }

    /**
     * Read field delimiter options.
     *
     * @param delimiterOption the delimiter option
     * @param parentElm the parent elm
     * @param delimiterTag the delimiter tag
     * @param fixDefaultRelease whether a missing release char falls back to "Default"
     */
    private void readFieldDelimiterOptions(FieldDelimiterOption delimiterOption, 
            Element parentElm, String delimiterTag, boolean fixDefaultRelease) {
        // Field delimiters use a richer element than plain delimiters: value, quote character,
        // quote option, release character and the exclude flag.
        Element elm = getSingleChildElement(parentElm, delimiterTag);
        if (elm != null) {
            // Unlike readDelimiterOptions, every attribute is applied whenever the element exists,
            // with no emptiness check. Missing attributes therefore overwrite earlier values, and
            // the quote option becomes whatever QuoteOption.valueOf returns for its attribute
            // text.
            delimiterOption.setDelimiter(elm.getAttribute(VALUE_ATTR));
            delimiterOption.setQuoteChar(elm.getAttribute(DELIMITER_QUOTE_CHAR));
            delimiterOption.setQuoteOption(QuoteOption.valueOf(
                    elm.getAttribute(DELIMITER_QUOTE_OPTION)));
            delimiterOption.setReleaseChar(elm.getAttribute(DELIMITER_RELEASE_CHAR));
            delimiterOption.setExcludeDelimiter(
                    Boolean.valueOf(elm.getAttribute(EXCLUDE_DELIMITER)));
            // getAttributeNode tells an absent attribute apart from an empty one. With
            // fixDefaultRelease set, releasechar="" keeps the empty string that setReleaseChar
            // already received, while no releasechar attribute at all changes it to "Default".
            if (fixDefaultRelease) {
                Attr attributeNode = elm.getAttributeNode(DELIMITER_RELEASE_CHAR);
                if (attributeNode == null) {
                    delimiterOption.setReleaseChar("Default");
                }
            }
        }
    }

    /**
     * Read tag options.
     *
     * @param tagOption the tag option
     * @param parentElm the parent elm
     */
    private void readTagOption(TagOption tagOption, Element parentElm) {
        // Without a tag child the tag option keeps its state. With one, both tag and separator are
        // overwritten, and a missing separator attribute becomes an empty value, which
        // writeTagOption later treats as having no separator.
        Element elm = getSingleChildElement(parentElm, TAG_TAG);
        if (elm != null) {
            tagOption.setTag(elm.getAttribute(VALUE_ATTR));
            tagOption.setSeparator(elm.getAttribute(TAG_VALUE_SEPARATOR));
        }
    }

    /**
     * Read default encoding options.
     *
     * @param asciiFieldsFormat
     *            the ascii fields format
     * @param nd the nd
     * @param cxt the cxt
     */
    private void readDefaultEncodingOptions(
            UniversalFieldsFormat asciiFieldsFormat, Element nd, 
            SerializationContext cxt) {
        // All per-type defaults sit under a single defaultencoding child of the root, mirroring
        // writeDefaultEncodingOptions.
        Element fieldOptionsElm = getSingleChildElement(nd, 
                DEFAULT_ENCODING_TAG);
        // When defaultencoding is missing, no default is touched: not the numeral encoding, the
        // field type, the binary, zoned or text settings, nor any ASCII option.
        if (fieldOptionsElm != null) {
            readDefaultNumeralEncoding(asciiFieldsFormat, fieldOptionsElm);            
            readDefaultFieldType(asciiFieldsFormat, fieldOptionsElm);
            // The int type is used to look up the numeric binary and zoned decimal defaults
            DesignerType someNumberType = DataTypeConstants.DESIGNER_INT_TYPE;
            // The cast requires the format to return a BinaryNumberEncodingOption for the int key.
            // writeDefaultEncodingOptions fetches with the same key, so reading and writing touch
            // the same default object.
            readBinaryNumberEncodingOption(
                    (BinaryNumberEncodingOption) asciiFieldsFormat.getDefaultBinaryEncodingOption(someNumberType), 
                    fieldOptionsElm);
            // The zoned decimal default uses the same int key. Its reader skips everything when
            // the zoneddecimalencoding child is missing.
            readZonedDecimalEncodingOption(
                    asciiFieldsFormat.getDefaultZonedDecimalEncodingOption(someNumberType),
                    fieldOptionsElm);
            
            // After the text encoding and the partial trailing flag, each call fetches the default
            // ASCII option for one designer type and casts it to that type's option class. A
            // mismatch between key and class would raise ClassCastException.
            readDefaultTextEncoding(asciiFieldsFormat, fieldOptionsElm);
            // The string default reads the trim option along with padding, justification and
            // terminator.
            readASCIIStringEncodingOption(
                    (ASCIIEncodingStringOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_STRING_TYPE), 
                            fieldOptionsElm);
            readASCIICharacterEncodingOption(
                    (ASCIIEncodingCharacterOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_CHAR_TYPE), 
                            fieldOptionsElm);
            // Integer defaults read padding, justification, terminator and sign. Long, big integer
            // and the decimal types below follow similar steps under their own tags.
            readASCIIIntegerEncodingOption(
                    (ASCIIEncodingIntegerOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_INT_TYPE), 
                            fieldOptionsElm);

            readASCIILongEncodingOption(
                    (ASCIIEncodingLongOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_LONG_TYPE), 
                            fieldOptionsElm);

            // Date-time, date-only and time-only defaults all pass through readDateEncodingOption
            // and differ only in the child tag they look for.
            readACSIIDateEncodingOption(
                    (ASCIIEncodingDateOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_DATE_TIME_TYPE), 
                            fieldOptionsElm);

            // The false argument keeps format and exponent representation out of the defaults.
            // Only field-level reads pass true, and the same applies to double, big decimal and
            // scaled decimal below.
            readASCIIFloatEncodingOption(
                    (ASCIIEncodingFloatOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_FLOAT_TYPE), 
                            fieldOptionsElm, false);

            readASCIIDoubleEncodingOption(
                    (ASCIIEncodingDoubleOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_DOUBLE_TYPE), 
                            fieldOptionsElm, false);

            readASCIIBooleanEncodingOption(
                    (ASCIIEncodingBooleanOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_BOOLEAN_TYPE), 
                            fieldOptionsElm);

            readACSIIDateOnlyEncodingOption(
                    (ASCIIEncodingDateOnlyOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_DATE_ONLY_TYPE), 
                            fieldOptionsElm);

            readACSIITimeOnlyEncodingOption(
                    (ASCIIEncodingTimeOnlyOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_TIME_ONLY_TYPE), 
                            fieldOptionsElm);

            
            // Big integer reuses the integer reading logic, including the sign step, under its own
            // child tag.
            readASCIIBigIntegerEncodingOption(
                    (ASCIIEncodingBigIntegerOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_BIG_INT_TYPE), 
                            fieldOptionsElm);
            
            readASCIIBigDecimalEncodingOption(
                    (ASCIIEncodingBigDecimalOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE), 
                            fieldOptionsElm, false);

            readASCIIScaledDecimalEncodingOption(
                    (ASCIIEncodingScaledDecimalOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE), 
                            fieldOptionsElm, false);

            // The binary-as-text default reads justification, terminator and the Hex or Base64
            // format.
            readASCIIBinaryEncodingOption(
                    (ASCIIEncodingBinaryOption) asciiFieldsFormat.getDefaultASCIIEncodingOption(
                            DataTypeConstants.DESIGNER_BINARY_TYPE), 
                            fieldOptionsElm);
        }
    }
    /**
     * Read default numeral encoding.
     *
     * @param ascifieldsFormat
     *            the ascifields format
     * @param fieldElm the field elm
     */
    private void readDefaultNumeralEncoding(
            UniversalFieldsFormat ascifieldsFormat, Element fieldElm) {
        // The value comes from the normalized-text helper, so it is compared after whatever
        // normalization that helper applies.
        String defaultNumeralEncoding = getNormalizedSingleChildElementValue(fieldElm,
                DEFAULT_NUMERAL_ENCODING_TAG);
        // The default encoding is replaced only when the child is present. Its text must name an
        // EncodingType, and writeDefaultNumeralEncoding writes it with toString so the two sides
        // agree.
        if (defaultNumeralEncoding != null) {
            ascifieldsFormat.setDefaultEncoding(EncodingType.valueOf(defaultNumeralEncoding));
        }
    }

    /**
     * Read default field type.
     *
     * @param universalFieldsFormat the ascii fields format
     * @param fieldElm the field elm
     */
    private void readDefaultFieldType(
            UniversalFieldsFormat universalFieldsFormat, Element fieldElm) {
        // Read from the defaultfieldtype child with the normalized-text helper.
        String defaultFieldType = getNormalizedSingleChildElementValue(fieldElm,
                DEFAULT_FIELD_TYPE_TAG);
        // Only the exact texts "Delimited" and "Fixed Length" change the default representation.
        // Any other text, or no child at all, keeps the current setting without reporting
        // anything.
        if (defaultFieldType != null) {
            if (defaultFieldType.equals("Delimited")) {
                universalFieldsFormat.setDefaultFieldRepresentationType(
                        FieldTypeOption.DELIMITED);
            } else if (defaultFieldType.equals("Fixed Length")) {
                universalFieldsFormat.setDefaultFieldRepresentationType(
                        FieldTypeOption.FIXED_LENGTH);
            }    
        }
    }

    /**
     * Read binary number encoding option.
     *
     * @param binaryNumberEncoding the binary number encoding
     * @param fieldElm the field elm
     */
    private void readBinaryNumberEncodingOption(
            BinaryNumberEncodingOption binaryNumberEncoding, Element fieldElm) {
            // When the element exists, endian is always set from fromEncodingStr on its attribute.
            // A missing or empty unsigned attribute means signed, and otherwise Boolean.valueOf
            // decides. For example, unsigned="true" gives unsigned, while unsigned="yes" gives
            // signed.
            Element binElm = getSingleChildElement(fieldElm, BINARY_ENCODING_TAG);
            if (binElm != null) {
                binaryNumberEncoding.setEndian(
                        BinaryNumberEncodingOption.fromEncodingStr(binElm.getAttribute(ENDIAN_ATTR)));
                String unsignedStr = binElm.getAttribute(UNSIGNED_ATTR);
                boolean unsigned = (unsignedStr.length() == 0) ? false : Boolean.valueOf(unsignedStr).booleanValue();
                binaryNumberEncoding.setUnsigned(unsigned);
        }
    }

    /**
     * Read packed decimal encoding option.
     *
     * @param packedDecimalEncodingOption the packed decimal encoding option
     * @param fieldElm the field elm
     */
    private void readPackedDecimalEncodingOption(
            PackedDecimalEncodingOption packedDecimalEncodingOption,
            Element fieldElm) {
        // Reads the decimalformat text and the unsigned flag. The flag falls back to false,
        // matching writePackedDecimalEncodingOption, which emits it only when true.
        Element packElm = getSingleChildElement(fieldElm, PACKED_DECIMAL_ENCODING_TAG);
        packedDecimalEncodingOption.setDecimalFormat(getNormalizedSingleChildElementValue(packElm, DECIMAL_FORMAT_TAG));
        packedDecimalEncodingOption.setUnsigned(getSingleChildElementBooleanValue(
                packElm, UNSIGNED_ATTR, false));
    }

    /**
     * Read zoned decimal encoding option.
     *
     * @param zonedDecimalEncodingOption the zoned decimal encoding option
     * @param fieldElm the field elm
     */
    private void readZonedDecimalEncodingOption(
            ZonedDecimalEncodingOption zonedDecimalEncodingOption,
            Element fieldElm) {
        // Same shape as the packed decimal reader plus an optional charset. The whole step is
        // skipped when the element is missing, so the option keeps its earlier values.
        Element packElm = getSingleChildElement(fieldElm, ZONED_DECIMAL_ENCODING_TAG);
        if (packElm != null) {
            zonedDecimalEncodingOption.setDecimalFormat(getNormalizedSingleChildElementValue(packElm, DECIMAL_FORMAT_TAG));
            zonedDecimalEncodingOption.setUnsigned(getSingleChildElementBooleanValue(
                    packElm, UNSIGNED_ATTR, false));
            // The charset is applied only when its child exists, and its text must name a
            // ZonedDecimalCharset.
            String charSetStr = getSingleChildElementValue(packElm, CHARSET_TAG);
            if (charSetStr != null) {
                zonedDecimalEncodingOption.setZonedDecimalCharset(
                        ZonedDecimalCharset.valueOf(charSetStr));
            }
        }
    }
    
    /**
     * Read default text encoding.
     *
     * @param universalFieldsFormat the ascii fields format
     * @param fieldElm the field elm
     */
    private void readDefaultTextEncoding(
            UniversalFieldsFormat universalFieldsFormat, Element fieldElm) {
        // The text encoding is set on every call, using whatever the helper returns for the child,
        // present or not. The partial-trailing flag falls back to false, matching the writer,
        // which emits it only when true.
        String textEncoding = getNormalizedSingleChildElementValue(fieldElm,
                DEFAULT_TEXT_ENCODING_TAG);
        universalFieldsFormat.setDefaultTextEncoding(textEncoding);
        universalFieldsFormat.setPartialTrailingField(getSingleChildElementBooleanValue(fieldElm, 
                PARTIAL_TRAILING_FIELD, false));
    }

    /**
     * Read ascii string encoding option.
     *
     * @param stringFieldOption the string field option
     * @param fieldOptions the field options
     */
    private void readASCIIStringEncodingOption(
            ASCIIEncodingStringOption stringFieldOption, Element fieldOptions) {
        // Absent string options leave the whole option unchanged.
        Element stringOptions = getSingleChildElement(fieldOptions, 
                STRING_FIELD_OPTION_TAG);
        // When present, the trim option, padding and justification are all reset through
        // FieldOptionReadWriteHelper, which decides the value used for any child that is missing.
        // The terminator changes only if its child exists.
        if (stringOptions != null) {
            String trimOptionStr = getNormalizedSingleChildElementValue(
                    stringOptions, TRIM_OPTION_OPTION_TAG);
            TrimOption trimOption = FieldOptionReadWriteHelper.readTrimOption(trimOptionStr);
            stringFieldOption.setTrimOption(trimOption);            
            readPaddingAndJustification(stringOptions, stringFieldOption);
        }
    }

    /**
     * Read ascii char encoding option.
     *
     * @param charFieldOption the char field option
     * @param fieldOptions the field options
     */
    private void readASCIICharacterEncodingOption(
            ASCIIEncodingCharacterOption charFieldOption, Element fieldOptions) {
        // Same steps as the string reader, applied to the character option under the character
        // tag.
        Element stringOptions = getSingleChildElement(fieldOptions, 
                CHARACTER_FIELD_OPTION_TAG);
        if (stringOptions != null) {
            String trimOptionStr = getNormalizedSingleChildElementValue(
                    stringOptions, TRIM_OPTION_OPTION_TAG);
            TrimOption trimOption = FieldOptionReadWriteHelper.readTrimOption(trimOptionStr);
            charFieldOption.setTrimOption(trimOption);            
            readPaddingAndJustification(stringOptions, charFieldOption);
        }
    }
    
    /**
     * Read integer encoding option.
     *
     * @param integerFieldOption the integer field option
     * @param integerOptions the integer options
     */
    private void readIntegerEncodingOption(
            ASCIIEncodingIntegerOption integerFieldOption,
            Element integerOptions) {
        // Integer and big integer share this body. A null element leaves the option as it was, and
        // the sign changes only when a sign child is present.
        if (integerOptions != null) {
            readPaddingAndJustification(integerOptions, integerFieldOption);
            readSignOption(integerFieldOption, integerOptions);
        }
    }
    
    /**
     * Read ascii integer encoding option.
     *
     * @param integerFieldOption the integer field option
     * @param fieldOptions the field options
     */
    private void readASCIIIntegerEncodingOption(
            ASCIIEncodingIntegerOption integerFieldOption, Element fieldOptions) {
        // Finds the integer child, then hands it, possibly null, to the shared body.
        Element integerOptions = getSingleChildElement(fieldOptions, 
                INTEGER_FIELD_OPTION_TAG);
        readIntegerEncodingOption(integerFieldOption, integerOptions);
    }

    /**
     * Read ascii big integer encoding option.
     *
     * @param integerFieldOption the integer field option
     * @param fieldOptions the field options
     */
    private void readASCIIBigIntegerEncodingOption(
            ASCIIEncodingIntegerOption integerFieldOption, Element fieldOptions) {
        // Same as the integer reader but under the big integer tag. The target option is still
        // typed as an integer option.
        Element bigIntegerOptions = getSingleChildElement(fieldOptions, 
                BIG_INTEGER_FIELD_OPTION_TAG);
        readIntegerEncodingOption(integerFieldOption, bigIntegerOptions);
    }
    
    /**
     * Read ascii long encoding option.
     *
     * @param longFieldOption the long field option
     * @param fieldOptions the field options
     */
    private void readASCIILongEncodingOption(
            ASCIIEncodingLongOption longFieldOption, Element fieldOptions) {
        // Long options run the same padding and sign steps as integers but check for a missing
        // element inline instead of using the shared body.
        Element longOptions = getSingleChildElement(fieldOptions, 
                LONG_FIELD_OPTION_TAG);
        if (longOptions != null) {
            readPaddingAndJustification(longOptions, longFieldOption);
            readSignOption(longFieldOption, longOptions);
        }
    }


    /**
     * Read ACSII date encoding option.
     *
     * @param dateFieldOption the date field option
     * @param fieldOptions the field options
     */
    private void readACSIIDateEncodingOption(
            ASCIIEncodingDateOption dateFieldOption, Element fieldOptions) {
        // Date-time, date-only and time-only readers differ only in the child tag; each funnels
        // its element, possibly null, into readDateEncodingOption.
        Element dateOptions = getSingleChildElement(fieldOptions, 
                DATE_FIELD_OPTION_TAG);
        readDateEncodingOption(dateFieldOption, dateOptions);
    }

    /**
     * Read ACSII date only encoding option.
     *
     * @param dateFieldOption the date field option
     * @param fieldOptions the field options
     */
    private void readACSIIDateOnlyEncodingOption(
            ASCIIEncodingDateOption dateFieldOption, Element fieldOptions) {
        // Looks up the date-only child; the option shares the date option type.
        Element dateOnlyOptions = getSingleChildElement(fieldOptions, 
                DATE_ONLY_FIELD_OPTION_TAG);
        readDateEncodingOption(dateFieldOption, dateOnlyOptions);
    }
    
    /**
     * Read ACSII time only encoding option.
     *
     * @param dateFieldOption the date field option
     * @param fieldOptions the field options
     */
    private void readACSIITimeOnlyEncodingOption(
            ASCIIEncodingDateOption dateFieldOption, Element fieldOptions) {
        // Looks up the time-only child; it is read with the same date logic.
        Element timeOnlyOptions = getSingleChildElement(fieldOptions, 
                TIME_ONLY_FIELD_OPTION_TAG);
        readDateEncodingOption(dateFieldOption, timeOnlyOptions);
    }

    
    /**
     * Read date encoding option.
     *
     * @param dateFieldOption the date field option
     * @param dateOptions the date options
     */
    private void readDateEncodingOption(
            ASCIIEncodingDateOption dateFieldOption, Element dateOptions) {
        // Dates carry no padding or sign. Justification is always reset when the element exists,
        // and the terminator only when a field-terminator child is present.
        if (dateOptions != null) {
            dateFieldOption.setJustification(readJustification(dateOptions));
            String fieldTerminator = readFieldTerminator(dateOptions);
            if (fieldTerminator != null) {
                dateFieldOption.setFieldTerminator(fieldTerminator);
            }
        }
    }

    /**
     * Read ASCII float encoding option.
     */
    private void readASCIIFloatEncodingOption(
            ASCIIEncodingDecimalOption decimalFieldOption, Element fieldOptions, boolean readFormat) {
        // Float, double, big decimal and scaled decimal readers differ only in their child tag.
        // Each reads nothing if its element is missing, and each passes readFormat through
        // unchanged.
        Element floatOptions = getSingleChildElement(fieldOptions, 
                FLOAT_FIELD_OPTION_TAG);
        if (floatOptions != null) {
            readASCIIDecimalEncodingOption(decimalFieldOption, floatOptions, readFormat);
        }
    }
    
    /**
     * Read ASCII big decimal encoding option.
     */
    private void readASCIIBigDecimalEncodingOption(
            ASCIIEncodingDecimalOption decimalFieldOption, Element fieldOptions, boolean readFormat) {
        // Big decimal options use the big decimal child tag.
        Element bigDecimalOptions = getSingleChildElement(fieldOptions, 
                BIG_DECIMAL_FIELD_OPTION_TAG);
        if (bigDecimalOptions != null) {
            readASCIIDecimalEncodingOption(decimalFieldOption, bigDecimalOptions, readFormat);
        }
    }

    /**
     * Read ASCII scaled decimal encoding option.
     */
    private void readASCIIScaledDecimalEncodingOption(
            ASCIIEncodingDecimalOption decimalFieldOption, Element fieldOptions, boolean readFormat) {
        // Scaled decimal options use their own tag, although the local variable name suggests big
        // decimal.
        Element bigDecimalOptions = getSingleChildElement(fieldOptions, 
                SCALED_DECIMAL_FIELD_OPTION_TAG);
        if (bigDecimalOptions != null) {
            readASCIIDecimalEncodingOption(decimalFieldOption, bigDecimalOptions, readFormat);
        }
    }
    
    /**
     * Read ASCII double encoding option.
     */
    private void readASCIIDoubleEncodingOption(
            ASCIIEncodingDecimalOption decimalFieldOption, Element fieldOptions, boolean readFormat) {
        // Double options use the double child tag.
        Element doubleOptions = getSingleChildElement(fieldOptions, 
                DOUBLE_FIELD_OPTION_TAG);

        if (doubleOptions != null) {
            readASCIIDecimalEncodingOption(decimalFieldOption, doubleOptions, readFormat);
        }
    }

    /**
     * Read ASCII decimal encoding option.
     */
    private void readASCIIDecimalEncodingOption(
            ASCIIEncodingDecimalOption decimalFieldOption, Element elm, boolean readFormat) {
        // Padding, justification, terminator, decimal point option and sign are read for every
        // decimal type. Format and exponent representation are read only when readFormat is true,
        // which only field-level calls pass.
        readPaddingAndJustification(elm, decimalFieldOption);
        decimalFieldOption.setDecimalPointOption(readDecimalPointOption(elm));
        readSignOption(decimalFieldOption, elm);
        if (readFormat) {
            // A missing format child keeps the current format. A missing exprep child sets
            // exponent representation to false, so that flag is always reset on a field-level
            // read.
            String format = getNormalizedSingleChildElementValue(elm, FORMAT_TAG);
            if (format != null) {
                decimalFieldOption.setFormat(format);
            }
            boolean expRep = getSingleChildElementBooleanValue(elm, EXP_REPRESENTATINON_TAG, false);
            decimalFieldOption.setAllowExpRepresentation(expRep);
        }
    }

    
    private void readSignOption(ASCIIEncodingNumericOption decimalFieldOption, Element elm) {
         // The explicit null fallback means an absent sign child leaves the sign unchanged. A
         // present value must name a Sign, and the writer emits Sign.getName, so the two spellings
         // must match.
         String signStr = getSingleChildElementValue(elm, SIGN_TAG, null);
        if (signStr != null) {
            decimalFieldOption.setSign(Sign.valueOf(signStr));
        }
    }

    /**
     * Read ASCII boolean encoding option.
     *
     * @param booleanFieldOption the boolean field option
     * @param fieldOptions the field options
     */
    private void readASCIIBooleanEncodingOption(
            ASCIIEncodingBooleanOption booleanFieldOption, Element fieldOptions) {
        // Without a boolean child the option keeps its state.
        Element booleanOptions = getSingleChildElement(fieldOptions, 
                BOOLEAN_FIELD_OPTION_TAG);
        // True and false texts fall back to empty strings when their children are missing, so an
        // absent child clears a previously set value. The writer omits empty values, so empty
        // strings round-trip by omission.
        if (booleanOptions != null) {
            readPaddingAndJustification(booleanOptions, booleanFieldOption);
            String trueValue = getSingleChildElementValue(booleanOptions, TRUE_VALUE_TAG, ""); 
            String falseValue = getSingleChildElementValue(booleanOptions, FALSE_VALUE_TAG, "");
            booleanFieldOption.setTrueValue(trueValue);
            booleanFieldOption.setFalseValue(falseValue);
        }
    }

    /**
     * Read decimal point option.
     *
     * @param elm the elm
     * @return the decimal point option
     */
    private DecimalPointOption readDecimalPointOption(Element elm) {
        // The decimal point text is translated by FieldOptionReadWriteHelper, including the case
        // where the child is missing.
        String decimalPointOptionStr = getNormalizedSingleChildElementValue(
                elm, DECIMAL_POINT_OPTION_TAG);
        return FieldOptionReadWriteHelper.readDecimalPointOption(decimalPointOptionStr);
    }

    /**
     * Read ascii binary encoding option.
     *
     * @param fieldOption the field option
     * @param fieldOptions the field options
     */
    private void readASCIIBinaryEncodingOption(
            ASCIIEncodingBinaryOption fieldOption, Element fieldOptions) {
        // Binary-as-text options are read only when the child exists.
        Element binaryFieldOptions = getSingleChildElement(fieldOptions, 
                BINARY_FIELD_OPTION_TAG);
        if (binaryFieldOptions != null) {
            // Justification is always reset, the terminator only if present, and the format only
            // for the exact texts "Hex" or "Base64". Any other format text keeps the current one.
            fieldOption.setJustification(readJustification(binaryFieldOptions));
            String fieldTerminator = readFieldTerminator(binaryFieldOptions);
            if (fieldTerminator != null) {
                fieldOption.setFieldTerminator(fieldTerminator);
            }
            String format = getNormalizedSingleChildElementValue(binaryFieldOptions, FORMAT_TAG);
            if (format != null) {
                if (format.equals("Hex")) {
                    fieldOption.setFormat(ASCIIEncodingBinaryOption.HEX_FORMAT);
                } else if (format.equals("Base64")) {
                    fieldOption.setFormat(ASCIIEncodingBinaryOption.BASE64_FORMAT);
                }    
            }
        }
    }

    /**
     * Read padding and justification.
     *
     * @param elm the elm
     * @param encodingOption the encoding option
     */
    private void readPaddingAndJustification(Element elm, ASCIIEncodingOption encodingOption) {
        // Shared by every ASCII option that has padding. Justification and padding are always
        // replaced from the helper's translation, while the terminator changes only when a
        // field-terminator child exists, otherwise keeping its previous value.
        encodingOption.setJustification(readJustification(elm));
        encodingOption.setPadding(readPadding(elm));
        String fieldTerminator = readFieldTerminator(elm);
        if (fieldTerminator != null) {
            encodingOption.setFieldTerminator(fieldTerminator);
        }
    }

    /**
     * Read justification.
     *
     * @param elm the elm
     * @return the justification option
     */
    private JustificationOption readJustification(Element elm) {
        // A missing justification child still yields a value from FieldOptionReadWriteHelper,
        // which the callers set unconditionally.
        String justificationStr = getNormalizedSingleChildElementValue(
                elm, JUSTIFICATION_TAG);
        return FieldOptionReadWriteHelper.readJustification(justificationStr);
    }

    /**
     * Read field terminator.
     *
     * @param elm the elm
     * @return the string
     */
    private String readFieldTerminator(Element elm) {
        // Unlike justification and padding, this uses the plain value helper rather than the
        // normalized one, so the terminator text is taken as the helper returns it.
        return getSingleChildElementValue(
                elm, FIELD_TERMINATOR_TAG);
    }

    /**
     * Read padding.
     *
     * @param elm the elm
     * @return the padding option
     */
    private PaddingOption readPadding(Element elm) {
        // Padding text is translated by FieldOptionReadWriteHelper in the same way as
        // justification.
        String paddingStr = getNormalizedSingleChildElementValue(
                elm, PADDING_TAG);
        return FieldOptionReadWriteHelper.readPadding(paddingStr);
    }

    /**
     * Creates the field.
     *
     * @param df the df
     * @param fldName the fld name
     * @param type the type
     * @param fieldElm the field elm
     * @return the data field
     */
    protected DataField createField(DataFormat df, String fldName, 
            DesignerType type, Element fieldElm) {
        // A filler child set to true creates a UniversalFillerField that ignores the declared
        // type. The writer emits filler only for such fields, so ordinary fields go through the
        // data format's createField.
        boolean filler = getSingleChildElementBooleanValue(fieldElm, FILLER_TAG, false);
        if (filler) {
            return new UniversalFillerField(fldName);
        } else {
            return df.createField(fldName, type);
        }
    }
    
    /**
     * Creates the section.
     *
     * @param df the df
     * @param secName the sec name
     * @param fieldElm the field elm
     * @return the data field section
     */
    protected DataFieldSection createSection(DataFormat df, String secName, 
            Element fieldElm) {
        // Without a section-type child the data format builds the section itself. With one, a
        // UniversalDataSection is built directly from the child's type attribute.
        Element sectionTypeElm = getSingleChildElement(fieldElm, SECTION_TYPE_TAG);
        if (sectionTypeElm == null) {
            return df.createSection(secName);
        } else {
            // The attribute is named "type", sharing LENGTH_TYPE with the length element. For
            // example, type="choice" gives CHOICE_TYPE and type="all" gives ALL_TYPE.
            String sectionTypeAttr = sectionTypeElm.getAttribute(LENGTH_TYPE);
            SectionType sectionType = UniversalDataSection.SEQUENCE_TYPE;
            if (sectionTypeAttr.equals(SECTION_TYPE_SEQUENCE_ATTR_VALUE)) {
                sectionType = UniversalDataSection.SEQUENCE_TYPE;
            } else if (sectionTypeAttr.equals(SECTION_TYPE_CHOICE_ATTR_VALUE)) {
                sectionType = UniversalDataSection.CHOICE_TYPE;
            } else if (sectionTypeAttr.equals(SECTION_TYPE_ALL_ATTR_VALUE)) {
                sectionType = UniversalDataSection.ALL_TYPE;
            } else {
                // An unknown type is logged and the section is still built, using the initial
                // SEQUENCE_TYPE. An empty attribute follows the same path.
                logassert(false, "Unknown section type");
            }
            return new UniversalDataSection(secName, sectionType);
        }
    }
    

    
    /**
     * Read additional field info.
     *
     * @param fld
     *            the fld
     * @param fieldElm
     *            the field elm
     */
    protected void readAdditionalFieldInfo(DataField fld, Element fieldElm) {
        // Fields and sections take separate branches. A DataField that is neither a
        // UniversalDataField nor a UniversalDataSection gets nothing extra.
        if (fld instanceof UniversalDataField) {
            UniversalDataField universalField = (UniversalDataField) fld;
            // Field settings are read in this order: length mode, parsed and serialized values,
            // tag, encoding, dictionary flag, then facets.
            readFieldTypeOption(universalField, fieldElm);
            readFieldValueOption(universalField, fieldElm);
            readTagOption(universalField.getTagOption(), fieldElm);
            // Encoding is read after the length mode and tag, and its reader replaces the encoding
            // option object through initializeEncodingOption before filling it.
            readEncodingOptions(universalField, fieldElm);
            // The dictionary flag falls back to false; the writer emits it only when true.
            universalField.setDictionaryField(getSingleChildElementBooleanValue(fieldElm, 
                    DICTIONARY_FIELD, false));
            /** Fetch the facets of the field. */
            new FacetXML().readFacets(this, universalField.getFacets(), fieldElm);
        } else if (fld instanceof UniversalDataSection) {
            // For sections, the occurrence mode comes first, then the tag, delimiter or length,
            // default field delimiter and dictionary flag. Choice discriminators are read
            // separately in readSectionAdditionalFieldInfo.
            UniversalDataSection sec = (UniversalDataSection) fld;
            sec.getSectionType();
            RepeatingOption repeatingOption = sec.getRepeatingOption();
            String occurenceValue = getNormalizedSingleChildElementValue(fieldElm, 
                    SECTION_OCCURENCE_TYPE_TAG);
            // With no occurrence child the section is fixed unless the repeating option's current
            // min and max differ, in which case it becomes variable with the count field named by
            // fieldref. For example, min 1 and max 1 stay fixed, while min 0 and max 5 become
            // variable.
            if (occurenceValue == null) {
                repeatingOption.setFixedInstances();
                if (repeatingOption.getMinOccurs() != repeatingOption.getMaxOccurs()) {
                    String fieldName = getNormalizedSingleChildElementValue(fieldElm, 
                            SECTION_COUNT_FIELD_REF_TAG);
                    repeatingOption.setVariableInstances();
                    repeatingOption.setCountFieldName(fieldName);
                }
            } else if (occurenceValue.equals(FIXED_COUNT_SECTION_ATTR_VALUE)) {
                // Explicitly fixed sections need no count field.
                repeatingOption.setFixedInstances();
            } else if (occurenceValue.equals(VARIABLE_COUNT_SECTION_ATTR_VALUE)) {
                // Variable sections take the count field name from the same fieldref tag used by
                // lengths, since both constants hold "fieldref".
                repeatingOption.setVariableInstances();
                String fieldName = getNormalizedSingleChildElementValue(fieldElm, 
                        SECTION_COUNT_FIELD_REF_TAG);
                repeatingOption.setCountFieldName(fieldName);
            } else if (occurenceValue.equals(DISCRIMINATED_COUNT_SECTION_ATTR_VALUE)) {
                // Discriminated repetitions read a single discriminator child. The two-argument
                // reader passes a null section, so no field lookup happens for this discriminator.
                repeatingOption.setDiscriminated();
                repeatingOption.setDiscriminatorOption(
                        readDiscriminatorOption(fieldElm, SECTION_DISCRIMINATOR));
            } else {
                // An unknown occurrence value is logged and leaves the repeating option as it was
                // before this method.
                logassert(false, "Unknown section occurrence type - " + occurenceValue);
            }
            // Tag, section type options and the default field delimiter are read for every
            // section, whatever its occurrence mode.
            readTagOption(sec.getTagOption(), fieldElm);
            readSectionTypeOptions(sec.getSectionTypeOption(), fieldElm);
            // true means a missing releasechar attribute on the section's field delimiter becomes
            // "Default".
            readFieldDelimiterOptions(sec.getDefaultFieldDelimiter(), fieldElm, 
                        FIELD_DELIMITER_TAG, true);
            sec.setDictionaryField(getSingleChildElementBooleanValue(
                    fieldElm, DICTIONARY_FIELD, false));
        }
    }
    
    /**
     * Read section additional field info.
     *
     * @param fld the section
     * @param fieldElm the field elm
     */
    protected void readSectionAdditionalFieldInfo(DataFieldSection fld, Element fieldElm) {
        // Choice discriminators are read only for choice and all sections; sequences skip this
        // step entirely.
        if (fld instanceof UniversalDataSection) {
            UniversalDataSection sec = (UniversalDataSection) fld;
            if (sec.isChoice() || sec.isAll()) {
                readChoiceOption(sec, fieldElm);
            }
        }
    }

    /**
     * Read choice option.
     *
     * @param section the section
     * @param fieldElm the field elm
     */
    private void readChoiceOption(UniversalDataSection section, Element fieldElm) {
        // The choice option is fetched before the element check but only filled when a
        // choiceoption child exists.
        ChoiceOption choiceOption  = section.getChoiceOption();
        Element choiceElm = getSingleChildElement(fieldElm, CHOICE_OPTION_TAG);
        // With no choiceoption child, padding and discriminators are left unchanged.
        if (choiceElm == null) {
            return;
        }
        ChoiceSectionOption choiceSectionOption = section.getChoiceSectionOption();
        // Equal-length padding falls back to false; writeChoiceOption emits the tag only when
        // true.
        boolean padToEqualLength = getSingleChildElementBooleanValue(choiceElm, PAD_TO_EQUAL_LENGTH, false);
        choiceSectionOption.setEqualLengthPadding(padToEqualLength);
        // Each discriminator child is resolved against this section's fields and set on the choice
        // option in document order. A name that matches no field is passed to DiscriminatorOption
        // as whatever getField returns.
        NodeList discElmList = getChildElementsByTagName(choiceElm, CHOICE_DISCRIMINATOR);
        for (int i = 0; i < discElmList.getLength(); i++) {
            Element discElm = (Element) discElmList.item(i);
            DiscriminatorOption discOption = readDiscriminatorOption(section, discElm);
            choiceOption.setDiscriminator(discOption);
        }
    }
    
    /**
     * Read field value option.
     *
     * @param asciiField the ascii field
     * @param fieldElm the field elm
     */
    void readFieldValueOption(UniversalDataField asciiField, Element fieldElm) {
        // Both values are set on every call, so an absent child overwrites an existing value with
        // whatever the helper yields. The writer omits empty values.
        FieldValueOption valueOption = asciiField.getFieldValueOption();
        valueOption.setParsedValue(getSingleChildElementValue(
                fieldElm, PARSED_VALUE));
        valueOption.setSerializedValue(getSingleChildElementValue(
                fieldElm, SERIALIZED_VALUE));
    }
    
    
    /**
     * Read field type option.
     *
     * @param asciiField the ascii field
     * @param fieldElm the field elm
     */
    void readFieldTypeOption(UniversalDataField asciiField, Element fieldElm) {
        // A width child and a length child can both appear; they are checked in turn.
        FieldTypeOption fieldTypeOption = asciiField.getFieldTypeOption();
        // A width child switches to fixed length, with 10 passed to the int helper as its
        // fallback.
        if (getSingleChildElement(fieldElm, WIDTH_TAG) != null) {
            int length = getSingleChildElementIntValue(fieldElm, WIDTH_TAG, 10);
            fieldTypeOption.setFixedLength();
            fieldTypeOption.setLength(length);
        }
        // The length child is read after width, so its mode and value win when both are present.
        // The type attribute picks fixed, variable (length preceded) or delimited, and any other
        // value leaves the option as width set it.
        Element lengthElm = getSingleChildElement(fieldElm, LENGTH_TAG);
        if (lengthElm != null) {
            String type = lengthElm.getAttribute(LENGTH_TYPE);
            if (type.equals(FIXED_LENGTH_ATTR_VALUE)) {
                fieldTypeOption.setFixedLength();
                // The fixed length value sits in a child named "value", reusing VALUE_ATTR as an
                // element name, with 10 as the fallback.
                int lengthValue = getSingleChildElementIntValue(lengthElm,
                        VALUE_ATTR, 10);
                fieldTypeOption.setLength(lengthValue);
            } else if (type.equals(VARIABLE_LENGTH_ATTR_VALUE)) {
                // Variable-length fields name their length field through fieldref and carry min
                // and max lengths with -1 as the fallback.
                fieldTypeOption.setLengthPreceded();
                String fieldName = getNormalizedSingleChildElementValue(lengthElm,
                        LENGTH_FIELD_REF_TAG);
                int minLength = getSingleChildElementIntValue(lengthElm,
                        MIN_LENGTH_TAG, -1);
                int maxLength = getSingleChildElementIntValue(lengthElm,
                        MAX_LENGTH_TAG, -1);
                fieldTypeOption.setLengthFieldName(fieldName);
                fieldTypeOption.setMinLength(minLength);
                fieldTypeOption.setMaxLength(maxLength);
            } else if (type.equals(DELIMITED_LENGTH_ATTR_VALUE)) {
                // Delimited fields also take min and max lengths and read their own
                // field-delimiter child, with fixDefaultRelease set so a missing releasechar
                // becomes "Default".
                fieldTypeOption.setDelimited();
                int minLength = getSingleChildElementIntValue(lengthElm,
                        MIN_LENGTH_TAG, -1);
                int maxLength = getSingleChildElementIntValue(lengthElm,
                        MAX_LENGTH_TAG, -1);
                fieldTypeOption.setMinLength(minLength);
                fieldTypeOption.setMaxLength(maxLength);
                FieldDelimiterOption fieldDelimiter = 
                    fieldTypeOption.getDelimiterOption();
                readFieldDelimiterOptions(fieldDelimiter, lengthElm, 
                        FIELD_DELIMITER_TAG, true);
            }
        }
    }
    
    
    /**
     * Read encoding options.
     *
     * @param asciiField the ascii field
     * @param fieldElm the field elm
     */
    private void readEncodingOptions(UniversalDataField asciiField, Element fieldElm) {
        // The designer type is captured up front; it chooses the ASCII branch below.
        DesignerType type = asciiField.getType();
        String encoding = getNormalizedSingleChildElementValue(fieldElm,
                ENCODING_TAG);
        // The encoding is set before initializeEncodingOption, and the option is fetched
        // afterwards. The class tested below therefore reflects any encoding read from this
        // element.
        if (encoding != null) {
            asciiField.setEncoding(EncodingType.valueOf(encoding));
        }
        asciiField.initializeEncodingOption();
        EncodingOption encodingOption = asciiField.getEncodingOption();
        // Binary number options read the binaryencoding child. Raw binary options read nothing.
        if (encodingOption instanceof BinaryEncodingOption) {
            if (encodingOption instanceof BinaryNumberEncodingOption) {
                BinaryNumberEncodingOption binaryNumberEncoding = (BinaryNumberEncodingOption) encodingOption;
                readBinaryNumberEncodingOption(binaryNumberEncoding, fieldElm);    
            } else if (encodingOption instanceof BinaryRawEncodingOption) {
                // Raw binary options have no attributes to read
            }
        } else if (encodingOption instanceof PackedDecimalEncodingOption) {
            // Packed and zoned decimal options read their own child elements; only the zoned
            // reader tolerates a missing one.
            PackedDecimalEncodingOption packedDecimalEncodingOption = (PackedDecimalEncodingOption) encodingOption;
            readPackedDecimalEncodingOption(packedDecimalEncodingOption, fieldElm);    
        } else if (encodingOption instanceof ZonedDecimalEncodingOption) {
            ZonedDecimalEncodingOption zonedDecimalEncodingOption = (ZonedDecimalEncodingOption) encodingOption;
            readZonedDecimalEncodingOption(zonedDecimalEncodingOption, fieldElm);    
        } else if (encodingOption instanceof ASCIIEncodingOption) {
            // ASCII options dispatch on the designer type, and each cast must match the option
            // class produced for that type. Decimal types pass true so format and exponent
            // settings are read at field level, and types not listed read no ASCII options.
            if (type.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
                readASCIIStringEncodingOption((ASCIIEncodingStringOption) encodingOption, 
                        fieldElm);
            } else if (type.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
                readASCIICharacterEncodingOption((ASCIIEncodingCharacterOption) encodingOption, 
                        fieldElm);
            } else if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                readASCIIIntegerEncodingOption((ASCIIEncodingIntegerOption) encodingOption, 
                        fieldElm);
            } else if (type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
                readASCIILongEncodingOption((ASCIIEncodingLongOption) encodingOption, 
                        fieldElm);
            } else if (type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
                readASCIIFloatEncodingOption((ASCIIEncodingFloatOption) encodingOption, 
                        fieldElm, true);
            } else if (type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
                readASCIIDoubleEncodingOption((ASCIIEncodingDoubleOption) encodingOption, 
                        fieldElm, true);
            } else if (DataTypeConstants.isDateOrTimeType(type)) {
                // Date and time types are checked as a group first, then dispatched to the variant
                // for their exact type.
                if (type.equals(DataTypeConstants.DESIGNER_DATE_TIME_TYPE)) {
                    readACSIIDateEncodingOption((ASCIIEncodingDateOption) encodingOption, 
                            fieldElm);
                } else if (type.equals(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE)) {
                    readACSIIDateOnlyEncodingOption((ASCIIEncodingDateOnlyOption) encodingOption, 
                            fieldElm);
                } else if (type.equals(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE)) {
                    readACSIITimeOnlyEncodingOption((ASCIIEncodingTimeOnlyOption) encodingOption, 
                            fieldElm);
                }
            } else if (type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
                readASCIIBooleanEncodingOption((ASCIIEncodingBooleanOption) encodingOption, 
                        fieldElm);
            } else if (type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
                readASCIIBigIntegerEncodingOption((ASCIIEncodingBigIntegerOption) encodingOption, 
                        fieldElm);
            } else if (type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
                readASCIIBigDecimalEncodingOption((ASCIIEncodingBigDecimalOption) encodingOption, 
                        fieldElm, true);
            } else if (type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
                readASCIIScaledDecimalEncodingOption((ASCIIEncodingScaledDecimalOption) encodingOption, 
                        fieldElm, true);
            } else if (type.equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
                readASCIIBinaryEncodingOption((ASCIIEncodingBinaryOption) encodingOption, 
                        fieldElm);
            }
        }
    }

    
    /**
     * Write node.
     *
     * @param elm the elm
     * @param cxt the cxt
     * @return the string buffer
     */
    public StringBuffer writeNode(IDesignElement elm, 
            SerializationContext cxt) {
        // The whole format is built into one buffer and returned to the caller rather than written
        // to a stream.
        StringBuffer toRet = new StringBuffer();
        toRet.append(startTag(getRootTag()));
        UniversalFieldsFormat asciiFieldsFormat = 
            (UniversalFieldsFormat) elm;
        // Batch support is written only when true; read falls back to false when the tag is
        // missing.
        if (asciiFieldsFormat.isBatchSupport()) {
            toRet.append(tagValue(BATCH_MODE_TAG, asciiFieldsFormat.isBatchSupport()));
        }
        // The default options precede the superclass output inside the same root element, which is
        // closed only after both.
        writeDefaultOptions(asciiFieldsFormat, toRet, cxt);
        super.writeNode(asciiFieldsFormat, toRet, cxt);
        toRet.append(endTag(getRootTag()));
        return toRet;
    }



    /**
     * Write default options.
     * @param toRet the to ret
     * @param cxt the cxt
     */
    protected void writeDefaultOptions(
            UniversalFieldsFormat asciiFieldsFormat, StringBuffer toRet,
            SerializationContext cxt) {
        // Delimiters, then encoding defaults, then writeOtherOptions, an empty hook that
        // subclasses can override to append extra elements.
        writeDefaultDelimiterOptions(asciiFieldsFormat, toRet, cxt);
        writeDefaultEncodingOptions(asciiFieldsFormat, toRet, cxt);
        writeOtherOptions(asciiFieldsFormat, toRet, cxt);
    }

    /**
     * Writer other options.
     * @param toRet the to ret
     * @param cxt the cxt
     */
    protected void writeOtherOptions(UniversalFieldsFormat dataFormat, 
            StringBuffer toRet, SerializationContext cxt) {
    }
    
    
    /**
     * Write default delimiter options.
     * @param toRet the to ret
     * @param cxt the cxt
     */
    private void writeDefaultDelimiterOptions(
            UniversalFieldsFormat asciiFieldsFormat, StringBuffer toRet, 
            SerializationContext cxt) {
        // The delimiters element is always emitted, so a read of the output always finds it and
        // resets each delimiter from its child.
        toRet.append(startTag(DELIMITERS));
        UniversalRootFormat header = (UniversalRootFormat) 
            asciiFieldsFormat.getHeaderFormat();
        // Named delimiters go first inside delimiters, where readNamedDelimiters looks for them.
        writeNamedDelimiters(asciiFieldsFormat, toRet, cxt);
        writeDelimiterOptions(header.getDelimiterOption(), HEADER_DELIMITER_TAG, toRet);
        UniversalRootFormat data = (UniversalRootFormat) 
            asciiFieldsFormat.getDataFormat();
        writeDelimiterOptions(data.getDelimiterOption(), DATA_DELIMITER_TAG, toRet);
        UniversalRootFormat trailer = (UniversalRootFormat) 
            asciiFieldsFormat.getTrailerFormat();
        writeDelimiterOptions(trailer.getDelimiterOption(), TRAILER_DELIMITER_TAG, toRet);
        
        // Record and field delimiters follow the three root formats, matching the set of tags the
        // reader checks.
        writeDelimiterOptions(asciiFieldsFormat.getDefaultRecordDelimiterOption(), 
                RECORD_DELIMITER_TAG, toRet);
        writeFieldDelimiterOptions(asciiFieldsFormat.getDefaultFieldDelimiter(), 
                FIELD_DELIMITER_TAG, toRet);
        toRet.append(endTag(DELIMITERS));
    }
    
    /**
     * Write named delimiters.
     *
     * @param asciiFieldsFormat the ascii fields format
     * @param toRet the to ret
     * @param cxt the cxt
     */
    private void writeNamedDelimiters(UniversalFieldsFormat asciiFieldsFormat,
            StringBuffer toRet, SerializationContext cxt) {
        // The list is accessed by index and each entry cast to NamedDelimiter.
        NamedDelimiters delimiters = asciiFieldsFormat.getNamedDelimiters();
        List delimiterList = delimiters.getDelimiters(); 
        // The named-delimiters element is written even when the list is empty. Each entry becomes
        // a self-contained element with name and value attributes.
        toRet.append(startTag(NAMED_DELIMITERS));
        for (int i = 0; i < delimiterList.size(); i++) {
            NamedDelimiter namedDelimiter = (NamedDelimiter) delimiterList.get(i);
            toRet.append(tagWithAttr(NAMED_DELIMITER, "name", namedDelimiter.getName(), "value", namedDelimiter.getDelimiter()));
        }
        toRet.append(endTag(NAMED_DELIMITERS));
    }

    
    /**
     * Write field delimiter options.
     *
     * @param delimiterOption the delimiter option
     * @param delimiterTag the delimiter tag
     * @param toRet the to ret
     */
    private void writeFieldDelimiterOptions(FieldDelimiterOption delimiterOption, 
            String delimiterTag, StringBuffer toRet) {
        // The exclude attribute appears only when the flag is true; otherwise the four-attribute
        // form is used. The reader maps a missing exclude attribute back to false.
        if (delimiterOption.isExcludeDelimiter()) {
            toRet.append(tagWithAttr(delimiterTag, new String[] {VALUE_ATTR, delimiterOption.getDelimiter(),
                    DELIMITER_QUOTE_CHAR, delimiterOption.getQuoteChar(),
                    DELIMITER_RELEASE_CHAR, delimiterOption.getReleaseChar(), 
                    DELIMITER_QUOTE_OPTION, delimiterOption.getQuoteOption().getName(),
                    EXCLUDE_DELIMITER, Boolean.toString(delimiterOption.isExcludeDelimiter())}));
        } else {
            toRet.append(tagWithAttr(delimiterTag, VALUE_ATTR, delimiterOption.getDelimiter(),
                    DELIMITER_QUOTE_CHAR, delimiterOption.getQuoteChar(),
                    DELIMITER_RELEASE_CHAR, delimiterOption.getReleaseChar(), 
                    DELIMITER_QUOTE_OPTION, delimiterOption.getQuoteOption().getName()));
        }
    }

    
    /**
     * Write tag option.
     *
     * @param tagOption the tag option
     * @param toRet the to ret
     */
    private void writeTagOption(TagOption tagOption, StringBuffer toRet) {
        // Untagged options write nothing, and the separator attribute appears only when it is
        // non-null and non-empty.
        if (tagOption.isTagged()) {
            String tagStr = tagOption.getTag();
            String separatorStr = tagOption.getSeparator();
            if (separatorStr != null && separatorStr.length() > 0) {
                toRet.append(tagWithAttr(TAG_TAG, VALUE_ATTR, tagStr, TAG_VALUE_SEPARATOR, separatorStr));
            } else {
                toRet.append(tagWithAttr(TAG_TAG, VALUE_ATTR, tagStr));
            }
        }
    }

    /**
     * Write default encoding options.
     * @param fieldsFormat
     *            the ascii fields format
     * @param toRet the to ret
     * @param cxt the cxt
     */
    private void writeDefaultEncodingOptions(
            UniversalFieldsFormat fieldsFormat, StringBuffer toRet,
            SerializationContext cxt) {
        // Mirrors readDefaultEncodingOptions child for child, with the same type keys and casts.
        // The numeral encoding and default field type are always written.
        toRet.append(startTag(DEFAULT_ENCODING_TAG));
        writeDefaultNumeralEncoding(fieldsFormat.getDefaultEncoding(), toRet);

        writeDefaultFieldType(fieldsFormat.getDefaultFieldReperesentationType(), toRet);
        // The same int key as the reader, so the binary and zoned defaults written here are the
        // ones read back.
        DesignerType someNumberType = DataTypeConstants.DESIGNER_INT_TYPE;
        writeBinaryNumberEncodingOption(
                (BinaryNumberEncodingOption) fieldsFormat.getDefaultBinaryEncodingOption(someNumberType), 
                toRet);
        writeZonedDecimalEncodingOption(
                fieldsFormat.getDefaultZonedDecimalEncodingOption(someNumberType),
                toRet);
        
        writeDefaultTextEncoding(fieldsFormat, toRet);
        // Each ASCII default writer decides for itself whether to emit its element, so some appear
        // only when they differ from defaults.
        writeASCIIStringEncodingOption(
                (ASCIIEncodingStringOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_STRING_TYPE), 
                        toRet);		
        writeASCIICharacterEncodingOption(
                (ASCIIEncodingCharacterOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_CHAR_TYPE), 
                        toRet);		
        writeASCIIIntegerEncodingOption(
                (ASCIIEncodingIntegerOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_INT_TYPE), 
                        toRet);		
        writeASCIILongEncodingOption(
                (ASCIIEncodingLongOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_LONG_TYPE), 
                        toRet);		
        writeASCIIDateEncodingOption(
                (ASCIIEncodingDateOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_DATE_TIME_TYPE), 
                        toRet);		
        // false means defaults never write format or exprep, matching the reader's false for
        // default decimal options.
        writeASCIIFloatEncodingOption(
                (ASCIIEncodingFloatOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_FLOAT_TYPE), 
                        false, toRet);		
        writeASCIIDoubleEncodingOption(
                (ASCIIEncodingDoubleOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_DOUBLE_TYPE), 
                        false, toRet);		
        writeASCIIBooleanEncodingOption(
                (ASCIIEncodingBooleanOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_BOOLEAN_TYPE), 
                        toRet);		
        writeASCIIDateOnlyEncodingOption(
                (ASCIIEncodingDateOnlyOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_DATE_ONLY_TYPE), 
                        toRet);		
        writeASCIITimeOnlyEncodingOption(
                (ASCIIEncodingTimeOnlyOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_TIME_ONLY_TYPE), 
                        toRet);		
        
        writeASCIIBigIntegerEncodingOption(
                (ASCIIEncodingBigIntegerOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_BIG_INT_TYPE), 
                        toRet);		
        writeASCIIBigDecimalEncodingOption(
                (ASCIIEncodingBigDecimalOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE), 
                        false, toRet);		
        writeASCIIScaledDecimalEncodingOption(
                (ASCIIEncodingScaledDecimalOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE), 
                        false, toRet);		
        writeASCIIBinaryEncodingOption(
                (ASCIIEncodingBinaryOption) fieldsFormat.getDefaultASCIIEncodingOption(
                        DataTypeConstants.DESIGNER_BINARY_TYPE), 
                        toRet);

        toRet.append(endTag(DEFAULT_ENCODING_TAG));
    }

    /**
     * Write default text encoding.
     *
     * @param universalFieldsFormat the ascii fields format
     * @param toRet the to ret
     */
    private void writeDefaultTextEncoding(
            UniversalFieldsFormat universalFieldsFormat, StringBuffer toRet) {
        // The text encoding is always written; the partial-trailing flag only when true.
        toRet.append(tagValue(DEFAULT_TEXT_ENCODING_TAG,
                universalFieldsFormat.getDefaultTextEncoding()));
        if (universalFieldsFormat.isPartialTrailingField()) {
            toRet.append(tagValue(PARTIAL_TRAILING_FIELD, 
                    universalFieldsFormat.isPartialTrailingField()));
        }
    }


    /**
     * Write padding and justification.
     *
     * @param encodingOption the encoding option
     * @param toRet the to ret
     */
    private void writePaddingAndJustification(ASCIIEncodingOption encodingOption, StringBuffer toRet) {
        // Justification, padding and terminator are each written only when they differ from their
        // defaults. Checks are by reference for justification and padding, and against the literal
        // "Default" for the terminator.
        if (!isDefaultJustification(encodingOption)) {
            writeJustification(encodingOption, toRet);
        }
        if (!isDefaultPadding(encodingOption)) {
            writePadding(encodingOption, toRet);
        }
        if (!isDefaultFieldTerminator(encodingOption)) {
            writeFieldTerminator(encodingOption, toRet);
        }
    }


    /**
	 * Write always include sign option.
	 * 
	 * @param encodingOption
	 *            the encoding option
	 * @param toRet
	 *            the to ret
	 */
    private void writeAlwaysIncludeSignOption(
			ASCIIEncodingNumericOption encodingOption, StringBuffer toRet) {
		// A null sign writes nothing, and readSignOption then leaves the target's sign as it was.
		if (encodingOption.getSign() != null) {
            toRet.append(tagValue(SIGN_TAG, encodingOption.getSign().getName()));		    
		}
	}

    /**
     * Write ASCII string encoding option.
     *
     * @param stringFieldOption the string field option
     * @param toRet the to ret
     */
    private void writeASCIIStringEncodingOption(
            ASCIIEncodingStringOption stringFieldOption, StringBuffer toRet) {
        // The trim option is compared by reference with DEFAULT_TRIM_OPTION, both for the skip
        // test and for the trim tag.
        TrimOption trimOption = stringFieldOption.getTrimOption();
        stringFieldOption.getJustification();
        stringFieldOption.getPadding();
        // Returns with no output when trim, justification, padding and terminator are all default.
        // Otherwise the element contains only the non-default children.
        if (trimOption == ASCIIEncodingStringOption.DEFAULT_TRIM_OPTION && 
                isDefaultJustification(stringFieldOption) &&
                isDefaultPadding(stringFieldOption) &&
                isDefaultFieldTerminator(stringFieldOption)) {
            return;
        }
        toRet.append(startTag(STRING_FIELD_OPTION_TAG));
        writePaddingAndJustification(stringFieldOption, toRet);
        // The trim value is converted to text by FieldOptionReadWriteHelper, the same helper the
        // reader uses to turn it back.
        if (trimOption != ASCIIEncodingStringOption.DEFAULT_TRIM_OPTION) {
            toRet.append(tagValue(TRIM_OPTION_OPTION_TAG, FieldOptionReadWriteHelper.getTrimOptionValue(trimOption)));
        }
        toRet.append(endTag(STRING_FIELD_OPTION_TAG));
    }

    /**
     * Write ASCII character encoding option.
     *
     * @param characterFieldOption the character field option
     * @param toRet the to ret
     */
    private void writeASCIICharacterEncodingOption(
            ASCIIEncodingCharacterOption characterFieldOption, StringBuffer toRet) {
        // Same skip rule and output as the string writer, under the character tag.
        TrimOption trimOption = characterFieldOption.getTrimOption();
        characterFieldOption.getJustification();
        characterFieldOption.getPadding();
        // All four defaults together mean no character element is written at all.
        if (trimOption == ASCIIEncodingCharacterOption.DEFAULT_TRIM_OPTION &&
                isDefaultJustification(characterFieldOption) &&
                isDefaultPadding(characterFieldOption)&& 
                isDefaultFieldTerminator(characterFieldOption)) {
        return;
    }
        toRet.append(startTag(CHARACTER_FIELD_OPTION_TAG));
        writePaddingAndJustification(characterFieldOption, toRet);
        if (trimOption != ASCIIEncodingCharacterOption.DEFAULT_TRIM_OPTION) {
            toRet.append(tagValue(TRIM_OPTION_OPTION_TAG, FieldOptionReadWriteHelper.getTrimOptionValue(trimOption)));
        }
        toRet.append(endTag(CHARACTER_FIELD_OPTION_TAG));
    }
    
    
    /**
     * Write ASCII integer encoding option.
     *
     * @param integerFieldOption the integer field option
     * @param toRet the to ret
     */
    private void writeASCIIIntegerEncodingOption(ASCIIEncodingIntegerOption integerFieldOption, StringBuffer toRet) {
        // Integer and big integer share writeIntegerEncodingOptions, which differ only in tag.
        writeIntegerEncodingOptions(integerFieldOption, toRet, INTEGER_FIELD_OPTION_TAG);
    }

    /**
     * Write ASCII big integer encoding option.
     *
     * @param integerFieldOption the integer field option
     * @param toRet the to ret
     */
    private void writeASCIIBigIntegerEncodingOption(ASCIIEncodingIntegerOption integerFieldOption, StringBuffer toRet) {
        // Big integer options are written under their own tag with the integer rules.
        writeIntegerEncodingOptions(integerFieldOption, toRet, BIG_INTEGER_FIELD_OPTION_TAG);
    }
    
    /**
     * Write integer encoding options.
     *
     * @param integerFieldOption the integer field option
     * @param toRet the to ret
     * @param tag the tag
     */
    private void writeIntegerEncodingOptions(ASCIIEncodingIntegerOption integerFieldOption,
            StringBuffer toRet, String tag) {
        // The element is skipped when justification, padding and terminator are default and there
        // is no sign. Otherwise it holds the non-default children and any sign.
        boolean defaultJustification = isDefaultJustification(integerFieldOption);
        boolean defaultPadding = isDefaultPadding(integerFieldOption);
        boolean defaultFieldTerminator = isDefaultFieldTerminator(integerFieldOption);
        if (defaultJustification && 
                defaultPadding && 
                defaultFieldTerminator && 
                integerFieldOption.getSign() == null
                ) {
            return;
        }
        toRet.append(startTag(tag));
        writePaddingAndJustification(integerFieldOption, toRet);
        writeAlwaysIncludeSignOption(integerFieldOption, toRet);
        toRet.append(endTag(tag));
    }


    
    /**
     * Write ASCII long encoding option.
     *
     * @param longFieldOption the long field option
     * @param toRet the to ret
     */
    private void writeASCIILongEncodingOption(ASCIIEncodingLongOption longFieldOption, StringBuffer toRet) {
        // Long options follow the same skip rule as integers, under the long tag.
        boolean defaultJustification = isDefaultJustification(longFieldOption);
        boolean defaultPadding = isDefaultPadding(longFieldOption);
        boolean defaultFieldTerminator = isDefaultFieldTerminator(longFieldOption);
        if (defaultJustification && 
                defaultPadding && 
                defaultFieldTerminator && 
                longFieldOption.getSign() == null 
                ) {
            return;
        }
        toRet.append(startTag(LONG_FIELD_OPTION_TAG));
        writePaddingAndJustification(longFieldOption, toRet);
        writeAlwaysIncludeSignOption(longFieldOption, toRet);
        toRet.append(endTag(LONG_FIELD_OPTION_TAG));
    }

    /**
     * Write ASCII date encoding option.
     *
     * @param dateFieldOption the date field option
     * @param toRet the to ret
     */
    private void writeASCIIDateEncodingOption(ASCIIEncodingDateOption dateFieldOption, StringBuffer toRet) {
        // Date-time, date-only and time-only writers differ only in tag; all use
        // writeDateEncodingOption.
        writeDateEncodingOption(dateFieldOption, toRet, DATE_FIELD_OPTION_TAG);
    }

    /**
     * Write ASCII date only encoding option.
     *
     * @param dateFieldOption the date field option
     * @param toRet the to ret
     */
    private void writeASCIIDateOnlyEncodingOption(ASCIIEncodingDateOption dateFieldOption, StringBuffer toRet) {
        // Date-only options use their own tag.
        writeDateEncodingOption(dateFieldOption, toRet, DATE_ONLY_FIELD_OPTION_TAG);
    }
    
    /**
     * Write ASCII time only encoding option.
     *
     * @param dateFieldOption the date field option
     * @param toRet the to ret
     */
    private void writeASCIITimeOnlyEncodingOption(ASCIIEncodingDateOption dateFieldOption, StringBuffer toRet) {
        // Time-only options use their own tag.
        writeDateEncodingOption(dateFieldOption, toRet, TIME_ONLY_FIELD_OPTION_TAG);
    }
    
    /**
     * Write date encoding option.
     *
     * @param dateFieldOption the date field option
     * @param toRet the to ret
     * @param tag the tag
     */
    private void writeDateEncodingOption(ASCIIEncodingDateOption dateFieldOption,
            StringBuffer toRet, String tag) {
        // Dates have no padding or sign. The element is skipped when justification and terminator
        // are both default; for example, a changed justification with terminator "Default" yields
        // an element holding only justification.
        boolean defaultJustification = isDefaultJustification(dateFieldOption);
        boolean defaultFieldTerminator = isDefaultFieldTerminator(dateFieldOption);
        if (defaultJustification && defaultFieldTerminator) {
            return;
        }
        toRet.append(startTag(tag));
        if (!defaultJustification) {
            writeJustification(dateFieldOption, toRet);
            
        }
        if (!defaultFieldTerminator) {
            writeFieldTerminator(dateFieldOption, toRet);
        }
        toRet.append(endTag(tag));
    }

    
        /**
     * Write ASCII float encoding option.
     *
     * @param floatFieldOption the float field option
     * @param toRet the to ret
     */
    private void writeASCIIFloatEncodingOption(ASCIIEncodingDecimalOption floatFieldOption, 
            boolean writeFormat, StringBuffer toRet) {
        // Float, double, big decimal and scaled decimal writers pass writeFormat through and
        // differ only in tag.
        writeASCIIDecimalEncodingOption(floatFieldOption, writeFormat,
                toRet, FLOAT_FIELD_OPTION_TAG);
    }
    
    /**
     * Write ASCII big decimal encoding option.
     *
     * @param bigDecimalFieldOption the big decimal field option
     * @param toRet the to ret
     */
    private void writeASCIIBigDecimalEncodingOption(ASCIIEncodingDecimalOption bigDecimalFieldOption, 
            boolean writeFormat, StringBuffer toRet) {
        // Big decimal options are written under their own tag.
        writeASCIIDecimalEncodingOption(bigDecimalFieldOption, writeFormat, 
                toRet, BIG_DECIMAL_FIELD_OPTION_TAG);
    }
    
    /**
     * Write ASCII scaled decimal encoding option.
     *
     * @param bigDecimalFieldOption the scaled decimal field option
     * @param toRet the to ret
     */
    private void writeASCIIScaledDecimalEncodingOption(ASCIIEncodingDecimalOption bigDecimalFieldOption,
            boolean writeFormat, StringBuffer toRet) {
        // Scaled decimal options use their own tag, despite the parameter name.
        writeASCIIDecimalEncodingOption(bigDecimalFieldOption, writeFormat, toRet, 
                SCALED_DECIMAL_FIELD_OPTION_TAG);
    }

    /**
     * Write ASCII double encoding option.
     *
     * @param doubleFieldOption the double field option
     * @param toRet the to ret
     */
    private void writeASCIIDoubleEncodingOption(ASCIIEncodingDecimalOption doubleFieldOption, 
            boolean writeFormat, StringBuffer toRet) {
        // Double options are written under the double tag.
        writeASCIIDecimalEncodingOption(doubleFieldOption, writeFormat, 
                toRet, DOUBLE_FIELD_OPTION_TAG);
    }

    
    /**
     * Write ASCII decimal encoding option.
     *
     * @param decimalFieldOption the decimal field option
     * @param toRet the to ret
     * @param tag the tag
     */
    private void writeASCIIDecimalEncodingOption(ASCIIEncodingDecimalOption decimalFieldOption, boolean writeFormat, 
            StringBuffer toRet, String tag) {
        // Unlike the string and integer writers, the decimal element is always emitted, even when
        // all its children are default.
        toRet.append(startTag(tag));
        writePaddingAndJustification(decimalFieldOption, toRet);
        // The decimal point option is written only when it differs by reference from
        // DEFAULT_DECIMAL_POINT_OPTION.
        if (!isDefaultDecimalPointOption(decimalFieldOption)) {
            writeDecimalPointOption(decimalFieldOption, toRet);
        }
        // With writeFormat set, format is written when non-empty and exprep always, so a
        // field-level read restores both.
        if (writeFormat) {
            String format = decimalFieldOption.getFormat();
            if (format != null && !format.equals("")) {
                toRet.append(tagValue(FORMAT_TAG, format));
            }
            toRet.append(tagValue(EXP_REPRESENTATINON_TAG, decimalFieldOption.isAllowExpRepresentation()));
        }
        // The sign comes last and only when non-null.
        writeAlwaysIncludeSignOption(decimalFieldOption, toRet);
        toRet.append(endTag(tag));
    }

    /**
     * Write ASCII boolean encoding option.
     *
     * @param booleanFieldOption the boolean field option
     * @param toRet the to ret
     */
    private void writeASCIIBooleanEncodingOption(ASCIIEncodingBooleanOption booleanFieldOption, StringBuffer toRet) {
        // The boolean element is always written, with true and false texts only when non-empty.
        // The reader maps missing ones back to empty strings.
        String trueValue = booleanFieldOption.getTrueValue(); 
        String falseValue = booleanFieldOption.getFalseValue();
        toRet.append(startTag(BOOLEAN_FIELD_OPTION_TAG));
        writePaddingAndJustification(booleanFieldOption, toRet);
        if (trueValue != null && !trueValue.equals("")) {
            toRet.append(tagValue(TRUE_VALUE_TAG, trueValue));
        }
        if (falseValue != null && !falseValue.equals("")) {
            toRet.append(tagValue(FALSE_VALUE_TAG, falseValue));
        }
        toRet.append(endTag(BOOLEAN_FIELD_OPTION_TAG));
    }

    /**
     * Write justification.
     *
     * @param fieldOption the field option
     * @param toRet the to ret
     */
    private void writeJustification(ASCIIEncodingOption fieldOption, StringBuffer toRet) {
        // The justification is converted to text through FieldOptionReadWriteHelper, which the
        // reader reverses.
        JustificationOption justification = fieldOption.getJustification();
        toRet.append(tagValue(JUSTIFICATION_TAG, FieldOptionReadWriteHelper.getJustificationValue(justification)));        
    }

    /**
     * Write field terminator.
     *
     * @param fieldOption the field option
     * @param toRet the to ret
     */
    private void writeFieldTerminator(ASCIIEncodingOption fieldOption, StringBuffer toRet) {
        // Called only after isDefaultFieldTerminator has judged the terminator non-default.
        toRet.append(tagValueIgnoreEmpty(FIELD_TERMINATOR_TAG, fieldOption.getFieldTerminator()));
    }

    /**
     * Write decimal point option.
     *
     * @param fieldOption the field option
     * @param toRet the to ret
     */
    private void writeDecimalPointOption(ASCIIEncodingDecimalOption fieldOption, StringBuffer toRet) {
        // Uses the same helper family as readDecimalPointOption for the text form.
        DecimalPointOption decimalPointOption = fieldOption.getDecimalPointOption();        
        toRet.append(tagValue(DECIMAL_POINT_OPTION_TAG,
                FieldOptionReadWriteHelper.getDecimalPointOptionValue(
                decimalPointOption)));
    }

    /**
     * Write ASCII binary encoding option.
     *
     * @param fieldOption the field option
     * @param toRet the to ret
     */
    private void writeASCIIBinaryEncodingOption(
            ASCIIEncodingBinaryOption fieldOption, StringBuffer toRet) {
        // Justification and terminator defaults are checked first, and the format object is
        // fetched before the skip test.
        boolean defaultJustification = isDefaultJustification(fieldOption);
        boolean defaultFieldTerminator = isDefaultFieldTerminator(fieldOption);
        ASCIIEncodingBinaryOption.BinaryEnumObject formatObject = fieldOption.getFormat();
        // The element is skipped when justification, terminator and format are all default.
        if (defaultJustification && defaultFieldTerminator && fieldOption.isDefaultFormat()) {
            return;
        }
        toRet.append(startTag(BINARY_FIELD_OPTION_TAG));
        
        // Once the element is written, the format is always included by name. The reader
        // recognizes only "Hex" and "Base64" and keeps the current format for anything else.
        toRet.append(tagValue(FORMAT_TAG, formatObject.getName()));
        
        if (!defaultJustification) {
            writeJustification(fieldOption, toRet);
        }
        if (!defaultFieldTerminator) {
            writeFieldTerminator(fieldOption, toRet);
        }
        toRet.append(endTag(BINARY_FIELD_OPTION_TAG));
    }

    /**
     * Checks if is default justification.
     *
     * @param fieldOption the field option
     * @return true, if is default justification
     */
    private boolean isDefaultJustification(ASCIIEncodingOption fieldOption) {
        // Compared by reference with DEFAULT_JUSTIFICATION, not with equals.
        if (fieldOption.getJustification() == ASCIIEncodingOption.DEFAULT_JUSTIFICATION) {
            return true;
        }
        return false;
    }
    

    /**
     * Checks if is default field terminator.
     *
     * @param fieldOption the field option
     * @return true, if is default field terminator
     */
    private boolean isDefaultFieldTerminator(ASCIIEncodingOption fieldOption) {
        // The default terminator is the literal "Default". A null terminator counts as non-default
        // because "Default".equals(null) is false, so it is passed on to writeFieldTerminator.
        return "Default".equals(fieldOption.getFieldTerminator());
    }
    
    /**
     * Checks if is default decimal point option.
     *
     * @param fieldOption the field option
     * @return true, if is default decimal point option
     */
    private boolean isDefaultDecimalPointOption(ASCIIEncodingDecimalOption fieldOption) {
        // Compared by reference with DEFAULT_DECIMAL_POINT_OPTION.
        if (fieldOption.getDecimalPointOption() == ASCIIEncodingDecimalOption.DEFAULT_DECIMAL_POINT_OPTION) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks if is default padding.
     *
     * @param fieldOption the field option
     * @return true, if is default padding
     */
    private boolean isDefaultPadding(ASCIIEncodingOption fieldOption) {
        // Compared by reference with DEFAULT_PADDING.
        if (fieldOption.getPadding() == ASCIIEncodingOption.DEFAULT_PADDING) {
            return true;
        }
        return false;
    }
    
    /**
     * Write additional field info.
     *
     * @param fld
     *            the fld
     * @param toRet
     *            the to ret
     */
    protected void writeAdditionalFieldInfo(DataField fld, StringBuffer toRet) {
        // Fields and sections take separate branches, mirroring readAdditionalFieldInfo; other
        // DataField types write nothing extra.
        if (fld instanceof UniversalDataField) {
            UniversalDataField universalField = (UniversalDataField) fld;
            // createField looks for the filler child when reading, so filler fields are rebuilt as
            // UniversalFillerField.
            if (universalField instanceof UniversalFillerField) {
                toRet.append(tagValue(FILLER_TAG, true));
            }
            // Field settings are written as length mode, values, encoding, tag, dictionary flag,
            // then facets.
            writeFieldTypeOption(universalField, toRet);
            writeFieldValueOption(universalField, toRet);
            writeEncodingOptions(universalField, toRet);
            writeTagOption(universalField.getTagOption(), toRet);
            // The dictionary flag appears only when true; the reader falls back to false.
            if (universalField.isDictionaryField()) {
                toRet.append(tagValue(DICTIONARY_FIELD, true));
            }
            /** Write the facets of the field. */
            new FacetXML().writeFacets(this, universalField.getFacets(), toRet);
        } else if (fld instanceof UniversalDataSection) {
            // Sections write their occurrence, type and repetition details before delimiter, tag
            // and choice settings.
            UniversalDataSection sec = (UniversalDataSection) fld;
            RepeatingOption repeatingOption = sec.getRepeatingOption();
            // The occurrence is always written: fixed first, then variable, otherwise
            // discriminated. For example, an option that is neither fixed nor variable is written
            // as "discriminated".
            String sectionType = repeatingOption.isFixedInstances() ? FIXED_COUNT_SECTION_ATTR_VALUE : 
                (repeatingOption.isVariableInstances() ? VARIABLE_COUNT_SECTION_ATTR_VALUE : 
                    DISCRIMINATED_COUNT_SECTION_ATTR_VALUE);
            // Writing the occurrence explicitly avoids the reader's min/max inference, which
            // applies only when the child is missing.
            toRet.append(tagValue(SECTION_OCCURENCE_TYPE_TAG, sectionType));
            // The section type starts empty and is filled by the first matching kind.
            String type = "";
            if (sec.isChoice()) {
                type = SECTION_TYPE_CHOICE_ATTR_VALUE;
            } else if (sec.isSequence()) {
                type = SECTION_TYPE_SEQUENCE_ATTR_VALUE;
            } else if (sec.isAll()) {
                type = SECTION_TYPE_ALL_ATTR_VALUE;
            } else {
                // An unknown kind is logged and the empty type is written. createSection then does
                // not match it and builds a sequence.
                logassert(false, "Unknown section type");
            }
            // The section-type element carries its kind in the "type" attribute, which
            // createSection reads.
            toRet.append(tagWithAttr(SECTION_TYPE_TAG, LENGTH_TYPE, type));
            // Variable sections write their count field under fieldref, discriminated ones write a
            // discriminator element, and fixed ones write neither.
            if (!repeatingOption.isFixedInstances()) {
                if (repeatingOption.isVariableInstances()) {                    
                    toRet.append(tagValue(SECTION_COUNT_FIELD_REF_TAG, repeatingOption.getCountFieldName()));
                } else if (repeatingOption.isDiscriminated()) {
                    writeDiscriminatorOption(SECTION_DISCRIMINATOR, repeatingOption.getDiscriminatorOption(), toRet);                    
                }
            }
            // Section type options, the default field delimiter and the tag option are written for
            // every section.
            writeSectionTypeOptions(sec.getSectionTypeOption(), toRet);
            writeFieldDelimiterOptions(sec.getDefaultFieldDelimiter(), FIELD_DELIMITER_TAG, toRet);
            writeTagOption(sec.getTagOption(), toRet);
            // The choice option is written only for choice and all sections, matching
            // readSectionAdditionalFieldInfo.
            if (sec.isChoice() || sec.isAll()) {
                writeChoiceOption(sec, toRet);                
            }
            // The dictionary flag appears only when true.
            if (sec.isDictionaryField()) {
                toRet.append(tagValue(DICTIONARY_FIELD, true));                
            }
        }
    }

    /**
     * Write section type options.
     *
     * @param sectionTypeOption the section type option
     * @param toRet the to ret
     */
    private void writeSectionTypeOptions(SectionTypeOption sectionTypeOption, StringBuffer toRet) {
        // A delimited section writes a delimiter element and a length-preceded one writes a length
        // element with type "variable". If both flags are set, both are written.
        if (sectionTypeOption.isDelimited()) {
            writeDelimiterOptions(sectionTypeOption.getDelimiterOption(), DELIMITER_TAG, toRet);
        }
        if (sectionTypeOption.isLengthPreceded()) {
            // The type attribute is written for symmetry with fields; readSectionTypeOptions does
            // not check it.
            toRet.append(startTagWithAttr(LENGTH_TAG, LENGTH_TYPE, VARIABLE_LENGTH_ATTR_VALUE));
            SectionTypeOption.LengthPrecededOption lengthPrecededOption = 
                sectionTypeOption.getLengthPrecededOption();
            boolean retainDelimiterForNonNullFields = lengthPrecededOption.isRetainDelimiterForNonNullFields();
            boolean ignoreTrailingFields = lengthPrecededOption.isIgnoreTrailingFields();
            // ignoretrailingfields is always written as "true" or "false", and retain-delimiter
            // only when true, leaving it absent otherwise.
            toRet.append(tagValueWithAttrib(LENGTH_FIELD_REF_TAG, 
                    lengthPrecededOption.getLengthFieldName(), 
                    new String[]{IGNORE_TRAILING_FIELDS, Boolean.toString(ignoreTrailingFields),
                    RETAIN_TRAILING_DELIMITER, toBooleanTrueOrNull(retainDelimiterForNonNullFields)}));
            toRet.append(endTag(LENGTH_TAG));
        }
    }
            

    /**
     * Write choice option.
     *
     * @param section the section
     * @param toRet the to ret
     */
    private void writeChoiceOption(UniversalDataSection section, StringBuffer toRet) {
        // A null choice option writes nothing. Otherwise a choiceoption element is always written,
        // even with no discriminators.
        ChoiceOption choiceOption = section.getChoiceOption();
        if (choiceOption == null) {
            return;
        }
        toRet.append(startTag(CHOICE_OPTION_TAG));
        ChoiceSectionOption choiceSectionOption = section.getChoiceSectionOption();
        // Equal-length padding appears only when true.
        if (choiceSectionOption.isEqualLengthPadding()) {
            toRet.append(tagValue(PAD_TO_EQUAL_LENGTH, choiceSectionOption.isEqualLengthPadding()));
        }
        DataFormat dataFormat = section.getSectionFormat();
        // Discriminators are written in the section format's field order, and fields without one
        // are skipped. The reader resolves each back by the field attribute.
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
            DataField field = dataFormat.getField(i);
            DiscriminatorOption discriminatorOption = choiceOption.getDiscriminator(field);
            if (discriminatorOption != null) {
                writeDiscriminatorOption(CHOICE_DISCRIMINATOR, discriminatorOption, toRet);
            }
        }
        toRet.append(endTag(CHOICE_OPTION_TAG));
    }
    
    /**
     * Write discriminator option.
     *
     * @param tag the tag
     * @param discriminatorOption
     *            the discriminator option
     * @param toRet the to ret
     */
    private void writeDiscriminatorOption(String tag, DiscriminatorOption discriminatorOption, StringBuffer toRet) {
        DataField fld = discriminatorOption.getField();
        // A discriminator without a field is written with no field attribute. The parse
        // constraint goes in an "in" child and the write constraint in an "out" child.
        if (fld != null) {
            toRet.append(startTagWithAttr(tag, 
                    DISCRIMINATOR_FIELD, fld.getName()));
            // The parse constraint is written as a CDATA child in both branches, so the branches
            // differ only in the field attribute.
            toRet.append(tagCDATAValue(DISCRIMINATOR_PARSER, discriminatorOption
                .getParseConstraint()));
        } else {
            toRet.append(startTag(tag));
            toRet.append(tagCDATAValue(DISCRIMINATOR_PARSER, discriminatorOption
                    .getParseConstraint()));
        }
        // The write constraint is always written as an "out" CDATA child, which the reader takes
        // only from a child element.
        toRet.append(tagCDATAValue(DISCRIMINATOR_WRITER, discriminatorOption.getWriteConstraint()));
        toRet.append(endTag(tag));
    }

    /**
     * Read discriminator option.
     *
     * @param elm the elm
     * @param tag the tag
     * @return the discriminator option
     */
    private DiscriminatorOption readDiscriminatorOption(Element elm, String tag) {
        // Used for repeating discriminators. Passing a null section means the option is built
        // without a field, even if the element carries a field attribute.
        Element child = getSingleChildElement(elm, tag);
        return readDiscriminatorOption(null, child);
    }    
    
    /**
     * Read discriminator option.
     *
     * @param section the section
     * @param discElm the disc elm
     * @return the discriminator option
     */
    private DiscriminatorOption readDiscriminatorOption(DataFieldSection section, Element discElm)  {
        // The parse constraint is taken from the "in" attribute first, then from an "in" child
        // when the attribute is empty or absent. The writer uses the child form, so both shapes
        // are accepted.
        String inValue = discElm.getAttribute(DISCRIMINATOR_PARSER);
        if (inValue.length() == 0) {
            inValue = getNormalizedSingleChildElementValue(discElm, DISCRIMINATOR_PARSER);
        }
        // The write constraint comes only from the "out" child.
        String outValue = getNormalizedSingleChildElementValue(discElm, DISCRIMINATOR_WRITER);
        DataField fld = null;
        // With a section, the field attribute is looked up by name in the section's format, so
        // only fields already added to that format can be found.
        if (section != null) {
        DataFormat secFmt = section.getSectionFormat();
            String field = discElm.getAttribute(DISCRIMINATOR_FIELD);
            fld = secFmt.getField(field);
        }
        // The option is built from the field, possibly null, and both constraints.
        DiscriminatorOption dOpt = new DiscriminatorOption(fld, inValue, outValue);
        return dOpt;
    }

    
    /**
     * Write delimiter options.
     *
     * @param delimiterOption the delimiter option
     * @param delimiterTag the delimiter tag
     * @param toRet the to ret
     */
    private void writeDelimiterOptions(DelimiterOption delimiterOption, 
            String delimiterTag, StringBuffer toRet) {
        // Only section delimiter options contribute a section delimiter; for the others it stays
        // null.
        String sectionDelimiter = null;
        if (delimiterOption instanceof SectionDelimiterOption) {
            SectionDelimiterOption sectionDelimiterOption = (SectionDelimiterOption) delimiterOption;
            sectionDelimiter = sectionDelimiterOption.getSectionDelimiter();
        }

        // The element is always written. ignoretrailingfields is always "true" or "false", while
        // retain-delimiter and exclude are given only when true. readDelimiterOptions reads them
        // back with false for absent attributes.
        toRet.append(tagWithAttrIgnoreEmpty(delimiterTag, new String[] 
                    {VALUE_ATTR, delimiterOption.getDelimiter(),
                        SECTION_DELIMITER, sectionDelimiter,
                        IGNORE_TRAILING_FIELDS, Boolean.toString(delimiterOption.isIgnoreTrailingFields()),
                        RETAIN_TRAILING_DELIMITER, toBooleanTrueOrNull(delimiterOption.isRetainDelimiterForNonNullFields()),
                        EXCLUDE_DELIMITER, toBooleanTrueOrNull(delimiterOption.isExcludeDelimiter())}));
    }

    /**
     * Convert a boolean value to true value or <code>null</code> if the value is false. This is useful to minimize
     * writing attributes.
     * @param bl the value
     * @return "true" or <code>null</code>
     */
    private String toBooleanTrueOrNull(boolean bl) {
        // For example, true gives "true" and false gives null.
        return bl ? Boolean.toString(bl) : null;
    }
    
    /**
     * Write field value option.
     *
     * @param asciiField the ascii field
     * @param toRet the to ret
     */
    void writeFieldValueOption(UniversalDataField asciiField, 
            StringBuffer toRet) {
        // Parsed and serialized values are written only when non-empty.
        FieldValueOption valueOption = asciiField.getFieldValueOption();
        if (StringUtils.isNotEmpty(valueOption.getParsedValue())) {
            toRet.append(tagValue(PARSED_VALUE, valueOption.getParsedValue()));
        }
        if (StringUtils.isNotEmpty(valueOption.getSerializedValue())) {
            toRet.append(tagValue(SERIALIZED_VALUE, valueOption.getSerializedValue()));
        }
    }
    
    /**
     * Write field type option.
     *
     * @param asciiField the ascii field
     * @param toRet the to ret
     */
    void writeFieldTypeOption(UniversalDataField asciiField, 
            StringBuffer toRet) {
        // The length element is always written for every field.
        FieldTypeOption fieldTypeOption = asciiField.getFieldTypeOption();
        // The mode is picked in the order fixed, then length preceded, otherwise delimited.
        String type = (fieldTypeOption.isFixedLength() ? FIXED_LENGTH_ATTR_VALUE 
                : (fieldTypeOption.isLengthPreceded() ? VARIABLE_LENGTH_ATTR_VALUE 
                        : DELIMITED_LENGTH_ATTR_VALUE));
        toRet.append(startTagWithAttr(LENGTH_TAG, LENGTH_TYPE, type));
        // A fixed length goes into a "value" child, which readFieldTypeOption reads with a
        // fallback of 10.
        if (fieldTypeOption.isFixedLength()) {
            toRet.append(tagValue(VALUE_ATTR, 
                    fieldTypeOption.getLength()));
        } else if (fieldTypeOption.isLengthPreceded()) {
            // Length-preceded fields always write fieldref, min-length and max-length, even when
            // the lengths hold -1.
            toRet.append(tagValue(LENGTH_FIELD_REF_TAG, 
                    fieldTypeOption.getLengthFieldName()));
            toRet.append(tagValue(MIN_LENGTH_TAG, fieldTypeOption.getMinLength()));
            toRet.append(tagValue(MAX_LENGTH_TAG, fieldTypeOption.getMaxLength()));
        } else if (fieldTypeOption.isDelimited()) {
            // Delimited fields write min and max only when positive, then their own
            // field-delimiter element.
            FieldDelimiterOption fieldDelimiter = 
                fieldTypeOption.getDelimiterOption(); 
            if (fieldTypeOption.getMinLength() > 0) {
                toRet.append(tagValue(MIN_LENGTH_TAG, fieldTypeOption.getMinLength()));
            }
            if (fieldTypeOption.getMaxLength() > 0) {
                toRet.append(tagValue(MAX_LENGTH_TAG, fieldTypeOption.getMaxLength()));
            }
            writeFieldDelimiterOptions(fieldDelimiter, FIELD_DELIMITER_TAG, toRet);
        } else {
            // When no mode flag is set, the case is logged and the length element is still closed,
            // with no children.
            logassert(false, "Unexpected length option");
        }
        toRet.append(endTag(LENGTH_TAG));
    }
    
    
    /**
     * Write encoding options.
     *
     * @param universalDataField the field
     * @param toRet the to ret
     */
    private void writeEncodingOptions(UniversalDataField universalDataField,
            StringBuffer toRet) {
        // The designer type chooses the ASCII branch, as on read.
        DesignerType type = universalDataField.getType();
        EncodingType encoding = universalDataField.getEncoding();
        // The encoding is always written with toString, and the reader passes it to
        // EncodingType.valueOf.
        toRet.append(tagValue(ENCODING_TAG, encoding.toString()));
        EncodingOption encodingOption = universalDataField.getEncodingOption();
        // Branches mirror readEncodingOptions: binary number, raw binary (no output), packed
        // decimal, zoned decimal, then ASCII by designer type.
        if (encodingOption instanceof BinaryEncodingOption) {
            if (encodingOption instanceof BinaryNumberEncodingOption) {
                BinaryNumberEncodingOption binaryNumberEncoding = (BinaryNumberEncodingOption) encodingOption;
                writeBinaryNumberEncodingOption(binaryNumberEncoding, toRet);
            } else if (encodingOption instanceof BinaryRawEncodingOption) {
                // Raw binary options have no attributes to write
            }
        } else if (encodingOption instanceof PackedDecimalEncodingOption) {
            PackedDecimalEncodingOption packedDecimalEncodingOption = (PackedDecimalEncodingOption) encodingOption;
            writePackedDecimalEncodingOption(packedDecimalEncodingOption, toRet);
        } else if (encodingOption instanceof ZonedDecimalEncodingOption) {
            ZonedDecimalEncodingOption zonedDecimalEncodingOption = (ZonedDecimalEncodingOption) encodingOption;
            writeZonedDecimalEncodingOption(zonedDecimalEncodingOption, toRet);
        } else if (encodingOption instanceof ASCIIEncodingOption) {
            if (type.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
                writeASCIIStringEncodingOption((ASCIIEncodingStringOption) encodingOption, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
                writeASCIICharacterEncodingOption((ASCIIEncodingCharacterOption) encodingOption, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                writeASCIIIntegerEncodingOption((ASCIIEncodingIntegerOption) encodingOption, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
                writeASCIILongEncodingOption((ASCIIEncodingLongOption) encodingOption, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
                // Field-level decimal writers pass true so format and exprep are written, matching
                // the reader's true.
                writeASCIIFloatEncodingOption((ASCIIEncodingFloatOption) encodingOption, true, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
                writeASCIIDoubleEncodingOption((ASCIIEncodingDoubleOption) encodingOption, true, toRet);
            } else if (DataTypeConstants.isDateOrTimeType(type)) {
                if (type.equals(DataTypeConstants.DESIGNER_DATE_TIME_TYPE)) {
                    writeASCIIDateEncodingOption((ASCIIEncodingDateOption) encodingOption, toRet);
                } else if (type.equals(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE)) {
                    writeASCIIDateOnlyEncodingOption((ASCIIEncodingDateOnlyOption) encodingOption, toRet);
                } else if (type.equals(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE)) {
                    writeASCIITimeOnlyEncodingOption((ASCIIEncodingTimeOnlyOption) encodingOption, toRet);
                }
            } else if (type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
                writeASCIIBooleanEncodingOption((ASCIIEncodingBooleanOption) encodingOption, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
                writeASCIIBigIntegerEncodingOption((ASCIIEncodingBigIntegerOption) encodingOption, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
                writeASCIIBigDecimalEncodingOption((ASCIIEncodingBigDecimalOption) encodingOption, true, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
                writeASCIIScaledDecimalEncodingOption((ASCIIEncodingScaledDecimalOption) encodingOption, true, toRet);
            } else if (type.equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
                writeASCIIBinaryEncodingOption((ASCIIEncodingBinaryOption) encodingOption, toRet);
            }
        }
    }
    
    
    /**
     * Write binary number encoding option.
     *
     * @param binaryNumberEncoding the binary number encoding
     * @param toRet the to ret
     */
    private void writeBinaryNumberEncodingOption(
            BinaryNumberEncodingOption binaryNumberEncoding, StringBuffer toRet) {
        // The unsigned attribute appears only when true. The endian value is always written
        // through toEncodingStr and read back through fromEncodingStr.
        if (binaryNumberEncoding.isUnsigned()) {
            toRet.append(tagWithAttr(BINARY_ENCODING_TAG, ENDIAN_ATTR, 
                BinaryNumberEncodingOption.toEncodingStr(binaryNumberEncoding.getEndian()),
                UNSIGNED_ATTR, Boolean.TRUE.toString()
                ));
        } else {
            toRet.append(tagWithAttr(BINARY_ENCODING_TAG, ENDIAN_ATTR, 
                BinaryNumberEncodingOption.toEncodingStr(binaryNumberEncoding.getEndian())
                ));
        }
    }

    /**
     * Write packed decimal encoding option.
     *
     * @param packedDecimalEncodingOption the packed decimal encoding option
     * @param toRet the to ret
     */
    private void writePackedDecimalEncodingOption(
            PackedDecimalEncodingOption packedDecimalEncodingOption,
            StringBuffer toRet) {
        // The packed decimal element is always written when this method is called, even with
        // default values.
        toRet.append(startTag(PACKED_DECIMAL_ENCODING_TAG));
        
        // The decimal format is always written; unsigned only when true.
        toRet.append(tagValue(DECIMAL_FORMAT_TAG, packedDecimalEncodingOption.getDecimalFormat()));
        if (packedDecimalEncodingOption.isUnsigned()) {
            toRet.append(tagValue(UNSIGNED_ATTR, packedDecimalEncodingOption.isUnsigned()));
        } 
        toRet.append(endTag(PACKED_DECIMAL_ENCODING_TAG));
    }

    /**
     * Write zoned decimal encoding option.
     *
     * @param zonedDecimalEncodingOption the zoned decimal encoding option
     * @param toRet the to ret
     */
    private void writeZonedDecimalEncodingOption(
            ZonedDecimalEncodingOption zonedDecimalEncodingOption,
            StringBuffer toRet) {
        // The zoned decimal element is always written when called, including for the default
        // option.
        toRet.append(startTag(ZONED_DECIMAL_ENCODING_TAG));
        toRet.append(tagValue(DECIMAL_FORMAT_TAG, zonedDecimalEncodingOption.getDecimalFormat()));
        if (zonedDecimalEncodingOption.isUnsigned()) {
            toRet.append(tagValue(UNSIGNED_ATTR, zonedDecimalEncodingOption.isUnsigned()));
        } 
        // The charset is written by name only when set; the reader uses
        // ZonedDecimalCharset.valueOf on it.
        if (zonedDecimalEncodingOption.getZonedDecimalCharset() != null) {
            toRet.append(tagValue(CHARSET_TAG, 
                    zonedDecimalEncodingOption.getZonedDecimalCharset().getName()));
        }
        toRet.append(endTag(ZONED_DECIMAL_ENCODING_TAG));
    }
    

    
    /**
     * Write default encoding.
     *
     * @param defaultEncoding the default encoding
     * @param toRet the to ret
     */
    private void writeDefaultNumeralEncoding(EncodingType defaultEncoding,
            StringBuffer toRet) {
        // Written with toString; readDefaultNumeralEncoding expects a name EncodingType.valueOf
        // accepts.
        toRet.append(tagValue(DEFAULT_NUMERAL_ENCODING_TAG, 
                defaultEncoding.toString()));
    }

    /**
     * Write padding.
     *
     * @param fieldOption the field option
     * @param toRet the to ret
     */
    private void writePadding(ASCIIEncodingOption fieldOption, StringBuffer toRet) {
        // The padding is converted to text through FieldOptionReadWriteHelper, which readPadding
        // reverses.
        PaddingOption padding = fieldOption.getPadding();
        toRet.append(tagValue(PADDING_TAG, FieldOptionReadWriteHelper.getPaddingValue(padding)));        
    }

    /**
     * Write default field type.
     *
     * @param fieldType the field type
     * @param toRet the to ret
     */
    private void writeDefaultFieldType(FieldTypeOption.FieldType fieldType, StringBuffer toRet) {
        // Written by getName, while readDefaultFieldType recognizes only "Delimited" and "Fixed
        // Length", so other names leave the default unchanged on read.
        toRet.append(tagValue(DEFAULT_FIELD_TYPE_TAG, fieldType.getName()));                
    }

    



    /**
     * Builds a standalone field-dictionary element from the message of the given format, not
     * wrapped in the Universalfields root tag.
     */
    public StringBuffer writeFieldsDictionary(FieldsFormat fieldsFormat, SerializationContext cxt) throws SerialException {
        IMessage message = fieldsFormat.getMessage();
        // The standard group and version come from the format's message, which must be non-null
        // here.
        String standardGroup = message.getStandardGroup();
        StringBuffer toRet = new StringBuffer();
        toRet.append(startTag("field-dictionary"));
        // The standard group and version are written with tagValueIgnoreEmpty, and field-type is
        // always the constant "default".
        toRet.append(tagValueIgnoreEmpty("standard-group", standardGroup));
        toRet.append(tagValue("field-type", "default"));
        toRet.append(tagValueIgnoreEmpty("standard-version", message.getStandardVersion()));
        // Only the data format is written; header and trailer formats are not part of the
        // dictionary.
        writeDataFormat(fieldsFormat.getDataFormat(), toRet, cxt);
        toRet.append(endTag("field-dictionary"));
        return toRet;
    }


}
