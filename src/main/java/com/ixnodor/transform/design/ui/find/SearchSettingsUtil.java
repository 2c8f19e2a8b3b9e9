/*
 * Copies search settings between a configuration section and a map. Reading puts every key of the
 * section into the map, turning missing values into empty strings. Writing stores each map value's
 * toString under its key, so the keys must be Strings and the values non-null.
 */
package com.ixnodor.transform.design.ui.find;

import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

import java.util.Iterator;
import java.util.Map;

public class SearchSettingsUtil {

	public static void readSettingsFromConfig(IConfiguration config, String srcControlSection, Map propertiesMap) {

		ISection section = config.getSection(srcControlSection);
		String[] keys = section.getKeys();
		for (int i=0; i<keys.length; i++) {
			String value = section.getKeyValue(keys[i], null);
			if (value == null) {
				// An empty string instead of null means later lookups find an entry for every key
				// in the section.
				value = "";
			}
			propertiesMap.put(keys[i], value);
		}
	}

	public static void writeSettingsIntoConfig(IConfiguration config, String srcControlSection, Map propertiesMap) {

		ISection section = config.getSection(srcControlSection);
		String key = null;
		for (Iterator enumKeys = propertiesMap.keySet().iterator(); enumKeys.hasNext(); ) {
			key = (String)enumKeys.next();
			// A Boolean is written as "true" or "false". Once read back it is a String, which
			// toBooleanValue accepts.
			section.addKeyValue(key, (propertiesMap.get(key)).toString());
		}
	}

}
