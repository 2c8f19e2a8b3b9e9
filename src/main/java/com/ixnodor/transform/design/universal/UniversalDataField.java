/*
 * Models one field of a universal format by combining an encoding type and its encoding option, a
 * field-type option (fixed length, delimited or length-preceded), a tag option, a value option and
 * facets. Many answers use "actual" options: the field's own options merged with defaults from the
 * root format or the enclosing section. These merged options drive validation, length computation
 * and descriptive text, and a field's length adds its tag and separator length. clone copies each
 * option object, while diff, find and the PropertyInfo entries compare, search and expose these
 * same options.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FacetSupport;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.PropertyInfo;
import com.ixnodor.transform.design.PropertyInfos;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.validation.Facets;

public class UniversalDataField extends DataField implements UniversalField, FacetSupport {
	public static String FILLER_FIELD_NAME = "FILLER";
	public static String ENCODING = "Encoding";
	public static String FIELD_TYPE = "Field Type";

	/**
	 * Constructor for UniversalDataField.
	 * @param name
	 * @param type
	 * @param encoding
	 */ 
	UniversalDataField(String name, DesignerType type, EncodingType encoding) {
		// Defaults the field type to fixed length.
		this(name, type, encoding, FieldTypeOption.FIXED_LENGTH);
	}
	
	/**
	 * Constructor for UniversalDataField.
	 * @param name
	 * @param type
	 * @param encoding
	 * @param fieldType
	 */
	UniversalDataField(String name, DesignerType type, EncodingType encoding, FieldTypeOption.FieldType fieldType) {
		super(name, type);
		setName(name);
		// The encoding must be assigned before initializeEncodingOption, because the option is
		// built from the designer type and this encoding.
		this.encoding = encoding;
		initializeEncodingOption();
		// Sets the type on the FieldTypeOption that the field initializer has already created.
		getFieldTypeOption().setType(fieldType);
	}

	/**
	 * Returns the encoding.
	 * @return EncodingType
	 */
	public EncodingType getEncoding() {
		return encoding;
	}

	/**
	 * Sets the encoding.
	 * @param encoding The encoding to set
	 */
	public void setEncoding(EncodingType encoding) {
		// Only the type changes, so encodingOption keeps describing the old encoding until
		// initializeEncodingOption is called.
		this.encoding = encoding;
	}
	
	/**
	 * Returns the tag.
	 * @return String
	 */
	public String getTag() {
		return tagOption.getTag();
	}

	/**
	 * Asks the root format for the default encoding of the given designer type; the root must be a
	 * UniversalRootFormat or the cast throws.
	 */
	private EncodingType geDefaultEncoding(DesignerType type) {
		UniversalRootFormat root = (UniversalRootFormat)getRootFormat();
		return root.getDefaultEncoding(type);
	}

	/**
	 * Returns the encodingOption.
	 * @return EncodingOption
	 */
	public EncodingOption getEncodingOption() {
		return encodingOption;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		super.setName(name);
	}

	public void validate(ValidationMessageListener listener) {
		//first check to ensure that the name is not equal to FILLER
		if (getName().equalsIgnoreCase(FILLER_FIELD_NAME)) {
			listener.validationError("UNVXXX", 
					"Normal fields are not allowed to have the name 'FILLER'. This name is reserved for fillers.", 
					this, null);
		}
		// Validation has a side effect: a field under a choice record is forced optional before
		// the base validation runs, so the base checks already see it as optional.
		if (getParentRecordType() == UniversalDataSection.CHOICE_TYPE) {
			//choice fields will automatically be optional
			setOptional(true);
		}
		super.validate(listener);
		
		//fields with binary, packed decimal or zoned decimal encoding must be required
		if ((encoding.equals(EncodingOption.BINARY_ENCODING)
				|| encoding.equals(EncodingOption.PACKED_DECIMAL_ENCODING)
				|| encoding.equals(EncodingOption.ZONED_DECIMAL_ENCODING)) && isOptional()) {
			// When this error is reported, the option, value and facet checks in the else branch
			// are skipped.
			listener.validationErrorFormatted("UNV100", this, "Required");
		}
		else {
			//if the parent record type is choice then no default value should be specified
			if (hasDefaultValue() && getParentRecordType() == UniversalDataSection.CHOICE_TYPE) {
				listener.validationMessage("",
						"Choice fields cannot have a default value.",
						this,
						"Default Value");
			}
			// The merged field-type and encoding options are validated, so inherited defaults are
			// checked as they actually apply.
			getActualFieldTypeOption().validate(this, listener);
			getActualEncodingOption().validate(this, listener);
			getFieldValueOption().validate(this, listener);			
			
			facets.validate(this, listener);
		}
	}

	/**
	 * Returns the tagOption.
	 * @return TagOption
	 */
	public TagOption getTagOption() {
		return tagOption;
	}

	/**
	 * Returns true if this field is tagged.
	 * @return boolean
	 */
	public boolean isTagged() {
		return tagOption.isTagged();
	}
	
	public int getTagSeparatorLength() {
		return tagOption.getTagSeparatorLength();
	}

	public void resetToDefaultEncoding() {
		// Only the encoding type is replaced; call initializeEncodingOption afterwards to rebuild
		// the matching option.
		encoding = geDefaultEncoding(getType());
	}
	
	public void initializeEncodingOption() {
		DesignerType type = getType();

		// Replaces any existing option, so its previous settings are dropped.
		encodingOption = EncodingOption.createEncodingOption(type, encoding);
	}
	
	public boolean isValidEncoding() {
		DesignerType type = getType();

		return EncodingOption.isValidEncodingOption(type, encodingOption);
	}
	
	/**
	 * Looks up the root format's default option for this designer type and the option's own
	 * encoding type, then combines the two through EncodingOption.merge, which decides which
	 * values take precedence.
	 */
	public EncodingOption getActualEncodingOption() {
		EncodingOption encodingOption = getEncodingOption();
		UniversalRootFormat rootFormat = (UniversalRootFormat)getRootFormat();

		EncodingOption formatLevelOption = rootFormat.getDefaultEncodingOption(getType(), encodingOption.getType());
		return encodingOption.merge(formatLevelOption);
	}
	
	public FieldTypeOption getFieldTypeOption() {
		return fieldTypeOption;
	}
	
	public FieldTypeOption getActualFieldTypeOption() {
		// Merges with the delimiter option inherited from the root format or from the section
		// enclosing the parent format.
		return fieldTypeOption.merge(getInheritedFieldDelimiterOption());
	}

	/**
	 * Returns the fieldValueOption.
	 * @return FieldValueOption
	 */
	public FieldValueOption getFieldValueOption() {
		return fieldValueOption;
	}

	/**
	 * If the parent format is the root, its default delimiter option is used. Otherwise the parent
	 * format's enclosing section is cast to UniversalDataSection, and its actual default field
	 * delimiter is used.
	 */
	private FieldDelimiterOption getInheritedFieldDelimiterOption() {
		DataFormat fmt = getParentFormat();
		if (fmt instanceof UniversalRootFormat) {
			return ((UniversalRootFormat)fmt).getDefaultFieldDelimiterOption();
		}
		else {
			UniversalDataSection sec = (UniversalDataSection)fmt.getParentSection();
			return sec.getActualDefaultFieldDelimiter();
		}
	}
	
	public SectionType getParentRecordType() {
		return UniversalDataSection.getParentRecordType(this);
	}
	
	public boolean isPartOfSequence() {
		return UniversalDataSection.isParentRecordSequence(this);
	}

	/**
	 * Starts from the merged field-type length info and adds the tag plus separator length when
	 * tagged. For example, a 3-character tag with a 1-character separator adds 4 to the length
	 * info of a field with a fixed length of 10.
	 */
	public FieldLengthInfo getLengthInfo() {
		FieldTypeOption actualFieldTypeOption = getActualFieldTypeOption();
		FieldLengthInfo lengthInfo = actualFieldTypeOption.getLengthInfo(this);
		if (isTagged()) {
			TagOption tagOption = getTagOption();
			lengthInfo.add(tagOption.getTagSeparatorLength());
		}
		return lengthInfo;
	}
	
	public boolean hasFieldDiscriminator() {
		return false;
	}
	
	/**
	 * A field can be auto-discriminated exactly when it has a non-empty tag.
	 */
	public boolean canAutoDiscriminate() {
		if (isTagged()) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the field's start position within its parent data format and works on a clone of it,
	 * so the add does not modify the object returned. It then adds the root format's position info
	 * and returns the minimum position.
	 */
	public int getLocationInMessage() {
		UniversalDataField field = this;
		UniversalDataFormat df = (UniversalDataFormat)field.getParentFormat();
		FieldPositionInfo positionFromDataInfo = df.getStartPositionInfo(field, true);
		UniversalRootFormat rf = (UniversalRootFormat)field.getRootFormat();
		rf.getName();
		FieldPositionInfo formatPositionInfo = rf.getFormatPositionInfo();
        FieldPositionInfo positionInMessageInfo = (FieldPositionInfo)positionFromDataInfo.clone();
		positionInMessageInfo.add(formatPositionInfo, false);
		return positionInMessageInfo.getMinPosition();
	}
	

	/**
	 * Counts from 1 and adds the lengths of the fixed-length universal fields that precede this
	 * one in the parent format; other fields add nothing. For example, preceding fixed fields of
	 * lengths 5 and 3 give 9. If this field is not found, the sum over all fields is returned.
	 */
	public int getStartLocation() {
		int startLocation = 1;

		DataFormat df = getParentFormat();
		for (int i = 0; i < df.getFieldCount(); i++) {
			DataField fld = df.getField(i);
			if (fld instanceof UniversalDataField) {
				UniversalDataField fixedField = (UniversalDataField)fld;
				if (fixedField == this) {
					return startLocation;
				}
				FieldTypeOption fieldTypeOption = fixedField.getFieldTypeOption();
				if (fieldTypeOption.isFixedLength()) {
					startLocation += fieldTypeOption.getLength();
				}
			}
		}

		return startLocation;
	}

	/**
	 * The encoding (when present), field-type, tag and value options and the facets are copied, so
	 * edits to the clone's copies do not reach the original's.
	 */
	public Object clone() {
		UniversalDataField clonedField = (UniversalDataField)super.clone();
		
		if (encodingOption != null) {
			clonedField.encodingOption = (EncodingOption)encodingOption.clone();
		}
		
		clonedField.fieldTypeOption = (FieldTypeOption)fieldTypeOption.clone();
		clonedField.tagOption = (TagOption)tagOption.clone();
		clonedField.fieldValueOption = (FieldValueOption)fieldValueOption.clone();
		clonedField.facets = (Facets)facets.clone();
		return clonedField;
	}
	
	public String getDescriptiveInfo() {
		StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
		//Appending tag - fixed or delimited
		if (isTagged()) {
			toRet.append("Tag           : ").append(tagOption.getTag()).append(lineSeparator);
		}
		// The merged option is used, so inherited delimiters show up. A field that is neither
		// fixed nor delimited shows its length field name.
		FieldTypeOption actFieldTypeOption = getActualFieldTypeOption();
		if (actFieldTypeOption.isFixedLength()) {
			toRet.append("Length       : ").append(actFieldTypeOption.getLength()).append(lineSeparator);
		} else if (actFieldTypeOption.isDelimited()) {
			toRet.append("Delimiter     : ").append(actFieldTypeOption.getDelimiterOption().getDelimiter()).append(lineSeparator);
		} else {
			toRet.append("Length*     : ").append(actFieldTypeOption.getLengthFieldName()).append(lineSeparator);
		}
		toRet.append("Encoding    : ").append(encoding.getDisplayName()).append(lineSeparator);
		// A decimal format line is added only for decimal ASCII options whose format string is
		// non-empty.
		if ((encodingOption instanceof ASCIIEncodingOption) && (encodingOption instanceof ASCIIEncodingDecimalOption)) {
			ASCIIEncodingDecimalOption asciiEncodingDecimalOption = (ASCIIEncodingDecimalOption)encodingOption;
			if (!asciiEncodingDecimalOption.getFormat().equals("")) {
				toRet.append("Decimal Format : ").append(asciiEncodingDecimalOption.getFormat()).append(lineSeparator);
			}
		}
		return toRet.toString();
	}
	
	/**
	 * An optional field counts as optional in a message only when it is tagged.
	 */
	public boolean isOptionalInMessage() {
		if (isOptional() && isTagged()) {
			return true;
		}
		return false;
	}

	/**
	 * The other field must be a UniversalDataField or the cast throws. Encoding options are
	 * compared in detail only when both the designer type and the encoding match; otherwise only
	 * the two encodings are reported. Field-type options are likewise compared in full only when
	 * their type names match.
	 */
	public void diff(DataField other, DiffMessageListener listener) {
		super.diff(other, listener);

		UniversalDataField otherUnivDataField = (UniversalDataField)other;
		
		if (getType().equals(otherUnivDataField.getType())
			&& getEncoding().equals(otherUnivDataField.getEncoding())) {
			EncodingOption encoding = getEncodingOption();
			EncodingOption otherEncoding = otherUnivDataField.getEncodingOption();
			encoding.diff(otherEncoding, this, other, "", listener);
		}
		else {
			DiffHelper.diffObject(getEncoding(),
				otherUnivDataField.getEncoding(),
				this,
				other,
				ENCODING,
				listener,
				false);
		}

		TagOption tagOption = getTagOption();
		TagOption otherTagOption = otherUnivDataField.getTagOption();
		tagOption.diff(otherTagOption, this, other, listener);

		FieldValueOption fieldValueOption = getFieldValueOption();
		FieldValueOption otherFieldValueOption = otherUnivDataField.getFieldValueOption();
		fieldValueOption.diff(otherFieldValueOption, this, other, listener);
		
		FieldTypeOption fieldTypeOption = getFieldTypeOption();
		FieldTypeOption otherFieldTypeOption = otherUnivDataField.getFieldTypeOption();
		
		String fieldTypeName = fieldTypeOption.getType().getName();
		String otherFieldTypeName = otherFieldTypeOption.getType().getName();

		if (fieldTypeName.equals(otherFieldTypeName)) {
			fieldTypeOption.diff(otherFieldTypeOption, this, otherUnivDataField, listener);
		}
		else {
			DiffHelper.diffString(fieldTypeName,
				otherFieldTypeName,
				this,
				other,
				FIELD_TYPE,
				listener,
				false);
		}
	}

	/**
	 * Returns -1 when the length info is unbounded or involves delimited fields, and its maximum
	 * length otherwise.
	 */
	public int getMaximumLength() {
		FieldLengthInfo lengthInfo = getLengthInfo();
		
		if (lengthInfo.isUnbounded() || lengthInfo.isDelimitedFields()) {
			return -1;
		}
		else {
			return lengthInfo.getMaxLength();
		}		
	}
	
	/**
	 * This writes the field's own option, not the merged one. Fixed-length fields store the value
	 * as their length, and other field types store it as their maximum length.
	 */
	public void setMaximumLength(int length) {
		 if (fieldTypeOption.isFixedLength()) {
		 	fieldTypeOption.setLength(length);
		 }
		 else {
		 	fieldTypeOption.setMaxLength(length);
		 }
	}
	
	protected boolean shouldCheckMandatoryFieldDefaultValue() {
		return false;
	}
	
	/**
	 * After the base search, this also matches the length field name of a length-preceded field.
	 * It matches the tag only when the field is tagged and the Search.Tag property is true, which
	 * defaults to false.
	 */
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		super.find(findProperties, listener);
		
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);

		FieldTypeOption fieldTypeOption = getFieldTypeOption();
		if (fieldTypeOption.isLengthPreceded()) {
			String lengthFieldName = fieldTypeOption.getLengthFieldName();
			if (designElementFindHelper.isMatch(lengthFieldName)) {
				listener.matchFound(lengthFieldName, this, "Length Field");
			}
		}

		if (isTagged()) {
			boolean shouldSearchTag = findProperties.getBooleanProperty("Search.Tag", false);
			if (shouldSearchTag) {
				String tag = getTagOption().getTag();
				matchTag(this, designElementFindHelper, tag, listener);
			}
		}

	}

	/**
	 * Reports the tag under the TAG label, unless the helper says this field should be ignored.
	 */
	static void matchTag(DataField dataField, DesignElementFindHelper designElementFindHelper,
		String tag, FindMessageListener listener) {

		if (!designElementFindHelper.shouldIgnore(dataField)) {
			if (designElementFindHelper.isMatch(tag)) {
				listener.matchFound(
					tag,
					dataField,
					TagOption.TAG);
			}
		}
	}
	public boolean isDictionaryField() {
		return dictionaryField;
	}

	public void setDictionaryField(boolean dictionaryField) {
		this.dictionaryField = dictionaryField;
	}

	public Facets getFacets() {
		return facets;
	}

	public PropertyInfos getPropertyInfos() {
		return props;
	}

	/**
	 * Reads the tag from either a data field or a data section; any other object yields null.
	 */
	public static final PropertyInfo TAG_PROPERTY =
		new PropertyInfo("tag", "Tag", "General") {
			public Object getValue(Object obj) {
				if (obj instanceof UniversalDataField) {
					return ((UniversalDataField) obj).getTagOption().getTag();
				}
				else if (obj instanceof UniversalDataSection) {
					return ((UniversalDataSection) obj).getTagOption().getTag();
				}
				else {
					return null;
				}
			}
		}.setDescription("Tag");
	/**
	 * Gives the fixed length as a string, or "-1" for non-fixed fields and for other objects. It
	 * reads the field's own option, not the merged one.
	 */
	public static final PropertyInfo LENGTH_PROPERTY =
		new PropertyInfo("length", "Length", "General") {
			public Object getValue(Object obj) {
				if (obj instanceof UniversalDataField) {
					UniversalDataField universalDataField = (UniversalDataField)obj;
					FieldTypeOption fieldTypeOption = universalDataField.getFieldTypeOption();
					if (fieldTypeOption.isFixedLength()) {
						return Integer.toString(fieldTypeOption.getLength());
					}
				}
				return Integer.toString(-1);
			}
		};
	/**
	 * Fixed fields report their length as the minimum and other fields report their min length;
	 * objects that are not universal data fields give "0".
	 */
	public static final PropertyInfo MIN_LENGTH_PROPERTY =
		new PropertyInfo("minLength", "Minimum Length", "General") {
			public Object getValue(Object obj) {
				if (obj instanceof UniversalDataField) {
					UniversalDataField universalDataField = (UniversalDataField)obj;
					FieldTypeOption fieldTypeOption = universalDataField.getFieldTypeOption();
					if (fieldTypeOption.isFixedLength()) {
						return Integer.toString(fieldTypeOption.getLength());
					}
					else {
						return Integer.toString(fieldTypeOption.getMinLength());
					}
				}
				return Integer.toString(0);
			}
		};

	/**
	 * Fixed fields report their length as the maximum and other fields report their max length;
	 * objects that are not universal data fields give "-1".
	 */
	public static final PropertyInfo MAX_LENGTH_PROPERTY =
		new PropertyInfo("maxLength", "Maximum Length", "General") {
			public Object getValue(Object obj) {
				if (obj instanceof UniversalDataField) {
					UniversalDataField universalDataField = (UniversalDataField)obj;
					FieldTypeOption fieldTypeOption = universalDataField.getFieldTypeOption();
					if (fieldTypeOption.isFixedLength()) {
						return Integer.toString(fieldTypeOption.getLength());
					}
					else {
						return Integer.toString(fieldTypeOption.getMaxLength());
					}
				}
				return Integer.toString(-1);
			}
		};
 
	/**
	 * Shared by all instances and returned by getPropertyInfos. It lists the inherited name,
	 * alias, description, type and default-value entries, followed by the four properties defined
	 * above.
	 */
	public static PropertyInfos props =
		new PropertyInfos(
			new PropertyInfo[] {
				NAME_PROPERTY,
				ALIAS_NAME_PROPERTY,
				DESCRIPTION_PROPERTY,
				TYPE_PROPERTY,
				DEFAULT_VALUE_PROPERTY,
				TAG_PROPERTY,
				LENGTH_PROPERTY,
				MIN_LENGTH_PROPERTY,
				MAX_LENGTH_PROPERTY});

	private EncodingOption encodingOption;
	private FieldValueOption fieldValueOption = new FieldValueOption();
	private FieldTypeOption fieldTypeOption = new FieldTypeOption();
	/**
	 * Starts as ASCII, but both constructors overwrite it with the encoding they are given.
	 */
	private EncodingType encoding = EncodingOption.ASCII_ENCODING;
	private TagOption tagOption = new TagOption();
	private static final long serialVersionUID = -4277021189021245623L;
	boolean dictionaryField;
	private Facets facets = new Facets();
}
