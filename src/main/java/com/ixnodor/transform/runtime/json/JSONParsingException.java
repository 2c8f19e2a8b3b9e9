/*
 * Exception type for JSON reading errors, built from an ExceptionObject, a cause, a message, or a
 * message id such as "JSON100" that the base factory formats with parameters.
 */
package com.ixnodor.transform.runtime.json;

import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.TransformException;

public class JSONParsingException extends TransformException {
	public JSONParsingException(ExceptionObject exObj) {
		super(exObj);
	}
	
	/**
	 * Takes the cause's message as its own message.
	 */
	public JSONParsingException(Throwable exception) {
		super(exception.getMessage(), exception);
	}

    @Deprecated
    public JSONParsingException(String message) {
		super(message);
	}

	public JSONParsingException(String msg_, Exception exception_) {
		super(msg_, exception_);
	}

    /**
     * The cast succeeds only if the base factory returns an instance of the class passed in.
     */
    public static JSONParsingException createFormatted(String messageId, Object... params) {
        return (JSONParsingException) createFormatted(JSONParsingException.class, messageId, params);
    }

    /**
     * Create Formatted Message
     *
     * @param messageId Message ID
     * @param param Param
     * @return A formatted TransformException
     */
    public static JSONParsingException createFormatted(String messageId, String param) {
        // Calls with one String argument bind here, not to the varargs form, since Java prefers
        // the fixed-arity match.
        return (JSONParsingException) createFormatted(JSONParsingException.class, messageId, param);
    }

    /**
     * Create Formatted Message
     *
     * @param messageId Message ID
     * @return A formatted TransformException
     */
    public static JSONParsingException createFormatted(String messageId) {
        return (JSONParsingException) createFormatted(JSONParsingException.class, messageId);
    }

}
