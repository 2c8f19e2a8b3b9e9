package com.ixnodor.transform.runtime.swift;

/**
 * A helper class for a field content where the value is presented as a sub-string
 * of the input.
 */
public abstract class FieldContent extends SwiftFileContent
{

	public FieldContent(SwiftInput swiftInput, int startIndex, int endIndex) 
	{
		super(swiftInput, startIndex, endIndex);
	}
	
	@Override
	public abstract int getContentStartOffset();
	
	@Override
	public abstract int getContentEndOffset();
	
	/**
	 * Return the tag name (without the option letter).
	 */
	public abstract String getFieldTag();
	
	/**
	 * This returns null unless a subclass overrides it.
	 */
	public String getOptionStr()
	{
		return null;
	}

}
