/*
 * Keeps the general Java generation settings as string values in a map keyed by the three property
 * names. Typed getters and setters convert booleans with Boolean.toString and Boolean.valueOf. The
 * map is either a fresh insertion-ordered SequencedHashMap or one supplied by the caller.
 * getAsProperties and getMap both return that same map object, not a copy.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.PropertyCollection;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;

import java.util.Map;

public class GeneralSettingsOptions  implements PropertyCollection  {
    public static final String additionalClasspath_prop="additionalClasspath";
    public static final String debug_prop="debugInfo";
    public static final String basic_prop="basicInfo";
    
    /**
     * Replaced wholesale by the map constructor, so the options then read and write the caller's
     * map directly.
     */
    Map map = new SequencedHashMap();
    
    public GeneralSettingsOptions() {
    }
    
    public GeneralSettingsOptions(Map map) {
        this.map = map;
    }

    public String getAdditionalClasspath() {
        return StringUtils.fixNull((String)map.get(additionalClasspath_prop));
    }

    public void setAdditionalClasspath(String additionalClasspath) {
        map.put(additionalClasspath_prop, additionalClasspath);
    }

    public boolean isGenerateDebugInfo() {
        // Any stored value other than "true", ignoring case, reads as false.
        return Boolean.valueOf(StringUtils.fixNull((String)map.get(debug_prop))).booleanValue();
    }

    public void setGenerateDebugInfo(boolean generateDebugInfo) {
        map.put(debug_prop, Boolean.toString(generateDebugInfo));
    }
    
    public boolean isGenerateBasicInfo() {
        // Unlike debug info, basic info defaults to true when the key is absent; a stored "false"
        // turns it off.
        Object obj = map.get(basic_prop);
        if (obj != null) {
            return Boolean.valueOf(StringUtils.fixNull((String)obj)).booleanValue();
        }
        else {
            return true;
        }
    }
    
    public void setGenerateBasicInfo(boolean generateBasicInfo) {
        map.put(basic_prop, Boolean.toString(generateBasicInfo));
    }
    
    public Map getAsProperties() {
        return map;
    }

    public void setAsProperties(Map props) {
        // Merges rather than replaces: keys not present in props keep their current values.
        map.putAll(props);
    }

    public Map getMap() {
        return this.map;
    }
}
