/*
 * Reads message text from a resource bundle named after a class's package plus ".message", and
 * wraps formatted messages in JSP exceptions. Bundles are loaded with the default locale on first
 * use and kept in a static map keyed by package name, so later calls never reload them. A message
 * key is the method name given by the caller followed by ".message". The exception factories
 * always look messages up in this class's own package.
 */
package com.ixnodor.transform.runtime.webforms;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class WebFormResource {
    /**
     * Package name mapped to its loaded bundle; filled lazily and shared by all callers.
     */
    static Map resourceBundles = new HashMap();
    
    static ResourceBundle getResourceBundle(Class clazz) {
        return getResourceBundle(getPackageName(clazz), clazz.getClassLoader());
    }
    
    /**
     * On a cache miss, loads "<pkg>.message" through the given loader and caches it under pkg.
     */
    static ResourceBundle getResourceBundle(String pkg, ClassLoader loader) {
        ResourceBundle rb = (ResourceBundle) resourceBundles.get(pkg);
        if (rb == null) {
            rb = ResourceBundle.getBundle(pkg + ".message", Locale.getDefault(), loader);
            resourceBundles.put(pkg, rb);
        }
        return rb;
    }

    /**
     * Looks up the key method + ".message"; for example, method "doStartTag" reads
     * "doStartTag.message".
     */
    public static String getMessage(Class clazz, String method) {
        return getResourceBundle(clazz).getString(method + ".message");
    }

    /**
     * MessageFormat fills the placeholders {0}, {1} and so on from params in order.
     */
    public static String getFormattedMessage(Class clazz, String method, Object[] params) {
        String message = getMessage(clazz, method);
        String ret = "Unknown Error";
        if (message != null)
            ret = MessageFormat.format(message, params);
        return ret;
    }

	public static JspException createJspExceptionFormatted(String method, String param1, String param2) {
	     return createJspExceptionFormatted(method, new Object[] { param1, param2 });	     
	}

	public static JspException createJspExceptionFormatted(String method, String param1) {
	     return createJspExceptionFormatted(method, new Object[] { param1 });	     
	}

	public static JspException createJspExceptionFormatted(String method) {
	     return createJspExceptionFormatted(method, new Object[0]);	     
	}

	/**
	 * Resolved by name on first use and then reused by both exception factories.
	 */
	static Class webFormResourceClass;
	
	/**
	 * The message comes from the bundle in this class's package, formatted with params, and is
	 * returned wrapped in a JspException.
	 */
	public static JspException createJspExceptionFormatted(String method, Object[] params) {
	    Class c = webFormResourceClass;
	    if (c == null) {
	        try {
                c = Class.forName("com.ixnodor.transform.runtime.webforms.WebFormResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            webFormResourceClass = c;
	    }
		String msg = getFormattedMessage(c, method, params);
	    return new JspException(msg);
	}
	
	/**
	 * Same lookup and formatting as createJspExceptionFormatted, but returns a JspTagException.
	 */
	public static JspTagException createJspTagExceptionFormatted(String method, Object[] params) {
	    Class c = webFormResourceClass;
	    if (c == null) {
	        try {
                c = Class.forName("com.ixnodor.transform.runtime.webforms.WebFormResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            webFormResourceClass = c;
	    }
		String msg = getFormattedMessage(c, method, params);
	    return new JspTagException(msg);
	}

	private static String getPackageName(Class c) {
	    return getPackageName(c.getName());
	}
	/**
	 * Keeps everything before the last dot; for example, "com.a.B" gives "com.a".
	 */
	private static String getPackageName(String className) {
	    return className.substring(0, className.lastIndexOf('.'));
	}
}
