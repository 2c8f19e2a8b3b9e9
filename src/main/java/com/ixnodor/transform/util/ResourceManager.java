/*
 * Looks up localized messages in bundles named messages in the packages of an object's class and
 * its superclasses. location's hierarchy is searched before elm's, and the first bundle that holds
 * the code wins.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceManager {
	public static Log log = LogFactory.getLog("com.ixnodor.transform.design");

	public static String getResourceMessage(String code, Object elm, Object location) {
		// location's bundles come first, each listed from subclass to superclass, so the most
		// specific package wins; if no bundle has the code, an error is logged and null returned.
		List bundles = getResouceBundles(location);
		bundles.addAll(getResouceBundles(elm));
		for (Object bundle : bundles) {
			ResourceBundle rsrc = (ResourceBundle) bundle;
			try {
				return rsrc.getString(code);
			} catch (MissingResourceException e) {
				continue;
			}
		}
		log.error("Missing resource " + code + " in " + elm.getClass() + ":" + location.getClass());
		return null;
	}

	static List getResouceBundles(Object location) {
		List bundles = new ArrayList();
		// Collect bundles from caller and its super classes.
		for (Class cls = location.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
			ResourceBundle rsrc = getResouceBundle(cls);
			if (rsrc != null) {
				bundles.add(rsrc);
			}
		}
		return bundles;
	}

	public static ResourceBundle getResouceBundle(Class cls) {
		String packageName = getPackageName(cls);
		try {
			ClassLoader loader = cls.getClassLoader();
			if (loader == null) {
				loader = ResourceManager.class.getClassLoader();
			}
			// For class a.b.C the base name is a.b.messages, loaded for the default locale; a
			// class with no class loader uses this class's loader instead.
			ResourceBundle rsrc = ResourceBundle.getBundle(packageName + ".messages", Locale.getDefault(), loader);
			return rsrc;
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private static String getPackageName(Class cls) {
		String className = cls.getName();
		String packageName = getPackageName(className);
		return packageName;
	}

	private static String getPackageName(String className) {
		String packageName = className.substring(0, className.lastIndexOf('.'));
		return packageName;
	}

}
