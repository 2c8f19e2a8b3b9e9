/*
 * Holds the format-wide settings for a fixed-width ASCII layout: the header, data and trailer
 * sections, three line delimiters, a record mode flag, and a map of default field options keyed by
 * designer type. The constructor fills that map, and validate, find and diff read it alongside the
 * delimiters. Whether the data section is wrapped in a child record-group section is not stored
 * here but read from the data format on each call. That state, together with the multi-record
 * flag, decides batch mode, and enableRecordGroup moves the data fields into or out of that child
 * section.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends FieldsFormat by supplying ASCIIFixedDataFormat section formats and per-type default
 * options; the instance fields are declared after the methods.
 */
public class ASCIIFixedFieldsFormat extends FieldsFormat {
	
	/**
	 * Labels handed to find and diff listeners to name which setting matched or differed; MODE and
	 * MESSAGE_OPTION are used only by diff.
	 */
	public static final String HEADER_DELIMITER = "Header Delimiter";
	public static final String DATA_DELIMITER = "Data Delimiter";
	public static final String TRAILER_DELIMITER = "Trailer Delimiter";
	public static final String MODE = "Mode";
	public static final String MESSAGE_OPTION = "Message Option";
	
    /** A <code>String</code> field option name. */
    public static final String FIELD_OPTION = "Field Option";
    
	public ASCIIFixedFieldsFormat(String name) {
		super(name);
		// Instance field initializers have already run when this line executes, so fieldOptionsMap
		// exists and the delimiters hold their defaults before the options are registered.
		initializeFieldOptions();
	}


	/**
	 * Each section factory builds a new ASCIIFixedDataFormat named after its section.
	 */
	protected DataFormat createHeaderFormat() {
		return new ASCIIFixedDataFormat("Header");
	}


	protected DataFormat createRecordDataFormat() {
		return new ASCIIFixedDataFormat("Data");
	}


	protected DataFormat createTrailerFormat() {
		return new ASCIIFixedDataFormat("Trailer");
	}


	@Override
	public void validate(ValidationMessageListener listener) {
		super.validate(listener);
		// The cast holds because the constructor registers a BooleanFieldOption under the boolean
		// type; a type with no entry would make getDefaultFieldOption throw
		// IllegalArgumentException instead.
		BooleanFieldOption booleanFieldOption = (BooleanFieldOption)getDefaultFieldOption(DataTypeConstants.DESIGNER_BOOLEAN_TYPE);
		String trueValue = booleanFieldOption.getTrueValue();
		String falseValue = booleanFieldOption.getFalseValue();
		// A null or empty true or false text is reported with codes ASF101 and ASF102; a new
		// format has "1" and "0" from initializeFieldOptions, so it passes these two checks.
		if (trueValue == null || trueValue.equals("")){
			listener.validationErrorFormatted("ASF101", "Format Option", "True Value - "+FieldOption.getOptionText(booleanFieldOption));
		}
		if (falseValue == null || falseValue.equals("")){
			listener.validationErrorFormatted("ASF102", "Format Option", "False Value - "+FieldOption.getOptionText(booleanFieldOption));
		}
	
	}
	/**
	 * Toggles the record group by moving every data field between the data format and one child
	 * section. Enabling wraps all current fields in a section created by the data format and
	 * leaves that section as its only field. Disabling copies the section's fields back to the top
	 * level and removes the section. Both directions return early when the state already matches,
	 * so a repeated call changes nothing.
	 */
	public void enableRecordGroup(boolean enable){
		ASCIIFixedDataFormat df = (ASCIIFixedDataFormat)getDataFormat();
		if (enable){
			if (df.hasChildSection()) return; 
			DataFieldSection recordGroupSection = df.createRecordGroupSection();
			DataFormat recordGroupFormat = recordGroupSection.getSectionFormat();

			// All fields are copied before df is cleared, so the loop reads an unchanged list:
			// with three fields, indexes 0 to 2 are added in order and only then removed together.
			for (int i=0; i<df.getFieldCount(); i++){
				DataField fld = df.getField(i);
				recordGroupFormat.addField(fld);	
			}
			df.removeAllFields();
			df.addField(recordGroupSection);
		}else{
			if (!df.hasChildSection()) return;
			// The section is looked up by the name "Records"; if that field is not a
			// DataFieldSection (instanceof is also false for null), nothing is moved.
			DataField recfld = df.getField("Records");
			if (recfld instanceof DataFieldSection){
				DataFieldSection recordGroupSection = (DataFieldSection)recfld;
				DataFormat recordGroupFormat = recordGroupSection.getSectionFormat();
				for (int i=0; i<recordGroupFormat.getFieldCount(); i++){
					DataField fld = recordGroupFormat.getField(i);
					df.addField(fld);	
				}
				// Clearing the section's own format after the copy leaves the removed section
				// empty, so the moved fields are listed only under df.
				recordGroupFormat.removeAllFields();
				df.removeField(recordGroupSection);
			}
		}
	}
	
