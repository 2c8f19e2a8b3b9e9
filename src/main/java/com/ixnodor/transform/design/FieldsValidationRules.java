/*
 * Groups the validation rules for a record layout of header, data and trailer sections, keeping
 * one ValidationRules object per section and binding each to that section's format from a
 * FieldsFormat. Nearly every operation (validate, find, diff, conversion, reference collection,
 * dependency lookup) fans out to the three section rule sets, always in header, data, trailer
 * order. The three rule sets are parented to this element, so their modification state is folded
 * into this element's own modified flag. Lookups that must pick one section take the first one in
 * that order that answers.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldsValidationRules extends DesignElement implements Referencing {
	/**
	 * Builds the three section rule sets from the format's header, data and trailer formats. The
	 * data rules also get the header format as their only accessible format. Each set is then
	 * parented to this element and made read-write by initValidation.
	 */
	public FieldsValidationRules( String name, FieldsFormat fieldsFormat_ ) {
		super( name );
		this.fieldsFormat = fieldsFormat_;
		headerValidation = new ValidationRules( "Header" , fieldsFormat.getHeaderFormat() );
		dataValidation = new ValidationRules( "Data" , fieldsFormat.getDataFormat() );
		dataValidation.setAccessibleFormats( new DataFormat[] { fieldsFormat.getHeaderFormat() } );
		trailerValidation = new ValidationRules( "Trailer" , fieldsFormat.getTrailerFormat() );
		initValidation(headerValidation);
		initValidation(dataValidation);
		initValidation(trailerValidation);
	}
	
	/**
	 * Setting the parent ties each section's rules into this element's tree. The read-write state
	 * marks the section rules as editable.
	 */
	private void initValidation( ValidationRules validationRules ) {
		validationRules.setParent(this);
		validationRules.setReadWriteState( ReadWriteEnum.READ_WRITE );
	}

	public String getDisplayName() {
		return ValidationRules.getDisplayName( getName() );
	}

	/**
	 * Any modified section sets this element's own flag, and the flag stays set after the sections
	 * change back. Only clearModified resets it. The result is therefore true if this element or
	 * any section has been modified since the last clear.
	 */
	public boolean isNodeModified() {
		boolean formatModified = headerValidation.isNodeModified() || dataValidation.isNodeModified() || trailerValidation.isNodeModified() ;
		if( formatModified )
			super.setNodeModified( formatModified );
		return super.isNodeModified();
	}

	public void clearModified( boolean includeChildren ) {
		super.clearModified( includeChildren );
		headerValidation.clearModified( includeChildren );
		dataValidation.clearModified( includeChildren );
		trailerValidation.clearModified( includeChildren );
	}

	/**
	 * Uses the message name found from the parent element. For example, message "Order" and name
	 * "Fields" give "Order-FieldsValidation". Without a message name, the fallback depends on
	 * hashCode, so it can differ between instances and runs.
	 */
	public String getContentName() {
		IDesignElement formatElm = getParent();
		String messageName = ValidationRules.getMessageName( formatElm );
		if( messageName != null )
			return messageName + "-" + getName() + "Validation";
		else
			return "Validation" + hashCode();
	}

	public ValidationRules getHeaderValidationRules() {
		return headerValidation;
	}
	
	public ValidationRules getDataValidationRules() {
		return dataValidation;
	}
	
	public ValidationRules getTrailerValidationRules() {
		return trailerValidation;
	}

	public void validate(ValidationMessageListener listener) {
		headerValidation.validate( fieldsFormat, listener );
		dataValidation.validate( fieldsFormat, listener ); 
		trailerValidation.validate( fieldsFormat, listener );
	}
	
	public FieldsFormat getFieldsFormat() {
		return fieldsFormat;
	}

	/**
	 * Rebinds the existing rule sets to the new format's sections instead of recreating them. The
	 * header format is set again as the data rules' accessible format, just as the constructor
	 * does.
	 */
	public void setFieldsFormat(FieldsFormat fieldsFormat_) {
		this.fieldsFormat = fieldsFormat_;
		headerValidation.setDataFormat( fieldsFormat.getHeaderFormat() );
		dataValidation.setDataFormat( fieldsFormat.getDataFormat() );
		dataValidation.setAccessibleFormats( new DataFormat[] { fieldsFormat.getHeaderFormat() } );
		trailerValidation.setDataFormat( fieldsFormat.getTrailerFormat() );
	}
	
	/**
	 * Concatenates each section's references in section order without removing duplicates. An
	 * empty result gives an empty array.
	 */
	public String[] getPlatformReferences() {
		ArrayList refs = new ArrayList();
		refs.addAll( Arrays.asList( headerValidation.getPlatformReferences() ) );
		refs.addAll( Arrays.asList( dataValidation.getPlatformReferences() ) );
		refs.addAll( Arrays.asList( trailerValidation.getPlatformReferences() ) );
		return (String[]) refs.toArray( new String[ refs.size() ] );
	}

	public void convertToNewFormat() {
		headerValidation.convertToNewFormat();
		
		dataValidation.convertToNewFormat();
		
		trailerValidation.convertToNewFormat();
	}
	
	public void find(DesignElementFindProperties findProperties,
			FindMessageListener listener) {
		headerValidation.find( findProperties, listener );
		dataValidation.find( findProperties, listener );
		trailerValidation.find( findProperties, listener );
	}

	/**
	 * The cast throws ClassCastException unless the other element is also a FieldsValidationRules.
	 * Each section is compared only with the same section of the other element.
	 */
	public void diff(IDesignElement with, DiffMessageListener listener) {
		FieldsValidationRules other = (FieldsValidationRules) with;
		headerValidation.diff( other.headerValidation, listener );
		dataValidation.diff( other.dataValidation, listener );
		trailerValidation.diff( other.trailerValidation, listener );
	}

	/**
	 * Checks which section's format contains the field and returns the rules from the first such
	 * section. It returns null when no section contains the field.
	 */
	public List getFieldValidationRules( DataField fld ) {
		if( headerValidation.getDataFormat().contains( fld, true ) )
			return headerValidation.getFieldValidationRules( fld );
		if( dataValidation.getDataFormat().contains( fld, true ) )
			return dataValidation.getFieldValidationRules( fld );
		if( trailerValidation.getDataFormat().contains( fld, true ) )
			return trailerValidation.getFieldValidationRules( fld );
		return null;
	} 
	
	/**
	 * Each section appends its matches to the caller's list, with this element passed as the
	 * owner. The return value only reports whether the list grew, so entries already in the list
	 * before the call don't count.
	 */
	public boolean getDependencies( DataField fld, List dependencies ) {
		int oldSize = dependencies.size(); 
		headerValidation.getDependencies( this, fld, dependencies );
		dataValidation.getDependencies( this, fld, dependencies );
		trailerValidation.getDependencies( this, fld, dependencies );
		if( dependencies.size() > oldSize )
			return true;
		else
			return false;
	}
	
	public String getStringFromLocation( Object location ) {
		if( location instanceof FieldValidationRule )
			return ((FieldValidationRule)location).getName();
		return super.getStringFromLocation( location );
	}
	
	/**
	 * Asks each section in turn and stops at the first non-null location.
	 */
	public Object getLocationFromString( String locationString ) {
		Object location = headerValidation.getLocationFromString( locationString );
		if( location == null ) {
			location = dataValidation.getLocationFromString( locationString );
			if( location == null )
				location = trailerValidation.getLocationFromString( locationString );
		}	
		return location;
	}
	
	/**
	 * A string location is first resolved through getLocationFromString. A FieldValidationRule
	 * then yields content built from its validation rule, and anything else goes to the
	 * superclass.
	 */
	public ElementContent getLocationContent( Object location ) {
		if( location instanceof String )
			location = getLocationFromString( (String) location );
		if( location instanceof FieldValidationRule ) {
			FieldValidationRule fieldValidationRule = (FieldValidationRule) location; 
			return new ElementContent( fieldValidationRule.getValidationRule() );
		}
		return super.getLocationContent( location );
	} 
	
	private ValidationRules headerValidation;
	private ValidationRules dataValidation;
	private ValidationRules trailerValidation;
	private FieldsFormat fieldsFormat;
	
	private static final long serialVersionUID = -8087809532704668774L;

}
