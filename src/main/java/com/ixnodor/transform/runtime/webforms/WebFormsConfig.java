/*
 * Registry of web form configurations and raw message configurations, each stored under its own
 * getName(). Adding a second entry with the same name replaces the first through Map.put. The
 * array getters return fresh arrays built from the map values.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.util.SequencedHashMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class WebFormsConfig   {
	public void addRawMesageConfig(RawMessageConfig rawConfig) {
		rawMessages.put(rawConfig.getName(), rawConfig);
	}
	public RawMessageConfig getRawMesageConfig(String key) {
        return (RawMessageConfig)rawMessages.get(key);
	}
	
	public RawMessageConfig[] getRawMessages() {
        Collection vals = rawMessages.values();
        // Sizes the array to the value count so toArray fills it and returns it as is.
        return (RawMessageConfig[]) vals.toArray(new RawMessageConfig[vals.size()]);
	}
	public void addWebFormConfig(WebFormConfig webformConfig) {
		webforms.put(webformConfig.getName(), webformConfig);
	}
	public WebFormConfig getWebFormConfig(String key) {
		WebFormConfig cfg = (WebFormConfig)webforms.get(key);
		return cfg;
	}

	public WebFormConfig[] getWebForms() {
        Collection vals = webforms.values();
        return (WebFormConfig[]) vals.toArray(new WebFormConfig[vals.size()]);
    }
    /**
     * Scans the forms in map order, comparing format with the "internal.format" property of each
     * form's "process" property set. The first match wins, and null means none matched. format
     * must not be null, because equals is called on it.
     */
    public WebFormConfig getWebFormConfigForFormat(String format) {
        Iterator i  = webforms.values().iterator();
        while (i.hasNext()) {
            WebFormConfig webFormConfig = (WebFormConfig)i.next();
            if (format.equals(webFormConfig.getPropertySet("process").getProperty("internal.format")))
                return webFormConfig;
        }
        return null;
    }

    Map webforms = new SequencedHashMap();
	Map rawMessages = new SequencedHashMap();
}