	/**
	 * Only the flag is stored, and it defaults to true; batch mode and diff's message option are
	 * derived from it together with the record group state.
	 */
	public void setMultiRecordMode(boolean multiRecordMode){
		this.multiRecordMode = multiRecordMode;
	}

	public boolean isMultiRecordMode() {
		return multiRecordMode;
	}
		
	public boolean isSingleRecordMode(){
		return !isMultiRecordMode();
	}
	
	/**
	 * Read from the data format on every call rather than cached, so it reflects the latest
	 * enableRecordGroup call or any direct edit of the data format's fields.
	 */
	public boolean isRecordGroupEnabled(){
		DataFormat df = getDataFormat();
		return df.hasChildSection();
	}
	
	/**
	 * Batch means multi-record without a record group: with the default flag true and no child
	 * section this returns true, and either enabling the record group or switching to
	 * single-record mode makes it false.
	 */
	public boolean isBatchMode(){
		if (isMultiRecordMode() && !isRecordGroupEnabled()){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the option registered for the type by the constructor; a type with no entry throws
	 * IllegalArgumentException rather than returning null, so callers can cast the result
	 * directly.
	 */
	public FieldOption getDefaultFieldOption(DesignerType type) {
		FieldOption fieldOption = (FieldOption)fieldOptionsMap.get(type);
		if (fieldOption == null){
			throw new IllegalArgumentException("Default option not available for "+ type);
		}
		return fieldOption;
	}


	public void setHeaderDelimiter(String headerDelimiter) {
		this.headerDelimiter = headerDelimiter;
	}
	
	public String getHeaderDelimiter() {
		return headerDelimiter;
	}
	
	public void setDataDelimiter(String dataDelimiter) {
		this.dataDelimiter = dataDelimiter;
	}
	
	public String getDataDelimiter() {
		return dataDelimiter;
	}
	
	public void setTrailerDelimiter(String trailerDelimiter) {
		this.trailerDelimiter = trailerDelimiter;
	}
	
	public String getTrailerDelimiter() {
		return trailerDelimiter;
	}


	/**
	 * Creates one option per supported designer type, applies this format's defaults, then
	 * registers each under its type. Date-time, date, time and their ISO forms get separate
	 * DateFieldOption entries, and only the date-time entry gets an explicit justification call.
	 */
	private void initializeFieldOptions(){
		StringFieldOption stringFieldOption = (StringFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_STRING_TYPE);
		BinaryFieldOption binaryFieldOption = (BinaryFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_BINARY_TYPE);
		IntegerFieldOption integerFieldOption = (IntegerFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_INT_TYPE);
		FloatFieldOption floatFieldOption = (FloatFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_FLOAT_TYPE);
		DoubleFieldOption doubleFieldOption = (DoubleFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_DOUBLE_TYPE);
		BigDecimalFieldOption bigDecimalFieldOption = (BigDecimalFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE);
		ScaledDecimalFieldOption scaledDecimalFieldOption = (ScaledDecimalFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE);
		BigIntFieldOption bigIntFieldOption = (BigIntFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_BIG_INT_TYPE);
		BooleanFieldOption booleanFieldOption = (BooleanFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_BOOLEAN_TYPE);
		LongFieldOption longFieldOption = (LongFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_LONG_TYPE);
		DateFieldOption dateTimeFieldOption = (DateFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_DATE_TIME_TYPE);
		DateFieldOption dateFieldOption = (DateFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE);
		DateFieldOption timeFieldOption = (DateFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE);
		DateFieldOption isodateTimeFieldOption = (DateFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE);
		DateFieldOption isodateFieldOption = (DateFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_ISO_DATE_TYPE);
		DateFieldOption isotimeFieldOption = (DateFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_ISO_TIME_TYPE);
		CharacterFieldOption characterFieldOption = (CharacterFieldOption)FieldOption.createFieldOption(DataTypeConstants.DESIGNER_CHAR_TYPE);		
		// Initialize individual options here		
		initializeFieldOptionJustification(stringFieldOption);
		// The justification overload is chosen from the argument's declared type at compile time:
		// IntegerFieldOption, LongFieldOption and DecimalFieldOption arguments get right
		// justification, and any other type falls to the FieldOption overload and gets left. So
		// bigIntFieldOption, a BigIntFieldOption extending FieldOption directly, is
		// left-justified, while bigDecimalFieldOption is right-justified through
		// DecimalFieldOption.
		initializeFieldOptionJustification(binaryFieldOption);
		stringFieldOption.setTrimOption(StringFieldOption.TRIM_BOTH_ENDS);
		floatFieldOption.setDecimalPointOption(DecimalFieldOption.HAS_DECIMAL_POINT);
		initializeFieldOptionJustification(floatFieldOption);
		doubleFieldOption.setDecimalPointOption(DecimalFieldOption.HAS_DECIMAL_POINT);
		initializeFieldOptionJustification(doubleFieldOption);
		bigDecimalFieldOption.setDecimalPointOption(DecimalFieldOption.HAS_DECIMAL_POINT);
		initializeFieldOptionJustification(bigDecimalFieldOption);
		scaledDecimalFieldOption.setDecimalPointOption(DecimalFieldOption.HAS_DECIMAL_POINT);
		initializeFieldOptionJustification(scaledDecimalFieldOption);
		// These are the texts validate requires to be non-empty.
		booleanFieldOption.setTrueValue("1");
		booleanFieldOption.setFalseValue("0");
		initializeFieldOptionJustification(integerFieldOption);
		initializeFieldOptionJustification(bigIntFieldOption);
		initializeFieldOptionJustification(longFieldOption);
		initializeFieldOptionJustification(dateTimeFieldOption);
		initializeFieldOptionJustification(characterFieldOption);
		
		// Register the default options by type
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_STRING_TYPE,stringFieldOption);
		// Keys are DesignerType constants, so a second put for the same type would replace the
		// earlier option.
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE,binaryFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_INT_TYPE,integerFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_LONG_TYPE,longFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE,floatFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE,doubleFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE,bigDecimalFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE,scaledDecimalFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE,bigIntFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE,dateTimeFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE,dateFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE,timeFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE,isodateTimeFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TYPE,isodateFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_ISO_TIME_TYPE,isotimeFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE,booleanFieldOption);
		fieldOptionsMap.put(DataTypeConstants.DESIGNER_CHAR_TYPE,characterFieldOption);
	}



