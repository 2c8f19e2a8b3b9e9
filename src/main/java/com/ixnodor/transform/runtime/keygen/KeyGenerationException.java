package com.ixnodor.transform.runtime.keygen;

import com.ixnodor.transform.runtime.StandardRuntimeResource;
import com.ixnodor.transform.runtime.TransformException;

/**
 * <code>KeyGenerationException</code> is thrown when key generation fails.
 */
public class KeyGenerationException extends TransformException 
{
	/**
	 * Creates a new <code>KeyGenerationException</code> with the specified detail message.
	 * @param message The detail message.
	 */
	public KeyGenerationException(String message)
	{
		super(message);
	}

	/**
	 * Creates a new <code>KeyGenerationException</code> with the specified detail message and the base exception.
	 * @param message The detail message.
	 * @param cause The cause.
	 */
	public KeyGenerationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates a <code>KeyGenerationException</code> with a detail message.
	 * @param messageId Message resource Id of the message.
	 * @return Returns KeyGenerationException with a detail message.
	 */
	public static KeyGenerationException createKeyGenerationExceptionFormatted(String messageId) {
		// An empty argument array is used for messages that have no placeholders.
		return createKeyGenerationExceptionFormatted(messageId, new Object[0]);
	}

	/**
	 * Creates a <code>KeyGenerationException</code> with a formatted detail message.
	 * The message is looked up by the messageId and filled with the arguments.
	 * @param messageId Message resource Id of the message.
	 * @param args The arguments to use to fill the message.
	 * @return Returns KeyGenerationException with a formatted detail message.
	 */
	public static KeyGenerationException createKeyGenerationExceptionFormatted(String messageId, Object[] args) {
		// The message text and the error code are both looked up by the same messageId.
		String message = StandardRuntimeResource.getFormattedMessage(StandardRuntimeResource.class, messageId, args);
		KeyGenerationException kge = new KeyGenerationException(message);
		String errorCode = StandardRuntimeResource.getErrorCode(StandardRuntimeResource.class, messageId);
		kge.setErrorCode(errorCode);
		// This keeps the raw messageId on the exception, separate from the error code that was
		// looked up.
		kge.setContextProperty("Internal-Code", messageId);
		return kge;		
	}

}
