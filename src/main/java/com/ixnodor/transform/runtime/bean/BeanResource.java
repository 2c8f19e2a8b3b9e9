/*
 * Turns message keys into localized exceptions. Each factory method resolves this class, which is
 * cached in beanResourceClass after the first Class.forName. It passes that class, the key and the
 * arguments to getFormattedMessage. That method finds the bundle for the class's package through
 * getResourceBundle, reads key + ".message" and fills it with MessageFormat, and the text becomes
 * the exception message. createFormatted also reads key + ".code" and tags the TransformException
 * with the key. Loaded bundles stay in the static resourceBundles map for the life of the class.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.StandardRuntimeResource;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * Builds localized exceptions from a message bundle. A key such as "SRT701" is read as
 * "SRT701.message" (and, for TransformException, also "SRT701.code") from the bundle named after
 * this class's package plus ".message", that is com.ixnodor.transform.runtime.bean.message.
 */
public class BeanResource {
    public static IllegalArgumentException createIllegalArgumentExceptionFormatted(String key) {
        return createIllegalArgumentExceptionFormatted(key, new Object[0]);
    }

    /**
     * The assignment inside the conditional loads the class once, and later calls reuse the stored
     * Class; every formatting method below repeats this pattern.
     */
    public static IllegalArgumentException createIllegalArgumentExceptionFormatted(String key, Object[] args) {
        String fmtMsg = getFormattedMessage(beanResourceClass != null ? beanResourceClass
                : (beanResourceClass = getClass("com.ixnodor.transform.runtime.bean.BeanResource")), key, args);
        return new IllegalArgumentException(fmtMsg);
    }

    public static javax.jms.JMSException createJMSExceptionFormatted(String key) {
        return createJMSExceptionFormatted(key, new Object[0]);
    }

    public static javax.jms.JMSException createJMSExceptionFormatted(String key, Object[] args) {
        String fmtMsg = getFormattedMessage(beanResourceClass != null ? beanResourceClass
                : (beanResourceClass = getClass("com.ixnodor.transform.runtime.bean.BeanResource")), key, args);
        return new JMSException(fmtMsg);
    }

    public static javax.ejb.EJBException createEJBExceptionFormatted(String key, Throwable detail) {
        return BeanResource.createEJBExceptionFormatted(key, new Object[0], detail);
    }

    public static javax.ejb.EJBException createEJBExceptionFormatted(String key) {
        return BeanResource.createEJBExceptionFormatted(key, new Object[0], null);
    }

    public static javax.ejb.EJBException createEJBExceptionFormatted(String key, String arg0) {
        // The single string argument fills {0} in the message pattern.
        return BeanResource.createEJBExceptionFormatted(key, new Object[] { arg0 }, null);
    }

    public static javax.ejb.EJBException createEJBExceptionFormatted(String key, Object[] args, Throwable detail) {
        String fmtMsg = getFormattedMessage(beanResourceClass != null ? beanResourceClass
                : (beanResourceClass = getClass("com.ixnodor.transform.runtime.bean.BeanResource")), key, args);
        return new EJBException(fmtMsg);
    }

    public static javax.naming.NamingException createNamingExceptionFormatted(String key) {
        return createNamingExceptionFormatted(key, new Object[0]);
    }

    public static javax.naming.NamingException createNamingExceptionFormatted(String key, String arg0) {
        return createNamingExceptionFormatted(key, new Object[] { arg0 });
    }

    public static javax.naming.NamingException createNamingExceptionFormatted(String key, String arg0, String arg1) {
        return createNamingExceptionFormatted(key, new Object[] { arg0, arg1 });
    }

    public static javax.naming.NamingException createNamingExceptionFormatted(String key, Object[] args) {
        String fmtMsg = getFormattedMessage(beanResourceClass != null ? beanResourceClass
                : (beanResourceClass = getClass("com.ixnodor.transform.runtime.bean.BeanResource")), key, args);
        return new NamingException(fmtMsg);
    }

    public static java.rmi.RemoteException createRemoteExceptionFormatted(String key) {
        return createRemoteExceptionFormatted(key, new Object[0]);
    }

    public static java.rmi.RemoteException createRemoteExceptionFormatted(String key, String arg0) {
        return createRemoteExceptionFormatted(key, new Object[] { arg0 });
    }

    public static java.rmi.RemoteException createRemoteExceptionFormatted(String key, Throwable detail, String arg0) {
        return createRemoteExceptionFormatted(key, detail, new Object[] { arg0 });
    }

    /**
     * The detail throwable goes to the RemoteException constructor, so it is kept as the
     * exception's detail and RemoteException.getMessage appends its text as the nested exception.
     */
    public static java.rmi.RemoteException createRemoteExceptionFormatted(String key, Throwable detail, Object[] args) {
        String fmtMsg = getFormattedMessage(beanResourceClass != null ? beanResourceClass
                : (beanResourceClass = getClass("com.ixnodor.transform.runtime.bean.BeanResource")), key, args);
        return new RemoteException(fmtMsg, detail);
    }

