/*
 * An ordered list of property descriptors, with lookup by name that ignores case.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PropertyInfos {
    public PropertyInfos() {
    }

    public PropertyInfos(PropertyInfo info[]) {
        addAll(info);
    }


    public PropertyInfos add(PropertyInfo info) {
        properties.add(info);
        // The lookup map ignores case, so adding "Name" after "name" replaces the map entry while
        // the list keeps both entries.
        propertyMap.put(info.getName(), info);
        // Returns this so that calls can be chained.
        return this;
    }

    public PropertyInfos add(PropertyInfo info[]) {
        addAll(info);
        return this;
    }


    public List getProperties() {
        return properties;
    }

    public PropertyInfo getProperty(String name) {
        return (PropertyInfo) propertyMap.get(name);
    }

    private void addAll(PropertyInfo info[]) {
        for (PropertyInfo i : info) {
            add(i);
        }
    }

    private List properties = new ArrayList();
    private Map propertyMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
}
