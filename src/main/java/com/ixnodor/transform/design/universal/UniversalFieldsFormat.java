/*
 * Describes a message's fields layout as three sections (header, data records and trailer) plus
 * format-wide defaults: the numeric encoding, the field representation type, the text encoding and
 * its settings, per-encoding default options, and the default field, record and named delimiters.
 * Validation, tag search and diff each run the base class step first and then add the universal
 * defaults or walk the three sections. The feature set installed at construction limits what may
 * be imported. Replacing that set through setFeatures adjusts the default field representation to
 * fit it.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryEncodingOption;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryEncodingSettings;
import com.ixnodor.transform.design.universal.encoding.packeddecimal.PackedDecimalEncodingOption;
import com.ixnodor.transform.design.universal.encoding.packeddecimal.PackedDecimalEncodingSettings;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.QuoteOption;
import com.ixnodor.transform.design.universal.encoding.text.TextEncodingSettings;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalEncodingOption;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalEncodingSettings;
import com.ixnodor.transform.design.universal.ui.UniversalFeature;
import com.ixnodor.transform.util.StringUtils;

/**
 * This class represents the fields format which acts as container of
 * header, record and trailer sections. Provides {@link #getHeaderFormat() header format},
 * {@link #getDataFormat() record format} and {@link #getTrailerFormat() trailer format}.
 *
 */
public class UniversalFieldsFormat extends FieldsFormat {

    /**
     * Label suffix passed to the header delimiter diff, so reported differences name the header
     * section.
     */
    public static final String HEADER_DELIMITER_SUFFIX = " - Header Delimiter Option";

    /**
     * Property label used when the default numeric encodings of two formats are compared in
     * diffFormatFormatOption.
     */
    public static final String DEFAULT_ENCODING = "Default Encoding (For Numerals)";

    public static final String US_ASCII  = "US-ASCII";
    private static final String CBL ="cbl";
    private static final String CCB ="CCB";
    /**
     * Property label used when the default field representation types are compared in
     * diffFormatFormatOption.
     */
    public static final String DEFAULT_FIELD_TYPE = "Default Field Type";

    public UniversalFieldsFormat(String name) {
        super(name);
        // Only the name-only constructor marks all three sections as supporting nested sections;
        // the constructor that takes ready-made formats leaves them as supplied.
        this.getHeaderFormat().setSectionSupported(true);
        this.getDataFormat().setSectionSupported(true);
        this.getTrailerFormat().setSectionSupported(true);
        this.init();
    }

    public UniversalFieldsFormat(String name, DataFormat headerFormat, DataFormat dataFormat, DataFormat trailerFormat) {
        super(name, headerFormat, dataFormat, trailerFormat);
        this.init();
    }

    /**
     * Field initializers have already run when a constructor body calls this, so
     * textEncodingSettings is non-null here.
     */
    private void init() {
        textEncodingSettings.initializeSettings();
        // Assigned directly rather than through setFeatures, so updateSettings does not run and
        // the default field type stays FIXED_LENGTH.
        this.features = new FeatureSet(UniversalFeature.values());
    }

    //used for determine if feature access is allowed to a particular import source.
    public static boolean isCOBOLType(String type)
    {
    	// The comparison is exact and case-sensitive: "cbl" and "CCB" return true, while "CBL",
    	// "ccb" and null return false.
    	if (!UniversalFieldsFormat.CBL.equals(type) && !UniversalFieldsFormat.CCB.equals(type))
    	{
    		return false;
    	}
    	return true;
    }

    /*
     * Guess if the input file feature is allowed for given input type;
     *
     * @param type type of input
     */
    public boolean canImport(String type)
    {
    	// COBOL-style sources need the ImportCCB feature; every other type is importable
    	// regardless of the feature set.
    	if (isCOBOLType(type))
    	{
    		return getFeatures().contains(UniversalFeature.ImportCCB);
    	}
    	return true;
    }


    protected DataFormat createHeaderFormat() {
        return new UniversalRootFormat("Header");
    }

