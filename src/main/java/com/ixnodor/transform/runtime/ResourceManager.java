/*
 * Looks up localized strings from resource bundles named by an identity prefix, and formats
 * message templates from them. Every getString overload fills in a class loader and locale and
 * ends in the four-argument ClassLoader form. When not given, the loader is the thread's context
 * loader or the class's own, and the locale is the default one.
 */
package com.ixnodor.transform.runtime;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ResourceManager {
	static Map resourceBundles = new HashMap();
	
	public static String getString(String identity, String key){
		return getString(
			getContextClassLoader(),
			identity,
			key,
			Locale.getDefault()); 
	}
	public static String getString(Class cls, String identity, String key){
		return getString(cls.getClassLoader(), identity, key, Locale.getDefault());
	}
	public static String getString(ResourceEntry resourceEntry){
		return getString(resourceEntry, Locale.getDefault());
	}
	public static String getString(ResourceEntry resourceEntry, Locale locale){
		return getString(resourceEntry.getCls(), resourceEntry.getIdentity(), resourceEntry.getKey(), locale);
	}
	public static String getString(Class cls, String identity, String key, Locale locale){
		return getString( cls.getClassLoader(), identity, key, locale );
	}
	public static String getString(
		ClassLoader classLoader,
		String identity, 
		String key,
		Locale locale){
			ResourceBundle bundle = getResourceBundle( identity, classLoader, locale );
			// ResourceBundle.getString throws MissingResourceException when the key is absent
			// rather than returning null.
			return bundle.getString(key);
	}
	private static ResourceBundle getResourceBundle(String identity, ClassLoader classLoader, Locale locale){
		// The map is consulted by identity alone. On a miss the base name is identity plus
		// "resources", so identity app.msg. loads app.msg.resources for the given locale and
		// loader.
		ResourceBundle bundle = (ResourceBundle)resourceBundles.get( identity );
		if (bundle == null) {
			String name = identity + "resources";
			bundle = ResourceBundle.getBundle( name, locale, classLoader );
		}
		return bundle;
	}
	public static String getFormattedMessage(ResourceEntry entry, Object[] args, Locale locale) {
		String messageTemplate = getString( entry, locale );
		// Falls back to this text when the template is null.
		String message = "Unknown Error";
		if( messageTemplate != null ) {
			message = MessageFormat.format( messageTemplate, args );
		}
		return message;
	}		

	private static ClassLoader getContextClassLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Threads without a context loader fall back to this class's own loader.
		if (cl == null) {
			cl = ResourceManager.class.getClassLoader(); 
		}
		return cl;
	}
}