    public static java.rmi.RemoteException createRemoteExceptionFormatted(String key, Object[] args) {
        String fmtMsg = getFormattedMessage(beanResourceClass != null ? beanResourceClass
                : (beanResourceClass = getClass("com.ixnodor.transform.runtime.bean.BeanResource")), key, args);
        return new RemoteException(fmtMsg);
    }

    static {
        resourceBundles = new HashMap();
    }

    /**
     * Bundles are cached by package name only, not by class loader or locale, so the loader and
     * default locale of the first lookup for a package decide what is returned afterward.
     */
    static Map resourceBundles;

    static Class beanResourceClass;
    /**
     * Set lazily by createFormatted, the same way as beanResourceClass, so Class.forName runs once
     * per class.
     */
    static Class transformExceptionClass;

    // Loads a class by name, turning a missing class into NoClassDefFoundError.
    static Class getClass(String className) {
        try {
            // Class.forName here resolves through the class loader that loaded this class.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static ResourceBundle getResourceBundle(Class cls) {
        String packageName = getPackageName(cls);
        ClassLoader classLoader = cls.getClassLoader();
        return getResourceBundle(packageName, classLoader);
    }

    static ResourceBundle getResourceBundle(String packageName, ClassLoader classLoader) {
        ResourceBundle resBundle = (ResourceBundle) resourceBundles.get(packageName);
        if (resBundle == null) {
            // For example, package com.ixnodor.transform.runtime.bean gives bundle
            // com.ixnodor.transform.runtime.bean.message. It is loaded for the default locale at
            // first use, and later changes to the default locale do not reload it.
            String bundleName = packageName + ".message";
            resBundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), classLoader);
            resourceBundles.put(packageName, resBundle);
        }
        return resBundle;
    }

    public static java.lang.String getMessage(Class cls, String key) {
        ResourceBundle resBundle = getResourceBundle(cls);
        // ResourceBundle.getString throws MissingResourceException when the entry is absent, so an
        // unknown key surfaces as that runtime exception; for key SRT702 the entry read is
        // SRT702.message.
        return resBundle.getString(key + ".message");
    }

    public static java.lang.String getErrorCode(Class cls, String key) {
        ResourceBundle resBundle = getResourceBundle(cls);
        // Same lookup as getMessage with the ".code" suffix, so a missing code entry also throws
        // MissingResourceException.
        return resBundle.getString(key + ".code");
    }

    static java.lang.String getFormattedMessage(Class cls, String key, Object[] args) {
        String msgFormat = getMessage(cls, key);
        String msg;
        if (msgFormat != null) {
            // MessageFormat replaces {0}, {1} and so on with args by index: the pattern "Factory
            // {0} failed" with args {"mail/Out"} gives "Factory mail/Out failed". A placeholder
            // with no matching argument stays in the text as written, and a single quote in the
            // pattern starts quoted text, so literal apostrophes in the bundle must be doubled.
            msg = MessageFormat.format(msgFormat, args);
        } else {
            msg = "Unknown Error";
        }
        return msg;
    }

    /**
     * DeviceFactoryCache and the protocol classes call these, usually with the device factory name
     * as the only argument.
     */
    public static TransformException createFormatted(String internalCode) {
        return createFormatted(internalCode, new Object[0]);
    }

    public static TransformException createFormatted(String internalCode, String arg0) {
        return createFormatted(internalCode, new Object[] { arg0 });
    }

    public static TransformException createFormatted(String internalCode, Object[] args) {
        Class thisClass = (beanResourceClass != null) ? beanResourceClass
                : (beanResourceClass = getClass("com.ixnodor.transform.runtime.bean.BeanResource"));
        // The message is formatted before the code is read, so a key that has a message but no
        // code still fails in getErrorCode with MissingResourceException.
        String formattedMessage = getFormattedMessage(thisClass, internalCode, args);
        thisClass = (beanResourceClass != null) ? beanResourceClass
                : (beanResourceClass = getClass("com.ixnodor.transform.runtime.bean.BeanResource"));
        String errCode = getErrorCode(thisClass, internalCode);
        Class transClass = (transformExceptionClass != null) ? transformExceptionClass
                : (transformExceptionClass = getClass("com.ixnodor.transform.runtime.TransformException"));
        // StandardRuntimeResource.create receives the TransformException class with the message
        // and code, and its result is cast, so it must return a TransformException.
        TransformException tex = (TransformException) StandardRuntimeResource.create(transClass, formattedMessage,
                errCode);
        // Stores the bundle key, for example "SRT701", on the exception so handlers can tell which
        // message produced it.
        tex.setContextProperty("Internal-Code", internalCode);
        return tex;
    }

    private static String getPackageName(Class cls) {
        String className = cls.getName();
        return getPackageName(className);
    }

    private static String getPackageName(String className) {
        int lastDot = className.lastIndexOf('.');
        // Keeps everything before the last dot, so com.ixnodor.transform.runtime.bean.BeanResource
        // gives com.ixnodor.transform.runtime.bean. A name without a dot gives lastDot -1, and
        // substring then throws StringIndexOutOfBoundsException.
        String pkg = className.substring(0, lastDot);
        return pkg;
    }
}