    protected DataFormat createRecordDataFormat() {
        return new UniversalRootFormat("Data");
    }

    protected DataFormat createTrailerFormat() {
        return new UniversalRootFormat("Trailer");
    }

    /**
     * Runs the base validation first, then the text encoding settings, then the two default
     * delimiters, each reporting to the same listener under its own label.
     */
    @Override
    public void validate(ValidationMessageListener vml) {
        super.validate(vml);
        this.textEncodingSettings.validate(vml);
        // No owning field exists for the format-level delimiters, so null is passed in that
        // position and the format itself is the context.
        defaultFieldDelimiter.validate(null, this, vml, "Default Field Delimiter");
        defaultRecordDelimiter.validate(null, this, vml, "Record Delimiter");
    }

    /**
     * Dispatches on the encoding: ASCII and binary defaults depend on the designer type, while
     * packed and zoned decimal defaults are looked up with a null type. Any other encoding throws
     * IllegalArgumentException, and a null encoding fails on the first equals call.
     */
    public EncodingOption getDefaultEncodingOption(DesignerType type, EncodingType encoding) {
        if (encoding.equals(EncodingOption.ASCII_ENCODING)) {
            return getDefaultASCIIEncodingOption(type);
        } else if (encoding.equals(EncodingOption.BINARY_ENCODING)) {
            return getDefaultBinaryEncodingOption(type);
        } else if (encoding.equals(EncodingOption.PACKED_DECIMAL_ENCODING)) {
            return getDefaultPackedDecimalEncodingOption();
        } else if (encoding.equals(EncodingOption.ZONED_DECIMAL_ENCODING)) {
            return getDefaultZonedDecimalEncodingOption();
        }
        throw new IllegalArgumentException("Unrecognized encoding " + encoding);
    }

    /**
     * Returns the default {@link ASCIIEncodingOption} for the give Object
     *
     * @param type is one of the DesignerType and determines the datatype
     * of the field object.
     * @return a {@link ASCIIEncodingOption} object.
     */
    public ASCIIEncodingOption getDefaultASCIIEncodingOption(DesignerType type) {
        // The cast assumes the text settings hand back an ASCIIEncodingOption for every designer
        // type; any other option type throws ClassCastException.
        return (ASCIIEncodingOption) this.textEncodingSettings.getDefaultEncodingOption(type);
    }

    /**
     * Returns the default {@link BinaryEncodingOption} for the give Object
     *
     * @param type is one of the DesignerType and determines the datatype
     * of the field object.
     * @return a {@link BinaryEncodingOption} object.
     */
    public BinaryEncodingOption getDefaultBinaryEncodingOption(DesignerType type) {
        return (BinaryEncodingOption) this.binaryEncodingSettings.getDefaultEncodingOption(type);
    }

    /**
     * Returns the default {@link ZonedDecimalEncodingOption} for the give Object
     *
     * @param type is one of the DesignerType and determines the datatype
     * of the field object.
     * @return a {@link ZonedDecimalEncodingOption} object.
     */
    public ZonedDecimalEncodingOption getDefaultZonedDecimalEncodingOption(DesignerType type) {
        return (ZonedDecimalEncodingOption) this.zonedDecimalEncodingSettings.getDefaultEncodingOption(type);
    }

    private PackedDecimalEncodingOption getDefaultPackedDecimalEncodingOption() {
        // The packed decimal settings are queried without a designer type, so the same default
        // serves every type.
        return (PackedDecimalEncodingOption) this.packedDecimalEncodingSettings.getDefaultEncodingOption(null);
    }

    private ZonedDecimalEncodingOption getDefaultZonedDecimalEncodingOption() {
        return (ZonedDecimalEncodingOption) this.zonedDecimalEncodingSettings.getDefaultEncodingOption(null);
    }

    /**
     * Falls back to ASCII when the stored default cannot apply to this type: if the stored default
     * is not valid for the type according to isValidEncodingForType, ASCII is returned instead.
     */
    public EncodingType getDefaultEncoding(DesignerType type) {
        if (EncodingOption.isValidEncodingForType(type, this.defaultEncoding))
            return this.defaultEncoding;
        else
            return EncodingOption.ASCII_ENCODING;
    }

