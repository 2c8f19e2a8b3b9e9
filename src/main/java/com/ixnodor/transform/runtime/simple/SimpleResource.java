/*
 * Turns message ids into localized text and exceptions, handing every lookup to one shared
 * LocaleResourceManager. The exception factories format a message id with arguments against this
 * class's own bundle. They then wrap the text in a CreateException, SimpleServerException or
 * NamingException, or ask the manager for a TransformException of a given class. The shorter
 * overloads only supply an empty or one-element argument array and forward.
 */
package com.ixnodor.transform.runtime.simple;

import com.ixnodor.transform.runtime.LocaleResourceManager;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.factory.CreateException;

import java.util.ResourceBundle;

import javax.naming.NamingException;

public class SimpleResource {

	/**
	 * Shared by all the static methods and created once when the class loads.
	 */
	static LocaleResourceManager resourceManager = new LocaleResourceManager();
	
    /**
     * Gets the resource bundle from the package of the class.
     */
    static ResourceBundle getResourceBundle(Class cls) {
    	return resourceManager.getResourceBundle(cls);
    }
    
    /**
     * Gets the resource bundle from the package.
     */
    static ResourceBundle getResourceBundle(String packageName, ClassLoader cl) {
    	return resourceManager.getResourceBundle(packageName, cl);
    }
    
    public static String getMessage(Class cls, String messageId) {
    	return resourceManager.getMessage(cls, messageId);
    }

    /** Gets the error code.
     * 
     * @param cls the class from which the resource bundle is taken.
     */
    public static String getErrorCode(Class cls, String messageId) {
    	return resourceManager.getErrorCode(cls, messageId);
    }
    
    /**
     * The bundle is chosen by cls here, unlike the factories below, which always pass
     * SimpleResource.class.
     */
    static String getFormattedMessage(Class cls, String messageId, Object []args) {
    	return resourceManager.getFormattedMessage(cls, messageId, args);
    }
    
    public static CreateException createCreateExceptionFormatted(String messageId, Throwable cause) {
    	// Passes an empty argument array rather than null to the formatting overload.
    	return createCreateExceptionFormatted(messageId, new Object[0], cause);
    }

    public static CreateException createCreateExceptionFormatted(String messageId, Object []args, Throwable cause) {
    	String message = getFormattedMessage(SimpleResource.class, messageId, args);
    	return new CreateException(message, cause);
    }

    public static SimpleServerException createSimpleExceptionFormatted(String messageId, Throwable cause) {
    	return createSimpleExceptionFormatted(messageId, new Object[0], cause);
    }

    public static SimpleServerException createSimpleExceptionFormatted(String messageId, Object []args, Throwable cause) {
    	String message = getFormattedMessage(SimpleResource.class, messageId, args);
    	return new SimpleServerException(message, cause);
    }

    public static NamingException createNamingExceptionFormatted(String messageId) {
    	return createNamingExceptionFormatted(messageId, new Object[0]);
    }

    public static NamingException createNamingExceptionFormatted(String messageId, String arg) {
    	// Wraps the single argument, such as a name from LookupContextSimpleImpl, in a one-element
    	// array; lookup(name, typeName) instead passes a String[] straight to the Object[]
    	// overload.
    	return createNamingExceptionFormatted(messageId, new Object[]{arg});
    }
    
    
    public static NamingException createNamingExceptionFormatted(String messageId, Object []args) {
    	String message = getFormattedMessage(SimpleResource.class, messageId, args);
    	// Unlike the CreateException and SimpleServerException factories, no cause is attached
    	// here.
    	return new NamingException(message);
    }
    
    public static com.ixnodor.transform.runtime.TransformException createFormatted(Class exceptionClass, String messageId) {
    	return createFormatted(exceptionClass, messageId, new Object[0]);
    }

    public static com.ixnodor.transform.runtime.TransformException createFormatted(Class exceptionClass, String messageId, String arg) {
    	return createFormatted(exceptionClass, messageId, new Object[]{arg});
    }

    public static com.ixnodor.transform.runtime.TransformException createFormatted(Class exceptionClass, String messageId, Object []args) {
    	// The cast assumes the manager's result is a TransformException; otherwise a
    	// ClassCastException is thrown here.
    	return (com.ixnodor.transform.runtime.TransformException)resourceManager.createFormatted(SimpleResource.class, exceptionClass, messageId, args);
    }
    
    

}
