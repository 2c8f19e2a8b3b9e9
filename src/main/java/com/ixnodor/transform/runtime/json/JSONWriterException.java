package com.ixnodor.transform.runtime.json;

import com.ixnodor.transform.runtime.TransformException;

/**
 * @tag runtime.impl.json.core
 */
public class JSONWriterException extends TransformException {
	/**
	 * The message is taken from the cause, so the cause must not be null.
	 */
	public JSONWriterException(Throwable exception) {
		super(exception.getMessage(), exception);
	}

    @Deprecated
    public JSONWriterException(String message) {
		super(message);
	}

	public JSONWriterException(String msg_, Exception exception_) {
		super(msg_, exception_);
	}

    @SuppressWarnings({"UnusedDeclaration"})
    public static JSONWriterException createFormatted(String messageId) {
        return (JSONWriterException) createFormatted(JSONWriterException.class, messageId);
    }

    /**
     * Create Formatted Message
     *
     * @param messageId Message ID
     * @param params Params
     * @return A formatted TransformException
     */
    public static JSONWriterException createFormatted(String messageId, Object... params) {
        // The cast holds because the class passed in is JSONWriterException.
        return (JSONWriterException) createFormatted(JSONWriterException.class, messageId, params);
    }

    /**
     * Create Formatted Message
     *
     * @param messageId Message ID
     * @param param Param
     * @return A formatted TransformException
     */
    public static JSONWriterException createFormatted(String messageId, String param) {
        // Chosen over the varargs form when the only argument is a String.
        return (JSONWriterException) createFormatted(JSONWriterException.class, messageId, param);
    }
}