    /**
     * Returns the stored default as-is, without checking any type; diff compares these raw values.
     */
    public EncodingType getDefaultEncoding() {
        return defaultEncoding;
    }

    /**
     * The default encoding type is 'ASCII'.
     * @param defaultEncoding - The encoding Option for Numerals.
     *
     */
    public void setDefaultEncoding(EncodingType defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    /**
     * @see SectionDelimiterOption
     */
    public SectionDelimiterOption getDefaultRecordDelimiterOption() {
        return defaultRecordDelimiter;
    }

    public FieldDelimiterOption getDefaultFieldDelimiter() {
        return defaultFieldDelimiter;
    }

    public FieldTypeOption.FieldType getDefaultFieldReperesentationType() {
        return this.defaultFieldRepresentationType;
    }

    /**
     * The default field representation type is 'FIXED_LENGTH Field'
     * @param type - The field representation type.
     *
     */
    public void setDefaultFieldRepresentationType(FieldTypeOption.FieldType type) {
        this.defaultFieldRepresentationType = type;
    }

    public String getDefaultTextEncoding() {
        return defaultTextEncoding;
    }

    /**
     * A value that StringUtils.isEmpty reports as empty is stored as null, so after such a call
     * the getter returns null rather than the initial US-ASCII.
     */
    public void setDefaultTextEncoding(String textEncoding) {
        if (StringUtils.isEmpty(textEncoding)) {
            textEncoding = null;
        }
        this.defaultTextEncoding = textEncoding;
    }

    /**
     * Tag search is opt-in: the base search always runs, and tags are searched only when the
     * "Search.Tag" property is true, since it defaults to false.
     */
    @Override
    public void find(DesignElementFindProperties findProperties, FindMessageListener findMessageListener) {
        super.find(findProperties, findMessageListener);
        DesignElementFindHelper fh = new DesignElementFindHelper(findProperties);

        boolean shouldSearchTag = findProperties.getBooleanProperty("Search.Tag", false);

        if (shouldSearchTag) {
            findInTagForFormat(getHeaderFormat(), fh, findMessageListener);
            findInTagForFormat(getDataFormat(), fh, findMessageListener);
            findInTagForFormat(getTrailerFormat(), fh, findMessageListener);
        }
    }

    /**
     * Visits every field of the format in order. A section's own tag is checked before recursing
     * into its section format, so nested fields are reached at any depth. Any field that is not a
     * UniversalDataSection must be a UniversalDataField, or the cast throws ClassCastException.
     */
    private void findInTagForFormat(DataFormat dataFormat,
            DesignElementFindHelper fh, FindMessageListener findMessageListener) {
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
            DataField fld = dataFormat.getField(i);
            String tag  = null;
            if (fld instanceof UniversalDataSection) {
                UniversalDataSection tmp = (UniversalDataSection)fld;
                if (tmp.isTagged()) {
                    tag = tmp.getTagOption().getTag();
                    matchTag(fld, fh, tag, findMessageListener);
                }
                findInTagForFormat(tmp.getSectionFormat(), fh, findMessageListener);
            }
            else {
                UniversalDataField tmp = (UniversalDataField)fld;
                if (tmp.isTagged()) {
                    tag = tmp.getTagOption().getTag();
                    matchTag(fld, fh, tag, findMessageListener);
                }
            }
        }
    }

    /**
     * Fields the helper says to ignore are skipped before the tag is tested. A match is reported
     * with TagOption.TAG as the property name.
     */
    private void matchTag(DataField fld, DesignElementFindHelper fh,
            String tag, FindMessageListener findMessageListener) {
        if (!fh.shouldIgnore(fld)) {
            if (fh.isMatch(tag)) {
                findMessageListener.matchFound(tag, fld, TagOption.TAG);
            }
        }
    }

