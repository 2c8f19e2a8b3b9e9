package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.util.EnumObject;

/**
 * LanguageType is the datatype for a particular language. A neutral
 * representation of the data type often required to be used in the
 * generated code for a given language.
 *
 */
public abstract class AbstractLanguageType extends EnumObject implements LanguageType {

    protected AbstractLanguageType(String name) {  super(name); }
    protected AbstractLanguageType(String name, int ordinal) { super(name, ordinal); }

	/**
	 * Builds the String needed to cast the source element to this data type.
	 * @param sourceElement  what ever is to be cast
	 * @return The cast expression, in the form (typeName)sourceElement
	 */
	public String castTo(String sourceElement){
		// For example, a type named int and the source x give "(int)x".
		return new StringBuilder("(").append(getName()).append(")").append(sourceElement).toString();
	}

    public boolean isListType() {
        return false;
    }

    public String getObjectTypeName() {
        // By default the object type name is the type's own name.
        return this.getName();
    }
}
