/*
 * Static facade over one shared LocaleResourceManager that resolves message text, error codes,
 * error classifications and resource bundles from a class and a message id. It also builds
 * exceptions from the formatted text. The createFormatted overloads fill in defaults and funnel
 * into the four-argument form; when no location class is given, the exception class is used for
 * it. The helpers for standard JDK exceptions always pass StandardRuntimeResource.class as the
 * lookup class, so their message ids must be defined for this class.
 */
package com.ixnodor.transform.runtime;

import java.io.EOFException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.naming.NamingException;

/**
 * A utility class for accessing runtime resources.
 */
public class StandardRuntimeResource {

    /**
     * Shared by every caller in the JVM; every lookup and every exception built here goes through
     * this instance.
     */
    static LocaleResourceManager resourceManager =  new LocaleResourceManager();

    /**
     * Package-private bundle access: by class, or by package name with an explicit class loader.
     */
    static ResourceBundle getResourceBundle(Class cls){
        return resourceManager.getResourceBundle(cls);
    }

    static ResourceBundle getResourceBundle(String packageName, ClassLoader loader){
        return resourceManager.getResourceBundle(packageName, loader);
    }

    public static String getMessage(Class cls, String messageId){
        return resourceManager.getMessage(cls, messageId);
    }

    public static String getErrorCode(Class cls, String messageId){
        return resourceManager.getErrorCode(cls, messageId);
    }

    public static String getErrorClassification(Class cls, String messageId){
        return resourceManager.getErrorClassification(cls, messageId);
    }

    public static String getFormattedMessage(Class cls, String messageId, Object[] args) {
        return resourceManager.getFormattedMessage(cls, messageId, args);
    }

    /**
     * Passes an empty argument array rather than null.
     */
    public static TransformNestableException createFormatted(Class exceptionClass, String messageId){
        return createFormatted(exceptionClass, messageId, new Object[0]);
    }

    /**
     * Wraps the single string in a one-element argument array.
     */
    public static TransformNestableException createFormatted(Class exceptionClass, String messageId, String arg){
        return createFormatted(exceptionClass, messageId, new Object[]{arg});
    }

    /**
     * The exception class also serves as the location class for the message lookup.
     */
    public static TransformNestableException createFormatted(Class exceptionClass, String messageId, Object[] args){
        return createFormatted(exceptionClass, exceptionClass, messageId, args);
    }

    /**
     * Only this overload reaches the manager; the other createFormatted overloads just supply
     * defaults for locationClass and args.
     */
    public static TransformNestableException createFormatted(Class locationClass, Class exceptionClass, String messageId, Object[] args){
        return resourceManager.createFormatted(locationClass, exceptionClass, messageId, args);
    }

    /**
     * Unlike createFormatted, this receives the message and error code directly instead of a
     * message id.
     */
    public static TransformNestableException create(Class exceptionClass, String message, String errorCode){
        return resourceManager.create(exceptionClass, message, errorCode);
    }

    /**
     * Formats the message with an empty argument array before wrapping it in a plain JDK
     * exception.
     */
    public static UnsupportedOperationException createUnsupportedOperationException(String messageId) {
        String message = getFormattedMessage(StandardRuntimeResource.class, messageId, new Object[]{} );
        return new UnsupportedOperationException(message);
    }

    public static SQLException createSQLExceptionFormatted(String messageId) {
        String message = getFormattedMessage(StandardRuntimeResource.class, messageId, new Object[]{} );
        return new SQLException( message );
    }

    public static IllegalArgumentException createIllegalArgumentExceptionFormatted(String messageId, Object[] args) {
        String message = getFormattedMessage(StandardRuntimeResource.class, messageId, args);
        return new IllegalArgumentException(message);
    }

    public static IllegalArgumentException createIllegalArgumentExceptionFormatted(String messageId){
        String message = getFormattedMessage(StandardRuntimeResource.class, messageId, new Object[]{});
        return new IllegalArgumentException(message);
    }

    public static NamingException createNamingExceptionFormatted(String messageId, Object[] args){
        String message = getFormattedMessage(StandardRuntimeResource.class, messageId, args);
        return new NamingException(message);
    }

    public static IOException createIOExceptionFormatted(String messageId, Object[] args){
        String message = getFormattedMessage(StandardRuntimeResource.class, messageId, args);
        return new IOException(message);
    }

    /**
     * Declared as IOException but builds its subclass EOFException, so callers can catch either
     * type.
     */
    public static IOException createEOFExceptionFormatted(String messageId, Object[] args){
        String message = getFormattedMessage(StandardRuntimeResource.class, messageId, args);
        return new EOFException(message);
    }

    /**
     * Prints three sample exceptions that exercise the no-argument overload, the single-string
     * overload and a different exception class.
     */
    public static void cmtmain(String[] args) {

        System.out.println(createFormatted(TransformException.class, "SRT101"));
        System.out.println(createFormatted(TransformException.class, "SRT100", "WrongClass"));
        System.out.println(createFormatted(FieldParsingException.class, "SRT115", "12a"));
    }

}
