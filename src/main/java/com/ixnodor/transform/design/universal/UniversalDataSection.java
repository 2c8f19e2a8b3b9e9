/*
 * Models one section of a universal data format: a named group of child fields, held in its own
 * UniversalDataFormat and laid out as a sequence, a choice or an unordered "all" group. Each
 * setting lives in its own option object (section type and delimiting, repetition, choice
 * discriminators, tag, choice padding, default field delimiter). The length, validation, find,
 * diff and description methods all read those objects. getLengthInfo builds the body length from
 * the child format and then adds tag and delimiter lengths; applyRepeatingLength scales a length
 * by the number of occurrences. clone replaces every option object with a copy, so a cloned
 * section never shares option state with its source.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.PropertyInfos;
import com.ixnodor.transform.design.ValidationMessageListener;

public class UniversalDataSection extends DataFieldSection implements UniversalField {

	/**
	 * Property label that diff reports under when the two sections have different section types.
	 */
	public static final String SECTION_TYPE = "Section Type";

	public RepeatingOption getRepeatingOption() {
		return repeatingOption;
	}
	
	public SectionType getSectionType() {
		return sectionType;
	}
	public String getDisplayType(){
		return sectionType.toString();
	}
	public static final SectionType SEQUENCE_TYPE = SectionType.SEQUENCE;
	public static final SectionType CHOICE_TYPE = SectionType.CHOICE;
	public static final SectionType ALL_TYPE = SectionType.ALL;

	public String getTag() {
		return tagOption.getTag();
	}

	public SectionTypeOption getSectionTypeOption() {
		return sectionTypeOption;
	}
	
	/**
	 * The child fields are scanned in order, and only the first filler with a non-empty default
	 * value is checked. For example, with fields [data, filler "", filler "HDR" at start -1], the
	 * "HDR" filler decides and the result is false. A section with no such filler also gives
	 * false.
	 */
	public boolean canAutoDiscriminate() {
		if (isTagged()) {
			return true;
		}
		//the first filler with a non-empty default value decides:
		//it must have a valid start location
		DataFormat secFmt = getSectionFormat();
		for (int i = 0; i < secFmt.getFieldCount(); i ++) {
			DataField fld = secFmt.getField(i);
            if (fld instanceof UniversalFillerField) {
                UniversalFillerField filler = (UniversalFillerField) fld;
                String defaultValue = filler.getDefaultValue();
                if (defaultValue != null && defaultValue.length() > 0) {
					int startLocation = filler.getStartLocation();
					if (startLocation != -1) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The end of the section can be found only when it is delimited or length-preceded.
	 */
	public boolean isEndIdentifiable() {
		if (sectionTypeOption.isDelimited() || sectionTypeOption.isLengthPreceded()) {
			return true;
		}
		return false;
	}
			
	public boolean isCompoundField() {
		// The single & still evaluates isRepeating(), but the outcome matches &&. A compound
		// section must be optional, non-repeating and end-identifiable.
		if (isOptional() & !isRepeating() && isEndIdentifiable()) {
			//special handling for discriminator
			if (getRepeatingOption().isDiscriminated()) {
				if (getRepeatingOption().hasDiscriminator()) {
					//A section with a discriminator set is not treated as a compound field.
					return false;
				}
			}
			// Reached only when no explicit discriminator is set, so the result depends only on
			// whether the section can discriminate itself by tag or filler.
			return !canAutoDiscriminate();
		} else {
			return false;
		}		
	}
	public DiscriminatorOption getDiscriminator(DataField fld) {
		if (choiceOption != null) {
			return choiceOption.getDiscriminator(fld);
		}
		return null;
	}
	public ChoiceOption getChoiceOption() {
		return choiceOption;
	}
	/**
	 * Returns the same object it was given, so callers can chain the call. It throws only when
	 * choiceOption is null.
	 */
	public DiscriminatorOption setDiscriminator(DiscriminatorOption discriminator) {
		if (choiceOption != null) {
			choiceOption.setDiscriminator(discriminator);
		} else {
			throw new IllegalArgumentException("Not a choice section");			
		}
		return discriminator;
	}
	/**
	 * Sequence and all sections both use the sequence computation. Choice sections use the choice
	 * computation, which is forced to fixed length when equal-length padding is on. Any other type
	 * throws.
	 */
	public FieldLengthInfo getLengthInfo() {
		FieldLengthInfo lengthInfo;
		
		UniversalDataFormat df = (UniversalDataFormat) getSectionFormat();
		if (getSectionType() == SEQUENCE_TYPE) {
			lengthInfo = df.computeFormatLengthForSequence();
		} else if (getSectionType() == CHOICE_TYPE) {
			FieldLengthInfo choiceLength = df.computeFormatLengthForChoice();
			if (getChoiceSectionOption().isEqualLengthPadding()) {
				choiceLength.makeFixedLength();
			}
			lengthInfo = choiceLength;
		} else if (getSectionType() == ALL_TYPE) {
			lengthInfo = df.computeFormatLengthForSequence();
		} else {
			throw new IllegalStateException("Illegal section type - " + getSectionType());
		}
		// The tag separator length is added after the body length, whatever the section type.
		if (isTagged()) {
			TagOption tagOption = getTagOption();
			lengthInfo.add(tagOption.getTagSeparatorLength());
		}
		if (sectionTypeOption.isDelimited()) {
			DelimiterOption actualDelimiterOption 
					= sectionTypeOption.getActualDelimiterOption(this);
			// Handed lengthInfo so that it can account for the delimiter.
			DelimiterOption.getDelimiterLength(this, lengthInfo, 
					actualDelimiterOption.getDelimiter());
		}
		
		return lengthInfo;
	}	
	public boolean isOptionalInMessage() {
		return isOptional();
	}

	/**
	 * Fixed repetition multiplies by the count, for example multiply(3) for three instances.
	 * Variable and discriminated repetition multiply by the min and max occurrence range. Any
	 * other repetition leaves the length unchanged.
	 */
	void applyRepeatingLength(FieldLengthInfo secLengthInfo) {
		RepeatingOption repeatingOption = getRepeatingOption();
        if (repeatingOption.isFixedInstances()) {
        	secLengthInfo.multiply(repeatingOption.getCount());
        } else if (repeatingOption.isVariableInstances()) {
			secLengthInfo.multiply(repeatingOption.getMinOccurs(), 
					repeatingOption.getMaxOccurs());
		} else if (repeatingOption.isDiscriminated()) {
			secLengthInfo.multiply(repeatingOption.getMinOccurs(), 
					repeatingOption.getMaxOccurs());
		}
	}

	public boolean isPartOfSequence() {
		return isParentRecordSequence(this);
	}
	
	/**
	 * A fresh option object is created for each section, and clone replaces each of them so that
	 * copies stay independent.
	 */
	private SectionTypeOption sectionTypeOption = new SectionTypeOption();
	private FieldDelimiterOption defaultFieldDelimiter = new FieldDelimiterOption(); 
		
	/**
	 * Built with this section as its owner, which is why clone uses copy(clonedField) rather than
	 * clone().
	 */
	private RepeatingOption repeatingOption = new RepeatingOption(this);
	private ChoiceOption choiceOption = new ChoiceOption();
	private SectionTagOption tagOption = new SectionTagOption();
	private ChoiceSectionOption choiceSectionOption = new ChoiceSectionOption();
	private SectionType sectionType;
	public UniversalDataSection(String name, SectionType sectionType) {
		// The child format takes the section's own name.
		super(name, new UniversalDataFormat(name));
		this.sectionType = sectionType;
	}

	public ChoiceSectionOption getChoiceSectionOption() {
		return choiceSectionOption;
	}

	public boolean isTagged() {
		return tagOption.isTagged();
	}
	public SectionTagOption getTagOption() {
		return tagOption;
	}			
	public int getTagSeparatorLength() {
		return tagOption.getTagSeparatorLength();
	}
	public boolean isSequence() {
		if (sectionType == SEQUENCE_TYPE) {
			return true;
		}
		return false;
	}
	public boolean isChoice() {
		if (sectionType == CHOICE_TYPE) {
			return true;
		}
		return false;		
	}
	public boolean isAll() {
		if (sectionType == ALL_TYPE) {
			return true;
		}
		return false;
	}
		
	/**
	 * Validation also changes state: in a choice section, children are marked optional before
	 * super.validate runs, so the base validation already sees them as optional. A section named
	 * "FILLER" is reported as an error but still validated further.
	 */
	public void validate(ValidationMessageListener listener) {
        if (getName().equals("FILLER")) {
            listener.validationError("UNVXXX", 
                    "Normal fields and sections are not allowed to have the name 'FILLER'. This name is reserved for fillers.",
                    this, null);
        }
		if (isChoice()) {
			makeChoiceFieldsOptional();
		}
		super.validate(listener);
		repeatingOption.validate(this, listener);
		if (isChoice() || isAll()) {
			getChoiceOption().validateChoice(this, listener);
		}
		if (isChoice()) {
			getChoiceSectionOption().validate(this, listener);
		}
		validateFillerConstraint(listener);
		sectionTypeOption.validate(this, listener);
	}
	private void validateFillerConstraint(ValidationMessageListener listener) {
		if (isChoice()) {
			validateChoiceFillerConstraint(listener);
		} else if (isAll()) {
			validateAllFillerConstraint(listener);
		}
	}
	/*
	 * Marks every field of this section as optional.
	 */
    void makeChoiceFieldsOptional() {
    	DataFormat dataFormat = getSectionFormat();
    	int fieldCount = dataFormat.getFieldCount();
    	for (int j = 0; j < fieldCount; j ++) {
    		DataField fld = dataFormat.getField(j);
    		fld.setOptional(true);
    	}
    }
	/**
	 * Fillers in an all section produce only a message with an empty code, not an error, because
	 * they are still written on output.
	 */
	private void validateAllFillerConstraint(ValidationMessageListener listener) {
		DataFormat dataFormat = getSectionFormat();
		int fillers = getFillerCount(dataFormat);
		if (fillers > 0) {
			listener.validationMessage("", 
					"Fillers in an 'All' type (unordered) section is of questionable value. "
					+ "Note that while writing the fillers are allways written.",
					this, null);
		}
	}
	/**
	 * A choice section may hold one filler. Two or more raise error UNV103.
	 */
	private void validateChoiceFillerConstraint(ValidationMessageListener listener) {
    	DataFormat dataFormat = getSectionFormat();
    	int fillers = getFillerCount(dataFormat);
    	if (fillers > 1) {
            listener.validationErrorFormatted("UNV103", this, null);
    	}
	}
	private int getFillerCount(DataFormat dataFormat) {
		int fillers = 0;
		int fieldCount = dataFormat.getFieldCount();
    	for (int j = 0; j < fieldCount; j ++) {
    		DataField fld = dataFormat.getField(j);
    		if (fld instanceof UniversalFillerField) {
    			fillers ++;
    		}
    	}
		return fillers;
	}
	
	//Common methods from UniversalField interface
	
	public boolean hasFieldDiscriminator() {
		// True only when repetition is discriminated and a discriminator has actually been set.
		if (repeatingOption.isDiscriminated() && repeatingOption.hasDiscriminator()) {
			return true;
		} else {
			return false;
		}
	}
	public Object clone() {
		// The clone's option objects are replaced in the same order they are declared. The
		// repeating and choice options are rebound to the clone.
		UniversalDataSection clonedField = (UniversalDataSection) super.clone();
		clonedField.sectionTypeOption = (SectionTypeOption) sectionTypeOption.clone();
		clonedField.defaultFieldDelimiter = (FieldDelimiterOption) defaultFieldDelimiter.clone();
		clonedField.repeatingOption = repeatingOption.copy(clonedField);
		clonedField.choiceOption = choiceOption.copy(clonedField);
		clonedField.tagOption = (SectionTagOption) tagOption.clone();
		clonedField.choiceSectionOption = (ChoiceSectionOption) choiceSectionOption.clone();
		return clonedField;
	}
	/**
	 * Every field is visited even after a filler is found. The result is true if any child is a
	 * filler.
	 */
	public boolean hasFiller() {
		boolean hasFiller = false;
		DataFormat secFmt = getSectionFormat();
		int fieldCount = secFmt.getFieldCount();
		for (int j = 0; j < fieldCount; j ++) {
			DataField fld = secFmt.getField(j);
			if (fld instanceof UniversalFillerField) {
				hasFiller = true;
			}
		}
		return hasFiller;
	}
	/**
	 * Gives the parent section's type. A field placed directly in the root format has no parent
	 * section, so the root decides: SEQUENCE if the root is a sequence, otherwise ALL. Both casts
	 * assume universal types.
	 */
	public static SectionType getParentRecordType(DataField universalField) {
		UniversalDataSection parentSection = (UniversalDataSection) universalField.getParentFormat().getParentSection();
		if (parentSection == null) {
			UniversalRootFormat root = (UniversalRootFormat) universalField.getRootFormat();
			return root.isSequence()? SEQUENCE_TYPE : ALL_TYPE;
		} else {
			return parentSection.getSectionType();
		}
	}
	public static boolean isParentRecordSequence(DataField universalField) {
		if (getParentRecordType(universalField) == SEQUENCE_TYPE) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Applies only to choice sections with equal-length padding. If the computed choice length has
	 * min 4 and max 7, padding is required; if min equals max, it is not.
	 */
	public boolean isPaddingRequired() {
		boolean requiresPadding = false;
		if (getChoiceSectionOption().isEqualLengthPadding()
				&& getSectionType() == CHOICE_TYPE) {
			UniversalDataFormat df = (UniversalDataFormat) getSectionFormat();
			FieldLengthInfo choiceLength = df.computeFormatLengthForChoice();
            if (choiceLength.getMaxLength() != choiceLength.getMinLength()) {
            	requiresPadding = true;
            }
		}
		return requiresPadding;
	}	
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		super.find(findProperties, listener);
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		
		// If shouldIgnore is true, the method returns here. The discriminator, count-field and tag
		// checks below are then skipped as well.
		if ((isAll() || isChoice())
				&& designElementFindHelper.isShouldSearchFormula()) {
			if (designElementFindHelper.shouldIgnore(this)) {
				return;
			}
			
			choiceOption.findFormulaInChoice(this, findProperties, listener);
		}
		
		RepeatingOption repeatingOption = getRepeatingOption();
		// Discriminated repetition is searched through its parse constraint, and variable
		// repetition through its count field name.
		if (repeatingOption.isDiscriminated()) {
			String parseConstraint = repeatingOption.getDiscriminatorOption().getParseConstraint();
			if (designElementFindHelper.isMatch(parseConstraint)) {
				listener.matchFound(parseConstraint, this, DiscriminatorOption.DISCRIMINATOR);
			}
		}
		if (repeatingOption.isVariableInstances()) {
			String countFieldName = repeatingOption.getCountFieldName();
			if (designElementFindHelper.isMatch(countFieldName)) {
				listener.matchFound(countFieldName, this, "Count Field");
			}
		}
		
		if (isTagged()) {
			// Tags are searched only when the Search.Tag property is set; it defaults to false.
			boolean shouldSearchTag = findProperties.getBooleanProperty("Search.Tag",
					false);
			if (shouldSearchTag) {
				String tag = getTagOption().getTag();
				UniversalDataField.matchTag(this, designElementFindHelper, tag, listener);
			}
		}
	}
	public String getDescriptiveInfo() {
		StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());

		if (isTagged()) {
			toRet.append("Tag           : ")
				.append(tagOption.getTag())
				.append(lineSeparator);
		}
		if (sectionTypeOption.isDelimited()) {
			toRet.append("Delimiter    : ")
				.append(sectionTypeOption.getActualDelimiterOption(this).getDelimiter())
				.append(lineSeparator);
		}
		// A fixed count of 1 adds no line, and a count of -1 prints as " Unbounded". A count of 3,
		// for example, prints "Instances    : 3".
		if (repeatingOption.isFixedInstances() && repeatingOption.getCount() != 1) {
			String str;
			if (repeatingOption.getCount() == -1) {
				str = " Unbounded";
			} else {
				str = Integer.toString(repeatingOption.getCount());
			}
			toRet.append("Instances    : ").append(str).append(lineSeparator);
		}
		if (repeatingOption.isVariableInstances()) {
			toRet.append("Instances    : ")
				.append(repeatingOption.getCountFieldName())
				.append(lineSeparator);
		} else if (repeatingOption.isDiscriminated()
				&& repeatingOption.getDiscriminatorOption().hasParseConstraint()){
			toRet.append("Instances    : ")
				.append(repeatingOption.getDiscriminatorOption().getParseConstraint())
				.append(lineSeparator);
		}
		return toRet.toString();
	}
	public FieldDelimiterOption getDefaultFieldDelimiter() {
		return defaultFieldDelimiter;
	}
	/**
	 * This section's own default delimiter settings are merged with the root format's default. The
	 * root must be a UniversalRootFormat.
	 */
	public FieldDelimiterOption getActualDefaultFieldDelimiter() {
		UniversalRootFormat root = (UniversalRootFormat) getRootFormat();
		FieldDelimiterOption rootDefault = root.getDefaultFieldDelimiterOption();
		return defaultFieldDelimiter.merge(rootDefault);
	}
	/**
	 * Throws IllegalArgumentException for any type other than the three constants, including null.
	 */
	private static String getSectionTypeText(SectionType sectionType) {
		if (sectionType == SEQUENCE_TYPE) {
			return "Sequence";
		}
		if (sectionType == CHOICE_TYPE) {
			return "Choice";
		}
		if (sectionType == ALL_TYPE) {
			return "All";
		}
		throw new IllegalArgumentException();		
	}	
	/**
	 * The base diff always runs first. When the section types match, each option object is diffed
	 * against its counterpart. When they differ, only the type names are reported under
	 * SECTION_TYPE, and the options are not compared.
	 */
	public void diff(DataField other, DiffMessageListener listener) {
		super.diff(other, listener);
		// other must be a UniversalDataSection, or the cast throws ClassCastException.
		UniversalDataSection otherSection = (UniversalDataSection) other;
		if (getSectionType() == otherSection.getSectionType()) {
	        RepeatingOption repeatingOption = getRepeatingOption();
	        RepeatingOption otherRepeatingOption = otherSection.getRepeatingOption();
			repeatingOption.diff(otherRepeatingOption, listener);        
	        ChoiceOption choiceOption = getChoiceOption();
			ChoiceOption otherChoiceOption = otherSection.getChoiceOption();
			choiceOption.diff(otherChoiceOption, this, other, listener);			
	        TagOption tagOption = getTagOption();
	        TagOption otherTagOption = otherSection.getTagOption();
			tagOption.diff(otherTagOption, this, other, listener);
	        SectionTypeOption sectionTypeOption = getSectionTypeOption();
			SectionTypeOption otherSectionTypeOption = otherSection.getSectionTypeOption();
			sectionTypeOption.diff(otherSectionTypeOption, other, "", listener);

			FieldDelimiterOption fieldDelimiterOption = getDefaultFieldDelimiter();
	        FieldDelimiterOption otherFieldDelimiterOption = otherSection.getDefaultFieldDelimiter();
	        fieldDelimiterOption.diff(otherFieldDelimiterOption, this, other, " - Default Field Delimiter Option", listener);

	        ChoiceSectionOption choiceSectionOption = getChoiceSectionOption();
			ChoiceSectionOption otherChoiceSectionOption = otherSection.getChoiceSectionOption();
			choiceSectionOption.diff(otherChoiceSectionOption, this, other, listener);
		} else {
			DiffHelper.diffString(getSectionTypeText(getSectionType()), getSectionTypeText(otherSection.getSectionType()), 
					this, other, UniversalDataSection.SECTION_TYPE, 
					listener, false);
		}
	}
	
    /**
     * Package-visible flag, read and written through the UniversalField accessors below.
     */
    boolean dictionaryField;
    
    public boolean isDictionaryField() {
        return dictionaryField;
    }

    public void setDictionaryField(boolean dictionaryField) {
        this.dictionaryField = dictionaryField;
    }
    public boolean isDelimited() {
        return sectionTypeOption.isDelimited();
    }
    public boolean isLengthPreceded() {
        return sectionTypeOption.isLengthPreceded();
    }
    public SectionDelimiterOption getDelimiterOption() {
        return sectionTypeOption.getDelimiterOption();
    }
    public DelimiterOption getActualDelimiterOption() {
        return sectionTypeOption.getActualDelimiterOption(this);
    }
	/**
	 * Sections use the same property descriptions as UniversalDataField.
	 */
	public PropertyInfos getPropertyInfos() {
		return UniversalDataField.props;
	}

}
