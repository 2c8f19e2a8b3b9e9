/*
 * Static helpers that build localized messages and exceptions through one shared
 * LocaleResourceManager. Plain message and error-code lookups use the class the caller passes in.
 * Every create method instead looks the message up against ClientResource.class, wraps the
 * formatted text in the requested exception type, and returns it rather than throwing it, so the
 * caller writes the throw. Overloads with fewer arguments build an empty, one-element or
 * two-element array and hand it to the Object[] form.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.LocaleResourceManager;
import com.ixnodor.transform.runtime.TransformCommunicationException;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.util.ResourceBundle;

/**
 * A convenience class to access resource bundles.
 * 
 */
public class ClientResource {

    /**
     * Shared by every method here; it is package-private and not final, so code in this package
     * can replace it, and all later calls then use the new manager.
     */
    static LocaleResourceManager resourceManager = new LocaleResourceManager();

    /**
     * Passes straight through to the shared manager, which offers lookup by class and lookup by
     * package name plus class loader.
     */
    static ResourceBundle getResourceBundle(Class cls) {
        return resourceManager.getResourceBundle(cls);
    }

    static ResourceBundle getResourceBundle(String packageName, ClassLoader loader) {
        return resourceManager.getResourceBundle(packageName, loader);
    }

    /**
     * @return the message identified by the messageID.
     */
    public static String getMessage(Class cls, String messageID) {
        return resourceManager.getMessage(cls, messageID);
    }

    /**
     * @return the error code of the message identified by the messageID.
     */
    public static String getErrorCode(Class cls, String messageID) {
        return resourceManager.getErrorCode(cls, messageID);
    }

    /**
     * Formats the message identified by the messageID with the given arguments and returns it.
     */
    static String getFormattedMessage(Class cls, String messageID, Object[] args) {
        // Formatting is done by the manager; the callers below pass an empty array, never null,
        // when there are no arguments.
        return resourceManager.getFormattedMessage(cls, messageID, args);
    }

    public static IllegalArgumentException createIllegalArgumentExceptionFormatted(String messageID) {
        return createIllegalArgumentExceptionFormatted(messageID, new Object[0]);
    }

    public static IllegalArgumentException createIllegalArgumentExceptionFormatted(String messageID, Object[] args) {
        // The message is resolved against ClientResource itself, not the caller's class, so the
        // messageID is looked up relative to ClientResource whichever class calls this.
        String message = getFormattedMessage(ClientResource.class, messageID, args);
        return new IllegalArgumentException(message);
    }

    /**
     * arg1 and arg2 become args[0] and args[1], in that order.
     */
    public static Exception createExceptionFormatted(String messageID, String arg1, String arg2) {
        return createExceptionFormatted(messageID, new Object[] { arg1, arg2 });
    }

    public static Exception createExceptionFormatted(String messageID, Object[] args) {
        String message = getFormattedMessage(ClientResource.class, messageID, args);
        return new Exception(message);
    }

    /**
     * Gives the same result as the Object[] overload below, but builds the empty argument array
     * here instead of delegating.
     */
    public static TransformCommunicationException createTransformCommunicationExceptionFormatted(String messageID) {
        String message = getFormattedMessage(ClientResource.class, messageID, new Object[0]);
        return new TransformCommunicationException(message);
    }

    public static TransformCommunicationException createTransformCommunicationExceptionFormatted(String messageID, Object[] args) {
        String message = getFormattedMessage(ClientResource.class, messageID, args);
        return new TransformCommunicationException(message);
    }

    public static IOException createIOExceptionFormatted(String messageID) {
        return createIOExceptionFormatted(messageID, new Object[0]);
    }

    public static IOException createIOExceptionFormatted(String messageID, String arg1) {
        return createIOExceptionFormatted(messageID, new Object[] { arg1 });
    }

    public static IOException createIOExceptionFormatted(String messageID, Object[] args) {
        String message = getFormattedMessage(ClientResource.class, messageID, args);
        return new IOException(message);
    }

    public static NullPointerException createNullPointerExceptionFormatted(String messageID) {
        return createNullPointerExceptionFormatted(messageID, new Object[0]);
    }

    public static NullPointerException createNullPointerExceptionFormatted(String messageID, Object[] args) {
        String message = getFormattedMessage(ClientResource.class, messageID, args);
        return new NullPointerException(message);
    }

    /**
     * exceptionClass chooses the type the manager creates, but the result is cast to
     * TransformException.
     */
    public static TransformException createFormatted(Class exceptionClass, String messageID) {
        return createFormatted(exceptionClass, messageID, new Object[0]);
    }

    public static TransformException createFormatted(Class exceptionClass, String messageID, String arg) {
        return createFormatted(exceptionClass, messageID, new Object[] { arg });
    }

    public static TransformException createFormatted(Class exceptionClass, String messageID, Object[] args) {
        // Casting through Object lets this compile whatever type the manager's createFormatted
        // declares; a ClassCastException is raised here if the returned object is not a
        // TransformException.
        return (TransformException) (Object) resourceManager.createFormatted(ClientResource.class, exceptionClass, messageID, args);
    }
}
