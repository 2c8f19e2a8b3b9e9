/*
 * Lets unchecked code raise runtime errors with the same contract as checked ones. The message,
 * the error code, the context properties, the system reference and the trace all live in an
 * ExceptionDataObject, and getExceptionObject hands that object out. The cause is kept in the
 * standard Throwable cause, which setDetail sets once. There is never a next exception, so chains
 * end here.
 */
package com.ixnodor.transform.runtime;

import java.util.Map;

/**
 * The unchecked counterpart of TransformException: an error raised where no checked exception
 * may be thrown. Message, code and context are kept in an ExceptionDataObject.
 */
public class TransformRuntimeException extends RuntimeException implements TransformNestableException {

    private static final long serialVersionUID = 1L;

    private final ExceptionDataObject exceptionObject;

    public TransformRuntimeException() {
        // No message and no cause.
        this(null, null);
    }

    public TransformRuntimeException(String message) {
        this(message, null);
    }

    public TransformRuntimeException(String message, Throwable detail) {
        super(message);
        exceptionObject = new ExceptionDataObject(message);
        // The type stays TransformRuntimeException even for a subclass.
        exceptionObject.setType("TransformRuntimeException");
        if (detail != null) {
            setDetail(detail);
        }
    }

    public static TransformRuntimeException createFormatted(String messageId) {
        return createFormatted(messageId, new Object[0]);
    }

    public static TransformRuntimeException createFormatted(String messageId, String arg) {
        return createFormatted(messageId, new Object[] { arg });
    }

    public static TransformRuntimeException createFormatted(String messageId, Object[] args) {
        return (TransformRuntimeException) StandardRuntimeResource.createFormatted(TransformRuntimeException.class, messageId, args);
    }

    /** Sets the cause; a cause that is already set is kept. */
    public void setDetail(Throwable detail) {
        // initCause may be called only once, and the getCause check avoids the
        // IllegalStateException of a second call. The detail != this check avoids the
        // IllegalArgumentException of a self-cause.
        if (getCause() == null && detail != null && detail != this) {
            initCause(detail);
        }
    }

    public Throwable getDetail() {
        return getCause();
    }

    public String getMessage() {
        return exceptionObject.getMessage();
    }

    public String getErrorCode() {
        try {
            // The data object signals an unset code with TransformNullValueException, which is
            // turned into null here.
            return exceptionObject.getErrorCode();
        } catch (TransformNullValueException e) {
            return null; // no code was set
        }
    }

    public void setErrorCode(String errorCode) {
        exceptionObject.setErrorCode(errorCode);
    }

    public TransformNestableException getNextException() {
        // Always null; a cause is kept through setDetail instead.
        return null;
    }

    public Map getExceptionContext() {
        return exceptionObject.getExceptionContext();
    }

    public void setContextProperty(String name, Object value) {
        exceptionObject.setContextProperty(name, value);
    }

    public Object getContextProperty(String name) {
        return exceptionObject.getContextProperty(name);
    }

    public void setSystemRef(Object systemRef) {
        exceptionObject.setSystemRef(systemRef);
    }

    public void addTrace(String entityType, String entity, String subEntity) {
        exceptionObject.addTrace(entityType, entity, subEntity);
    }

    /** The exception as the data object it keeps. */
    public ExceptionObject getExceptionObject() {
        return exceptionObject;
    }

    public String toXMLString() {
        return toXMLString(true, false);
    }

    public String toXMLString(boolean includeDataRecord, boolean includeStackTrace) {
        return TransformExceptionHelper.toXMLString(this, includeDataRecord, includeStackTrace);
    }

    public String toString() {
        // The context message is appended directly after the message text.
        return getClass().getName() + ": " + getMessage() + exceptionObject.getContextMessage();
    }
}
