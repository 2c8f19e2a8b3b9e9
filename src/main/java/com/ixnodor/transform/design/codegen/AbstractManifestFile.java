/*
 * Collects a manifest's title, version, top-level name/value properties and named sections of
 * properties, all in SequencedHashMap instances. Each section is a map stored under its section
 * name. addNamedProperty creates a section on first use and then adds keys to it.
 * addNamedProperties and merge store whole section maps, so a section of the same name is replaced
 * rather than combined entry by entry.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.util.SequencedHashMap;

import java.util.Map;

/**
 * Holds the properties and named property sections of a manifest file.
 */
public abstract class AbstractManifestFile {

    public static final String VERSION          = "Version";
    public static final String TYPE             = "Type";
    public static final String PLUGIN           = "Plug-in";
    public static final String PLUGIN_VERSION   = "Plug-in-Version";
    public static final String STANDARD_NAME    = "Standard-Name";
    public static final String STANDARD_VERSION = "Standard-Version";

    public AbstractManifestFile(String title, String version) {
        this.title = title;
        this.version = version;
    }

    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public void addProperties(Map props) {
        properties.putAll(props);
    }

    public void addNamedProperties(String name, Map props) {
        namedProperties.put(name, props);
    }

    public void addNamedProperty(String name, String key, String value) {
        Map values = (Map) namedProperties.get(name);
        if(values == null) {
            // ordered map
            values = new SequencedHashMap();
            namedProperties.put(name, values);
        }

        values.put(key, value);
    }

    /**
     * Keys from toMerge overwrite this file's entries for both properties and sections, while this
     * file keeps its own title and version.
     */
    public void merge(AbstractManifestFile toMerge) {
        properties.putAll(toMerge.properties);
        namedProperties.putAll(toMerge.namedProperties);
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the field itself, so changes made by a caller alter this manifest directly.
     */
    public Map getProperties() {
        return properties;
    }

    public Map getNamedProperties() {
        return namedProperties;
    }

    private String title;

    private String version;
    private Map properties = new SequencedHashMap();
    private Map namedProperties = new SequencedHashMap();
}
