package com.ixnodor.transform.runtime;

public class FieldNullException extends FieldValueException
{
	/**
	 * obj and index are not kept; the message is null.
	 */
	public FieldNullException(DataObject obj, int index) {
	  this(null, obj, index);
	}

	/**
	 * Constructor with the exception message.
	 * @param message The user specified message.
	 */
	public FieldNullException(String message)
	{
	  super(message);
	}

	/**
	 * Constructor with the exception message.
	 * @param message The user specified message.
	 */
	public FieldNullException(String message, DataObject obj, int index) {
	  // obj and index are ignored. The cast makes null pick the super constructor taking an
	  // Object.
	  super(message, (Object)null);
	}
	
	/**
	 * Convenience method to format the exception object with a message-id and return it.
	 * @param messageId Exception code to be used as message-id to format the exception message
	 * @return FieldNullException object
	 * @see #createFormatted(String, Object[])
	 */
	public static FieldNullException createFieldNullExceptionFormatted(String messageId) {
		// The cast holds only if createFormatted builds an instance of the class passed.
		return (FieldNullException) createFormatted(FieldNullException.class, messageId);
	}

	/**
	 * Convenience method to format the exception object with a message-id and return it.
	 * @param messageId Exception code to be used as message-id to format the exception message
	 * @return FieldNullException object
	 * @see #createFormatted(String, Object[])
	 */
	public static FieldNullException createFieldNullExceptionFormatted(String messageId, String arg) {
		return (FieldNullException) createFormatted(FieldNullException.class,  messageId, arg);
	}

	/**
	 * Convenience method to format the exception object with a message-id and return it.
	 * @param messageId Exception code to be used as message-id to format the exception message
	 * @param args List of arguments to be included in the message
	 * @return FieldNullException object
	 */
	public static FieldNullException createFieldNullExceptionFormatted(String messageId, Object[] args) {
		// args fill the placeholders of the formatted message.
		return (FieldNullException) createFormatted(FieldNullException.class, messageId, args);
	}
}
