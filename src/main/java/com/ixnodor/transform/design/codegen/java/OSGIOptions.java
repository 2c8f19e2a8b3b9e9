/*
 * Holds the OSGi packaging choices, a jar type and whether to include dependencies, and converts
 * them to and from a string-keyed property map.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.PropertyCollection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OSGIOptions implements PropertyCollection, Serializable
{
    /**
     * Null until set, in which case getAsProperties stores a null value under the jar type key.
     */
    String osgiJarType = null;

    boolean includeDependencies;

    public static final String OSGI_BUNDLE = "OSGi Bundle";

    public static final String OSGI_SUBSYSTEM = "OSGi Subsystem";

    private static final String OSGI_JAR_TYPE = "osgi-jar-type";

    private static final String INCLUDE_DEPENDENCIES = "include-dependencies";

    public OSGIOptions()
    {
    }

    public String getOsgiJarType()
    {
        return osgiJarType;
    }

    public void setOsgiJarType(String osgiJarType)
    {
        this.osgiJarType = osgiJarType;
    }

    public boolean isIncludeDependencies()
    {
        return includeDependencies;
    }

    public void setIncludeDependencies(boolean includeDependencies)
    {
        this.includeDependencies = includeDependencies;
    }

    @Override
    public Map getAsProperties()
    {
        Map propertiesMap = new HashMap();
        propertiesMap.put(OSGI_JAR_TYPE, getOsgiJarType());
        // The boolean is stored as the string true or false, which is the form setAsProperties
        // parses back.
        propertiesMap.put(INCLUDE_DEPENDENCIES, String.valueOf(isIncludeDependencies()));
        return propertiesMap;
    }

    @Override
    public void setAsProperties(Map propertiesMap)
    {
        // A null map leaves both settings unchanged. A missing include-dependencies entry, or any
        // value other than true (ignoring case), parses to false, and a missing jar type sets it
        // to null.
        if (propertiesMap != null) {
            String type = (String) propertiesMap.get(OSGI_JAR_TYPE);
            setOsgiJarType(type);
            setIncludeDependencies(Boolean.valueOf((String) propertiesMap.get(INCLUDE_DEPENDENCIES)));
        }
    }
}
