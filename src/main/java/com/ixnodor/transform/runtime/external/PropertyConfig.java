package com.ixnodor.transform.runtime.external;

import java.util.List;
import java.util.Properties;

/**
 * One name/value property of a command processor configuration, of a handler, agent, message
 * identifier or error handler.
 */
public class PropertyConfig implements Config {

    public static final String PROPERTY_CONFIG = "Property_CONFIG";

    private String name;
    private String value;
    private String encryptedValue;

    public PropertyConfig(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * A property read from an encrypted value: value is its clear text, encryptedValue the text as
     * it was stored, which a save writes back.
     */
    public PropertyConfig(String name, String value, String encryptedValue) {
        this(name, value);
        this.encryptedValue = encryptedValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getEncryptedValue() {
        return encryptedValue;
    }

    public String getConfigType() {
        return PROPERTY_CONFIG;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * The properties of a list of PropertyConfig; a later entry of the same name wins, and an
     * entry without a name or value is left out. A null list gives empty properties.
     */
    public static Properties asProperties(List props) {
        Properties properties = new Properties();
        if (props != null) {
            for (Object o : props) {
                PropertyConfig propertyConfig = (PropertyConfig) o;
                if (propertyConfig.getName() != null && propertyConfig.getValue() != null) {
                    properties.setProperty(propertyConfig.getName(), propertyConfig.getValue());
                }
            }
        }
        return properties;
    }

    public String toString() {
        return name + "=" + value;
    }
}
