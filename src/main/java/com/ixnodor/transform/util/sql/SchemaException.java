/*
 * A checked exception that carries only a message and keeps no cause, so the cause's details must
 * be folded into that text.
 */
package com.ixnodor.transform.util.sql;

/**
 * Raised when a schema or data-source definition cannot be read or written. The message carries
 * the cause's class name and text, as the readers build it.
 */
public class SchemaException extends Exception
{
    public SchemaException(String message)
    {
        super(message);
    }
}
