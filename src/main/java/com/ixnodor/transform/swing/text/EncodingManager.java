/*
 * Keeps process-wide encoding state in static fields: the current default, seeded from the JVM's
 * file.encoding property, and a most-recently-used list of canonical names. Helpers built on
 * Charset.forName report whether a name is supported and map aliases to canonical names, leaving
 * unknown names as given. The default can be changed through an EncodingListPanel dialog, which
 * also records the choice in the list.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Component;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public class EncodingManager {
	public static final String SYSTEM_DEFAULT_ENCODING = System.getProperty("file.encoding");
	public static String DEFAULT_ENCODING = SYSTEM_DEFAULT_ENCODING;
	/**
	 * Most recent first; the list itself is returned by getMRUEncodings, so callers see and can
	 * change the shared entries.
	 */
	static List MRUEncodings = new ArrayList();
	public static List getMRUEncodings() {
		return MRUEncodings;
	}
	
	public static String getDefaultEncoding() {
		return DEFAULT_ENCODING;
	}
	public static void addMRUEncoding(String encoding) {
		if (encoding != null) {
			encoding = getCanonicalEncoding(encoding);
			// Removing the canonical name before inserting at index 0 keeps one entry per name.
			// For example, using "utf8" after "UTF-8" leaves a single "UTF-8" at the front.
			MRUEncodings.remove(encoding);
			MRUEncodings.add(0, encoding);
		}	
	}
	
	public static void onChangeDefaultEncoding(Component parent) {
		EncodingListPanel panel = new EncodingListPanel(DEFAULT_ENCODING);
		if (panel.showDialog(parent, "Change Default Encoding")) {
			String encoding = panel.getEncoding();
			encoding = getCanonicalEncoding(encoding);
			addMRUEncoding(encoding);
			DEFAULT_ENCODING = encoding;
		}
	}
	public static String getEncodingOrDefault(String encoding) {
		String enc = encoding != null ? encoding : DEFAULT_ENCODING;
		return enc;
	}
	public static boolean encodingExists(String encoding) {
		if (encoding != null) {
			try {
				Charset charset = Charset.forName(encoding);
				if (charset == null) {
					return false;
				}			
				return true;
			} catch (UnsupportedCharsetException e) {
				return false;
			} catch (IllegalCharsetNameException e) {
				return false;
			}
		} else {
			return false;
		}	
	}	
	public static String getCanonicalEncoding(String encoding) {
		if (encoding != null) {
			try {
			    Charset charset = Charset.forName(encoding);
			    if (charset == null) {
			    	return encoding;
			    }
		        return charset.name();
			} catch (UnsupportedCharsetException e) {
				return encoding;
			} catch (IllegalArgumentException e) {
				return encoding;
			}
		}		
		return encoding;
	}
	public static String[] getCharsetNames() {
		SortedMap charSets = Charset.availableCharsets();
		Set charSetNameSet = charSets.keySet();
		String[] charSetsNameArray = (String[])charSetNameSet.toArray(new String[charSetNameSet.size()]);
		return charSetsNameArray;
	}
}
