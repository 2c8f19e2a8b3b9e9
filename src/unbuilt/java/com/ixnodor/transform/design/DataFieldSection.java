/*
 * Models a group of fields whose children live in a DataFormat the section owns and links back to
 * through setParentSection. The occurrence limits minOccurs and maxOccurs, where -1 means
 * unbounded, decide whether the section is optional or repeating and feed validation, diff and
 * identity checks. Plain-field features such as default value, format and nullability are ignored,
 * rejected, or mapped onto the occurrence limits. Validation, find, diff, identity and clone
 * handle the section itself first, then recurse into the nested format.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.platform.DatabasePlatformSpecificTableInfo;
import com.ixnodor.transform.design.platform.PlatformSpecificInfo;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificSectionInfo;

/**
 * This class represents a section of fields in the composer.
 */
public class DataFieldSection extends DataField {


	public final static String MIN_OCCURS = "Min Occurs";
	public final static String MAX_OCCURS = "Max Occurs";
	
	public static final int UNBOUNDED = -1;

	

	public DataFieldSection(String name) {
		super(name, DataTypeConstants.DESIGNER_SECTION_TYPE);
		sectionFormat = new DataFormat(name);
		sectionFormat.setParentSection(this);
	}
	
	public DataFieldSection(String name, DataFormat sectionFormat) {
		super(name, DataTypeConstants.DESIGNER_SECTION_TYPE);
		this.sectionFormat = sectionFormat;
		// An adopted format is renamed to the section's name, so section and format names match
		// from the start.
		sectionFormat.setParentSection(this);
		sectionFormat.setName(name);
	}
	


	public boolean isSection() {
		return true;
	}
	
	public void setSectionFormat(DataFormat section) {
		this.sectionFormat = section;
		section.setParentSection(this);
		// Uses the inherited name field, keeping the format's name in step with the section, as
		// setName does.
		section.setName(name);
	}
	
	/**
	 * Sets the section format without making this section its parent
	 * or renaming it.
	 */
	public void setSectionFormatFaked(DataFormat section) {
		this.sectionFormat = section;
	}

	public int getSectionDepth() {
		// A section not yet placed in a format reports depth 1; otherwise it takes the depth of
		// the format that contains it.
		if( parentFormat == null ) {
			return 1;
		}
		else {
			return parentFormat.getDepth();
		}
	}
	
	public void setName(String name) {
		super.setName(name);
		this.sectionFormat.setName(name);
	}

	/**
	 * Left empty so the general setter cannot change a section's type; setNonRepeatingMessage
	 * changes it through super.setType instead.
	 */
	public void setType(DesignerType type) {
	}
	

	public void validate( ValidationMessageListener listener ) {
		// Example: min 3, max 2 reports DF1108; max -1 (unbounded) skips this check because it is
		// not positive.
		if( maxOccurs > 0 && maxOccurs < minOccurs ) {
			listener.validationError(
			"DF1108", 
			"Maximum allowed occurrences for the section '" + getQualifiedName() + "' is less than minimum required occurences",
			this, MAX_OCCURS);
			
		} 
		// Example: max 0 with min 0 passes, but max 0 with min 1 or more reports DF1109.
		if (maxOccurs == 0 && maxOccurs < minOccurs)
		{
			listener.validationError(
			"DF1109", 
			"Maximum allowed occurrences for the section '" + getQualifiedName() + "' cannot be zero",
			this, MAX_OCCURS);
		}
		
		// Validate the name of the section.
		super.validateFieldName(listener);	
		
		// Validate for platform specific info.
		super.validatePlatformSpecificInfo(listener);	
		

		// The nested format is validated after the section's own checks, so the section's messages
		// come before those of its fields.
		sectionFormat.validate(listener);
		
	}
	
	/**
	 * Nullability follows minOccurs: a minimum of 0 counts as nullable.
	 */
	public boolean isNullable() {
		return isOptional();
	}
	/**
	 * Section objects do not have anything nullable. Nullability is
	 * associated with minOccurs.
	 */ 
	public void setNullable(boolean b) {
		throw new IllegalArgumentException();
	}
	
	/**
	 * Ignored without error, unlike setNullable and setFormat, which throw.
	 */
	public void setDefaultValue( String v ) {
		// Do nothing.
	}
	
	public void setFormat( String format ) {
		throw new IllegalArgumentException();
	}
	public String getDefaultValue() {
		return null;
	}
	public String getFormat() {
		return null;
	}
	
	public DataFormat getSectionFormat() {
		return sectionFormat;
	}


