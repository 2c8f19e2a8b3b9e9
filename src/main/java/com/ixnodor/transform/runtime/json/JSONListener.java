package com.ixnodor.transform.runtime.json;

/**
 * Receives parse events in document order. JSONDataObjectBuilder keeps a stack, so every start
 * must be followed by its matching end.
 */
public interface JSONListener {
	/**
	 * When a field is detected, onElementValue
	 * is called. The value is computed as a String. Later based on the field
	 * datatype the value is parsed.
	 * 
	 * @param name field name
	 * @param value_ field value
	 */
	public void onElementValue(String name, Object value_)
			throws JSONParsingException;

	public void onJSONObjectStart(String name_) throws JSONParsingException;

	public void onJSONObjectEnd(String name_) throws JSONParsingException;

	public void onJSONArrayStart(String name_) throws JSONParsingException;

	public void onJSONArrayEnd(String name_);

	public void validate() throws JSONParsingException;

}