    /**
     * The other element must be a UniversalFieldsFormat; anything else throws ClassCastException
     * after the base diff has already reported to the listener.
     */
    @Override
    public void diff(IDesignElement withElement, DiffMessageListener diffMessageListener) {
        super.diff(withElement, diffMessageListener);
        UniversalFieldsFormat withFormat = (UniversalFieldsFormat)withElement;
        diffFormatFormatOption(withFormat, diffMessageListener);
    }

    /**
     * Compares the format-wide options in a fixed order: default encoding, field type name, text
     * encoding settings, then the binary, packed decimal and zoned decimal defaults, the delimiter
     * of each of the three sections, the default record and field delimiters, and the named
     * delimiters. All of them are reported under "Format Option".
     */
    private void diffFormatFormatOption(UniversalFieldsFormat withFormat,
            DiffMessageListener diffMessageListener) {
        // Uses the unchecked getter, so the stored defaults are compared even when they would not
        // apply to some type.
        DiffHelper.diffObject(this.getDefaultEncoding(), withFormat.getDefaultEncoding(),
                "Format Option", "Format Option", DEFAULT_ENCODING, diffMessageListener, false);
        DiffHelper.diffString(this.getDefaultFieldReperesentationType().getName(), withFormat.getDefaultFieldReperesentationType().getName(),
                "Format Option", "Format Option", DEFAULT_FIELD_TYPE, diffMessageListener, false);

        this.textEncodingSettings.diff(withFormat.textEncodingSettings, diffMessageListener);

        // Binary defaults depend on the designer type, so only the integer-type defaults are
        // compared as representative.
        DesignerType dt = DataTypeConstants.DESIGNER_INT_TYPE;
        this.getDefaultBinaryEncodingOption(dt).diff(withFormat.getDefaultBinaryEncodingOption(dt),
                "Format Option", "Format Option", " - Binary Encoding Option", diffMessageListener);
        this.getDefaultPackedDecimalEncodingOption().diff(withFormat.getDefaultPackedDecimalEncodingOption(),
                "Format Option", "Format Option", " - Packed Decimal Encoding Option", diffMessageListener);
        this.getDefaultZonedDecimalEncodingOption().diff(withFormat.getDefaultZonedDecimalEncodingOption(),
                "Format Option", "Format Option", " - Zoned Decimal Encoding Option", diffMessageListener);

        // Each of the three section formats must be a UniversalRootFormat for these casts to
        // succeed.
        DelimiterOption thisOption = ((UniversalRootFormat)this.getHeaderFormat()).getDelimiterOption();
        DelimiterOption withOption = ((UniversalRootFormat)withFormat.getHeaderFormat()).getDelimiterOption();
        thisOption.diff(withOption, "Format Option", "Format Option", UniversalFieldsFormat.HEADER_DELIMITER_SUFFIX, diffMessageListener);

        thisOption = ((UniversalRootFormat)this.getDataFormat()).getDelimiterOption();
        withOption = ((UniversalRootFormat)withFormat.getDataFormat()).getDelimiterOption();
        thisOption.diff(withOption, "Format Option", "Format Option", " - Data Delimiter Option", diffMessageListener);

        thisOption = ((UniversalRootFormat)this.getTrailerFormat()).getDelimiterOption();
        withOption = ((UniversalRootFormat)withFormat.getTrailerFormat()).getDelimiterOption();
        thisOption.diff(withOption, "Format Option", "Format Option", " - Trailer Delimiter Option", diffMessageListener);

        thisOption = this.getDefaultRecordDelimiterOption();
        withOption = withFormat.getDefaultRecordDelimiterOption();
        thisOption.diff(withOption, "Format Option", "Format Option", " - Default Record Delimiter Option", diffMessageListener);

        FieldDelimiterOption fthis = this.getDefaultFieldDelimiter();
        FieldDelimiterOption fwith = withFormat.getDefaultFieldDelimiter();
        fthis.diff(fwith, "Format Option", "Format Option", " - Default Field Delimiter Option", diffMessageListener);

        this.getNamedDelimiters().diff(withFormat.getNamedDelimiters(), diffMessageListener);
    }

