/*
 * A checked exception for failed database statements that keeps the failing SQL text for
 * reporting.
 */
package com.ixnodor.transform.runtime;

/**
 * Raised when a database statement fails; keeps the statement.
 */
public class TransformSQLException extends TransformException {

    private static final long serialVersionUID = 1L;

    public TransformSQLException(String message) {
        super(message);
    }

    /**
     * Formats the message with the given message id and returns the exception.
     */
    public static TransformSQLException createTransformSQLExceptionFormatted(String messageId) {
        return (TransformSQLException) createFormatted(TransformSQLException.class, messageId);
    }

    public static TransformSQLException createTransformSQLExceptionFormatted(String messageId, String arg) {
        return (TransformSQLException) createFormatted(TransformSQLException.class, messageId, arg);
    }

    /**
     * Not final, because it is set after construction through setStatement.
     */
    private String statement;

    /** The SQL statement that failed; also kept as the "SQL-Statement" context property. */
    public void setStatement(String statement) {
        this.statement = statement;
        // Stored in the context too, so code that reads only the exception context also sees the
        // statement.
        setContextProperty("SQL-Statement", statement);
    }

    public String getStatement() {
        return statement;
    }
}
