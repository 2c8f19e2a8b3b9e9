/*
 * Mapping rules from an internal message's normalized format to an ExceptionFormat destination.
 * The shorter constructors chain down to the three-argument one, with "Exception Mapping" as the
 * default name. The typed setter and getter store and read the destination through the
 * superclass's normalized-format slot.
 */
package com.ixnodor.transform.design.exception;

import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingRules;

/**
 * Represents the support for exceptional data mapping rules of an internal 
 * message normalized format to an user defined exception format. 
 *
 */
public class InternalFormatExceptionMappingRules
	extends NormalizedObjectMappingRules
{
	static final long serialVersionUID = 5053794282511566307L;
	
	/**
	 * Both formats start null; the destination can be set later through
	 * setDestinationExceptionFormat.
	 */
	public InternalFormatExceptionMappingRules() {
		this(null, null);
	}
	
	public InternalFormatExceptionMappingRules(MessageNormalizedFormat sourceNormalizedFormat, ExceptionFormat destinationExceptionFormat) {
		this("Exception Mapping", sourceNormalizedFormat, destinationExceptionFormat);
	}
	
	public InternalFormatExceptionMappingRules(String name, MessageNormalizedFormat sourceNormalizedFormat, ExceptionFormat destinationExceptionFormat) {
		super(name, sourceNormalizedFormat, destinationExceptionFormat);
	}
	
	public void setDestinationExceptionFormat(ExceptionFormat destinationExceptionFormat) {
		super.setDestinationNormalizedFormat(destinationExceptionFormat);
	}
	
	/**
	 * The cast holds while the destination came from this class's constructors or setter; a null
	 * destination passes through as null.
	 */
	public ExceptionFormat getDestinationExceptionFormat() {
		return (ExceptionFormat)getDestinationNormalizedFormat();
	}
}
