package com.ixnodor.transform.runtime.external;

/**
 * <p>The UnrecognizedMessageException exception as the name suggests thrown when a message was not recognized
 * by the command processor.
 * 
 *
 * @TPlus.CanonicalClassName 
 */
public class UnrecognizedMessageException extends UnhandledMessageException {
 
	/**
	 * This is a separate cache from the parent's field, so each class formats with its own Class.
	 */
	static Class selfClass;
	
	public UnrecognizedMessageException( String message){
		super(message);
	}
	
	/**
	 * Format and create the exception with given id and parameters.
	 */
	public static UnrecognizedMessageException createUnrecognizedMessageExceptionFormatted( String messageId){
		return createUnrecognizedMessageExceptionFormatted( messageId, new Object[]{});
	}

	/**
	 * Format and create the exception with given id and parameters.
	 */
	public static UnrecognizedMessageException creatUnrecognizedMessageExceptionFormatted( String messageId, String arg){
		// Wraps the single argument in a one-element array.
		return createUnrecognizedMessageExceptionFormatted( messageId, new Object[]{ arg });
	}

	/**
	 * Format and create the exception with given id and parameters.
	 */
	public static UnrecognizedMessageException createUnrecognizedMessageExceptionFormatted( String messageId, Object[] args){
		Class cls = selfClass;
		if (cls == null) {
			// A missing class becomes NoClassDefFoundError instead of a checked exception.
			try { cls = Class.forName("com.ixnodor.transform.runtime.external.UnrecognizedMessageException"); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError( e.getMessage());}
		    selfClass = cls;
		}
		// ClientResource builds the exception from messageId and args, and the result is cast to
		// this subtype.
		return (UnrecognizedMessageException)ClientResource.createFormatted(cls,  messageId, args);
	}
}
