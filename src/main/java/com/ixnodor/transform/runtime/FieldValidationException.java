/*
 * Reports a validation failure tied to a field name, with an optional error code. The static
 * factories build an instance from a message id through the inherited createFormatted and cast it
 * to this type.
 */
package com.ixnodor.transform.runtime;

public class FieldValidationException extends ValidationException
{
  public FieldValidationException(String message)
  {
    super(message);
  }

  public FieldValidationException(String message, String fieldName) {
      super(message);
      setFieldName(fieldName);
  }
  
  /**
   * The name and code are set after the message, on the base exception.
   */
  public FieldValidationException(String message, String fieldName, String errorCode) {
	  super(message);
	  setFieldName(fieldName);
	  setErrorCode(errorCode);
  }
  
  public static FieldValidationException createFieldValidationExceptionFormatted(String messageId) {
		return (FieldValidationException) createFormatted(FieldValidationException.class, messageId);
	}

	public static FieldValidationException createFieldValidationExceptionFormatted(String messageId, String arg) {
		return (FieldValidationException) createFormatted(FieldValidationException.class, messageId, arg);
	}

	public static FieldValidationException createFieldValidationExceptionFormatted(String messageId, Object[] args) {
		return (FieldValidationException) createFormatted(FieldValidationException.class, messageId, args);
	}

	/**
	 * Same as setFieldName(String).
	 */
	public void setField(String fieldName) {
		// Delegates straight to setFieldName, so the two calls leave the same state.
		setFieldName(fieldName);
	}
}
