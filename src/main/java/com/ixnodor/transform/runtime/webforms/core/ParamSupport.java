/*
 * A tag that implements this receives one Parameter from each nested parameter tag through
 * addParameter. Parameter pairs a name with a value of any type, and both are fixed at
 * construction.
 */
package com.ixnodor.transform.runtime.webforms.core;

/**
 * A tag that takes named parameters from the parameter tags nested in its body.
 */
public interface ParamSupport {

    void addParameter(Parameter param);

    /**
     * One name and value handed by a nested parameter tag.
     */
    public static class Parameter {
        private final String name;
        private final Object value;

        public Parameter(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }
    }
}