    /**
     * Reports true as soon as any of the header, data or trailer sections is mixed, checking them
     * in that order. Each section must be a UniversalDataFormat.
     */
    public boolean isMixedFormat() {
        if (((UniversalDataFormat)this.getHeaderFormat()).isMixedFormat())
            return true;

        if (((UniversalDataFormat)this.getDataFormat()).isMixedFormat())
            return true;

        if (((UniversalDataFormat)this.getTrailerFormat()).isMixedFormat())
            return true;

        return false;
    }

    public NamedDelimiters getNamedDelimiters() {
        return namedDelimiters;
    }


    /**
     * Runs updateSettings after the base class stores the new set, so the default field
     * representation matches the newly allowed features.
     */
    @Override
    public void setFeatures(FeatureSet features) {
        super.setFeatures(features);
        updateSettings();
    }

    /**
     * Changes the representation only when the current one is not allowed. For example, if
     * FIXED_LENGTH is current and Fixed is absent, it becomes DELIMITED; if Delimited is also
     * absent, the second check turns it back to FIXED_LENGTH. So with neither feature present the
     * result is FIXED_LENGTH.
     */
    private void updateSettings() {
        if (this.defaultFieldRepresentationType == FieldTypeOption.FIXED_LENGTH) {
            if (!features.contains(UniversalFeature.Fixed)) {
                this.defaultFieldRepresentationType = FieldTypeOption.DELIMITED;
            }
        }

        if (this.defaultFieldRepresentationType == FieldTypeOption.DELIMITED) {
            if (!features.contains(UniversalFeature.Delimited)) {
                this.defaultFieldRepresentationType = FieldTypeOption.FIXED_LENGTH;
            }
        }


    }

    /**
     * These four settings objects are package-visible and are read directly from the other format
     * in diff, for example withFormat.textEncodingSettings.
     */
    PackedDecimalEncodingSettings packedDecimalEncodingSettings = new PackedDecimalEncodingSettings();
    ZonedDecimalEncodingSettings zonedDecimalEncodingSettings = new ZonedDecimalEncodingSettings();
    TextEncodingSettings textEncodingSettings = new TextEncodingSettings();
    BinaryEncodingSettings binaryEncodingSettings = new BinaryEncodingSettings();

    private String defaultTextEncoding = US_ASCII;

    /**
     * The default record delimiter
     */
    private SectionDelimiterOption defaultRecordDelimiter = new SectionDelimiterOption();

    /**
     * Backs isPartialTrailingField and setPartialTrailingField; it is left package-visible.
     */
    boolean partialTrailingField;

    /**
     * Quote delimiting is preset while the other three constructor arguments are left null.
     */
    private FieldDelimiterOption defaultFieldDelimiter = new FieldDelimiterOption(null, null, null, QuoteOption.QUOTE_DELIMITER);


    private NamedDelimiters namedDelimiters = new NamedDelimiters();
    /**
     * The starting numeric encoding is ASCII; getDefaultEncoding(DesignerType) also falls back to
     * ASCII when the stored value cannot apply.
     */
    private EncodingType defaultEncoding = EncodingOption.ASCII_ENCODING;

    private FieldTypeOption.FieldType defaultFieldRepresentationType = FieldTypeOption.FIXED_LENGTH;

    private static final long serialVersionUID = 543512657276287157L;

    private boolean batchSupport;

    public boolean isBatchSupport() {
        return batchSupport;
    }
    public void setBatchSupport(boolean batchSupport) {
        this.batchSupport = batchSupport;
    }

    /**
     * Goes from a field to its root format, then to that format's parent, which must be a
     * UniversalFieldsFormat for the cast to succeed.
     */
    public static UniversalFieldsFormat getFieldsFormat(DataField fld) {
        return (UniversalFieldsFormat)fld.getRootFormat().getParent();
    }

    public boolean isPartialTrailingField() {
        return partialTrailingField;
    }

    public void setPartialTrailingField(boolean split) {
        this.partialTrailingField = split;
    }
}
