package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.TransformException;

/**
 * <p>The UnhandledMessageException exception as the name suggests thrown when a message was not handled
 * by the command processor.
 * <p>This is the base class for {@link com.ixnodor.transform.runtime.external.UnrecognizedMessageException}.
 * 
 *
 * @TPlus.CanonicalClassName 
 */
public class UnhandledMessageException extends TransformException{
 
	/**
	 * Lazily cached Class for createFormatted. Concurrent first calls may each run the lookup; all
	 * store the same Class.
	 */
	static Class selfClass;
	
	public UnhandledMessageException( String message){
		super(message);
	}
	
	/**
	 * Format and create the exception with given id and parameters.
	 */
	public static UnhandledMessageException createUnhandledMessageExceptionFormatted( String messageId){
		// No arguments are passed as an empty array.
		return createUnhandledMessageExceptionFormatted( messageId, new Object[]{});
	}

	/**
	 * Format and create the exception with given id and parameters.
	 */
	public static UnhandledMessageException createUnhandledMessageExceptionFormatted( String messageId, String arg){
		return createUnhandledMessageExceptionFormatted( messageId, new Object[]{ arg });
	}

	/**
	 * Format and create the exception with given id and parameters.
	 */
	public static UnhandledMessageException createUnhandledMessageExceptionFormatted( String messageId, Object[] args){
		Class cls = selfClass;
		if (cls == null) {
			// A missing class becomes NoClassDefFoundError, so callers see an Error, not a checked
			// exception.
			try { cls = Class.forName("com.ixnodor.transform.runtime.external.UnhandledMessageException"); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError( e.getMessage());}
		    selfClass = cls;
		}
		// ClientResource builds the exception from messageId and args, and the result is cast back
		// to this type.
		return (UnhandledMessageException)ClientResource.createFormatted(cls,  messageId, args);
	}
}