	public boolean isRepeating() {
		// Example: max -1 or 5 is repeating; max 1 or 0 is not.
		if( maxOccurs == -1 || maxOccurs > 1  ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isOptional() {
		if( minOccurs == 0 ) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isRequired() {
		return !isOptional();
	}


	public void setRepeating(boolean bl) {
		// false forces max to exactly 1, dropping any larger bound; true sets it to unbounded.
		maxOccurs = ( bl ) ? -1 : 1;
	}
	
	public void setOptional(boolean bl) {
		// Maps optional to min 0 and required to min 1, so any larger minimum is replaced.
		setMinOccurs( ( bl ) ? 0 : 1 );
	}



	public void setMinOccurs( int minOccurs ) {
		// Negative minimums are clamped to 0; setMaxOccurs has no such clamp.
		if( minOccurs < 0 ) {
			minOccurs = 0;
		}
		this.minOccurs = minOccurs;
	}
	
	
	public int getMinOccurs() {
		return minOccurs;
	}

	public void setMaxOccurs( int maxOccurs ) {
		this.maxOccurs = maxOccurs;
	}
	public int getMaxOccurs() {
		return maxOccurs;
	}
	
	public Object clone() {
		DataFieldSection newSec = (DataFieldSection)super.clone();

		// The nested format is cloned and assigned here, so the copy gets its own format instance.
		DataFormat newSectionFormat = (DataFormat)sectionFormat.clone();
		newSec.sectionFormat = newSectionFormat;
		
		// The copy starts detached from any containing format.
		newSec.setParentFormat( null );
		
		// The back-link moves to the copy only when this section owned the original format;
		// otherwise the cloned format's parent stays as its clone left it.
		if( sectionFormat.getParentSection() == this ) {
			newSectionFormat.setParentSection(newSec);
		}		
		
		return newSec;
	}

	public static String getOccursText( int value ) {
		// Any negative value, not only -1, displays as Unbounded.
		if( value < 0 ) {
			return "Unbounded";
		}
		else {
			return Integer.toString( value );
		}
	}
	
	public static int getOccursInt( String text, int defaultValue ) {
		int value = defaultValue;
		// Null or blank text returns defaultValue; the untrimmed exact "Unbounded" returns -1.
		// Example: " 7 " gives 7, while "abc" or " Unbounded" fail to parse and return
		// defaultValue.
		if( (text == null) || (text.trim().length() == 0) ) {
			return value;
		}
		else {
			if( text.equals("Unbounded") ) {
				return -1;
			}

			try {
				value = Integer.parseInt( text.trim() );
			} catch (NumberFormatException e) {
			}
			return value;
		}		
		
	}


	public void find(
		DesignElementFindProperties findProperties,
		FindMessageListener listener) {
		super.find(findProperties, listener);	
		sectionFormat.find(findProperties, listener);
	}
	

	public void diff(DataField that, DiffMessageListener listener) {
		super.diff(that, listener);
		
		// The argument must be a DataFieldSection; anything else throws ClassCastException.
		DataFieldSection other = (DataFieldSection)that;
		
		// Limits are compared as display text, so two different negative values count as equal.
		DiffHelper.diffString(
			getOccursText( getMinOccurs() ),
			getOccursText( other.getMinOccurs() ),
			this, other,
			MIN_OCCURS,
			listener,
			false);

		DiffHelper.diffString(
			getOccursText( getMaxOccurs() ),
			getOccursText( other.getMaxOccurs() ),
			this, other,
			MAX_OCCURS,
			listener,
			false);
			
		// now diff the section format
		sectionFormat.diff( other.sectionFormat, listener);
	}
	


	/**
	 * Returns true if this section or table is a non repeating message object.
	 */
	public boolean isNonRepeatingMessage() {
		// Example: a message type with max 1 is a non-repeating message.
		if( getType().isMessageType() && !isRepeating() ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void setNonRepeatingMessage(boolean nonRepeatingMessage) {
		if( nonRepeatingMessage ) {
			// Calls super.setType because this class's setType ignores calls. Example: true gives
			// the data object type with max 1; false gives the section type with max unbounded.
			super.setType(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
		}
		else {
			super.setType(DataTypeConstants.DESIGNER_SECTION_TYPE);
		}
		setRepeating( !nonRepeatingMessage );
	}

	public boolean isTypeReference() {
		return typeReference;
	}

	public void setTypeReference(boolean typeReference) {
		this.typeReference = typeReference;
	}
	


	public String getGenericName() {
		return "Section";
	}	
	

	/**
	 * This method tells if the given field is identical to self.
	 */
	public boolean isIdentical( DataField fld ) {
		if( this == fld ) {
			return true;
		}
		
		// Checks go from cheapest to deepest: inherited attributes, then both occurrence limits,
		// then the nested formats compared recursively.
		if( !(fld instanceof DataFieldSection) ) {
			return false;
		}
		
		// See if all attributes are equal.
		if( !super.isIdentical( fld ) ) {
			return false;
		}
		
		DataFieldSection sec = (DataFieldSection)fld;
		if( sec.getMinOccurs() != getMinOccurs() ) {
			return false;
		}
		
		if( sec.getMaxOccurs() != getMaxOccurs() ) {
			return false;
		}
		
		if( !sectionFormat.isIdentical( sec.getSectionFormat() ) ) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Tells whether this section is a choice. A plain section is not.
	 */
	public boolean isChoice() {
		return false;
	}

    /**
     * Creates a table specific platform info for the database platform
     * and a section specific platform info for XML.
     */
	public PlatformSpecificInfo createPlatformSpecificInfo(String platformName){
		// Any other platform name returns null, and a null platformName throws
		// NullPointerException at equals.
		if(platformName.equals("Database")){
			return new DatabasePlatformSpecificTableInfo();
		
		}else if (platformName.equals("XML")){
			return new XMLPlatformSpecificSectionInfo();
			
			
		}
		return null;
		
	}	


	/**
	 * A new section starts optional and unbounded: min 0, max -1.
	 */
	int minOccurs = 0;
	int maxOccurs = DataFieldSection.UNBOUNDED;

	private DataFormat sectionFormat;
	
	/**
	 * Used for storing the fact that this is a reference to a type rather than an actual type.
	 */
	private boolean typeReference;
	
	private static final long serialVersionUID = -8011139532712668774L;
}
