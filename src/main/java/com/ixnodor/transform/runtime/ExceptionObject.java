/*
 * Declares an error that is both a data object and a throwable. Setters fill in its type, code,
 * severity and the field it concerns, while a map of named context values collects further detail
 * such as a trace. getContextMessage and printStackTrace read that state back for reporting.
 */
package com.ixnodor.transform.runtime;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Map;

/**
 * One error as a data object: type, message, code, severity, the field it concerns, and a
 * context of named values (trace, phase, field value...).
 */
public interface ExceptionObject extends NormalizedObject, TransformNestableException {

    String getType();

    void setType(String type);

    String getMessage();

    void setMessage(String message);

    String getErrorCode();

    void setErrorCode(String errorCode);

    String getSeverity();

    void setSeverity(String severity);

    boolean getCascadable();

    void setCascadable(boolean cascadable);

    String getFieldName();

    void setFieldName(String fieldName);

    String getFieldID();

    void setFieldID(String fieldID);

    String getFieldValue();

    void setFieldValue(String value);

    String getErrorPhase();

    void setErrorPhase(String phase);

    String getErrorType();

    void setErrorType(String errorType);

    /** The data object the error was found in. */
    DataObject getSource();

    /**
     * These three setters point the error at its place: a field by index in a source object, a
     * whole section, or a whole object, each with the offending value.
     */
    void setErrorField(DataObject source, int fieldIndex, Object fieldValue);

    void setErrorSection(DataObjectSection section, Object value);

    void setErrorObject(DataObject source, Object value);

    /**
     * Tests the error against an exception type given by name rather than by Java class.
     */
    boolean instanceOf(String exceptionType);

    Map getExceptionContext();

    void setContextProperty(String name, Object value);

    Object getContextProperty(String name);

    /** The message followed by the context values. */
    String getContextMessage();

    /** Adds "at entity.subEntity" to the trace kept in the context. */
    void addTrace(String entityType, String entity, String subEntity);

    Object getSystemRef();

    void setSystemRef(Object systemRef);

    void printStackTrace(PrintStream s);

    void printStackTrace(PrintWriter s);
}
