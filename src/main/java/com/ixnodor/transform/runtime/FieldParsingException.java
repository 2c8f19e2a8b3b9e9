package com.ixnodor.transform.runtime;

/**
 * Indicates an error while converting a string value to a specific data type.
 * 
 * <p>For example,
 * 
 * <pre>
 * throw new FieldParsingException("String value cannot be parsed to Float");
 * </pre>
 * </p>
 * @see Converter 
 */
public class FieldParsingException extends FieldValueException
{
	public FieldParsingException() {
		super();
	}
	public FieldParsingException(String message) {
		super(message);
	}
	/**
	 * Keeps the data object, field index and offending value for error reporting.
	 */
	public FieldParsingException(String message, DataObject obj, int index, Object fieldValue) {
		super(message, obj, index, fieldValue);
	}
	
	/**
	 * The field name is recorded as the field id of the error.
	 */
	public FieldParsingException(String message, String fieldName) {
		super(message);
		setFieldID(fieldName);
	}
	
	/**
	 * Convenience method to format the exception object with a message-id and return it.
	 * @param messageId Exception code to be used as message-id to format the exception message
	 * @return FieldParsingException object
	 * @see #createFormatted(String, Object[])
	 */
	public static FieldParsingException createFieldParsingExceptionFormatted(String messageId) {
		return (FieldParsingException) createFormatted(FieldParsingException.class, messageId);
	}

	/**
	 * Convenience method to format the exception object with a message-id and return it.
	 * @param messageId Exception code to be used as message-id to format the exception message
	 * @return FieldParsingException object
	 * @see #createFormatted(String, Object[])
	 */
	public static FieldParsingException createFieldParsingExceptionFormatted(String messageId, String arg) {
		return (FieldParsingException) createFormatted(FieldParsingException.class, messageId, arg);
	}

	/**
	 * Convenience method to format the exception object with a message-id and return it.
	 * @param messageId Exception code to be used as message-id to format the exception message
	 * @return FieldParsingException object
	 * @see #createFormatted(String, Object[])
	 */
	public static FieldParsingException createFieldParsingExceptionFormatted(String messageId, String arg1, String arg2) {
		// The two arguments are passed as one array, in order, to fill the message placeholders.
		return (FieldParsingException) createFormatted(FieldParsingException.class, messageId, new String[] {arg1, arg2});
	}

	/**
	 * Convenience method to format the exception object with a message-id and return it.
	 * @param messageId Exception code to be used as message-id to format the exception message
	 * @param args List of arguments to be included in the message
	 * @return FieldParsingException object
	 */
	public static FieldParsingException createFieldParsingExceptionFormatted(String messageId, Object[] args) {
		// The cast holds only if createFormatted builds an instance of the class passed.
		return (FieldParsingException) createFormatted(FieldParsingException.class, messageId, args);
	}

	/**
	 * The value is kept in its string form. A null value leaves the field value unset rather than
	 * storing "null".
	 */
	public static FieldParsingException createFieldParsingExceptionFormattedWithValue(String messageId, Object[] args, Object value) {
		FieldParsingException exc = (FieldParsingException) createFormatted(FieldParsingException.class, messageId, args);
		if ( value != null )
			exc.setFieldValue( value.toString() );
		return exc;
	}

}
