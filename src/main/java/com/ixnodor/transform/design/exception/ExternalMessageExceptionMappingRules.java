package com.ixnodor.transform.design.exception;

import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.InputMappingRules;

/**
 * Represents the support for exceptional data mapping rules of messages from external
 * subsystems and cartridge's normalized format to an user defined exception format. 
 *
 */
public class ExternalMessageExceptionMappingRules
	extends InputMappingRules
{
	private static final long serialVersionUID = -8081809532704661254L;
	
public ExternalMessageExceptionMappingRules() {
		// Starts with no input or exception format, under the default name "Exception Mapping".
		this(null, null);
	}
	
	public ExternalMessageExceptionMappingRules(FieldsFormat inputFormat, ExceptionFormat exceptionFormat) {
		this("Exception Mapping", inputFormat, exceptionFormat);
	}
	
	public ExternalMessageExceptionMappingRules(String name, FieldsFormat inputFormat, ExceptionFormat exceptionFormat) {
		super(name, inputFormat, exceptionFormat);
	}
	
	public ExceptionFormat getExceptionFormat() {
		// Throws ClassCastException if the normalized format is not an ExceptionFormat.
		return (ExceptionFormat)getNormalizedFormat();
	}
}
