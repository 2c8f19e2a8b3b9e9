/*
 * Pairs the name and typed value of a field the parser did not recognize with a property map,
 * which defaults to a new MapImpl when none is supplied.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.cache.Map;
import com.ixnodor.transform.runtime.cache.MapImpl;

public class UnrecognizedField<T> {

    private String name;
    private T value;

    private Map props;

    public UnrecognizedField(String name, T value) {
        this(name, value, new MapImpl());
    }

    public UnrecognizedField(String name, T value, Map props) {
        this.name = name;
        this.value = value;
        this.props = props;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    /**
     * Writes into the map given to the constructor, so a caller-supplied map sees the change.
     */
    public void addProperty(String key, String value) {
        props.put(key, value);
    }

    public Object getProperty(String propName) {
        return props.get(propName);
    }

    public Map getProperties() {
        return props;
    }
}
