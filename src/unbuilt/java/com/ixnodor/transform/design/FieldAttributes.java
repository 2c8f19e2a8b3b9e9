/*
 * A list of name/value attributes for a field, each optionally marked runtime. Names may repeat,
 * and lookups return values in insertion order. The list is created on the first add and set back
 * to null by removeAll, so a null list means there are no attributes.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldAttributes implements Serializable, Cloneable {
    List attributes;

    static public class FieldAttribute {
        String name;
        String value;
        boolean runtime;

        FieldAttribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String toString() {
            return name + "=" + value;
        }

        public boolean isRuntime() {
            return runtime;
        }

        public void setRuntime(boolean runtime) {
            this.runtime = runtime;
        }
    }

    /**
     * Copies the list so that adding or removing on the clone leaves the original alone; the
     * FieldAttribute objects themselves are shared between the two. InternalError cannot occur,
     * because the class implements Cloneable.
     */
    protected Object clone() {
        try {
            FieldAttributes fieldAttributes = (FieldAttributes) super.clone();
            if (attributes != null) fieldAttributes.attributes = new ArrayList(attributes);
            return fieldAttributes;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();//should never get here
        }
    }

    /**
     * Returns the internal list, or null when there are no attributes.
     */
    public List getAttributes() {
        return attributes;
    }

    public void removeAll() {
        attributes = null;
    }

    public void addAttribute(String name, String value) {
        if (attributes == null) attributes = new ArrayList();
        attributes.add(new FieldAttribute(name, value));
    }

    public void addAttribute(String name, String value, boolean runtime) {
        if (attributes == null) attributes = new ArrayList();
        FieldAttribute fieldAttribute = new FieldAttribute(name, value);
        fieldAttribute.setRuntime(runtime);
        attributes.add(fieldAttribute);
    }

    /**
     * FieldAttribute does not override equals, so only the same instance as one in the list is
     * removed.
     */
    public boolean removeAttribute(FieldAttribute fieldAttribute) {
        if (attributes != null)
            return attributes.remove(fieldAttribute);
        return false;
    }

    /**
     * Makes two passes, counting first and then filling an array of exactly that size, in
     * insertion order. For example, attributes a=1, b=2, a=3 give ["1", "3"] for "a". With no
     * match, StringUtils.EMPTY_ARRAY is returned.
     */
    public String[] getValuesByName(String attributeName) {
        if (attributes != null) {
            int count = 0;
            for (int i = 0; i < attributes.size(); i++) {
                FieldAttribute fieldAttribute = (FieldAttribute) attributes.get(i);
                if (fieldAttribute.getName().equals(attributeName)) {
                    count++;
                }
            }
            if (count > 0) {
                String[] toRet = new String[count];
                int index = 0;
                for (int i = 0; i < attributes.size(); i++) {
                    FieldAttribute fieldAttribute = (FieldAttribute) attributes.get(i);
                    if (fieldAttribute.getName().equals(attributeName)) {
                        toRet[index++] = fieldAttribute.getValue();
                    }
                }
                return toRet;
            }

        }
        return StringUtils.EMPTY_ARRAY;
    }

    /**
     * Returns the value of the earliest attribute with this name, or null when there is none.
     */
    public String getFirstValueByName(String attributeName) {
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                FieldAttribute fieldAttribute = (FieldAttribute) attributes.get(i);
                if (fieldAttribute.getName().equals(attributeName)) {
                    return fieldAttribute.getValue();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Shows the list as name=value pairs, for example "[a=1, b=2]", and returns an empty string
     * when there are no attributes.
     */
    public String toString() {
        if (attributes != null)
            return attributes.toString();
        else
            return "";
    }
}