	/** Initializes field options justification.
	 * @param fieldOption field option.
	 */
	private void initializeFieldOptionJustification(IntegerFieldOption fieldOption) {
		fieldOption.setJustification(FieldOption.RIGHT_JUSTIFICATION);
	}

	/** Initializes field options justification.
	 * @param fieldOption field option.
	 */
	private void initializeFieldOptionJustification(LongFieldOption fieldOption) {
		fieldOption.setJustification(FieldOption.RIGHT_JUSTIFICATION);
	}

	/** Initializes field options justification.
	 * @param fieldOption field option.
	 */
	private void initializeFieldOptionJustification(DecimalFieldOption fieldOption) {
		fieldOption.setJustification(FieldOption.RIGHT_JUSTIFICATION);
	}

	/** Initializes field options justification.
	 * @param fieldOption field option.
	 */
	private void initializeFieldOptionJustification(FieldOption fieldOption) {
		// Fallback for any option type without a more specific overload.
		fieldOption.setJustification(FieldOption.LEFT_JUSTIFICATION);
	}

	/**
	 * Turns the flag into the text diff compares, so a change is reported readably. diff passes
	 * isMultiRecordMode, not isBatchMode, so true yields "Batch Mode" even when a record group is
	 * enabled.
	 */
	public static String getModeText(boolean batchMode){
		if(batchMode){
			return "Batch Mode";
		}else{
			return "Single Record Mode";
		}
		
	}
	/**
	 * Text for the record group state; diff uses it only when both formats are in multi-record
	 * mode.
	 */
	public static String getMessageOptionText(boolean recordGroupEnabled)
	{
		if(recordGroupEnabled)
		{
			return "Entire input/output as a single message";
		}
		else
		{
			return "Each record as a separate message";
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.FieldsFormat#find(com.ixnodor.transform.design.DesignElementFindProperties, com.ixnodor.transform.design.FindMessageListener)
	 */
	@Override
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		// Delimiters are searched only when the find properties allow searching outside fields,
		// whereas every registered field option is always passed to its own find with a label
		// built from its option text.
		super.find(findProperties,  listener);
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		if(designElementFindHelper.isShouldSearchOthers()){
			if(designElementFindHelper.isMatch(getHeaderDelimiter())){
				listener.matchFound(getHeaderDelimiter(), "Format Option", HEADER_DELIMITER);
			}
			if(designElementFindHelper.isMatch(getDataDelimiter())){
				listener.matchFound(getDataDelimiter(), "Format Option", DATA_DELIMITER);
			}
			if(designElementFindHelper.isMatch(getTrailerDelimiter())){
				listener.matchFound(getTrailerDelimiter(), "Format Option", TRAILER_DELIMITER);
			}
		
		}
		// Values are copied into a list so they can be indexed; their order follows the HashMap
		// and is not defined.
		List fieldsOptions = new ArrayList(fieldOptionsMap.values()); 
		
		for(int i = 0; i<fieldsOptions.size();i++){
			FieldOption fieldOption = (FieldOption)fieldsOptions.get(i);
			fieldOption.find(findProperties,"Format Option", " - "+FieldOption.getOptionText(fieldOption), listener);
		}
	}

	@Override
	public void diff(IDesignElement with, DiffMessageListener listener) {
		super.diff(with, listener);
		// The cast throws ClassCastException if the other element is not an
		// ASCIIFixedFieldsFormat.
		ASCIIFixedFieldsFormat other = (ASCIIFixedFieldsFormat)with;
		DiffHelper.diffString(getHeaderDelimiter(), other.getHeaderDelimiter(),
				"Format Option", "Format Option", HEADER_DELIMITER,listener, false);
		DiffHelper.diffString(getDataDelimiter(), other.getDataDelimiter(),
				"Format Option", "Format Option", DATA_DELIMITER,listener, false);
		DiffHelper.diffString(getTrailerDelimiter(), other.getTrailerDelimiter(),
				"Format Option", "Format Option", TRAILER_DELIMITER,listener, false);
		// Modes are compared as text, so a difference shows "Batch Mode" against "Single Record
		// Mode".
		DiffHelper.diffString(getModeText(isMultiRecordMode()), getModeText(other.isMultiRecordMode()),
				"Format Option", "Format Option", MODE,listener, false);
		// The message option is compared only when both sides are multi-record, so a record group
		// difference between single-record formats is not reported here.
		if ( isMultiRecordMode() && other.isMultiRecordMode()){
			DiffHelper.diffString(getMessageOptionText(isRecordGroupEnabled()), getMessageOptionText(other.isRecordGroupEnabled()),
								  "Format Option", "Format Option", MESSAGE_OPTION,listener, false);			
		}
		
		List fieldsOptions = new ArrayList(fieldOptionsMap.values()); 
		List otherFieldsOptions = new ArrayList(other.fieldOptionsMap.values());
		// The comparator scores a pair of options on their type alone, and each resulting match
		// goes through its applyMatch.
		ListMatcher listMatcher = new ListMatcher(new FieldOptionComparator(listener, "Format Option", "Format Option"));
		listMatcher.match(fieldsOptions, otherFieldsOptions);
	}
	
	/** A class that determines the matching between the
	 *  field options of two ASCII Fixed FieldsFormat's.
	 * 
	 *
	 */
	protected class FieldOptionComparator extends AbstractElementComparator{
		/**Location specifier of the first element.		 */
		Object location1;
		/**Location specifier of the second element. */
		Object location2;
		/**
		 * Receives both the match locations and any differences found for a pair.
		 */
		private DiffMessageListener listener;
	
		/** Constructor.
		 * @param listener diff message listener.
		 * @param location1 location specifier of the first elements.
		 * @param location2 location specifier of the second elements.
		 */
		public FieldOptionComparator(DiffMessageListener listener, Object location1, Object location2){
			this.location1 = location1;
			this.location2 = location2;
			this.listener = listener;
		}

		/** Returns the similarity index of the two field options.
		 * 
		 * @param obj1 first element.
		 * @param obj2 second element
		 * @return (int) similarity index.
		 */
		public int getSimilarityIndex(Object obj1, Object obj2){
			FieldOption fldOpt1 = (FieldOption)obj1;
			FieldOption fldOpt2 = (FieldOption)obj2;
			// Types are compared by reference, so two options count as the same type only when
			// they hold the same DesignerType instance; the result is 0 then and -1 otherwise.
			if (fldOpt1.getType() == fldOpt2.getType()){
				return 0;
			}else{
				return -1;
			}
		}
	
		/** Applies the match on the two field options.
		 * Gets the two field options from the ObjectMatch and calls
		 * the diff method of the first field option passing the second field option,
		 * location specifier of the two field options and diff listener as parameters.
		 * @param match object match between the two field options.
		 */
		public void applyMatch(ObjectMatch match){
			FieldOption fldOpt1 = (FieldOption)match.getElement1();
			FieldOption fldOpt2 = (FieldOption)match.getElement2();
			listener.matchLocations(fldOpt1,fldOpt2);	
			// Either element may be null: a full pair is diffed option by option, while a
			// one-sided pair is reported as one difference labelled FIELD_OPTION with a diff type
			// chosen by the listener.
			if (fldOpt1!=null && fldOpt2!=null){
				fldOpt1.diff(fldOpt2,location1,location2, " - "+FieldOption.getOptionText(fldOpt1), listener);
			}else{
				listener.diffFound(listener.getDiffType(fldOpt1,fldOpt2),fldOpt1, fldOpt2, location1, location2, FIELD_OPTION );
			}	
		}
	}	


	/**
	 * Keyed by DesignerType with FieldOption values; filled once by the constructor and read by
	 * getDefaultFieldOption, validate, find and diff.
	 */
	Map fieldOptionsMap = new HashMap();
	boolean multiRecordMode = true;
	/**
	 * The three delimiters start as NEW_LINE_DELIMITER; referring to it above its declaration is
	 * allowed because it is static.
	 */
	String headerDelimiter = NEW_LINE_DELIMITER;
	String dataDelimiter = NEW_LINE_DELIMITER;
	String trailerDelimiter = NEW_LINE_DELIMITER;
	/**
	 * These constants hold backslash escape text, two characters per escape, not control
	 * characters.
	 */
	private static final String LINE_FEED_DELIMITER = "\\n";
	private static final String NEW_LINE_DELIMITER = "\\r\\n";
	/**
	 * Lists both delimiter constants, the line-feed text first.
	 */
	public static final String[] delimiterOptions = { LINE_FEED_DELIMITER, NEW_LINE_DELIMITER };
	private static final long serialVersionUID = 543512657276287157L;
}
