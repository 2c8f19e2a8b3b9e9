/*
 * Builds localized messages and exceptions from a per-package resource bundle named message. A
 * lookup goes through getResourceBundle, which loads and caches one bundle per package name, then
 * getString with the message id plus ".message" or ".code", then MessageFormat for the arguments.
 * The create* methods resolve ClientResource's own Class once into the static cachedClass and use
 * its package, so every message comes from this package's bundle. Each one wraps the formatted
 * text in a new exception of its named type, which is returned rather than thrown.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.LocaleResourceManager;
import com.ixnodor.transform.runtime.TransformCommunicationException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformNestableException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.mail.MessagingException;

public class ClientResource {

    /**
     * Cache of loaded bundles keyed by package name alone, so the class loader of the first
     * request for a package decides which bundle is kept.
     */
    static Map resourceBundles = new HashMap();

    static Class cachedClass; // lazily resolved via Class.forName()


    static ResourceBundle getResourceBundle(Class cls) {
        // The class's package picks the bundle, and its class loader finds it.
        String packageName = getPackageName(cls);
        return getResourceBundle(packageName, cls.getClassLoader());
    }

    static ResourceBundle getResourceBundle(String packageName, ClassLoader loader) {
        // The bundle is loaded with the default locale at the first call; a later change of
        // default locale does not replace a cached entry.
        ResourceBundle rsrc = (ResourceBundle)resourceBundles.get(packageName);
        if (rsrc == null) {
            // The base name is the package plus ".message". For ClientResource that is
            // "com.ixnodor.transform.runtime.external.message". A missing bundle throws
            // MissingResourceException.
            rsrc = ResourceBundle.getBundle(packageName + ".message", Locale.getDefault(), loader);
            resourceBundles.put(packageName, rsrc);
        }
        return rsrc;
    }

    public static String getMessage(Class cls, String messageId) {
        ResourceBundle rsrc = getResourceBundle(cls);

        // For messageId "foo" this reads key "foo.message"; ResourceBundle.getString throws
        // MissingResourceException when the key is absent.
        String message = rsrc.getString(messageId + ".message");
        return message;
    }

    public static String getErrorCode(Class cls,
                                      String messageId) {
        ResourceBundle rsrc = getResourceBundle(cls);

        // Reads key messageId + ".code", for example "foo.code", from the same bundle as the
        // message.
        String code = rsrc.getString(messageId + ".code");
        return code;
    }

    static String getFormattedMessage(Class cls,
                                      String messageId,
                                      Object[] args) {
        String messageTemplate = ClientResource.getMessage(cls, messageId);
        // Fallback text used when the template is null.
        String message = "Unknown Error";
        if (messageTemplate != null) {
            // Placeholders {0}, {1} and so on are filled from args in order: template "File {0}
            // not found" with args {"a.xml"} gives "File a.xml not found". A single quote starts a
            // quoted section in MessageFormat, so literal quotes in templates must be doubled.
            message = MessageFormat.format(messageTemplate, args);
        }
        return message;
    }

    //---------------------------------------- create* methods

    public static IllegalArgumentException createIllegalArgumentExceptionFormatted(String messageId) {
        // Passes no arguments, so any placeholder in the template is left in the text as written.
        return ClientResource.createIllegalArgumentExceptionFormatted(messageId,
                                                                      new Object[] {});
    }

    public static IllegalArgumentException createIllegalArgumentExceptionFormatted(String messageId,
                                                                                   Object[] args) {
        // Every create* method repeats this lookup. It resolves ClientResource itself, so the
        // bundle is always this package's, and it throws NoClassDefFoundError if the name cannot
        // be found.
        Class resourceClass = cachedClass;
        if (resourceClass == null) {
            try {
                resourceClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = resourceClass;
        }

        String message = getFormattedMessage(resourceClass,
                                             messageId,
                                             args);
        // The exception is returned, not thrown; the caller writes throw before the call.
        return new IllegalArgumentException(message);
    }

    public static Exception createExceptionFormatted(String messageId,
                                              String arg1,
                                              String arg2) {
        // The two strings become {0} and {1} of the template.
        return ClientResource.createExceptionFormatted(messageId,
                                                new Object[] {arg1, arg2});
    }

    public static Exception createExceptionFormatted(String messageId,
                                              Object[] args) {
        Class resourceClass = cachedClass;
        if (resourceClass == null) {
            try {
                resourceClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = resourceClass;
        }
        String message = getFormattedMessage(resourceClass,
                                             messageId,
                                             args);
        // A plain checked Exception carrying only the message, with no error code.
        return new Exception(message);
    }

    public static
        TransformCommunicationException createTransformCommunicationExceptionFormatted(String messageId) {
            Class resourceClass = cachedClass;
            if (resourceClass == null) {
                try {
                    resourceClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                cachedClass = resourceClass;
            }

            String message = getFormattedMessage(resourceClass,
                                                 messageId,
                                                 new Object[] {});
            // TransformCommunicationException gets only the formatted text; no error code is
            // looked up, unlike in createFormatted.
            return new TransformCommunicationException(message);
        }

    public static
        TransformCommunicationException createTransformCommunicationExceptionFormatted(String messageId,
                                                                                        Object[] args) {
            Class resourceClass = cachedClass;
            if (resourceClass == null) {
                try {
                    resourceClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                cachedClass = resourceClass;
            }
            String message = getFormattedMessage(resourceClass,
                                                 messageId,
                                                 args);
            return new TransformCommunicationException(message);
        }

    public static IOException createIOExceptionFormatted(String messageId) {
        return ClientResource.createIOExceptionFormatted(messageId, new Object[] {});
    }

    public static IOException createIOExceptionFormatted(String messageId, String arg1) {
        // The single string becomes {0} of the template.
        return ClientResource.createIOExceptionFormatted(messageId, new Object[] {arg1});
    }

    public static IOException createIOExceptionFormatted(String messageId,
                                                         Object[] args) {
        Class resourceClass = cachedClass;
        if (resourceClass == null) {
            try {
                resourceClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = resourceClass;
        }

        String message = getFormattedMessage(resourceClass,
                                             messageId,
                                             args);
        return new IOException(message);
    }

    public static MessagingException createMessagingExceptionFormatted(String messageId) {
        return createMessagingExceptionFormatted(messageId, new Object[] {});
    }

    public static MessagingException createMessagingExceptionFormatted(String messageId,
                                                                       Object[] args) {
        Class resourceClass = cachedClass;
        if (resourceClass == null) {
            try {
                resourceClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = resourceClass;
        }
        String message = getFormattedMessage(resourceClass,
                                             messageId,
                                             args);
        // The javax.mail MessagingException is built from the message text alone.
        return new MessagingException(message);
    }

    public static NullPointerException createNullPointerExceptionFormatted(String messageId) {
        return createNullPointerExceptionFormatted(messageId, new Object[] {});
    }

    public static NullPointerException createNullPointerExceptionFormatted(String messageId,
                                                                           Object[] args) {
        Class resourceClass = cachedClass;
        if (resourceClass == null) {
            try {
                resourceClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = resourceClass;
        }
        String message = getFormattedMessage(resourceClass,
                                             messageId,
                                             args);
        // Gives the NullPointerException a readable message taken from the bundle.
        return new NullPointerException(message);
    }

    public static TransformException createFormatted(Class exceptionClass,
                                                     String messageId) {
        return createFormatted(exceptionClass,
                               messageId,
                               new Object[] {});
    }

    public static TransformException createFormatted(Class exceptionClass,
                                                     String messageId,
                                                     String arg) {
        return createFormatted(exceptionClass,
                               messageId,
                               new Object[] {arg});
    }

    public static TransformException createFormatted(Class exceptionClass,
                                                     String messageId,
                                                     Object[] args) {
        // createFormatted looks up both the message and the error code under the same messageId,
        // so the bundle needs both keys, for example "foo.message" and "foo.code".
        Class resourceClass = cachedClass;
        if (resourceClass == null) {
            try {
                resourceClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = resourceClass;
        }
        String message = getFormattedMessage(resourceClass,
                                             messageId,
                                             args);
        // The block above has already set cachedClass, so this reuses the same Class.
        Class errorCodeClass = cachedClass;
        if (errorCodeClass == null) {
            try {
                errorCodeClass = Class.forName("com.ixnodor.transform.runtime.external.ClientResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = errorCodeClass;
        }
        String errorCode  = getErrorCode(errorCodeClass, messageId);
        // LocaleResourceManager builds the exception object of exceptionClass from the text and
        // the code.
        TransformNestableException e = new LocaleResourceManager().create(exceptionClass,
                                                                      message,
                                                                      errorCode);
        // Records the message id under the context key "Internal-Code", next to the bundle's error
        // code.
        e.setContextProperty("Internal-Code", messageId);
        // The cast throws ClassCastException if exceptionClass does not produce a
        // TransformException.
        return (TransformException)e;
    }

    //----------------------------------------- private static methods

    private static String getPackageName(Class cls) {
        String className = cls.getName();
        String packageName = getPackageName(className);
        return packageName;
    }

    private static String getPackageName(String className) {
        // Cuts at the last dot, so "com.ixnodor.transform.runtime.external.ClientResource" gives
        // "com.ixnodor.transform.runtime.external". A name with no dot makes lastIndexOf return
        // -1, and substring then throws StringIndexOutOfBoundsException.
        String packageName =
            className.substring(0, className.lastIndexOf('.'));
        return packageName;
    }
}
