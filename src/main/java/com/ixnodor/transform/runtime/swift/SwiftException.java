/*
 * Carries a SWIFT parsing error together with where it occurred: the field tag, format option,
 * sequence, subfield and qualifier. The sequence, subfield, qualifier and field-tag setters also
 * publish their value as a context property under the public name constants. getContextProperty
 * answers a few names from these fields before deferring to the base exception.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;

public class SwiftException extends TransformException {

	public static final String SUB_FIELD_NAME = "subfield";
	public static final String FIELD_NAME = "field";
	public static final String SEQUENCE_NAME = "sequence";
	public static final String QUALIFIER_NAME = "qualifier";

	String fieldTag;
	String formatOption;
	String sequenceName;

	public SwiftException( String message ) {
		super( message );
	}

	public SwiftException( String message, String messageKey ) {
		super( message );
		super.setErrorCode(messageKey);
	}

	/**
	 * Keeps the cause in its own field, which getException reads back, and sets the message key as
	 * the error code.
	 */
	public SwiftException ( String message, String messageKey, Throwable ex ) {
		super( message, messageKey );
		this.ex = ex;
		super.setErrorCode( messageKey );
	}

	public Throwable getException () {
		return ex;
	}

	private Throwable ex;

    public String getSubfieldName() {
        return subfieldName;
    }

    public void setSubfieldName(String subfieldName) {
        this.subfieldName = subfieldName;
        setContextProperty(SUB_FIELD_NAME, subfieldName);
    }

    public String getSequenceName() {
        return sequenceName;
    }

    public void setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
        setContextProperty(SEQUENCE_NAME, sequenceName);
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
        setContextProperty(QUALIFIER_NAME, qualifier);
    }

    public void setFieldTag( String fieldTag ) {
		this.fieldTag = fieldTag;
        setContextProperty(FIELD_NAME, fieldTag);
	}

	/**
	 * Converts a numeric tag to text with Parsing.toString and then takes the same path as the
	 * string overload, so the context property is set as well.
	 */
	public void setFieldTag( int fieldTag ) {
		this.setFieldTag( Parsing.toString( fieldTag ) );
	}

	public String getFieldTag() {
		return fieldTag;
	}

	public void setFormatOption( char formatOption ) {
		setFormatOption( formatOption == -1? null : formatOption + "" );
	}

	public void setFormatOption( String formatOption ) {
		this.formatOption = formatOption;
        setContextProperty(FIELD_NAME, fieldTag);
	}

	public String getFormatOption() {
		return formatOption;
	}

    /**
     * Sequence and qualifier are looked up under the same names the setters publish, while the tag
     * and subfield are matched here under "fieldTag" and "subfieldName". Any other name goes to
     * the base class.
     */
    @Override
    public Object getContextProperty(String name) {
        if(name.equals(SEQUENCE_NAME)) {
            return sequenceName;
        } else if(name.equals("fieldTag")) {
            return fieldTag;
        } else if(name.equals("subfieldName")) {
            return subfieldName;
        } else if(name.equals(QUALIFIER_NAME)) {
            return qualifier;
        }
        return super.getContextProperty(name);
    }

    private String subfieldName;
    String qualifier = null;
}
