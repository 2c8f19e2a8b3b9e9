/*
 * Loads and caches ResourceBundles per locale and package, and builds localized messages, error
 * codes and exceptions from them. The bundle is "<package>.message", taken from the given class's
 * package and class loader, and a message id maps to the keys "<id>.message", "<id>.code" and
 * "<id>.type". createFormatted combines the message and code into an exception created
 * reflectively, tags it with the id as "Internal-Code", and attaches a LocaleResourceReference
 * back to this manager.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class LocaleResourceManager {

    /**
     * Map<Locale, Map<baseName, ResourceBundle>>
     * 
     */
    private Map<Locale, Map<String, ResourceBundle>> resourceBundles
            = new ConcurrentHashMap<Locale, Map<String, ResourceBundle>>();

    private String getPackageName(Class cls) {
        String className = cls.getName();
        return getPackageName(className);
    }

    private String getPackageName(String className) {
        // Keeps everything before the last dot, for example "a.b.Outer$Inner" becomes "a.b". A
        // class with no dot in its name makes lastIndexOf return -1, and substring then throws.
        return className.substring(0, className.lastIndexOf('.'));
    }

    public ResourceBundle getResourceBundle(Class cls) {
        return getResourceBundle(cls, Locale.getDefault());
    }

    public ResourceBundle getResourceBundle(Class cls, Locale locale) {
        String packageName = getPackageName(cls);
        return getResourceBundle(packageName, cls.getClassLoader(), locale);
    }

    public ResourceBundle getResourceBundle(String packageName, ClassLoader loader) {
        return getResourceBundle(packageName, loader, Locale.getDefault());
    }

    public ResourceBundle getResourceBundle(String packageName, ClassLoader loader, Locale locale) {
        Map<String, ResourceBundle> resourceBundleMap = resourceBundles.get(locale);
        if (resourceBundleMap == null) {
            resourceBundleMap = new ConcurrentHashMap<String, ResourceBundle>();
            resourceBundles.put(locale, resourceBundleMap);
        }

        // The cache is keyed by package only, so once a bundle is cached a later call with a
        // different class loader gets that same bundle.
        ResourceBundle rsrc = resourceBundleMap.get(packageName);
        if (rsrc == null) {
            // getBundle throws MissingResourceException when no bundle is found, and in that case
            // nothing is cached.
            rsrc =
                    ResourceBundle.getBundle(packageName + ".message", locale, loader);

            resourceBundleMap.put(packageName, rsrc);
        }
        return rsrc;
    }

    public String getFormattedMessage(Class cls, String messageId, Object args[]) {
        return getFormattedMessage(cls, messageId, args, Locale.getDefault());
    }

    public String getFormattedMessage(Class cls, String messageId, Object args[], Locale locale) {
        String messageTemplate = getMessage(cls, messageId, locale);
        String message = "Unknown Error";//Default Message
        if (messageTemplate != null) {
            // Fills placeholders from args, for example the template "Bad value {0}" with args
            // ["x"] gives "Bad value x".
            message = MessageFormat.format(messageTemplate, args);
        }
        return message;
    }

    public String getMessage(Class cls, String messageId) {
        return getMessage(cls, messageId, Locale.getDefault());
    }

    public String getMessage(Class cls, String messageId, Locale locale) {
        ResourceBundle rsrc = getResourceBundle(cls, locale);
        return rsrc.getString(messageId + ".message");
    }

    public String getErrorCode(Class cls, String messageId) {
        return getErrorCode(cls, messageId, Locale.getDefault());
    }

    public String getErrorCode(Class cls, String messageId, Locale locale) {
        ResourceBundle rsrc = getResourceBundle(cls, locale);
        return rsrc.getString(messageId + ".code");
    }

    public String getErrorClassification(Class cls, String messageId) {
        return getErrorClassification(cls, messageId, Locale.getDefault());
    }

    public String getErrorClassification(Class cls, String messageId, Locale locale) {
        try {
            ResourceBundle rsrc = getResourceBundle(cls, locale);
            // Unlike the message and code lookups, a missing type key returns null instead of
            // throwing.
            return rsrc.getString(messageId + ".type");
        } catch (MissingResourceException e){
            return null;
        }
    }

    public TransformNestableException createFormatted(Class locationClass, Class exceptionClass,
                    String messageId, Object[] args) {
        return createFormatted(locationClass, exceptionClass, messageId, args, Locale.getDefault());
    }

    public TransformNestableException createFormatted(Class locationClass, Class exceptionClass,
                    String messageId, Object[] args, Locale locale) {
        String message = getFormattedMessage(locationClass, messageId, args, locale);
        String errorCode = getErrorCode(locationClass, messageId, locale);

        TransformNestableException e = create(exceptionClass, message, errorCode);
        e.setContextProperty("Internal-Code", messageId);
        e.setSystemRef(new LocaleResourceReference(this, locationClass, args));
        return e;
    }

    /**
     * Requires a public constructor that takes a single String. If there is none, it logs and
     * returns a bare TransformException with no message or code. Other reflection failures fall
     * back to a TransformException that carries the message and code and has the cause as detail.
     */
    public TransformNestableException create(Class exceptionClass, String message, String errorCode) {
        Constructor cons = null;
        TransformNestableException e;
        try {
            cons = exceptionClass.getConstructor(new Class[]{String.class});
        } catch (NoSuchMethodException noSuchMethodException) {
            LogFactory.log.unexpectedError(noSuchMethodException);
            return new TransformException();
        }
        try {
            e = (TransformNestableException) cons.newInstance(new Object[]{message});
            e.setErrorCode(errorCode);
        } catch (InstantiationException ex) {
            LogFactory.log.unexpectedError(ex);
            return createTransformException0(message, errorCode, ex);
        } catch (IllegalAccessException ex) {
            LogFactory.log.unexpectedError(ex);
            return createTransformException0(message, errorCode, ex);
        } catch (InvocationTargetException ex) {
            Throwable targetException = ex.getTargetException();
            // An Error thrown by the constructor is rethrown unchanged instead of being turned
            // into a fallback exception.
            if (targetException instanceof Error) {
                throw (Error) targetException;
            }
            LogFactory.log.unexpectedError(targetException);
            return createTransformException0(message, errorCode, (Exception) targetException);
        }

        return e;
    }

    private TransformNestableException createTransformException0(String message, String errorCode, Exception e){
        LogFactory.log.unexpectedError(e);
        TransformException ex = new TransformException(message, errorCode);
        ex.setDetail(e);
        return ex;
    }
}
